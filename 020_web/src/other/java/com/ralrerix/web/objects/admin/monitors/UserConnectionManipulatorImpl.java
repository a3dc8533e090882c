/*
 * Ends user connections on the server, either at once through disconnect or in a batch queued with
 * addDisconnectionTask and sent by submit. Every path builds a uconl XML document with one ucon
 * element per connection, carrying sid and pid attributes. That document goes to
 * disconnectUserConn, which calls the server admin API with this manipulator's own session and
 * checks the result. When no project is given, pid is written as -1.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

/**
 * <code>UserConnectionManipulatorImpl</code>
 */

class UserConnectionManipulatorImpl extends MonitorManipulatorImpl
		implements
			UserConnectionManipulator {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl";

	/**
	 * A raw list holding only UserDisconnectionInfo entries, which the cast in
	 * buildUserConnListXMLForBatch relies on. submit does not empty it; only reset does.
	 */
	private ArrayList taskList = new ArrayList();

	public UserConnectionManipulatorImpl(WebObjectsFactory wof) {
		super(wof);
	}

	public void disconnect(String sessionID)
			throws MonitorManipulationException, WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "ENTRY",
					sessionID);
		}

		// The finally block logs RETURN whether or not the disconnect throws.
		try {
			disconnectUserConn(buildUserConnListXML(sessionID));
		} finally {
			if (Log.logger.isLoggable(Level.FINE) == true) {
				Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "RETURN");
			}
		}
	}

	public void disconnect(String sessionID, int projectID)
			throws MonitorManipulationException, WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "ENTRY",
					new String[]{sessionID, String.valueOf(projectID)});
		}

		try {
			disconnectUserConn(buildUserConnListXML(sessionID, projectID));
		} finally {
			if (Log.logger.isLoggable(Level.FINE) == true) {
				Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "RETURN");
			}
		}
	}

	public void addDisconnectionTask(String sessionID) {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask",
					"ENTRY", sessionID);
		}

		try {
			taskList.add(new UserDisconnectionInfo(sessionID));
		} finally {
			if (Log.logger.isLoggable(Level.FINE) == true) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask",
						"RETURN");
			}
		}
	}

	public void addDisconnectionTask(String sessionID, int projectID) {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask",
					"ENTRY", new String[]{sessionID, String.valueOf(projectID)});
		}

		try {
			taskList.add(new UserDisconnectionInfo(sessionID, projectID));
		} finally {
			if (Log.logger.isLoggable(Level.FINE) == true) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask",
						"RETURN");
			}
		}
	}
	
	public void submit() throws MonitorManipulationException, WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE) == true) {
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}

		try {
			// With an empty queue, no server call is made.
			if (taskList.size() > 0) {
				disconnectUserConn(buildUserConnListXMLForBatch());
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE) == true) {
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}
	
	@Override
	void reset() {
		taskList.clear();
	}
	
	String buildUserConnListXMLForBatch() {
		XMLBuilder xml = new XMLBuilder();

		xml.addChild("uconl");

		// Example: tasks (s1, -1) and (s2, 7) yield a uconl with two ucon children, sid s1 with
		// pid -1 and sid s2 with pid 7, in queue order.
		for(int i = 0; i < taskList.size(); i++) {
			xml.addChild("ucon");

			 UserDisconnectionInfo info = (UserDisconnectionInfo)taskList.get(i);
			
			xml.addAttribute("sid", info.sessionID);
			xml.addAttribute("pid", info.projectID);

			// Closing each ucon before the next keeps the entries as siblings under uconl.
			xml.closeElement();
		}

		xml.closeAll();

		return xml.toString();
	}

	/**
	 * -1 is the pid used when the caller names no project; the one-argument UserDisconnectionInfo
	 * constructor uses the same value.
	 */
	String buildUserConnListXML(String sessionID) {
		return buildUserConnListXML(sessionID, -1);
	}

	String buildUserConnListXML(String sessionID, int projectID) {
		XMLBuilder xml = new XMLBuilder();

		xml.addChild("uconl");
		xml.addChild("ucon");
		xml.addAttribute("sid", sessionID);
		xml.addAttribute("pid", projectID);

		xml.closeElement();
		xml.closeAll();

		return xml.toString();
	}

	private void disconnectUserConn(String disconnectionXML)
			throws WebObjectsAdminException, MonitorManipulationException {
		try {
			// getSessionID is the manipulator's own session, distinct from the sessions named
			// inside the XML; checkManipulationResults inspects the server's reply.
			checkManipulationResults(MonitorUtils.getServerAdmin().DisconnectUserConnections(
					getSessionID(), disconnectionXML));

		} catch (MSTRWebAPIException ex) {
			// API failures are rethrown as WebObjectsAdminException, wrapping the original
			// exception.
			throw new WebObjectsAdminException(ex);
		}
	}
	
	/**
	 * A queued pair of target session and project id; projectID is -1 when none was given.
	 */
	private static class UserDisconnectionInfo {
		String sessionID;
		int projectID;
		
		UserDisconnectionInfo(String sessionID, int projectID) {
			this.sessionID = sessionID;
			this.projectID = projectID;
		}
		
		UserDisconnectionInfo(String sessionID) {
			this(sessionID, -1);
		}
	}
}
