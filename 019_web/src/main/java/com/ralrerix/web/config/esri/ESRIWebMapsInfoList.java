/*
 * List element for the "webmaps" node. Its "webmap" children are built as ESRIWebMapInfo, and
 * getESRIWebMap casts the entry at a given position to that type.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class ESRIWebMapsInfoList extends AbstractConfigurationElementList
{
  
  public ESRIWebMapsInfoList()
  {
    setNodeName(NODE_ESRIWEBMAPS);
    registerElementInList(ESRIWebMapInfo.NODE_ESRIWEBMAP, ESRIWebMapInfo.class);
  }
  
  protected String getKeyAttribute()
  {
    return null;
  }
  
  public ESRIWebMapInfo getESRIWebMap(int index)
  {
    return (ESRIWebMapInfo) get(index);
  }
  
  public static final String NODE_ESRIWEBMAPS = "webmaps";
}
