package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.Map;

/**
 * ToolbarBeanEventHandler handles event processing for ToolbarBean
 * components.
 */
class ToolbarBeanEventHandler extends AbstractAppComponentEventHandler {
  
    private ToolbarBean _toolbarBean;
    
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ToolbarBeanEventHandler";

    /**
     * Creates an event handler with a handler type of 75.
     */
    ToolbarBeanEventHandler() {
        // Type 75 matches the 750xx event ids handled in processRequest.
        setHandlerType(75);
    }


    /**
     * Processes a given request and returns true if the request was processed
     * successfully. 
     *   
     * @param keys Keys in the current request to process.
     * @return     True if successful
     */
    @Override
    public boolean processRequest(RequestKeys keys) throws WebException {
        boolean processed = false;
        int eventID = this.getEventID(keys);
        // The event is looked up before the -1 check, so getWebEvent is also called when no event
        // id is found.
        WebEvent webEvent = this.getWebEvent(eventID, keys);
        // A request with no event id is reported as not processed and is not passed to the
        // superclass.
        if (eventID != -1) {
            switch (eventID) {
                case 75001:
                    processed = this.processToolbar(webEvent, keys);
                    break;
                case 75002:
                    processed = this.processSetToolbarProperty(webEvent, keys);
                    break;
                default:
                    // The superclass result is discarded, so unknown events always return false.
                    super.processRequest(keys);
                    break;
            }
        }

        return processed;
   }

    private boolean processToolbar(WebEvent e, RequestKeys keys) {
        // Toolbar item clicks are not processed here.
        return false;
    }
    
    /**
     * Stores the property key and value given by the request in the
     * ToolbarBean's toolbar properties.
     *   
     * @param e      Web event to process
     * @param keys   Keys to use. 
     *  
     * @return       True if successful
     */
    private boolean processSetToolbarProperty(WebEvent e, RequestKeys keys) {
        boolean processed = false;
        if (e != null) {

            // get the property's key
            String key = keys.getValue(e.getArgumentName(75001));

            // get the property's value
            String value = keys.getValue(e.getArgumentName(75002));

            // Writes straight into the map returned by the bean, so the change is seen only if the
            // bean returns its own live map. A repeated key replaces the earlier value.
            Map<String, String> props = this.getToolbarBean().getToolbarProps();
            props.put(key, value);

            processed = true;
        }

        return processed;
    }

    /**
     * Sets the WebComponent to use for this event handler.
     * 
     * @param wc The ToolbarBean to use for this handler.
     */
    @Override
    public void setWebComponent(WebComponent wc) {
       super.setWebComponent(wc);
       // Throws ClassCastException for any component that is not a ToolbarBean.
       _toolbarBean = (ToolbarBean)wc;
    }

    /**
     * Returns the ToolbarBean for this handler.
     * 
     * @return The ToolbarBean.
     */
    public ToolbarBean getToolbarBean() {
       return _toolbarBean;
    }
    
    /*************************************************************************
    * AbstractAppComponentEventHandler implementation
    *************************************************************************/

   public Class getSupportedWebComponentType() {
      return ToolbarBean.class;
   }

}
