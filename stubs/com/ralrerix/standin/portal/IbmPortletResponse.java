// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the response
// the portal hands a portlet: the portlet writes its markup into the portal's page; its URIs lead
// back to the portlet through the portal stand-in (the "action" parameter names the portlet action).
package com.ralrerix.standin.portal;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.PortletAction;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

public class IbmPortletResponse extends HttpServletResponseWrapper implements PortletResponse {

	private final PrintWriter writer;
	private final String base;
	private final String namespace;

	public IbmPortletResponse(HttpServletResponse response, PrintWriter writer, String base, String namespace) {
		super(response);
		this.writer = writer;
		this.base = base;
		this.namespace = namespace;
	}

	@Override
	public PrintWriter getWriter() {
		return writer;
	}

	public PortletURI createURI() {
		return new URI();
	}

	// the portal shows the portlet in view mode after an action
	public PortletURI createReturnURI() {
		return new URI();
	}

	public String encodeNamespace(String name) {
		return namespace + name;
	}

	private final class URI implements PortletURI {
		private final StringBuilder query = new StringBuilder();

		public void addParameter(String name, String value) {
			query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(name, StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}

		public void addAction(PortletAction action) {
			addAction(((DefaultPortletAction) action).getName());
		}

		public void addAction(String actionName) {
			addParameter("action", actionName);
		}

		@Override
		public String toString() {
			return base + query;
		}
	}
}
