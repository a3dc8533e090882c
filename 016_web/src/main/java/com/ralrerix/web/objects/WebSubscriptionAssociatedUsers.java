package com.ralrerix.web.objects;

import com.ralrerix.web.beans.ResultSetBean;

import java.util.List;

/**
 * The users and groups associated with a subscribable object (a report or document, or its
 * message), read from and saved to the subscription server.
 */
public interface WebSubscriptionAssociatedUsers extends List<WebSubscriptionAssociatedUser> {

    public void populate() throws WebObjectsException;

    public void saveObjectAssociatedUsers() throws WebObjectsException;

    /**
     * Takes the object ID, type and message ID from the bean.
     */
    public void setObject(ResultSetBean targetBean);

    public void setObjectId(String objectId);

    public void setObjectType(int objectType);

    public void setMessageId(String messageId);

    public boolean isObjectNewlyCreate();

    public int getDSUsersCount();

    public void setDSUsersCount(int count);

    public boolean isAllowUsersSubscribe();

    public void setAllowUsersToSubscribe(boolean allow);
}
