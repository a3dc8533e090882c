// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): an action sent to a portlet.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletAction;
import org.apache.jetspeed.portlet.PortletRequest;

public interface ActionEvent {

	PortletAction getAction();

	PortletRequest getRequest();
}
