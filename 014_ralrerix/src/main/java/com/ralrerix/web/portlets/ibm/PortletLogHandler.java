/*
 * Routes error, info and warning messages from the shared log handler to a portlet log kept in one
 * static field, which MSTRPortlet.init sets. Reads and writes of that field are synchronized. A
 * message is dropped silently when no log is set yet or its level is disabled.
 */
package com.ralrerix.web.portlets.ibm;

import com.ralrerix.web.portlets.AbstractPortletLogHandler;

import org.apache.jetspeed.portlet.PortletLog;

public class PortletLogHandler extends AbstractPortletLogHandler
{
	private static PortletLog log = null;
	
	public synchronized static void setPortletLog(PortletLog log)
	{
		PortletLogHandler.log = log;
	}
	
	private synchronized static PortletLog getPortletLogger()
	{
		return log;
	}
	
	public void logError(String msg)
	{
		// Reading the field once into a local keeps the null check and the logging call on the
		// same log object.
		PortletLog log = getPortletLogger();

		if(log != null)
		{
			if(log.isErrorEnabled())
			{
				log.error(msg);
			}
		}
	}

	public void logInfo(String msg)
	{
		PortletLog log = getPortletLogger();

		if(log != null)
		{
			if(log.isInfoEnabled())
			{
				log.info(msg);
			}
		}
	}

	public void logWarning(String msg)
	{
		PortletLog log = getPortletLogger();

		if(log != null)
		{
			if(log.isWarnEnabled())
			{
				log.warn(msg);
			}
		}
	}
}
