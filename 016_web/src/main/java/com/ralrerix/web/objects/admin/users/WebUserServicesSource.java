package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebContactsSource;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Gives the user administration objects of the server: named users and groups, security roles,
 * privilege categories, user searches and contacts.
 */
public interface WebUserServicesSource {

    /**
     * A user or group the server names by a constant, such as the group of all users.
     */
    public WebUserEntity getNamedUser(int namedUserType) throws WebObjectsException;

    public WebUserSearch getNewUserSearchObject();

    /**
     * The privileges of the user or group, by category.
     */
    public WebPrivilegeCategories getPrivilegeCategories(WebUserEntity userEntity) throws WebObjectsException;

    /**
     * The privileges of a security role sorted into categories.
     */
    public WebPrivilegeCategories getPrivilegeCategories(WebSecurityRole role) throws WebObjectsException;

    public WebSecurityRole[] getSecurityRoles() throws WebObjectsException;

    public WebContactsSource getContactsSource();
}
