/*
 * Portlet adapter whose lifecycle and rendering callbacks are all overridden with empty bodies. As
 * a result, init, login, service and each mode handler (view, edit, configure, help) return
 * without writing output or calling the adapter's own versions.
 */
package com.ralrerix.sdk.wpspik;

import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSettings;

/**
 * PortletAdapter class for the RalreRix Web Portlet
 */
public class WPSPortalServlet extends PortletAdapter
 {

	/**
	 * Constructor
	 * 
	 */
	public WPSPortalServlet() {
	}

	public void init(PortletConfig config) {
	}

	public void initConcrete(PortletSettings settings) {
	}

	public void login(PortletRequest request) {
	}

	/**
	 * Because service is empty, the mode handlers below are not reached through it.
	 */
	public void service(PortletRequest request, PortletResponse response) {
	}

	public void doView(PortletRequest request, PortletResponse response) {
	}

	public void doEdit(PortletRequest request, PortletResponse response) {
	}

	public void doConfigure(PortletRequest request, PortletResponse response) {
	}

	public void doHelp(PortletRequest request, PortletResponse response) {
	}
}
