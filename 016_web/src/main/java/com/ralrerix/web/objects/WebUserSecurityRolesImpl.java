/*
 * Keeps two views of the same role assignments in step: the link items, which go to the server and
 * into the state XML, and the project-keyed maps that the getters read. Every public method loads
 * the links lazily through ensurePopulated before reading. addRole and removeRole change the
 * links, the maps, the modified flag and the owner's privileges together, so the two views do not
 * drift apart. State round-trips through buildXMLBody and SRHandler, which rebuilds the maps from
 * the restored links once the "sr" element ends.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserSecurityRoles;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The security roles a user or user group holds, per project. They are the security role links
 * (role, project, user) of the link cache shared with WebSecurityRoleUsersImpl, loaded for the user
 * on first use; the full privilege list of the user follows every role added or removed.
 */
class WebUserSecurityRolesImpl implements WebUserSecurityRoles {

    private WebUserEntityImpl ownerUser;
    private WebObjectsFactory factory;
    /**
     * Null until populate or SRHandler sets it; buildOis, buildXMLBody and overrideDSSID do
     * nothing while it is null.
     */
    private WebLinkItemsImpl roleLinkItems;

    /** the projects by ID, in the order their first role was met */
    private Map<String, WebProject> projects = new LinkedHashMap<String, WebProject>();

    /** the roles of each project, by project ID */
    private Map<String, List<WebSecurityRole>> projectRoleMap = new LinkedHashMap<String, List<WebSecurityRole>>();

    /**
     * Both flags are written to the "sr" attributes and read back, so a restored object with
     * populated set does not query the server again.
     */
    boolean populated = false;
    /**
     * Set by addRole and removeRole; only populate clears it.
     */
    boolean modified = false;

    WebUserSecurityRolesImpl(WebUserEntityImpl ownerUser, WebObjectsFactory factory) {
        this.ownerUser = ownerUser;
        this.factory = factory;
    }

    /**
     * Loads the role links of the user; a new or copied user has none on the server yet.
     */
    void populate() throws WebObjectsException {
        WebLinkCache cache = WebSecurityRoleUsersImpl.securityRoleLinkCache;
        // These users start from an empty link set built on the cache's link, so no query goes to
        // the server.
        if (ownerUser.isNewUser() || ownerUser.isCopiedUser()) {
            roleLinkItems = new WebLinkItemsImpl(cache.getLink(factory.getIServerSession()), factory);
        } else {
            roleLinkItems = (WebLinkItemsImpl) cache.getItems(new WebObjectInfo[] { ownerUser },
                    factory.getIServerSession());
        }
        fillMaps();
        populated = true;
        // populate always resets modified to false.
        modified = false;
    }

    private void ensurePopulated() throws WebObjectsException {
        if (!populated) {
            populate();
        }
    }

    /**
     * Both maps are cleared first, so a second call rebuilds the same state; each link gives its
     * key of type 32 as the project and of type 44 as the role.
     */
    private void fillMaps() {
        projects.clear();
        projectRoleMap.clear();
        for (int i = 0; i < roleLinkItems.size(); i++) {
            WebLinkItem item = roleLinkItems.get(i);
            record((WebProject) item.getKeyByType(32), (WebSecurityRole) item.getKeyByType(44));
        }
    }

    /**
     * The first role of a project creates its list and registers the project, so both maps always
     * hold the same keys, in first-seen order. record does no duplicate check; addRole makes that
     * check before calling it.
     */
    private void record(WebProject project, WebSecurityRole role) {
        String key = projectKey(project);
        List<WebSecurityRole> roles = projectRoleMap.get(key);
        if (roles == null) {
            roles = new ArrayList<WebSecurityRole>();
            projectRoleMap.put(key, roles);
            projects.put(key, project);
        }
        roles.add(role);
    }

    /**
     * A null project maps to the empty key, so roles without a project share one entry, and
     * getKeys then returns null among the projects.
     */
    private static String projectKey(WebProject project) {
        return project == null ? "" : project.getID();
    }

