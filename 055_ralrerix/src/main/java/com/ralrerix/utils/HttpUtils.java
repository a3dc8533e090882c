package com.ralrerix.utils;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes to an HTTP response without letting a value split the response: carriage returns and
 * line feeds are taken out of header values, content types, cookie values and redirect targets.
 */
public class HttpUtils
{
	private HttpUtils()
	{
	}

	/**
	 * The value without its CR and LF characters; null stays null.
	 */
	static String stripLineBreaks(String value)
	{
		if (value == null || (value.indexOf('\r') < 0 && value.indexOf('\n') < 0)) {
			return value;
		}
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != '\r' && c != '\n') {
				result.append(c);
			}
		}
		return result.toString();
	}

	public static void setHeader(HttpServletResponse response, String name, String value)
	{
		response.setHeader(stripLineBreaks(name), stripLineBreaks(value));
	}

	public static void setContentType(HttpServletResponse response, String contentType)
	{
		response.setContentType(stripLineBreaks(contentType));
	}

	public static void addCookie(HttpServletResponse response, Cookie cookie)
	{
		cookie.setValue(stripLineBreaks(cookie.getValue()));
		response.addCookie(cookie);
	}

	public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String location)
			throws IOException
	{
		response.sendRedirect(stripLineBreaks(location));
	}
}
