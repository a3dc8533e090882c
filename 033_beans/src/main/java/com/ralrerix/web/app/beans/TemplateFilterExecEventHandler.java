/*
 * Maps four request events onto the TemplateFilterExecBean id setters. Events 28001 and 28002 set
 * the filter or template id from the request value named by argument 3001, while 28003 and 28004
 * clear them with null. setWebComponent must be called before processRequest, because it stores
 * the bean the events act on. All other events go to the base handler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * Event Handler for the TemplateFilterExecBean.
 */
class TemplateFilterExecEventHandler extends AbstractAppComponentEventHandler {
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.TemplateFilterExecEventHandler";

    /*** Bean reference ***/

    TemplateFilterExecBean _bean;


    /*** Constructor ***/

    TemplateFilterExecEventHandler() {
        // The handler type is 28, the same prefix as the event ids handled in processRequest.
        setHandlerType(28);
    }


    /*** WebEventHandler implementation ***/

    public void setWebComponent(WebComponent webComponent) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] { webComponent });

        super.setWebComponent(webComponent);
        // Throws ClassCastException if the component is not a TemplateFilterExecBean;
        // processRequest uses this cast reference.
        _bean = (TemplateFilterExecBean) webComponent;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    public boolean processRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { keys });

        boolean processed = false;

        /*** Process the particular event ***/
        WebEvent webEvent;
        int eventID = getEventID(keys);

        switch( eventID ){
            case 28001:
                webEvent = getWebEvent( 28001 );
                // Whatever the request holds under the name of argument 3001, including null, is
                // passed straight to setFilterId.
                _bean.setFilterId(keys.getValue(webEvent.getArgumentName(3001)));
                processed = true;
                break;

            case 28002:
                webEvent = getWebEvent( 28002 );
                _bean.setTemplateId(keys.getValue(webEvent.getArgumentName(3001)));
                processed = true;
                break;

            case 28003:
                // Passing null blanks the cached id and writes null to the session value, so
                // getFilterId reads the session again.
                _bean.setFilterId(null);
                processed = true;
                break;

            case 28004:
                _bean.setTemplateId(null);
                processed = true;
                break;

            default:
                // Unrecognised events are delegated, and their result is returned.
                processed = super.processRequest(keys);
                break;
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(processed));
        return( processed );
    }

    /***************************************************
     * AbstractAppComponentEventHandler implementation
     ***************************************************/
    public Class getSupportedWebComponentType() {

        return TemplateFilterExecBean.class;
   }
}
