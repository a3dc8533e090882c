package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebDocumentSource {

    /**
     * @return the prompt answer XML the next instance is created with.
     */
    public String getPromptAnswer();

    /**
     * Sets the prompt answer XML the next instance is created with.
     *
     * @param answer the prompt answer XML; an empty string for none.
     */
    public void setPromptAnswer(String answer);

    public int getExecutionFlags();

    /**
     * Affects only instances created, refreshed or scheduled later; instances that already exist
     * keep the flags they were given.
     */
    public void setExecutionFlags(int flags);

    public int getResultFlags();

    public void setResultFlags(int flags);

    /**
     * Execution is started with this source's flags, and the instance is then wrapped around the
     * returned message ID.
     */
    public WebDocumentInstance getNewInstance(String documentID) throws WebObjectsException;

    public WebDocumentInstance getInstance(String messageID) throws WebObjectsException;

    public WebDocumentInstance getInstanceFromState(String state) throws WebObjectsException;

    public WebDocumentInstance getInstanceFromState(SAXSupport xs, String uri, String localname, String qname, Attributes attributes) throws WebObjectsException;

    public WebDocumentInstance refresh(String sessionID) throws WebObjectsException;

    public WebDocumentInstance refresh(String sessionID, boolean reuseIfCached) throws WebObjectsException;

    public WebDocumentInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException;

    public WebDocumentInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException;
}
