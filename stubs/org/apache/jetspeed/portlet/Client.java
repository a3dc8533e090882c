// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the device the user works with (interface
// implemented by the portal).
package org.apache.jetspeed.portlet;

public interface Client {

	String getUserAgent();
}
