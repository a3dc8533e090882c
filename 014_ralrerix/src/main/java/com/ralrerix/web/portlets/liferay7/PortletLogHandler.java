package com.ralrerix.web.portlets.liferay7;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.ralrerix.web.portlets.AbstractPortletLogHandler;

/**
 * All three log methods write to the one static logger named "MSTR Portlet".
 */
public class PortletLogHandler extends AbstractPortletLogHandler {
	/** Log attribute */
	private static com.liferay.portal.kernel.log.Log log = LogFactoryUtil.getLog("MSTR Portlet");

	/**
	 * @return the PortletLog
	 */
	private static Log getPortletLogger() {
		return log;
	}

	/**
	 * Handle error message
	 * 
	 * @param message
	 *            String
	 */
	@Override
	public void logError(String message) {
		// The null check turns a call into a silent no-op if the factory gave no logger, rather
		// than throwing.
		Log localLog = getPortletLogger();
		if (localLog != null)
		{
			localLog.error(message);
		}
	}

	/**
	 * Handle info message
	 * 
	 * @param message
	 *            String
	 */
	@Override
	public void logInfo(String message) {
		Log localLog = getPortletLogger();
		if (localLog != null)
		{
			localLog.info(message);
		}
	}

	/**
	 * Handle warning message
	 * 
	 * @param message
	 *            String
	 */
	@Override
	public void logWarning(String message) {
		Log localLog = getPortletLogger();
		if (localLog != null)
		{
			localLog.warn(message);
		}
	}

}
