/*
 * Event handler for the document bean. It reads the event id and, for event 2048001, fetches the
 * web event and reads one argument from it. Every request, whichever id it has, then goes to the
 * default handling.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.EnumRWBeanEvents;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class RWBeanHTML5VIEventHandler extends AggregatedEventHandler
  implements EnumRWBeanEvents
{
  public boolean processRequest(RequestKeys request)
    throws WebException
  {
    int type = getEventID(request);
    switch (type)
    {
    case 2048001:
      WebEvent event = getWebEvent(request);
      if (event != null)
      {
        event.getArgumentValue(2048009);
      }

      break;
    }

    // Reached for every event id, including 2048001, so the result always comes from the default
    // handling.
    return handleDefaultRequest(request);
  }
}
