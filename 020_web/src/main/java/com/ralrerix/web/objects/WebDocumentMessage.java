package com.ralrerix.web.objects;

public interface WebDocumentMessage extends WebMessage {

    /**
     * The RETURN log sees null when getResultSetInstance throws.
     */
    public WebDocumentInstance getDocumentInstance() throws WebObjectsException;

    /**
     * Loads the full message through the document instance, which may call the server, then copies
     * its contents into this message.
     */
    public void populate() throws WebObjectsException;

    /**
     * Returns the messages of the document's child results, sorted by the message's sort field.
     */
    public WebMessages getChildMessages() throws WebObjectsException;
}
