/*
 * Dispatches the subscription contact browser's events 106001 to 106004 to the bean, and hands
 * every other event ID to the base contacts handler. setWebComponent must bind the bean first,
 * because the handlers call it directly. A WebBeanException raised during dispatch is stored on
 * the bean as its editor error message, and the request is then reported as not processed.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class SubscriptionContactsBrowserEventHandlerImpl extends
        com.ralrerix.web.app.beans.ContactsBrowserEventHandlerImpl implements
        EnumSubscriptionContactBrowserBeanEvents {

    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionContactsBrowserEventHandlerImpl";
    /**
     * Set only when the component is a SubscriptionContactsBrowserBean, and cast to this package's
     * implementation so the package-private methods can be called.
     */
    private SubscriptionContactsBrowserBeanImpl _scbb;

    SubscriptionContactsBrowserEventHandlerImpl() {
        setHandlerType(106);
    }

    public void setWebComponent(WebComponent component) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent", component);
        }
        super.setWebComponent(component);
        if (component instanceof SubscriptionContactsBrowserBean) {
            this._scbb = (SubscriptionContactsBrowserBeanImpl) component;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    public  boolean processRequest(RequestKeys reqs) throws WebException {
        // An ID of -1 means the request carries no event; false is returned without consulting the
        // base handler.
        int eventID = getEventID(reqs);
        WebEvent webEvent = getWebEvent(reqs);
        boolean isProcessed = false;
        try {
            if (eventID != -1) {
                switch (eventID) {
                case 106001:
                    // Opening the browser only sets the flag and leaves isProcessed false.
                    this._scbb.setContactBrowserOpen(true);
                    break;
                case 106002:
                    isProcessed = handleUpdateSelections(webEvent);
                    break;
                case 106003:
                    isProcessed = handleSaveSelections(webEvent);
                    break;

                case 106004:
                    isProcessed = handleAddNewPersonalRecipient(webEvent);
                    break;
                default:
                    isProcessed = super.processRequest(reqs);
                    break;
                }
            }
        } catch (WebBeanException e) {
            _scbb.setEditorErrorMessage(e.getLocalizedMessage());
        }

        return isProcessed;
    }

    private boolean handleSaveSelections(WebEvent webEvent) throws WebBeanException {
        boolean isProcessed = false;
        if (this._scbb != null) {
            this._scbb.saveSelections();
            isProcessed = true;
        }
        return isProcessed;
    }

    /**
     * Event arguments 106002 to 106005 carry name, value, device ID and include type. A missing or
     * non-numeric include type becomes -1, and only the value is trimmed.
     */
    private boolean handleAddNewPersonalRecipient(WebEvent webEvent) throws WebBeanException {

        boolean isProcessed = false;
        if (this._scbb != null) {
            String name = webEvent.getArgumentValue(106002);
            String value = webEvent.getArgumentValue(106003);
            String deviceId = webEvent.getArgumentValue(106004);
            String strValue = webEvent.getArgumentValue(106005);
            
            int mode = -1;
            
            try {
                mode = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                mode = -1;
            }            
            if(value != null){
            	value = value.trim();
            }

            // setting the properties of the recipient to corresponding values
            // passed from the event object
            this._scbb.addPersonalRecipient(name, value, deviceId, mode);
            isProcessed = true;
        }
        return isProcessed;

    }

    /**
     * Argument 106001 holds the "!" and "|~" delimited selection string that updateSelections
     * parses.
     */
    private boolean handleUpdateSelections(WebEvent webEvent) {


        boolean restul = false;
        if (this._scbb != null) {
            String updateList ; 
            updateList = webEvent
                    .getArgumentValue(106001);

            this._scbb.updateSelections(updateList);
            restul = true;
        }
        return restul;
    }
}
