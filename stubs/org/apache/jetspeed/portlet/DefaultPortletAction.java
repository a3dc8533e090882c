// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): an action known by its name.
package org.apache.jetspeed.portlet;

public class DefaultPortletAction implements PortletAction {

	private final String name;

	public DefaultPortletAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
