/*
 * Represents a subscription delivery device built from server XML, holding a delivery mode, a
 * subtype and an optional path. Both constructors start with no path, an empty path string and
 * subtype 0. DeviceHandler then fills these in while parsing, whether it is returned as the state
 * handler or pushed for an embedded element. A device_type element sets the subtype from its fixed
 * attribute and the path from has_path and v, while an oi element is handed to handleOi.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebIServerSubscriptionDeviceImpl extends WebObjectInfoImpl
    implements WebIServerSubscriptionDevice
{

    /**
     * Bit mask of delivery modes; the look-up matches it with a bitwise AND, so one device can
     * appear under several modes.
     */
    int deliveryMode;
    /**
     * Set from has_path; _addrDefined is assigned from v only while this is true, and otherwise
     * stays as it was, empty on a new device.
     */
    boolean _hasAddrDefined;
    String _addrDefined;

    public void setHasPath(boolean hasPath)
    {
        _hasAddrDefined = hasPath;
    }

    public boolean hasPath()
    {
        return _hasAddrDefined;
    }

    public String getPath()
    {
        return _addrDefined;
    }

    WebIServerSubscriptionDeviceImpl(WebObjectsFactory factory, int type)
    {
        super(factory, type);
        _hasAddrDefined = false;
        _addrDefined = "";
        // Subtype 0 is the same value the handler uses when device_type has no fixed attribute.
        setSubType(0);
    }

    WebIServerSubscriptionDeviceImpl(WebObjectsFactory factory, String id)
    {
        // Devices built from an ID are created with object type 9.
        super(factory, id, 9);
        _hasAddrDefined = false;
        _addrDefined = "";
        setSubType(0);
    }

    public int getSubtype()
    {
        return super.getSubTypeInternally();
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }

    void setDeliveryMode(int mode)
    {
        deliveryMode = mode;
    }

    public WebSubscriptionDeliveryModeProperties getDeliveryModeProperties()
    {
        return null;
    }

    public WebSessionInfo getSessionInfo()
    {
        return getFactory().getIServerSession();
    }

    /**
     * The ID doubles as the string key, so two devices with the same ID share a key.
     */
    public String getStringKey()
    {
        return getID();
    }

    protected AbstractHandler getStateHandler()
        throws UnsupportedOperationException
    {
        return new DeviceHandler();
    }

    void handleEmbedded(SAXSupport support)
        throws SAXException
    {
        // A fresh handler is pushed so the embedded device element is parsed by DeviceHandler
        // instead of the caller's handler.
        support.pushContentHandler(new DeviceHandler());
    }

    public boolean htmlSwf()
    {
        return false;
    }

    class DeviceHandler extends AbstractHandler
    {

        protected void doEndElement(String uri, String localName, String qName)
            throws Exception
        {
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
            throws SAXException
        {
            if("device_type".equals(localName))
            {
                // An absent or empty fixed attribute gives subtype 0, fixed true gives 3 and fixed
                // false gives 2.
                if(StringUtils.isEmpty(attributes.getValue("fixed")))
                    setSubTypeInternally(0);
                else
                {
                    boolean fixed = attributes.getBoolValue("fixed");
                    setSubTypeInternally(fixed ? 3 : 2);
                }
                // has_path defaults to false, and v is read only when it is true, defaulting to an
                // empty string.
                boolean hasPathValue = attributes.getBoolValue("has_path", false);
                setHasPath(hasPathValue);
                if(hasPath())
                    _addrDefined = attributes.getStrValue("v", "");
            } else
            if("oi".equals(localName))
                handleOi(parser, attributes);
        }

        DeviceHandler()
        {
        }
    }

}
