/*
 * Handles request events for a colour picker editor: event 74001 copies its argument into the
 * editor's current colour, and any other event ID goes to the superclass handler. setWebComponent
 * must be called first, since it stores the editor that processRequest updates.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class ColorPickerBeanEventHandler extends AbstractAppComponentEventHandler {

   private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ColorPickerBeanEventHandler";        

   /**
    * Set by setWebComponent, which must run before an event 74001 is processed.
    */
   private ColorPickerEditorBeanImpl cpe = null;
   
   ColorPickerBeanEventHandler() {
      super();
      this.setHandlerType( 74 );
   }

   public boolean processRequest(RequestKeys requestKeys) throws WebException         
   {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { requestKeys });
      }      

      // not handled unless an event is processed
      boolean result = false;

      WebEvent webEvent = this.getWebEvent(requestKeys);

      // When no event is found in the request keys the method returns false without calling the
      // superclass.
      if (webEvent != null)
      {                  
         switch (webEvent.getID())
         {
         case 74001: 
            cpe.setCurrentColor(webEvent.getArgumentValue(74001));
            result = true;
            break;
         default:
            result = super.processRequest( requestKeys );
            break;
         }
      }

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting( CLASS_NAME, "processRequest", String.valueOf(result) );
      }           	      

      return result;
   }	   
   
   public void setWebComponent(WebComponent webComponent)
   {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] { webComponent });
       }      

       super.setWebComponent( webComponent );
       // The component must be a ColorPickerEditorBeanImpl; the cast throws ClassCastException for
       // any other type.
       cpe = (ColorPickerEditorBeanImpl) webComponent;
       
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "setWebComponent");
       }      
   }   
   
public Class getSupportedWebComponentType() {
   		return ColorPickerEditorBean.class;
   	}
}
