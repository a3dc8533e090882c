package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebDocumentInstance;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFileProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.rw.RWInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps the event handlers make subscriptions: creates the addresses typed in a request, turns
 * the check boxes of a request into the format mode of a subscription content, and builds and
 * saves a subscription of a report or document instance from the settings of an email, file or
 * print request.
 */
class SubscriptionEventHelper
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionEventHelper"; //$NON-NLS-1$

    /**
     * Object type of a subscription address.
     */
    private static final int TYPE_ADDRESS = 1006;

    /**
     * Object type of a subscription trigger.
     */
    private static final int TYPE_TRIGGER = 18;

    /**
     * The characters separating the address values typed in a request.
     */
    private static final String ADDRESS_SEPARATORS = "[,;]"; //$NON-NLS-1$

    private final WebObjectsFactory _factory;

    /**
     * The subscription built by setSubscriptionContent, saved by saveSubscription.
     */
    private WebSubscription _subscription;

    SubscriptionEventHelper(WebObjectsFactory factory)
    {
        _factory = factory;
    }

    private WebSubscriptionsSource getSubscriptionsSource()
    {
        return _factory.getSubscriptionsSource();
    }

    /**
     * A check box of a request is checked when its value is "1", "true", "on" or "yes"; a check box
     * followed by a hidden field sends both values, and the first one counts.
     */
    static boolean isChecked(String value)
    {
        if (value == null)
            return false;
        String first = value;
        int comma = first.indexOf(',');
        if (comma >= 0)
            first = first.substring(0, comma);
        first = first.trim();
        return "1".equals(first) || "true".equalsIgnoreCase(first) || "on".equalsIgnoreCase(first) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            || "yes".equalsIgnoreCase(first); //$NON-NLS-1$
    }

    /**
     * A check box left in its third, default state sends a blank value.
     */
    private static boolean isDefault(String value)
    {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Sets the format mode of the content of a report from the "expand page-by" and "separate
     * sheets" check boxes: 1 when page-by is left to the default, 2 for the current page, 3 for all
     * pages expanded and 4 for all pages on separate sheets.
     */
    static void setFormatMode(WebSubscriptionContent content, String formatMode, String destinationFormatMode)
    {
        int mode;
        if (isDefault(formatMode))
            mode = 1;
        else if (!isChecked(formatMode))
            mode = 2;
        else
            mode = isChecked(destinationFormatMode) ? 4 : 3;
        content.setFormatMode(mode);
    }

    /**
     * Sets the format mode of the content of a document from the "expand page-by" and "expand
     * layouts" check boxes (documents have no separate sheets): 1 when both are left to the
     * default, 3 for all pages of all layouts, 6 for all pages of the current layout, 5 for the
     * current page of all layouts and 2 for the current page of the current layout.
     *
     * @param documentName the value of the "expand layouts" check box
     */
    static void setFormatMode(WebSubscriptionContent content, String formatMode, String destinationFormatMode, String documentName)
    {
        int mode;
        if (isDefault(formatMode) && isDefault(documentName))
            mode = 1;
        else if (isChecked(formatMode))
            mode = isChecked(documentName) ? 3 : 6;
        else
            mode = isChecked(documentName) ? 5 : 2;
        content.setFormatMode(mode);
    }

    /**
     * Creates a new address of the device for each value, separated by commas or semicolons.
     *
     * @return the saved addresses, in the order of the values
     */
    WebSubscriptionAddress[] createAddresses(String values, String deviceID) throws WebObjectsException
    {
        List addresses = new ArrayList();
        if (values != null)
        {
            String[] tokens = values.split(ADDRESS_SEPARATORS);
            for (int i = 0; i < tokens.length; i++)
            {
                String value = tokens[i].trim();
                if (value.length() == 0)
                    continue;
                WebSubscriptionAddress address = (WebSubscriptionAddress) getSubscriptionsSource().getNewObject(TYPE_ADDRESS);
                address.setName(value);
                address.setValue(value);
                address.setDevice(deviceID);
                address.save();
                addresses.add(address);
            }
        }
        return (WebSubscriptionAddress[]) addresses.toArray(new WebSubscriptionAddress[addresses.size()]);
    }

    /**
     * Starts a subscription of the instance for the delivery mode (1 email, 2 file, 4 print).
     */
    void setSubscriptionContent(WebResultSetInstance instance, int deliveryMode) throws WebObjectsException
    {
        _subscription = instance.createNewSubscription(deliveryMode);
    }

    void setSubscriptionContent(RWInstance instance, int deliveryMode) throws WebObjectsException
    {
        setSubscriptionContent((WebResultSetInstance) instance, deliveryMode);
    }

    void setSubscriptionContent(WebDocumentInstance instance, int deliveryMode) throws WebObjectsException
    {
        setSubscriptionContent((WebResultSetInstance) instance, deliveryMode);
    }

    WebSubscription getSubscription()
    {
        return _subscription;
    }

    /**
     * Saves the subscription for email delivery to the chosen address and to the addresses typed
     * in the request.
     *
     * @return false when there is no subscription or nobody to send it to
     */
    boolean saveSubscription(EmailSubscriptionConfig config) throws WebObjectsException
    {
        if (!applyCommonSettings(config))
            return false;
        WebSubscriptionDeliveryModeEmailProperties mode = (WebSubscriptionDeliveryModeEmailProperties) _subscription.getDeliveryMode();
        if (StringUtils.isNotEmpty(config.getSubject()))
            mode.setEmailSubject(config.getSubject());
        mode.setCompression(isChecked(config.getZip()));

        boolean hasRecipient = false;
        if (StringUtils.isNotEmpty(config.getAddressID()))
        {
            _subscription.getRecipients().addAddress(config.getAddressID());
            hasRecipient = true;
        }
        if (StringUtils.isNotEmpty(config.getAddressValues()) && StringUtils.isNotEmpty(config.getDeviceID()))
        {
            WebSubscriptionAddress[] addresses = createAddresses(config.getAddressValues(), config.getDeviceID());
            for (int i = 0; i < addresses.length; i++)
            {
                _subscription.getRecipients().addAddress(addresses[i].getID());
                hasRecipient = true;
            }
        }
        if (!hasRecipient)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "saveSubscription", "No address for the email subscription"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        return save();
    }

    /**
     * Saves the subscription for delivery to a file at the chosen location.
     */
    boolean saveSubscription(FileSubscriptionConfig config) throws WebObjectsException
    {
        if (!applyCommonSettings(config))
            return false;
        WebSubscriptionDeliveryModeFileProperties mode = (WebSubscriptionDeliveryModeFileProperties) _subscription.getDeliveryMode();
        if (StringUtils.isNotEmpty(config.getFileName()))
            mode.setFileName(config.getFileName());
        mode.setCompression(isChecked(config.getZip()));
        if (!applyLocation(config))
            return false;
        applyNotification(config.getNotificationAddressID(), config.getNotificationAddressValue(), config.getNotificationDeviceID());
        return save();
    }

    /**
     * Saves the subscription for printing at the chosen location.
     */
    boolean saveSubscription(PrintSubscriptionConfig config) throws WebObjectsException
    {
        if (!applyCommonSettings(config))
            return false;
        WebSubscriptionDeliveryModePrintProperties mode = (WebSubscriptionDeliveryModePrintProperties) _subscription.getDeliveryMode();
        int copies = parseInt(config.getCopies(), 1);
        mode.setCopies(copies < 1 ? 1 : copies);
        mode.setCollate(isChecked(config.getIsCollated()));
        mode.setPortrait(isChecked(config.getIsPortrait()));
        boolean printRange = StringUtils.isNotEmpty(config.getPrintAll()) && !isChecked(config.getPrintAll());
        mode.setUsePrintRange(printRange);
        if (printRange)
        {
            mode.setRangeStart(parseInt(config.getRangeStart(), 1));
            mode.setRangeEnd(parseInt(config.getRangeEnd(), 1));
        }
        if (!applyLocation(config))
            return false;
        applyNotification(config.getNotificationAddressID(), config.getNotificationAddressValue(), config.getNotificationDeviceID());
        return save();
    }

    private static int parseInt(String value, int defaultValue)
    {
        if (StringUtils.isEmpty(value))
            return defaultValue;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Applies the trigger, message, send-now flag and format of the request.
     *
     * @return false when no subscription was started
     */
    private boolean applyCommonSettings(SubscriptionConfig config) throws WebObjectsException
    {
        if (_subscription == null)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "applyCommonSettings", "No subscription content was set"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        if (StringUtils.isNotEmpty(config.getTriggerID()))
        {
            _subscription.setTrigger((WebSubscriptionTrigger) getSubscriptionsSource().getObject(config.getTriggerID(), TYPE_TRIGGER));
        }
        if (StringUtils.isNotEmpty(config.getCustomMessage()))
        {
            _subscription.setCustomMessage(config.getCustomMessage());
        }
        if (StringUtils.isNotEmpty(config.getSendNow()))
        {
            _subscription.setSendNow(isChecked(config.getSendNow()));
        }
        WebSubscriptionContent content = _subscription.getContent();
        if (content != null)
        {
            if (StringUtils.isNotEmpty(config.getFormatState()))
            {
                WebSubscriptionContentFormat format = getSubscriptionsSource().restoreFormatFromState(config.getFormatState());
                content.setFormat(format);
            }
            if (!isDefault(config.getFormatModeAllPages()) || !isDefault(config.getFormatModeSeparatedPages()))
            {
                if (content.getContentType() == 3)
                    setFormatMode(content, config.getFormatModeAllPages(), config.getFormatModeSeparatedPages());
                else
                    setFormatMode(content, config.getFormatModeAllPages(), null, config.getFormatModeSeparatedPages());
            }
        }
        return true;
    }

    /**
     * @return false when the request names no location
     */
    private boolean applyLocation(SubscriptionConfig config) throws WebObjectsException
    {
        if (StringUtils.isEmpty(config.getLocationKey()))
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "applyLocation", "No location for the subscription"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        _subscription.getRecipients().addLocation(config.getLocationKey());
        return true;
    }

    /**
     * Sends the notification of the delivery to an existing address, or to a new address of the
     * device when a value is typed instead.
     */
    private void applyNotification(String addressID, String addressValue, String deviceID) throws WebObjectsException
    {
        if (StringUtils.isNotEmpty(addressID))
        {
            WebSubscriptionAddress address = (WebSubscriptionAddress) getSubscriptionsSource().getObject(addressID, TYPE_ADDRESS, false);
            _subscription.getNotification().setAddress(address);
        }
        else if (StringUtils.isNotEmpty(addressValue) && StringUtils.isNotEmpty(deviceID))
        {
            WebSubscriptionAddress[] addresses = createAddresses(addressValue, deviceID);
            if (addresses.length > 0)
                _subscription.getNotification().setAddress(addresses[0]);
        }
    }

    private boolean save() throws WebObjectsException
    {
        _subscription.save();
        return true;
    }
}
