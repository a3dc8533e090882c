/*
 * Parses contacts XML into a contacts collection. The constructor picks the collection class by
 * type, and getContacts runs this handler over the XML string. Each direct child element is handed
 * to the collection's handleContacts or handleSearchContacts, and the collection created in the
 * constructor is returned.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

class ContactsParser extends AbstractHandler {
    private WebObjectsFactory factory;
    private WebIServerSubscriptionContactsImpl contacts;
    private boolean isSearch = false;
    private static final String CLASSNAME = "com.ralrerix.web.objects.ContactsParser";

    /**
     * Type 32 gets a dynamic-recipient-list collection, and any other type gets the plain contacts
     * collection.
     */
    private WebIServerSubscriptionContactsImpl getContactsImpl(int type) {
        if (32 == type) {
            return new WebIServerSubscriptionDynamicRecipientListsImpl(this.factory);
        } else {
            return new WebIServerSubscriptionContactsImpl(this.factory);
        }
    }

    ContactsParser(WebObjectsFactory factory, int type) {
        this.factory = factory;
        this.contacts = this.getContactsImpl(type);
    }

    ContactsParser(WebObjectsFactory factory, int type, boolean isSearch) {
        this.factory = factory;
        this.contacts = this.getContactsImpl(type);
        this.isSearch = isSearch;
    }

    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
        // The isSearch flag chooses which handler the collection uses. Elements below depth 1 are
        // left to that handler.
        if (this.isSearch && this.depth == 1) {
            this.contacts.handleSearchContacts(this.parser);
        } else if (this.depth == 1) {
            this.contacts.handleContacts(this.parser);
        }

    }

    protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
    }

    /**
     * Any exception thrown during parsing is wrapped in a WebObjectsException. Otherwise the
     * collection built in the constructor is returned.
     */
    public WebSubscriptionContacts getContacts(String xml) throws WebObjectsException {
        try {
            WebUtils.parseXML(xml, this);
        } catch (Exception parseException) {
            WebObjectsException e = new WebObjectsException(parseException);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.ContactsParser", "getContacts", "EXCEPTION", e);
            throw e;
        }

        return this.contacts;
    }
}
