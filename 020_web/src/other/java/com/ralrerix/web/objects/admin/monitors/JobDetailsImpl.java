package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Implementation of the JobDetails interface.
 */
class JobDetailsImpl extends JobImpl implements JobDetails {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobDetailsImpl";

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getClientMachinePort()
	 */
	public int getClientMachinePort() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getClientMachinePort",
				"Property value",
				String.valueOf(clientMachinePort));
		}
		return clientMachinePort;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getFilterName()
	 */
	public String getFilterName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getFilterName",
				"Property value",
				filterName);
		}
		return filterName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getTemplateName()
	 */
	public String getTemplateName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getTemplateName",
				"Property value",
				templateName);
		}
		return templateName;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getTaskNum()
	 */
	public int getTaskNum() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getTaskNum",
				"Property value",
				String.valueOf(taskNumber));
		}
		return taskNumber;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getFinishedTaskNum()
	 */
	public int getFinishedTaskNum() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getFinishedTaskNum",
				"Property value",
				String.valueOf(finishedTaskNumber));
		}
		return finishedTaskNumber;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getSQL()
	 */
	public String getSQL() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSQL", "Property value", sql);
		}
		return sql;
	}

	/**
	 * Backing field for client machine port.
	 */
	private int clientMachinePort;

	/**
	 * Backing field for filter name.
	 */
	private String filterName;

	/**
	 * Backing field for template name.
	 */
	private String templateName;

	/**
	 * Backing field for task number.
	 */
	private int taskNumber;

	/**
	 * Backing field for finished task number.
	 */
	private int finishedTaskNumber;

	/**
	 * Backing field for SQL.
	 */
	private String sql;

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.JobImpl#hasDetails()
	 * @return true
	 */
	public boolean hasDetails() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"hasDetails",
				"Property value",
				String.valueOf(true));
		}
		return true;
	}

	/**
	 * Method handleJobInfo.
	 * @param parser
	 * @param attributes
	 */
	void handleJobInfo(SAXSupport parser, AttributesXt attributes)
		throws SAXException {

		super.readJobAttributes(attributes);
		clientMachinePort = attributes.getIntValue("pot", 0);
		filterName = attributes.getStrValue("fnm", "");
		templateName = attributes.getStrValue("tnm", "");
		taskNumber = attributes.getIntValue("task");
		finishedTaskNumber = attributes.getIntValue("ftask");

		//Hook up detail handler.
		new JobDetailsHandler(parser);
	}

	/**
	 * Handler that reads the job's SQL text.
	 */
	private class JobDetailsHandler extends AbstractHandler {
		/**
		 * constructor
		 */
		JobDetailsHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Overrides doStartElement of AbstractHandler.
		 */
		protected void doStartElement(
				String uri,
				String localName,
				String qName,
				AttributesXt attributes)
			throws SAXException {
			
			//Nothing to do here, but needs overriding.
		}

		/**
		 * Overrides doEndElement of AbstractHandler.
		 * If element name is "sqls", sets text.
		 */
		protected void doEndElement(
				String uri,
				String localName,
				String qName) {

			if ("sqls".equals(localName)) {
				sql = this.getText();
			}
		}
	}
}
