package com.ralrerix.web.objects.admin.monitors;

import java.util.Date;

/**
 * Read-only view of one job from the job monitor.
 */
public interface Job {
    /**
     * Get the Job ID.
     *
     * @return the Job ID.
     */
    int getJobID();
    
    /**
     * Get the user name.
     *
     * @return the the user name.
     */
    String getUserName();
    
    /**
     * Get the job status.
     *
     * @return the job status.
     *
     * @see com.ralrerix.web.objects.admin.monitors.JobStatus
     */
    int getJobStatus();
    
    /**
     * Get the job type.
     *
     * @return the job type.
     *
     * @see com.ralrerix.web.objects.admin.monitors.JobType
     */
    int getJobType();
    
    /**
     * Get the description of the job.
     *
     * @return the the description of the job.
     */
    String getDescription();
    
    /**
     * Get the project ID of the job.
     *
     * @return  the project ID of the job.
     */
    int getProjectID();
    
    /**
     * Get the DSS ID of the project.
     *
     * @return the DSS ID of the project.
     */
    String getProjectDSSID();
    
    /**
     * Get the name of the project the job related to.
     *
     * @return the name of the project the job related to.
     */
    String getProjectName();
    
    /**
     * Get the internal priority of the job.
     *
     * @return the internal priority of the job.
     *
     * @see com.ralrerix.web.objects.admin.monitors.JobPriority
     */
    int getJobPriority();
    
    /**
     * Get the time when the job was created.
     *
     * @return the time when the job was created.
     */
    Date getCreationTime();
    
    /**
     * Get the name of the server on which the job is executing.
     *
     * @return the name of the server on which the job is executing.
     */
    String getServerName();
    
    /**
     * Get the name of the client machine.
     *
     * @return the name of the client machine.
     */
    String getClientMachine();
    
    /**
     * Get the running time of the job.
     *
     * @return the running time of the job.
     */
    int getDuration();
    
    /**
     * Check if the job has advanced details.
     *
     * @return the boolean value, the value is true if the job has advanced details.
     */
    boolean hasDetails();
    
    /**
     * Gets the name of user login to PU.
     * @return the name of user login to PU.
     */
    String getUserLoginName();
    
    /**
     * Gets the external job priority.
     * @return the external job priority.
     */
    int getJobPUPriority();
    
    /**
     * Gets the priority of the job in warehouse priority queue.
     * @return the priority of the job in warehouse priority queue.
     */
    int getWarehousePriority();
    
    /**
     * Get the delivery type of the job
     * @return<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     *          <code>EnumDeliveryType.EXECUTE_ONLY(0)</code> - Execute only delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.CLIENT(1)</code> -  Client delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.FTP(2)</code> - FTP delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.EMAIL(3)</code> - Email delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.FILE(4)</code> - File delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.SHARED_DIR(5)</code> - Shared directory delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.PRINTER(6)</code> - Printer delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.CACHE_ONLY(7)</code> - Cache delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.CACHE_AND_EXECUTE(8)</code> - Cache and Execute<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
                <code>EnumDeliveryType.UNKNOWN(9)</code> - Unknown delivery<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     */
    int getDeliveryType();
    
    /**
     * Get the subscription receipt
     * @return subscription receipt
     */
    String getSubscriptionRecipient();
    
    /**
     * Get the object ID 
     * @return Object ID
     */
    String getObjectID();
}
