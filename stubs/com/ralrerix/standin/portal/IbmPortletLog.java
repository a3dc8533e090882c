// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the portal's
// log, written through java.util.logging.
package com.ralrerix.standin.portal;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.jetspeed.portlet.PortletLog;

public class IbmPortletLog implements PortletLog {

	private static final Logger LOG = Logger.getLogger("com.ralrerix.standin.portal.ibm");

	public boolean isErrorEnabled() {
		return LOG.isLoggable(Level.SEVERE);
	}

	public boolean isWarnEnabled() {
		return LOG.isLoggable(Level.WARNING);
	}

	public boolean isInfoEnabled() {
		return LOG.isLoggable(Level.INFO);
	}

	public void error(String message) {
		LOG.severe(message);
	}

	public void warn(String message) {
		LOG.warning(message);
	}

	public void info(String message) {
		LOG.info(message);
	}
}
