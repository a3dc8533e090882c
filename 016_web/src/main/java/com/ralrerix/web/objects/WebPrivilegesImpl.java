package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.objects.admin.users.WebPrivilegeOrigin;
import com.ralrerix.web.objects.admin.users.WebPrivileges;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A list of privileges of a user, a group or a security role (the owner user is null for a
 * role), kept in the order they were added; at most one entry per privilege type.
 */
class WebPrivilegesImpl implements WebPrivileges {

    WebObjectsFactory factory;

    /**
     * The user or group the privileges belong to; null for the privileges of a security role.
     */
    WebUserEntityImpl ownerUser;

    List<WebPrivilegeEntry> privilegeList = new ArrayList<WebPrivilegeEntry>();

    WebPrivilegesImpl(WebObjectsFactory factory, WebUserEntityImpl ownerUser) {
        this.factory = factory;
        this.ownerUser = ownerUser;
    }

    public int size() {
        refreshIfStale();
        return privilegeList.size();
    }

    public WebPrivilegeEntry get(int index) {
        refreshIfStale();
        return privilegeList.get(index);
    }

    public WebPrivilegeEntry getItemByType(int privilegeType) {
        refreshIfStale();
        for (int i = 0; i < privilegeList.size(); i++) {
            if (privilegeList.get(i).getType() == privilegeType) {
                return privilegeList.get(i);
            }
        }
        return null;
    }

    public boolean includes(int privilegeType) {
        return getItemByType(privilegeType) != null;
    }

    // ///// The full privileges of a user or group: every privilege with the origins it comes from
    // (granted locally, inherited from a parent group, or granted by a security role in a project).

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebPrivilegesImpl";

    /** set when the full list no longer reflects the owner; it is built again on the next read */
    private boolean isStale = false;

    /** the project the full list was built for; null for all projects */
    private WebProject fullListProject;

    /** whether the full list leaves out the privileges granted by security roles */
    private boolean ignoreRoles;

    void setIsStale(boolean isStale) {
        this.isStale = isStale;
    }

    /**
     * Builds the full privileges of the owner for the project (null for all projects): its local
     * privileges, those of its parent groups and those of its security roles.
     */
    void populateFullPrivileges(WebProject project) throws WebObjectsException {
        fullListProject = project;
        ignoreRoles = false;
        buildFullList();
    }

    /**
     * Builds the privileges that count for licensing; with <code>ignoreUserSecRole</code> those
     * granted by security roles are left out.
     */
    void populateLicensingPrivileges(boolean ignoreUserSecRole) throws WebObjectsException {
        fullListProject = null;
        ignoreRoles = ignoreUserSecRole;
        buildFullList();
    }

    private void buildFullList() throws WebObjectsException {
        isStale = false;
        privilegeList.clear();
        if (ownerUser == null) {
            return;
        }
        fixLocalPrivileges((WebEditablePrivilegesImpl) ownerUser.getLocalPrivileges());
        fixFullPrivilegesForParents();
        if (!ignoreRoles) {
            fixFullPrivilegesForRoles();
        }
    }

