package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import org.xml.sax.SAXException;

/**
 * Represents a job results set.
 */
class JobResultsImpl extends MonitorResultsImpl implements JobResults {

    /**
     * The name of the class. Used for logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobResultsImpl";

    /**
     * Constructor 
     * @param source The monitor source that retrieved this set of
     * object results
     * @param level The level of information available for each object
     */
    JobResultsImpl(JobSource source, int level) {
        super(source, level);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobResults#get(int)
     */
    public Job get(int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
        }
        Job rtn = null;
        try {
            // Validates the index before the cast and get, so out-of-range requests fail in the
            // shared utility rather than inside the list.
            MonitorUtils.checkListIndex(index, resultElements);
            rtn = (Job) resultElements.get(index);
            return rtn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", rtn);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobResults#kill(com.ralrerix.web.objects.admin.monitors.Job[])
     */
    public void kill(Job[] jobs) throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", jobs);
        }
        try {
            // Rejects an empty or null array before the shared manipulator is touched, so its
            // queue is left as it was.
            MonitorUtils.checkEmptyArray(jobs);
            // The manipulator is shared by the source, so clearing it drops any tasks another
            // caller queued but did not submit.
            JobManipulator manipulator = ((JobSource) source).getManipulator();
            manipulator.clear();
            for (int i = 0; i < jobs.length; i++) {
                // Each element must be non-null; a null job throws after the queue has already
                // been partly filled.
                manipulator.addDeletionTask(jobs[i].getJobID());
            }
            // Sends all the queued IDs in one request; nothing is sent if the loop throws.
            manipulator.submit();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "kill");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResultsImpl#handleTypeSpecific(com.ralrerix.utils.xml.SAXSupport, com.ralrerix.utils.xml.AttributesXt)
     */
    void handleTypeSpecific(SAXSupport saxSupport, AttributesXt attrs) throws SAXException {
        // Count defaults to 0 when the response has no cn attribute.
        count = attrs.getIntValue("cn", 0);
        // Registers the child-element handler on the parser, so the job-info elements that follow
        // are routed to it.
        new JobInfosHandler(saxSupport);
    }

    /**
     * Handle the job information sets (the job element handler)
     */
    private class JobInfosHandler extends AbstractHandler {

        JobInfosHandler(SAXSupport saxSupport) {
            super(saxSupport);
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException {
            if ("ji".equals(localName)) {
                // The job is added to the results before its attributes are read, so a parse
                // failure still leaves a partly filled entry in the list.
                JobImpl job = createJob();
                resultElements.add(job);
                job.handleJobInfo(parser, attrs);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) {
        }

        /**
         * Creates a Job of given level
         *  
         * @return A Job instance
         */
        private JobImpl createJob() {
            JobImpl rtn = null;
            // bit 4 of the level requests job details
            if ((level & 4) != 0) {
                // Details jobs are created whenever that bit is set, regardless of the other level
                // bits.
                rtn = new JobDetailsImpl();
            } else {
                rtn = new JobImpl();
            }
            return rtn;
        }
    }
}
