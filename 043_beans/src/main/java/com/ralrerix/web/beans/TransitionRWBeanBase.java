/*
 * Forms the base transition behaviour of an RWBeanImpl: every accessor reads or writes the target
 * bean's fields directly. Setters store a value only when it differs, and they record a change
 * code on the bean through setChangeBy only for a non-empty value. getObjectInfo resolves object
 * info lazily, first by object ID, then by message ID, then by object name. The lookup runs inside
 * the transition manager's base state and restores the bean's change code afterwards. Subclasses
 * replace individual accessors while sharing the same target fields.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWMessage;

class TransitionRWBeanBase implements StaleRWTransition {

	public RWInstance getRWInstance() throws WebBeanException
	{
		return target._rwInstance;
	}
	
	public void setRWInstance(RWInstance rwInstance)
	{
		target._rwInstance = rwInstance;
		// Clearing the instance with null stores it but records no change.
		if (rwInstance != null)
			target.setChangeBy(1024);	
	}

	public String getMessageID() throws WebBeanException
	{
		return target._msgID;
	}

	public void setMessageID(String messageID)
	{
		// An equal value changes nothing; an empty new value is stored but records no change.
		if (StringUtils.isNotEqual(messageID, target._msgID)) {
			target._msgID = messageID;
			
			if (!StringUtils.isEmpty(messageID))
				target.setChangeBy(8);
		}
	}

	public int getStateID() throws WebBeanException
	{
		return target._stateID;
	}

	public void setStateID(int stateID)
	{
		if (stateID != target._stateID) {
			target._stateID = stateID;
			target.setChangeBy(16);
		}
	}

	public String getObjectName() throws WebBeanException
	{
		return target._objectName;
	}

	public void setObjectName(String objectName)
	{
		if (StringUtils.isNotEqual(objectName, target._objectName)) {
			target._objectName = objectName;
			
			if (!StringUtils.isEmpty(objectName))
				target.setChangeBy(1);
		}
	}

	public String getObjectID() throws WebBeanException
	{
		return target._objectID;
	}

	public void setObjectID(String objectID)
	{
		if (StringUtils.isNotEqual(objectID, target._objectID)) {
			target._objectID = objectID;
			
			if (!StringUtils.isEmpty(objectID))
				target.setChangeBy(2);
		}
	}

	public WebObjectInfo getObjectInfo() throws WebBeanException
	{
		if (target._objectInfo == null) {
			// the ID and name learned here are those of the bean's own object: no change to run
			// the bean again by
			int changeBy = target.getChangeBy();
			try {
				// Each lookup step is tried only when the previous ones left the object info null.
				getTransitionManager().setTransitionBase();
				if (!isObjectInfoNullGetByObjectID()) {
					// succeed
				} else if (!isObjectInfoNullGetByMessageID()) {
					// succeed
				} else {
					getObjectInfoByObjectName();
				}
			} catch (WebObjectsException e) {
				// Lookup failures reach callers wrapped as WebBeanException.
				throw new WebBeanException(e);
			} finally {
				getTransitionManager().revertFromTransitionBase();
				target.setChangeBy(changeBy);
			}
		}
		
		return target._objectInfo;
	}

	public void reportSettingsConfigured() {
		target.setChangeBy(4096);
		target.setTransitionStale();
	}

	public TransitionManager getTransitionManager()
	{
		return target;
	}
	
	protected final RWInstance getBaseRWInstance()
	{
		return target._rwInstance;
	}
	
	private boolean isObjectInfoNullGetByObjectID() throws WebBeanException, WebObjectsException
	{
		if (!StringUtils.isEmpty(target.getObjectID())) {
			// A non-empty object ID is tried with type code 55; if the find returns nothing, the
			// info stays null.
			target._objectInfo = target.findObject(target.getObjectID(), 55);
		}
		
		return target._objectInfo == null;
	}
	
	private boolean isObjectInfoNullGetByMessageID() throws WebBeanException, WebObjectsException
	{
		if (!StringUtils.isEmpty(target.getMessageID())) {
			// Prefers the bean's own instance and only otherwise fetches one by message ID from
			// the source.
			RWInstance rwInstance = target._rwInstance != null ? target._rwInstance : target.getRWSource().getInstance(target.getMessageID());
			boolean previousAsync = rwInstance.isAsync();
			
			try {
				// Async is forced during the probe, and the caller's setting is restored in
				// finally.
				rwInstance.setAsync(true);
				// Ready means the execution mode is 1, 2, 8 or 9 and the result status is true;
				// for example, mode 8 with status true takes the ID and name from the definition,
				// while any other mode falls to the message.
				if (isDefinitionReady(rwInstance)) {
					target.setObjectID(rwInstance.getDefinition().getID());
					target.setObjectName(rwInstance.getDefinition().getName());
				} else {
					// otherwise take object ID and name from the message for these request types
					RWMessage msg = rwInstance.getMessage(true);
					// Other request types set nothing, so the following find uses whatever object
					// ID is already stored.
					switch (msg.getRequestType()) {
					case 8:
					case 10:
						target.setObjectID(msg.getObjectID());
						target.setObjectName(msg.getDisplayName());
						break;
					}
				}
			} finally {
				rwInstance.setAsync(previousAsync);
			}
			
			// After an ID may have been learned, the find by ID is retried; true means the info is
			// still missing and the name lookup should run.
			return isObjectInfoNullGetByObjectID();
		}
		
		// Without a message ID, the current state is reported as is.
		return target._objectInfo == null;
	}
	
    private static boolean isDefinitionReady (RWInstance rwInstance) throws WebObjectsException {
        return isDefintionOrDataMode(rwInstance) && rwInstance.isResultStatus();
    }
    
    
    private static boolean isDefintionOrDataMode(RWInstance rwInstance) {
        return rwInstance.getExecutionMode() == 2 || rwInstance.getExecutionMode() == 1 ||
        rwInstance.getExecutionMode() == 8 ||
        rwInstance.getExecutionMode() == 9;
    }
	
	private void getObjectInfoByObjectName() throws WebBeanException, WebObjectsException
	{
		if (!StringUtils.isEmpty(target.getObjectName())) {
			// The name is searched, not found exactly, using the same type code 55.
			target._objectInfo = target.searchObject(target.getObjectName(), 55);
		}
	}
	
	TransitionRWBeanBase(RWBeanImpl target) {
		super();
		this.target = target;
	}
	/**
	 * The bean whose fields every accessor reads and writes; subclasses reach it directly.
	 */
	RWBeanImpl target;
}
