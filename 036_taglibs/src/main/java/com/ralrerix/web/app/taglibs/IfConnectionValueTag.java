/*
 * Conditional tag that leaves the test itself to an IfConnectionValueTagHelper and only forwards
 * its property and value attributes to that helper.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class IfConnectionValueTag extends AbstractIfTag {

	

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfConnectionValueTag";
    private static final long serialVersionUID = -27596434004236114L;
    /**
     * Transient, so it is not serialized and is null after deserialization; getHelper recreates it
     * in that case.
     */
    private transient IfConnectionValueTagHelper _helper;

    /**
     *  Creates the tag helper.
     *
     */

    public IfConnectionValueTag() {
		super();
		// Created eagerly because the attribute setters write straight into the helper, without
		// the null check that getHelper does.
		_helper = new IfConnectionValueTagHelper();
    }


	
    /**
	 * clean up the tag class
	 */
	public void release() {
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "release");}
	   super.release();
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "release");}
	}

	    /**
     * @return Returns the _helper.
     */
    public AbstractIfTagHelper getHelper() {
    	final String methodName = "getHelper";
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE,  CLASS_NAME, methodName, "Property value", _helper);}
        // Lazy creation ensures the caller never receives null, even when the transient field was
        // cleared.
        if(_helper == null){
            _helper =  new IfConnectionValueTagHelper();
        }
        
        return _helper;
    }

    public void setProperty(String property)
	{
    	final String methodName = "setProperty";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, property);}
	    _helper.setProperty(property);
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
	
	/**
	 * The value is stored unchanged; how it is compared is left to the helper.
	 */
	public void setValue(String value)
	{
		final String methodName = "setValue";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, value);}
	    _helper.setValue(value);
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
}
