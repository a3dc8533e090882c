// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the portal's log (interface implemented by
// the portal).
package org.apache.jetspeed.portlet;

public interface PortletLog {

	boolean isErrorEnabled();

	boolean isWarnEnabled();

	boolean isInfoEnabled();

	void error(String message);

	void warn(String message);

	void info(String message);
}
