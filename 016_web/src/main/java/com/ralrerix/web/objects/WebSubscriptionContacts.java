package com.ralrerix.web.objects;

/**
 * The contacts (recipients) of a subscription.
 */
public interface WebSubscriptionContacts {

    public int size();

    public boolean isEmpty();

    public WebSubscriptionContact get(int i);

    public int getTotalCount();

    /**
     * @return the current count
     */
    public int getCurrentCount();

    public boolean isReadOnly();

    public void remove(int index);

    public void add(WebSubscriptionContact contact);

    public void clear();
}
