package com.ralrerix.web.objects.admin.users;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.EnumUserGroupSourceType;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;

import java.util.List;

/**
 * WebUserEntity is an interface to provide access to objects of type User and/or User
 * Groups().
 * <p>
 * This object is a blend of all encompassing User/User Group related methods and accessible
 * information. This object is a parent object of WebUser and WebUserGroup objects but includes
 * useful methods that need to make calls to the metadata using methods in WebUser or
 * WebUserGroup interface. This object also includes information that is not defined when
 * talking only about User or User Group entities, such as security roles, but are used by them
 * frequently.
 * <p>
 * It also declares methods to return objects containing privilege information and security filters.
 * It also extends WebUserObjectInfo to inherit its functionalities, such as retrieving information
 * about objects from the metadata of the Intelligence Server.
 */
public interface WebUserEntity extends WebObjectInfo, Persistable {

    /**
     * Returns the full (verbose) name of the user, which is only for display purposes.
     *
     * @return User's full (verbose) name.
     * @see #setFullName
     */
    public String getFullName();

    /**
     * Sets the full (verbose) name of the user. This only is for display purposes.
     * <p>
     * <b>Notes:</b>
     * <ul>
     * <li>This does not require that the full name be unique.</li>
     * <li>Always call commit to send the modification to Intelligence Server.
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * 
     * @param aFullName
     *            Name to set as the user's full (verbose) name
     * @see #getFullName
     */
    public void setFullName(String aFullName);

    /**
     * Returns true if the entity is a user group.
     *
     * @return true if entity is a user group, or false if user.
     */
    public boolean isGroup();

    /**
     * Returns current user's parents groups list.
     * 
     * @return Returns immediate parent groups.
     * @see #getAncestorGroups()
     * @see WebUserList
     */
    public WebUserList getParents();

    /**
     * Get user group list with this user or group as member.
     * 
     * @return user group list which this user or group belongs to.
     * @throws WebObjectsException
     * @see WebUserGroup
     */
    public WebUserGroup[] getAncestorGroups() throws WebObjectsException;

    /**
     * Returns a WebEditablePrivileges object representing non-inherited properties of the
     * privileges.
     * <p>
     * Thus when a user is loaded, each privilege can be assigned to it directly (real assignment on
     * the user). These are referred to as 'local' privileges.
     * </p>
     * <p>
     * <b>Note</b>
     * <ul>
     * <li>In addition to filling up the WebEditablePrivileges collection with the user's own
     * privileges, user-group privileges are also added to the list, which were inherited from
     * groups the user belongs to. However, these privileges can only be removed/modified being
     * {@link com.ralrerix.web.objects.admin.users.WebPrivilegeEntry#revoke()}, or
     * {@link com.ralrerix.web.objects.admin.users.WebPrivilegeEntry#grant()} the individual privileges.
     * These privileges will be re-shown again on every refresh depending on what was inherited from
     * the user groups.</li>
     * 
     * <li>In a user's privilege list, if a privilege is not directly inherited from any of the
     * user-groups or the one assigned to him/her then that privilege is not displayed in the
     * WebPrivileges list. Hence in that case there is no need to worry about the status of this
     * privilege.</li>
     * 
     * <li>Calling commit() on the WebUserObjectInfo, will send the privileges to Intelligence
     * Server.</li>
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @return WebEditablePrivileges : Editable properties of user privileges including all
     *         privileges of the user.
     *
     * @see com.ralrerix.web.objects.admin.users.WebEditablePrivileges
     */
    public WebEditablePrivileges getLocalPrivileges();

    /**
     * Returns all of this user/group's effective privileges.
     *
     * @return Effective privileges of this user/user group.
     * @throws WebObjectsException
     * @see WebPrivileges
     */
    public WebPrivileges getAllPrivileges() throws WebObjectsException;

    /**
     * Returns the user's security filters.
     *
     * <p>
     * <b>Notes:</b>
     * <ul>
     * <li>During initialization, the security filters are obtained.</li>
     * <li>The WebUserSecurityFilters returned is a single instance. The same instance is passed
     * into every subsequent call and is maintained if there is not a commit or this object has not
     * been cached past its expiration.</li>
     * <li>getInheritedSecurityFilters() function can be called directly from WebUserSecurityFilters
     * to get inherited privileges.
     * The result is a list of security filter records.</li>
     * <li>Calling commit() on the WebUserObjectInfo, will send the security filters to Intelligence
     * Server.</li>
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     * </p>
     *
     * @return WebUserSecurityFilters : Returns the user's/user-group local security filters
     * @throws WebObjectsException
     * @see com.ralrerix.web.objects.admin.users.WebUserSecurityFilters
     */
    public WebUserSecurityFilters getSecurityFilters() throws WebObjectsException;

