/*
 * JSP tag with no body that delegates its rendering to a ReturnToTagHelper held in a transient
 * field.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ReturnToTag extends AbstractNoBodyTag {
    private static final long serialVersionUID = -27596434004236144L;
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ReturnToTag";

    /**
     * transient property
     */
    private transient ReturnToTagHelper _helper = new ReturnToTagHelper();

    @Override
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
                    "Property value", _helper);
        }
        
        // A transient field is null after deserialization because field initializers do not run
        // then, so the helper is recreated on demand. The log line above may therefore show null.
        if (_helper == null) {
            _helper = new ReturnToTagHelper();
        }
        return _helper;
    }

}
