package com.ralrerix.web.objects.admin.monitors;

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
        // The second argument is passed to the flat-fetch base unchanged.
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
            // The casts assume the filter, sort and count settings come from this package's own
            // implementations; any other implementation fails with ClassCastException.
            String filterXML = ((MonitorFilterImpl) getFilter()).buildXML();
            String sortXML = ((MonitorSortImpl) getSortCriteria()).buildXML();
            String countXML = ((CountSettingsImpl) getCountSettings()).buildXML();
            String results = serverAdmin.GetJobInfo(
                    getSessionID(), maxCount, level, filterXML, countXML, sortXML);

            // The results keep a reference to this source, which later lets kill() reach the
            // shared manipulator.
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

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobSource#getManipulator()
     */
    public JobManipulator getManipulator() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
        }
        try {
            // Created lazily once and then reused, so queued tasks persist across getManipulator
            // calls.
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
