package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import org.xml.sax.SAXException;

/**
 * Contains the results of fetching from a database connection source. 
 */
class DBConnectionResultsImpl extends MonitorResultsImpl implements DBConnectionResults {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionResultsImpl";

	/**
	 * Constructor parameters just go through to the parent class.
	 */
	DBConnectionResultsImpl(DBConnectionSource source, int type) {
		super(source, type);
	}
	
	/**
	 * @see com.ralrerix.web.objects.admin.monitors.DBConnectionResults#get(int)
	 */
	public DBConnection get(int index) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
		}
		DBConnection returnValue = null;

		try {
			MonitorUtils.checkListIndex(index, resultElements);
			returnValue = (DBConnection) (resultElements.get(index));
			return returnValue;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", returnValue);
			}
		}
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.DBConnectionResults#disconnect(com.ralrerix.web.objects.admin.monitors.DBConnection[])
	 */
	public void disconnect(DBConnection[] connections)
		throws MonitorManipulationException, WebObjectsAdminException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "ENTRY", connections);
		}

		try {
			//Check the input.
			MonitorUtils.checkEmptyArray(connections);

			//Populate manipulator.
			DBConnectionManipulator manipulator =
				((DBConnectionSource) source).getManipulator();
			manipulator.clear();
			for (int i = 0; i < connections.length; i++) {
				manipulator.addDisconnectionTask(
					connections[i].getDBConnectionNumber(),
					connections[i].getConnectionID());
			}

			//Call the manipulator's submit method.
			manipulator.submit();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "disconnect");
			}
		}
	}
	/**
	 * handler to get the database connection information out of an xml file and 
	 * hook up the individual handlers for the DBConnectionInfos tag  
	 */
	private class DBConnectionInfosHandler extends AbstractHandler {
		/**
		 * constructor
		 */
		DBConnectionInfosHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Overrides doStartElement of AbstractHandler.
		 * If the Start element is DBConnectionInfo, populate a new DBConnectionImpl object
		 * and hook up the DBConnectionImpl object
		 * with individual parsers for the attributes in the DBConnectionInfo element
		 */
		protected void doStartElement(
				String uri,
				String localName,
				String qName,
				AttributesXt attributes)
			throws SAXException {
			
			if ("dbci".equals(localName)) {
				DBConnectionImpl con = new DBConnectionImpl();
				resultElements.add(con);
				con.handleDBConnectionInfo(this.parser, attributes);
			}

		}

		/**
		 * Overrides doEndElement of AbstractHandler.
		 */
		protected void doEndElement(
				String uri,
				String localName,
				String qName) {
		}
	}
	
	/**
	 * Specific version of readTypeSpecific.
	 * Gets count from attributes.
	 */
	void handleTypeSpecific(SAXSupport parser, AttributesXt attributes)
		throws SAXException {

		count = attributes.getIntValue("cn", 0);
		
		//Hook up iterator.
		//Need to hook up an iterator for every event type intended
		new DBConnectionInfosHandler(parser);
	}
}
