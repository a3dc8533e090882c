package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebSecurityRoleRecord;

import java.util.List;

/**
 * WebUserSecurityRoles stores all security roles of current user/user group.
 * 
 * It also has the ability to get all security roles inherited from its parent user groups. If users
 * have multiple database connection maps, each will have a different WebUserSecurityRoles object;
 * connection maps are set at the project level.
 * <p>
 * <b>Note</b>
 * <ul>
 * <li>It also has the ability to get all security roles inherited from its parent user groups. If
 * users have multiple database connection maps, each will have a different WebUserSecurityRoles
 * object; connection maps are set at the project level.</li>
 * <li>for each project there is at most one security role, which will apply to every database
 * instance. If no security by database is defined, security roles will be applied to every
 * database.</li>
 * <li>Calling commit() on the WebUserObjectInfo object, will send the security roles to
 * Intelligence Server.</li>
 * <li>getInheritedSecurityRoles() function can be called directly from WebUserSecurityRoles to get
 * inherited privileges. The result is a list of security role records.</li>
 * </ul>
 * </p>
 */
public interface WebUserSecurityRoles {

    /**
     * @deprecated use {@link #addRole(WebProject, WebSecurityRole)}
     */
    @Deprecated
    public void put(WebProject aKey, WebSecurityRole aValue) throws IllegalArgumentException, WebObjectsException;

    /**
     * @deprecated use {@link #addRole(WebProject, WebSecurityRole)}
     */
    @Deprecated
    public WebSecurityRole get(WebProject aKey) throws WebObjectsException;

    /**
     * @deprecated use {@link #removeRole(WebProject, WebSecurityRole)} and
     *             {@link #removeAllRoles(WebProject)} as necessary
     */
    @Deprecated
    public void remove(WebProject aKey) throws WebObjectsException;

    /**
     * Removes all defined security roles for all projects.
     */
    @Deprecated
    public void clear() throws WebObjectsException;

    /**
     * Gets all the projects that have a defined security role for the current user.
     * 
     * @return Returns the project list with defined security roles.
     * @throws WebObjectsException
     */
    public WebProject[] getKeys() throws WebObjectsException;

    /**
     * Returns how many security roles are defined locally.
     * 
     * @throws WebObjectsException
     */
    public int size() throws WebObjectsException;


	/**
	 * Adds a security role to a user. If other security roles have already been assigned to this user
	 * for this project, then this will append the new security role to the existing list of security
	 * roles.
	 *
	 * @param aKey
	 *            The project this security role is for or the global project. The global project is
	 *            signified by null (e.g. for the user admin there is a global security role if you
	 *            have one).
	 * @param aRole the security role to add.
	 * @throws WebObjectsException if the security role cannot be added.
	 */
	public void addRole(WebProject aKey, WebSecurityRole aRole) throws IllegalArgumentException,
			WebObjectsException;

    /**
     * Returns a list of roles in a project that this user has locally.
     *
     */
    public WebSecurityRole[] getRoles(WebProject aKey) throws WebObjectsException;

    /**
     * Get a list of security roles that current user/user group inherited
     */
    public List<WebSecurityRoleRecord> getInheritedSecurityRoles(WebProject aForProject) throws WebObjectsException;

	/**
	 * Removes a set of security roles from the user profile. If such a role has not been assigned to
	 * the user for the given project, this method does nothing.
	 *
	 * @param aKey
	 *            The project this security role is for or the global project. The global project is
	 *            signified by null (e.g. for the user admin there is a global security role if you
	 *            have one).
	 * @param aRole the security role to remove.
	 * @throws WebObjectsException if the security role cannot be removed.
	 */
	public void removeRole(WebProject aKey, WebSecurityRole aRole) throws WebObjectsException;

	/**
	 * Remove all security roles for a given project. If there are no security roles for the given
	 * project, then this does nothing.
	 *
	 * @param aKey The project this security role is for or the global project. The global project is
	 *            signified by null (e.g. for the user admin there is a global security role if you
	 *            have one).
	 * @throws WebObjectsException if the security roles cannot be removed.
	 */
	public void removeAllRoles(WebProject aKey) throws WebObjectsException;
    /**
     * Remove all security roles for every project. If there are no security roles, then this does
     * nothing.
     *
     * @throws WebObjectsException
     *             if the security roles cannot be removed.
     */
    public void removeAllRoles() throws WebObjectsException;
}
