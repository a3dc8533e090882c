// Stand-in for a portal server: it does the portal's part for the portlets of this web application.
// GET /portal/<name> renders a portlet (?mode=edit for its edit mode, ?mode=edit_defaults for the
// edit-defaults mode of the Liferay portlets) inside a page with its title;
// POST /portal/<name> is the portlet's action (the forms of its edit page), then the portal shows
// the portlet again in the mode the action left. The JSR 168/286 portlets are those of
// WEB-INF/portlet.xml, handed spring-test's portlet request, response, session and preferences (the
// request's attributes javax.servlet.request and javax.servlet.response being the portal page's, as
// the BEA portal hands them; the Liferay portlets' services being LiferayPortal's); the
// IBM portlet is /portal/ibm and the portal kit's portlet of that API /portal/wps (IbmPortletRequest
// and its fellows); the SAP portal components are /portal/sap and /portal/sapMaster (SapPortalRequest
// and its fellows). Each HTTP session is one portal user: the portlet's session and preferences
// (the IBM portlet's data, the SAP iView's profile) live in it. The portal administrator's
// preference values, -Dportal.preference.<name>=value, replace those of portlet.xml (e.g. the task
// and base URLs of a web application on another port).
package com.ralrerix.standin.portal;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.MimeResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockPortletURL;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.ServletWrappingPortletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalServlet extends HttpServlet {

	/** A JSR portlet of portlet.xml: the instance, its configuration and its default preferences. */
	private static final class JsrPortlet {
		Portlet portlet;
		MockPortletConfig config;
		final Map<String, String[]> preferences = new LinkedHashMap<>();
	}

	/** One user's window on a JSR portlet: its portlet session and preferences. */
	private static final class JsrWindow {
		MockPortletSession session;
		MockPortletPreferences preferences;
	}

	private final Map<String, JsrPortlet> portlets = new LinkedHashMap<>();

	private PortletContext portletContext;

	/**
	 * The portlets of the IBM portlet API: the IBM portlet (/portal/ibm) and the portal kit's portlet
	 * (/portal/wps); their settings are the first portlet's of portlet.xml.
	 */
	private final Map<String, org.apache.jetspeed.portlet.PortletAdapter> ibmPortlets = new LinkedHashMap<>();

	private IbmPortletSettings ibmSettings;

	/** The SAP portal components (/portal/sap, /portal/sapMaster), with the iView properties they start from. */
	private final Map<String, com.sapportals.portal.prt.component.AbstractPortalComponent> sapComponents = new LinkedHashMap<>();

	private Map<String, String> iViewProperties;

	private String iViewTitle;

	/** The Liferay portal's services, handed to the Liferay kernels' utility classes. */
	private LiferayPortal liferay;

	@Override
	public void init() throws ServletException {
		portletContext = new IncludingPortletContext(getServletContext());
		try {
			liferay = new LiferayPortal(name -> preferences(portlets.get(name)), (request, name) -> window(request, name, portlets.get(name)).preferences);
		} catch (Exception e) {
			throw new ServletException("The Liferay portal's services could not be started", e);
		}
		try (InputStream in = getServletContext().getResourceAsStream("/WEB-INF/portlet.xml")) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement().getElementsByTagName("portlet");
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				JsrPortlet entry = new JsrPortlet();
				String name = text(element, "portlet-name");
				String title = text(element, "title");
				entry.config = new MockPortletConfig(portletContext, name) {
					@Override
					public ResourceBundle getResourceBundle(Locale locale) {
						return new ListResourceBundle() {
							@Override
							protected Object[][] getContents() {
								return new Object[][] { { "javax.portlet.title", title } };
							}
						};
					}
				};
				NodeList params = element.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					entry.config.addInitParameter(text((Element) params.item(j), "name"), text((Element) params.item(j), "value"));
				}
				NodeList preferences = element.getElementsByTagName("preference");
				for (int j = 0; j < preferences.getLength(); j++) {
					Element preference = (Element) preferences.item(j);
					NodeList values = preference.getElementsByTagName("value");
					String[] v = new String[values.getLength()];
					for (int k = 0; k < v.length; k++) {
						v[k] = values.item(k).getTextContent();
					}
					entry.preferences.put(text(preference, "name"), v);
				}
				entry.portlet = (Portlet) Class.forName(text(element, "portlet-class")).getDeclaredConstructor().newInstance();
				entry.portlet.init(entry.config);
				portlets.put(name, entry);
			}
		} catch (Exception e) {
			throw new ServletException("The portlets of WEB-INF/portlet.xml could not be started", e);
		}
		try {
			JsrPortlet first = portlets.values().iterator().next();
			Map<String, String> settings = new LinkedHashMap<>();
			for (Map.Entry<String, String[]> preference : first.preferences.entrySet()) {
				String value = System.getProperty("portal.preference." + preference.getKey());
				settings.put(preference.getKey(), value != null ? value : preference.getValue()[0]);
			}
			// the credential vault slot the IBM portlet keeps each user's login in
			settings.put("RalreRix Credential Slot", System.getProperty("portal.preference.RalreRix Credential Slot", "RalreRix"));
			ibmSettings = new IbmPortletSettings(settings, first.config.getResourceBundle(Locale.getDefault()).getString("javax.portlet.title"));
			ibmPortlets.put("ibm", new com.ralrerix.web.portlets.ibm.MSTRPortlet());
			ibmPortlets.put("wps", new com.ralrerix.sdk.wpspik.WPSPortalServlet());
			for (Map.Entry<String, org.apache.jetspeed.portlet.PortletAdapter> portlet : ibmPortlets.entrySet()) {
				portlet.getValue().init(new IbmPortletContext(getServletContext(), portlet.getKey()));
				portlet.getValue().initConcrete(ibmSettings, new IbmPortletLog());
			}
		} catch (Exception e) {
			throw new ServletException("The IBM portlet could not be started", e);
		}
		try {
			// the iViews' properties: the first portlet's preferences and the system alias the user
			// mapping keeps each user's login under
			iViewProperties = new LinkedHashMap<>();
			for (String key : Collections.list((java.util.Enumeration<String>) ibmSettings.getAttributeNames())) {
				iViewProperties.put(key, ibmSettings.getAttribute(key));
			}
			iViewProperties.remove("RalreRix Credential Slot");
			iViewProperties.put("System Alias", System.getProperty("portal.preference.System Alias", "RalreRix"));
			iViewTitle = ibmSettings.getTitle(Locale.getDefault(), null);
			sapComponents.put("sap", new com.ralrerix.web.portlets.sap.MSTRPortlet());
			sapComponents.put("sapMaster", new com.ralrerix.web.portlets.sap.MasterMSTRPortlet());
			for (Map.Entry<String, com.sapportals.portal.prt.component.AbstractPortalComponent> component : sapComponents.entrySet()) {
				component.getValue().init(() -> component.getKey());
			}
		} catch (Exception e) {
			throw new ServletException("The SAP portal components could not be started", e);
		}
	}

	private static String text(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		JsrPortlet entry = portlets.get(name);
		StringWriter content = new StringWriter();
		String title;
		if (entry != null) {
			// edit_defaults: the Liferay portal's mode for the portlet's administrator
			PortletMode mode = "edit".equals(request.getParameter("mode")) ? PortletMode.EDIT
					: "edit_defaults".equals(request.getParameter("mode")) ? new PortletMode("edit_defaults") : PortletMode.VIEW;
			PortalRenderRequest portletRequest = new PortalRenderRequest(portletContext, mode, request, response);
			prepare(portletRequest, request, response, window(request, name, entry), entry);
			MockRenderResponse portletResponse = new PortalRenderResponse(portletRequest, request.getContextPath() + "/portal/" + name, response);
			try {
				entry.portlet.render(portletRequest, portletResponse);
			} catch (PortletException e) {
				throw new ServletException(e);
			}
			title = portletResponse.getTitle();
			content.write(portletResponse.getContentAsString());
		} else if (ibmPortlets.containsKey(name)) {
			org.apache.jetspeed.portlet.PortletAdapter portlet = ibmPortlets.get(name);
			IbmPortletRequest portletRequest = ibmRequest(request, name, "edit".equals(request.getParameter("mode")) ? "edit" : "view");
			PrintWriter writer = new PrintWriter(content);
			StringWriter titleWriter = new StringWriter();
			String base = request.getContextPath() + "/portal/" + name;
			try {
				portlet.service(portletRequest, new IbmPortletResponse(response, writer, base, name + "_"));
				// a portlet that is no title listener has the title of its settings
				if (portlet instanceof org.apache.jetspeed.portlet.PortletTitleListener) {
					((org.apache.jetspeed.portlet.PortletTitleListener) portlet).doTitle(portletRequest,
							new IbmPortletResponse(response, new PrintWriter(titleWriter), base, name + "_"));
				} else {
					titleWriter.write(ibmSettings.getTitle(request.getLocale(), portletRequest.getClient()));
				}
			} catch (org.apache.jetspeed.portlet.PortletException e) {
				throw new ServletException(e);
			}
			writer.flush();
			title = titleWriter.toString();
		} else if (sapComponents.containsKey(name)) {
			// the portal sends the request's event to the component, then renders it in its mode
			SapPortalRequest portalRequest = new SapPortalRequest(request, getServletConfig(), name, iViewTitle,
					request.getContextPath() + "/portal/" + name, profile(request, name));
			PrintWriter writer = new PrintWriter(content);
			try {
				sapComponents.get(name).service(portalRequest, new SapPortalResponse(getServletContext(), response, writer));
			} catch (com.sapportals.portal.prt.component.PortalComponentException e) {
				throw new ServletException(e);
			}
			writer.flush();
			title = iViewTitle;
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No portlet named " + name);
			return;
		}
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		String base = request.getContextPath() + "/portal/" + name;
		out.println("<html><head><title>" + title + "</title></head><body>");
		out.println("<div class=\"portlet-title\">" + title + " <a href=\"" + base + "\">View</a> <a href=\"" + base
				+ "?mode=edit\">Edit</a></div>");
		out.println("<div class=\"portlet-content\">");
		out.print(content);
		out.println("</div></body></html>");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		if (sapComponents.containsKey(name)) {
			// a SAP component handles the event of the form's URL in the request that renders it
			doGet(request, response);
			return;
		}
		JsrPortlet entry = portlets.get(name);
		String mode;
		if (entry != null) {
			MockActionRequest portletRequest = new MockActionRequest(new MockPortalContext(), portletContext);
			prepare(portletRequest, request, response, window(request, name, entry), entry);
			MockActionResponse portletResponse = new MockActionResponse();
			try {
				entry.portlet.processAction(portletRequest, portletResponse);
			} catch (PortletException e) {
				throw new ServletException(e);
			}
			mode = String.valueOf(portletResponse.getPortletMode());
		} else if (ibmPortlets.get(name) instanceof org.apache.jetspeed.portlet.event.ActionListener) {
			// the portal sends the action of the URL to the portlet's action listener, then shows the portlet
			IbmPortletRequest portletRequest = ibmRequest(request, name, "view");
			String action = request.getParameter("action");
			try {
				((org.apache.jetspeed.portlet.event.ActionListener) ibmPortlets.get(name)).actionPerformed(new org.apache.jetspeed.portlet.event.ActionEvent() {
					public org.apache.jetspeed.portlet.PortletAction getAction() {
						return new org.apache.jetspeed.portlet.DefaultPortletAction(action);
					}

					public org.apache.jetspeed.portlet.PortletRequest getRequest() {
						return portletRequest;
					}
				});
			} catch (org.apache.jetspeed.portlet.PortletException e) {
				throw new ServletException(e);
			}
			mode = "view";
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No portlet named " + name);
			return;
		}
		response.sendRedirect(request.getContextPath() + "/portal/" + name + ("edit".equals(mode) ? "?mode=edit" : ""));
	}

	/** The IBM portlet's request: the user's data of the portlet is kept in the HTTP session. */
	private IbmPortletRequest ibmRequest(HttpServletRequest request, String name, String mode) {
		HttpSession httpSession = request.getSession(true);
		synchronized (httpSession) {
			IbmPortletSettings.Data data = (IbmPortletSettings.Data) httpSession.getAttribute("portal.data." + name);
			if (data == null) {
				data = new IbmPortletSettings.Data();
				httpSession.setAttribute("portal.data." + name, data);
			}
			return new IbmPortletRequest(request, mode, data, ibmSettings);
		}
	}

	/** The user's profile of the SAP iView: made from the iView's properties on first use. */
	private SapPortalProfile profile(HttpServletRequest request, String name) {
		HttpSession httpSession = request.getSession(true);
		synchronized (httpSession) {
			SapPortalProfile profile = (SapPortalProfile) httpSession.getAttribute("portal.profile." + name);
			if (profile == null) {
				profile = new SapPortalProfile(iViewProperties);
				httpSession.setAttribute("portal.profile." + name, profile);
			}
			return profile;
		}
	}

	/** The user's window on the portlet: made with the portlet's default preferences on first use. */
	private JsrWindow window(HttpServletRequest request, String name, JsrPortlet entry) {
		HttpSession httpSession = request.getSession(true);
		synchronized (httpSession) {
			JsrWindow window = (JsrWindow) httpSession.getAttribute("portal.window." + name);
			if (window == null) {
				window = new JsrWindow();
				window.session = new MockPortletSession(portletContext);
				window.preferences = preferences(entry);
				httpSession.setAttribute("portal.window." + name, window);
			}
			return window;
		}
	}

	/** New preferences holding the portlet's default preferences. */
	private static MockPortletPreferences preferences(JsrPortlet entry) {
		MockPortletPreferences preferences = new MockPortletPreferences();
		for (Map.Entry<String, String[]> preference : entry.preferences.entrySet()) {
			// the portal administrator's value (-Dportal.preference.<name>=value) before portlet.xml's
			String value = System.getProperty("portal.preference." + preference.getKey());
			try {
				preferences.setValues(preference.getKey(), value != null ? new String[] { value } : preference.getValue());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return preferences;
	}

	/** Hands the portlet request what the portal knows of the HTTP request and of the user's window. */
	private void prepare(MockPortletRequest portletRequest, HttpServletRequest request, HttpServletResponse response, JsrWindow window,
			JsrPortlet entry) {
		portletRequest.setSession(window.session);
		portletRequest.setPreferences(window.preferences);
		portletRequest.setContextPath(request.getContextPath());
		portletRequest.setScheme(request.getScheme());
		portletRequest.setServerName(request.getServerName());
		portletRequest.setServerPort(request.getServerPort());
		portletRequest.setSecure(request.isSecure());
		// the portal user: the HTTP request's, else one per HTTP session
		portletRequest.setRemoteUser(request.getRemoteUser() != null ? request.getRemoteUser() : request.getSession(true).getId());
		portletRequest.addPreferredLocale(request.getLocale());
		portletRequest.setProperty("REMOTE_ADDR", request.getRemoteAddr());
		for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
			if (!"mode".equals(parameter.getKey())) {
				portletRequest.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
		portletRequest.setAttribute("javax.portlet.config", entry.config);
		// the HTTP request and response of the portal's page, as the BEA portal hands them (LiferayPortal reads them too)
		portletRequest.setAttribute("javax.servlet.request", request);
		portletRequest.setAttribute("javax.servlet.response", response);
		for (Map.Entry<String, Object> themeDisplay : liferay.themeDisplays(request).entrySet()) {
			portletRequest.setAttribute(themeDisplay.getKey(), themeDisplay.getValue());
		}
	}

	/** A render request that keeps the HTTP request and response the portal includes the portlet's JSPs with. */
	static final class PortalRenderRequest extends MockRenderRequest {
		final HttpServletRequest servletRequest;
		final HttpServletResponse servletResponse;

		PortalRenderRequest(PortletContext context, PortletMode mode, HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
			super(new MockPortalContext(), context);
			setPortletMode(mode);
			this.servletRequest = servletRequest;
			this.servletResponse = servletResponse;
		}
	}

	/** A render response whose URLs lead back to the portlet through this portal; it keeps the HTTP response. */
	static final class PortalRenderResponse extends MockRenderResponse {
		private final String base;
		final HttpServletResponse servletResponse;

		PortalRenderResponse(RenderRequest request, String base, HttpServletResponse servletResponse) {
			super(new MockPortalContext(), request);
			this.base = base;
			this.servletResponse = servletResponse;
		}

		@Override
		public PortletURL createActionURL() {
			return new PortalURL(getPortalContext(), MockPortletURL.URL_TYPE_ACTION, base);
		}

		@Override
		public PortletURL createRenderURL() {
			return new PortalURL(getPortalContext(), MockPortletURL.URL_TYPE_RENDER, base);
		}
	}

	/** A URL of the portlet in this portal: the portlet's path, its mode and its parameters. */
	static final class PortalURL extends MockPortletURL {
		private final String base;

		PortalURL(javax.portlet.PortalContext portalContext, String type, String base) {
			super(portalContext, type);
			this.base = base;
		}

		@Override
		public String toString() {
			StringBuilder url = new StringBuilder(base);
			char separator = '?';
			if (PortletMode.EDIT.equals(getPortletMode())) {
				url.append("?mode=edit");
				separator = '&';
			}
			for (Map.Entry<String, String[]> parameter : getParameterMap().entrySet()) {
				for (String value : parameter.getValue()) {
					url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(value));
					separator = '&';
				}
			}
			return url.toString();
		}

		private static String encode(String value) {
			try {
				return java.net.URLEncoder.encode(value, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The portlet application's context: the web application's, whose dispatchers include a JSP of
	 * the web application into the portlet's response, with the portlet request's attributes and the
	 * javax.portlet.request, .response and .config attributes of the JSR portlet specification.
	 */
	static final class IncludingPortletContext extends ServletWrappingPortletContext {
		IncludingPortletContext(ServletContext servletContext) {
			super(servletContext);
		}

		@Override
		public PortletRequestDispatcher getRequestDispatcher(String path) {
			ServletContext servletContext = getServletContext();
			return new PortletRequestDispatcher() {
				public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
					include((PortletRequest) request, (PortletResponse) response);
				}

				public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
					PortalRenderRequest host = (PortalRenderRequest) request;
					for (String name : Collections.list(request.getAttributeNames())) {
						host.servletRequest.setAttribute(name, request.getAttribute(name));
					}
					host.servletRequest.setAttribute("javax.portlet.request", request);
					host.servletRequest.setAttribute("javax.portlet.response", response);
					PrintWriter writer = ((MimeResponse) response).getWriter();
					try {
						servletContext.getRequestDispatcher(path).include(host.servletRequest,
								new HttpServletResponseWrapper(host.servletResponse) {
									@Override
									public PrintWriter getWriter() {
										return writer;
									}
								});
					} catch (ServletException e) {
						throw new PortletException(e);
					}
					writer.flush();
				}

				public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
					include(request, response);
				}
			};
		}
	}
}
