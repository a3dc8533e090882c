package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Custom tag class that renders logging and statistics output for the current page.
 */

public class LoggingTag extends AbstractNoBodyTag {
	
    /**
     * Used as the source class name in every logp, entering and exiting call so log records can be
     * filtered by this tag.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.LoggingTag";

	/** The serialVersionUID to support Java(TM) object serialization */
    private static final long serialVersionUID = -27596434004236128L;

    /**
     * Transient, so a deserialized tag has a null helper until getHelper recreates it.
     */
    transient private LoggingTagHelper _helper = new LoggingTagHelper();
    
    /**
     * Lazily recreates the helper when it is null, which happens after deserialization because the
     * field is transient.
     */
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        }
        if (_helper == null) _helper = new LoggingTagHelper();
        return _helper;
    }
 
    /**
     * Specifies the logging action that is to be performed by the logging infrastructure.
     *  
     * @param action the logging infrastructure action
     */
    public void setAction(String action) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setAction", action);
        // The setters use the field directly rather than getHelper, so they assume the field is
        // still non-null.
        _helper.setAction(action);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setAction");
    }
    
    /**
     * The URL of the documented page.
     *  
     * @param url the URL of the page
     */
    public void setUrl(String url) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setUrl", url);
        _helper.setUrl(url);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setUrl");
    }
    
    /**
     * The unique URL Object ID of the documented page.
     *  
     * @param urlObjId the object id of the URL
     */
    public void setUrlObjId(String urlObjId) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setUrlObjId", urlObjId);
        _helper.setUrlObjId(urlObjId);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setUrlObjId");
    }
    
    /**
     * The comma-separated list of component names.
     *  
     * @param names the comma-separated names
     */
    public void setNames(String names) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setNames", names);
        _helper.setNames(names);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setNames");
    }
    
    /**
     * The comma-separated list of component times.
     *  
     * @param times the comma-separated times
     */
    public void setTimes(String times) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setTimes", times);
        _helper.setTimes(times);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setTimes");
    }
    
    /**
     * The content type of the rendered output.
     *  
     * @param displayMode the content type
     * @default html
     */
    public void setDisplayMode(String displayMode) {
        // Unlike the other setters this one logs the value instead of entering and exiting.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode);
        }
        // Passing "json" makes the helper wrap its output in JSON fragments; any other value,
        // including null, renders plain markup.
        _helper.setDisplayMode(displayMode);
    }
}
