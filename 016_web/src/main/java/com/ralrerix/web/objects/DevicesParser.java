package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * SAX handler for device parsing
 */
class DevicesParser extends AbstractHandler
{

    private SimpleList devices;

    /**
     * This folder holds only the devices parsed since the last delivery_type start. It is flushed
     * and cleared when that element closes.
     */
    WebFolderImpl devicesFolder;

    private WebObjectsFactory factory;

    private static final String CLASSNAME = "com.ralrerix.web.objects.DevicesParser";

    private int deliveryType;

    private int currentDeliveryType;

    DevicesParser(WebObjectsFactory factory, int delivery)
    {
        devices = new SimpleListImpl();
        this.factory = factory;
        this.deliveryType = delivery;
    }

    @Override
    protected void doStartElement(String namespaceURI, String localName,
            String qName, AttributesXt atts) throws SAXException
    {
        if (localName.equals("delivery_type"))
        {
            // Initialize the current delivery type for the devices that follow
            // this tag.
            this.currentDeliveryType = atts
                    .getIntValue("tp");
        }
        else if (localName.equals("mi"))
        {
            // The nested "mi" content is parsed into a fresh folder only when the current delivery
            // type is selected. Otherwise that content is left unparsed.
            if (isCurrentDeliveryTypeValid())
            {
                devicesFolder = new WebFolderImpl(factory);
                devicesFolder.setParseDepnObjectDefinitions(true);
                devicesFolder.handleEmbeddedMi(parser);
            }
        }
    }

    /**
     * Checks if the current delivery type of the devices being parsed is valid
     * or not. If the parser is initiated without any delivery type then all the
     * devices will be parsed and the method returns true with no further
     * processing.
     * 
     * @return true if the devices of the current delivery type should be parsed
     */
    private boolean isCurrentDeliveryTypeValid()
    {

        if (deliveryType > 0)
        {
            // This is a subset test: the current type passes only if all of its bits are in the
            // requested mask. For example, with a mask of 0x3, type 0x1 passes and type 0x4 fails.
            if ((currentDeliveryType & deliveryType) == currentDeliveryType)
            {
                return true;
            }
            return false;
        }
        return true;
    }

    protected void doEndElement(String namespaceURI, String localName,
            String qName) throws SAXException
    {
        if (localName.equals("delivery_type"))
        {

            // Every device in the folder is assumed to be a WebIServerSubscriptionDeviceImpl, and
            // each one is stamped with the delivery type of the element that just closed.
            if (devicesFolder != null)
            {
                for (int i = 0; i < devicesFolder.size(); i++)
                {
                    ((WebIServerSubscriptionDeviceImpl) devicesFolder.get(i))
                            .setDeliveryMode(currentDeliveryType);

                    devices.add(devicesFolder.get(i));

                }
            }

            devicesFolder = null;
        }
    }

    /**
     * Return a simple list of devices.
     * 
     * @param paramString
     *            - the XML String
     * @return the list of devices
     * @throws WebObjectsException
     *             - if an exception occurs during execution
     */
    public SimpleList getDevices(String paramString)
            throws WebObjectsException
    {
        try
        {
            // Parse results are appended to the same list on every call, so reusing one parser
            // instance accumulates devices across calls.
            WebUtils.parseXML(paramString, this);
        }
        catch (Exception e)
        {
            WebObjectsException toe = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, DevicesParser.CLASSNAME, "getDevices",
                    "EXCEPTION", toe);
            throw toe;
        }
        return devices;
    }
}
