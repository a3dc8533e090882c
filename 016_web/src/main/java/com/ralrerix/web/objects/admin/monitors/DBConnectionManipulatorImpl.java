/*
 * Sends requests to disconnect database connections, either one at a time or as a batch. Both
 * disconnect methods build a dbconl XML list with a single dbcon entry and send it at once.
 * addDisconnectionTask instead queues entries in taskList, and submit turns the whole queue into
 * one list sent in a single call. Every request goes through disconnectDbConn, which calls the
 * server admin's DisconnectDBConnections with the session ID, an optional node name and the XML,
 * then passes the answer to checkManipulationResults.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

class DBConnectionManipulatorImpl extends
        MonitorManipulatorImpl implements DBConnectionManipulator {
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionManipulatorImpl";

    /**
     * Pending DBDisconnectionInfo entries in insertion order: added by addDisconnectionTask, read
     * by buildDBConnListXMLForBatch and emptied by reset.
     */
    private ArrayList taskList = new ArrayList();
    
    DBConnectionManipulatorImpl(WebObjectsFactory wof) {
        super(wof);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionManipulator#disconnect(int, java.lang.String)
     */
    public void disconnect(int connectionNumber, String connectionID)
            throws MonitorManipulationException, WebObjectsAdminException {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "disconnect",
                    "ENTRY",
                    new String[]{String.valueOf(connectionNumber), connectionID});
        }

        try {
            String xmlList = buildDBConnListXML(connectionNumber, connectionID);
            // A null node name is passed here, unlike the other overload, which requires one.
            disconnectDbConn(null, xmlList);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "RETURN");
            }
        }

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionManipulator#disconnect(java.lang.String, int, java.lang.String)
     */
    public void disconnect(String nodeName, int connectionNumber, String connectionID)
            throws MonitorManipulationException, WebObjectsAdminException {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "disconnect",
                    "ENTRY",
                    new String[]{String.valueOf(connectionNumber), connectionID});
        }

        // This check runs before the try block, so an empty node name throws
        // IllegalArgumentException without building XML, contacting the server or logging RETURN.
        if(StringUtils.isEmpty(nodeName)) {
            throw new IllegalArgumentException("The node name shouldn't be empty.");
        }

        try {
            String xmlList = buildDBConnListXML(connectionNumber, connectionID);
            disconnectDbConn(nodeName, xmlList);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "RETURN");
            }
        }

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionManipulator#addDisconnectionTask(int, java.lang.String)
     */
    public void addDisconnectionTask(int connectionNumber, String connectionDSSID) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask",
                    "ENTRY",
                    new String[]{String.valueOf(connectionNumber), connectionDSSID});
        }

        try {
            taskList.add(new DBDisconnectionInfo(connectionNumber, connectionDSSID));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "addDisconnectionTask", "RETURN");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnectionManipulator#submit()
     */
    public void submit() throws MonitorManipulationException, WebObjectsAdminException {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
        }

        try {
            // With an empty queue no server call is made. The queue is not emptied after sending.
            if (taskList.size() > 0) {
                String xmlList = buildDBConnListXMLForBatch();
                disconnectDbConn(null, xmlList);                
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
            }
        }
    }
    
    /**
     * Wraps every queued task in one dbconl element. For tasks (3, "A") and (5, "B") it emits two
     * dbcon children, the first with dbcno 3 and dbcid A, the second with dbcno 5 and dbcid B, in
     * queue order.
     */
    String buildDBConnListXMLForBatch() {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("dbconl");
        DBDisconnectionInfo dbInfo = null;
        for (int i = 0; i < taskList.size(); i++) {
            builder.addChild("dbcon");
            dbInfo = (DBDisconnectionInfo)taskList.get(i);
            // The entry's connectionID field holds the connection number, so it is written to
            // dbcno, while connectionDSSID goes to dbcid.
            builder.addAttribute("dbcno", dbInfo.connectionID);
            builder.addAttribute("dbcid", dbInfo.connectionDSSID);
            builder.closeElement();
        }
        builder.closeAll();
        return builder.toString();
    }
    
    /**
     * Builds the same structure as the batch method, but with exactly one dbcon entry made from
     * the given number and ID.
     */
    String buildDBConnListXML(int connectionNumber, String connectionDSSID) {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("dbconl");
            builder.addChild("dbcon");
                builder.addAttribute("dbcno", connectionNumber);
                builder.addAttribute("dbcid", connectionDSSID);
                builder.closeElement();
        builder.closeAll();

        return builder.toString();
    }
    
    /**
     * Empties the queue. Because submit leaves the queue intact, it must be reset before a new
     * batch is queued, or the earlier tasks are sent again.
     */
    void reset() {
        taskList.clear();
    }
    
    /*************************************************************
     * The private methods group
     *************************************************************/
    
    private void disconnectDbConn(String nodeName, String xmlList)
            throws WebObjectsAdminException, MonitorManipulationException {
                
        try {
            // Only MSTRWebAPIException is caught and wrapped in WebObjectsAdminException, whether
            // it comes from getServerAdmin, the disconnect call or the result check; other
            // exceptions propagate as they are.
            checkManipulationResults(MonitorUtils.getServerAdmin().DisconnectDBConnections(
                    getSessionID(), 
                    nodeName, 
                    xmlList));
        } catch (MSTRWebAPIException mwae) {
            throw new WebObjectsAdminException(mwae);
        }
    }
    
    /**
     * Holder for one queued task: the connection number (stored in connectionID) and the
     * connection's DSS ID string.
     */
    private static class DBDisconnectionInfo {
        int connectionID = 0;
        String connectionDSSID = null;
        
        DBDisconnectionInfo(int connectionID, String connectionDSSID) {
            this.connectionID = connectionID;
            this.connectionDSSID = connectionDSSID;
        }
    }
}
