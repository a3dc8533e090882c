/*
 * Tag class for the meta content-type element, with no attributes of its own; rendering is left to
 * a MetaContentTypeTagHelper. The helper field is transient, so getHelper creates a new helper
 * whenever the field is null, for instance after deserialization.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Custom tag class that outputs the MetaContentType tag.
 */

public class MetaContentTypeTag extends AbstractNoBodyTag {
	
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.MetaContentTypeTag";
    
	/** The serialVersionUID to support Java(TM) object serialization */
    private static final long serialVersionUID = -27596434004236129L;

    transient private MetaContentTypeTagHelper _helper = new MetaContentTypeTagHelper();
    
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        }
        if (_helper == null) _helper = new MetaContentTypeTagHelper();
        return _helper;
    }
}
