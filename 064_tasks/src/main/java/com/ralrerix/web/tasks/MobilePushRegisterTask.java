/*
 * Registers a device PIN for push updates. It does this by keeping a subscription address with
 * delivery mode 256 whose value matches the PIN, and making that address the default. Existing
 * addresses of that mode are scanned: a case-insensitive match is kept, and every address with a
 * different value is deleted. If nothing matches, a new address is created and tied to the first
 * device of that mode, and a localized error is thrown when no such device exists. Nothing is
 * written to the output.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class MobilePushRegisterTask extends AbstractBaseTask
{
    //*******Parameter names******
    private static final String PARAM_NAME_DEVICE_PIN = "devicePIN";
    
    //*******Task parameters******
    private final TaskParameterMetadata devicePINTaskParam;

    public MobilePushRegisterTask()
    {
        super("This task is used to register for real-time push updates.");
        addSessionStateParam(false, null);
        this.devicePINTaskParam = addParameterMetadata(
                PARAM_NAME_DEVICE_PIN,
                "The PIN of the client device.",
                true, null);
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput out)
            throws TaskException
    {
        RequestKeys keys = context.getRequestKeys();
        checkForRequiredParameters(keys);

        try {
            String devicePIN = this.devicePINTaskParam.getValue(keys);
            WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
            WebSubscriptionsSource subscriptionsSource = sessionState.getFactory().getSubscriptionsSource();

            SimpleList addresses = subscriptionsSource.getAddressesByDeliveryMode(256);
            WebSubscriptionAddress address = null;
            for (int i = 0; addresses != null && i < addresses.size(); i++) {
                WebSubscriptionAddress temp = (WebSubscriptionAddress) addresses.item(i);

                // The comparison ignores case. If several addresses match, none is deleted and the
                // last one seen is kept in address.
                if (temp.getValue().equalsIgnoreCase(devicePIN))
                    address = temp;
                else
                    temp.delete();
            }

            // No matching address survived the scan, so one must be created.
            if (address == null) {
                SimpleList devices = subscriptionsSource.getDevicesByDeliveryMode(256);

                if (devices != null && devices.size() > 0) {
                    // The new address gets the PIN as its value and the PIN in its name, and is
                    // bound to the first device returned for the mode before saving.
                    address = (WebSubscriptionAddress) subscriptionsSource.getNewObject(1006);
                    address.setValue(devicePIN);
                    address.setName("Mobile Blackberry Client " + devicePIN);
                    address.setDevice((WebSubscriptionDevice) devices.item(0));
                    address.save();
                } else {
                    // The error code is used both to look up the message in the display locale and
                    // as the exception's code.
                    String msg = ErrorMsgLib.getAndFormatString(sessionState.getDisplayLocale(),
                            -2147204988);
                    throw new TaskInternalException(-2147204988, msg);
                }
            }

            // Saving again only when the address is not already the default avoids a needless
            // write for an address that is already registered.
            if (!address.isDefault()) {
                address.setDefault(true);
                address.save();
            }
        } catch (WebObjectsException woe) {
            throw new TaskInternalException(woe);
        }
    }

}
