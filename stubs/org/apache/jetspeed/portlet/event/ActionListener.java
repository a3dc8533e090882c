// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): a portlet that handles actions.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletException;

public interface ActionListener {

	void actionPerformed(ActionEvent event) throws PortletException;
}
