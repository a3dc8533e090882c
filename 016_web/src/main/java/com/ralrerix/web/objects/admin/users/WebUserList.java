package com.ralrerix.web.objects.admin.users;

import java.util.Enumeration;

/**
 * A list of users and user groups, such as the members of a group or the groups a user belongs to.
 */
public interface WebUserList {

    /**
     * The number of users and groups in the list.
     */
    public int size();

    /**
     * Enumerates the entries of the list; read them with {@link #next(Enumeration)}.
     */
    public Enumeration elements();

    /**
     * The next user or group of an enumeration from {@link #elements()}.
     */
    public WebUserEntity next(Enumeration enumeration);

    public void add(WebUserEntity entity);

    public void remove(WebUserEntity entity);

    public void clear();
}
