package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractElementList;

/**
 * This class extends the {@link AbstractElementList} to include functionality
 * to hold a list of EventInfo objects representing Java Bean Events for a
 * particular Java BeanType. This class should be used with the class in the Java
 * Bean System XML representation.
 * 
 * @see EventInfo  
 */
public class EventInfoList extends AbstractElementList 
{
    private static final String CLASS_NAME =
        "com.ralrerix.web.beans.EventInfoList";
        
    /**
     * The string that represents the event list in the event definition xml 
     */
    public static final String NODE_EVENTS = "events";
              
    /**
     * Creates a new EventInfoList.
     */
    public EventInfoList(){
        setNodeName(NODE_EVENTS); 
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListClass()
     */
    protected Class getListClass()
    {
        return EventInfo.class;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListNodeName()
     */
    protected String getListNodeName()
    {
        return EventInfo.NODE_EVENT;
    }
    
    
    public EventInfo getEvent(int id){
        // Looks the event up by the decimal string of its id; returns null when the id is not
        // present.
        return (EventInfo) get(Integer.toString(id));
    }

    public EventInfo newEvent(int id){
        EventInfo info = null;            
        info = new EventInfo(id);
        // Puts the event under its own key, so an event already holding this id is replaced.
        addEvent(info);
        return info;
    }
    
    private void addEvent(EventInfo info){
        put(info.getKey(), info);
    }
    
    public void deleteEvent(int id){
        // Checks the id is present first, so removing an unknown id does nothing.
        if (get(Integer.toString(id)) != null){
            delete(Integer.toString(id));
        }
    }
}
