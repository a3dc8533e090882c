package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebSecurityRoleUsers;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class exposes the security role users to a web server user through the web SDK.
 */
class WebSecurityRoleUsersImpl implements WebSecurityRoleUsers {
	
	private WebSecurityRoleImpl ownerRole = null;
	private WebObjectsFactory factory = null;
	private WebLinkItemsImpl userSRLinkItems = null;
	/**
	 * Maps a project ID to the ArrayList of users in that project. It is kept in step with
	 * userSRLinkItems by hand, so every add or remove must update both.
	 */
	private HashMap projectUserMap = null;

	/**
	 * The two flags are also set from the "populated" and "modified" attributes when the object is
	 * rebuilt from XML in SRHandler.
	 */
	boolean populated = false;
	boolean modified = false;
	
	/**
	 * One link cache is shared by every instance, and all role-user links are loaded and created
	 * through it.
	 */
	static WebLinkCache securityRoleLinkCache = WebLinkCaches.getInstance().getSecurityRoleLinkCache();
	static String trivialPSName =  "Trivial Property Set (for links)";
	static String existsPName = "Exists";
	/**
	 * Every new link gets this value for the "Exists" property of the trivial property set. Other
	 * code reads it as a marker, so it must stay unchanged.
	 */
	private static String existsPValue = "237";

	/**
	 * The "Exists" value every new security role link gets, for the links made from the user side.
	 */
	static String getExistsPValue() {
		return existsPValue;
	}
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebSecurityRoleUsersImpl";
	private boolean isSaveUpdatedLinks = false;
	
	/**
	 * constructor
	 * @param ownerRole the owner security role
	 * @param factory factory object
	 */
	public WebSecurityRoleUsersImpl(WebSecurityRoleImpl ownerRole,
			WebObjectsFactory factory) {
		this.ownerRole = ownerRole;
		this.factory = factory;
		this.projectUserMap = new HashMap();

	}
	
	/**
	 * Returns the flag indicating whether to save updated links or not.
	 * 
	 * @return true to save updated links, false otherwise.
	 */
	public boolean isSaveUpdatedLinks() {
		return isSaveUpdatedLinks;
	}
	
	/**
	 * Sets the flag that indicates whether to save updated links or not.
	 *
	 * @param doSaveUpdatedLinks Whether save updated links or not.
	 */
	public void setSaveUpdatedLinks(boolean doSaveUpdatedLinks) {
		this.isSaveUpdatedLinks = doSaveUpdatedLinks;
	}
	
