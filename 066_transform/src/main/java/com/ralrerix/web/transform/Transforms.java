package com.ralrerix.web.transform;

public interface Transforms {

    /**
     * Returns how many transforms are in this collection.
     * @return the number of transforms
     */
    public int getCount();

    /**
     * Retrieves a specific transform
     * @param index The index of the transform to return
     * @return The transform at the specified index
     * @throws IndexOutOfBoundsException
     */
    public Transform getTransform(int index) throws IndexOutOfBoundsException;

    /**
     * Retrieve a transform given its unique ID.
     * @param uniqueID       The UniqueID of the transform to return
     * @return               The Transform with the specified UniqueID
     * @throws IllegalArgumentException if no transform has the specified UniqueID
     */
    public Transform getTransform(String uniqueID) throws IllegalArgumentException;

    /**
     * Clears out the contents of the collection, resetting the array to
     * contain nothing.
     */
    public void clear();

    /**
     * Remove the Transform with the specified index from this collection of transforms.
     * @param index             The 0-base subscript of the element you wish to remove
     * @return the removed Transform
     * @throws IndexOutOfBoundsException
     */
    public Transform remove(int index) throws IndexOutOfBoundsException;

    /**
     * Removes the transform with the specified UniqueID.
     * @param uniqueID          The UniqueID of the transform you wish to remove
     * @return the removed Transform
     * @throws IllegalArgumentException if no transform has the specified UniqueID
     */
    public Transform remove(String uniqueID) throws IllegalArgumentException;

    /**
     * Removes the specified instance of a transform.
     * @param transform         The transform to remove
     * @return the removed Transform
     * @throws IllegalArgumentException if the transform is null or not in the collection
     */
    public Transform remove(Transform transform) throws IllegalArgumentException;

    /**
     * Adds the specified transform to the collection.
     * @param transform    The Transform to be added
     * @return true if the add was successful, false if it wasn't unique
     * @throws IllegalArgumentException
     */
    public boolean addTransform(Transform transform) throws IllegalArgumentException;
}
