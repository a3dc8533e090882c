package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Reads the answer of the server to checkSubscriptionACL: the "acg" (access granted) attribute of
 * its root element, "1"/"true" or a non-zero right mask when the user may subscribe, "0"/"false"
 * when not. An answer without it grants access.
 */
class SubscriptionAccessParser extends AbstractHandler {

    private boolean granted = true;

    private SubscriptionAccessParser() {
    }

    /**
     * @throws WebObjectsException when the answer can't be read
     */
    static boolean getSubscriptionAccess(String subscriptionAccessXML) throws WebObjectsException {
        SubscriptionAccessParser handler = new SubscriptionAccessParser();
        try {
            WebUtils.parseXML(subscriptionAccessXML, handler);
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
        return handler.granted;
    }

    protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
        String value = (depth == 1) ? attrs.getValue("acg") : null;
        if (value != null) {
            value = value.trim();
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                granted = Boolean.parseBoolean(value);
            } else {
                try {
                    granted = Integer.parseInt(value) != 0;
                } catch (NumberFormatException e) {
                    // not a right mask: access stays granted, as for an answer without it
                }
            }
        }
    }
}
