package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * This is a configuration object that encapsulates the connection tag in the xml file.
 * <p>
 * Here is a sample of the xml that it represents
 * 
 * <pre>
 * 	&lt;pre&gt;&lt;connection connStr=&quot;ODBC;DSN={DSER Samples};DATABASE=08mdemo;&quot; sid=&quot;34FB7564487CD47388F58494A79F12CE&quot; /&gt;&lt;/pre&gt;
 * </pre>
 * 
 */
public class ConnectionInfo extends AbstractConfigurationElement {
    public static final String NODE_CONNECTION = "connection";

    public final static String ATT_CONNSTR = "connStr";

    public final static String ATT_DRIVER = "driver";

    public final static String ATT_DRIVERFILE = "driverFile";

    public final static String ATT_SECTIONID = "sid";

    /**
     * construct this object
     */
    public ConnectionInfo() {
        setNodeName(NODE_CONNECTION);
    }

    /**
     * Get the key for this object
     * 
     * @return ATT_CONNSTR
     */
    protected String getKeyAttribute() {
        return ATT_CONNSTR;
    }

    /**
     * get the connection string
     * 
     * @return the connection string or an empty string ("") if no connection string has been set
     */
    public String getConnStr() {
        // A missing attribute reads as "" so callers can split or compare without a null check;
        // getDriver relies on this.
        String connStr = getStrAttribute(ATT_CONNSTR);
        if (connStr == null) {
            return "";
        }
        return connStr;
    }

    /**
     * set the connection string
     * 
     * @param conn
     */
    public void setConnStr(String conn) {
        setStrAttribute(ATT_CONNSTR, conn);
    }

    /**
     * get the driver name
     * 
     * @return the driver, or if no driver has been set, the text between the braces of the first part of the connection string
     */
    public String getDriver() {
        String driver = getStrAttribute(ATT_DRIVER);
        if (driver == null) {
            String connStr = getConnStr();
            // The driver is taken from the braces in the first ";"-separated part, e.g.
            // "ODBC;DSN={DSER Samples};DATABASE=08mdemo;" gives first part "ODBC" and no braces.
            String driverString = connStr.split(";")[0];
            // Without a "{" in the first part, split("\\{") yields one element and index 1 throws
            // ArrayIndexOutOfBoundsException, so only connection strings that start with a braced
            // driver are read this way.
            driver = driverString.split("\\{")[1].split("\\}")[0];
        }
        return driver;
    }

    /**
     * set the driver name
     * 
     * @param driver
     */
    public void setDriver(String driver) {
        setStrAttribute(ATT_DRIVER, driver);
    }

    /**
     * get the driver file name
     * 
     * @return the driver file name or an empty string "" if no driver file name has been set.
     */
    public String getDriverFile() {
        String driverFile = getStrAttribute(ATT_DRIVERFILE);
        if (driverFile == null) {
            return "";
        }
        return driverFile;

    }

    /**
     * set the driver file name
     * 
     * @param driverFile
     */
    public void setDriverFile(String driverFile) {
        setStrAttribute(ATT_DRIVERFILE, driverFile);
    }

    /**
     * get the Section ID for this connection or an empty string ("") if no section ID
     * 
     * @return
     */
    public String getSectionID() {
        String sid = getStrAttribute(ATT_SECTIONID);
        if (sid == null) {
            return "";
        }
        return sid;
    }

    /**
     * set the section ID for this connection.
     * 
     * @param sid
     */
    public void setSectionID(String sid) {
        setStrAttribute(ATT_SECTIONID, sid);
    }
}
