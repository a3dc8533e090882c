package com.norrirex.jdbc;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the driver: the members of {@link Driver} that do not depend on the back end. The
 * properties a connection takes are Server, Database, UID and PWD.
 */
public abstract class AJdbcDriver implements Driver {

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		String[] names = { JdbcDriver.PROP_SERVER, JdbcDriver.PROP_DATABASE, JdbcDriver.PROP_UID, JdbcDriver.PROP_PWD };
		DriverPropertyInfo[] props = new DriverPropertyInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			props[i] = new DriverPropertyInfo(names[i], (info == null) ? null : info.getProperty(names[i]));
			props[i].required = !names[i].equals(JdbcDriver.PROP_DATABASE);
		}
		return props;
	}

	@Override
	public int getMajorVersion() {
		return JdbcDriver.MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return JdbcDriver.MINOR_VERSION;
	}

	/**
	 * The driver understands a subset of SQL only, so it does not claim JDBC compliance.
	 */
	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver logs through log4j.");
	}
}
