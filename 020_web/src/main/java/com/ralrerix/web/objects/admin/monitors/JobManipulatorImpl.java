package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Represents a manipulatable job results.
 */
class JobManipulatorImpl extends MonitorManipulatorImpl
implements JobManipulator {

    /**
     * The name of the class. For logging purpose.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobManipulatorImpl";

    /**
     * Job IDs queued by addDeletionTask and sent together by submit(); duplicates are kept as
     * given and each becomes its own job element.
     */
    private IntArrayList taskList = new IntArrayList();

    /**
     * Constructor
     * 
     * @param factory WebObjectsFactory
     */
    public JobManipulatorImpl(WebObjectsFactory factory) {
        super(factory);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#kill(int)
     */
    public void kill(int jobID) throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", String.valueOf(jobID));
        }
        try {
            // Sent immediately and independent of the queued tasks, so an earlier addDeletionTask
            // list is neither sent nor cleared here.
            killJobs(buildJobListXML(jobID));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#kill(int[])
     */
    public void kill(int[] jobIDs) throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", jobIDs);
        }
        try {
            // A null array fails with NullPointerException while building the XML; an empty array
            // still sends a request with an empty job list.
            killJobs(buildJobListXML(jobIDs));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#kill(int, java.lang.String)
     */
    public void kill(int jobID, String node) throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", String.valueOf(jobID));
        }
        try {
            killJobs(buildJobListXML(jobID), node);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#kill(int[], java.lang.String)
     */
    public void kill(int[] jobIDs, String node) throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "kill", "ENTRY", jobIDs);
        }
        try {
            killJobs(buildJobListXML(jobIDs), node);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "kill", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#addDeletionTask(int)
     */
    public void addDeletionTask(int jobID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "ENTRY", String.valueOf(jobID));
        }
        try {
            // Only queues the ID; nothing reaches the server until submit() is called.
            taskList.append(jobID);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#addDeletionTask(int[])
     */
    public void addDeletionTask(int[] jobIDs) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "ENTRY", jobIDs);
        }
        try {
            // A null array throws NullPointerException before any ID is queued.
            for (int i = 0; i < jobIDs.length; i++) {
                taskList.append(jobIDs[i]);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "addDeletionTask", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobManipulator#submit()
     */
    public void submit() throws MonitorManipulationException, WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
        }
        try {
            // With no queued tasks no server call is made at all.
            if (taskList.size() > 0) {
                // The queue is not cleared after sending, so a second submit() without reset or
                // clear resends the same IDs.
                killJobs(buildJobListXMLForBatch());
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorManipulatorImpl#reset()
     */
    void reset() {
        // Empties the batch queue so later submits start from nothing.
        taskList.clear();
    }

    /**
     * Builds the job list XML for submit() method.
     * 
     * @return The job list XML
     */
    String buildJobListXMLForBatch() {
        XMLBuilder xmlBuilder = new XMLBuilder();
        // Output has the form <jl><job jid="7"/><job jid="9"/></jl> for queued IDs 7 and 9.
        xmlBuilder.addChild("jl");
        for (int i = 0; i < taskList.size(); i++) {
            xmlBuilder.addChild("job");
            xmlBuilder.addAttribute("jid", taskList.get(i));
            xmlBuilder.closeElement();
        }
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }

    /**
     * Builds the job list XML for kill() method.
     * 
     * @param jobID The single job ID
     * @return The job list XML
     */
    String buildJobListXML(int jobID) {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("jl");
        // Same shape as the batch form, with exactly one job element.
        xmlBuilder.addChild("job");
        xmlBuilder.addAttribute("jid", jobID);
        xmlBuilder.closeElement();
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }

    /**
     * Builds the job list XML for kill() method.
     * 
     * @param jobIDs The job IDs
     * @return The job list XML
     */
    String buildJobListXML(int[] jobIDs) {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("jl");
        for (int i = 0; i < jobIDs.length; i++) {
            xmlBuilder.addChild("job");
            xmlBuilder.addAttribute("jid", jobIDs[i]);
            xmlBuilder.closeElement();
        }
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }

    /**
     * Sends the kill job request to server.
     * 
     * @param jobData The job data in XML
     * @throws WebObjectsAdminException If an error occurs while calling server APIs
     * @throws MonitorManipulationException If an error occurs while checking manipulation results
     */
    private void killJobs(String jobData) throws WebObjectsAdminException, MonitorManipulationException {
        try {
            // The server reply is checked for per-job failures, which surface as
            // MonitorManipulationException rather than being ignored.
            String resultsXML = MonitorUtils.getServerAdmin().KillJobs(getSessionID(), jobData);
            checkManipulationResults(resultsXML);
        } catch (MSTRWebAPIException e) {
            // Wraps API failures so callers see only the admin exception type.
            throw new WebObjectsAdminException(e);
        }
    }

    /**
     * Sends the kill job request to one node of the cluster; a null node means the session's node.
     */
    private void killJobs(String jobData, String nodeName) throws WebObjectsAdminException, MonitorManipulationException {
        try {
            String resultsXML = MonitorUtils.getServerAdmin().KillJobs(getSessionID(), nodeName, getPort(), jobData);
            checkManipulationResults(resultsXML);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        }
    }
}
