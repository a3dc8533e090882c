package com.ralrerix.web.transform;

public interface BeanDefns {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    /**
     * Retrieves a reference to a BeanDefn object based on its index number
     * within the collection.
     * @param index The index number of the BeanDefn object whose reference
     * is to be returned.
     * @return The BeanDefn reference associated with the integer value 'index'.
     * @throws IndexOutOfBoundsException if the index is less than zero or
     * >= the number of BeanDefn objects within this collection.
     */
    public BeanDefn getBeanDefn(int index) throws IndexOutOfBoundsException;

    /**
     * Retrieves a reference to a BeanDefn object based on its unique name.
     * @param name The name of the BeanDefn object whose reference will
     * be returned.
     * @return The BeanDefn identified by the String value 'name'.
     * @throws IllegalArgumentException if the BeanDefn does not exist within
     * the collection.
     */
    public BeanDefn getBeanDefn(String name) throws IllegalArgumentException;

    /**
     * Returns the BeanDefn for the given bean implementation class, or null if none
     * was found.
     */
    public BeanDefn getBeanDefnByClass(String implClassName);

    /**
     * Creates a new BeanDefn object and adds it to the collection. The name of
     * the BeanDefn object must be unique and will be stored as a BeanDefn
     * object property.
     * @param name The name of the BeanDefn object to be created.
     * @param implClassName The name of the class that the BeanDefn is to
     * represent.
     * @return Reference to the new BeanDefn object.
     * @throws IllegalArgumentException if name is not a valid identifier.
     */
    public BeanDefn newBeanDefn(String name, String implClassName) throws IllegalArgumentException, UnsupportedOperationException;
}
