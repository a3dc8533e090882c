package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

/**
 * The schedule source represents information required for a user to modify a
 * schedule within the Create/Modify Schedule feature.
 * 
 * @deprecated Please use the
 *             WebSubscriptionSet-related interfaces to work with
 *             "schedule-based content subscriptions"
 */
@Deprecated
public interface WebScheduleSource {
    /**
     * Returns the index of the first schedule record retrieved. This allows
     * queries to specify which schedules they want.
     * 
     * 
     * @return Returns the start index of the first schedule retrieved.
     */
    public abstract int getBlockBegin();

    /**
     * Sets the index of the first schedule to get. This allows queries to
     * specify which schedules they want.
     * 
     * 
     * @param value
     *            The start index of the first schedule object retrieved.
     */
    public abstract void setBlockBegin(int value);

    /**
     * Returns the number of schedules to retrieve.
     * 
     * 
     * @return Returns the number of schedules.
     */
    public abstract int getBlockCount();

    /**
     * Sets the number of schedules to get.
     * 
     * 
     * @param value
     *            The number of max returned schedules.
     */
    public abstract void setBlockCount(int value);

    /**
     * Returns the index of the schedule which will be sorted by.
     * 
     * 
     * @return Returns the current sort field value.
     */
    public abstract int getSortField();

    /**
     * Sets the sort field. You decide the schedules to retrieve.
     * 
     * 
     * @param value
     *            The current sort field value.
     */

    public abstract void setSortField(int value);

    /**
     * Returns the flag of sort schedules ascendant.
     * 
     * 
     * @return Returns the flag of sorting ascending.
     */
    public abstract boolean isSortAscending();

    /**
     * Sets the flag of sorting schedules ascendant. If it is true, schedules
     * will be sorted by the current sort field ascending, otherwise, schedules
     * will be sorted by the current sort field descending.
     * 
     * 
     * @param value
     *            The flag of sorting ascending.
     */
    public abstract void setSortAscending(boolean value);

    /**
     * Returns a collection of current schedules. Each schedule is managed by
     * the WebSchedule object.
     * 
     * The returned WebSchedules object represents DSS Server Managed Objects' schedules.
     * 
     * @see WebSchedules
     * 
     * @return Returns a collection of WebSchedule objects. The collection is
     *         managed by WebSchedules.
     * 
     * @exception WebObjectsException
     *                When this method fails
     */
    public abstract WebSchedules getSchedules() throws WebObjectsException;

    /**
     * Returns schedules of all existent UserObjects.
     * 
     * The returned WebSchedules object represents DSS Server UserObjects' schedules.
     * 
     * @return Returns a collection of WebSchedule objects for all user objects.
     *         The collection is managed by WebSchedules.
     * 
     * @exception WebObjectsException
     *                When this method fails
     */
    public abstract WebSchedules getUserSchedules() throws WebObjectsException;

     /**
     * Returns a collection of schedules by a UserObject, indicated by the objectInfo. 
     * 
     * The returned WebSchedules object represents DSS Server UserObjects' schedules.
     * 
     * @see WebSchedules
     * 
     * @param objectInfo the objectInfo of a schedule object
     * 
     * @return Returns a collection of WebSchedule objects. The collection is
     *         managed by WebSchedules.
     * 
     * @exception WebObjectsException
     *                When this method fails
     */
    public abstract WebSchedules getUserSchedules( WebObjectInfo objectInfo ) throws WebObjectsException;
 
    /**
     * Returns a collection of schedules for a DSS Server Managed Object, indicated by the objectInfo. 
     * 
     * The returned WebSchedules object represents DSS Server Managed Object Schedules.
     * 
     * @see WebSchedules
     * 
     * @param objectInfo the objectInfo of a schedule object
     * 
     * @return Returns a collection of WebSchedule objects. The collection is
     *         managed by WebSchedules.
     * 
     * @exception WebObjectsException
     *                When this method fails
     */
    public abstract WebSchedules getSchedules( WebObjectInfo objectInfo ) throws WebObjectsException;

    /**
     * Returns a collection of system defined triggers.
     * 
     * @exception WebObjectsException
     *                Throws this exception when failed to get the triggers
     *                lists.
     * 
     * @return Returns a folder which holds all available triggers.
     */
    public abstract WebFolder getTriggers() throws WebObjectsException;

    /**
     * Returns a collection of system defined triggers.
     * 
     * @param projectName
     *            The name of the project where the trigger exists. Use
     *            <c>null</c> for default project
     * @param projectId
     *            OBSOLETE, DO NOT USE
     * @param objectId
     *            OBSOLETE, DO NOT USE
     * 
     * @exception WebObjectsException
     *                Throws this exception when failed to get the triggers
     *                lists.
     * 
     * @return Returns a folder which holds all available triggers which are in
     *         the Time Events Folder of the project specified.
     */
    public abstract WebFolder getTriggers(String projectName, int projectId,
            String objectId) throws WebObjectsException;

