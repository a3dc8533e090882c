/*
 * Value holder that returns the status code and exception given to its constructor.
 */
package com.ralrerix.web.objects.admin.monitors;

/**
 * @exclude 
 */
class CacheManipulationStatusImpl  implements CacheManipulationStatus{
	private int status;

	public MonitorManipulationException manipulationException;
	
	public MonitorManipulationException getManipulationException() {
		return  manipulationException;
	}
	
    public int getStatus() {
   	    return status;
    }
	
    public CacheManipulationStatusImpl(int status, MonitorManipulationException manipulationException) {
    	this.status = status;
    	this.manipulationException = manipulationException;
    }
    
    /**
     * Leaves status at 0 and the exception null.
     */
    public CacheManipulationStatusImpl() {
    	
    }
}
