package com.ralrerix.web.objects;

/**
 * A user or group associated with a subscribable object: its ID, name, subtype (user or group) and
 * the access it is granted.
 */
public interface WebSubscriptionAssociatedUser {

    public String getUserId();

    public String getUserName();

    public int getUserSubType();

    public void setUserSubType(int subType);

    public int getACL();

    public void setACL(int acl);
}
