/*
 * Sends job kill requests to the server as a "jl" XML list of "job" elements, each with a "jid"
 * attribute. There are two routes: the kill overloads send their IDs at once, while
 * addDeletionTask queues IDs in taskList for a later submit. Both routes end in killJobs. killJobs
 * calls the server admin's KillJobs with the session ID, a node name, the port and the XML, then
 * checks the returned results; a web API exception becomes WebObjectsAdminException. The
 * single-argument kill overloads and submit pass null as the node. submit leaves taskList as it
 * is; reset empties it.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class JobManipulatorImpl extends MonitorManipulatorImpl implements
		JobManipulator {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobManipulatorImpl";

	/**
	 * Queued job IDs in call order; duplicates are kept and each is sent as its own "job" element.
	 */
	private IntArrayList taskList = new IntArrayList();

	public JobManipulatorImpl(WebObjectsFactory factory) {
		super(factory);
	}

   public void kill(int jobID, String node) throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", String //$NON-NLS-1$
					.valueOf(jobID));
		}
		try {
			String strXML = buildJobListXML(jobID);
            killJobs(strXML, node);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN"); //$NON-NLS-1$
			}
		}
	}

	public void kill(int jobID) throws MonitorManipulationException,
			WebObjectsAdminException {
        // A null node means no node name is given to KillJobs.
        kill(jobID, null);
	}

	public void kill(int[] jobIDs) throws MonitorManipulationException,
			WebObjectsAdminException {
		kill(jobIDs, null);
	}

	public void kill(int[] jobIDs, String node) throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", jobIDs); //$NON-NLS-1$
		}
		try {

			// An empty array still produces a "jl" element with no children and is sent to the
			// server; a null array fails at jobIDs.length.
			String strXML = buildJobListXML(jobIDs);
            killJobs(strXML, node);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN"); //$NON-NLS-1$
			}
		}
	}

	// ////////////////////////////// TASK RELATED METHODS ///////////////////
	public void addDeletionTask(int job) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "ENTRY",
					String.valueOf(job));
		}
		try {
			taskList.append(job);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask",
						"RETURN");
			}
		}
	}

	public void addDeletionTask(int[] jobIDs) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "ENTRY",
					jobIDs);
		}
		try {
			// Appends each ID in array order; a null array throws before anything is queued.
			for (int i = 0; i < jobIDs.length; i++) {
				taskList.append(jobIDs[i]);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask",
						"RETURN");
			}
		}
	}

	public void submit() throws MonitorManipulationException,
			WebObjectsAdminException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}
		try {
			// With nothing queued, no server call is made.
			if (taskList.size() > 0) {
				String strXML = buildJobListXMLForBatch();
				this.killJobs(strXML);
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}

	void reset() {
		// Empties the queue so the next submit sends only IDs queued after this call.
		taskList.clear();
	}

	// //////////////////////// INTERNAL HELPERS ///////////////////////
	String buildJobListXMLForBatch() {
		// For example, taskList [12, 40] yields one "jl" element with two "job" children carrying
		// jid 12 and jid 40, in that order.
		XMLBuilder builder = new XMLBuilder();
		// DSSDeleteJobsXML
		builder.addChild("jl"); //$NON-NLS-1$

		for (int i = 0; i < taskList.size(); i++) {
			// JobDeletionXMLContent
			builder.addChild("job"); //$NON-NLS-1$
			builder.addAttribute("jid", taskList.get(i));
			builder.closeElement();
		}

		builder.closeAll();
		return builder.toString();
	}

	String buildJobListXML(int job) {
		XMLBuilder builder = new XMLBuilder();
		// DSSDeleteJobsXML
		builder.addChild("jl"); //$NON-NLS-1$
		// JobDeletionXMLContent
		builder.addChild("job"); //$NON-NLS-1$
		builder.addAttribute("jid", job);
		builder.closeElement();
		builder.closeAll();
		return builder.toString();
	}

	String buildJobListXML(int[] jobs) {
		XMLBuilder builder = new XMLBuilder();
		// DSSDeleteJobsXML
		builder.addChild("jl"); //$NON-NLS-1$

		for (int i = 0; i < jobs.length; i++) {
			// JobDeletionXMLContent
			builder.addChild("job"); //$NON-NLS-1$
			builder.addAttribute("jid", jobs[i]);
			builder.closeElement();
		}

		builder.closeAll();
		return builder.toString();
	}

    private void killJobs(String strXML) throws WebObjectsAdminException,
			MonitorManipulationException {
		killJobs(strXML, null);
	}

	private void killJobs(String strXML, String nodeName) throws WebObjectsAdminException, MonitorManipulationException {
		try {
			IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
			// The node name may be null, which is what the overloads without a node pass.
			String strResults = serverAdmin.KillJobs(this.getSessionID(), nodeName,
					this.getPort(), strXML);
			// The server's reply is checked by the inherited checkManipulationResults before the
			// method returns.
			checkManipulationResults(strResults);
		} catch (MSTRWebAPIException eWebAPI) {
			throw (new WebObjectsAdminException(eWebAPI));
		}
	}

}
