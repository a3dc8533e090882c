package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "event-flags" of an event optimization configuration file: each "event-flag" child becomes
 * an EventFlagList, keyed by its event ID.
 */
public class EventFlagListSet extends AbstractConfigurationElementList
{
  public static final String NODE_NAME = "event-flags";

  public EventFlagListSet()
  {
    super();
    setNodeName(NODE_NAME);
    registerElementInList(EventFlagList.NODE_EVENT_FLAG, EventFlagList.class);
  }
}
