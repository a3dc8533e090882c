/*
 * Unregisters push updates by deleting every subscription address that the session's subscription
 * source returns for delivery mode 256. The request must carry the required parameters, and
 * nothing is written to the output.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class MobilePushUnregisterTask extends AbstractBaseTask
{
    //*******Parameter names******
    private static final String PARAM_NAME_DEVICE_PIN = "devicePIN";
    
    //*******Task parameters******
    private final TaskParameterMetadata devicePINTaskParam;

    public MobilePushUnregisterTask()
    {
        super("This task is used to unregister for real-time push updates.");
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
        // A request missing devicePIN is rejected here, before any session or subscription work.
        checkForRequiredParameters(keys);

        try {
            WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
            WebSubscriptionsSource subscriptionsSource = sessionState.getFactory().getSubscriptionsSource();

            SimpleList addresses = subscriptionsSource.getAddressesByDeliveryMode(256);
            // When the source returns no list, the loop is skipped and nothing is deleted.
            for (int i = 0; addresses != null && i < addresses.size(); i++) {
                WebSubscriptionAddress address = (WebSubscriptionAddress) addresses.item(i);
                address.delete();
            }
        } catch (WebObjectsException woe) {
            // Failures from the lookup or from any single delete end the loop and surface as an
            // internal error.
            throw new TaskInternalException(woe);
        }
    }

}
