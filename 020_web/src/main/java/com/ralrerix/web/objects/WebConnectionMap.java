/*
 * Declares a link of project, user and database role with a settable database login and
 * connection, saved or deleted as a whole.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

public interface WebConnectionMap {

    public WebDBLogin getLogin();

    public void setLogin(WebDBLogin login);

    public WebDBConnection getConnection();

    public void setConnection(WebDBConnection connection);

    public WebDBRole getRole();

    public WebProject getProject();

    public WebUserEntity getUser();

    /**
     * Login and connection are the only settable parts, and both save and delete may throw.
     */
    public void save() throws WebObjectsException;

    public void delete() throws WebObjectsException;

    public boolean isInMD();
}
