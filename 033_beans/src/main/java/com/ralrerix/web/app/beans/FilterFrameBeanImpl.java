/*
 * Frame bean for the filter editor. Its target is the FilterAppBean child, looked up once and
 * cached. On an iframe request, it decides per component key whether content should be rendered by
 * scanning the events in the current request. FilterFrameEventHandler handles its events.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;

/* package */class FilterFrameBeanImpl extends AbstractFrameBean implements
        FilterFrameBean {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterFrameBeanImpl";

    /**
     * Cached child. While no FilterAppBean child exists it stays null and is looked up again on
     * each call.
     */
    private FilterAppBean _filterAppBean = null;

    /*
     * Returns the target bean for the filter frame. Overrides the parent method
     * so that it sets up the filter app bean if not already set.
     * 
     * @return Target bean of this bean.
     */
    public WebComponent getTargetBean() {
        if (_filterAppBean == null) {
            _filterAppBean = (FilterAppBean) getChildByClass(FilterAppBean.class);
        }
        return _filterAppBean;
    }

    /**
     * Always throws UnsupportedOperationException; no iframe component can be fetched by key from
     * this frame.
     */
    public Object getIFrameComponent(String key) {
        throw new UnsupportedOperationException(
                "Method getFromeComponent is not supported.");
    }

    /**
     * Non-iframe requests always display. For an iframe request, every event value in the request
     * is checked. Event 5010 hides content only when its completion argument is not "false" and
     * its key argument names a different key, though "rw_menus" is never hidden that way. Events
     * 51001, 53002 and 72001 hide content outright. Example: event 5010 with key "a" and keyToTest
     * "b" hides, while keyToTest "A" shows because the match ignores case. Once the result is
     * false, later events cannot turn it back to true.
     */
    public boolean shouldDisplayContent(String keyToTest) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "shouldDisplayContent", keyToTest);
        }

        boolean shouldDisplay = true;
        // only requests that came through an iframe are checked
        if (isIFrameRequest()) {
            // search request keys for events
            for (int i = 0; i < getAppContext().getRequestKeys()
                    .getValueCount(GenericWebEvent.URL_EVENT_NAME); i++) {

                String eventID_str = getAppContext().getRequestKeys().getValue(
                        GenericWebEvent.URL_EVENT_NAME, i);

                if (eventID_str != null && eventID_str.length() > 0) {
                    // A non-numeric event value makes Integer.parseInt throw
                    // NumberFormatException.
                    int eventID = Integer.parseInt(eventID_str);

                    // get event
                    WebEvent event = this.getWebEvent(eventID, true);
                    switch (eventID) {
                    case 5010: {
                        String iFrameComplete = getAppContext()
                                .getRequestKeys().getValue(
                                        event.getArgumentName(5017));
                        if (iFrameComplete != null
                                && iFrameComplete.equalsIgnoreCase("false")) {
                            break;
                        }
                        String iFrameKey = getAppContext()
                                .getRequestKeys().getValue(
                                        event.getArgumentName(5018));
                        if (iFrameKey != null && iFrameKey.length() > 0
                                && !iFrameKey.equalsIgnoreCase(keyToTest)
                                && !keyToTest.equalsIgnoreCase("rw_menus")) { //$NON-NLS-1$
                            shouldDisplay = false;
                        }
                        break;
                    }
                    case 51001:
                    case 53002:
                    case 72001:
                        shouldDisplay = false;
                        break;
                    default:
                        // do nothing
                    }

                }

            }

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "shouldDisplayContent",
                    String.valueOf(shouldDisplay));
        }
        return shouldDisplay;

    }

    protected WebEventHandler newDefaultEventHandler() {
        return new FilterFrameEventHandler();
    }

}
