package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * This class represents a collection of objects that represent some type of
 * configuration parameters to a driver or operate on an object related to the
 * WebPropertySet.  These properties will be separated into these heirarchical
 * sets.  These sets will themselves behave like first class objects, that is,
 * will be dirty as the elements inside the set are modified.  If property
 * heirarchical structures become required, each property will need to keep
 * track of child and parent properties, and they would calculate and set them
 * as the information is changed.  These information of these properties would
 * most likely be kept and calculated in a custom subclass of the basic property
 * class.  Property sets will be objects themselves and provide an interface
 * for determining propeties contained in a set.
 */

public interface WebPropertySet extends WebObjectInfo
{
    /**
     * Returns the property at index i.
     */
    WebProperty get(int index) throws IndexOutOfBoundsException;

    /**
     * Returns the property by ID.
     */
    WebProperty getItemByID(int index) throws IllegalArgumentException;

    /**
     * Returns the property by name.
     */
    WebProperty getItemByName(String name) throws IllegalArgumentException;

    /**
     * Returns the number of properties in the property set.
     */
    int size();

    /**
     * Returns whether the property set is empty or not.
     */
    boolean isEmpty();

    /**
     * Returns an enumeration of all the properties contained in this property set.
     *
     * @return The PropertyEnum of properties.
     */
    Enumeration elements();

    /**
     * isDirty(): Representation of whether any properties in this property set
     *            have changed and need to be corrected.
     *
     * @return Whether this property has been modified.
     */
    boolean isDirty();

    /**
     * Save any changes made in this property set to the server.
     */
    void save() throws WebObjectsException;

    /**
     * Returns true if there is an item with the given name.
     */
    boolean hasItemByName(String name);

    /**
     * Returns WebProperty by name. This doesn't throw an exception
     *  like getItemByName. It just returns null value when the value
     *  requested is not found.
     *
     * @param  propertyName Name of the WebProperty to be retrieved
     * @return WebProperty with name as specified in the parameter.
     */
    WebProperty findItemByName(String propertyName);

    /**
     * Returns WebProperty by ID. This doesn't throw an exception
     *  like getItemByID. It just returns null value when the value
     *  requested is not found.
     *
     * @param  propertyID ID of the WebProperty to be retrieved
     * @return WebProperty with ID as specified in the parameter.
     */
    WebProperty findItemByID(int propertyID);
}
