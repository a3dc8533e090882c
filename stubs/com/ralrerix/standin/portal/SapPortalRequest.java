// Stand-in for the SAP portal's part of its portal runtime API (com.sapportals.portal.prt): the request
// the portal hands a portal component: the HTTP request, the component's mode ("edit" or "default"),
// the iView's context and profile, the user's component session (in the HTTP session of the portal
// user), the page node holding values for this request, and URLs back to the component that carry an
// event ("event" parameter) for its do<Event> method.
package com.ralrerix.standin.portal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.sap.security.api.IUser;
import com.sapportals.portal.prt.component.IPortalComponentContext;
import com.sapportals.portal.prt.component.IPortalComponentProfile;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentSession;
import com.sapportals.portal.prt.component.IPortalComponentURI;
import com.sapportals.portal.prt.component.IPortalNode;
import com.sapportals.portal.prt.component.IPortalResource;
import com.sapportals.portal.prt.event.IPortalRequestEvent;

public class SapPortalRequest implements IPortalComponentRequest {

	private final HttpServletRequest request;
	private final ServletConfig config;
	private final String name;
	private final String title;
	private final String base;
	private final IPortalComponentProfile profile;
	private final Map<String, Object> nodeValues = new HashMap<>();

	public SapPortalRequest(HttpServletRequest request, ServletConfig config, String name, String title, String base,
			IPortalComponentProfile profile) {
		this.request = request;
		this.config = config;
		this.name = name;
		this.title = title;
		this.base = base;
		this.profile = profile;
	}

	/** The values the component put on its page node for this request. */
	Map<String, Object> getNodeValues() {
		return nodeValues;
	}

	public IPortalComponentContext getComponentContext() {
		return new IPortalComponentContext() {
			public IPortalComponentProfile getProfile() {
				return profile;
			}

			public String getContextName() {
				return "pcd:portal_content/" + name;
			}
		};
	}

	// scope 1, the component's own part of the user's session
	public IPortalComponentSession getComponentSession() {
		HttpSession session = request.getSession(true);
		String prefix = "portal.component." + name + ".";
		return new IPortalComponentSession() {
			public Object getValue(String key, short scope) {
				return session.getAttribute(prefix + key);
			}

			public void putValue(String key, Object value, short scope) {
				session.setAttribute(prefix + key, value);
			}

			public void removeValue(String key, short scope) {
				session.removeAttribute(prefix + key);
			}
		};
	}

	public IPortalNode getNode() {
		return new IPortalNode() {
			public Object getValue(String key) {
				return nodeValues.get(key);
			}

			public void putValue(String key, Object value) {
				nodeValues.put(key, value);
			}

			// the iView's title on the page
			public String getNodeName() {
				return title;
			}
		};
	}

	// the portal user: one per HTTP session
	public IUser getUser() {
		String id = request.getSession(true).getId();
		return () -> id;
	}

	public Locale getLocale() {
		return request.getLocale();
	}

	public String getParameter(String key) {
		return request.getParameter(key);
	}

	public HttpServletRequest getServletRequest() {
		return request;
	}

	public ServletConfig getServletConfig() {
		return config;
	}

	public String getWebResourcePath() {
		return request.getContextPath();
	}

	public IPortalResource getResource(String type, String path) {
		return new IPortalResource() {
			public String getResourceType() {
				return type;
			}

			public String getPath() {
				return path;
			}
		};
	}

	// a URL to the component in its mode; the event set on it comes back in the "event" parameter
	public IPortalComponentURI createPortalComponentURI() {
		return new IPortalComponentURI() {
			private IPortalRequestEvent event;

			public void setPortalRequestEvent(IPortalRequestEvent requestEvent) {
				event = requestEvent;
			}

			@Override
			public String toString() {
				StringBuilder url = new StringBuilder(base).append("?mode=").append(getMode());
				if (event != null) {
					url.append("&event=").append(URLEncoder.encode(event.getName(), StandardCharsets.UTF_8));
				}
				return url.toString();
			}
		};
	}

	public IPortalRequestEvent createRequestEvent(String eventName) {
		return () -> eventName;
	}

	public IPortalRequestEvent getRequestEvent() {
		String event = request.getParameter("event");
		return event == null || event.isEmpty() ? null : createRequestEvent(event);
	}

	public String getMode() {
		return "edit".equals(request.getParameter("mode")) ? "edit" : "default";
	}
}
