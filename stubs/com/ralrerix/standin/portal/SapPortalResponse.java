// Stand-in for the SAP portal's part of its portal runtime API (com.sapportals.portal.prt): the response
// of a portal component: its markup goes into the portal's page; a JSP resource of the component
// ("jsp/View.jsp") is the web application's JSP of that path, included with the values the
// component put on its page node as request attributes.
package com.ralrerix.standin.portal;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.component.IPortalResource;

public class SapPortalResponse implements IPortalComponentResponse {

	private final ServletContext servletContext;
	private final HttpServletResponse response;
	private final PrintWriter writer;

	public SapPortalResponse(ServletContext servletContext, HttpServletResponse response, PrintWriter writer) {
		this.servletContext = servletContext;
		this.response = response;
		this.writer = writer;
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public void write(String text) {
		writer.write(text);
	}

	public void addCookie(Cookie cookie) {
		response.addCookie(cookie);
	}

	public void include(IPortalComponentRequest request, IPortalResource resource) {
		SapPortalRequest portalRequest = (SapPortalRequest) request;
		HttpServletRequest servletRequest = portalRequest.getServletRequest();
		for (Map.Entry<String, Object> value : portalRequest.getNodeValues().entrySet()) {
			servletRequest.setAttribute(value.getKey(), value.getValue());
		}
		try {
			servletContext.getRequestDispatcher("/" + resource.getPath()).include(servletRequest,
					new HttpServletResponseWrapper(response) {
						@Override
						public PrintWriter getWriter() {
							return writer;
						}
					});
		} catch (Exception e) {
			// the portal shows the failure in the component's place
			writer.write("The page " + resource.getPath() + " failed: " + e);
		}
		writer.flush();
	}
}
