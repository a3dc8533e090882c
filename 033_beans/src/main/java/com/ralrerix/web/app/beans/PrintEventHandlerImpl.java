/*
 * Handles print requests for a PrintBean. It registers as handler type 38 and keeps the bean when
 * it is attached. On event 38001 it copies the start row and the page-by ordinal from the request
 * into the bean, and any other event goes to the base handler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class PrintEventHandlerImpl extends AbstractAppComponentEventHandler {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PrintEventHandlerImpl";

    /**
     * Set by setWebComponent, which must run before event 38001 is handled.
     */
    private PrintBean _printBean = null;

    PrintEventHandlerImpl() {
        setHandlerType(38);
    }

    public void setWebComponent(WebComponent webComponent) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                new Object[] { webComponent });
        super.setWebComponent(webComponent);
        // A component that does not implement PrintBean throws ClassCastException here, after the
        // base class has already stored it.
        _printBean = (PrintBean) webComponent;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    public boolean processRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "processRequest",
                new Object[] { keys });
        boolean handled = false;
        // Requests without an event name are left unhandled and return false.
        if (keys.getValue(GenericWebEvent.URL_EVENT_NAME) != null) {
            int eventID = getEventID(keys);
            handled = true;
            switch (eventID) {
            case 38001:
                handleDisplayPrintBlock(keys);
                break;
            default:
                // Other event IDs take the base class result, which replaces the true set above.
                handled = super.processRequest(keys);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(handled));
        return handled;
    }

    private void handleDisplayPrintBlock(RequestKeys keys) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleDisplayPrintBlock",
                new Object[] { keys });
        WebEvent event = getWebEvent(38001);
        // if startRow not set pass in as parameter then default to '1'
        String startRow =
                keys.getValue(event
                    .getArgumentName(38001));
        if (startRow == null) {
            startRow = "1";
        }
        _printBean.setStartRow(startRow);

        // if pagebyOrdinal not set pass in as parameter then default to '1'
        String pagebyOrdinal =
                keys.getValue(event
                    .getArgumentName(38002));
        if (pagebyOrdinal == null) {
            pagebyOrdinal = "1";
        }
        _printBean.setPagebyOrdinal(pagebyOrdinal);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "handleDisplayPrintBlock");
    }

    public Class getSupportedWebComponentType() {
        return PrintBean.class;
    }
}