	/**
	 * Adds a user to the security role for the specified project. Note: a call to save must be made
	 * to persist the changes to the backend.
	 * 
	 * @param project project for which to add a user
	 * @param user user to add to the security role
	 * @throws IllegalArgumentException
	 * @throws WebObjectsException 
	 */
	public void addUser(WebProject project, WebUserEntity user)
			throws IllegalArgumentException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addUser", "ENTRY", new Object[] {project, user});
		}
		try {
			// Loading first makes sure userSRLinkItems is not null. Loading later would also wipe
			// out the new link, because populate clears projectUserMap and resets modified.
			if (!populated)  {
				populate();
			}
			if (!user.isPopulated())
				user.populate();
			// The link key order is role, project, user. removeUser and removeAllUsers(project)
			// build the same triple to find the link again.
			WebObjectInfo[] keys = new WebObjectInfo[]{ownerRole, project, user};
			userSRLinkItems.add(keys).getPropertySets().getItemByName(trivialPSName).getItemByName(existsPName).setValue(existsPValue);
			
			// A user that is added twice appears twice in the list. Nothing here checks for
			// duplicates.
			if (projectUserMap.containsKey(project.getID()))
				((ArrayList)projectUserMap.get(project.getID())).add(user);
			else {
				ArrayList userList = new ArrayList();
				userList.add(user);
				projectUserMap.put(project.getID(), userList);
			}
			modified = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "addUser");
			}
		}
	}
	
	/**
	 * Returns the array of all the users related to the security role in the specified project.
	 * 
	 * @param project project to get members
	 * @return array of web server WebUserEntity objects
	 * @throws WebObjectsException 
	 */
	public WebUserEntity[] getUsers(WebProject project)
		throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUsers", "ENTRY", new Object[] {project});
		}
		ArrayList users = null;
		try {
			if (!populated)  {
				populate();
			}
			if(projectUserMap.containsKey(project.getID())) {
				users = ((ArrayList)projectUserMap.get(project.getID()));
			}
			// A project with no users gives null, not an empty array. Callers must check for null.
			if(users == null) {
				return null;
			}
			return (WebUserEntity[])users.toArray(new WebUserEntity[users.size()]);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getUsers", users);
			}
		}
	}
	
	/**
	 * Builds the XML for the user memberships of the security role, if they were modified or the role is new.
	 * 
	 * @param builder the builder to write to
	 * @throws UnsupportedOperationException operation not supported
	 */
	public void buildXMLBody(WebXMLBuilder builder)
		throws UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "buildXMLBody", "ENTRY", new Object[] {builder});
		}
		try {
			if (userSRLinkItems != null) {
				// Nothing is written while unmodified, unless the role is new; a new role must
				// send its links even with no changes.
				if (modified || ownerRole.isNew()) {
					builder.addChild("u");
					// These attributes are read back by the SRHandler constructor, so the two
					// sides must keep the same names and the "1"/"0" encoding.
					builder.addAttribute("populated", populated ? "1" : "0");
					builder.addAttribute("modified", modified ? "1" : "0");
	                builder.addChild("linkitems");
	                userSRLinkItems.buildEmbeddedXML(builder);
	                builder.closeElements("u", true);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "buildXMLBody");
			}
		}
	}
	
	/**
	 * Each key of every link, whether role, project or user, is registered as a dependent of the
	 * owner role.
	 */
	void buildOis(WebXMLBuilder builder) {
		if (userSRLinkItems != null) {
            for (int ix = 0; ix < userSRLinkItems.size(); ix++) {
                WebLinkItem item = (WebLinkItem)userSRLinkItems.get(ix);
                Enumeration keys = item.getKeys().elements();
                while (keys.hasMoreElements()) {
                    WebObjectInfoImpl key = (WebObjectInfoImpl)keys.nextElement();
                    ownerRole.addDependent(builder, key);
                }
            }
        }
	}
	
	/**
	 * The handler is created only for its side effects. Its constructor and callbacks write
	 * straight into this object's fields.
	 */
	void handleEmbeded(SAXSupport parser,  Attributes attributes ) {
		new SRHandler(parser, attributes);

	}
	
	/**
	 * If the links were never loaded, there is nothing to save. If they are unmodified, the save
	 * call to the server is skipped.
	 */
	void save() throws WebObjectsException {
		if (populated) {
			if (modified) {
				userSRLinkItems.save(this.isSaveUpdatedLinks);
			}
		}
	}
	
	void overrideDSSID(String dssID) {
		if (userSRLinkItems != null) {
			for (int ix = 0; ix < userSRLinkItems.size(); ix++) {
                WebLinkItem item = (WebLinkItem)userSRLinkItems.get(ix);
                WebSecurityRoleImpl childRole = (WebSecurityRoleImpl)item.getKeyByType(44);
                if (!childRole.getID().equals(dssID)) {
                	childRole.overrideDSSID(dssID);
                }
			}
		}
	}
	
	/**
	 * Loads the links which define user members related to this security role (for all projects). 
	 * 
	 * @throws WebObjectsException 
	 */
	void populate() throws WebObjectsException{
		// A new role has no links on the server yet, so it starts from an empty collection built
		// from the cached link definition.
		if(ownerRole.isNew()) {
			userSRLinkItems = new WebLinkItemsImpl(securityRoleLinkCache.getLink(factory.getIServerSession()), factory);
			projectUserMap.clear();
		} else {
			WebObjectInfo[] keys = new WebObjectInfo[]{ownerRole};
			userSRLinkItems = (WebLinkItemsImpl)securityRoleLinkCache.getItems(keys, factory.getIServerSession());
			projectUserMap.clear();
			for (int i=0; i<userSRLinkItems.size() ; i++) {
				WebLinkItem item = userSRLinkItems.get(i);
				// Each link is grouped by the ID of its project key. A link without a project key
				// would cause a NullPointerException here.
				WebProject project = (WebProject)item.getKeyByType(32);
				WebUserEntity user = (WebUserEntity)item.getKeyByType(34);
				if (projectUserMap.containsKey(project.getID()))
					((ArrayList)projectUserMap.get(project.getID())).add(user);
				else {
					ArrayList userList = new ArrayList();
					userList.add(user);
					projectUserMap.put(project.getID(), userList);
				}
			}
		}
		populated = true;
		// Loading throws away any unsaved changes, because both the links and the map are rebuilt
		// from the source.
		modified = false;
	}
	
	/**
	 * Retrieves the count of keys (number of projects in which this security role appears).
	 * 
	 * @return count of projects
	 * @throws WebObjectsException 
	 */
	public int size() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
		}
		int size = 0;
		try {
			if (!populated)  {
				populate();
			}
			// This counts distinct project IDs, not users. A project stays counted even after all
			// its users are removed with removeUser.
			size = projectUserMap.size();
			return size;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "size", size);
			}
		}
	}
	
	/**
	 * Returns an array of all the projects in which this security role appears.
	 * 
	 * @return array of web project objects
	 * @throws WebObjectsException 
	 */
	public WebProject[] getKeys() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getKeys", "ENTRY");
		}
		WebProject[] projects = null;
		try {
			if (!populated)  {
				populate();
			}
			// The map keys are project IDs, the values of project.getID(), not WebProject objects.
			projects = (WebProject[])projectUserMap.keySet().toArray(new WebProject[projectUserMap.keySet().size()]);
			return projects;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getKeys", projects);
			}
		}
	}

	/**
	 * Removes all members from the security role for all projects. Note: a call to save must be made to persist
     * the changes to the backend.
	 * @throws WebObjectsException 
	 */
	public void removeAllUsers()
		throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "removeAllUsers", "ENTRY");
		}
		try {
			if (!populated)  {
				populate();
			}
			// clear all members
			userSRLinkItems.clear();
			projectUserMap.clear();
			modified = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "removeAllUsers");
			}
		}
	}
	
	/**
	 * Removes all members from the security role for the specified project. Note: a call to save must be made to persist
     * the changes to the backend.
	 * @throws WebObjectsException 
	 */
	public void removeAllUsers(WebProject project)
		throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "removeAllUsers", "ENTRY", new Object[] {project});
		}
		try {
			if (!populated)  {
				populate();
			}
			// clear all members
			ArrayList userList = (ArrayList)projectUserMap.remove(project.getID());
			if (userList != null) {
				for (int i = 0; i < userList.size(); i++) {
					WebObjectInfo[] keys = new WebObjectInfo[]{ownerRole, project, (WebObjectInfo)userList.get(i)};
					userSRLinkItems.remove(keys);
					modified = true;
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "removeAllUsers");
			}
		}
	}

	/**
	 * Removes a given user from the security role for the specified project. Note: a call to save must be made to 
     * persist the changes to the backend.
	 * @throws WebObjectsException 
	 */
	public void removeUser(WebProject project, WebUserEntity user)
		throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "removeUser", "ENTRY", new Object[] {project});
		}
		try {
			if (!populated)  {
				populate();
			}
			WebObjectInfo[] keys = new WebObjectInfo[]{ownerRole, project, user};
			userSRLinkItems.remove(keys);
			modified = true;
			
			// remove it from the project user map
			ArrayList userList = (ArrayList)projectUserMap.get(project.getID());
			if (userList != null) {
				// The loop runs backwards so that removing an item does not skip the next one.
				// Every entry with a matching ID is removed, duplicates included.
				for (int i = userList.size() - 1; i >= 0; i--) {
					if((((WebUserEntity)userList.get(i))).getID().equals(user.getID())) {
						userList.remove(i);
					}
                }
            }
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "removeUser");
			}
		}
	}

	
	// **********************************************
	// SAX handler to process load from compact dssxml
	class SRHandler extends AbstractHandler {

		SRHandler(SAXSupport parser, Attributes attributes) {
			super(parser);
	         // These values come from buildXMLBody's attributes. A missing attribute gives false.
	         populated = "1".equals(attributes.getValue("populated"));
	         modified = "1".equals(attributes.getValue("modified"));
		}

	     protected void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	         // Depth 1 means a direct child of the "u" element written by buildXMLBody.
	         if (depth == 1) {
	             //linkitems
	             if ("linkitems".equals(localName)) {
	                 try {
						userSRLinkItems = new WebLinkItemsImpl(securityRoleLinkCache.getLink(factory.getIServerSession()), factory);
					} catch (WebObjectsException e) {
						throw new SAXException(e);
					}
	                 userSRLinkItems.handleEmbedded(parser);
	             }
	         }
	     }

		 protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
			 if (depth == 0) {
	             //</u>
				 projectUserMap.clear();
				 for (int i=0; i<userSRLinkItems.size(); i++) {
					 WebLinkItem item = userSRLinkItems.get(i);
					 WebProject project = (WebProject)item.getKeyByType(32);
					 WebUserEntity user = (WebUserEntity)item.getKeyByType(34);
					 if (projectUserMap.containsKey(project.getID()))
						 ((ArrayList)projectUserMap.get(project.getID())).add(user);
					 else {
						 ArrayList userList = new ArrayList();
						 userList.add(user);
						 projectUserMap.put(project.getID(), userList);
					 }
				 }
			 }
		 }
	}
	
}
