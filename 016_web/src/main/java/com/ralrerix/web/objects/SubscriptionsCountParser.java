package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Reads the number of subscriptions the server answers GetSubscriptions with in count mode: the
 * "cn" attribute of the answer's root element, or, when it has none, the number of "subscription"
 * elements in it.
 */
class SubscriptionsCountParser extends AbstractHandler {

    private int count = -1;

    private int elements = 0;

    private SubscriptionsCountParser() {
    }

    /**
     * @throws WebObjectsException when the answer can't be read
     */
    static int getSubscriptionCount(String subscriptionsCountXML) throws WebObjectsException {
        SubscriptionsCountParser handler = new SubscriptionsCountParser();
        try {
            WebUtils.parseXML(subscriptionsCountXML, handler);
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
        return handler.count >= 0 ? handler.count : handler.elements;
    }

    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
        if (depth == 1) {
            count = attrs.getIntValue("cn", -1);
        } else if ("subscription".equals(localName)) {
            elements++;
        }
    }
}
