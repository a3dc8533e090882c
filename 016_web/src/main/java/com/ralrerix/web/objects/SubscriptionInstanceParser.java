package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Reads a "subscription_instance" element, as the server answers GetSubscription and as
 * {@link WebIServerSubscriptionImpl} writes its state: the object infos under "mi", which the
 * subscription elements refer to by "rfd", then the "subscription" element, whose content the
 * subscription's own definition handler reads.
 */
class SubscriptionInstanceParser extends OIStructureHandler {

    private final WebIServerSubscriptionImpl subscription;

    SubscriptionInstanceParser(WebObjectsFactory factory, WebIServerSubscriptionImpl subscription) {
        super(factory);
        this.subscription = subscription;
    }

    /**
     * Fills the subscription from the XML the server gave for it.
     *
     * @throws WebObjectsException when the XML can't be read
     */
    static void parseSubscription(WebObjectsFactory factory, WebIServerSubscriptionImpl subscription, String subscriptionXML)
            throws WebObjectsException {
        try {
            WebUtils.parseXML(subscriptionXML, new SubscriptionInstanceParser(factory, subscription));
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }

    protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
        if ("subscription".equals(localName)) {
            // The definition handler resolves the objects the subscription refers to in this map.
            if (rfdMap != null) {
                subscription.setRfdMap(rfdMap);
            }
            subscription.handleSubscription(parser, localName, attrs, true);
        } else {
            super.doStartElement(uri, localName, name, attrs);
        }
    }
}
