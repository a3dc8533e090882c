/*
 * Reports whether push notifications are registered and, if so, whether they are registered on the
 * calling device. processRequest reads the required devicePIN and fetches the subscription
 * addresses for delivery mode 256. It looks only at the first address marked default: a value
 * equal to the PIN, ignoring case, gives status 2, and any other value gives 3. With no default
 * address, the status stays 1. The reply is a push_registration element whose status attribute
 * holds that number.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class MobileGetPushRegistrationStatusTask extends AbstractBaseTask
{
  private static final String PARAM_NAME_DEVICE_PIN = "devicePIN";
  /**
   * Assigned in the constructor after addSessionStateParam, so parameters are registered in that
   * order.
   */
  private final TaskParameterMetadata devicePINTaskParam;

  public MobileGetPushRegistrationStatusTask()
  {
    super("This task is used to get push registration status.");
    this.addSessionStateParam(false, null);

    this.devicePINTaskParam = addParameterMetadata(PARAM_NAME_DEVICE_PIN,
                  "The PIN of the client device.", true, null);
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output)
      throws TaskException
  {
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    try
    {
      final String devicePin = this.devicePINTaskParam.getValue(keys);
      WebIServerSession session = context.getWebIServerSession("sessionState",
                                                                                   null);
      WebSubscriptionsSource addressesSubscriptionsSource = session.getFactory().getSubscriptionsSource();
      // 256: mobile device delivery mode
      SimpleList addresses =
        addressesSubscriptionsSource.getAddressesByDeliveryMode(256);

      // Starts as NotRegistered, so a null list or a list with no default address reports 1.
      int pushStatus = EnumMobilePushRegistrationStatuses.NotRegistered;
      for (int itemIdx = 0; (addresses != null) && (itemIdx < addresses.size()); ++itemIdx)
      {
        WebSubscriptionAddress address = (WebSubscriptionAddress) addresses.item(itemIdx);
        // Only the first default address decides the status; the break means later addresses are
        // never examined.
        if (address.isDefault())
        {
          // Example: PIN "abc123" against address value "ABC123" matches and gives
          // RegisteredOnCurrentDevice (2).
          if (address.getValue().equalsIgnoreCase(devicePin))
          {
            pushStatus = EnumMobilePushRegistrationStatuses.RegisteredOnCurrentDevice;
          }
          else
          {
            pushStatus = EnumMobilePushRegistrationStatuses.RegisteredOnAnotherDevice;
          }
          break;
        }
      }

      XMLBuilder xmlBuilder = new XMLBuilder();
      xmlBuilder.addChild("push_registration");
      xmlBuilder.addAttribute("status", pushStatus);
      xmlBuilder.closeElement();

      output.append(xmlBuilder.getBuffer().toString());
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
  }

  /**
   * Integer codes written as the status attribute of push_registration.
   */
  private interface EnumMobilePushRegistrationStatuses
  {
    int Unknown = 0;
    int NotRegistered = 1;
    int RegisteredOnCurrentDevice = 2;
    int RegisteredOnAnotherDevice = 3;
  }
}
