package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * The schedule object represents information that connects a schedule trigger
 * and the corresponding subscriptions to be processed on this trigger.
 * <p>
 * A schedule must be connected to a schedule trigger. A new schedule must be
 * added to the server by calling <tt>save()</tt> on the container
 * <tt>WebSchedules</tt>
 * 
 * 
 * @see com.ralrerix.web.objects.WebSchedules#save()
 * 
 * @deprecated Please use the
 *             WebSubscriptionSet-related interfaces to work with
 *             "schedule-based content subscriptions"
 */
@Deprecated
public interface WebSchedule extends EditableObject,
        Persistable {
    /**
     * Returns the schedule trigger object
     * 
     * @return WebScheduleTrigger object
     */
    public WebScheduleTrigger getTrigger();

    /**
     * Sets the schedule trigger object. The input trigger must be a valid
     * webTrigger previously obtained from the server. For example, If trigger
     * information of a WebSchedule object is obtained by calling
     * <tt>WebSchedulesSource.getSchedules()</tt>, then the corresponding
     * WebScheduleTriggerObject must be obtained by calling
     * <tt>WebSchedulesSource.getTriggers(String id, int type, String path)</tt>
     * .
     * 
     * 
     * @see #getTrigger()
     * 
     * @param trig
     *            The trigger associated with this schedule object.
     * @exception IllegalArgumentException
     *                Throws this exception if input trig is not non-null.
     */
    public void setTrigger(WebScheduleTrigger trig)
            throws IllegalArgumentException;

    /**
     * Returns the request associated with this schedule.
     * 
     * 
     * @see WebRequest
     * 
     * @return Returns the request object.
     */
    public WebRequest getRequest();

    /**
     * Returns if this schedule has been saved on the server.
     * 
     * 
     * @see #save(boolean)
     * 
     * @return Returns true if this schedule has been saved on the server.
     */
    public boolean isExisting();

    /**
     * Returns a collection of WebMessage instances that represent the messages
     * sent to this user in their account inbox. If content is set to include
     * content in the message, each WebMessage will include the corresponding
     * content.
     * 
     * @exception <tt>WebObjectsException</tt>
     *                If an error occurs retreiving the attribute's information
     *                from the server.
     * 
     * @return Returns a collection of WebMessage with type
     *         <code>com.ralrerix.web.objects.WebMessages</code>.
     */
    public WebMessages getInboxMessages() throws WebObjectsException;

    /**
     * Saves the in-memory representation of this schedule to the server.
     * <p>
     * 
     * @param isAtomic
     *            if be ture, perform the save operation on the server at this
     *            time.
     * @exception <tt>WebObjectsException</tt>
     *                If this schedule object is invalid, or create/modify this
     *                schedule failed.
     */
    public void save(boolean isAtomic) throws WebObjectsException;
}
