// Stand-in for the WebSphere Portal portlet API (org.apache.jetspeed.portlet): the base of a portlet. The portal calls
// init once, service for each rendering (dispatched to doView, doEdit, doHelp or doConfigure by
// the request's mode), login and logout with the user's session, and destroy.
package org.apache.jetspeed.portlet;

import java.io.IOException;

public abstract class PortletAdapter {

	private PortletConfig config;
	private PortletSettings settings;
	private PortletLog log;

	public void init(PortletConfig config) throws UnavailableException {
		this.config = config;
	}

	// the portal hands the concrete portlet's settings and its log to the portlet
	public void initConcrete(PortletSettings settings, PortletLog log) throws UnavailableException {
		this.settings = settings;
		this.log = log;
	}

	public PortletConfig getPortletConfig() {
		return config;
	}

	public PortletSettings getPortletSettings() {
		return settings;
	}

	public PortletLog getPortletLog() {
		return log;
	}

	public void service(PortletRequest request, PortletResponse response) throws PortletException, IOException {
		String mode = request.getMode();
		if ("edit".equals(mode)) {
			doEdit(request, response);
		} else if ("help".equals(mode)) {
			doHelp(request, response);
		} else if ("configure".equals(mode)) {
			doConfigure(request, response);
		} else {
			doView(request, response);
		}
	}

	public void doView(PortletRequest request, PortletResponse response) throws PortletException, IOException {
	}

	public void doEdit(PortletRequest request, PortletResponse response) throws PortletException, IOException {
	}

	public void doHelp(PortletRequest request, PortletResponse response) throws PortletException, IOException {
	}

	public void doConfigure(PortletRequest request, PortletResponse response) throws PortletException, IOException {
	}

	public void login(PortletRequest request) throws PortletException {
	}

	public void logout(PortletSession session) throws PortletException {
	}

	public void destroy(PortletConfig config) {
	}
}
