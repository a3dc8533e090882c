package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * It represents a java bean type it's go and various events.
 * i.e: java bean mDocument could be used to fire DocumentJSP and
 *      DocumentSQL event under the bean type mDocument.
 *      
 * @see EventInfo
 * @see EventInfoList
 * @see EventHandlersCatalog
 *
 */
public class EventHandlerInfo extends AbstractConfigurationElement 
{          
    /**
     * XML element name for a bean type; the catalog lists its children under this name.
     */
    public static final String NODE_EVENT_HANDLER = "eventHandler";

    /**
     * The string that represents bean type id. 
     */
    public static final String ATT_TYPE = "type";
    
    /**
     * Attribute that represents the name of the bean type 
     */
    public static final String ATT_NAME = "name";
    
    public EventHandlerInfo(){
        setNodeName(NODE_EVENT_HANDLER);
        // Registers the nested events list so getEventsList can return it; without this the cast
        // in getEventsList has no element of that name to return.
        registerElement(EventInfoList.NODE_EVENTS, EventInfoList.class);
    }
    
    public EventHandlerInfo(int type){
        this();
        setIntAttribute(ATT_TYPE, type);
    }
    
    public EventHandlerInfo(int type, String name){
        this();
        setIntAttribute(ATT_TYPE, type);
        setStrAttribute(ATT_NAME, name);
    }
    
    /**
     * Handlers are keyed by type, so a second handler with the same type replaces the first.
     */
    protected String getKeyAttribute() {
        return ATT_TYPE;
    }
    
    public int getType(){
        return getIntAttribute(ATT_TYPE);
    }

    public void setType(int type){
        setIntAttribute(ATT_TYPE, type);
    }
    
    public String getName(){
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name){
        setStrAttribute(ATT_NAME, name);
    }
    
 
    /**
     * These helpers hand off to the nested events list; they depend on the constructor having
     * registered that list.
     */
    public EventInfo getEvent(int id){
        return getEventsList().getEvent(id);
    }    
    
    public void deleteEvent(int id){
        getEventsList().deleteEvent(id);
    }
    
    public EventInfo newEvent(int id){
        return getEventsList().newEvent(id);
    }

    public EventInfoList getEventsList()
    {
        return (EventInfoList)getElement(EventInfoList.NODE_EVENTS);
    }
}
