package com.ralrerix.web.transform;

public interface TransformDefns {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    /**
     * Returns the TransformDefn instance at the specified position in this collection.
     *  
     * @param index - index of the collection item to return
     * @return the TransformDefn at the given position
     * @throws IndexOutOfBoundsException if the index is out of range (index < 0 || index >= size).
     */
    public TransformDefn getTransformDefn(int index) throws IndexOutOfBoundsException;

    public TransformDefn getTransformDefn(String name) throws IllegalArgumentException;

    /** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection,
     * without forcing the delete.
     * 
     * @param index the index of the object to delete. 
     **/
    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    /** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection.
     * 
     * @param index the index of the object to delete. 
     * @param forceDelete (true: delete the transformDefn even if it is referred by styles; false: doesn't delete the transformDefn if it is used by styles)
     **/
    public void remove(int index, boolean forceDelete) throws IndexOutOfBoundsException, UnsupportedOperationException;

    /** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection,
     * without forcing the delete.
     * 
     * @param name the name of the object to delete. 
     **/
    public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException;

    /** 
     * Deletes a TransformDefn from the TransformDefns or style-catalog collection.
     * 
     * @param name the name of the object to delete. 
     * @param forceDelete (true: delete the transformDefn even if it is referred by styles; false: doesn't delete the transformDefn if it is used by styles)
     */
    public void remove(String name, boolean forceDelete) throws IllegalArgumentException, UnsupportedOperationException;

    public TransformDefn newTransformDefn(String name) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Adds the given TransformDefn to the collection using its name.
     * 
     * @param transformDefn
     */
    public void addTransformDefn(TransformDefn transformDefn);
}
