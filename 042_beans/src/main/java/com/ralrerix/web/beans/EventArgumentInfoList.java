package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractElementList;

/**
 * This class extends the {@link AbstractElementList} to include functionality
 * to hold a list of ArgumentInfo objects representing arguments for a particular
 * Event. This class should be used with the {@link EventInfo} class when
 * creating and interpreting the XML representation of the event.
 * 
 * @see EventInfo
 * @see EventArgumentInfo
 */
public class EventArgumentInfoList extends AbstractElementList 
{

    /**
     * Unused in the shown code; kept as the class name string in the same form the catalog uses
     * for logging.
     */
    private static final String CLASS_NAME =
        "com.ralrerix.web.beans.EventArgumentInfoList";
    
    /**
     * The string that represents the argument list in the event definition xml. 
     */
    public static final String NODE_EVENT_ARGUMENTS = "arguments";
              
     /**
     * Creates a new EventArgumentInfoList.
     */
    public EventArgumentInfoList(){
        setNodeName(NODE_EVENT_ARGUMENTS); 
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListClass()
     */
    protected Class getListClass()
    {
        return EventArgumentInfo.class;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.config.AbstractElementList#getListNodeName()
     */
    protected String getListNodeName()
    {
        return EventArgumentInfo.NODE_EVENT_ARGUMENT;
    }
    
    public EventArgumentInfo getArgument(int id){
        // Lookup goes by the decimal string of the id, matching the key written from the id
        // attribute; for example id 3 is stored and found under "3".
        return (EventArgumentInfo) get(Integer.toString(id));
    }
  
    public EventArgumentInfo newArgument(int id){
        EventArgumentInfo info = null;            
        info = new EventArgumentInfo(id);
        // Stored under the new argument's own key, so an existing argument with the same id is
        // replaced.
        addArgument(info);
        return info;
    }
    
    
    private void addArgument(EventArgumentInfo info){
        put(info.getKey(), info);
    }

    
    public void deleteArgument(int id){
        // Delete is only called when the id is present, so asking to remove an unknown id does
        // nothing.
        if (get(Integer.toString(id)) != null){
            delete(Integer.toString(id));
        }
    }
}
