/*
 * Tracks which users hold the owning security role in each project, keeping two views of one set
 * of data in step: a collection of link items keyed by role, project and user, which is what gets
 * saved, and a map from project ID to the users listed for that project. Each public query or
 * change method other than buildXMLBody loads lazily through populate the first time, which either
 * starts an empty link set for a new role or fetches the role's links from the shared
 * security-role link cache and regroups them by project. Changes set the modified flag, and save
 * writes the links only when both populated and modified are set. buildXMLBody writes the flags
 * and links as XML, and handleEmbeded reads that form back through SRHandler, which rebuilds the
 * map when its element closes.
 */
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

/* package */
class WebSecurityRoleUsersImpl implements WebSecurityRoleUsers
{
    /**
     * The role whose links are held here; it is the first key of every link built below and the
     * only filter used when links are fetched.
     */
    private WebSecurityRoleImpl ownerRole = null;
    private WebObjectsFactory factory = null;
    /**
     * Stays null until populate or SRHandler builds it, which is why buildXMLBody, buildOis and
     * overrideDSSID check for null first.
     */
    private WebLinkItemsImpl userSRLinkItems = null;
    // project ID -> list of users of that project
    private HashMap projectUserMap = null;

    /**
     * populated guards the lazy load; modified is set by every change method, cleared by populate
     * and restored by SRHandler, and save needs both to be true.
     */
    boolean populated = false;
    boolean modified = false;


    /**
     * Static, so one link cache is shared by all instances and used both to fetch existing links
     * and to get the link definition for an empty collection.
     */
    static WebLinkCache securityRoleLinkCache =
            WebLinkCaches.getInstance().getSecurityRoleLinkCache();

    /**
     * Property set and property written into each new link by addUser; existsPValue is the value
     * stored there to mark that the link exists.
     */
    static String trivialPSName = "Trivial Property Set (for links)";
    static String existsPName = "Exists";
    private static String existsPValue = "237";

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebSecurityRoleUsersImpl";

    /**
     * The map starts empty and the link collection stays null, so nothing is fetched until a
     * method needs it.
     */
    public WebSecurityRoleUsersImpl(WebSecurityRoleImpl ownerRole, WebObjectsFactory factory)
    {
        this.ownerRole = ownerRole;
        this.factory = factory;

        projectUserMap = new HashMap();
    }

    /**
     * Adds the User to the collection (list) of Project and User pairs
     * for which the SecurityRole is defined.
     *
     * @param webProject WebProject
     * @param user WebUserEntity
     */

