/*
 * Holds one job's monitoring data, read from the attributes of a job-info XML element returned by
 * the server, and exposes it through read-only getters. During parsing, JobResultsImpl's handler
 * creates one instance per "ji" element, adds it to its result list and then calls handleJobInfo.
 * handleJobInfo fills all fields in one pass through readJobAttributes. Each getter logs the
 * stored value at FINE level when that level is enabled and returns the field. No setters exist,
 * so the fields change only when attributes are read. hasDetails reports false for this plain job
 * type.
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
 * @see Job
 */
class JobImpl implements Job {
	/**
	 * Passed as the source class name in every log record this class writes.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobImpl";

	// fields of Job object.
	private int jobID;

	private String userName;

	private int jobStatus;

	private int jobType;

	private String description;

	private int projectID;

	private String projectDSSID;

	private String projectName;

	private int jobPriority;

	private int jobPUPriority;
	
	private int warehousePriority;
	
	private int deliveryType;
	
	private String subscriptionRecipient;
	
	private String objectID;

	/**
	 * Parsed from the "ct" attribute by MonitorUtils.parseDateTime; it is the last field assigned
	 * in readJobAttributes.
	 */
	private Date creationTime;

	private String serverName;

	private String clientMachine;

	/**
	 * Read from "dur" with -1 given as the default argument, unlike the other int attributes,
	 * which are read without one.
	 */
	private int duration;
	
	/**
	 * Filled from the "uln" attribute with "" as the default, and returned by getUserLoginName.
	 */
	private String uLName;

	// Implementation of Job interface methods.
	public int getJobID() {
		// The level check keeps String.valueOf and the log call from running when FINE logging is
		// off; every getter below uses the same pattern.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE, CLASSNAME, "getJobID", "Property value",
							String.valueOf(jobID)); //$NON-NLS-1$
		}

		return jobID;
	}

	public String getUserName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUserName",
					"Property value", userName); //$NON-NLS-1$
		}

		return userName;
	}

    public String getUserLoginName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUserLoginName", "Property value", uLName); //$NON-NLS-1$
        }

        return uLName;
    }    
    
	public int getJobPUPriority() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getJobPUPriority",
					"Property value", String.valueOf(jobPUPriority)); //$NON-NLS-1$
		}

		return jobPUPriority;
	}

	public int getWarehousePriority() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getWarehousePriority", "Property value", String.valueOf(warehousePriority)); //$NON-NLS-1$
		}
	
		return warehousePriority;
	}

	public int getDeliveryType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDeliveryType", "Property value", String.valueOf(deliveryType)); //$NON-NLS-1$
		}
	
		return deliveryType;
	}

	public String getSubscriptionRecipient() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSubscriptionRecipient", "Property value", subscriptionRecipient); //$NON-NLS-1$
		}
	
		return subscriptionRecipient;
	}
	
	public String getObjectID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getObjectID", "Property value", objectID); //$NON-NLS-1$
		}
	
		return objectID;
	}
	
	public int getJobStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getJobStatus",
					"Property value", String.valueOf(jobStatus)); //$NON-NLS-1$
		}

		return jobStatus;
	}

	public int getJobType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getJobType",
					"Property value", String.valueOf(jobType)); //$NON-NLS-1$
		}

		return jobType;
	}

	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDescription",
					"Property value", description); //$NON-NLS-1$
		}

		return description;
	}

	public int getProjectID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectID",
					"Property value", String.valueOf(projectID)); //$NON-NLS-1$
		}

		return projectID;
	}

	public String getProjectDSSID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID",
					"Property value", projectDSSID); //$NON-NLS-1$
		}

		return projectDSSID;
	}

	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName",
					"Property value", projectName); //$NON-NLS-1$
		}

		return projectName;
	}

	public int getJobPriority() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getJobPriority",
					"Property value", String.valueOf(jobPriority)); //$NON-NLS-1$
		}

		return jobPriority;
	}

	public Date getCreationTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
			// The Date object itself is handed to the logger, not a formatted string.
			Log.logger.logp(Level.FINE, CLASSNAME, "getCreationTime",
					"Property value", creationTime); //$NON-NLS-1$
		}

		// Returns the stored Date instance, so a caller that mutates it changes this job's value.
		return creationTime;
	}

	public String getServerName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerName",
					"Property value", serverName); //$NON-NLS-1$
		}

		return serverName;
	}

	public String getClientMachine() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getClientMachine",
					"Property value", clientMachine); //$NON-NLS-1$
		}

		return clientMachine;
	}

	public int getDuration() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDuration",
					"Property value", String.valueOf(duration)); //$NON-NLS-1$
		}

		return duration;
	}

	/**
	 * Constant for this class: it always logs and returns false, whatever attributes were read.
	 */
	public boolean hasDetails() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "hasDetails",
					"Property value", "false"); //$NON-NLS-1$
		} 

		return false;
	}

    // Methods for reading XML data from the server.

	// Handle a job info element by reading its attributes.
	void handleJobInfo(SAXSupport parser, AttributesXt attributes)
			throws SAXException {

		// The parser argument is not used here; all state comes from the element's attributes.
		readJobAttributes(attributes);
		// parse done.
	}
    
	/**
	 * Copies every attribute into a field in a fixed order. Only "un", "des" and "uln" are given
	 * "" as a default; for the other string attributes ("pgd", "pn", "subr", "oid", "server_name",
	 * "mach"), the value of a missing attribute depends on AttributesXt.
	 */
	void readJobAttributes(AttributesXt attributes) throws SAXException {
		this.jobID = attributes.getIntValue("jid");
		this.userName = attributes.getStrValue("un", "");
		this.jobStatus = attributes.getIntValue("js");
		this.jobType = attributes.getIntValue("tp");
		this.description = attributes.getStrValue("des", "");
		this.projectID = attributes.getIntValue("pid");
		this.projectDSSID = attributes.getStrValue("pgd");
		this.projectName = attributes.getStrValue("pn");
        
		this.jobPriority = attributes.getIntValue("jp");
		this.jobPUPriority = attributes.getIntValue("jpup");
        
        // warehouse priority
        this.warehousePriority = attributes.getIntValue("wp");
            
		this.deliveryType = attributes.getIntValue("delivery_type");
		this.subscriptionRecipient = attributes.getStrValue("subr");
		this.objectID = attributes.getStrValue("oid");
		this.serverName = attributes.getStrValue("server_name");
		this.clientMachine = attributes.getStrValue("mach");
		this.duration = attributes.getIntValue("dur", -1);
		this.uLName = attributes.getStrValue("uln", "");
        
		// Parsing the creation time last means all earlier fields are already set if it fails. The
		// checked ParseException is not declared by this method, so it is wrapped in
		// SAXSupportException, logged at SEVERE and rethrown out of the parser callback.
		try {
			this.creationTime = MonitorUtils.parseDateTime(attributes
					.getStrValue("ct"));
		} catch (ParseException e) {
			SAXSupportException eSAX = new SAXSupportException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "readJobAttributes",
					"EXCEPTION", eSAX); //$NON-NLS-1$

			throw eSAX;
		}
	}
}
