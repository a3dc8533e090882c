/*
 * Lets a device act as its own subscription location, so getDevice returns the object itself.
 * Subtype 2 devices (fixed attribute false) need an address and have a browsable address prefix.
 * When buildBody is asked for an unflagged body of a subtype 3 (fixed) device, it creates and
 * saves a generated address named after the device and writes that address instead. Every other
 * case writes the plain object node.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.Locale;

class WebIServerSubscriptionDeviceLocationImpl extends WebIServerSubscriptionDeviceImpl
    implements WebSubscriptionLocation, IServerSubscriptionLocationHost
{

    WebIServerSubscriptionDeviceLocationImpl(WebObjectsFactory factory, String id)
    {
        super(factory, id);
    }

    public WebSubscriptionAddress getAddress()
        throws WebObjectsException
    {
        return null;
    }

    public WebSubscriptionDevice getDevice()
        throws WebObjectsException
    {
        return this;
    }

    public boolean requiresAddress()
    {
        // Only subtype 2 needs an address; subtype 3 and subtype 0 devices do not.
        return getSubtype() == 2;
    }

    public String getAddressPrefix()
    {
        return null;
    }

    public String getAddressSuffix()
    {
        return null;
    }

    public boolean isAddressPrefixBrowsable()
    {
        return getSubtype() == 2;
    }

    public void buildBody(WebXMLBuilder builder, boolean flag, String value)
    {
        // fixed devices are written as a generated address
        if(!flag && getSubtype() == 3)
            try
            {
                // Each such call creates and saves a new address object rather than reusing an
                // earlier one.
                WebIServerSubscriptionAddressImpl address = getDummyAddress();
                address.buildBody(builder, flag, value);
            }
            catch(WebObjectsException e)
            {
                // Rethrown unchecked because buildBody declares no checked exceptions.
                throw new WebObjectsRuntimeException("Could not create Fixed-Device Address for Subscription.");
            }
        else
            super.buildObjectNode(builder);
    }

    public void buildBody(WebXMLBuilder builder, boolean flag)
    {
        buildBody(builder, flag, null);
    }

    private WebIServerSubscriptionAddressImpl getDummyAddress()
        throws WebObjectsException
    {
        // Asks the subscriptions source for a new object of type 1006 and treats it as an address;
        // the device is attached before the name is set.
        WebIServerSubscriptionAddressImpl address = (WebIServerSubscriptionAddressImpl)factory.getSubscriptionsSource().getNewObject(1006);
        address.setDevice(this);
        Locale locale = factory.getIServerSession().getDisplayLocale();
        // Modes 4 and 2 get a localized name built around the display name; any other mode leaves
        // the name the new object came with.
        if(getDeliveryMode() == 4)
            address.setName(ErrorMsgLib.getAndFormatString(locale, -2147481018, new String[] {
                getDisplayName()
            }));
        else
        if(getDeliveryMode() == 2)
            address.setName(ErrorMsgLib.getAndFormatString(locale, -2147481019, new String[] {
                getDisplayName()
            }));
        // The address value is the device's internal name, not its display name.
        address.setValue(getNameInternally());
        // Saved before returning, so buildBody writes an address that already exists on the
        // source.
        address.save();
        return address;
    }

    public void buildOis(WebXMLBuilder builder)
    {
        addOi(builder, false);
    }

    public boolean isTransient()
    {
        return false;
    }
}
