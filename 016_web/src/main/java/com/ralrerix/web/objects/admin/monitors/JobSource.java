package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * An instance of JobSource retrieves all job execution information from
 * Intelligence Server. Every job sent to Intelligence Server for execution will
 * be assigned a unique job ID. Different
 * levels of job information are supported in terms of the "amount" of
 * information returned. We can specify the level of job information in
 * <code>MonitorSource.getLevel()</code> and <code>MonitorSource.setLevel(int)</code>,
 * currently this is achieved through the following flags:
 * <UL>
 * <LI>{@link JobSearchLevel#BASIC}: Return basic job information (default
 * level):</LI>
 * <LI>{@link JobSearchLevel#DETAILS}: Return details as additional
 * information.</LI>
 * </UL>
 * 
 */
public interface JobSource extends FlatFetchSettings,MonitorSource {
	/**
	 * Get a list of all jobs on Intelligence Server,each job is an instance of
	 * <code>Job</code> represented by each job ID.
	 * 
	 * @return a list of jobs
	 * @throws WebObjectsAdminException
	 */
	public JobResults getJobs() throws WebObjectsAdminException;

	/**
	 * Get a list of all jobs on the given node of Intelligence Server,each job
	 * is an instance of <code>Job</code> represented by each job ID. The node
	 * name must not be empty. <br>
	 * Note: this method is only used in clustering environment.
	 * 
	 * @param node
	 *            the name of the node
	 * @return a list of jobs
	 * @throws WebObjectsAdminException
	 */
	public JobResults getJobs(String node) throws WebObjectsAdminException;

	/**
	 * Get the Intelligence Server busy indicator.
	 * 
	 * @return Whether the Server is busy or not.
	 * @throws WebObjectsAdminException
	 */
	public boolean getServerBusyIndicator() throws WebObjectsAdminException;

	/**
	 * Get a job manipulator which performs some operations such as Kill
	 * 
	 * @return the corresponding job manipulator
	 */
	public JobManipulator getManipulator();
}
