/*
 * JSP tag with no body that forwards its three attributes to a ScriptPageStateTagHelper: update
 * window, display mode and persisted parameter names. It returns that helper for rendering, and
 * getHelper rebuilds it when the transient field is null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ScriptPageStateTag extends AbstractNoBodyTag {
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ScriptPageStateTag";
    private static final long serialVersionUID = -27596434004236146L;

    /**
     * transient property
     */
    private transient ScriptPageStateTagHelper _helper = new ScriptPageStateTagHelper();

    @Override
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
                    "Property value", _helper);
        }
        if (_helper == null) {
            _helper = new ScriptPageStateTagHelper();
        }

        return _helper;
    }

    public void setUpdateWindow(boolean windowUpdate) {
        final String METHOD_NAME = "setUpdateWindow";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                            "Property value", String.valueOf(windowUpdate));
        }

        // The setters write to the _helper field directly rather than through getHelper, so they
        // depend on the field already holding a helper.
        _helper.setUpdateWindow(windowUpdate);
    }

    public void setDisplayMode(String displayMode) {
        final String METHOD_NAME = "setDisplayMode";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                    "Property value", displayMode);
        }

        // Any string is passed on unchanged. The helper treats only json and html specially, and
        // any other value gets neither mode's encoding.
        _helper.setDisplayMode(displayMode);
    }

    /**
     * A comma separated list of request parameter names which will be added to
     * the page state.
     * 
     * @param persistParameters comma separated parameter names
     */
    public void setPersistParameters(String persistParameters) {
        final String METHOD_NAME = "setPersistParameters";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
                    "Property value", persistParameters);
        }

        _helper.setPersistParameters(persistParameters);
    }

}
