package com.ralrerix.web.objects;

/**
 * A subscription location that writes itself into the XML of a subscription or a notification.
 */
interface IServerSubscriptionLocationHost {

    /**
     * Writes this location; 'metaOnly' leaves out what the server already holds.
     */
    void buildBody(WebXMLBuilder builder, boolean metaOnly);

    /**
     * As buildBody(WebXMLBuilder, boolean), for the subscription with the given ID.
     */
    void buildBody(WebXMLBuilder builder, boolean metaOnly, String subscriptionID);

    /**
     * Writes the object infos ("oi") this location refers to.
     */
    void buildOis(WebXMLBuilder builder) throws WebObjectsException;

    /**
     * Returns true for a location made up for one delivery (a device's default location) that the
     * server does not keep.
     */
    boolean isTransient();
}
