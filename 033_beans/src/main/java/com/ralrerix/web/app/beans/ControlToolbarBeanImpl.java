package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * Implementation of the ControlToolbarBean interface.
 */
public class ControlToolbarBeanImpl extends ToolbarBeanImpl implements ControlToolbarBean {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ControlToolbarBeanImpl"; // _NON_NLS
	
	/**
	 * Minus one until a lock value is set.
	 */
	private int _lock = -1;
	private String _control = "";
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ControlToolbarBean#getControl()
	 */
	public String getControl() {
		return _control;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ControlToolbarBean#setControl(java.lang.String)
	 */
	public void setControl(String pControl) {
		_control = (String)pControl;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ControlToolbarBean#getLock()
	 */
	public int getLock() {
		return _lock;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ControlToolbarBean#setLock(int)
	 */
	public void setLock(int pLock) {
		_lock = pLock;
	}
	

	/**
	 * Parent state is written and read first, then lock and control, in the same order both ways.
	 */
	protected void doFlatState(FlatStateSerializer pSerializer, int pOptions, FlatStateTokenizer pTokenizer) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"doFlatState", new Object[]{pSerializer, String.valueOf(pOptions), pTokenizer}); // _NON_NLS
		}
		
		// serialize the parent object's members
		super.doFlatState(pSerializer, pOptions, pTokenizer);
		
		// then we do our own data members
		if (pSerializer != null) {
			// On serialize, add to the serializer the read-write attribute values that we want to persist in this object's flat state.	
			pSerializer.addStr(String.valueOf(_lock)); 
			pSerializer.addStr(_control); 
		} else {	
			// On de-serialize, get values from the de-serializer in the same order that they were put in on serialize.  
			this.setLock(Integer.parseInt(pTokenizer.nextStr()));
			this.setControl(pTokenizer.nextStr());
		}	
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"doFlatState"); // _NON_NLS
		}
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new SysEventHandler();
	}
}
