package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebXMLBuilder;

public interface WebSecurityRoleUsers {

    /**
     * Returns the flag indicating whether to save updated links or not.
     * 
     * @return true to save updated links, false otherwise.
     */
    public boolean isSaveUpdatedLinks();

    /**
     * Sets the flag that indicates whether to save updated links or not.
     *
     * @param doSaveUpdatedLinks Whether save updated links or not.
     */
    public void setSaveUpdatedLinks(boolean doSaveUpdatedLinks);

    /**
     * Adds a user to the security role for the specified project. Note: a call to save must be made
     * to persist the changes to the backend.
     * 
     * @param project project for which to add a user
     * @param user user to add to the security role
     * @throws IllegalArgumentException
     * @throws WebObjectsException 
     */
    public void addUser(WebProject project, WebUserEntity user) throws IllegalArgumentException, WebObjectsException;

    /**
     * Returns the array of all the users related to the security role in the specified project.
     * 
     * @param project project to get members
     * @return array of web server WebUserEntity objects
     * @throws WebObjectsException 
     */
    public WebUserEntity[] getUsers(WebProject project) throws WebObjectsException;

    /**
     * Builds the XML for the user memberships of the security role, if they were modified or the role is new.
     * 
     * @param builder the builder to write to
     * @throws UnsupportedOperationException operation not supported
     */
    public void buildXMLBody(WebXMLBuilder builder) throws UnsupportedOperationException;

    /**
     * Retrieves the count of keys (number of projects in which this security role appears).
     * 
     * @return count of projects
     * @throws WebObjectsException 
     */
    public int size() throws WebObjectsException;

    /**
     * Returns an array of all the projects in which this security role appears.
     * 
     * @return array of web project objects
     * @throws WebObjectsException 
     */
    public WebProject[] getKeys() throws WebObjectsException;

    /**
     * Removes all members from the security role for all projects. Note: a call to save must be made to persist
     * the changes to the backend.
     * @throws WebObjectsException 
     */
    public void removeAllUsers() throws WebObjectsException;

    /**
     * Removes all members from the security role for the specified project. Note: a call to save must be made to persist
     * the changes to the backend.
     * @throws WebObjectsException 
     */
    public void removeAllUsers(WebProject project) throws WebObjectsException;

    /**
     * Removes a given user from the security role for the specified project. Note: a call to save must be made to 
     * persist the changes to the backend.
     * @throws WebObjectsException 
     */
    public void removeUser(WebProject project, WebUserEntity user) throws WebObjectsException;
}