    public void addUser(WebProject webProject, WebUserEntity user)
            throws IllegalArgumentException, WebObjectsException
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addUser", "ENTRY",
                    new Object[]{webProject, user});
        }

        try {
            // Must run before userSRLinkItems is used, since it is null until populate creates it.
            if (!populated)
                populate();

            user.populate();

            // Keys are always ordered role, project, user; removeUser and
            // removeAllUsers(WebProject) build the same order to find the link to remove.
            WebObjectInfo[] keys = new WebObjectInfo[3];
            keys[0] = this.ownerRole;
            keys[1] = webProject;
            keys[2] = user;
            WebLinkItem webLinkItem = userSRLinkItems.add(keys);

            // Add a Trivial property set simply to indicate existence of link
            WebPropertySets psets = webLinkItem.getPropertySets();
            WebPropertySet pset = psets.getItemByName(trivialPSName);
            WebPropertyValues pvalues = pset.getItemByName(existsPName);
            pvalues.setValue(existsPValue);

            // The map is keyed by project ID, not the project object; adding the same user twice
            // appends a second entry to that project's list.
            if (projectUserMap.containsKey(webProject.getID()))
            {
                ArrayList users = (ArrayList)projectUserMap.get(webProject.getID());
                users.add(user);
            }
            else
            {
                ArrayList users = new ArrayList();
                users.add(user);
                projectUserMap.put(webProject.getID(), users);
            }

            this.modified = true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addUser");
            }
        }
    }

    /**
     * From the collection (list) of Project objects and User pairs
     * for which the SecurityRole is defined, return all the Users for
     * the given Project, or <code>null</code> if the Project is not
     * found.
     *
     * @param webProject WebProject
     * @return WebUserEntity[]
     */

    public WebUserEntity[] getUsers(WebProject webProject)
            throws WebObjectsException
    {

        // Returns null only when the project ID has no entry at all; after removeUser takes out a
        // project's last user the empty list remains, so an empty array comes back instead.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUsers", "ENTRY",
                    new Object[]{webProject});
        }

        ArrayList users = null;
        try {
            if (!populated)
                populate();

            if (projectUserMap.containsKey(webProject.getID()))
                users = (ArrayList)projectUserMap.get(webProject.getID());

            if (users == null)
                return null;
            else {
                // The array is a new copy, so changing it does not change the list held in the
                // map.
                WebUserEntity[] usersArray = new WebUserEntity[users.size()];
                usersArray = (WebUserEntity[]) users.toArray (usersArray);
                return usersArray;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getUsers", users);
            }
        }
    }

    public void buildXMLBody(WebXMLBuilder builder) throws UnsupportedOperationException
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "buildXMLBody", "ENTRY",
                    new Object[]{builder});
        }
        try {
            // Writes nothing when links were never loaded, or when nothing changed and the role
            // already exists; a new role with loaded links is written even if unmodified.
            if (userSRLinkItems == null || (!modified && !ownerRole.isNew())) {
                return;
            }

            builder.addChild("u");
            // Both flags are written as "1" or "0" so SRHandler can restore them when this XML is
            // read back.
            builder.addAttribute("populated",populated?"1":"0");
            builder.addAttribute("modified",modified?"1":"0");
            //Build properties
            builder.addChild("linkitems");
            userSRLinkItems.buildEmbeddedXML(builder);
            builder.closeElements("u", true);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "buildXMLBody");
            }
        }
    }

    /**
     * Registers every key object of every link, including the role itself, as a dependent of the
     * owner role; does nothing if links were never loaded.
     */
    void buildOis(WebXMLBuilder builder){
        if (userSRLinkItems != null)
        for (int iLink = 0, linkSize = userSRLinkItems.size(); iLink < linkSize; ++iLink){
            WebLinkItem item = userSRLinkItems.get(iLink);
            for (Enumeration webObjectsEn = item.getKeys().elements(); webObjectsEn.hasMoreElements();){
                WebObjectInfoImpl webObjectInfo = (WebObjectInfoImpl) webObjectsEn.nextElement();
                ownerRole.addDependent(builder,webObjectInfo);
            }
        }
    }

    /**
     * The SRHandler constructor sets populated and modified from attrs at once, before any child
     * element is parsed.
     */
    void handleEmbeded(SAXSupport parser, Attributes attrs) {
         new SRHandler(parser, attrs);
    }

    /**
     * If nothing was loaded or changed, nothing is sent; note that populate clears modified, so
     * only changes made after loading are saved.
     */
    void save() throws WebObjectsException {
        if (populated && modified)
            userSRLinkItems.save();
    }

    /**
     * Only links whose role key has a different ID from dssID are changed; links already carrying
     * that ID are left as they are.
     */
    void overrideDSSID(String dssID) {
        if (userSRLinkItems != null)
            for (int iLink = 0, linkSize = userSRLinkItems.size(); iLink < linkSize; ++iLink) {
                WebLinkItem item = userSRLinkItems.get(iLink);
                // 44: security role key
                WebSecurityRoleImpl tempDest = (WebSecurityRoleImpl)(item.getKeyByType(44));
                if (!tempDest.getID().equals (dssID))
                {
                    tempDest.overrideDSSID (dssID);
                }

            }
    }

    /**
     * Replaces the link collection and clears the map and modified flag, so any unsaved changes
     * are dropped; callers here only invoke it while populated is false.
     */
    void populate() throws WebObjectsException {
        if (ownerRole.isNew())
        {
            // A new role has no stored links, so an empty collection is created from the cache's
            // link definition instead of being fetched.
            userSRLinkItems = new WebLinkItemsImpl(securityRoleLinkCache.getLink(factory.getIServerSession()), factory);
            projectUserMap.clear();
        }
        else
        {
            // Filtering on the role alone returns its links across every project and user.
            WebObjectInfo[] filter = new WebObjectInfo[1];
            filter[0] = ownerRole;
            userSRLinkItems = (WebLinkItemsImpl) securityRoleLinkCache.getItems(filter,
                factory.getIServerSession());

            projectUserMap.clear();
            // Groups users by project ID; for example links (R,P1,U1), (R,P1,U2) and (R,P2,U1)
            // give P1 mapped to [U1, U2] and P2 mapped to [U1].
            for (int iLink = 0, linkSize = userSRLinkItems.size(); iLink < linkSize; ++iLink)
            {
                WebLinkItem item = userSRLinkItems.get(iLink);
                // 32: project key, 34: user key
                WebProject tempDest1 =
                    (WebProject)item.getKeyByType(32);
                WebUserEntity tempDest2 =
                    (WebUserEntity)item.getKeyByType(34);
                if (projectUserMap.containsKey(tempDest1.getID()))
                {
                    ArrayList users = (ArrayList)projectUserMap.get(tempDest1.getID());
                    users.add(tempDest2);
                }
                else
                {
                    ArrayList users = new ArrayList();
                    users.add(tempDest2);
                    projectUserMap.put(tempDest1.getID(), users);
                }
            }
        }
        populated = true;
        modified = false;
    }

    /**
     * Returns the number of projects for user/security role
     * at the top level.
     */
    public int size() throws WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
        }

        int s = 0;

        try {
            if (!populated)
                populate();
            // Counts distinct project IDs, not users: two users in one project and one in another
            // give 2.
            s = projectUserMap.size();
        return s;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "size", Integer.valueOf(s));
            }
        }
    }


    /**
     * Get all keys, namely WebProjects.
     */
    public WebProject[] getKeys() throws WebObjectsException
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getKeys", "ENTRY");
        }

        WebProject[] is = null;

        try {
            if (!populated)
                populate();
            is = new WebProject[projectUserMap.keySet().size()];
            is = (WebProject[])projectUserMap.keySet().toArray(is);
        return is;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getKeys", is);
            }
        }
    }

    /**
     * Remove ALL Users from all Projects in the list if the User
     * is defined for the given SecurityRole.
     *
     */

    public void removeAllUsers()
            throws WebObjectsException
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "removeAllUsers", "ENTRY");
        }

        try {
            if (!populated)
                populate();

            // Both views are emptied together, and modified is set even when there was nothing to
            // remove.
            userSRLinkItems.clear();
            projectUserMap.clear();

            this.modified = true;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "removeAllUsers");
            }
        }
    }


    /**
     * Remove ALL Users from the collection (list) of Project objects
     * and User pairs for which the Security Role is defined.
     *
     */

    public void removeAllUsers(WebProject webProject)
            throws WebObjectsException
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "removeAllUsers", "ENTRY",
                    new Object[]{webProject});
        }

        try {
            if (!populated)
                populate();

            // Removing the map entry first supplies the list of users whose links must go; for a
            // project with no entry nothing is removed and modified stays unchanged.
            ArrayList users = (ArrayList) projectUserMap.remove(webProject.getID());

            if (users != null)
            {
                for (int i = 0; i < users.size(); i++)
                {
                    WebObjectInfo[] keys = new WebObjectInfo[3];
                    keys[0] = this.ownerRole;
                    keys[1] = webProject;
                    keys[2] = (WebObjectInfo)users.get(i);
                    userSRLinkItems.remove(keys);

                    this.modified = true;

                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "removeAllUsers");
            }
        }
    }

    /**
     * Remove the User from the collection (list) of Projects and User pairs
     * for which the SecurityRole is defined.
     *
     * @param webProject WebProject
     * @param user WebUserEntity
     */

    public void removeUser(WebProject webProject, WebUserEntity user)
            throws WebObjectsException
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "removeUser", "ENTRY",
                    new Object[]{webProject});
        }

        try {
            if (!populated)
                populate();

            WebObjectInfo[] keys = new WebObjectInfo[3];
            keys[0] = this.ownerRole;
            keys[1] = webProject;
            keys[2] = user;

            // The link is removed and modified is set even when the user is not listed for that
            // project.
            userSRLinkItems.remove(keys);
            this.modified = true;

            ArrayList users = (ArrayList) projectUserMap.get(webProject.getID());

            if (users != null)
            {
                // Walking backwards lets remove(i) run without skipping the next element; matching
                // on ID removes every entry for that user, including duplicates from repeated
                // addUser calls, and leaves the project entry in place even if its list empties.
                for (int i = users.size() - 1; i >= 0; i--)
                {
                    if (((WebUserEntity)users.get(i)).getID().equals(user.getID()))
                        users.remove(i);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "removeUser");
            }
        }
    }

    class SRHandler extends AbstractHandler
    {
        SRHandler(SAXSupport parser, Attributes attrs) {
            super(parser);
            // Only the exact value "1" counts as true, so a missing attribute gives false.
            populated = "1".equals(attrs.getValue("populated"));
            modified = "1".equals(attrs.getValue("modified"));

        }

        protected void doStartElement(String uri, String name, String qname,
                                      Attributes hAttributes) throws SAXException {
            // depth 1 means a direct child of this handler's element; a fresh link collection is
            // created and the rest of the linkitems element is handed to it to parse.
            if (depth == 1)
            {
                if ("linkitems".equals(name))
                {
                    try {
                        userSRLinkItems = new WebLinkItemsImpl(securityRoleLinkCache.getLink(factory.getIServerSession()), factory);
                    } catch (WebObjectsException e) {
                        // Wrapped because SAX callbacks may only throw SAXException.
                        throw new SAXException(e);
                    }
                    userSRLinkItems.handleEmbedded(parser);
                }
            }
        }

        protected void doEndElement(String uri, String name, String qname
        ) throws SAXException {
            // depth 0 is the close of this handler's own element, when all links have been parsed;
            // the map is rebuilt from them with the same grouping populate uses.
            if (depth == 0)
            {
                projectUserMap.clear();
                for (int iLink = 0, linkSize = userSRLinkItems.size(); iLink < linkSize; ++iLink)
                {
                    WebLinkItem item = userSRLinkItems.get(iLink);
                    // 32: project key, 34: user key
                    WebProject tempDest1 =
                        (WebProject)item.getKeyByType(32);
                    WebUserEntity tempDest2 =
                        (WebUserEntity)item.getKeyByType(34);
                    if (projectUserMap.containsKey(tempDest1.getID()))
                    {
                        ArrayList users = (ArrayList)projectUserMap.get(tempDest1.getID());
                        users.add(tempDest2);
                    }
                    else
                    {
                        ArrayList users = new ArrayList();
                        users.add(tempDest2);
                        projectUserMap.put(tempDest1.getID(), users);
                    }
                }

            } // end if depth 0
        } // end doEndElement
    } // end SRHandler

} // end class
