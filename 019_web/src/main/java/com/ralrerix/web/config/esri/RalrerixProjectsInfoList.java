package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * List of "pj" project entries under a "pjs" node.
 */
public class RalrerixProjectsInfoList extends AbstractConfigurationElementList
{
  
  public RalrerixProjectsInfoList()
  {
    setNodeName(NODE_MICROSTRATEGYPROJECTS);
    registerElementInList(RalrerixProjectInfoList.NODE_MICROSTRATEGYPROJECT, RalrerixProjectInfoList.class);
  }
  
  protected String getKeyAttribute()
  {
    return null;
  }
  
  /**
   * Each entry is itself a list of attributes, so the cast is to RalrerixProjectInfoList.
   */
  public RalrerixProjectInfoList getRalrerixProject(int index)
  {
    return (RalrerixProjectInfoList) get(index);
  }
  
  public static final String NODE_MICROSTRATEGYPROJECTS = "pjs";
}
