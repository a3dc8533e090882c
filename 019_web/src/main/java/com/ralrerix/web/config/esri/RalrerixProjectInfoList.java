/*
 * List element for a "pj" node that also has its own "id" key attribute. Its "at" entries are
 * built as RalrerixAttributeInfo, so a single project node carries both its id and its list of
 * attribute mappings.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class RalrerixProjectInfoList extends AbstractConfigurationElementList
{
  
  public RalrerixProjectInfoList()
  {
    setNodeName(NODE_MICROSTRATEGYPROJECT);
    registerElementInList(RalrerixAttributeInfo.NODE_MICROSTRATEGYATTRIBUTE, RalrerixAttributeInfo.class);
  } 
  
  protected String getKeyAttribute()
  {
    return ATT_ID;
  }

  public static final String NODE_MICROSTRATEGYPROJECT = "pj";
  public static final String ATT_ID = "id";
  
  public String getId()
  {
    return getStrAttribute(ATT_ID);
  }

  public void setId(String id)
  {
    setStrAttribute(ATT_ID, id);
  }
  
  /**
   * Cast is valid because only RalrerixAttributeInfo is registered for entries in this list.
   */
  public RalrerixAttributeInfo getRalrerixAttribute(int index)
  {
    return (RalrerixAttributeInfo) get(index);
  }
}
