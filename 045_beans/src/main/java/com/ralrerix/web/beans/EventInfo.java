package com.ralrerix.web.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Configuration element for one event; "id" is its key and its arguments live in a child
 * "arguments" list.
 */
public class EventInfo extends AbstractConfigurationElement{

	protected static final String NODE_EVENT	 = "event";

	protected static final String ATT_ID 		            = "id";
	protected static final String ATT_NAME 		            = "name";
	protected static final String ATT_TARGET 	            = "target";
	protected static final String ATT_WINDOW 	            = "window";
	protected static final String ATT_DEPRECATED 			= "deprecated";
	protected static final String ATT_EVENT_CLASS 			= "event-class";

	public EventInfo() {
		// The node is named "event" in configuration.
		setNodeName(NODE_EVENT);
	
		// Registers the child list type so getElement("arguments") returns an
		// EventArgumentInfoList.
		registerElement("arguments", EventArgumentInfoList.class);		
	}

	/**
	 * Constructor
	 * 
	 * @param id - event id
	 */
	public EventInfo(int id) {
		// Runs the default constructor first so the node name and child registration exist before
		// attributes are set.
		this();

		setIntAttribute(ATT_ID, id);
	}

	/**
	 * Constructor
	 * 
	 * @param id - event id
	 * @param desc - event name
	 */
	public EventInfo(int id, String desc) {
		this();

		setIntAttribute(ATT_ID, id);
		setStrAttribute(ATT_NAME, desc);
	}


	/**
	 * Constructor
	 * 
	 * @param id - event id
	 * @param desc - event name
	 * @param target - event target
	 */
	public EventInfo(int id, String desc, String target) {
		this();

		setIntAttribute(ATT_ID, id);
		setStrAttribute(ATT_NAME, desc);
		setStrAttribute(ATT_TARGET, target);
	}

	/**
	 * Events are identified by their id attribute.
	 */
	protected String getKeyAttribute() {
		return(ATT_ID);
	}

    /** 
     * Returns whole number representing the event's id.
     * 
     * @return id 
     */
    public int getID() {
        return getIntAttribute(ATT_ID);
    }

    /** 
     * This method takes in whole number representing the event's id.
     * 
     * @param <code>int</code> id
     */
    public void setID(int id) {
        setIntAttribute(ATT_ID, id);
    }

    /** 
     * Returns event's name.
     * 
     * @return   <code>string</code> equal to event's name.
     */
    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /** 
     * This method takes in event's name.
     * 
     * @param <code>string</code> equal to event's name.
     */
    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    } 

    /** 
     * Returns event's target.  This is used to determine what we are calling on.
     * 
     * @return   <code>string</code> equal to event's target.
     */
    public String getTarget() {
        return getStrAttribute(ATT_TARGET);
    }

    /** 
     * This method takes in event's target.
     * 
     * @param <code>string</code> equal to event's target.
     */
    public void setTarget(String target) {
        setStrAttribute(ATT_TARGET, target);
    }

    public String getWindow() {
        return getStrAttribute(ATT_WINDOW);
    }

    /**
     * This method takes in event's window value.
     *
     * @param <code>string</code> equal to event's window valie.
     */
    public void setWindow(String window) {
        setStrAttribute(ATT_WINDOW, window);
    }

    
    
	/**
	 * indicate if an event is deprecated or not.
	 * 
	 * @param deprecated
     */
	public void setDeprecated(String deprecated) {
		// Stored as a string, not a boolean; callers read it back with getDeprecated.
		setStrAttribute(ATT_DEPRECATED, deprecated); 
	}
	
	public String getDeprecated() {
		return(getStrAttribute(ATT_DEPRECATED));
		
	}
	
    /** 
     * This method takes in event's class.
     * 
     * @param <code>string</code> equal to the event class name.
     */
    public void setEventClass(String eventClass) {
        setStrAttribute(ATT_EVENT_CLASS, eventClass);
    }
    
    /** 
     * Returns event's class.
     * 
     * @return   <code>string</code> equal to event's class.
     */
    public String getEventClass() {
    	// The event class name is registered with ReflectionHelper on every read, so it is allowed
    	// before the caller loads it by reflection.
    	String s = getStrAttribute(ATT_EVENT_CLASS);
        ReflectionHelper.addAllowedClassName(s);
        return s;
    } 

    
	/**
	 * Getter method for the argument list of the event
	 * 
	 * @category COLLECTIONS
	 * @return The element which specified in the given parameter
	 */
	 public EventArgumentInfo getArgument(int index) {
		// Forwards to the child list; the list decides how an index is resolved.
		return getArguments().getArgument(index);
	}

	/**
	 * Remove the argument from the set of allowed arguments for the event
	 * 
	 * @param index - Index of the argument to be removed 
	 */
	 public void deleteArgument(int index) {
		getArguments().deleteArgument(index);
	}

	/**
	 * Create a new instance of <code>EventArgumentInfo</code>, fill in required attributes and return .
	 * 
	 * @return Reference to the <code>EventArgumentInfo</code>
	 * @category COLLECTIONS
	 */
	 public EventArgumentInfo newArgument(int id) {
		// The new argument is created inside the event's own list, so it belongs to this event.
		EventArgumentInfo a = getArguments().newArgument(id);
		return a;
	}

	/**
	 * Returns the input list for the EventInfo
	 * 
	 * @return The input list for the EventInfo
	 */
	 public EventArgumentInfoList getArguments() {
		// The cast holds because the constructor registered "arguments" as EventArgumentInfoList.
		return ((EventArgumentInfoList)getElement("arguments"));
	}
}