    /**
     * Matching by identity and then by ID finds a different instance of the same role; a listed
     * role with a null ID matches only itself.
     */
    private static int indexOf(List<WebSecurityRole> roles, WebSecurityRole role) {
        for (int i = 0; i < roles.size(); i++) {
            WebSecurityRole r = roles.get(i);
            if (r == role || (r.getID() != null && r.getID().equals(role.getID()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the roles of the project with the given one.
     */
    @Deprecated
    public void put(WebProject aKey, WebSecurityRole aValue) throws IllegalArgumentException, WebObjectsException {
        // Removing first leaves the given role as the only one: each old role's privileges are
        // dropped before addRole grants the new one's.
        removeAllRoles(aKey);
        addRole(aKey, aValue);
    }

    /**
     * The first role of the project, or null.
     */
    @Deprecated
    public WebSecurityRole get(WebProject aKey) throws WebObjectsException {
        // The first role is the earliest one recorded for that project.
        WebSecurityRole[] roles = getRoles(aKey);
        return roles.length > 0 ? roles[0] : null;
    }

    @Deprecated
    public void remove(WebProject aKey) throws WebObjectsException {
        removeAllRoles(aKey);
    }

    @Deprecated
    public void clear() throws WebObjectsException {
        removeAllRoles();
    }

    public WebProject[] getKeys() throws WebObjectsException {
        ensurePopulated();
        return projects.values().toArray(new WebProject[projects.size()]);
    }

    /**
     * Counts projects, not roles: two roles in one project give 1.
     */
    public int size() throws WebObjectsException {
        ensurePopulated();
        return projectRoleMap.size();
    }

    public void addRole(WebProject aKey, WebSecurityRole aRole) throws IllegalArgumentException, WebObjectsException {
        // Null is rejected before anything is loaded.
        if (aRole == null) {
            throw new IllegalArgumentException("The security role is null.");
        }
        ensurePopulated();
        List<WebSecurityRole> roles = projectRoleMap.get(projectKey(aKey));
        // A role already held is a no-op: no new link, no modified flag and no privilege change.
        if (roles != null && indexOf(roles, aRole) >= 0) {
            return;
        }
        // The link's keys are role, project and user, in that order; its exists property gets the
        // value WebSecurityRoleUsersImpl uses for that property.
        roleLinkItems.add(new WebObjectInfo[] { aRole, aKey, ownerUser })
                .getPropertySets().getItemByName(WebSecurityRoleUsersImpl.trivialPSName)
                .getItemByName(WebSecurityRoleUsersImpl.existsPName).setValue(WebSecurityRoleUsersImpl.getExistsPValue());
        record(aKey, aRole);
        modified = true;
        // Privileges change last, once the link and the maps hold the role.
        ownerUser.addRolePrivileges(aRole, aKey);
    }

    public WebSecurityRole[] getRoles(WebProject aKey) throws WebObjectsException {
        ensurePopulated();
        List<WebSecurityRole> roles = projectRoleMap.get(projectKey(aKey));
        if (roles == null) {
            return new WebSecurityRole[0];
        }
        // A new array is returned, so callers such as removeAllRoles can loop over it while
        // removeRole shrinks the live list.
        return roles.toArray(new WebSecurityRole[roles.size()]);
    }

    /**
     * The roles the user holds in the project through its parent groups, and their parents in
     * turn; each group is visited once.
     */
    public List<WebSecurityRoleRecord> getInheritedSecurityRoles(WebProject aForProject) throws WebObjectsException {
        List<WebSecurityRoleRecord> result = new ArrayList<WebSecurityRoleRecord>();
        // The visited list of group IDs makes a group reached by two paths add its roles once and
        // stops cycles in the parent graph.
        collectInherited(ownerUser, aForProject, result, new ArrayList<String>());
        return result;
    }

    private static void collectInherited(WebUserEntity entity, WebProject project,
            List<WebSecurityRoleRecord> result, List<String> visited) throws WebObjectsException {
        // The walk is depth-first. Example: a user in groups A and B, both members of C, yields
        // A's roles, then C's, then B's; C is skipped the second time.
        Enumeration parents = entity.getParents().elements();
        while (parents.hasMoreElements()) {
            WebUserEntity parent = (WebUserEntity) parents.nextElement();
            if (visited.contains(parent.getID())) {
                continue;
            }
            visited.add(parent.getID());
            // Each parent's roles come from its own roles object, which loads its links on first
            // use.
            WebSecurityRole[] roles = parent.getSecurityRoles().getRoles(project);
            for (int i = 0; i < roles.length; i++) {
                result.add(new InheritedRole(roles[i], project, parent));
            }
            collectInherited(parent, project, result, visited);
        }
    }

    public void removeRole(WebProject aKey, WebSecurityRole aRole) throws WebObjectsException {
        ensurePopulated();
        List<WebSecurityRole> roles = projectRoleMap.get(projectKey(aKey));
        // A role not held, or a project without roles, returns with nothing changed.
        int index = roles == null ? -1 : indexOf(roles, aRole);
        if (index < 0) {
            return;
        }
        WebSecurityRole removed = roles.remove(index);
        // An emptied project is dropped from both maps, so size and getKeys count only projects
        // that still hold a role.
        if (roles.isEmpty()) {
            projectRoleMap.remove(projectKey(aKey));
            projects.remove(projectKey(aKey));
        }
        // The stored instance is used, which is the one the link was built with or loaded from.
        roleLinkItems.remove(new WebObjectInfo[] { removed, aKey, ownerUser });
        modified = true;
        ownerUser.removeRolePrivileges(removed, aKey);
    }

    public void removeAllRoles(WebProject aKey) throws WebObjectsException {
        // getRoles gives a copy, so the loop is not disturbed by removeRole changing the live
        // list.
        WebSecurityRole[] roles = getRoles(aKey);
        for (int i = 0; i < roles.length; i++) {
            removeRole(aKey, roles[i]);
        }
    }

    public void removeAllRoles() throws WebObjectsException {
        // getKeys likewise returns a copy of the projects.
        WebProject[] keys = getKeys();
        for (int i = 0; i < keys.length; i++) {
            removeAllRoles(keys[i]);
        }
    }

    /**
     * Gives the user's key of every link the new ID, as when a copied user is saved.
     */
    void overrideDSSID(String dssID) {
        if (roleLinkItems != null) {
            for (int i = 0; i < roleLinkItems.size(); i++) {
                WebObjectInfoImpl user = (WebObjectInfoImpl) roleLinkItems.get(i).getKeyByType(34);
                // The owner object itself is left alone; only separate user keys carrying another
                // ID are rewritten.
                if (user != null && user != ownerUser && !dssID.equals(user.getID())) {
                    user.overrideDSSID(dssID);
                }
            }
        }
    }

    /**
     * Every key of every link, role, project or user, is a dependent of the owner.
     */
    void buildOis(WebXMLBuilder builder) {
        if (roleLinkItems != null) {
            for (int i = 0; i < roleLinkItems.size(); i++) {
                Enumeration keys = roleLinkItems.get(i).getKeys().elements();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    // Every key except the owner itself, repeats included, is passed to
                    // addDependent.
                    if (key != ownerUser) {
                        ownerUser.addDependent(builder, (WebObjectInfoImpl) key);
                    }
                }
            }
        }
    }

    /**
     * Writes the "sr" element handleEmbeded reads back: the flags and the links. Nothing is written
     * before the links were loaded.
     */
    void buildXMLBody(WebXMLBuilder builder, int howMuchState) {
        if (roleLinkItems == null) {
            return;
        }
        // SRHandler expects this exact shape: the flags as attributes of "sr", then the links
        // inside a "linkitems" child; closeElements closes up to "sr".
        builder.addChild("sr");
        builder.addAttribute("populated", populated ? "1" : "0");
        builder.addAttribute("modified", modified ? "1" : "0");
        builder.addChild("linkitems");
        roleLinkItems.buildEmbeddedXML(builder);
        builder.closeElements("sr", true);
    }

    void handleEmbeded(SAXSupport parser, Attributes attributes) {
        new SRHandler(parser, attributes);
    }

    private class SRHandler extends AbstractHandler {

        SRHandler(SAXSupport parser, Attributes attributes) {
            super(parser);
            // Any value but "1", a missing attribute included, reads as false.
            populated = "1".equals(attributes.getValue("populated"));
            modified = "1".equals(attributes.getValue("modified"));
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            if (depth == 1 && "linkitems".equals(localName)) {
                try {
                    // The restored links replace any current ones; the exception is wrapped
                    // because a SAX callback may only throw SAXException.
                    roleLinkItems = new WebLinkItemsImpl(
                            WebSecurityRoleUsersImpl.securityRoleLinkCache.getLink(factory.getIServerSession()), factory);
                } catch (WebObjectsException e) {
                    throw new SAXException(e);
                }
                roleLinkItems.handleEmbedded(parser);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Depth 0 here is the end of "sr" itself; the maps are rebuilt only when links were
            // read.
            if (depth == 0 && roleLinkItems != null) {
                fillMaps();
            }
        }
    }

    /**
     * A role held through a parent group.
     */
    private static class InheritedRole implements WebSecurityRoleRecord {
        private final WebSecurityRole role;
        private final WebProject project;
        private final WebUserEntity group;

        /**
         * toString gives "role (project, group)", with an empty project name for a null project.
         */
        InheritedRole(WebSecurityRole role, WebProject project, WebUserEntity group) {
            this.role = role;
            this.project = project;
            this.group = group;
        }

        public String toString() {
            return role.getName() + " (" + (project == null ? "" : project.getName()) + ", "
                    + group.getName() + ")";
        }
    }
}
