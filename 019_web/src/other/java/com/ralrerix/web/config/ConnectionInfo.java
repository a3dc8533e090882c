/*
 * Reads a "connection" element keyed by its connection string, together with a driver name and a
 * driver file. When there is no explicit driver attribute, the driver is taken from the braces in
 * the first ';'-separated segment of the connection string.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An object for reading connection configuration elements
 *
 */
public class ConnectionInfo extends AbstractConfigurationElement 
{
	public static final String NODE_CONNECTION  = "connection";
	public static final String ATT_CONNSTR      = "connStr";
	public static final String ATT_DRIVER       = "driver";
	public static final String ATT_DRIVERFILE   = "driverFile";

	public ConnectionInfo( )
	{
		setNodeName(NODE_CONNECTION);
	}

	@Override
	protected String getKeyAttribute() { return ATT_CONNSTR; }

	public String  getConnStr() { 
		String connStr = getStrAttribute(ATT_CONNSTR);
		return connStr == null ? "" : connStr;
	}
	public void setConnStr(String cstr)  { setStrAttribute(ATT_CONNSTR,cstr);}
	
	public String getDriver() { 
		String driver = getStrAttribute(ATT_DRIVER);
		if (driver == null) {
			// Example: "Driver={MyDriver};Server=host" splits on ';' to "Driver={MyDriver}", then
			// after '{' to "MyDriver}", then before '}' to "MyDriver". A first segment with no
			// '{', including an empty connection string, throws ArrayIndexOutOfBoundsException.
			String[] connVals = getConnStr().split(";");
			driver = connVals[0].split("\\{")[1];
			driver = driver.split("\\}")[0];
		}
		
		return driver;
	}
	
	public void setDriver(String driver) { setStrAttribute(ATT_DRIVER, driver); }
	
	public String getDriverFile() {
		String driverFile = getStrAttribute(ATT_DRIVERFILE);
		return driverFile == null ? "" : driverFile;
	}
	
	public void setDriverFile(String driverFile) {
		setStrAttribute(ATT_DRIVERFILE, driverFile);
	}
}
