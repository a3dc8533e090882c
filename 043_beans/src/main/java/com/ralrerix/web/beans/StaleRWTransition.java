package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * One state of an RW bean: how its instance, message, state and object identity are read and
 * set. The base state works on the stored fields only, the updated state on fields known to be
 * current, and the stale state updates the bean before each read.
 */
interface StaleRWTransition {

	public RWInstance getRWInstance() throws WebBeanException;

	public void setRWInstance(RWInstance rwInstance);

	public String getMessageID() throws WebBeanException;

	public void setMessageID(String messageID);

	public int getStateID() throws WebBeanException;

	public void setStateID(int stateID);

	public String getObjectName() throws WebBeanException;

	public void setObjectName(String objectName);

	public String getObjectID() throws WebBeanException;

	public void setObjectID(String objectID);

	public WebObjectInfo getObjectInfo() throws WebBeanException;

	/**
	 * Called when the report settings of the document changed.
	 */
	public void reportSettingsConfigured();

	/**
	 * @return the bean whose state this is
	 */
	public TransitionManager getTransitionManager();
}
