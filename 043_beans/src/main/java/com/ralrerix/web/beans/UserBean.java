package com.ralrerix.web.beans;

/**
 * A bean over one user: the user entity bean that is not a group.
 */
public interface UserBean extends UserEntityBean {
}
