/*
 * Represents a security role object. Every instance holds an editable privilege set, a list of
 * role users that is created on first use, and privilege categories that are built when first
 * asked for. buildXMLBody writes the privileges inside a "scrl" element, and adds the users only
 * while saveXMLState is running. ScrlHandler reads that same structure back. Dirtiness combines
 * the base object's flag, the privileges' modified flag and the users' flag. markAsUnmodified
 * clears all three, and postSave saves the users on their own.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebSecurityRoleUsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the {@link WebSecurityRole} interface
 */
class WebSecurityRoleImpl extends WebObjectInfoImpl implements WebSecurityRole
                {

    /**
     * This is never null, because both constructors create it with an empty set.
     */
    private WebEditablePrivilegesImpl privileges;

    /**
     * Built once and then cached, so the fallback branch records the privilege types present at
     * the first call.
     */
    private WebPrivilegeCategories privilegeCategories;

    // Users and/or groups that inherit this security role; created on demand.
    private WebSecurityRoleUsersImpl securityRoleUsers;

    /**
     * Creates a new security role with an empty privilege set.
     * @param factory - WebObjectsFactory
     */
    WebSecurityRoleImpl(WebObjectsFactory factory) {
        super(factory, 44);
        privileges = new WebEditablePrivilegesImpl(this.factory, null);
    }

    /**
     * Creates a security role for the given object ID with an empty privilege set.
     * @param factory
     * @param objectID - String
     */
    WebSecurityRoleImpl(WebObjectsFactory factory, String objectID) {
        super(factory, objectID, 44);
        privileges = new WebEditablePrivilegesImpl(this.factory, null);
    }
    
    public WebEditablePrivileges getPrivileges() {
        return privileges;
    }

    /**
     * Returns the WebSecurityRoleUsers object, which contains the list of users and/or groups 
     * that inherit this security role. It is created on first access.
     * 
     * @return WebSecurityRoleUsers
     */
    public WebSecurityRoleUsers getSecurityRoleUsers() {
        if (securityRoleUsers == null)
            securityRoleUsers = new WebSecurityRoleUsersImpl(this, factory);
        return securityRoleUsers;
    }

    WebPrivilegeCategories getPrivilegeCategories() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                    "com.ralrerix.web.objects.WebSecurityRoleImpl", //$NON-NLS-1$
                    "getPrivilegeCategories", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            if (privilegeCategories == null) {
                PrivilegeCategoryLoader loader = PrivilegeCategoryLoaderImpl
                        .getInstance();
                // Example of the fallback: with privileges of types 5, 7 and 9, the result is one
                // category with ID 0 that holds the types {5, 7, 9}, with no name keys and no
                // resource name.
                if (loader.isPrivilegeConfigFileLoaded()) {
                    privilegeCategories = new WebSecurityRolePrivilegeCategoriesImpl(
                            factory, this, loader.getCategoryTypes(),
                            loader.getCategoryPrivileges(), loader
                                    .getCategoryNameKeys(), loader
                                    .getResourceName());
                } else {
                    // If the private categories have not been loaded then
                    // just create a single category and stick all privileges
                    // in it.
                    int[][] temp = new int[1][];;
                    int[] oneArray = new int[privileges.size()];
                    for (int i = 0; i < privileges.size(); i++)
                        oneArray[i] = privileges.get(i).getType();
                    temp[0] = oneArray;
                    privilegeCategories = new WebSecurityRolePrivilegeCategoriesImpl(
                            factory, this, new int[]{0}, temp, null, null);
                }
            }
            return privilegeCategories;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,
                        "com.ralrerix.web.objects.WebSecurityRoleImpl", //$NON-NLS-1$
                        "getPrivilegeCategories", "RETURN", privilegeCategories); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }


    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSecurityRole#setName(java.lang.String)
     */
    public void setName(String name) {
        super.setNameImpl(name);
    }



    @Override
	void handleBody(SAXSupport p, String name, AttributesXt attributes)
            throws SAXException {

        if ("scrl".equals(name)) {
            new ScrlHandler(p);
        }
    }

    void buildOis(WebXMLBuilder xmlBuilder) {
        super.buildOis(xmlBuilder);
    }

  

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebObjectInfoImpl#buildXMLBody(com.ralrerix.web.objects.WebXMLBuilder)
     */
    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("scrl"); //$NON-NLS-1$
        // must always save the full xml even if only privileges changed.
        privileges.buildXMLBody(builder);
        // buildingState is true only inside saveXMLState, so users go into the saved state XML but
        // never into an ordinary body build.
        if (buildingState && securityRoleUsers != null) {
            securityRoleUsers.buildXMLBody(builder);
        }
        builder.closeElements("scrl", true); //$NON-NLS-1$
    }

    public boolean isDirty() {
        // The role counts as dirty when any one part has changed; users that were never created
        // add nothing.
        return super.isDirty() || privileges.isModified()
                || (securityRoleUsers != null && securityRoleUsers.modified);
    }

    void markAsUnmodified() {
        super.markAsUnmodified();
        privileges.setModified(false);
        if (securityRoleUsers != null)
            securityRoleUsers.modified = false;
    }

    private boolean buildingState = false;

    protected void saveXMLState(WebXMLBuilder builder, int status) {
        builder.addChild("state"); //$NON-NLS-1$
        try {
            // Status 2 always writes the full XML. Status 1 writes it only when the role is dirty
            // or new, and any other status leaves an empty "state" element.
            if (status == 2
                    || (status == 1 && (isDirty() || isNew()))) {
                buildingState = true;
                buildXML(builder);
            }
        } finally {
            // The finally block closes the "state" element and resets buildingState even if
            // buildXML throws, so later body builds leave the users out.
            builder.closeElements("state", true); //$NON-NLS-1$
            buildingState = false;

        }
    }

    public boolean restoreState(SAXSupport parser, String namespaceURI,
            String localName, String qName, Attributes atts) {
        // A SAXException is turned into a false return instead of being passed to the caller.
        try {
            super.handleEmbedded(parser);
            return true;
        } catch (SAXException se) {
            return false;
        }
    }

    void overrideDSSID(String dssID) {
        super.overrideDSSID(dssID);
        // The users list receives the new DSS ID only if it has already been created or parsed.
        if (securityRoleUsers != null)
            securityRoleUsers.overrideDSSID(dssID);

    }

    void postSave() throws WebObjectsException {
        // Call save on role-user relationships
        if (securityRoleUsers != null) {
            // Users that were never accessed or parsed are not saved.
            securityRoleUsers.save();
        }
    }

    class ScrlHandler extends AbstractHandler {

        ScrlHandler(SAXSupport p) {
            super(p);
        }

		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {

            if (depth == 1) {  //Top level
                if (localName.equals("privileges")) {
                    // Only the exact value "1" means modified; an absent attribute or any other
                    // value gives false.
                    boolean modified = "1".equals(atts.getValue("modified")); //$NON-NLS-1$ //$NON-NLS-2$
                    // restore the saved modified flag after parsing the privileges
                    privileges.handlePrivileges(parser);
                    privileges.setModified(modified);
                } else if (localName.equals("u")) {
                    if (securityRoleUsers == null)
                        securityRoleUsers = (WebSecurityRoleUsersImpl) getSecurityRoleUsers();
                    securityRoleUsers.handleEmbeded(parser, atts);
                }
            }

        }
		
        @Override
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        }



    }
}
