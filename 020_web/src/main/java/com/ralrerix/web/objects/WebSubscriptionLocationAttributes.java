package com.ralrerix.web.objects;

/**
 * Attributes of where a subscription delivers to that come from its device: whether the
 * deliveries go to a path (a folder of a file device) and which one.
 */
public interface WebSubscriptionLocationAttributes {

    /**
     * @return true if the deliveries go to a path
     */
    public boolean hasPath();

    /**
     * @return the path the deliveries go to
     */
    public String getPath();
}
