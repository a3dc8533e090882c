/*
 * Wraps the shared transition so each getter first calls update on the target bean and then
 * returns the refreshed value. getMessageID skips the update when the pending change code is
 * exactly 8, the code setMessageID records, and getObjectID skips it for code 2, the code
 * setObjectID records.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWInstance;

class TransitionRWBeanStale extends TransitionRWBeanShared {

	public RWInstance getRWInstance() throws WebBeanException
	{
	    target.update();
		return super.getRWInstance();
	}

	public String getMessageID() throws WebBeanException
	{
	    if (target.getChangeBy() != 8)
	        target.update();
	    return super.getMessageID();
	}
	
	public int getStateID() throws WebBeanException
	{
	    target.update();
		return super.getStateID();
	}
	
	public String getObjectID() throws WebBeanException
	{
	    if (target.getChangeBy() != 2)
	        target.update();
		return super.getObjectID();
	}
	
	public String getObjectName() throws WebBeanException
	{
	    target.update();
		return super.getObjectName();
	}
	
	public WebObjectInfo getObjectInfo() throws WebBeanException
	{
	    target.update();
		return super.getObjectInfo();
	}

    TransitionRWBeanStale(RWBeanImpl target) {
		super(target);
	}
}
