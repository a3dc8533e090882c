package com.ralrerix.web.objects.admin.monitors;

/**
 * A Job with the extra detail fields; implementations return true from hasDetails.
 */
public interface JobDetails extends Job{

    /**
     * Get the port number for the client machine.
     *
     * @return the port number for the client machine.
     */
    int getClientMachinePort();
    
    /**
     * Get the name of the job-level filter.
     *
     * @return the name of the job-level filter.
     */
    String getFilterName();
    
    /**
     * Get the name of the job-level template.
     *
     * @return the name of the job-level template.
     */
    String getTemplateName();
    
    /**
     * Get the total number of tasks for this job.
     *
     * @return the total number of tasks for this job.
     */
    int getTaskNum();
    
    /**
     * Get the number of completed tasks for this job.
     *
     * @return the number of completed tasks for this job.
     */
    int getFinishedTaskNum();
    
    /**
     * Get the SQL that is currently being executed by this job.
     *
     * @return the SQL that is currently being executed by this job.
     */
    String getSQL();
    
    /**
     * If this is a subscription, this API gets the name of the user who owns it.
     *
     * @return the name of the user who owns it.
     */
    String getSubscriptionOwner();
    
    /**
     * If this is a subscription, this API gets the name of the delivery destination.
     *
     * @return the name of the delivery destination.
     */
    String getDestination();
}
