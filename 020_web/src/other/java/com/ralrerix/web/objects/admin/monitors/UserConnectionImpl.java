/*
 * Holds one user connection as reported by server monitoring: user, project, client and server
 * identity, open job count, duration and three timestamps. handleUserConnectionInfo fills every
 * field from a single element's attributes. Each getter logs the value it returns at FINE before
 * returning it. Timestamps are parsed last, so a bad date raises a SAX-level exception after the
 * other fields are already set.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.ParseException;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * <p>
 * <code>UserConnectionImpl</code>
 * </p>
 */
class UserConnectionImpl implements UserConnection {
	/**
	 * Used as the source class name in every log call of this class.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl";

	private String userName;

	private String userLoginName;

	private String projectName;

	private int openJobs;

	private int clientType;

	private Date connectionTime;

	private Date firstJobTime;

	private Date lastJobTime;

	/**
	 * Copied from the dur attribute as an int, with no unit conversion.
	 */
	private int duration;

	private int projectID;

	private String projectDSSID;

	private String sessionID;

	private String clientID;

	private int clientPort;

	private String serverName;

	/**
	 * Logging is guarded by isLoggable, so the log call is skipped when FINE is off. The
	 * int-valued getters turn their value into a String with String.valueOf before logging it.
	 */
	public String getUserName() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUserName",
					"Property value", userName);
		}
		return userName;
	}

	public String getUserLoginName() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getUserLoginName",
					"Property value", userLoginName);
		}
		return userLoginName;
	}

	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName",
					"Property value", projectName);
		}
		return projectName;
	}

	public int getOpenJobs() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getOpenJobs",
					"Property value", String.valueOf(openJobs));
		}
		return openJobs;
	}

	public int getClientType() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getClientType",
					"Property value", String.valueOf(clientType));
		}
		return clientType;
	}

	public Date getConnectionTime() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionTime",
					"Property value", connectionTime);
		}
		return connectionTime;
	}

	public Date getFirstJobTime() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getFirstJobTime",
					"Property value", firstJobTime);
		}
		return firstJobTime;
	}

	public Date getLastJobTime() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLastJobTime",
					"Property value", lastJobTime);
		}
		return lastJobTime;
	}

	public int getDuration() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDuration",
					"Property value", String.valueOf(duration));
		}
		return duration;
	}

	public int getProjectID() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectID",
					"Property value", String.valueOf(projectID));
		}
		return projectID;
	}

	public String getProjectDSSID() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID",
					"Property value", projectDSSID);
		}
		return projectDSSID;
	}

	public String getSessionID() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSessionID",
					"Property value", sessionID);
		}
		return sessionID;
	}

	public String getClientID() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getClientID",
					"Property value", clientID);
		}
		return clientID;
	}

	public int getClientPort() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getClientPort",
					"Property value", String.valueOf(clientPort));
		}
		return clientPort;
	}

	public String getServerName() {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerName",
					"Property value", serverName);
		}
		return serverName;
	}

	/* package */void handleUserConnectionInfo(SAXSupport parser,
			AttributesXt attributes) throws SAXException {
		// Only these three attributes are parsed; every other value is copied straight from the
		// attributes.
		String connectionTimestamp;
		String firstJobTimestamp;
		String lastJobTimestamp;

		// The user name, project DSS id and login name fall back to an empty string, and the port
		// falls back to 0. The other values are read without a default here.
		this.userName = attributes.getStrValue("un", "");
		this.projectName = attributes.getStrValue("pn");
		this.openJobs = attributes.getIntValue("ojs");
		this.clientType = attributes.getIntValue("src");
		this.duration = attributes.getIntValue("dur");
		this.projectID = attributes.getIntValue("pid");
		this.projectDSSID = attributes.getStrValue("pgd", "");
		this.sessionID = attributes.getStrValue("sid");
		this.clientID = attributes.getStrValue("mach");
		this.clientPort = attributes.getIntValue("pot", 0);
		this.serverName = attributes.getStrValue("server_name");
		this.userLoginName = attributes.getStrValue("uln", "");

		// Job timestamps default to an empty string, which the length checks below treat as no job
		// time.
		firstJobTimestamp = attributes.getStrValue("fjt", "");
		lastJobTimestamp = attributes.getStrValue("ljt", "");

		try {
			// The connection time has no default and is always passed to parseDateTime.
			connectionTimestamp = attributes.getStrValue("cont");

			this.connectionTime = MonitorUtils.parseDateTime(connectionTimestamp);

			// Example: when fjt is missing it reads as "", its length is 0, and firstJobTime is
			// not assigned. It keeps its previous value, which is null on a fresh object.
			if (firstJobTimestamp.length() > 0) {
				this.firstJobTime = MonitorUtils.parseDateTime(firstJobTimestamp);
			}

			if (lastJobTimestamp.length() > 0) {
				this.lastJobTime = MonitorUtils.parseDateTime(lastJobTimestamp);
			}
		} catch (ParseException pe) {
			// Wrapped so the checked ParseException fits the SAXException signature, and logged at
			// SEVERE before it is rethrown.
			final SAXSupportException ex = new SAXSupportException(pe);

			Log.logger.logp(Level.SEVERE, CLASSNAME,
					"handleUserConnectionInfo", "EXCEPTION", ex);
			throw ex;
		}
	}
}
