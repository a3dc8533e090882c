package com.ralrerix.web.objects;

import com.ralrerix.web.beans.ResultSetBean;

public interface WebAssociatedSchedules {

    /**
     * Save all schedules associated with the project in the current environment.
     *
     * @throws WebObjectsException
     */
    public void saveProjectAssociatedSchedules() throws WebObjectsException;

    /**
     * Save all schedules associated with the object in the current environment.
     *
     * @throws WebObjectsException
     */
    public void saveObjectAssociatedSchedules() throws WebObjectsException;

    /**
     * Clear all schedules associated with the project in the current environment.
     *
     * @throws WebObjectsException
     */
    public void clearProjectAssociatedSchedules() throws WebObjectsException;

    /**
     * Clear all schedules associated with the object in the current environment.
     *
     * @throws WebObjectsException
     */
    public void clearObjectAssociatedSchedules() throws WebObjectsException;

    /**
     * Disable Subscription List for an object.
     *
     * @throws WebObjectsException
     */
    public void disableList() throws WebObjectsException;

    public void populate() throws WebObjectsException;

    public void populate(boolean fromTriggers) throws WebObjectsException;

    public void populateObject() throws WebObjectsException;

    /**
     * Set the flag of nonSchedulable. The nonSchedulable flag indicates the status of
     * a specific object (report, document, etc.) being schedulable or not.
     *
     * @param nonSchedulable boolean: true - not schedulable
     *                            false - schedulable
     */
    public void setNonSchedulable (boolean nonSchedulable);

    /**
     * Set the flag of newlyCreated.
     *
     * @param newlyCreated boolean: true - newly created
     */
    public void setNewlyCreated (boolean newlyCreated);

    /**
     * Get newlyCreated flag.
     *
     * @return boolean: true - newly created.
     */
    public boolean isNewlyCreated ();

    /**
     * Get nonSchedulable flag.
     *
     * @return boolean: true - not schedulable.
     *                  false - schedulable
     */
    public boolean isNonSchedulable ();

    public void setObject (ResultSetBean rb);

    public void setObject (WebObjectInfo webObj);

    public void setObjectId (String objId);

    public void setObjectType (int objType);

    public void setMessageId (String msgId);

    /**
     * @return The number of schedules in the list
     */
    public int size();

    /**
     * Returns true when no schedule is associated.
     */
    public boolean isEmpty();

    /**
     * @return The schedules of the list, as subscription triggers
     */
    public java.util.Iterator<WebIServerSubscriptionTrigger> iterator();
}
