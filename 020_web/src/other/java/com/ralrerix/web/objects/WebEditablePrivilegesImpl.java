/*
 * Holds one user's editable list of privilege entries. The list is filled from XML by a SAX
 * handler, changed by grant and revoke calls, and written back as a privileges element. Each grant
 * that adds an entry, each revoke and each revokeAll sets a local modified flag. When an owner
 * user is attached, the same calls also mark that user's XML as modified.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;

import org.xml.sax.SAXException;

// Provides the functionality to add/remove/change privileges
class WebEditablePrivilegesImpl extends WebPrivilegesImpl implements WebEditablePrivileges {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebEditablePrivilegesImpl";

    /**
     * True after a grant that adds an entry or after any revoke or revokeAll, and written as the
     * modified attribute. Loading through handlePrivileges leaves it unchanged; only setModified
     * resets it.
     */
    private boolean isModified = false;

    /**
     * With no owner user, every ownerUser null check below skips marking a user as modified.
     */
    WebEditablePrivilegesImpl(WebObjectsFactory factory) {
        this(factory, (WebUserEntityImpl) null);
    }

    WebEditablePrivilegesImpl(WebObjectsFactory factory, WebUserEntityImpl user) {
        super(factory, user);
    }

    public WebPrivilegeEntry grant(int privilege) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "grant",
                            "ENTRY",
                            String.valueOf(privilege));
        }

        WebPrivilegeEntry entry = null;

        try {
            // Granting a privilege the list already includes returns the existing entry and leaves
            // both modified flags untouched, so the list never holds duplicates.
            if (!includes(privilege)) {
                entry = new WebLocalPrivilegeEntryImpl(factory, ownerUser, privilege, this);
                if (ownerUser != null)
                    ownerUser.setUserXMLModified(true);
                privilegeList.add(entry);
                isModified = true;
            } else {
                entry = getItemByType(privilege);
            }

            return entry;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "grant", entry);
            }
        }
    }

    public void revoke(WebPrivilegeEntry privilegeEntry) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "revoke",
                            "ENTRY",
                            privilegeEntry);
        }

        try {
            // The entry is detached from its local origin after removal. The cast requires the
            // entry to be a WebLocalPrivilegeEntryImpl.
            privilegeList.remove(privilegeEntry);
            ((WebLocalPrivilegeEntryImpl) privilegeEntry).removeLocalOrigin();
            if (ownerUser != null)
                ownerUser.setUserXMLModified(true);
            isModified = true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }
    }

    public void revoke(int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "revoke",
                            "ENTRY",
                            String.valueOf(index));
        }

        try {
            // The entry is fetched before removal so it can still be detached afterwards. An
            // out-of-range index throws here, before the list or any flag changes.
            WebPrivilegeEntry privilegeEntry = (WebPrivilegeEntry) privilegeList.get(index);
            privilegeList.remove(index);
            ((WebLocalPrivilegeEntryImpl) privilegeEntry).removeLocalOrigin();
            if (ownerUser != null)
                ownerUser.setUserXMLModified(true);
            isModified = true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }
    }

    public void revokeAll() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "revokeAll",
                            "ENTRY");
        }

        try {
            // Unlike the two revoke methods, clearing does not call removeLocalOrigin on the
            // dropped entries.
            privilegeList.clear();
            if (ownerUser != null)
                ownerUser.setUserXMLModified(true);
            isModified = true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revokeAll");
            }
        }
    }

    void handlePrivileges(SAXSupport sax) throws SAXSupportException {
        // Clearing first makes the parsed privileges replace the current list rather than add to
        // it. The modified flag keeps its old value.
        privilegeList.clear();
        new PrivilegesHandler(sax);
    }

    @Override
    void buildOis(WebXMLBuilder builder) { /* nothing */
    }

    @Override
    void buildXMLBody(WebXMLBuilder xmlBuilder) {
        xmlBuilder.addChild("privileges");
        // Example: types 3 and 7 with the flag set produce privileges cn=2 modified=1 containing
        // two privilege children with texts 3 and 7.
        xmlBuilder.addAttribute("cn", size());
        xmlBuilder.addAttribute("modified", isModified ? "1" : "0");
        for (int i = 0; i < size(); i++) {
            xmlBuilder.addChild("privilege");
            xmlBuilder.addText(String.valueOf(get(i).getType()));
            xmlBuilder.closeElement();
        }
        xmlBuilder.closeElements("privileges", true);
    }

    boolean isModified() {
        return isModified;
    }

    void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    private class PrivilegesHandler extends AbstractHandler {
        PrivilegesHandler(SAXSupport sax) throws SAXSupportException {
            super(sax);
        }

        /**
         * Start tags are ignored; each privilege's value is read as element text when the element
         * ends.
         */
        @Override
        protected void doStartElement(String uri,
                                      String name,
                                      String qName,
                                      AttributesXt attrs) throws SAXException {
        }

        protected void doEndElement(String uri, String name, String qName) throws SAXException {
            // Only privilege elements at handler depth 1 become entries, and a non-numeric text
            // makes parseInt throw NumberFormatException.
            if (depth == 1 && name.equals("privilege")) {
                int privilegeType = Integer.parseInt(getText());
                WebEditablePrivilegesImpl.this.privilegeList.add(new WebLocalPrivilegeEntryImpl(WebEditablePrivilegesImpl.this.factory,
                                                                 WebEditablePrivilegesImpl.this.ownerUser, privilegeType,
                                                                 WebEditablePrivilegesImpl.this, true));
            }
        }
    }
}
