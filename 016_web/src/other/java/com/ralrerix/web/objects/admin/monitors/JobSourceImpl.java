/*
 * Fetches job lists and the server busy flag through the server admin and parses the replies into
 * JobResultsImpl objects; it also hands out a cached job manipulator. Both getJobs overloads go
 * through getJobsOnANode. That method serializes the source's filter, sort and count settings to
 * XML and sends them with maxCount and level. The same level is given to the results, and bit 4 of
 * it decides whether jobs are parsed as detailed ones.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class JobSourceImpl extends FlatFetchSourceImpl implements JobSource {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobSourceImpl";

	/**
	 * Level 1 has bit 4 clear, so by default jobs are parsed as plain JobImpl objects.
	 */
	JobSourceImpl(WebObjectsFactory factory) {
		// default level: basic job information
		super(factory, 1);
	}

    /**
     * @see JobSource#getJobs()
     */
	public JobResults getJobs() throws WebObjectsAdminException {
		return getJobsOnANode(null);
	}

	private JobResults getJobsOnANode(String node) throws WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getJobsOnANode", "ENTRY");

		JobResultsImpl rtn = null;

		try {
			IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();

			// The casts require that the filter, sort and count settings come from this package's
			// Impl classes, since only those offer buildXML.
			MonitorFilterImpl filter = (MonitorFilterImpl) this.getFilter();
			String strFilter = filter.buildXML();

			MonitorSortImpl sort = (MonitorSortImpl) this.getSortCriteria();
			String strSort = sort.buildXML();

			CountSettingsImpl countSettings = (CountSettingsImpl) this
					.getCountSettings();
			String strCountSettings = countSettings.buildXML();

			String strResults = serverAdmin.GetJobInfo(this.getSessionID(), node, this
					.getPort(), this.maxCount, this.level,
					strFilter, strCountSettings, strSort);

			// The results get the same level that was requested, so the parser builds the job type
			// matching the data asked for.
			rtn = new JobResultsImpl(this, this.level);
			rtn.populate(strResults);

		} catch (MSTRWebAPIException e) {
			throw new WebObjectsAdminException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getJobsOnANode",
						"RETURN", rtn);
		}

		return rtn;
	}
	
	public JobResults getJobs(String nodeName) throws WebObjectsAdminException {
		// A blank node name is rejected here because getJobsOnANode treats null as "no node".
		if ( StringUtils.isEmpty(nodeName) ) {
			throw new IllegalArgumentException("The node name shouldn't be empty.");
		}
		return getJobsOnANode(nodeName);
	}
    
    /**
     * @see JobSource#getServerBusyIndicator()
     */
	public boolean getServerBusyIndicator() throws WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyIndicator",
					"ENTRY");

		boolean rtn = false;

		try {
			IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
			String sessionId = this.getSessionID();
			String strResult = serverAdmin.GetServerBusyStatus(sessionId);

			// The busy-status reply is parsed with a JobResultsImpl, and the flag is read from it
			// after populate.
			JobResultsImpl result = new JobResultsImpl(this, this.level);
			result.populate(strResult);
			rtn = result.getServerBusyIndicator();

		} catch (MSTRWebAPIException e) {
			throw new WebObjectsAdminException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyIndicator",
						"RETURN");
		}

		return rtn;
	}

    /**
     * @see JobSource#getManipulator()
     */
	public JobManipulator getManipulator() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");

		try {
			// Created lazily once and then reused, so every caller, including JobResultsImpl.kill,
			// shares one manipulator and its task list.
			if (manipulator == null) {
				manipulator = new JobManipulatorImpl(factory);
			}

			return (JobManipulator) manipulator;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator",
						"RETURN", manipulator);
		}
	}
}
