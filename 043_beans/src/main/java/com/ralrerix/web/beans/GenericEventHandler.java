package com.ralrerix.web.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.SimpleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * Default implementation of a web event handler.
 * </p>
 * <p>
 * <code>GenericEventHandler</code> delegates requests to child components.
 * It just needs to know the name of the 
 * UI component representation (bean name) of its child. 
 * </p>
 * <p>
 * <code>GenericEventHandler</code> supports the generic
 * event structure. It populates a <code>GenericWebEvent</code> 
 * using a cached event that
 * it finds for the event id coded in the request.
 * <code>GenericEventHandler</code> is typically initialized from XML. New 
 * events are created from cached event instances with template argument
 * values.
 * </p>
 * @see GenericWebEvent
 */
public class GenericEventHandler implements WebEventHandler, WebEventTags, Cloneable
{

	private HashMap _eventMap;
	private WebComponent _component;
	private String _name;
	private int _type;
	private SimpleList _pendingEvents;
	private boolean _initialized=false;

	private static final String CLASSNAME = "com.ralrerix.web.beans.GenericEventHandler";
	// invalid event id found in the request
	public final static int NO_EVENT_ID = -1;
	
	/**
	 * Special event id used to signal that there is multiple 
	 * events in the flat state representation. 
	 */
	private static final int MULTIPLE_EVENT_ID = 1024001;

	/**
	 * Suffix of the argument name added to each event of a multiple events invocation
	 * (the argument is named after the event id and has the value "true").
	 * {@link #handleRequest(RequestKeys)}
	 */ 
	public static final String MULTIPLE_EVENT_SOURCE_SUFFIX = "_me";
	
	/**
	 * Constructor. Creates an instance without events.
	 */
	public GenericEventHandler() 
	{
		super();
        this._eventMap = null;
        this._type = 1024;
	} 