    /**
     * Rebuilds the stale list before it is read.
     */
    private void refreshIfStale() {
        if (isStale) {
            try {
                buildFullList();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "refreshIfStale",
                        "unable to rebuild the full privilege list", e);
            }
        }
    }

    /**
     * Replaces the local origins of the list with the privileges of the given local set.
     */
    void fixLocalPrivileges(WebEditablePrivilegesImpl localPrivileges) {
        clearLocalPrivileges();
        for (int i = 0; i < localPrivileges.size(); i++) {
            addLocalPrivilege(localPrivileges.get(i).getType());
        }
    }

    void addLocalPrivilege(int type) {
        addOrigin(type, new WebPrivilegeOriginImpl(ownerUser, null, null, false));
    }

    void removeLocalPrivilege(int type) {
        WebPrivilegeEntryImpl entry = (WebPrivilegeEntryImpl) findEntry(type);
        if (entry != null) {
            removeOrigins(entry, ORIGIN_LOCAL, null, null);
        }
    }

    void clearLocalPrivileges() {
        removeOrigins(ORIGIN_LOCAL, null, null);
    }

    /**
     * Replaces the inherited origins with those of the owner's current parent groups.
     */
    void fixFullPrivilegesForParents() throws WebObjectsException {
        removeOrigins(ORIGIN_INHERITED, null, null);
        if (ownerUser == null) {
            return;
        }
        Enumeration parents = ownerUser.getParents().elements();
        while (parents.hasMoreElements()) {
            addParentPrivileges((WebUserEntity) parents.nextElement());
        }
    }

    /**
     * Replaces the role origins with those of the owner's current security roles.
     */
    void fixFullPrivilegesForRoles() throws WebObjectsException {
        removeOrigins(ORIGIN_ROLE, null, null);
        if (ownerUser == null || ignoreRoles) {
            return;
        }
        WebProject[] projects = ownerUser.getSecurityRoles().getKeys();
        for (int i = 0; i < projects.length; i++) {
            if (fullListProject != null && !fullListProject.equals(projects[i])) {
                continue;
            }
            WebSecurityRole[] roles = ownerUser.getSecurityRoles().getRoles(projects[i]);
            for (int j = 0; j < roles.length; j++) {
                addSecurityRolePrivileges(roles[j], projects[i]);
            }
        }
    }

    /**
     * Adds the privileges of the parent group: each origin the parent has is inherited, the parent
     * standing for its own local grants.
     */
    void addParentPrivileges(WebUserEntity parent) throws WebObjectsException {
        if (!parent.isPopulated()) {
            parent.populate();
        }
        WebPrivileges parentPrivileges = parent.getAllPrivileges();
        for (int i = 0; i < parentPrivileges.size(); i++) {
            WebPrivilegeEntry parentEntry = parentPrivileges.get(i);
            SimpleList origins = parentEntry.getOrigins();
            for (int j = 0; j < origins.size(); j++) {
                WebPrivilegeOrigin origin = (WebPrivilegeOrigin) origins.item(j);
                WebUserEntity who = origin.getUser() != null ? origin.getUser() : parent;
                addOrigin(parentEntry.getType(),
                        new WebPrivilegeOriginImpl(who, origin.getRole(), origin.getProject(), true));
            }
        }
    }

    /**
     * Removes what the parent group gave; the inherited origins are rebuilt from the remaining
     * parents, since an ancestor may be reached through more than one of them.
     */
    void removeParentPrivileges(WebUserEntity parent) throws WebObjectsException {
        fixFullPrivilegesForParents();
    }

    void addSecurityRolePrivileges(WebSecurityRole role, WebProject project) throws WebObjectsException {
        if (ignoreRoles || (fullListProject != null && !fullListProject.equals(project))) {
            return;
        }
        if (!role.isPopulated()) {
            role.populate();
        }
        WebPrivileges rolePrivileges = role.getPrivileges();
        for (int i = 0; i < rolePrivileges.size(); i++) {
            addOrigin(rolePrivileges.get(i).getType(),
                    new WebPrivilegeOriginImpl(ownerUser, role, project, false));
        }
    }

    void removeSecurityRolePrivileges(WebSecurityRole role, WebProject project) {
        removeOrigins(ORIGIN_ROLE, role, project);
    }

    private static final int ORIGIN_LOCAL = 0;
    private static final int ORIGIN_INHERITED = 1;
    private static final int ORIGIN_ROLE = 2;

    private static int kindOf(WebPrivilegeOrigin origin) {
        if (origin.isInherited()) {
            return ORIGIN_INHERITED;
        }
        return origin.getRole() != null ? ORIGIN_ROLE : ORIGIN_LOCAL;
    }

    private WebPrivilegeEntry findEntry(int type) {
        for (int i = 0; i < privilegeList.size(); i++) {
            if (privilegeList.get(i).getType() == type) {
                return privilegeList.get(i);
            }
        }
        return null;
    }

    /**
     * Adds the origin to the entry of the type, creating the entry when the type is new; an origin
     * already there is not added twice.
     */
    private void addOrigin(int type, WebPrivilegeOriginImpl origin) {
        WebPrivilegeEntryImpl entry = (WebPrivilegeEntryImpl) findEntry(type);
        if (entry == null) {
            WebEditablePrivilegesImpl local = ownerUser != null
                    ? (WebEditablePrivilegesImpl) ownerUser.getLocalPrivileges()
                    : new WebEditablePrivilegesImpl(factory);
            entry = new WebPrivilegeEntryImpl(factory, ownerUser, type, local);
            privilegeList.add(entry);
        }
        if (!containsExactly(entry, origin)) {
            entry.originList.add(origin);
        }
    }

    private static boolean containsExactly(WebPrivilegeEntryImpl entry, WebPrivilegeOrigin origin) {
        for (int i = 0; i < entry.originList.size(); i++) {
            WebPrivilegeOrigin current = (WebPrivilegeOrigin) entry.originList.item(i);
            if (current.isInherited() == origin.isInherited()
                    && same(current.getUser(), origin.getUser())
                    && same(current.getRole(), origin.getRole())
                    && same(current.getProject(), origin.getProject())) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Removes the origins of the kind (for roles, only those of the role and project when given)
     * from every entry; entries left without an origin are dropped.
     */
    private void removeOrigins(int kind, WebSecurityRole role, WebProject project) {
        for (int i = privilegeList.size() - 1; i >= 0; i--) {
            if (privilegeList.get(i) instanceof WebPrivilegeEntryImpl) {
                removeOrigins((WebPrivilegeEntryImpl) privilegeList.get(i), kind, role, project);
            }
        }
    }

    private void removeOrigins(WebPrivilegeEntryImpl entry, int kind, WebSecurityRole role, WebProject project) {
        for (int j = entry.originList.size() - 1; j >= 0; j--) {
            WebPrivilegeOrigin origin = (WebPrivilegeOrigin) entry.originList.item(j);
            if (kindOf(origin) == kind
                    && (role == null || role.equals(origin.getRole()))
                    && (project == null || project.equals(origin.getProject()))) {
                entry.originList.remove(j);
            }
        }
        if (entry.originList.isEmpty()) {
            privilegeList.remove(entry);
        }
    }

    /**
     * Adds the users, roles and projects the origins refer to as dependents of the owner.
     */
    void buildOis(WebXMLBuilder builder) {
        if (ownerUser == null) {
            return;
        }
        for (int i = 0; i < privilegeList.size(); i++) {
            SimpleList origins = privilegeList.get(i).getOrigins();
            for (int j = 0; j < origins.size(); j++) {
                WebPrivilegeOrigin origin = (WebPrivilegeOrigin) origins.item(j);
                addDependent(builder, origin.getUser());
                addDependent(builder, origin.getRole());
                addDependent(builder, origin.getProject());
            }
        }
    }

    private void addDependent(WebXMLBuilder builder, Object object) {
        if (object instanceof WebObjectInfoImpl && object != ownerUser) {
            ownerUser.addDependent(builder, (WebObjectInfoImpl) object);
        }
    }

    /**
     * Writes each privilege ("fp", its type in "t") with its origins ("o": the user, role and
     * project by id and type, and whether it is inherited).
     */
    void buildXMLBody(WebXMLBuilder builder) {
        for (int i = 0; i < privilegeList.size(); i++) {
            WebPrivilegeEntry entry = privilegeList.get(i);
            builder.addChild("fp");
            builder.addAttribute("t", entry.getType());
            SimpleList origins = entry.getOrigins();
            for (int j = 0; j < origins.size(); j++) {
                WebPrivilegeOrigin origin = (WebPrivilegeOrigin) origins.item(j);
                builder.addChild("o");
                if (origin.getUser() != null && origin.getUser() != ownerUser) {
                    builder.addAttribute("u", origin.getUser().getID());
                    builder.addAttribute("utp", origin.getUser().getSubType());
                }
                if (origin.getRole() != null) {
                    builder.addAttribute("r", origin.getRole().getID());
                }
                if (origin.getProject() != null) {
                    builder.addAttribute("p", origin.getProject().getID());
                }
                builder.addAttribute("inh", origin.isInherited() ? "1" : "0");
                builder.closeElement();
            }
            builder.closeElements("fp", true);
        }
    }

    /**
     * Reads the list written by buildXMLBody from the saved state of the user.
     */
    void handleState(SAXSupport parser, WebUserEntityImpl user) {
        this.ownerUser = user;
        privilegeList.clear();
        new FullPrivilegesHandler(parser);
    }

    private class FullPrivilegesHandler extends AbstractHandler {
        private int type;

        FullPrivilegesHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
                throws SAXException {
            if (depth == 1 && "fp".equals(localName)) {
                type = attrs.getIntValue("t", -1);
            } else if (depth == 2 && "o".equals(localName)) {
                try {
                    WebUserEntity who = ownerUser;
                    String userId = attrs.getValue("u");
                    if (userId != null) {
                        who = attrs.getIntValue("utp", 8704) == 8705
                                ? new WebUserGroupImpl(factory, userId)
                                : (WebUserEntity) new WebUserImpl(factory, userId);
                    }
                    String roleId = attrs.getValue("r");
                    WebSecurityRole role = roleId == null ? null
                            : (WebSecurityRole) factory.getObjectSource().getObject(roleId, 44);
                    String projectId = attrs.getValue("p");
                    WebProject project = projectId == null ? null
                            : (WebProject) factory.getObjectSource().getObject(projectId, 32);
                    addOrigin(type, new WebPrivilegeOriginImpl(who, role, project, "1".equals(attrs.getValue("inh"))));
                } catch (WebObjectsException e) {
                    throw new SAXException(e);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) {
        }
    }
}
