/*
 * Holds one job's monitor record, filled from the attributes of a parsed XML element and read back
 * through getters that log at FINE. handleJobInfo is the parse entry point and only delegates to
 * readJobAttributes. JobDetailsImpl calls readJobAttributes directly, reads its own extra
 * attributes and registers a handler for nested SQL text. Until readJobAttributes runs, every
 * field keeps its Java default of 0 or null.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.ParseException;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * Implementation of the Job interface.
 */
class JobImpl implements Job {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobImpl";

	/**
	 * Backing field for job ID.
	 */
	private int jobID;

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getJobID()
	 */
	public int getJobID() {
		// Each getter checks the level first, so String.valueOf and the log call cost nothing when
		// FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getJobID",
				"Property value",
				String.valueOf(jobID));
		}
		return jobID;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getUserName()
	 */
	public String getUserName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getUserName",
				"Property value",
				userName);
		}
		return userName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getUserLoginName()
	 */
	public String getUserLoginName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getUserLoginName",
				"Property value",
				userLoginName);
		}
		return userLoginName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getJobStatus()
	 */
	public int getJobStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getJobStatus",
				"Property value",
				String.valueOf(jobStatus));
		}
		return jobStatus;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getDescription()
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getDescription",
				"Property value",
				description);
		}
		return description;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getProjectID()
	 */
	public int getProjectID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getProjectID",
				"Property value",
				String.valueOf(projectID));
		}
		return projectID;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getProjectDSSID()
	 */
	public String getProjectDSSID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getProjectDSSID",
				"Property value",
				projectDSSID);
		}
		return projectDSSID;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getProjectName()
	 */
	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getProjectName",
				"Property value",
				projectName);
		}
		return projectName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getJobPriority()
	 */
	public int getJobPriority() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getJobPriority",
				"Property value",
				String.valueOf(jobPriority));
		}
		return jobPriority;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getCreationTime()
	 */
	public Date getCreationTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getCreationTime",
				"Property value",
				creationTime);
		}
		return creationTime;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getServerName()
	 */
	public String getServerName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getServerName",
				"Property value",
				serverName);
		}
		return serverName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getClientMachine()
	 */
	public String getClientMachine() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getClientMachine",
				"Property value",
				clientMachine);
		}
		return clientMachine;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#getDuration()
	 */
	public int getDuration() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getDuration",
				"Property value",
				String.valueOf(duration));
		}
		return duration;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.Job#hasDetails()
	 */
	public boolean hasDetails() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"hasDetails",
				"Property value",
				"false");
		}
		// Always false here; JobDetailsImpl overrides this to return true and adds port, filter,
		// template, task counts and SQL.
		return false;
	}

	/**
	 * Method handleJobInfo.
	 * @param parser
	 * @param attributes
	 */
	void handleJobInfo(SAXSupport parser, AttributesXt attributes)
		throws SAXException {
		
		// The parser argument is unused at this level. JobDetailsImpl's version uses it to attach
		// a handler for the nested sqls element, which is why the signature carries it.
		readJobAttributes(attributes);
	}
	
	/**
	 * Backing fields for job attributes.
	 */
	private String userName;
	private int jobStatus;
	private String description;
	private int projectID;
	private String projectDSSID;
	private String projectName;
	private int jobPriority;
	/**
	 * Set only by the last step of readJobAttributes, so a date parse failure leaves it at its
	 * previous value.
	 */
	private Date creationTime;
	private String serverName;
	private String clientMachine;
	private int duration;
	/**
	 * Like userName and description, this defaults to an empty string when its attribute is
	 * absent, while projectName, serverName and clientMachine get no default from this code.
	 */
	private String userLoginName;

	/**
	 * Method readJobAttributes.
	 * @param attributes
	 */
	void readJobAttributes(AttributesXt attributes)
		throws SAXException {
		// Attributes read without a default (jid, js, pid, pgd, pn, jp, server_name, mach, ct)
		// depend on AttributesXt for what happens when they are missing.
		jobID = attributes.getIntValue("jid");
		userName = attributes.getStrValue("un", "");
		jobStatus = attributes.getIntValue("js");
		description = attributes.getStrValue("des", "");
		projectID = attributes.getIntValue("pid");
		projectDSSID = attributes.getStrValue("pgd");
		projectName = attributes.getStrValue("pn");
		jobPriority = attributes.getIntValue("jp");
		serverName = attributes.getStrValue("server_name");
		clientMachine = attributes.getStrValue("mach");
		// A missing dur attribute yields -1 rather than 0, so an absent duration differs from a
		// zero one.
		duration = attributes.getIntValue("dur", -1);
		userLoginName = attributes.getStrValue("uln", "");
		// Creation time is read last, so when parsing fails every other field has already been set
		// before the exception leaves.
		try {
			creationTime = MonitorUtils.parseDateTime(attributes.getStrValue("ct"));
		} catch (ParseException pe) {
			// ParseException is checked and not allowed by the throws clause, so it is wrapped in
			// a SAXSupportException that can pass through it.
			SAXSupportException sse = new SAXSupportException(pe);
			// The failure is logged at SEVERE before it is thrown, so it is recorded even if a
			// caller catches and drops it.
			Log.logger.logp(
				Level.SEVERE,
				CLASSNAME,
				"readJobAttributes",
				"EXCEPTION",
				sse);
			throw sse;
		}
	}
}
