package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Reads a list of subscriptions, as the server answers GetSubscriptions: the object infos under
 * "mi", which the subscriptions refer to by "rfd", and one "subscription" element per
 * subscription (each possibly in its own "subscription_instance" with its own "mi").
 */
class SubscriptionsListParser extends OIStructureHandler {

    private final int deliveryType;

    private final SimpleList subscriptions = new SimpleListImpl();

    private SubscriptionsListParser(WebObjectsFactory factory, int deliveryType) {
        super(factory);
        this.deliveryType = deliveryType;
    }

    /**
     * @param deliveryType the delivery types (a bit mask) the list was asked for; 0 or less keeps
     *            every subscription
     * @param subscriptionsXML the answer of the server, may be empty
     * @return the subscriptions ({@link WebSubscription}) in the order of the answer
     * @throws WebObjectsException when the answer can't be read
     */
    static SimpleList parseSubscriptions(WebObjectsFactory factory, int deliveryType, String subscriptionsXML)
            throws WebObjectsException {
        SubscriptionsListParser handler = new SubscriptionsListParser(factory, deliveryType);
        if (subscriptionsXML != null && subscriptionsXML.length() > 0) {
            try {
                WebUtils.parseXML(subscriptionsXML, handler);
            } catch (SAXException e) {
                throw new WebObjectsException(e);
            }
        }
        return handler.subscriptions;
    }

    protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
        if ("subscription".equals(localName)) {
            WebIServerSubscriptionImpl subscription = new WebIServerSubscriptionImpl(factory, attrs.getBoolValue("is_mcs", false));
            if (rfdMap != null) {
                subscription.setRfdMap(rfdMap);
            }
            // The subscription reads its own element and children from here on.
            subscription.handleSubscription(parser, localName, attrs, true);
            int mode = attrs.getIntValue("delivery_type", 0);
            if (deliveryType <= 0 || (mode & deliveryType) != 0) {
                subscriptions.add(subscription);
            }
        } else {
            super.doStartElement(uri, localName, name, attrs);
        }
    }
}
