/*
 * Lists the server's devices for delivery mode 256 as XML. processRequest takes the session's
 * subscriptions source and asks it for that mode's devices. It writes a device_list element with
 * one device child per entry, carrying the id, name (n) and type (tp) attributes.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class MobileGetDevicesTask extends AbstractBaseTask
{
  public MobileGetDevicesTask()
  {
    super("This task is used to get mobile devices on the iServer.");
    this.addSessionStateParam(false, null);
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output)
      throws TaskException
  {
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    try
    {
      WebIServerSession session = context.getWebIServerSession("sessionState",
                                                                                   null);
      WebSubscriptionsSource devicesSubscriptionsSource = session.getFactory().getSubscriptionsSource();
      // 256: mobile device delivery mode
      SimpleList devices =
        devicesSubscriptionsSource.getDevicesByDeliveryMode(256);

      XMLBuilder xmlBuilder = new XMLBuilder();
      xmlBuilder.addChild("device_list");
      // A null device list is treated like an empty one, so the reply is a device_list element
      // with no device children.
      for (int itemIdx = 0; (devices != null) && (itemIdx < devices.size()); ++itemIdx)
      {
        // Each item is cast to WebSubscriptionDevice; closeElement after its three attributes ends
        // that device, so the next one becomes a sibling rather than a child.
        WebSubscriptionDevice device = (WebSubscriptionDevice) devices.item(itemIdx);
        xmlBuilder.addChild("device");
        xmlBuilder.addAttribute("id", device.getID());
        xmlBuilder.addAttribute("n", device.getName());
        xmlBuilder.addAttribute("tp", device.getType());
        xmlBuilder.closeElement();
      }
      // The list element is closed only after the loop, so every device element sits inside it
      // before the buffer is read.
      xmlBuilder.closeElements("device_list", true);

      output.append(xmlBuilder.getBuffer().toString());
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
  }
}
