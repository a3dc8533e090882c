/*
 * Holds one database connection's details as parsed from a single element. handleDBConnectionInfo
 * copies the element's attributes into the fields, and each getter returns one field after logging
 * it at FINE. Nothing else writes the fields, so the object reflects only the last call to the
 * handler.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class DBConnectionImpl implements DBConnection {
	/**
	 * Taken from "dbcno", the same attribute name DBConnectionManipulatorImpl writes the
	 * connection number under when requesting a disconnect.
	 */
	private int connectionNumber;
	/**
	 * Kept as the raw int from "dbcs".
	 */
	private int status;
	private String instanceName;
	private String userName;
	private String loginName;
	private String serverName;
	/**
	 * Taken from "dbcid"; it is paired with the connection number in a disconnect request.
	 */
	private String connectionID;
	private String connectionName;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionImpl";

	public int getDBConnectionNumber() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBConnectionNumber", "Property value", String.valueOf(connectionNumber)); //$NON-NLS-1$
		}
		return connectionNumber;
	}

	public int getStatus() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getStatus", "Property value", String.valueOf(status)); //$NON-NLS-1$
		}
		return status;
	}

	public String getInstanceName() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceName", "Property value", instanceName); //$NON-NLS-1$
		}
		return instanceName;
	}

	public String getUserName() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUserName", "Property value", userName); //$NON-NLS-1$
		}
		return userName;
	}

	public String getLoginName() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLoginName", "Property value", loginName); //$NON-NLS-1$
		}
		return loginName;
	}

	public String getServerName() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerName", "Property value", serverName); //$NON-NLS-1$
		}
		return serverName;
	}

	public String getConnectionID() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionID", "Property value", connectionID); //$NON-NLS-1$
		}
		return connectionID;
	}

	public String getConnectionName() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionName", "Property value", connectionName); //$NON-NLS-1$
		}
		return connectionName;
	}

	//handlers
	void handleDBConnectionInfo(SAXSupport parser, AttributesXt attrs) throws SAXException {
		connectionNumber = attrs.getIntValue("dbcno"); //$NON-NLS-1$
		status = attrs.getIntValue("dbcs"); //$NON-NLS-1$
		instanceName = attrs.getStrValue("dbi"); //$NON-NLS-1$
		// The user, login and connection names default to "" when their attributes are missing;
		// the other five fields use the single-argument lookups.
		userName = attrs.getStrValue("un", ""); //$NON-NLS-1$ //$NON-NLS-2$
		loginName = attrs.getStrValue("ln", ""); //$NON-NLS-1$ //$NON-NLS-2$
		serverName = attrs.getStrValue("server_name"); //$NON-NLS-1$
		connectionID = attrs.getStrValue("dbcid"); //$NON-NLS-1$
		connectionName = attrs.getStrValue("dbcname", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
