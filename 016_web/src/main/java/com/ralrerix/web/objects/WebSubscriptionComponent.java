package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * A part of the subscription model the subscriptions source hands out by ID and type:
 * subscriptions, addresses, devices, triggers and contents.
 */
public interface WebSubscriptionComponent extends Persistable {

    public String getID();

    public int getType();

    public String getName();

    public String getDescription();

    /**
     * Loads the definition of this component from the server.
     */
    public void populate() throws WebObjectsException;

    public boolean isPopulated();

    /**
     * Returns the key that identifies this component in a saved state.
     */
    public String getStringKey();

    /**
     * Returns the session this component belongs to.
     */
    public WebSessionInfo getSessionInfo();
}
