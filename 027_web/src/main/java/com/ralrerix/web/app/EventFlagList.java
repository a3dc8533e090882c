/*
 * Holds one event-flag configuration node, keyed by its key attribute, with an id, a src-bean
 * name, a list of flag entries and a separate list of argument entries. Both constructors that
 * take input chain to the no-argument one, so both child kinds are registered before initFromXML
 * reads a node or a document's root element. A null node or document skips reading.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EventFlagList extends AbstractConfigurationElementList
{

  public static final String NODE_EVENT_FLAG = "event-flag";
  public static final String ATT_ID = "id";
  public static final String ATT_KEY = "key";
  public static final String ATT_SRC_BEAN = "src-bean";

  public EventFlagList()
  {
    setNodeName(NODE_EVENT_FLAG);
    // Flag children become this list's own entries, while argument children go into the named list
    // that getEventArgumentList returns.
    registerElementInList("flag", FlagInfo.class);
    registerElementList("argument", ShortcutArgument.class);
  }

  protected String getKeyAttribute()
  {
    return ATT_KEY;

  }

  public EventFlagList(Node elemNode)
  {
    this();
    if (elemNode != null)
    {
      initFromXML(elemNode);
    }
  }

  public EventFlagList(Document config)
  {
    this();
    if (config != null)
    {
      initFromXML(config.getDocumentElement());
    }
  }

  public void setID(int id)
  {
    setIntAttribute(ATT_ID, id);
  }

  public int getID()
  {
    return getIntAttribute(ATT_ID);
  }

  public void setSrcBean(String name){
  	setStrAttribute(ATT_SRC_BEAN, name);
  }
  public String getSrcBean(){
  	return getStrAttribute(ATT_SRC_BEAN);
  }
  /**
   * Returns the same argument entries as getEventArgumentList, as that list's underlying HashList.
   */
  public HashList getEventArguments(){
  	return  getEventArgumentList().getElements();
  }
  public AbstractConfigurationElement.FilteredList getEventArgumentList(){
  	return getList("argument");
  }
 
}
