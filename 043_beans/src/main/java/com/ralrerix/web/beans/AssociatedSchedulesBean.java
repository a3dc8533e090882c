package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebAssociatedSchedules;

/**
 * A bean giving the schedules of the project and those associated with its target object, read
 * through the associated schedule source of the session.
 */
public interface AssociatedSchedulesBean extends WebBean {

    /**
     * @return the schedules associated with the target bean's object, or with the last object the
     *         source was set to when the target is not a result set bean
     */
    public WebAssociatedSchedules getAssociatedSchedulesForObject();

    /**
     * @return the schedules associated with the project
     */
    public WebAssociatedSchedules getProjectAssociatedSchedules();

    /**
     * @return the project-level schedules
     */
    public WebAssociatedSchedules getProjectLevelSchedules();
}
