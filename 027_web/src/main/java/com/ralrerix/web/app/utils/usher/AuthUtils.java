/*
 * Static helpers for request and reply handling: reading one request value under fallback names,
 * writing all request keys as text for a log, turning an exception's stack trace into a string,
 * and reading the forwarded XML reply into a status and a header map. The methods keep no shared
 * state and can be called in any order.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.beans.RequestKeys;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AuthUtils {
	
	/**
	 * Starts the text with a newline and adds one "name:value" line per key, in the order getName
	 * gives them, with values written as stored. Example: keys a=1 and b=2 give "\na:1\nb:2\n".
	 */
	public static String getKeysForLogging(RequestKeys keys) {
		StringBuffer myKeys = new StringBuffer("\n");
		for (int i=0; i<keys.getNameCount(); i++)
		{
			String name = keys.getName(i);
			String val = keys.getValue(name);
			myKeys.append(name + ":" + val + "\n");
		}
		return myKeys.toString();
	}

	/**
	 * Tries the name itself, then name + ".x", then name + ".y", moving on only while the value is
	 * null. An exception on the first lookup leaves "", which is not null, so the fallbacks are
	 * skipped and "" is returned. An exception on the ".x" lookup leaves null, so ".y" is still
	 * tried. Example: only "go.y" present gives its value for "go". The result is never null.
	 */
	public static String getValueFromRequest(String propertyName, RequestKeys keys) {
		String request_authCode = "";
		try {
			request_authCode = keys.getValue(propertyName, 0);			
		} catch (Exception e) {
		}
		if (request_authCode == null) {
			try {
				request_authCode = keys.getValue(propertyName+".x", 0);
			} catch (Exception e1) {
			}
		}
		if (request_authCode == null) {
			try {
				request_authCode = keys.getValue(propertyName+".y", 0);
			} catch (Exception e1) {
				request_authCode = "";
			}
		}		
		if (request_authCode == null) {
			request_authCode = "";			
		}
		return request_authCode;
	}
	
	/**
	 * The reply of the identity server that the Intelligence Server passed on: its HTTP status and
	 * its header fields.
	 */
	public static class UsherResponseViaIServer {
		private final int httpStatus;
		private final Map<String, String> headerMap;

		UsherResponseViaIServer(int httpStatus, Map<String, String> headerMap) {
			this.httpStatus = httpStatus;
			this.headerMap = headerMap;
		}

		public int getHTTPStatus() {
			return httpStatus;
		}

		public Map<String, String> getHeaderMap() {
			return headerMap;
		}
	}

	/**
	 * Reads the reply passed on by the Intelligence Server: the HTTP status is the "status" attribute
	 * of the root element, or the text of its "status" element, and each "header" element gives a
	 * header field by its "name" and "value" attributes.
	 */
	public static UsherResponseViaIServer parse(String response) throws ParserConfigurationException, SAXException, IOException {
		// With DOCTYPE declarations forbidden, any reply that has one fails to parse, so no DTD is
		// read. setFeature throws ParserConfigurationException if the parser lacks the feature.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
		Element root = document.getDocumentElement();
		String status = root.getAttribute("status");
		if (status.length() == 0) {
			// getElementsByTagName searches descendants at any depth, so the first "status"
			// element in document order is used even if it is nested.
			NodeList statusNodes = root.getElementsByTagName("status");
			status = statusNodes.getLength() > 0 ? statusNodes.item(0).getTextContent().trim() : "";
		}
		int httpStatus;
		try {
			// Example: "200" gives 200. An empty or non-numeric status such as "OK" becomes a
			// SAXException, so no result is built without a number.
			httpStatus = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			throw new SAXException("No HTTP status in the reply: " + status);
		}
		Map<String, String> headers = new HashMap<String, String>();
		// Header elements are found at any depth. A missing attribute reads as "" under DOM rules,
		// and a repeated name keeps the last value. Example: name="A" value="1" and then name="A"
		// value="2" give {A=2}.
		NodeList headerNodes = root.getElementsByTagName("header");
		for (int i = 0; i < headerNodes.getLength(); i++) {
			Element header = (Element) headerNodes.item(i);
			headers.put(header.getAttribute("name"), header.getAttribute("value"));
		}
		return new UsherResponseViaIServer(httpStatus, headers);
	}

	/**
	 * @return The task the request asks for, "" when there is none
	 */
	public static String getTask(RequestKeys keys) {
		// Goes through getValueFromRequest, so "taskId.x" and "taskId.y" are also tried.
		return getValueFromRequest("taskId", keys);
	}

	/**
	 * Writes the whole trace as printStackTrace prints it, including causes, into an in-memory
	 * writer and returns its text.
	 */
	public static String getExceptionStackTraceAsString(Exception e) {
		String errorAsString = "";
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		errorAsString = writer.toString();
		
		return errorAsString;
	}
	
}
