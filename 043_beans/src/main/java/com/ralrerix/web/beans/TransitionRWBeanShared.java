/*
 * Builds on the base transition: missing object ID and name are filled from the resolved object
 * info, and the message ID is taken from the live document instance when one is set. Setters clean
 * the target bean before storing a changed value.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;

/**
 * If target.getRWInstance() does not return null, then target.getMessageID() must 
 * return target.getRWInstance().getMessageID();
 */
class TransitionRWBeanShared extends TransitionRWBeanBase {
	
	public String getObjectID() throws WebBeanException
	{
		// getObjectInfo may run the whole lookup chain; the ID is cached so later calls read the
		// field.
		if (target._objectID == null && getObjectInfo() != null) {
			target._objectID = getObjectInfo().getID();
		}
		
		return super.getObjectID();
	}
	
	public String getObjectName() throws WebBeanException
	{
		if (target._objectName == null || target._objectName.indexOf('*') != -1) {
			if (getObjectInfo() != null  && target._objectName == null) {
				target._objectName = getObjectInfo().getName();
			}
		}
		return super.getObjectName();
	}
	
	public String getMessageID() throws WebBeanException
	{
	    return getMessageIDImpl();
	}
	
	private String getMessageIDImpl() throws WebBeanException
    {
        // The live instance wins over the stored message ID.
        if (getBaseRWInstance() != null)
            return getBaseRWInstance().getMessageID();
        
        return super.getMessageID();
    }

    public void setMessageID(String messageID)
	{
	    try {
	        // Compares with the effective ID, so a value equal to the instance's ID does nothing;
	        // if reading that ID fails, nothing is set.
	        if (StringUtils.isNotEqual(messageID, getMessageIDImpl())) {
	            target.clean();
	            super.setMessageID(messageID);
	        }
        } catch (WebBeanException e) { }
	}
	
    public void setObjectID(String objectID) 
    { 
    	// Cleaning happens only for a real change, and always before the new value is stored.
    	if (StringUtils.isNotEqual(objectID, target._objectID)) {
    		target.clean();
    		super.setObjectID(objectID);
    	}
    }
    
    public void setObjectName(String objectName) 
    {
    	if (StringUtils.isNotEqual(objectName, target._objectName)) {
    		target.clean();
    		super.setObjectName(objectName);
    	}
    }


    TransitionRWBeanShared(RWBeanImpl target) {
		super(target);
	}
}
