package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.AbstractPortletLogHandler;

import java.util.logging.Formatter;
import java.util.logging.SimpleFormatter;

import javax.portlet.PortletContext;

/**
 * A log handler that writes log messages to the JSR 168 portlet context, using SimpleFormatter.
 */
public class PortletLogHandler extends AbstractPortletLogHandler 
{
	private static PortletContext context = null;
	
	/**
	 * The setPortletContext sets the javax.portlet.PortletContext to a static variable. 
	 * You must pass MSTRPortlet init javax.portlet.PortletConfig.getPortletContext() to this method.
	 * 
	 * @param i_portletContext javax.portlet.PortletContext
	 */
	public static synchronized void setPortletContext(PortletContext i_portletContext)
	{
		context = i_portletContext;
	}

	/**
	 * Default Constructor of PortletLogHandler uses SimpleFormatter to format log output.
	 */
	public  PortletLogHandler()
	{
		super();
		Formatter thisformatter = new SimpleFormatter();
		this.setFormatter(thisformatter);
	}
	
	public void logError(String msg) {
		if (context != null) {
            context.log(msg);
        }
	}

	public void logInfo(String msg) {
		if (context != null) {
            context.log(msg);
        }
	}

	public void logWarning(String msg) {
		if (context != null) {
            context.log(msg);
        }
	}
}
