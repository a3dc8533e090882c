package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Tag whose body script is either rendered in place or handed to the page's
 * resource manager.
 */
public class ScriptletTag extends AbstractBodyTag {
    private static final long serialVersionUID = -9208690458877544909L;

    /**
     * this class name to be used in log
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ScriptletTag";

    /**
     * transient property
     */
    private transient ScriptletTagHelper _helper = new ScriptletTagHelper();

    @Override
    public AbstractBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
                    "Property value", _helper);
        }

        if (_helper == null) {
            _helper = new ScriptletTagHelper();
        }
        return _helper;
    }

    @Override
    public int doAfterBody() throws JspException {
        final String METHOD_NAME = "doAfterBody";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        try {
            if (_helper.shouldRenderChildren()) {
                return super.doAfterBody();
            }

            // Put the body of this tag to the helper.
            BodyContent bodyContent = getBodyContent();
            String scriptString = bodyContent.getString();
            _helper.setContent(scriptString);

            // reset the console output here.
            bodyContent.clearBody();
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                    e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(SKIP_BODY));
        }
        return SKIP_BODY;
    }
}
