package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Displays the request cookies when the "advanced" request key is set.
 *
 */
public class DisplayCookiesTag extends AbstractNoBodyTag {

    //-------------------------------------------------------------------------
    // PRIVATE CONSTANTS
    //-------------------------------------------------------------------------
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayCookiesTag";

    private static final long serialVersionUID = -27596434004236107L;

    //-------------------------------------------------------------------------
    // PRIVATE ATTRIBUTES
    //-------------------------------------------------------------------------

    private transient DisplayCookiesTagHelper _helper = new DisplayCookiesTagHelper();

    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    /**
     * @return The helper of this tag, created again if it is missing
     */
    @Override
    public AbstractNoBodyTagHelper getHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        }
        if (_helper == null) {
            _helper = new DisplayCookiesTagHelper();
        }
        return _helper;
    }
}
