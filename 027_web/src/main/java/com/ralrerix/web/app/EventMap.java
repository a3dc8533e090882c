/*
 * Maps an event raised on the current page to an event on a child component, copying argument
 * values from the request along the way. A map is identified by three attributes together: id,
 * map-id and target. So getKey joins them, isKeyAttribute accepts any of the three, and
 * getKeyAttribute returns null. map finds the target child under the page's root and fetches the
 * source and destination WebEvents. For each argument entry it copies the request value named by
 * the source event's argument onto the destination event's mapped argument.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EventMap extends AbstractConfigurationElement
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.EventMap";
  public static final String ATT_ID = "id";
  public static final String ATT_TARGET = "target";
  public static final String ATT_ROOT_ONLY = "root-only";
  public static final String ATT_MAP_ID = "map-id";
  
  public static final String NODE_EVENT = "event-map";
  private static String NODE_ARGUMENT = "argument";
  

  public EventMap()
  {
    setNodeName(NODE_EVENT);
    registerElementList(NODE_ARGUMENT, EventMapArgument.class);
  }

  public EventMap(Node elemNode)
  {
    this();
    initFromXML(elemNode);
  }
  
  public EventMap(int id, int mapId, String target)
  {
    this();
    setIntAttribute(ATT_ID, id);
    setIntAttribute(ATT_MAP_ID, mapId);
    setStrAttribute(ATT_TARGET, target);
  }
  
  public int getEventId()
  {
    return getIntAttribute(ATT_ID);
  }
  
  public void setEventId(int id)
  {
     setIntAttribute(ATT_ID, id);
  }

  public int getMapId()
  {
    return getIntAttribute(ATT_MAP_ID);
  }
  
  public void setMapId(int id)
  {
     setIntAttribute(ATT_MAP_ID, id);
  }
  
  public String getTarget()
  {
    return getStrAttribute(ATT_TARGET);
  }
  
  public void setTarget(String target)
  {
    setStrAttribute(ATT_TARGET, target);
  }
  
  public boolean isRootOnly()
  {
    return getBoolAttribute(ATT_ROOT_ONLY);
  }
  
  public void setRootOnly(boolean flag)
  {
    setBoolAttribute(ATT_ROOT_ONLY, flag);
  }
  
  public void addEventMapArgument(EventMapArgument emArg)
  {
    if(emArg != null)
    {
      setElement(emArg.getKey(), emArg);
    }
  }
  
  public FilteredList getArguments()
  {
    return getList(NODE_ARGUMENT);
  }
  
  /**
   * Returns null when the target child is not found under the root or when either event id is
   * unknown; otherwise it returns the destination event, even if no argument value was copied.
   */
  public WebEvent map(RequestKeys request, PageComponent currentPage)
  {
    WebComponent root = (WebComponent)currentPage.getRoot();
    WebComponent child
      = root.searchChild(getStrAttribute(ATT_TARGET));
    if(child == null)
    {
      return null;
    }
    WebEvent from = currentPage.getWebEvent(getIntAttribute(ATT_ID));
    WebEvent to = child.getWebEvent(getIntAttribute(ATT_MAP_ID));
    if((from == null) || (to == null))
    {
      
      return null;
    }
    FilteredList args = getArguments();
    // Example: an argument with id 2 and map-id 5 reads the request value under the name of
    // argument 2 of the page event and, when present, sets it as argument 5 of the child event; a
    // missing request value leaves that destination argument untouched.
    for(int i = 0; i < args.size(); i++) 
    {
      EventMapArgument mapArg = (EventMapArgument)args.get(i);
      String value = request.getValue(from.getArgumentName(mapArg.getID()));
      if(value != null)
      {
        to.setArgumentValue(mapArg.getMapID(), value);
      }
    }
    return to;
  }

  @Override
  protected String getKeyAttribute()
  {
    return null;
  }
  
  @Override
  public Object getKey()
  {
    // Example: id 4, map-id 7 and target grid give the key "4::7::grid".
    return getStrAttribute(ATT_ID) + "::"
          + getStrAttribute(ATT_MAP_ID) + "::"
          + getStrAttribute(ATT_TARGET);
  }
  
  public void setKey(Element elem)
  {
    // Writes the three key attributes onto a DOM element; the ids come from the int getters, so
    // they are written as decimal text.
    elem.setAttribute(ATT_ID, String.valueOf(getEventId()));
    elem.setAttribute(ATT_MAP_ID, String.valueOf(getMapId()));
    elem.setAttribute(ATT_TARGET, getTarget());
  }
  
  protected boolean isKeyAttribute(String attName)
  {
    return ATT_ID.equals(attName) || ATT_MAP_ID.equals(attName) || ATT_TARGET.equals(attName);
  }

  /**
   * Argument pair keyed by id: id names the source event's argument and map-id the destination
   * event's argument; it reuses the outer class's ATT_ID and ATT_MAP_ID names.
   */
  public static class EventMapArgument extends AbstractConfigurationElement
  {
    public EventMapArgument()
    {
      setNodeName(NODE_ARGUMENT);
    }
    
    protected String getKeyAttribute()
    {
      return ATT_ID;
    }
    
    public int getID()
    {
      return getIntAttribute(ATT_ID);
    }
    
    public void setID(int id)
    {
      setIntAttribute(ATT_ID, id);
    }

    public int getMapID()
    {
      return getIntAttribute(ATT_MAP_ID);
    }
    
    public void setMapID(int mapId)
    {
      setIntAttribute(ATT_MAP_ID,  mapId);
    }
  }
  

}
