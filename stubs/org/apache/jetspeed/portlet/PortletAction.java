// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): an action of a portlet URL.
package org.apache.jetspeed.portlet;

public interface PortletAction {
}
