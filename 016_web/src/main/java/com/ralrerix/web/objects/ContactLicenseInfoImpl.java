/*
 * Holds the licensing details of one subscription contact, filled in from XML.
 * handleContactLicenseInfo reads the enabled attribute and then creates an inner SAX handler. For
 * each direct child element, that handler either builds the contact from contact_info or appends a
 * license_type value. The getters expose the results, and the contact name and ID stay null until
 * a contact_info element has been seen.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.licensing.ContactLicenseInfo;

import org.xml.sax.SAXException;

class ContactLicenseInfoImpl implements ContactLicenseInfo {
    private static final String CLASSNAME = "com.ralrerix.web.objects.ContactLicenseInfoImpl";
    /**
     * License types are kept in document order with duplicates. getLicenseTypes returns them
     * through toArray.
     */
    private IntArrayList licenseTypes = new IntArrayList();
    /**
     * False when the enabled attribute is absent, because of the default passed to getBoolValue.
     */
    private boolean isEnabled;
    private WebIServerSubscriptionContactImpl contact;

    public int[] getLicenseTypes() {
        int[] retValue = this.licenseTypes.toArray();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.ContactLicenseInfoImpl", "getLicenseTypes", "Property value", retValue);
        }

        return retValue;
    }

    public boolean isEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.ContactLicenseInfoImpl", "isEnabled", "Property value", String.valueOf(this.isEnabled));
        }

        return this.isEnabled;
    }


    public WebSubscriptionComponent getContact() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.ContactLicenseInfoImpl", "getContact", "Property value", this.contact);
        }

        return this.contact;
    }

    public String getContactName() {
        // Null until a contact_info element has been parsed.
        String retValue = this.contact != null ? this.contact.getName() : null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.ContactLicenseInfoImpl", "getContactName", "Property value", retValue);
        }

        return retValue;
    }

    public String getContactID() {
        String retValue = this.contact != null ? this.contact.getID() : null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.ContactLicenseInfoImpl", "getContactID", "Property value", retValue);
        }

        return retValue;
    }

    void handleContactLicenseInfo(SAXSupport xmlParser, AttributesXt atts) throws SAXException {
        this.isEnabled = atts.getBoolValue("enabled", false);
        // The handler is not stored anywhere. It receives the parser in its constructor, and its
        // callbacks write into this object's fields.
        new ContactLicenseInfoHandler(xmlParser);
    }

    private class ContactLicenseInfoHandler extends AbstractHandler {
        private WebObjectsFactory factory = WebObjectsFactory.getInstance();

        ContactLicenseInfoHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws SAXException {
            // Only direct children of the current element are handled, and deeper elements are
            // ignored.
            if (this.depth == 1) {
                if ("contact_info".equals(localName)) {
                    String id = atts.getStrValue("contact_id");
                    String name = atts.getStrValue("contact_login");
                    // A later contact_info element replaces the contact built from an earlier one.
                    ContactLicenseInfoImpl.this.contact = new WebIServerSubscriptionContactImpl(this.factory, id, name);
                } else if ("license_type".equals(localName)) {
                    // Each license_type element adds its v attribute as an integer.
                    int type = atts.getIntValue("v");
                    ContactLicenseInfoImpl.this.licenseTypes.append(type);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }
    }
}
