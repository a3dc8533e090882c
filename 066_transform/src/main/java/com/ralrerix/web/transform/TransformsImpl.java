package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;

/**
 * This class manages a collection of Transform objects.  It manages the array
 * and provides the necessary methods for viewing and manipulating the collection.  
 * @see Transform
 */
class TransformsImpl implements Transforms {
    
    /**
     * Used for log messages.
     */
    private static final String CLASSNAME = "com.ralrerix.web.transform.TransformsImpl";
    /**
     * The array that holds the set of Transforms.  It is also used for mapping
     * a uniqueID to a Transform.
     */
    private HashList transformList;
    /**
     * The object that access to transformList is synchronized on.
     */
    private Object synchObject;

    /**
     * The default constructor.  
     */
    TransformsImpl() {
        transformList = new HashList();
        // A private lock object, so code outside this class cannot hold the lock that guards
        // transformList.
        synchObject = new Object();
    }
    
    /**
     * Returns how many transforms are in this collection.
     * @return the number of transforms
     */
    public int getCount() {
        // Read without the lock, so the count can change before a following index-based call.
        return transformList.size();
    }
    
    /**
     * Retrieves a specific transform
     * @param index The index of the transform to return
     * @return The transform at the specified index
     * @throws IndexOutOfBoundsException
     */
    public Transform getTransform(int index) throws IndexOutOfBoundsException {
        synchronized( synchObject) {
            return (Transform)transformList.get(index);
        }
    }
    
    /**
     * Retrieve a transform given its unique ID.
     * @param uniqueID       The UniqueID of the transform to return
     * @return               The Transform with the specified UniqueID
     * @throws IllegalArgumentException if no transform has the specified UniqueID
     */
    public Transform getTransform(String uniqueID) throws IllegalArgumentException {
        
        String methodName = "getTransform";
        synchronized( synchObject) {
            // The existence check and the lookup below run under one lock, so a concurrent remove
            // cannot make the check pass and the get then fail.
            if( transformList.containsKey(uniqueID) == false) {
                
                IllegalArgumentException iae = new IllegalArgumentException("Transform '" + 
                    uniqueID + "' does not exist in our collection.");
                Log.logger.logp(Level.SEVERE,CLASSNAME,methodName,"EXCEPTION",iae);
                throw iae;
            } 
            return (Transform)transformList.get(uniqueID);
        }
    }
    
    /**
     * Clears out the contents of the collection, resetting the array to
     * contain nothing.
     */
    public void clear() {
        synchronized( synchObject) {
            transformList.clear();
        }
    }
    
    /**
     * Remove the Transform with the specified index from this collection of transforms.
     * @param index             The 0-base subscript of the element you wish to remove
     * @return the removed Transform
     * @throws IndexOutOfBoundsException
     */
    public Transform remove(int index) throws IndexOutOfBoundsException {
        synchronized( synchObject) {
            return (Transform)transformList.remove(index);
        }
    }
    
    /**
     * Removes the transform with the specified UniqueID.
     * @param uniqueID          The UniqueID of the transform you wish to remove
     * @return the removed Transform
     * @throws IllegalArgumentException if no transform has the specified UniqueID
     */
    public Transform remove(String uniqueID) throws IllegalArgumentException {
        String methodName = "remove";
        synchronized( synchObject) {
            // Checked under the same lock as the removal, so an unknown ID always throws
            // IllegalArgumentException instead of returning null.
            if( transformList.containsKey(uniqueID) == false) {
                IllegalArgumentException iae = new IllegalArgumentException(
                    "Transform '" + uniqueID + "' does not exist in our collection."); 
                Log.logger.logp(Level.SEVERE,CLASSNAME,methodName,"EXCEPTION",iae);
                throw iae;
            }
            
            return (Transform)transformList.remove(uniqueID);
        }
    }
    
    /**
     * Removes the specified instance of a transform.
     * @param transform         The transform to remove
     * @return the removed Transform
     * @throws IllegalArgumentException if the transform is null or not in the collection
     */
    public Transform remove(Transform transform) throws IllegalArgumentException {
        String methodName = "remove";
        // Null is rejected here because the key is taken from the transform's class below.
        if( transform == null) {
            IllegalArgumentException iae = new IllegalArgumentException("Null parameter of type Transform.");
            Log.logger.logp(Level.SEVERE,CLASSNAME,methodName,"EXCEPTION",iae);
            throw iae;
        }
        // Removal goes by the key built from the transform's class, not by identity, so any
        // transform of the same class that is in the collection is removed.
        return this.remove( transform.getClass().toString());
    }  
    
    /**
     * Adds the specified transform to the collection.
     * @param transform    The Transform to be added
     * @return true if the add was successful, false if it wasn't unique
     * @throws IllegalArgumentException
     */
    public boolean addTransform(Transform transform) throws IllegalArgumentException {
        
        String methodName = "addTransform";
        if( transform == null) {
            IllegalArgumentException iae = new IllegalArgumentException("Null parameter of type Transform.");
            Log.logger.logp(Level.SEVERE,CLASSNAME,methodName,"EXCEPTION",iae);
            throw iae;
        }
        // The key is the class's toString(), such as "class a.b.C", so at most one transform per
        // class can be held and lookups by ID must use this same form.
        String uniqueID = transform.getClass().toString();
        // This check and the add run without holding synchObject, unlike the other mutators, so
        // the uniqueness test and the insert are not one step with respect to them.
        if( transformList.containsKey(uniqueID) == true) {
            // A duplicate class leaves the earlier transform in place and returns false rather
            // than throwing.
            return false;
        } else {
            transformList.add(uniqueID, transform);
            return true;
        }
    }


}
