package com.ralrerix.web.app.beans;

/**
 * Interface for ControlToolbarBean bean.
 */
public interface ControlToolbarBean extends ToolbarBean {

	/**
	 * Set the lock value for this toolbar.
	 */
	public void setLock(int lock);
	
	/**
	 * Get the lock value for this toolbar.
	 */
	public int getLock();
	
	/**
	 * Set the control for this toolbar.
	 */
	public void setControl(String control);

	/**
	 * Get the control for this toolbar.
	 */
	public String getControl();
}
