/*
 * Monitor results whose entries are jobs, with a call that kills a chosen set of them.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface JobResults extends MonitorResults {

    /**
     * @see JobResults#get(int)
     */
    public Job get(int index);

    /**
     * @see JobResults#kill(com.ralrerix.web.objects.admin.monitors.Job[])
     */
    public void kill(Job[] jobs) throws MonitorManipulationException, WebObjectsAdminException;
}
