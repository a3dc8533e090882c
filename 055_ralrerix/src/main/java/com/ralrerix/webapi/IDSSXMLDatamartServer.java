package com.ralrerix.webapi;

/**
 * DatamartServer is responsible for submitting cube requests to the datamart
 * server and monitoring their status. These methods are for cube reports and
 * use of this interface should not be mixed with use of the ReportInstance
 * interface.
 */
public interface IDSSXMLDatamartServer
{

	/**
	 * Initiates execution of a report (a task in the task list of the current
	 * web session)
	 * 
	 * @param pSessionState
	 *            html decoded Session state definition.
	 * @param pTaskID
	 *            ID of the report, as retrieved in the Task ID attribute in the
	 *            SearchForTasks method.
	 * @param pTaskMethod
	 *            Defines the task to be executed.
	 * @param pOutStatus
	 *            Job execution method.
	 * @param pXMLStatus
	 *            Returns the HTTP status code.
	 * @return Task result object. The client should parse this object. In this
	 *         version, the only possible task result is a Task ID.
	 * @throws MSTRWebAPIException
	 */
	public abstract String Execute(String pSessionState, String pTaskID,
			String pTaskMethod, int pOutStatus, IntWrapper pXMLStatus)
			throws MSTRWebAPIException;

	/**
	 * Gets the status of the task execution for the running task.
	 * 
	 * @return Method execution status code. A value of Ok(200) indicates
	 *         success, Accepted(202) indicates that the job has been accepted
	 *         for processing, but the processing has not been completed, or
	 *         PreconditionFailed(412) indicates that execution failed.
	 * @param pSessionState
	 *            html decoded Session state definition.
	 * @param pResultID
	 *            Result ID.
	 * @throws MSTRWebAPIException
	 */
	public abstract int GetExecutionStatus(String pSessionState,
			String pResultID) throws MSTRWebAPIException;
}
