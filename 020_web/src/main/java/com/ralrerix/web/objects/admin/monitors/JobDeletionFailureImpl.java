package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The implementation of the JobDeletionFailure interface.
 */
class JobDeletionFailureImpl
	extends MonitorManipulationFailureImpl
	implements JobDeletionFailure {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobDeletionFailureImpl";

	/**
	 * Backing field for ID of the job, the deletion of which failed.
	 */
	private int jobID;

	/**
	 * Creates a failure for the job monitor type.
	 */
	JobDeletionFailureImpl() {
		super(1);
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDeletionFailure#getJobID()
	 */
	public int getJobID() {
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
	 * Specific version of readTypeSpecific.
	 * Gets error info and job ID from attributes.
	 */
	void handleTypeSpecific(SAXSupport parser, AttributesXt attributes)
		throws SAXException {

		super.readErrorInfo(attributes);
		jobID = attributes.getIntValue("jid");
	}
}
