package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Reads the addresses of a contact, as the server answers GetContact: the object infos under
 * "mi", which the addresses' devices refer to by "rfd", and one "address" element per address.
 * Only the addresses for the delivery mode asked for are kept.
 */
class AddressesParser extends OIStructureHandler {

    private final int deliveryMode;

    private SimpleList addresses;

    /**
     * @param deliveryMode the delivery mode (a bit of the delivery types) whose addresses are
     *            wanted; 0 or less keeps every address
     */
    AddressesParser(WebObjectsFactory factory, int deliveryMode) {
        super(factory);
        this.deliveryMode = deliveryMode;
    }

    /**
     * @param addressesXML the answer of the server, may be empty
     * @return the addresses ({@link WebSubscriptionAddress}) in the order of the answer
     * @throws WebObjectsException when the answer can't be read
     */
    SimpleList getAddresses(String addressesXML) throws WebObjectsException {
        addresses = new SimpleListImpl();
        if (addressesXML != null && addressesXML.length() > 0) {
            try {
                WebUtils.parseXML(addressesXML, this);
            } catch (SAXException e) {
                throw new WebObjectsException(e);
            }
        }
        return addresses;
    }

    protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
        if ("address".equals(localName)) {
            int addressMode = attrs.getIntValue("delivery_type", 1);
            WebIServerSubscriptionAddressImpl address = new WebIServerSubscriptionAddressImpl(factory);
            // The address reads its own children (the device) from here on.
            address.handleAddress(parser, localName, attrs);
            address.setRfdMap(rfdMap != null ? rfdMap : new HashMap());
            if (deliveryMode <= 0 || (addressMode & deliveryMode) != 0) {
                addresses.add(address);
            }
        } else {
            super.doStartElement(uri, localName, name, attrs);
        }
    }
}
