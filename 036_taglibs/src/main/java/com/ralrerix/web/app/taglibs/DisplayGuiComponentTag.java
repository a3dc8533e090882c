package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * DisplayGuiComponentTag provides a way to use any GUI component inside a JSP
 * page.
 *
 */
public class DisplayGuiComponentTag extends AbstractNoBodyTag {

    //-------------------------------------------------------------------------
    // PRIVATE CONSTANTS
    //-------------------------------------------------------------------------
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayGuiComponentTag";

    private static final long serialVersionUID = -27596434004236108L;
    //-------------------------------------------------------------------------
    // PRIVATE ATTRIBUTES
    //-------------------------------------------------------------------------

    private transient DisplayGuiComponentTagHelper _helper = new DisplayGuiComponentTagHelper();

    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    @Override
    public AbstractNoBodyTagHelper getHelper() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
    	}
        if (_helper == null) {
            _helper = new DisplayGuiComponentTagHelper();
        }
        return _helper;
    }

    /**
     * Sets the display mode to use.
     *
     * @param displayMode The display mode to use
     */
    public void setDisplayMode(String displayMode) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode);
    	}
    	// Uses the field directly, not getHelper, so this throws NullPointerException if the
    	// helper was lost in deserialization.
    	_helper.setDisplayMode(displayMode);
    }

    /**
     * The name of this component
     *
     * @param name
     *          The name of this GUI Component
     */
    public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"setName",name);
		}
		// Unlike getHelper, this setter does not recreate a missing helper, so a null field here
		// throws.
		_helper.setName(name);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"setName");
		}
    }

    /**
     * The type of this component
     *
     * @param type
     *          The type of this GUI Component
     */
    public void setType(String type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"setType",type);
		}
		_helper.setType(type );
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"setType");
		}
    }

    /**
     * Sets whether this component is a container.
     *
     * @param isContainer
     *          Whether or not this is a container.
     */
    @Deprecated
    public void setIsContainer(boolean isContainer) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setIsContainer", String.valueOf(isContainer));
		}    	
    	_helper.setIsContainer(isContainer );
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setIsContainer");
		}    	
    }

}
