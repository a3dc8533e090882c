/*
 * Asks the server to disconnect database connections, either at once or in a batch. disconnect
 * sends a request for one connection immediately. addDisconnectionTask only queues a connection,
 * and submit sends every queued one in a single request. Both paths build the same
 * "dbconl"/"dbcon" XML and pass it to disconnectDbConn, which calls the server admin with the
 * session id and checks the reply. submit leaves the queue as it is; reset empties it.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

class DBConnectionManipulatorImpl extends MonitorManipulatorImpl implements
		DBConnectionManipulator {
	/**
	 * Queued DBDisconnectionInfo entries in the order they were added; duplicates are kept.
	 */
	private ArrayList taskList = new ArrayList();
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionManipulatorImpl";

	DBConnectionManipulatorImpl(WebObjectsFactory objFactory) {
		super(objFactory);
	}

	public void disconnect(int connectionNumber, String connectionID)
		throws MonitorManipulationException, WebObjectsAdminException {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "ENTRY", new String[] {
						String.valueOf(connectionNumber), connectionID
					});
		}
		
		try {
			String servletInput = buildDBConnListXML(connectionNumber,
													 connectionID);
			
			disconnectDbConn(servletInput);
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "RETURN");
			}
		}
	}

	public void addDisconnectionTask(int connectionNumber, String connectionID) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask", "ENTRY", new String[] {
						String.valueOf(connectionNumber), connectionID
					});
		}
		
		try {
			DBDisconnectionInfo dbcinfo = new DBDisconnectionInfo(connectionNumber,
					connectionID);
			taskList.add(dbcinfo);
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask", "RETURN");
			}
		}
	}

	public void submit()
		throws MonitorManipulationException, WebObjectsAdminException {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}
		
		try {
			// With an empty queue, nothing is sent and nothing is thrown.
			if(taskList.size() > 0) {
				String servletInput = buildDBConnListXMLForBatch();
				disconnectDbConn(servletInput);
			}
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}

	//servlet input
	String buildDBConnListXMLForBatch() {
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("dbconl"); //$NON-NLS-1$
		// Emits one dbcon child per task: two queued tasks give a dbconl element with two dbcon
		// children, each carrying dbcno and dbcid.
		for(int i = 0; i < taskList.size(); i++) {
			xml.addChild("dbcon"); //$NON-NLS-1$
			DBDisconnectionInfo dbcinfo = (DBDisconnectionInfo)taskList.get(i);
			// connectionID here holds the connection number and connectionDSSID holds the string
			// id, as assigned by DBDisconnectionInfo's constructor.
			xml.addAttribute("dbcno", dbcinfo.connectionID); //$NON-NLS-1$
			xml.addAttribute("dbcid", dbcinfo.connectionDSSID); //$NON-NLS-1$
			xml.closeElement();
		}

		xml.closeAll();
		return xml.toString();
	}

	String buildDBConnListXML(int connectionID, String connectionDSSID) {
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("dbconl"); //$NON-NLS-1$
		xml.addChild("dbcon"); //$NON-NLS-1$
		xml.addAttribute("dbcno", connectionID); //$NON-NLS-1$
		xml.addAttribute("dbcid", connectionDSSID); //$NON-NLS-1$
		
		xml.closeElement();
		xml.closeAll();
		return xml.toString();
	}

	void reset() {
		taskList.clear();
	}

	private void disconnectDbConn(String servletInput)
		throws WebObjectsAdminException, MonitorManipulationException {
		try {
			String resultXML = MonitorUtils.getServerAdmin().DisconnectDBConnections(getSessionID(), servletInput);
			
			// The inherited checkManipulationResults examines the server's reply XML; it declares
			// the MonitorManipulationException that this method passes on.
			checkManipulationResults(resultXML);
		} catch(MSTRWebAPIException mwae) {
			// Wrapping turns the web API failure into the admin exception that disconnect and
			// submit declare.
			throw new WebObjectsAdminException(mwae);
		}
	}

	private static class DBDisconnectionInfo {
		int connectionID;
		String connectionDSSID;

		/**
		 * The parameter names differ from the fields: connectionNumber goes into connectionID, and
		 * connectionID goes into connectionDSSID.
		 */
		DBDisconnectionInfo(int connectionNumber, String connectionID) {
			this.connectionID = connectionNumber;
			connectionDSSID = connectionID;
		}
	}

}
