package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * It represents a java bean EventInfo to be handled by a particular java bean
 * type.
 * 
 * @see EventArgumentInfo
 * @see EventInfoList
 * @see EventHandlerInfo
 * @see EventHandlersCatalog
 *  
 */
public class EventInfo extends AbstractConfigurationElement 
{    
    /**
     * XML element name for one event; EventInfoList reads its children under this name.
     */
    protected static final String NODE_EVENT = "event";

    /**
     * The string that represents event id. 
     */
    protected static final String ATT_ID = "id";
    
    /**
     * The string that represents name of this event. 
     */
    protected static final String ATT_NAME = "name";
    
    /**
     * The string that represents target page of this event. 
     */
    protected static final String ATT_TARGET = "target";
    
    /**
     * The string that represents window of this event.
     */
    protected static final String ATT_WINDOW = "window";
    
    /**
     * The string that represents if this event is deprecated. 
     */
    protected static final String ATT_DEPRECATED = "deprecated";
     
    /**
     * The string that represents the name of the event class. 
     */
    protected static final String ATT_EVENT_CLASS = "event-class";
     
    
    public EventInfo(){
        setNodeName(NODE_EVENT);
        // Registers the nested arguments list before any attribute is set; getArguments and the
        // argument helpers depend on it.
        registerElement(EventArgumentInfoList.NODE_EVENT_ARGUMENTS,EventArgumentInfoList.class);
    }
    
    public EventInfo(int id){
        this();
        setIntAttribute(ATT_ID, id);
    }

    public EventInfo(int id, String name){
        this();
        setIntAttribute(ATT_ID, id);
        setStrAttribute(ATT_NAME, name);
    }
 
    public EventInfo(int id, String name, String target){
        this();
        setIntAttribute(ATT_ID, id);
        setStrAttribute(ATT_NAME, name);
        setStrAttribute(ATT_TARGET, target);
    }

    /**
     * Events are keyed by id, so an event is unique only within its own EventInfoList.
     */
    protected String getKeyAttribute() {
        return ATT_ID;
    }
    
    public int getID(){
        return getIntAttribute(ATT_ID);
    }

    public void setID(int id){
        setIntAttribute(ATT_ID, id);
    }
    
    public String getName(){
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name){
        setStrAttribute(ATT_NAME, name);
    }

    public String getTarget(){
        return getStrAttribute(ATT_TARGET);
    }

    public void setTarget(String target){
        setStrAttribute(ATT_TARGET, target);
    }            

    public String getWindow(){
        return getStrAttribute(ATT_WINDOW);
    }

    public void setWindow(String window){
        setStrAttribute(ATT_WINDOW, window);
    }            
    
    /**
     * @param deprecated
     */
    public void setDeprecated(String deprecated)
    {
        // The deprecated flag is kept as a raw string; this class does not read or check its
        // value.
        setStrAttribute(ATT_DEPRECATED, deprecated);
    }
    
    public String getDeprecated(){
        return getStrAttribute(ATT_DEPRECATED);
    }
    
    /**
     * @param eventClass
     */
    public void setEventClass(String eventClass)
    {
        setStrAttribute(ATT_EVENT_CLASS, eventClass);
    }
    
    public String getEventClass(){
        return getStrAttribute(ATT_EVENT_CLASS);
    }

    
    public EventArgumentInfo getArgument(int id){
        return getArguments().getArgument(id);
    }

    public void deleteArgument(int id){
        getArguments().deleteArgument(id);    
    }
    
    public EventArgumentInfo newArgument(int id){
        return getArguments().newArgument(id);
    }
    
    public EventArgumentInfoList getArguments(){
        return (EventArgumentInfoList)getElement(EventArgumentInfoList.NODE_EVENT_ARGUMENTS);
    }
}
