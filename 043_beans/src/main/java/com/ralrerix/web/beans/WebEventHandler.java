package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;

import java.util.Enumeration;

/**
 * WebEventHandler is the base interface for event handlers in this
 * package.  
 * 
 * Every WebComponent object has 1...n WebEventHandler objects that each handle
 * 1...n WebEvents. 
 * 
 * 
 */
public interface WebEventHandler
{
  /**
   * Returns a WebEvent by ID from this WebEventHandler
   * 
   * @param eventID the integer for the event ID
   * @return WebEvent associated with eventID
   * @see com.ralrerix.web.beans.WebEvent
   */
  public abstract WebEvent getWebEvent(int eventID);

  /**
   * Handles the request properly for the WebComponent associated with this
   * WebEventHandler
   * 
   * @param requestKeys a RequestKeys object that contains the event name, and
   *          other request parameters.
   * @see com.ralrerix.web.beans.RequestKeys
   * @return true if the request was processed properly.
   */
  public abstract boolean handleRequest(RequestKeys requestKeys)
      throws WebException;
  
  
  /**
   * Handles the request within this handler itself, as opposed to passing it on through
   * delegateRequest.
   */
  public abstract boolean processRequest (RequestKeys requestKeys)
  throws WebException;

  /**
   * Passes the request on for another handler or component to process instead of processing it
   * here.
   */
  public abstract boolean delegateRequest (RequestKeys requestKeys)
  throws WebException;
  
  /**
   * gets the WebComponent This WebEventHandler object is associated with
   * 
   * By default this is set to the parent WebComponent
   * 
   * @return WebComponent associated handler.
   * 
   * @see com.ralrerix.web.beans.WebComponent
   */
  public abstract WebComponent getWebComponent();

  /**
   * sets the WebComponent that the handler is associated with By default this
   * is set to the parent WebComponent
   * 
   * @param webComponent associated with this component
   * 
   * @see com.ralrerix.web.beans.WebComponent
   */
  public abstract void setWebComponent(WebComponent webComponent);

  /**
   * populates the WebEventHandler object with WebEvents from an xmlFragment
   * 
   * See the WebEvent and WebEvent.Argument interfaces for the details on the format
   * for the XML.
   * 
   * @see com.ralrerix.web.beans.WebEvent
   */
  public abstract void addEventsFromXML(String xmlFragment);

  /**
   * adds an event to the WebEventHandler object
   * 
   * @param event the WebEvent to add to the event handler
   */
  public abstract void addEvent(WebEvent event);
  
  /**
   * gets the type of the WebEvent associated with this WebEventHandler
   * 
   * @return the integer for this event hanlder with one of the type constants.
   */
  
  public abstract int getHandlerType();

  /**
   * Gets a list of all the WebEvents for this WebEventHandler;
   * 
   * @return Enumeration of WebEvents for this WebComponent.
   * @see com.ralrerix.web.beans.WebEvent#initFromXML(String)
   */
  
  public abstract Enumeration getWebEvents();

  /**
   * Gets a list of all the WebEvents for this WebEventHandler with data from a
   * request
   * 
   * @return Enumeration of WebEvents for this WebComponent.
   * @see com.ralrerix.web.beans.WebEvent#initFromXML(String)
   */
  
  public abstract Enumeration getWebEventsFromRequest(RequestKeys requestKeys);
  

  /**
   * Get the object type (Class) that this event handler supports
   * This provides a way to support bean-specific extensions via 
   * event handler subtypes, and prevent hijacking of mutually
   * exclusive events.
   * 
   * @return the Class
   */
  
  public abstract Class getSupportedWebComponentType();

  /**
   * Internal method that gets the SimpleList of events that this event handler has pending.
   */
  SimpleList getPendingEvents(); 

  /**
   * Appends an event to the pending events of this event handler, to be run after the events of
   * the current request.
   */
  void appendRemainingEvent(WebEvent event);

}
