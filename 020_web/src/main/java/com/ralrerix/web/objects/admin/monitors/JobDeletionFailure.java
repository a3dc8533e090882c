/*
 * A failed job deletion, adding the ID of the job to the common failure details.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface JobDeletionFailure extends MonitorManipulationFailure {

    /**
     * @see com.ralrerix.web.objects.admin.monitors.JobDeletionFailure#getJobID()
     */
    public int getJobID();
}
