/*
 * Event handler attached to the logout bean. It keeps a typed reference to its component and
 * accepts every request without reading it: processRequest returns true and does nothing else. The
 * component given to setWebComponent must be a LogoutBean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;

class LogoutEventHandlerImpl extends AbstractAppComponentEventHandler {
    private LogoutBean _logoutBean;

    LogoutEventHandlerImpl() {
        // Handler type code given to the base class; its meaning is kept there.
        setHandlerType(9);
    }

    public void setWebComponent(WebComponent component) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.beans.LogoutEventHandlerImpl", "setWebComponent", component);
        }
        super.setWebComponent(component);
        // The cast throws ClassCastException for any component that is not a LogoutBean, which
        // matches the type that getSupportedWebComponentType declares.
        _logoutBean = (LogoutBean) component;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.beans.LogoutEventHandlerImpl", "setWebComponent");
        }
    }

    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.LogoutEventHandlerImpl", "getWebComponent",
                    "Property value", _logoutBean);
        }
        return _logoutBean;
    }

    /**
     * Reads no request keys and always reports success.
     */
    public boolean processRequest(RequestKeys rk) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.beans.LogoutEventHandlerImpl", "processRequest", rk);
        }
        boolean retVal = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.beans.LogoutEventHandlerImpl", "processRequest",
                    String.valueOf(retVal));
        }
        return retVal;
    }

    public Class getSupportedWebComponentType() {
        return LogoutBean.class;
    }
}
