/*
 * Declares a bean contract for a result-set request. It covers the request's message and state
 * IDs, max-wait and polling settings, inbox saving, prompt handling through a PromptsBean and an
 * event handler, refresh and cancel calls, and access to the resulting WebResultSetInstance.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;

public interface ResultSetBean extends ObjectBean {

    /**
     * Reading the message ID or state ID may throw WebBeanException, while their setters declare
     * no checked exception.
     */
    public String getMessageID() throws WebBeanException;

    public void setMessageID(String messageID);

    public String getLastPromptMessageID();

    public int getStateID() throws WebBeanException;

    public void setStateID(int stateID);

    public int getMaxWait();

    public void setMaxWait(int maxWait);

    public int getPollingFrequency();

    public void setPollingFrequency(int seconds);

    public boolean isPrompted() throws WebBeanException;

    public boolean getSaveToInbox();

    public void setSaveToInbox(boolean flag);

    @Deprecated
    public int getExpiration();

    @Deprecated
    public void setExpiration(int expiration);

    public PromptsBean getPromptsBean();

    public void setPromptsEventHandler(WebEventHandler handler);

    public WebEventHandler getPromptsEventHandler();

    public boolean cancelRequest();

    public void refresh() throws WebBeanException;

    public void refresh(boolean expandPrompts) throws WebBeanException;

    @Deprecated
    public void initializeFromSchedule(WebSchedule schedule) throws WebBeanException;

    public void initializeFromSubscription(WebSubscription subscription) throws WebBeanException;

    public WebResultSetInstance getResultSetInstance() throws WebBeanException;

    public void setDisplayName(String displayName) throws WebBeanException;

	/**
	 * Only isReady may also throw WebObjectsException. Its missing public modifier changes
	 * nothing, since interface methods are public anyway.
	 */
	boolean isReady() throws WebBeanException, WebObjectsException;

}
