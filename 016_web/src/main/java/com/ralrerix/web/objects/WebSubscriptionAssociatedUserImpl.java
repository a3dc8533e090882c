/*
 * Holds one associated user: the ID and name are fixed when it is built, while the subtype and the
 * access level start at 0 and change only through their setters.
 */
package com.ralrerix.web.objects;

/**
 * An associated user as read from a "dsuser_info" element.
 */
class WebSubscriptionAssociatedUserImpl implements WebSubscriptionAssociatedUser {

    private final String userId;
    private final String userName;
    /**
     * Stays 0 until setUserSubType is called, because the constructor does not take it.
     */
    private int userSubType;
    private int acl;

    /**
     * Only the identity is passed in; the caller sets the subtype and the access level afterwards.
     */
    WebSubscriptionAssociatedUserImpl(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserSubType() {
        return userSubType;
    }

    public void setUserSubType(int subType) {
        this.userSubType = subType;
    }

    public int getACL() {
        return acl;
    }

    public void setACL(int acl) {
        this.acl = acl;
    }
}
