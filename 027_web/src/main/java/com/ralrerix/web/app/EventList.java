/*
 * Holds one event configuration node keyed by its id attribute. Its argument children form the
 * list's own entries, and its single updateFilter child is kept as a named element.
 * getEventArguments returns those argument entries, and getUpdateFilterInfo returns the filter
 * cast to UpdateFilterInfo. A null node or document skips initFromXML.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EventList extends AbstractConfigurationElementList
{
  
  public static final String ATT_ID = "id";
  public static final String NODE_NAME = "event";

  public EventList()
  {
    setNodeName(NODE_NAME);
    registerElement("updateFilter", UpdateFilterInfo.class);
    registerElementInList("argument", ShortcutArgument.class);
  }
  
  public EventList(Node elemNode)
  {
    this();
    if (elemNode != null) {
      initFromXML(elemNode);
    }
  }
  
  public EventList(Document config) {
    this();
    if (config != null) {
      initFromXML(config.getDocumentElement());
    }
  }
  
  /* (non-Javadoc)
   * @see com.ralrerix.utils.config.AbstractConfigurationElement#getNodeName()
   */
  @Override
  public String getNodeName()
  {
    // Always reports event, matching the name set in the constructor.
    return NODE_NAME;
  }

  public void setID(int id)
  {
    setIntAttribute(ATT_ID, id);
  }
  
  public int getID()
  {
    return getIntAttribute(ATT_ID);
  }
  
  public HashList getEventArguments()
  {
    return getList().getElements();
  }
  protected String getKeyAttribute() {
    return ATT_ID;
  }
  
  public UpdateFilterInfo getUpdateFilterInfo()
  {
    return (UpdateFilterInfo)getElement("updateFilter");
  }

}
