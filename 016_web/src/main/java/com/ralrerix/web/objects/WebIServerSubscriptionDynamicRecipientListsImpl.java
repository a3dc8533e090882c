/*
 * Parses a list of dynamic recipient list contacts from server XML. handleContacts pushes a
 * DynamicRecipientListsHandler. For each contact element, that handler creates a new contact
 * object, gives it the handler's rfd map, lets it read its own attributes and push its own handler
 * for the children, then adds it to this collection.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

public class WebIServerSubscriptionDynamicRecipientListsImpl extends WebIServerSubscriptionContactsImpl implements
        WebSubscriptionContacts {

    /**
     * Kept here because the inner handler needs the factory to build each contact.
     */
    private WebObjectsFactory factory;

    WebIServerSubscriptionDynamicRecipientListsImpl(WebObjectsFactory webobjectsfactory) {
        super(webobjectsfactory);
        this.factory = webobjectsfactory;
    }

    @Override
    void handleContacts(SAXSupport saxSupport) {
        saxSupport.pushContentHandler(new DynamicRecipientListsHandler(this.factory));
    }

    private class DynamicRecipientListsHandler extends OIStructureHandler {
        DynamicRecipientListsHandler(WebObjectsFactory webobjectsfactory) {
            super(webobjectsfactory);
        }

        @Override
        protected void doStartElement(String uri, String elementName, String qName, AttributesXt attributesXt) throws SAXException {
            if (elementName.equals("contact")) {
                WebIServerSubscriptionDynamicRecipientListImpl contact;
                contact = new WebIServerSubscriptionDynamicRecipientListImpl(factory);
                // The contact shares this handler's map object, so its rfd lookups for project and
                // content go through the same map.
                contact.setRfdMap(this.rfdMap);
                contact.handleContactAttributes(parser, elementName, attributesXt);
                contact.handleDynamicRecipientList(parser, elementName, attributesXt);
                add(contact);
            } else if (elementName.equals("contacts")) {
                // The total count comes from the cn attribute, not from counting the contact
                // elements that were added.
                setTotalCount(attributesXt.getIntValue("cn"));
            }
            super.doStartElement(uri, elementName, qName, attributesXt);
        }

    }
}
