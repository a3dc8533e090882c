package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The implementation of the DBDisconnectionFailure interface.
 */
class DBDisconnectionFailureImpl
	extends MonitorManipulationFailureImpl
	implements DBDisconnectionFailure {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBDisconnectionFailureImpl";

	/**
	 * Backing field for ID of the DB connection, the disconnection of which failed.
	 */
	private int dbConnectionNumber;

	/**
	 * Creates a failure for the DB connection monitor type.
	 */
	DBDisconnectionFailureImpl() {
		super(3);
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.DBDisconnectionFailure#getDBConnectionNumber()
	 */
	public int getDBConnectionNumber() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getDBConnectionNumber",
				"Property value",
				String.valueOf(dbConnectionNumber));
		}
		return dbConnectionNumber;
	}

	/**
	 * Specific version of readTypeSpecific.
	 * Gets error info and DB connection number from attributes.
	 */
	void handleTypeSpecific(SAXSupport parser, AttributesXt attributes)
		throws SAXException {

		super.readErrorInfo(attributes);
		dbConnectionNumber = attributes.getIntValue("dbcno");
	}
}
