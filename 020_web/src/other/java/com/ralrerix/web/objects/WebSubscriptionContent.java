package com.ralrerix.web.objects;

/**
 * Subscription content. getContentType returns the code that tells callers which sub-interface the
 * object can be cast to; the comparator helper casts type 3 to the report interface and types 55
 * and 14081 to the document interface.
 */
public interface WebSubscriptionContent extends WebSubscriptionContentProperties, WebSubscriptionComponent {
    public static final String VIEW_MODE_GRID = "Grid";
    public static final String VIEW_MODE_GRAPH = "Graph";
    public static final String VIEW_MODE_GRID_GRAPH = "GridGraph";

    /**
     * This method must be called during the creation of a new subscription to
     * determined which formats are available for this content. The method
     * returns a SimpleList having every available format. The
     * method setFormat must only be called by passing a format included in the
     * list returned by getAvailableFormats
     * 
     * @return SimpleList of WebSubscriptionFormat
     * @throws WebObjectsException
     */
    public SimpleList getAvailableFormats() throws WebObjectsException;

    /**
     * This function returns all of the triggers that are available for this
     * content
     * 
     * @throws WebObjectsException
     */
    public SimpleList getTriggers() throws WebObjectsException;

    /**
     * This method returns a SimpleList of WebSubscriptionAddress.
     * 
     * @return SimpleList of WebSubscriptionAddress
     * @throws WebObjectsException
     */
    public SimpleList getAddresses() throws WebObjectsException;

    /**
     * This method determines the type of subscription content. Valid returned
     * values are defined in the WebSubscriptionConstants interface
     * 
     * @return Integer representing the content type
     */
    public int getContentType();

    /**
     * Determines if the subscription execution will be personalized for
     * individual subscribers. If set to true, the subscription content will be
     * run upon each of the addresses defined in the subscription.
     * 
     * @return boolean
     * @throws WebObjectsException
     */
    public boolean isPersonalized() throws WebObjectsException;

    /**
     * Determines the locations that are subscribed to this content, if
     * “personalized” is set to true. Otherwise, an empty collection is
     * returned. If the subscription is set to be personal, but locations are
     * saved, it means the subscription will be ran for all locations returned
     * 
     * @return SimpleList of locations
     * @throws WebObjectsException
     */
    public SimpleList getLocations() throws WebObjectsException;

    /**
     * Determines if there are Page-By settings for this content
     * 
     * @return boolean - true if there are Page- By settings
     * @throws WebObjectsException
     */
    public boolean hasPageBy() throws WebObjectsException;

    /**
     * Determines if alert notifications using message can contain a different
     * layout from a regular content delivery for this subscription.
     * 
     * @return boolean - true if the alert notification content is different
     *         from content regular delivery
     */
    public boolean isAlertContentDifferentFromSubscriptionContent();

    /**
     * Mark the message as null. The WebSubscription object it refers to
     * needs to be saved later to reflect this change.
     * 
     * @throws WebObjectsException
     */
    public void removeMessage() throws WebObjectsException;
}
