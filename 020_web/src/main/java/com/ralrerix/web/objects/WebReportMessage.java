package com.ralrerix.web.objects;

/**
 * The inbox message of a report execution.
 */
public interface WebReportMessage extends WebMessage {

    /**
     * Returns the report instance of the message, made from the message id when the message was
     * read from the inbox.
     */
    public WebReportInstance getReportInstance() throws WebObjectsException;
}
