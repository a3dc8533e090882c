/*
 * Fetches database connection monitor data from the server and hands out a manipulator for acting
 * on those connections. getDBConnections turns the inherited filter, sort and count settings into
 * XML and passes them with the session ID, maxCount and level to the server admin call. It then
 * parses the returned XML into a results object that points back to this source. getManipulator
 * builds its manipulator once and reuses it, so every results object's disconnect goes through the
 * same manipulator, which it clears before adding tasks.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * The DBConnectionSource implementation.
 */
class DBConnectionSourceImpl extends FlatFetchSourceImpl implements DBConnectionSource {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionSourceImpl";

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.FlatFetchSourceImpl#FlatFetchSourceImpl(com.ralrerix.web.objects.WebObjectsFactory, int)
	 */
	DBConnectionSourceImpl(WebObjectsFactory factoryimpl) {
		// The 3 passed up is the monitor type; DBDisconnectionFailureImpl passes the same 3 for DB
		// connection failures.
		super(factoryimpl, 3);
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.DBConnectionSource#getDBConnections()
	 */
	public DBConnectionResults getDBConnections() throws WebObjectsAdminException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBConnections", "ENTRY");
		}

		DBConnectionResultsImpl returnValue = null;
		String xml;
		try {
			IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
			// The casts assume the settings objects are this package's implementations; any other
			// implementation would fail here with a ClassCastException.
			String strFilterXML = ((MonitorFilterImpl)getFilter()).buildXML();
			String strSortXML = ((MonitorSortImpl)getSortCriteria()).buildXML();
			String strCountXML = ((CountSettingsImpl)getCountSettings()).buildXML();
			// maxCount is -1 unless setMaxCount was called, and reset restores -1.
			xml =
				serverAdmin.GetDBConnectionInfo(
					getSessionID(),
					maxCount,
					level,
					strFilterXML,
					strCountXML,
					strSortXML);
			// returnValue is set only after the server call succeeds, so when an exception
			// escapes, the finally block logs null.
			returnValue = new DBConnectionResultsImpl(this, level);
			returnValue.populate(xml);
			return returnValue;
		} catch (MSTRWebAPIException mwae) {
			throw new WebObjectsAdminException(mwae);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(
					Level.FINE,
					CLASSNAME,
					"getDBConnections",
					"RETURN",
					returnValue);
			}
		}
	}
	
	/**
	 * @see com.ralrerix.web.objects.admin.monitors.DBConnectionSource#getManipulator()
	 */
	public DBConnectionManipulator getManipulator() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
		}
		try {
			//Create the manipulator on first use.
			if (manipulator == null) {
				// The factory is inherited; later calls return this same instance until the field
				// is cleared elsewhere.
				manipulator = new DBConnectionManipulatorImpl(factory);
			}
			return (DBConnectionManipulator) manipulator;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "RETURN", manipulator);
			}
		}
	}
}
