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

    /**
     * Restores the state of this bean and of its persistable children from the request, reading
     * the value stored under the bean's name.
     *
     * @return True if any state was restored.
     */
    public boolean restoreStateFromRequest(RequestKeys keyWrapper);

    /**
     * Restores the state of this bean from the request value stored under the given key.
     *
     * @return True if the state was restored.
     */
    public boolean restoreStateFromRequest(RequestKeys keyWrapper, String keyName);
}
