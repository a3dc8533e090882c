/*
 * Locks, unlocks and queries the lock on an object given by its ID, object type and lock type;
 * each call can throw WebObjectsAdminException.
 */
package com.ralrerix.web.objects.admin;

public interface ObjectLockSource {

    public void lockObject(String objectID, int objectType, int lockType, String comments) throws WebObjectsAdminException;

    public void unlockObject(String objectID, int objectType, int lockType) throws WebObjectsAdminException;

    public ObjectLock queryObjectLock(String objectID, int objectType, int queryLockType) throws WebObjectsAdminException;
}
