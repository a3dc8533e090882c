/*
 * Sends portlet log messages to a WebLogic NonCatalogLogger held in a static field, which a
 * service may replace through setPortletLog. Reads and writes of that field synchronize on the
 * class. Each log method skips the message when the logger has been set to null.
 */
package com.ralrerix.web.portlets.bea;

import com.ralrerix.web.portlets.AbstractPortletLogHandler;

import weblogic.logging.NonCatalogLogger;

public class PortletLogHandler extends AbstractPortletLogHandler
{
	private static NonCatalogLogger log = new NonCatalogLogger("MSTR Portlet"); 

	// public method for service to set logger
	public static synchronized void setPortletLog(NonCatalogLogger inLog)
	{
		log = inLog; 
	}
	    
	private static synchronized NonCatalogLogger getPortletLogger()
	{
		return log;
	}
	    
	public void logError( String message )
	{
		NonCatalogLogger portletLogger = getPortletLogger();
		if ( portletLogger != null)
			portletLogger.error( message );
	}
	
	public void logInfo( String message )
	{
		NonCatalogLogger portletLogger = getPortletLogger();
		if (portletLogger != null)
			portletLogger.info( message );
	}
	
	public void logWarning( String message )
	{
		 NonCatalogLogger portletLogger = getPortletLogger();
		 if ( portletLogger != null)
			 portletLogger.warning( message );
	}

}
