/*
 * Holds the database connections returned by a monitor query and lets the caller disconnect a
 * chosen set. While the response is parsed, handleTypeSpecific reads the count and installs a
 * handler that turns every dbci element into a DBConnectionImpl appended to resultElements. get
 * then reads entries back by index. disconnect uses the source's manipulator to queue all given
 * connections and submit them as one batch.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import org.xml.sax.SAXException;

class DBConnectionResultsImpl extends
        MonitorResultsImpl implements DBConnectionResults {

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionResultsImpl";
    
    DBConnectionResultsImpl(DBConnectionSource source, int resultType) {
        
        super(source, resultType);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionResults#get(int)
     */
    public DBConnection get(int index) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get",
                    "ENTRY", String.valueOf(index));
        }

        DBConnection result = null;

        try {
            // The index is checked against resultElements before the cast, so an out-of-range
            // index fails here and the exit log records a null result.
            MonitorUtils.checkListIndex(index, resultElements);
            result = (DBConnection) resultElements.get(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", result);
            }
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionResults#disconnect(com.ralrerix.web.objects.admin.monitors.DBConnection[])
     */
    public void disconnect(DBConnection[] dbConnections)
            throws MonitorManipulationException, WebObjectsAdminException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "disconnect",
                    "ENTRY", dbConnections);
        }

        try {
            // checkEmptyArray runs first, so an empty or missing array is rejected before the
            // manipulator is touched.
            MonitorUtils.checkEmptyArray(dbConnections);
            DBConnectionManipulator manipulator = ((DBConnectionSource)source).getManipulator();

            // clear is called before queuing so this batch starts from the manipulator's cleared
            // state. Then one task per connection, built from its number and connection ID, is
            // queued, and submit sends them together in one request.
            manipulator.clear();
            for (int i = 0; i < dbConnections.length; i++) {
                manipulator.addDisconnectionTask(dbConnections[i].getDBConnectionNumber(), dbConnections[i].getConnectionID());
            }
            manipulator.submit();

       } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "disconnect");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResultsImpl#handleTypeSpecific(com.ralrerix.utils.xml.SAXSupport, com.ralrerix.utils.xml.AttributesXt)
     */
    void handleTypeSpecific(SAXSupport parser, AttributesXt attributes) throws SAXException {
        // count takes the cn attribute, with 0 as the default. It comes from the attribute, not
        // from the number of dbci elements added later.
        count = attributes.getIntValue("cn", 0);
        new DBConnectionInfosHandler(parser);
    }
    
    private class DBConnectionInfosHandler extends AbstractHandler {
        
        DBConnectionInfosHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws SAXException {
            if ("dbci".equals(localName)) {
                DBConnectionImpl info = new DBConnectionImpl();
                // The entry is appended before its attributes are read, so an exception from
                // handleDBConnectionInfo leaves a partly filled entry in the list.
                DBConnectionResultsImpl.this.resultElements.add(info);
                ((DBConnectionImpl)info).handleDBConnectionInfo(parser, attributes);
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
                 {
            
        }
    }
}
