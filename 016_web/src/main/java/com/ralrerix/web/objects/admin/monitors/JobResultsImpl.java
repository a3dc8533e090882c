/*
 * Turns a server job-info XML reply into a list of Job objects, with indexed access and a bulk
 * kill. During parsing, handleTypeSpecific reads the "cn" count and pushes a JobInfosHandler. That
 * handler creates one job per "ji" element, choosing the detailed type when the level has bit 4
 * set. kill passes the jobs' IDs to the source's cached manipulator and sends them in one submit.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import org.xml.sax.SAXException;

class JobResultsImpl extends MonitorResultsImpl implements JobResults {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobResultsImpl";

	JobResultsImpl(JobSource source, int level) {
		super(source, level);
	}

    /**
     * @see JobResults#get(int)
     */
	public Job get(int index) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String
					.valueOf(index));

		Job element = null;

		try {
			// The index is checked before the list lookup and cast.
			MonitorUtils.checkListIndex(index, resultElements);

			element = (Job) resultElements.get(index);
			return element;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "get", element);
		}
	}

    /**
     * @see JobResults#kill(com.ralrerix.web.objects.admin.monitors.Job[])
     */
	public void kill(Job[] jobs) throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", jobs);

		try {
			MonitorUtils.checkEmptyArray(jobs);

			JobManipulator jm = ((JobSource) source).getManipulator();
			// getManipulator hands back the same cached manipulator on each call, so clear runs
			// before these IDs are queued and submitted.
			jm.clear();

			for (int i = 0; i < jobs.length; ++i) {
				jm.addDeletionTask(jobs[i].getJobID());
			}

			jm.submit();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "kill");
		}
	}

	// ////////////// PARSER CALLBACK METHODS ////////////////

	void handleTypeSpecific(SAXSupport parser, AttributesXt attributes)
			throws SAXException {
		// The "cn" attribute gives the count, with 0 as its default.
		this.count = attributes.getIntValue("cn", 0);
		// This will create and push the job infos handler onto the
		// ContentHandler Stack.
		new JobInfosHandler(parser);
	}

	// This handler will handle the job info ("ji") elements.
	private class JobInfosHandler extends AbstractHandler {
		JobInfosHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String namespace_uri, String name,
				String qualifiedName, AttributesXt attributes)
				throws SAXException {
			if ("ji".equals(name)) {
				JobImpl job = createJob();
				// The job joins resultElements before its attributes are read, so a job whose "ct"
				// value fails to parse is already in the list when the exception propagates.
				resultElements.add(job);
				job.handleJobInfo(parser, attributes);
			}

			return;
		}

		/**
		 * Closing tags need no work; elements other than "ji" are ignored in doStartElement as
		 * well.
		 */
		protected void doEndElement(String namespace_uri, String name,
				String qualifiedName) {

			return;
		}

		/**
		 * For example, level 5 gives 5 & 4 = 4, so a JobDetailsImpl is created. The default level
		 * 1 gives 1 & 4 = 0, so a plain JobImpl is created.
		 */
		private JobImpl createJob() {
			// level flag 4 requests job details
			if ((level & 4) != 0) {
				return new JobDetailsImpl();
			} else {
				return new JobImpl();
			}
		}
	}
}
