/*
 * Adds editing to an inherited privilege list. grant, both revoke forms and revokeAll change
 * privilegeList, set isModified, and mark the owning user's XML as modified when there is an
 * owner. handlePrivileges empties the list and refills it from privilege elements parsed by the
 * inner handler, without touching the flag. buildXMLBody writes the count, the modified flag and
 * each privilege's type.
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

class WebEditablePrivilegesImpl extends WebPrivilegesImpl implements WebEditablePrivileges {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebEditablePrivilegesImpl";
    /**
     * Set by the edit methods and by setModified, not by parsing; it is written out as the
     * modified attribute.
     */
    private boolean isModified = false;

    WebEditablePrivilegesImpl(WebObjectsFactory fact) {
        this(fact, null);
    }

    WebEditablePrivilegesImpl(WebObjectsFactory fact, WebUserEntityImpl user) {
        super(fact, user);
    }

    /**
     * Granting a privilege that is already included returns the existing entry and does not set
     * the modified flags.
     */
    public WebPrivilegeEntry grant(int privID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "grant", "ENTRY", String.valueOf(privID));
        }
        WebPrivilegeEntry privItem = null;
        try {

            if (!includes(privID)) {
                privItem = new WebLocalPrivilegeEntryImpl(factory, ownerUser, privID, this);
                if (ownerUser != null) {
                    ownerUser.setUserXMLModified(true);
                }
                privilegeList.add(privItem);
                isModified = true;
            }
            else {
                privItem = getItemByType(privID);
            }
            return privItem;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "grant", privItem);
            }
        }
    }

    public void revoke(WebPrivilegeEntry priv) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "revoke", "ENTRY", priv);
        }
        try {
            // The entry is removed before the cast, so a passed entry of another class is already
            // gone when the cast throws. The flags are set even if the entry was not in the list.
            privilegeList.remove(priv);
            ((WebLocalPrivilegeEntryImpl) priv).removeLocalOrigin();
            if (ownerUser != null) {
                ownerUser.setUserXMLModified(true);
            }
            isModified = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }

    }

    public void revoke(int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "revoke", "ENTRY", String.valueOf(i));
        }
        try {
            // The entry is fetched before removal so that removeLocalOrigin can still be called on
            // it.
            WebPrivilegeEntry priv = (WebPrivilegeEntry) privilegeList.get(i);
            privilegeList.remove(i);
            ((WebLocalPrivilegeEntryImpl) priv).removeLocalOrigin();
            if (ownerUser != null) {
                ownerUser.setUserXMLModified(true);
            }
            isModified = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revoke");
            }
        }
    }

    public void revokeAll() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "revokeAll", "ENTRY");
        }
        try {
            // Unlike the revoke methods, this does not call removeLocalOrigin on the cleared
            // entries.
            privilegeList.clear();
            if (ownerUser != null) {
                ownerUser.setUserXMLModified(true);
            }
            isModified = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "revokeAll");
            }
        }
    }

    void handlePrivileges(SAXSupport saxSupport) throws SAXSupportException {
        // Clearing first makes the parsed entries replace the list rather than add to it.
        privilegeList.clear();
        new PrivilegesHandler(saxSupport);
    }


    void buildOis(WebXMLBuilder xb) {
        // no additional objects
        return;
    }

    /**
     * For two privileges of types 5 and 7 and no edits, this writes a privileges element with cn 2
     * and modified 0, holding two privilege children with texts 5 and 7.
     */
    void buildXMLBody(WebXMLBuilder xb) {

        xb.addChild("privileges");
        xb.addAttribute("cn", size());
        xb.addAttribute("modified", isModified ? "1" : "0");
        for (int i = 0; i < size(); i++) {
            xb.addChild("privilege");
            xb.addText(String.valueOf(get(i).getType()));
            xb.closeElement();
        }
        xb.closeElements("privileges", true);
    }

    /**
     * Whether this object has been modified.
     *
     * @return If this object has been modified
     */
    boolean isModified() {
        return isModified;
    }

    /**
     * Marks whether the state of this object has been modified.
     *
     * @param modified indicates the current state of this object
     */
    void setModified(boolean modified) {
        isModified = modified;
    }


    /**
     * Inner class, so it adds straight to the enclosing privilegeList and passes the enclosing
     * object to each entry.
     */
    private class PrivilegesHandler extends AbstractHandler {
        PrivilegesHandler(SAXSupport saxSupport) throws SAXSupportException {
            super(saxSupport);
        }

        protected void doStartElement(String uri, String name, String qName,
                                      AttributesXt attrs) throws SAXException {
        }

        protected void doEndElement(String uri, String name, String qName)
                throws SAXException {
            // Only privilege elements at depth 1 are read. Their text is parsed as an int, and a
            // non-numeric value throws NumberFormatException.
            if (depth == 1) {
                if (name.equals("privilege")) {
                    int priv = Integer.parseInt(getText());
                    WebPrivilegeEntry priv2 = new WebLocalPrivilegeEntryImpl(factory, ownerUser, priv,
                            WebEditablePrivilegesImpl.this, true);
                    privilegeList.add(priv2);
                }
            }
        }
    }


}
