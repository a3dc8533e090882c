/*
 * Fetches job listings and the server busy flag for a monitoring session, and hands out the job
 * manipulator. Both getJobs variants turn the inherited filter, sort and count settings into XML.
 * They send that XML to the server admin's GetJobInfo together with the session ID, maxCount and
 * level, then parse the reply into a JobResultsImpl built with the same level. Server API failures
 * surface as WebObjectsAdminException. getManipulator creates one JobManipulatorImpl on first use
 * and returns that same instance afterwards, so its pending deletion tasks persist between calls.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Represents a job information source.
 */
class JobSourceImpl extends FlatFetchSourceImpl implements JobSource {

    /**
     * The class name. For logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobSourceImpl";

    /**
     * Constructor
     * 
     * @param factory WebObjectsFactory
     */
    JobSourceImpl(WebObjectsFactory factory) {
        super(factory, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.JobSource#getJobs()
     */
    public JobResults getJobs() throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getJobs", "ENTRY");
        }
        JobResultsImpl returnValue = null;
        try {
            IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
            // The casts require the filter, sort and count settings to be this package's
            // implementations; any other implementation fails here with ClassCastException before
            // any server call is made.
            String filterXML = ((MonitorFilterImpl) getFilter()).buildXML();
            String sortXML = ((MonitorSortImpl) getSortCriteria()).buildXML();
            String countXML = ((CountSettingsImpl) getCountSettings()).buildXML();
            String results = serverAdmin.GetJobInfo(
                    getSessionID(), maxCount, level, filterXML, countXML, sortXML);

            // Passing level lets JobResultsImpl choose, for each job element, between a
            // JobDetailsImpl (level bit 4 set) and a plain JobImpl.
            returnValue = new JobResultsImpl(this, level);
            returnValue.populate(results);
            return returnValue;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            // If the server call or the parsing throws, returnValue is still null here, so the
            // RETURN trace logs null.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                        Level.FINE, CLASSNAME, "getJobs", "RETURN", returnValue);
            }
        }
    }

    /**
     * A node name is required here, because a null node already means no specific node.
     */
    public JobResults getJobs(String nodeName) throws WebObjectsAdminException {
        // The check runs before the ENTRY trace, so a rejected call logs nothing.
        if (StringUtils.isEmpty(nodeName)) {
            throw new IllegalArgumentException("The node name shouldn't be empty.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getJobs", "ENTRY", nodeName);
        }
        JobResultsImpl returnValue = null;
        try {
            IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
            String filterXML = ((MonitorFilterImpl) getFilter()).buildXML();
            String sortXML = ((MonitorSortImpl) getSortCriteria()).buildXML();
            String countXML = ((CountSettingsImpl) getCountSettings()).buildXML();
            // This overload adds the node name and getPort() to the request; the filter, sort,
            // count, maxCount and level arguments match the no-argument getJobs.
            String results = serverAdmin.GetJobInfo(
                    getSessionID(), nodeName, getPort(), maxCount, level, filterXML, countXML, sortXML);

            returnValue = new JobResultsImpl(this, level);
            returnValue.populate(results);
            return returnValue;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                        Level.FINE, CLASSNAME, "getJobs", "RETURN", returnValue);
            }
        }
    }

    /**
     * The busy status answer is parsed with the job results parser only to read its busy flag.
     */
    public boolean getServerBusyIndicator() throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyIndicator", "ENTRY");
        }
        boolean returnValue = false;
        try {
            IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
            String results = serverAdmin.GetServerBusyStatus(getSessionID());

            // The results object is built with the current level, but only the busy flag read from
            // it is returned and the object is then dropped.
            JobResultsImpl jobResults = new JobResultsImpl(this, level);
            jobResults.populate(results);
            returnValue = jobResults.getServerBusyIndicator();
            return returnValue;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyIndicator", "RETURN", String.valueOf(returnValue));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobSource#getManipulator()
     */
    public JobManipulator getManipulator() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
        }
        try {
            // The instance is created lazily and kept in the inherited manipulator field, so every
            // caller shares one task list; JobResultsImpl.kill clears that list before adding its
            // own tasks, which discards any tasks another caller left pending.
            if (manipulator == null) {
                manipulator = new JobManipulatorImpl(factory);
            }
            return (JobManipulator) manipulator;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(
                        Level.FINE, CLASSNAME, "getManipulator", "RETURN", manipulator);
            }
        }
    }
}
