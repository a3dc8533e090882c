/*
 * Routes request events for the security filter frame bean. The event with ID 97001 changes the
 * current project, and any other ID falls back to the base handler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class SecurityFilterFrameBeanEventHandler
    extends SysEventHandler
    implements EnumSecurityFilterFrameBeanEvents {

    SecurityFilterFrameBeanEventHandler() {
        this.setHandlerType(97);
    }

    public boolean processRequest(RequestKeys requestKeys)
        throws WebException {

        boolean success = false;
        WebEvent event = getWebEvent(requestKeys);
        // With no event in the request, nothing is handled and false is returned.
        if (event != null) {
            switch (event.getID()) {
                // set the current project by its DSS ID
                case 97001 :
                    success = handleSetProjectDSSID(event);
                    break;
                default :
                    success = super.processRequest(requestKeys);
            }
        }

        return success;
    }

    private  boolean handleSetProjectDSSID(WebEvent event)
		throws WebAppException {

        boolean success;
        // The DSS ID arrives as the event argument with the same 97001 ID. An ID outside the
        // bean's project list makes the setter throw, so true is returned only when the change
        // went through.
        String projectDSSID = event.getArgumentValue(97001);
        getBean().setCurrentProjectDSSID(projectDSSID);
        success = true;

        return success;
    }

    private SecurityFilterFrameBean getBean() {

        return (SecurityFilterFrameBean) getWebComponent();
    }
}
