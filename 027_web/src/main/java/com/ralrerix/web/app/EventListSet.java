package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The "events" of an event filter configuration file: each "event" child becomes an EventList,
 * keyed by its event ID.
 */
public class EventListSet extends AbstractConfigurationElementList
{
  public static final String NODE_NAME = "events";

  public EventListSet()
  {
    super();
    setNodeName(NODE_NAME);
    registerElementInList(EventList.NODE_NAME, EventList.class);
  }
}
