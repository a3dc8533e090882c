package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 *	Custom tag class that renders the path to the current object.
 */
public class ObjectPathTag extends AbstractNoBodyTag {
	
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ObjectPathTag";
    
	/** The serialVersionUID to support Java(TM) object serialization */
    private static final long serialVersionUID = -27596434004236130L;

    /**
     * Transient, so getHelper rebuilds the helper after deserialization.
     */
    transient private ObjectPathTagHelper _helper = new ObjectPathTagHelper();
    
    /**
     * Returns the helper and recreates it if deserialization left it null.
     */
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        }
        if (_helper == null) _helper = new ObjectPathTagHelper();
        return _helper;
    }
 
    /** The style of the report Object Path.
     */
    public void setReportStyle(String reportStyle) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setReportStyle", reportStyle);
        // Calls the field directly, so this setter assumes the helper has not been cleared by
        // deserialization.
        _helper.setReportStyle(reportStyle);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setReportStyle");
    }

    /** The style of the folder Object Path.
     * @deprecated
     */
    @Deprecated
    public void setFolderStyle(String folderStyle) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setFolderStyle", folderStyle);
        // Still forwarded to the helper, so pages that set this deprecated attribute keep working.
        _helper.setFolderStyle(folderStyle);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setFolderStyle");
    }

    /** The style of the document Object Path.
     */
    public void setDocumentStyle(String documentStyle) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setDocumentStyle", documentStyle);
        _helper.setDocumentStyle(documentStyle);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setDocumentStyle");
    }
}
