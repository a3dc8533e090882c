package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebSessionInfo;

import org.w3c.dom.Document;

/**
 * A component that works on server objects for a session: it collects their data, records the
 * error that stopped it and exposes the status of its data.
 */
public interface WebBean extends WebComponent {

    /**
     * @return the session the bean works in
     */
    public WebSessionInfo getSessionInfo();

    /**
     * @throws IllegalArgumentException if the session is null
     */
    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException;

    /**
     * @return the error of the last data collection, null if it succeeded
     */
    public WebBeanError getErrorInfo();

    /**
     * @return whether the data must be fetched again before it is used
     */
    public boolean isStale();

    public void setStale(boolean stale);

    /**
     * @return the data of the bean as an XML document
     */
    public Document getDocument() throws WebBeanException;
}