	/**
	 * <p>
	 * Accessor for the <code>_name</code> instance attribute.
	 * </p>
	 * 
	 * @return Name of the event handler (component UI representation name).
	 */
	public String getName()
	{
		// create execution thread log
		final String METHOD_NAME = "getName";
		Object args[] = { null };
		Object retVal = this._name;
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "Property value", retVal);
		}
		return this._name;
	}

	/**
	 * <p>
	 * Mutator for the <code>_name</code> instance attribute.
	 * </p>
	 * 
	 * @param name Name of the event handler (component UI representation name).
	 */
	public void setName(String name)
	{
		// create execution thread log
		final String METHOD_NAME = "setName";
		Object[] args = { name };
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "Property value", args);
		}
		
		this._name = name;
	}
	
    
    /**
     * <p>
     * Interface method to identify the type of web component instances
     * this event handler can serve. 
     * </p>
     * <p>
     * This version of the class does not implement any specific component
     * type support, thus it returns <code>WebComponent</code> as the only
     * type it is able to support.
     * </p>
     * <p>
     * Derived classes are expected to override this method with their
     * own specification.
     * </p>
     * @return The class instance representing the parent component.
     * 
     */
    public Class getSupportedWebComponentType()
    {
        return WebComponent.class;
    }

    
	/**
	 * <p>
	 * Accessor for the <code>_component</code> instance attribute.
	 * </p>
	 * 
	 * @return The web component where this event handler is assigned.
	 */
	public WebComponent getWebComponent()
	{
		// create execution thread log
		final String METHOD_NAME = "getWebComponent";
		Object args[] = { null };
		Object retVal = this._component;
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "Property value", retVal);
		}
		return this._component;       
	}

	/**
	 * <p>
	 * Mutator for the <code>_component</code> instance attribute.
	 * Assigns this event handler to the parameter component. If the parent
	 * component is different then the parameter, removes the event handler
	 * from the former and assigns it to the latter.
	 * </p>
	 * <p>
	 * If the parameter is not <code>null</code>, it
	 * has to be an instance of the type returned by
	 * <code>getSupportedWebComponentType()</code>. 
	 * If the requirement is not fulfilled, an exception will be thrown.
	 * </p> 
	 * @param component The web component where this event handler is to be assigned.
	 * @throws MSTRUncheckedException
	 * 	if the component does not implement the expected interface.
	 * 
	 * @see #getSupportedWebComponentType()
	 * @see #getWebComponent()
	 * @see WebComponent#setWebEventHandler(WebEventHandler)
	 */
	
	private boolean _isCyclic = false;
	
	public void setWebComponent(WebComponent component) 
		throws MSTRUncheckedException
	{
		// create execution thread log
		final String METHOD_NAME = "setWebComponent";
		Object[] args = { component };
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "Property value", args);
		}

		// does the assignment require setting a new parent ?
		if (component != this._component) 
		{
			// is this an assignment for a new parent and the event handler is bound elsewhere ?
			if ((null!=this._component)&&!this._isCyclic)
			{
				// break the cyclic dependency
				this._isCyclic = true;
				this._component.setWebEventHandler(null);
			}
			// reset the cycle indicator
			this._isCyclic = false;
			
			// new parent becomes non null ?
			if ((this._component=component)!=null)
			{
				// is new parent compatible with the event handler?
				Class supportedWebComponentType = getSupportedWebComponentType();
				if (supportedWebComponentType.isInstance(component))
				{
					// tell the parent
					this._component.setWebEventHandler(this);					   
				}
				// no :-( 
				else
				{
					throw new MSTRUncheckedException("Cannot assign " + 
						this.getClass().getName() + 
						" to WebComponent " + component.getName() + 
						" - not an instance of " + supportedWebComponentType.getName()
					);
				}
			}
		}
	}

	/**
	 * <p>
	 * Retrieves <code>WebEvent</code> from the event map and 
	 * clones it to avoid modification of the shared state
	 * object.
	 * </p>
	 * 
	 * @param eventID Id extracted from the request by the client.
	 * @return A web event object cloned from an object cached in the event handler.
	 */
	public WebEvent getWebEvent(int eventID)
	{
		WebEvent retVal = null;
		final String METHOD_NAME = "getWebEvent";
		// Events are keyed by Integer id; a null map just means no events were added yet.
		GenericWebEvent webEvent = (null!=this._eventMap) ? (GenericWebEvent)this._eventMap.get(new Integer(eventID)) : null;
		
		if(webEvent!=null)
		{
			if(webEvent.getDeprecatedMessage()!=null)
				Log.logger.logp(Level.WARNING, CLASSNAME, METHOD_NAME, "Event " + eventID + " is deprecated: " + webEvent.getDeprecatedMessage());
		}
						
		if (webEvent != null)
		{
			// clone the web event so that we don't modify the one in the event map
			GenericWebEvent clonedEvent = (GenericWebEvent)webEvent.clone();
			
			//set url section name
			clonedEvent.setSource(this._component);
					
			//set generic event handler type
			clonedEvent.setHandlerType(this._type);
						
			retVal = clonedEvent;
		}
		else if (this.getHandlerType() != 1024)
		{
			if (AbstractEventHandlerFactory.genericEventHandler != null)
			{
				retVal = AbstractEventHandlerFactory.genericEventHandler.getWebEvent(eventID);
				if (retVal != null)
				{
					retVal.setSource(_component);
				}
			}
		}
		
		return retVal;
	}

	/**
	 * <p>
	 * This gets a <code>WebEvent</code> from the event map and 
	 * initializes it according to the <code>RequestKeys</code> argument.
	 * </p>
	 * @param eventID Id extracted from the request by the client.
	 * @param keys Request keys from which the event object is built.
	 * @return A web event object cloned from an object cached in the event handler.
	 */
	protected WebEvent getWebEvent(int eventID, RequestKeys keys) 
	{
		WebEvent retVal = null;
		
		// no event for an invalid event id
		if (eventID != NO_EVENT_ID)
		{
			// get the cached web event
            retVal = this.getWebEvent(eventID);

			// need to do more initialization?
            if (retVal!=null)
            {
            	((GenericWebEvent)retVal).initFromKeys(keys);
            }
        }
		
		return retVal;
	}

	
	/**
	 * <p>
	 * Builds the web event for the event id found in the <code>RequestKeys</code> object.
	 * </p>
	 * @param keys Request keys from which the event object is built.
	 * @return A web event object cloned from an object cached in the event handler.
	 */
	protected WebEvent getWebEvent(RequestKeys keys)
	{
		return this.getWebEvent(this.getEventID(keys), keys);
	}

	/**
	 * <p>
	 * Processes a <code>RequestKeys</code> object and executes the event handling mechanism.
	 * Delegates the processing to the appropriate <code>WebComponent</code>.
	 * </p>
	 * @param keys Request keys from which the event object is built.
	 */
	public boolean handleRequest(RequestKeys keys)
		throws WebException
	{
		boolean retVal = false;

		// get the ordered event list
		SimpleList orderedEvents = this.getOrderedEvents(keys);

		// there is no events in the keys
		if (orderedEvents.size() == 0)
		{
			// continues processing of the component
			retVal |=
				processRequest(keys) | //1 Executes work processing on the Web Component
				delegateRequest(keys); //2 Delegates processing to the first child Web Component
		}
		else
		{
			// processes all events that come in the request

			// remove handled events from the request
			while (!orderedEvents.isEmpty())
			{
				// get the event id
				int eventID = ((Integer) orderedEvents.item(0)).intValue();
				// create the generic event keys object
				GenericEventKeys eventKeys = new GenericEventKeys(keys, eventID);
				// get the web event
				WebEvent webEvent = getWebEvent(eventKeys);
				// A multiple-events wrapper is expanded into separate events that re-enter
				// handleRequest; its result replaces, rather than ORs into, the running result.
				if (isMultipleEvent(webEvent))
				{
					retVal = processMultipleEventsRequestFlatState(webEvent, keys);
				}
				else
				{
					// continues processing of the component
					retVal |=
						processRequest(eventKeys) | //1 Executes work processing on the Web Component
						delegateRequest(eventKeys); //2 Delegates processing to the first child Web Component
				}

				// if the bean removed itself
				if (this.getWebComponent() == null)
				{
					orderedEvents.remove(0);
					continue;
				}

                // keep the event while the component is in XML status 2
                if (getWebComponent().getXMLStatus() != 2)
                {
                    // remove event
                    orderedEvents.remove(0);
                }
                
                // check if the component is available for setting additional properties
                if( beanStatusUnsuitableForPendingEvents(this.getWebComponent().getXMLStatus() ) )
                {
                    // remaining events become pending events
                    break;
                }
			}
             

            // Remaining ids are rebuilt from fresh component events and queued; multiple-event
            // wrappers are never queued, and an unknown id gets a bare GenericWebEvent with this
            // source.
            if ( orderedEvents.size() > 0 )
            {
            	// remaining events are added to the pending events
                for (int i = 0; i < orderedEvents.size(); i++)
                {
                	int id = ((Integer)orderedEvents.item(i)).intValue();
                	
                	// get fresh copy from the component
                	WebEvent pendingEvent = this.getWebComponent().getWebEvent(id, true);
                	
					if (!isMultipleEvent(pendingEvent))
					{
	                	// if there is no corresponding event from the component
	                	if ( pendingEvent == null )
	                	{
	                		pendingEvent = new GenericWebEvent();
	                		
	                		pendingEvent.setSource( this.getWebComponent() );
	                		pendingEvent.setID( id );
	                	}
	                	
	                    pendingEvent.initFromKeys( new GenericEventKeys(keys, id) );
	                    
	                    // add the event to the pending events
	                    this.getPendingEvents().add( pendingEvent );
					}
                }
            }
		}

		return retVal;
	}
	/**
	 * Adds to the list the events of the request keys whose IDs are in the filter, built from fresh
	 * copies of the component's events (a bare event of the component when it has none) and read from
	 * the keys.
	 *
	 * @param events The list the events are added to
	 * @param keys The request keys holding the events
	 * @param component The component the events belong to
	 * @param eventFilter The IDs of the events to add
	 */
	public static void addEventsFromRequestKeys(List events, RequestKeys keys, WebComponent component, SimpleList eventFilter)
	{
		int count = keys.getValueCount(GenericWebEvent.URL_EVENT_NAME);
		for (int i = 0; i < count; i++)
		{
			int id;
			try
			{
				id = Integer.parseInt(keys.getValue(GenericWebEvent.URL_EVENT_NAME, i));
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			if (eventFilter != null && !eventFilter.contains(Integer.valueOf(id)))
			{
				continue;
			}
			WebEvent event = component.getWebEvent(id, true);
			if (event == null)
			{
				event = new GenericWebEvent();
				event.setSource(component);
				event.setID(id);
			}
			event.initFromKeys(new GenericEventKeys(keys, id));
			events.add(event);
		}
	}

	private static boolean beanStatusUnsuitableForPendingEvents(int status)
	{
		return !( status == 3
				|| status == 1
				|| status == 6 );
	}

	
/**
 * Returns ordered events from the request keys.
 * If there is a list of event ids in the URL event order, this list is used first,
 * then any event ids of the URL event parameter not in the order are appended.
 * Only events that are single or have a value in the request are returned.
 * If none is found, the ids of the default event list that are in the order are returned.
 * 
 * @param  keys      Request keys object.
 * @return list      SimpleList that contains ordered event ids from the keys.
 */
    private SimpleList getOrderedEvents(RequestKeys keys) 
    {
        int i;
        Integer eventID = null;
        String orderStr = keys.getValue(GenericWebEvent.URL_EVENT_ORDER_NAME);
        SimpleListObj order = new SimpleListObj();
        SimpleList list = new SimpleListObj();
        
        /* get URL order if exists */
        if (orderStr != null && orderStr.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(orderStr, ",");
            while (st.hasMoreTokens())
            {
                // A non-numeric token in the order parameter is not caught here, so
                // NumberFormatException propagates to the caller; duplicates are dropped.
                eventID = new Integer(st.nextToken());
                if (!order.contains(eventID))
                {
                    order.add(eventID);
                }
            }
        }
      /* if order is empty or there are events out of order, complete the order
        with the rest of the event ids in the event list from URL */
	    int numEvents = keys.getValueCount(GenericWebEvent.URL_EVENT_NAME);
		for (int j = 0; j < numEvents; j++) 
		{
		    try {
		        eventID = new Integer(keys.getValue(GenericWebEvent.URL_EVENT_NAME, j));
                // Linear search keeps event ids from the evt parameter that are not in the order,
                // appending them after the ordered ones without duplicates.
                for (i = 0; i < order.size(); i++)
                {
                    if (eventID.equals(order.item(i)))
                    {
                        break;
                    }
                }
                if (i >= order.size())
                    order.add(eventID);
		    } catch (NumberFormatException e)
		    {
		        // do nothing
		    }
		}

        /* keep single events and events with a value in the request */
        int size = order.size();
        for (i = 0; i < size; i++)
        {
        	int id = ((Integer) order.item(i)).intValue();
        	// A lone ordered event is always kept; with several events only those whose id (or
        	// id".x", as from an image submit button) appears as a request key survive.
        	if (size == 1 	|| null != keys.getValue(String.valueOf(id))
                || null != keys.getValue(String.valueOf(id) + ".x"))
        	{
        		list.add(order.item(i));
        	}
        }

        // fall back to the default event list, filtered against the order
        if (list.size() == 0) {
        	 String defaultEventsRaw = keys.getValue(GenericWebEvent.URL_DEFAULT_EVENT_LIST);
        	 if(defaultEventsRaw!=null && defaultEventsRaw.length()>0) {
        		 StringTokenizer defaultEvents = new StringTokenizer(defaultEventsRaw, ",");
        		 while(defaultEvents.hasMoreElements()) {
         			String curr = (String) defaultEvents.nextElement();
         			try{
         				Integer eventId = new Integer(curr);
         				if (order.contains(eventId))
         					list.add(eventId);
         			}
         			catch (NumberFormatException e) {
         				// curr is not an integer, do nothing
         			}
        		 }
        	 }
        }
        return list;
    }    
        
	
	/**
	 * Processes the <code>GenericWebEvent</code> that came with the request keys.
	 * Every derived class has to override this method to perform its own processing. 
	 */
	// GenericEventHandler does not know how to process specific events
	public boolean processRequest(RequestKeys keys)
		throws WebException
	{
		return false;
	}

	
	private boolean isMultipleEvent(WebEvent wevt)
	{
		boolean result = false;
		if (wevt != null)
			result = wevt.getID() == MULTIPLE_EVENT_ID;
		return result;
	}
	

	private boolean processMultipleEventsRequestFlatState(WebEvent wevt, RequestKeys reqKeys) throws WebException
	{
		boolean result = false;

		// process multiple events for each argument in the web event
		int argumentValueCount = wevt.getArgumentValueCount(MULTIPLE_EVENT_ID);
		// The component path becomes the default source so flat-state events without a src resolve
		// to path.id.
		String rootSource = _component != null ? _component.getPath() : null;
		for (int i = 0; i < argumentValueCount; i++)
		{
			String flatState = wevt.getArgumentValue(MULTIPLE_EVENT_ID, i);
			// An empty flat state counts as handled but yields no events.
			if (StringUtils.isEmpty(flatState))
			{
				result |= true; // finished :-)
				continue; // ignore empty flat state
			}
			MultipleEventStateCallbacks callbacks = new MultipleEventStateCallbacks(reqKeys);
			processMultipleEvents(flatState, callbacks, rootSource);
			GenericEventKeys[] eventKeysList = callbacks.getEvents();
			for (int j = 0; j < eventKeysList.length; j++)
			{
				GenericEventKeys eventKeys = eventKeysList[j];
				result |= handleRequest(eventKeys);
			}
		}
		return result;
	}

	// EventHandler implementation that creates list of event keys created from the flat state
	private static class MultipleEventStateCallbacks implements MultipleEventHandler
	{
		// result object
		final List events = new ArrayList();
		
		// original request keys from which we'll clone to create a new request
		final RequestKeys keys;
		
		// new event keys that is being filled between calls to newEvents...endEvents
		GenericEventKeys newKeys;
		
		// store here names of arguments we've already persisted in the event keys
		Set argNames = new HashSet();

		MultipleEventStateCallbacks(RequestKeys keys)
		{
			this.keys = keys;
		}

		GenericEventKeys[] getEvents()
		{
			return (GenericEventKeys[])events.toArray(new GenericEventKeys[events.size()]);
		}
		
		public void newEvent(int id, String sourcePath)
		{
			// An unparseable id gives NO_EVENT_ID; newKeys stays as is, so its arguments and
			// endEvent go to any still-open event or are dropped.
			if (id != NO_EVENT_ID)
			{
				newKeys = new GenericEventKeys(keys, id);
				newKeys.setSourcePath(sourcePath);
				argNames.clear();
			}
		}
		
		public void eventArgument(String name, String value)
		{
			if (newKeys != null && name != null)
			{
				// The first value of an argument in an event replaces the value inherited from the
				// request; later values with the same name are appended, so repeated arguments
				// form a list.
				if (!argNames.contains(name))
				{
					newKeys.remove(name);
					argNames.add(name);
				}
				newKeys.add(name, value);
			}
		}
		
		public void endEvent()
		{
			if (newKeys != null)
			{
				events.add(newKeys);
				newKeys = null;
			}
		}
	}
	
	/**
	 * Parses event data from flat state string. Specific for multiple events invocation.
	 * 
	 * @param flatState
	 * @param callback 
	 * 	method callback used for providing event data
	 */
	public static void processMultipleEvents(String flatState, MultipleEventHandler callback)
	{
		processMultipleEvents(flatState, callback, "");
	}
	
	/**
	 * Parses event data from flat state string. Specific for multiple events invocation.
	 *  
	 * @param flatState 
	 * 	state string with event data
	 * @param callback 
	 * 	method callback used for providing event data
	 * @param defaultSourcePath 
	 * 	the value used if no src id provided for the event
	 * 
	 * This method invokes a callback method for each complete event compiled. 
	 */
	public static void processMultipleEvents(String flatState, MultipleEventHandler callback, String defaultSourcePath)
	{
		if (callback == null)
			return;
		
		// got our flat state
    	
		FlatStateTokenizer pageState = new FlatStateTokenizer(flatState);
    	
        // The outer token holds the list of events; each nested tokenizer is one event as id,
        // source, then name/value pairs.
        final FlatStateTokenizer stateTokenizer = pageState.nextTokenizer();
        for (; stateTokenizer.hasMoreTokens();)
        {
        	FlatStateTokenizer eventTokenizer = stateTokenizer.nextTokenizer();
        	// first token is event id
        	String idStr = eventTokenizer.nextStr();
        	// second token is event source
        	String src = eventTokenizer.nextStr();
        	
        	if (StringUtils.isEmpty(idStr))
        		throw new IllegalStateException("Event id cannot be empty: " + flatState);
        	
        	int id = NO_EVENT_ID;
        	try
        	{
        		id = Integer.parseInt(idStr);
        	}
        	catch (NumberFormatException e)
        	{ }
        	
        	// src can be empty if the defaultSourcePath has non-empty value
        	if (StringUtils.isEmpty(src))
        	{
        		if (StringUtils.isNotEmpty(defaultSourcePath))
        		{
        			// Example: default path "root.grid" and id 12 give source "root.grid.12".
        			src = defaultSourcePath + "." + id; 
        		}
        		else
        		{
        			throw new IllegalStateException("Event src cannot be empty: " + flatState);
        		}
        	}
        	
        	callback.newEvent(id, src);
        	
        	// starting with third token, event arguments
        	while (eventTokenizer.hasMoreTokens())
        	{
        		String argName = eventTokenizer.nextStr();
        		String argValue = eventTokenizer.nextStr();
        		if (StringUtils.isEmpty(argName))
        			throw new IllegalStateException("Event argument name cannot be empty: " + flatState);
        		callback.eventArgument(argName, argValue);
        	}
        	// finish with adding a suffix param 
        	callback.eventArgument(id + MULTIPLE_EVENT_SOURCE_SUFFIX, "true");
        	
        	callback.endEvent();
        }
	}
	
	private void processMultipleEventsXML(String eventsXML, MultipleEventHandler callback)
	{
		if (callback == null)
			return;
		
		try
		{
			SAXSupport.getInstance().parse(eventsXML, new EventsXMLHandler(callback));
		}
		catch (SAXException e)
		{
			throw new IllegalArgumentException("Malformed eventsXML argument: " + eventsXML);
		}
	}

	/**
	 * <p>
	 * Used internally to pass the processing of the <code>RequestKeys</code>
	 * object to the first chain in the chain of children in the client model.
	 * First, the URL source unit is processed and a search for the child
	 * candidate is conducted. If such candidate exists, the work request
	 * is passed to the child's generic event handler and the method returns
	 * the value returned by the child's processing. Otherwise, it returns
	 * <code>false</code>.
	 * </p>
	 * @param keys Request keys carrying event information.
	 * @return the value returned by the delegate's processing, or
	 * 	<code>false</code> if no candidate for delegation was found.
	 */
	public boolean delegateRequest(RequestKeys keys)
		throws WebException
	{
		boolean retVal = false;
		// create execution thread log
		final String METHOD_NAME = "delegateRequest";
		if (Log.logger.isLoggable(Level.FINER))
		{
			Object args [] = { keys };
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "ENTRY", args);
		}
		try
		{
			// is the event handled for a WebComponent ?
			if (null!=this._component)
			{
				// get the URL context name
                String sourceName = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);
				// is there a source URL unit ?
				if ( null != sourceName )
                {
                	// get the immediate child unit
					String localName = getNextSourceName(this._component.getPath(), sourceName);
					if (null!=localName)
					{
						// get the child web component
						WebComponent webComponent = this._component.getChild(localName);
						// are we good ?
						if (null!=webComponent)
						{
							// send the request to the child component
							retVal=webComponent.handleRequest(keys);
						}
						// delegation of the request is not possible
						else
						{
							// processing is indefinite
							retVal=false;
						}
					}
					else 
					{
						// The source points at this component itself, with no child left to
						// delegate to, so it is marked changed.
						this._component.setChanged(true);
					}
				}
				// there are no URL units to determine the target of the event
				else
				{
					// processing is indefinite
					retVal = false;
				}
			}
			// the handler is not bound to a component
			else
			{
				// processing is indefinite
				retVal = false;
			}
		}
		finally
		{
			// create execution thread log
			if (Log.logger.isLoggable(Level.FINER))
			{
				String returnVal = String.valueOf(retVal);
				Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "RETURN", returnVal);
			}
		}
		// return to caller
		return retVal;
	}


	/**
	 * Determines name of the immediate child of this component the request is addresses to.
	 *  
	 * @param keys RequestKeys to examine
	 * @return String
	 * 		local name of the child
	 */
	public String getNextSourceName(RequestKeys keys)
	{
		return getNextSourceName(_component.getPath(), keys.getValue(GenericWebEvent.URL_SOURCE_NAME));
	}
	
	
	/**
	 * Determines name of the immediate child of parent component denoted by path in URL source.
	 * 
	 * @param path String
	 * 		dot path of parent component
	 * @param sourceName String
	 * 		URL unit name
	 * @return String
	 * 	local name of the child 
	 */
	public static String getNextSourceName(String path, String sourceName)
	{
		String localName = null;
		final String METHOD_NAME = "getNextSourceName";
		Object[] args = { path, sourceName };
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASSNAME, METHOD_NAME, args);
		}  
		if (null!=sourceName)
		{
			if (null!=path)
			{
				// source unit contains the immediate parent
		        // comparison should be between units, not just whole strings
				int index = sourceName.indexOf(path);
				// Matches the parent path only on a unit boundary: "a.b" inside "a.bc.d" is
				// rejected because the next character is 'c', not a dot, while "a.b.c" passes.
				if (index!=-1 && (sourceName.length()==index+path.length()|| sourceName.charAt(index+(path.length()))=='.'))
				{
					// calculate local name
					int end = index + path.length() + 1;
					int last = sourceName.indexOf(".", end);
					// When the source equals the path exactly, end is one past the length, so no
					// local name is derived and null is returned.
					if (end<=sourceName.length()) 
					{
						// local name have not ended
						if (last==-1)
						{
							// last unit in source URL - it is the final location of the event 
							localName = sourceName.substring(end);						
							// A numeric last unit is an event id or collection index, never a
							// child name, so null is returned and the request stops at this
							// component.
							try 
							{
								// if is end is an integer here then it must be
								// derived from a collection
								Integer.parseInt(localName);
								// this is not a component name
								localName = null;
							}							
							catch (NumberFormatException e)
							{
								// component name found								
							}
						}
						else
						{
							// source unit is a parent (but no a final location of the event)
							localName = sourceName.substring(end, last);
						}
					}								
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.exiting(CLASSNAME, METHOD_NAME, localName);
		}
		return localName;
	}	

	/**
	 * <p>This method is used in the context of a web component request 
	 * 		delegation to determine whether the web component is the 
	 *      target of the request. The information to determine this
	 *      is the URL source name. If that information does not exist
	 *      the event cannot be bound to a target component.
	 * @param keys Request keys
	 * @return true if there is a URL source parameter and it
	 * 				addresses no child of this component, false otherwise
	 */
	 protected boolean isMyEvent(RequestKeys keys)
	{
		boolean bRet = false;
		String sourceName = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);
		if (null != sourceName)
		{
			// try to get the local name
			bRet = (getNextSourceName(this._component.getPath(), sourceName)==null);
		}
		return bRet;
	}
	
	/**
	 * <p>
	 * Accepts a serialized version of <code>GenericWebEvent</code>. 
	 * Default implementation creates a <code>DOMSupport</code> parser
	 * for parsing the input XML. Input is expected to be a document
	 * with top <code>&lt;events&gt;</code> element containing
	 * one or more <code>&lt;event&gt;</code> elements. 
	 * See the
	 * <code>{@link #addEvents(org.w3c.dom.Element)}</code> note regarding 
	 * support for single
	 * element.
	 * </p> 
	 * @param xmlSrc Input XML describing the events with static
	 * arguments.
	 * @see #addEvents(org.w3c.dom.Element)
	 */
	public void addEventsFromXML(String xmlSrc)
	{
		// create execution thread log
		final String METHOD_NAME = "addEventsFromXML";
		if (Log.logger.isLoggable(Level.FINER))
		{
			Object args[] = { xmlSrc };
			Log.logger.entering(CLASSNAME, METHOD_NAME, args);
		}
		try
        {
			DOMSupport domSupport = DOMSupport.newInstance();
			Element el = null;
			try
			{
				Document doc = domSupport.parse(xmlSrc);
				el = doc.getDocumentElement();
			}
			catch (XMLSupportException e)
			{
				// do not add anything
				return;
			}
			// add the events of the document
			addEvents(el);
        }
        finally
        {
			// create execution thread log
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.exiting(CLASSNAME, METHOD_NAME);
			}        	
        }
	}

	/**
	 * <p>
	 * Accepts a serialized version of <code>GenericWebEvent</code>. Default
	 * implementation adds an event with static arguments (to be later used as templates
	 * for the event classes. The input XML has to be either a DOM <code>&lt;event&gt;</code>
	 * node or a DOM node with top <code>&lt;events&gt;</code> element containing
	 * one or more <code>&lt;event&gt;</code> elements. Method deserializes
	 * or parses the document, creates an instance of <code>GenericWebEvent</code>
	 * and adds it to the cache.
	 * </p> 
	 * @param element Input XML DOM root element that contains the description
	 * 	of the serialized event instances.
	 * @see #addEvent(com.ralrerix.web.beans.WebEvent)
	 */
	public void addEvents(Element element)
	{
	
        final String METHOD_NAME = "addEvents";
		Object args [] = { element };
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASSNAME, METHOD_NAME, args);
		}
		try
        {
			String tagName = element.getNodeName();
			if ("events".equals(tagName))
			{
				// get event elements
				NodeList events = element.getChildNodes();
				// set up the input
				Element child = null;
				for (int i = 0; i < events.getLength(); i++)
				{
					// get child node
					Node node = events.item(i);
					// get the node tag
					tagName = node.getNodeName();
					// an event node ?
					if ("event".equals(tagName))
					{
						child = (Element)node;
						// add the event
						addEvent(child);
					}
				}
			}
			else
			{
				// a single event node ?
				if ("event".equals(tagName)) 
				{
					addEvent(element);
				}
			}		
        }
        finally
        {
			// create execution thread log
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.exiting(CLASSNAME, METHOD_NAME);
			}        	
        }
	}

	private GenericWebEvent getCachedEvent(Element element)
	{
        // The id attribute wins; the enum attribute is read only when id is absent or empty, and
        // any failure leaves NO_EVENT_ID so no cached event is reused.
        String value = element.getAttribute("id");
        int id = NO_EVENT_ID;
        if (null!=value && value.length()>0)
        {
            try 
            {
                id = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {}
        }
        else 
        {
            try 
            {
            	value = element.getAttribute("enum");
            	id = WebBeanUtils.getStaticFieldValueInt(value);
            }
            catch (WebBeanException e) {}
        }

		GenericWebEvent wevt = null;
		if(id!=NO_EVENT_ID) 
		{
			Integer key = new Integer(id);
			if (this._eventMap != null)
			{
				if (this._eventMap.containsKey(key))
				{
					wevt = (GenericWebEvent)_eventMap.get(key);
				}
			}
		}
		return wevt;
	}
	
	/**
	 * <p>
	 * Accepts a serialized version of <code>GenericWebEvent</code> in the form
	 * of a DOM <code>&lt;event&gt;</code> element.
	 * If an event with the id contained in the element is cached, that event
	 * is initialized from the element; otherwise a new
	 * <code>GenericWebEvent</code> (or the class named by the element) is created.
	 * The event is added to the cache if its initialization succeeds.
	 * </p>
	 * @param element Provided by the caller. Contains the event id
	 * 	and static arguments of the event.
	 * @see #addEvent(com.ralrerix.web.beans.WebEvent)
	 */
	protected void addEvent(Element element)
	{
	
        final String METHOD_NAME = "addEvent";
		Object args [] = { element };
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.entering(CLASSNAME, METHOD_NAME, args);
		}
		try
        {
			GenericWebEvent wevt = this.getCachedEvent(element);
			if (null==wevt)
			{
				wevt = newWebEvent(element);
			}

			// Only events that initialize successfully reach the cache; a cached event is
			// re-initialized in place, which also changes handlers sharing this map.
			if (wevt.initFromXML(element))
			{
				addEvent(wevt);
			}
        }
        finally
        {
			// create execution thread log
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.exiting(CLASSNAME, METHOD_NAME);
			}        	
        }
	}
	
	private GenericWebEvent newWebEvent(Element element)
	{
		String classname = element.getAttribute("event-class");
		
		if(StringUtils.isEmpty(classname)) {
			// default
			return new GenericWebEvent();
		}
		try
		{
			return (GenericWebEvent)ReflectionHelper.newInstance(classname);
		}
		catch (ClassNotFoundException ex)
		{
			throw new IllegalArgumentException("Invalid class name for event: " + classname);
		}			
	}
	
	/**
	 * <p>
	 * Adds a web event to the event handler cache.
	 * </p> 
	 * @param event The web event to be added to the cache.
	 */
    public void addEvent(WebEvent event)
    {
    	// create execution thread log
		final String METHOD_NAME = "addEvent";
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, METHOD_NAME, "Property value", event);
		}
		if(null == this._eventMap)
		{
		   _eventMap = new HashMap();
		}
        // An event with an existing id replaces the earlier one.
        _eventMap.put(new Integer(event.getID()), event);
    }
	
	/**
	 * Returns the integer code of the handler type.
	 */
	public int getHandlerType()
	{
		// create execution thread log
		final String METHOD_NAME = "getHandlerType";
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINER, CLASSNAME, METHOD_NAME, "Property value", String.valueOf(this._type));
		}
		return this._type;
	}

	
	/**
	 * Extracts event ID from the request keys.
	 * @param keys RequestKeys to process
	 * @return int
	 * 	event id found or -1 if no valid event id found
	 */
	protected static int getEventID(RequestKeys keys)
	{
		int eventID = NO_EVENT_ID;
		
		if (keys == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Null request keys object.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getEventID", "EXCEPTION", e);
			throw e;
		}
		
		// extract event name/id
		String eventIDStr = keys.getValue(GenericWebEvent.URL_EVENT_NAME);

		// there is no evt parameter 
		// try to obtain it from the src parameter, e.g. src=root.tpt.tpl3.4
		if (eventIDStr == null || eventIDStr.length() == 0)
		{
			//e.g. src=root.tpt.tpl3.4
			eventIDStr = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);
			if( eventIDStr != null )
			{
				// lastIndexOf returns -1 when there is no dot, so dotIndex is 0 and the whole src
				// value is kept; for src=root.tpt.tpl3.4 dotIndex is 15 and "4" is parsed as the
				// event id.
				int dotIndex = eventIDStr.lastIndexOf('.') + 1;
				// if there is a dot in src parameter
				if( dotIndex > 0 )
					// try to extract event ID
					eventIDStr = eventIDStr.substring( dotIndex );
			}
		}

		if (StringUtils.isEmpty(eventIDStr))
			return NO_EVENT_ID; 
		
		try
		{
			eventID = Integer.parseInt(eventIDStr);
		}
		catch (NumberFormatException nfe)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "getEventID", "Invalid event-id: " + eventIDStr, nfe);
		}
		return eventID;
	}
	
	/**
	 * Sets the integer code of the handler type.
	 * @param type Integer code of the handler.
	 */
	protected void setHandlerType(int type)
	{
		this._type = type;
	}
	
	/**
	 * GenericEventHandler supports cloning and performs a shallow copy.
	 * The copy is done only for the <code>_eventMap</code> instance
	 * attribute.
	 */
	public Object clone()
	{
		GenericEventHandler thiz = null;
		// create execution thread log
		final String METHOD_NAME = "clone";
		try {
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.entering(CLASSNAME, METHOD_NAME);
			}
			try
			{
				thiz = (GenericEventHandler)super.clone();
				if (this._eventMap != null) 
				{
					// The map is copied but its events are shared with the original handler.
					thiz._eventMap = (HashMap)this._eventMap.clone();
				}
			}
			catch (CloneNotSupportedException e)
			{
				// print stack trace 
				e.printStackTrace();
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.exiting(CLASSNAME, METHOD_NAME, thiz);
			}
		}
		return thiz;
	}
	
	/**
	 * Utility method Asserts that the value of a required (impacted) argument is not null or ""
	 * and throws an exception if it does not have a value.
	 * 
	 * @param argName String
	 * 		the name of the argument
	 * @param value String
	 * 		the value of the argument to be tested
	 * @throws WebException
	 */
	protected void validateRequiredArgument(String argName, String value) throws WebException
	{
		if (value == null || value.length() == 0)
		{
			String errMsg = "The argument " + argName + " is required and cannot be null";
			throw new WebException(errMsg);
		}
	}

	/**
	 * <p>
	 * Returns enumeration of the web events cached in this event handler.
	 * @return An enumeration of the web events registered
	 * in this event handler.
	 */
	public Enumeration getWebEvents() 
	{
		if (this._eventMap != null)
			return Collections.enumeration(this._eventMap.values());
		else
			return new Enumeration() {
				public boolean hasMoreElements() {
					return false;
				}
				public Object nextElement() {
					return null;
				}
				};
	}

	/**
	 * Returns all the event objects that contained in the request.
	 * IDs of the events are substrings of the request keys.
	 * 
	 * @param keys RequestKeys extracted from the URL
	 * @return enumeration of event objects
	 */
	public Enumeration getWebEventsFromRequest(RequestKeys keys)
	{
		HashList events = new HashList();
        SimpleList orderedEvents = getOrderedEvents(keys);
        WebEvent es = null;;

		for (int i = 0; i < orderedEvents.size(); i++)
		{
			int id = ((Integer) orderedEvents.item(i)).intValue();
			es = getWebEvent(id);
			if ( es != null )
				events.add(String.valueOf(id), es);
		}
		return events.elements();
	}
    
    /**
     * Retrieve pending events for this <code>WebComponent</code>.
     * The method lazily initializes the pending events list.
     * @return pending events for this component
     */
    public SimpleList getPendingEvents()
    {
        if ( this._pendingEvents == null ) {
        	_pendingEvents = new SimpleListObj();
        }
        return this._pendingEvents;
    }

    public void appendRemainingEvent(WebEvent event)
    {
        getPendingEvents().add(event);
    }
    
	/**
	 * Inherit events from another event handler
	 * 
	 * @param inherit SEH inherits event handlers from
	 */
    void inheritEvents(GenericEventHandler inherit)
    {
        // Both handlers share one map afterward, so events added to either are seen by both.
        this._eventMap = inherit._eventMap;
    }
    
	/**
	 * Get the web component that event source points to.
	 *  
	 * @param keys RequestKeys to process
     * @return WebComponent if found or null if not found
	 */
	protected WebComponent getEventTarget(RequestKeys keys)
	{
		String sourceName = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);
		
		// eliminate root component name, whatever it is
		int dotIndex = sourceName.indexOf('.');
		if (dotIndex >= 0)
			sourceName = sourceName.substring(dotIndex + 1);
		// skip an "aspx." prefix
		if (sourceName.startsWith("aspx."))
			sourceName = sourceName.substring(5);

		// eliminate event id
		dotIndex = sourceName.lastIndexOf('.');
		// Removes the trailing event id: "root.grid.12" becomes "grid" after both trims.
		if (dotIndex > 0)
		{
			sourceName = sourceName.substring(0, dotIndex);
		}
		
		return this._component.getRoot().getChild(sourceName);
	}

	/**
	 * Adds to this handler the events configured for the handler type; an event id this handler
	 * already holds keeps its own event. Marks the handler initialized.
	 * 
	 * @param type handler type whose configured events are added
	 */
	protected void initEvents(int type)
	{
		WebEventHandler configured = WebEventHandlerFactory.getInstance().getEventHandler(type);
		if (configured instanceof GenericEventHandler && configured != this)
		{
			Enumeration events = ((GenericEventHandler) configured).getWebEvents();
			while (events.hasMoreElements())
			{
				WebEvent event = (WebEvent) events.nextElement();
				if (this._eventMap == null || !this._eventMap.containsKey(new Integer(event.getID())))
				{
					addEvent(event);
				}
			}
		}
		markInitailized();
	}

	protected boolean isInitialized()
	{
		return _initialized;
	}
	
	protected void markInitailized()
	{
		_initialized = true;
	}
	

	/**
	 * Subclass of RequestKeys that allows to change values of some request parameters (event id and source name)
	 */
	public static class GenericEventKeys extends GenericRequestKeys
	{
		// original keys object
		private RequestKeys _originalKeys = null;
		protected RequestKeys getOriginalKeys()
		{
			return _originalKeys;
		}
		
		// event ID
		private int _eventId = 0;
		protected int getEventId()
		{
			return _eventId;
		}
		
		protected GenericEventKeys(RequestKeys originalKeys, int eventId)
		{
			_originalKeys = originalKeys;
			_eventId = eventId;
			initializeRequestKeys();
		}
		
		void setSourcePath(String sourcePath)
		{
			if (StringUtils.isNotEmpty(sourcePath))
			{
				if (this.getValueCount(GenericWebEvent.URL_SOURCE_NAME) > 0)
					this.remove(GenericWebEvent.URL_SOURCE_NAME);
				this.add(GenericWebEvent.URL_SOURCE_NAME, sourcePath);
			}
		}
		

		/**
		 * @return String
		 * 	Value of the first occurrence of key. 
		 */
		public String getValue(String key)
		{
			if (StringUtils.isEmpty(key))
				return null;
			
			String result = super.getValue(key);
			// Keys not set here fall back to the original request, except the event order, which
			// is hidden so nested handling does not replay the whole order.
			if (result == null && !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key))
			{
				result = _originalKeys.getValue(key);
			}
			return result;
		}
		
		/**
		 * @return int
		 * 	Returns the number of values for a specific key.
		 */
		public int getValueCount(String key)
		{
			if (StringUtils.isEmpty(key))
				return 0;

			int valueCount = super.getValueCount(key);
			if (valueCount == 0 && !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key))
			{
				valueCount = _originalKeys.getValueCount(key);
			}
			return valueCount;
		}

		/**
		 * @return Enumeration
		 * 	This method retrieves an enumeration of string objects that
		 *  are stored under a certain key name.
		 */
		public Enumeration getValueObject(String key)
		{
			if (StringUtils.isEmpty(key))
				return null;

			Enumeration result = super.getValueObject(key);
			if ((result == null || !result.hasMoreElements()) && !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key))
			{
				result = _originalKeys.getValueObject(key);
			}
			return result;
		}

		/**
		 * @return String
		 * 	specifies the stored "key" at the specified index.
		 */
		public String getValue(String key, int index)
		{
			if (StringUtils.isEmpty(key))
				return null;
			
			String result = super.getValue(key, index);
			if (result == null && !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key))
			{
				result = _originalKeys.getValue(key, index);
			}
			return result;
		}
		

		/**
		 * @return Object
		 * 	specifies the stored "key" object at the index
		 */
		public Object getValueObject(String key, int index)
		{
			if (StringUtils.isEmpty(key))
				return null;
			
			Object result = super.getValueObject(key, index);
			if (result == null && !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key))
			{
				result = _originalKeys.getValueObject(key, index);
			}
			return result;
		}
		
		protected void initializeRequestKeys()
		{
			int i = 0;

			int c = _originalKeys.getNameCount();
			String eventIdStr = String.valueOf(_eventId);
			this.add(GenericWebEvent.URL_EVENT_NAME, eventIdStr);
			for (i = 0; i < c; i++) 
			{
				int j = 0;
				String name = _originalKeys.getName(i);
				if( name != null )
				{
					int count = _originalKeys.getValueCount(name);
					// With several src values only the one ending in this event id is copied; if
					// none matches, src falls back to the original keys.
					if (name.equals(GenericWebEvent.URL_SOURCE_NAME))
					{
						if (count == 1) 
							this.add(name, _originalKeys.getValue(name));
						else 
						{ 
							for (j = 0; j < count; j++) 
							{
								String key = _originalKeys.getValue(name, j);
								int si = key.lastIndexOf(".");
								if(si > 0 && eventIdStr.equals(key.substring(si + 1))) 
								{
									this.add(name, key);
									break;
								}
							}
						}
					}
					else if ( canAddKey(name) )
					{
						for (j = 0; j < count; j++)
						{
							this.add(name, _originalKeys.getValue(name, j));
						}
					}
				}
			} 
			this.setInitialized(true);
		}
		
		/**
		 * Verifies if a key can be implicitly added to the set of composed keys .
		 * @param key name of the request key
		 * @return true unless the key is the event name or the event order name
		 */
		protected boolean canAddKey(String key)
		{
			return !GenericWebEvent.URL_EVENT_NAME.equals(key) && 
				   !GenericWebEvent.URL_EVENT_ORDER_NAME.equals(key);
		}
	}

	// Inner class used for parsing multiple events XML format
	private class EventsXMLHandler extends AbstractHandler
	{
		private MultipleEventHandler eventHandler;
		
		public EventsXMLHandler(MultipleEventHandler eventHandler)
		{
			this.eventHandler = eventHandler;
		}

		protected void doStartElement(String uri, String localName,String qName, AttributesXt attr)
			throws Exception
		{
			if ("evt".equals(localName))
			{
				// An evt element without src gets this component's path plus the id, the same as
				// the flat-state default.
				int id = attr.getIntValue("id");
				String src = attr.getStrValue("src", "");
				if (StringUtils.isEmpty(src))
						src = _component.getPath() + "." + id;
				eventHandler.newEvent(id, src);
			}
			else if ("arg".equals(localName))
			{
				String argName = attr.getStrValue("n", "");
				String argValue = attr.getStrValue("v", "");
				eventHandler.eventArgument(argName, argValue);
			}
		}
		
		protected void doEndElement(String uri, String localName,String qName)
			throws Exception
		{
			if ("evt".equals(localName))
			{
				eventHandler.endEvent();
			}
		}

	}
}
