/*
 * Event handler bound to filter frame beans. It adds no events of its own, passes each request to
 * the frame handler, and reports FilterFrameBean as the component type it supports.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;

/**
 * Default event handler for the filter frame bean.
 * 
 *
 */
/* package */class FilterFrameEventHandler extends FrameEventHandler {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterFrameEventHandler";

    FilterFrameEventHandler() {
        super();
        this.setHandlerType(87);
    }

    public boolean handleRequest(RequestKeys request) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleRequest", request);
        }

        // currently nothing to process
        boolean result = true;
        // The initial true is overwritten, so the result is whatever the frame handler returns.
        result = super.handleRequest(request);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleRequest", String.valueOf(result));
        }
        return result;
    }

    public Class getSupportedWebComponentType() {
        return FilterFrameBean.class;
    }

}