    /**
     * Gets the user's security roles, a {@link com.ralrerix.web.objects.admin.users.WebUserSecurityRoles}
     * object that is bound to the current object.
     * <p>
     * <b>Dependency:</b> This change will be kept alive until the object is refreshed or
     * {@link com.ralrerix.web.objects.WebUserObjectInfo#commit()}
     * <p>
     * <b>Notes:</b>
     * <ul>
     * 
     * <li>Although the WebUserSecurityRoles interface is inherited, this object only supports the
     * following WebUserSecurityRoles methods:
     * <ul>
     * <li>addRole()
     * <li>removeRole()
     * <li>removeAllRoles()
     * <li>getRoles()
     * <li>size()
     * </ul>
     * 
     * <li>To access inherited roles use {@link WebUserSecurityRoles#getInheritedSecurityRoles} .
     * 
     * <li>Always call commit to send the modification (the WebUserSecurityRoles ) to Intelligence
     * Server.
     * 
     * <li>This will lock other instances of this object to ensure thread safety.
     * </ul>
     * </p>
     * If a user does not have any security roles, the size() of the list will be 0.
     * 
     * @return WebUserSecurityRoles object containing all the local security roles for this
     *         user/user group. This is bound to the current WebUser/WebUserGroup object.
     *         {@link WebUserSecurityRoles}.
     * @throws WebObjectsException
     * @see com.ralrerix.web.objects.admin.users.WebUserSecurityRoles
     */
    public WebUserSecurityRoles getSecurityRoles() throws WebObjectsException;

    /**
     * Returns an array of WebProject containing accessible project details for current user.
     *
     * <p>
     * <b>Note:</b>
     * <ul>
     * <li>This method returns all projects to which user is granted a security role on either
     * object-bases and/or role-based privileges.</li>
     * 
     * <li>Only returns the projects defined directly onto the user, instead of in parent groups</li>
     * 
     * <li>In applicable situations where users belongs to all groups, it may include all projects.
     * For ex.
     * ...DSSXMLPrivilegeAccessAnyProject</li>
     * 
     * <li>This will lock other instances of this object to ensure thread safety.</li>
     * </ul>
     *
     * @return list of projects user is accessible to.
     * @throws WebObjectsException
     * @see WebProject
     */
    public WebProject[] getAccessibleProjects() throws WebObjectsException;

    /**
     * Returns a WebLDAPLoginInfo object by reading from the Intelligence Server.
     * 
     * <p>
     * If this is created and used in application, we cannot guarantee this WebLDAPLoginInfo object
     * still reflects the reality of its source object. So refresh it by WebLDAPLoginInfo.refresh()
     * before doing any modifications.
     * </p>
     *
     * @see WebLDAPLoginInfo
     */
    public WebLDAPLoginInfo getLDAPLoginInfo();

    /**
     * Returns a WebSimpleSecurityPluginLoginInfo object by reading from the Intelligence Server.
     * <p>
     * <b>Notes: </b>
     * <ul>
     * <li>If this is created and used in application, we cannot guarantee this
     * WebFCAuthenticationLoginInfo object still reflects the reality of its source object. So
     * refresh it by WebFCAuthenticationLoginInfo.refresh() before doing any modifications.</li>
     * 
     * <li>This will lock other instances of WebFCAuthenticationLoginInfo to ensure thread
     * safety.</li>
     * </ul>
     * </p>
     *
     * @see WebLDAPLoginInfo
     */
    public WebSimpleSecurityPluginLoginInfo getSimpleSecurityPluginLoginInfo();

    /**
     * Tests whether the entity has inherited security roles for the given project.
     */
    public boolean hasInheritedSecurityRoles(WebProject aForProject) throws WebObjectsException;

    /** Returns the analysis query cost for this entity for specified project.
     */
    public String getAnalysisQuota(WebProject project) throws WebObjectsException;
    /** Sets the analysis query cost for this entity for specified project.
      */
    public void setAnalysisQuota(int uerMinQuota, WebProject project) throws WebObjectsException;
    /** Removes the analysis query cost limit for this entity for specified project.
      */
    public void removeAnalysisQuota(WebProject project) throws WebObjectsException;
    
    /**
     * Returns the source type info.
     */
    public List<EnumUserGroupSourceType> getSourceType();
    
}
