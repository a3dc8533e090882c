package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * This class handles the requests that a ToolbarSetBeanImpl object handles.
 *
 * @see ToolbarBean
 */
class ToolbarSetBeanEventHandler extends AbstractAppComponentEventHandler {

    /**
     * Stored at initialization Contains the ToolbarSetBean this element
     * handles.
     */
    private ToolbarSetBean _toolbarSetBean = null;

    /**
     * Debug classname used in the trace file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ToolbarSetBeanEventHandler";

    /**
     * Constructor: Registers the handler type to this class.
     */
    ToolbarSetBeanEventHandler() {
        // The handler type must match the type encoded in the event IDs below (56xxx).
        setHandlerType(56);
    }

    /**
     * Returns false for event 56001 because processToolbar reports it as not handled. Other events
     * go to the superclass, but its result is discarded, so they are reported as not handled too.
     */
    public boolean processRequest(RequestKeys requestKeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest",
                    new Object[]{requestKeys});
        }

        boolean bHandled = false;
        int nEventId = -1;

        GenericWebEvent webEvent = new GenericWebEvent();

        nEventId = getEventID(requestKeys);
        if (nEventId != -1) {

            switch (nEventId) {
                case 56001:
                    bHandled = processToolbar(webEvent, requestKeys);
                    break;
                default:
                    super.processRequest(requestKeys);
                    break;
            } /* switch (nEventId) */
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest",
                    String.valueOf(bHandled));
        }

        return bHandled;
    }

    private boolean processToolbar(WebEvent webEvent, RequestKeys requestkeys) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processToolbar", new Object[]{
                    webEvent, requestkeys});
        }

        // No work is done here, so the toolbar event is always reported as unhandled.
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processToolbar", String
                    .valueOf(success));
        }

        return success;
    }


    /**
     * Sets the web component handled by this event handler and keeps it
     * as the toolbar set bean.
     *
     * @param webcomponent -
     *            is a WebComponent.
     */
    public void setWebComponent(WebComponent webcomponent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                    new Object[]{webcomponent});
        }
        super.setWebComponent(webcomponent);

        // The cast throws ClassCastException if the component is not a ToolbarSetBean; this
        // happens after the superclass has already stored it.
        _toolbarSetBean = (ToolbarSetBean) webcomponent;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }

    }

    /**
     * @return Returns the Toolbar Set Bean being handled.
     */
    public ToolbarSetBean getToolbarSetBean() {
        return _toolbarSetBean;
    }

}
