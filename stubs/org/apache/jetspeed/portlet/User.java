// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the portal user (interface implemented by
// the portal).
package org.apache.jetspeed.portlet;

public interface User {

	String getUserID();
}
