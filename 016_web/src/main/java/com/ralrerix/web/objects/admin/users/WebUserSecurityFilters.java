package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebSecurityFilterRecord;

import java.util.List;

/**
 * WebUserSecurityFilters stores all the security filters assigned to a user/user group.
 *
 * <p>
 * <b>Note:</b>
 * <ul>
 * <li>A set of security filters of type WebMDSecurityFilter can be attached to each user/user group
 * for each accessible project, forcing proper data restrictions. For example, a security filter can
 * limit a manager who has multiple subsidiaries to see only data concerning the ones that he/she is
 * managing.
 * 
 * <li>For users and user groups, each project in the system has a unique security filter expression
 * attached to it. In other words, changing a setting to a specific project overrides the old value.
 * <li>Calling commit() on the WebUserObjectInfo, will send the security filter to Intelligence
 * Server.
 * </ul>
 *
 * @see WebUserEntity#getSecurityFilters()
 */
public interface WebUserSecurityFilters {

    /**
     * Put a security filter into this filter list.
     *
     * @param aKey
     *            The project object that has this security filter.
     * @param aValue
     *            The WebMDSecurityFilter object for this project.
     */
    public void put(WebProject aKey, WebMDSecurityFilter aValue) throws IllegalArgumentException;

    /**
     * Gets the security filter based on the specified project.
     *
     * @param aKey
     *            The project you are interested.
     * @return the security filter object that defined on the project.
     */
    public WebMDSecurityFilter get(WebProject aKey);

    /**
     * Removes an existing security filter that is defined on the select project.
     */
    public void remove(WebProject aKey);

    /**
     * Removes all the security filters defined.
     */
    public void clear();

    /**
     * Gets the array of all the projects that have security filters defined for the current
     * user/user group.
     *
     * @return Returns all the projects that have security filters.
     */
    public WebProject[] getKeys();

    /**
     *
     * @return how many security filters are defined
     */
    public int size();

    /**
     * Get a list of security filters that current user/user group inherited
     */
    public List<WebSecurityFilterRecord> getInheritedSecurityFilters(WebProject aForProject)
            throws WebObjectsException;
}
