package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 *  
 * INPUT:
 * - optional attribute: the name of the attribute on which to write the URL of the TaskProcessor.
 *   if nothing is provided, output just the URL, not even surrounded by quotes
 * 
 */
public class TaskProcessorNameTag extends AbstractNoBodyTag {
    private static final long serialVersionUID = 1L;

    /**
     * Transient because the helper is not serializable; getHelper recreates it after
     * deserialization.
     */
    private transient TaskProcessorNameTagHelper _helper = new TaskProcessorNameTagHelper();
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.TaskProcessorNameTag";
    
    @Override
	public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getHelper","Property value",_helper);
        }
        
        if (_helper == null) {	//in case of deserialization
            _helper = new TaskProcessorNameTagHelper();
        }
        
        return _helper;
    }
    
    public void setAttribute(String attribute) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"setAttribute", attribute);
        }
        // Uses the field directly, so after deserialization this setter fails unless getHelper ran
        // first.
        _helper.setAttribute(attribute);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"setAttribute");
        }
    }
    
    /**
     * Sets the type of Task Processor controller to invoke.  See
     * TaskProcessorNameTagHelper.setType for details.
     */
    public void setType(String type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"setType", type);
        }
        _helper.setType(type);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"setType");
        }
    }
}
