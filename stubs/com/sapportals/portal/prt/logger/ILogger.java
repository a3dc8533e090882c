// Stand-in for the SAP NetWeaver portal runtime API: a portal log.
package com.sapportals.portal.prt.logger;

public interface ILogger {

	boolean isActive();

	void severe(String message);

	void warning(String message);

	void info(String message);
}
