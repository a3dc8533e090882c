package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * JobManipulator manipulates the jobs on Intelligence Server. The methods in
 * this interface work with Intelligence Server Administrator (ServerAdmin) to
 * map the manipulation on other caller instances of ServerAdmin. Please be
 * aware that the manipulation result sets returned by this interface do not
 * automatically refresh themself. If you revoke any job from the queue (make it
 * out of the queue),the result set will not reflect the change. To obtain the
 * updated information,use the <code>fetch()</code> method of
 * <code>JobResults</code> to refresh the result set.
 */

public interface JobManipulator extends MonitorManipulator {
	/**
	 * Kill (revoke) the job by the given ID.
	 * <p>
	 * You can get the job ID through the number of serial methods in
	 * <code>Job</code>.
	 * 
	 * @param jobID
	 *            The ID of the job that needs to be revoked.
	 * @throws WebObjectsAdminException
	 * @throws MonitorManipulationException
	 */
	public void kill(int jobID) throws MonitorManipulationException,
			WebObjectsAdminException;

	/**
	 * Kill (revoke) the job by the given ID on the node.
	 * <p>
	 * You can get the job ID through the number of serial methods in
	 * <code>Job</code>.
	 * 
	 * @param jobID
	 *            The ID of the job that needs to be revoked.
	 * @param node
	 *            The name of the node where the job should be revoked.
	 * @throws WebObjectsAdminException
	 * @throws MonitorManipulationException
	 */
    public void kill(int jobID, String node) throws MonitorManipulationException,
    		WebObjectsAdminException;

	/**
	 * Kill (revoke) the jobs with the given IDs.
	 * 
	 * @param jobIDs
	 *            The IDs of the jobs that need to be revoked.
	 * @throws WebObjectsAdminException
	 * @throws MonitorManipulationException
	 */
	public void kill(int[] jobIDs) throws MonitorManipulationException,
			WebObjectsAdminException;

    /**
     * Kill (revoke) the jobs with the given IDs on the node.
     * 
     * @param jobIDs
     *            The IDs of the jobs that need to be revoked.
     * @param node
     *            The name of the node where the jobs will be revoked.
     * @throws WebObjectsAdminException
     * @throws MonitorManipulationException
     */
    public void kill(int[] jobIDs, String node) throws MonitorManipulationException,
    		WebObjectsAdminException;

	/**
	 * Add an stop (revocation) task for the given job. A task can be executed
	 * either by using
	 * <code>JobManipulator.submit()</code> or
	 * by using <code>JobResults.kill()</code>. For details,please refer to the
	 * help document for <code>JobManipulator.submit()</code>.
	 * 
	 * @param jobID
	 *            The ID of the job that needs to be added into the revocation
	 *            task list.
	 */
	public void addDeletionTask(int jobID);

	/**
	 * Add stop (revocation) tasks for the given jobs. A task can be executed
	 * either by using <code>JobManipulator.submit()</code> or
	 * by using <code>JobResults.kill()</code>. For details,please refer to the
	 * help document for <code>JobManipulator.submit()</code>.
	 * 
	 * @param jobIDs
	 *            The IDs of the jobs that need to be added into the revocation
	 *            task list.
	 */
	public void addDeletionTask(int[] jobIDs);
}
