/*
 * Keeps the properties of one database connection, filled once from XML attributes and then read
 * through getters. DBConnectionResultsImpl creates an instance for each dbci element and calls
 * handleDBConnectionInfo with that element's attributes. After that, every getter returns the
 * stored field and, when FINE logging is on, logs it as the property value. There is no setter, so
 * the fields change only through handleDBConnectionInfo.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

class DBConnectionImpl implements DBConnection{

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.DBConnectionImpl";

    /**
     * Before handleDBConnectionInfo runs, the two ints read 0 and the seven strings read null. The
     * method assigns them in declaration order, so a failure partway through leaves the later
     * fields at those defaults.
     */
    private int connectionNumber;
    private int status;
    private String instanceName;
    private String instanceId;
    private String userName;
    private String loginName;
    private String serverName;
    private String connectionID;
    private String connectionName;
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getDBConnectionNumber()
     */
    public int getDBConnectionNumber() {
        
        // The isLoggable check avoids building the String.valueOf argument when FINE is disabled;
        // the other getters use the same guard.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDBConnectionNumber",
                    "Property value", String.valueOf(connectionNumber));
        }

        return connectionNumber;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getStatus()
     */
    public int getStatus() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getStatus",
                    "Property value", String.valueOf(status));
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getInstanceName()
     */
    public String getInstanceName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceName",
                    "Property value", instanceName);
        }

        return instanceName;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getInstanceId()
     */
    public String getInstanceId() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceId",
                    "Property value", instanceId);
        }

        return instanceId;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getUserName()
     */
    public String getUserName() {

        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUserName",
                    "Property value", userName);
        }

        return userName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getLoginName()
     */
    public String getLoginName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLoginName",
                    "Property value", loginName);
        }

        return loginName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getServerName()
     */
    public String getServerName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerName",
                    "Property value", serverName);
        }

        return serverName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.DBConnection#getConnectionID()
     */
    public String getConnectionID() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionID",
                    "Property value", connectionID);
        }
        
        return connectionID;
    }

    public String getConnectionName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionName",
                "Property value", connectionName);
        }
        return connectionName;
    }
    
    /**
     * Copies attributes of the current element into the fields; the parser argument is not used
     * here.
     */
    void handleDBConnectionInfo(SAXSupport parser, AttributesXt attributes) throws SAXException {
        // dbcno and dbcs are read as ints with no default, and dbi, server_name and dbcid are read
        // as strings with no default. None of these calls is guarded here, so any exception they
        // raise goes to the caller.
        connectionNumber = attributes.getIntValue("dbcno");
        status = attributes.getIntValue("dbcs");
        instanceName = attributes.getStrValue("dbi");
        // Only dbiid is treated as optional this way. A SAXSupportException while reading it is
        // swallowed, instanceId keeps its previous value (null on first use), and reading goes on
        // with un.
        try {
            instanceId = attributes.getStrValue("dbiid");
        } catch (SAXSupportException e) {
            // ignore the SAX exception
        }
        
        // un, ln and dbcname fall back to the empty string passed as default, so in that case
        // those getters return "" rather than null.
        userName = attributes.getStrValue("un", "");
        loginName = attributes.getStrValue("ln", "");
        serverName = attributes.getStrValue("server_name");
        connectionID = attributes.getStrValue("dbcid");
        connectionName = attributes.getStrValue("dbcname", "");
    }
}