    /**
     * Creates and returns a new WebSchedules object which will work for
     * schedules managed on current user's subscription set.
     * 
     * @return Returns a new WebSchedules object.
     * @see WebSchedules
     */
    public abstract WebSchedules getNewSchedulesObject();

    /**
     * Returns a new WebSchedule object for the given EBR object.
     * 
     * <p>
     * The returned schedule object represents schedules managed on current user's subscription set
     * 
     * @return A WebSchedule object.
     * 
     * @param report
     *            The EBR object user wants to schedule.
     * 
     * @see WebSchedules
     */
    public abstract WebSchedule getNewScheduleObject(WebObjectInfo report)
            throws IllegalArgumentException;

    /**
     * Returns a new WebSchedule object for the given EBR object and trigger.
     * 
     * <p>
     * The returned schedule object represents schedules managed on current user's subscription set
     * 
     * @return A WebSchedule object.
     * 
     * @param report
     *            The EBR object user wants to schedule.
     * 
     * @param trigger
     *            The trigger to be linked to the schedule.
     * 
     * @see WebSchedules
     */
    public abstract WebSchedule getNewScheduleObject(WebObjectInfo report,
            WebScheduleTrigger trigger) throws IllegalArgumentException;

    /**
     * Returns a WebSchedule instance associated with the corresponding EBR
     * object, schedule trigger and current saveAs information.
     * <p>
     * The returned schedule object represents user object's schedules, the prefix "User" in the name 
     * of this method means that the requested schedule comes from current user's subscription set.
     * 
     * <p>
     * So if want to get schedule of a managed User Object; You could call
     * getSchedules(WebObjectInfo) method to get similar schedule;
     * 
     * @return A WebSchedule object.
     * 
     * @param report
     *            The EBR object to be scheduled.
     * 
     * @param trigger
     *            The trigger to be linked to the schedule.
     * 
     * @exception WebObjectsException
     *                Throws this exception when failed to get the schedule
     *                information.
     * 
     * @exception IllegalArgumentException
     *                Throws this exception if input report or trigger is not
     *                non-null.
     */
    public abstract WebSchedule getUserSchedule(WebObjectInfo report,
            WebScheduleTrigger trigger) throws WebObjectsException,
            IllegalArgumentException;

    /**
     * If schedule info is not already fetched, get the schedule information of
     * current user. Otherwise, if boolean forceRefresh is true, only the
     * schedule information of current user will be refreshed. The schedule will
     * associate to the EBR report and schedule trigger specified.
     * <p>
     * The returned schedule object represents user object's schedules, the prefix "User" in the name 
     * of this method means that the requested schedule comes from current user's subscription set.
     * 
     * <p>
     * So if want to get schedule of a managed User Object; You could call
     * getSchedules(WebObjectInfo) method to get similar schedule;
     * 
     * @return A WebSchedule object.
     * 
     * @param report
     *            The EBR object to be scheduled.
     * 
     * @param trigger
     *            The trigger to be linked to the schedule.
     * 
     * @param forceRefresh
     *            If true, will do a true refresh from the server.
     * 
     * @exception WebObjectsException
     *                Throws this exception when failed to get the schedule
     *                information.
     * 
     * @exception IllegalArgumentException
     *                Throws this exception if input report or trigger is not
     *                non-null.
     */
    public abstract WebSchedule getUserSchedule(WebObjectInfo report,
            WebScheduleTrigger trigger, boolean forceRefresh)
            throws WebObjectsException, IllegalArgumentException;

    /**
     * Restore a serialized schedule object from a string.
     * 
     * @param stateString
     *            serialized state
     * @return WebSchedule
     * @exception IllegalArgumentException
     *                Throws this exception if input stateString a valid state
     *                string.
     * @see com.ralrerix.utils.serialization.SerializableBase
     * @see com.ralrerix.utils.serialization.SerializableBase#WRITE_RESTORING
     */
    public abstract com.ralrerix.web.objects.WebSchedule restoreScheduleFromState(
            String stateString) throws IllegalArgumentException;

    /**
     * Restore a serialized schedule object from using SAXSupport
     * 
     * @param sax
     *            SAXSupport object to be used.
     * @param uri
     *            URI
     * @param localname
     *            local name
     * @param name
     *            name
     * @param atts
     *            attributes
     * @return WebSchedule
     * @exception IllegalArgumentException
     *                Throws this exception if data provided is not a valid
     *                state.
     * @see com.ralrerix.utils.serialization.SerializableBase
     * @see com.ralrerix.utils.serialization.SerializableBase#WRITE_RESTORING
     */
    public abstract WebSchedule restoreScheduleFromState(SAXSupport sax,
            String uri, String localname, String name, Attributes atts)
            throws IllegalArgumentException;

}
