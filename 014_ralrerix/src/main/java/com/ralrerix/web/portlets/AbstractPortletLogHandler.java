/*
 * Acts as a java.util.logging Handler that sends each loggable record to one of three abstract
 * sinks chosen by its level. Subclasses supply the sinks, and close and flush do nothing.
 */
package com.ralrerix.web.portlets;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public abstract class AbstractPortletLogHandler extends Handler
{

	public abstract void logError(String msg);
	public abstract void logWarning(String msg);
	public abstract void logInfo(String msg);
	
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	public void close() throws SecurityException {
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		if(!isLoggable(record))
			return;
		Level lvl = record.getLevel();
		Formatter formatter = getFormatter();
		String msg = "";
		// Uses the handler's formatter if one is set, otherwise the record's raw message.
		if(formatter != null)
			msg = formatter.format(record);
		else
			msg = record.getMessage();
		// SEVERE goes to logError and WARNING to logWarning; every other level, such as INFO or
		// FINE, goes to logInfo.
		if(lvl.equals(Level.SEVERE))
			logError(msg);
		else 
		if(lvl.equals(Level.WARNING))
			logWarning(msg);
		else
			logInfo(msg);
	}
}
