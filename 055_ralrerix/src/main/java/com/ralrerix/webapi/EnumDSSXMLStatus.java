package com.ralrerix.webapi;

/**
 * Identifies parts of the response of an executable request. These statuses are
 * part of the response to a job execution request, and indicate the current
 * progress of a running job, which may be a report or document. The status does
 * not specify success or failure. It is possible that a request might be able
 * to be retrieved even if there were some problems. For example, a cube may
 * return status OK for corrupt data.
 */
public interface EnumDSSXMLStatus
{
	/** Message ID in response to a request. */
	public final static int DssXmlStatusMsgID = 0x0;

	/** The result of the job, in a format specified in the project configuration, as the DefaultReturnFormat property. */
	public final static int DssXmlStatusResult = 0x1;

	/** Prompt definition and current prompter answer XML. */
	public final static int DssXmlStatusPromptXML = 0x2;

	/** Description of the problem encountered during execution. */
	public final static int DssXmlStatusErrMsgXML = 0x3;

	/** Indicates whether a job is running or not. */
	public final static int DssXmlStatusJobRunning = 0x4;

	/** Indicates whether the job is being run against the SQL engine. */
	public final static int DssXmlStatusInSQLEngine = 0x5;

	/** Indicates whether the job is being run against the query engine. */
	public final static int DssXmlStatusInQueryEngine = 0x6;

	/** Indicates whether the job is being run against the report engine. */
	public final static int DssXmlStatusInAnalyticalEngine = 0x7;

	/** Indicates whether the job is being resolving for the engine. */
	public final static int DssXmlStatusInResolution = 0x8;

	/** Indicates whether the job is waiting for a cache server. */
	public final static int DssXmlStatusWaitingForCache = 0x9;

	/** Indicates whether the cache is in the process of being updated. */
	public final static int DssXmlStatusUpdatingCache = 0xa;

	/** Indicates that the job is waiting. */
	public final static int DssXmlStatusWaiting = 0xd;

	/** Indicates that the job is waiting on the governor. */
	public final static int DssXmlStatusWaitingOnGovernor = 0xe;

	/** Indicates that the job is waiting on the project. */
	public final static int DssXmlStatusWaitingForProject = 0xf;

	/** Indicates that the job is waiting on its children. */
	public final static int DssXmlStatusWaitingForChildren = 0x10;

	/** Indicates the job is preparing the output. */
	public final static int DssXmlStatusPreparingOutput = 0x11;

	/** Indicates the job is constructing results. */
	public final static int DssXmlStatusConstructResult = 0x13;

	/** Indicates the job is constructing HTML results. */
	public final static int DssXmlStatusHTMLResult = 0x14;

	/** Indicates that the job is constructing XML results. */
	public final static int DssXmlStatusXMLResult = 0x15;

	/** Indicates that the job is running on another node. */
	public final static int DssXmlStatusRunningOnOtherNode = 0x16;

	/** Indicates that the job is running prompt on document. */
	public final static int DssXmlLoadingPrompt = 0x17;

}
