package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.beans.RequestKeys;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers shared by the Usher request classes for reading request keys and turning errors
 * into log text.
 */
public class AuthUtils {
	
	/**
	 * Builds one "name:value" line per key, starting with a newline, so values are written as they
	 * stand, including any tokens.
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
	 * Tries the plain name, then name+".x", then name+".y", taking the first non-null value; never
	 * returns null, giving "" when all three fail.
	 */
	public static String getValueFromRequest(String propertyName, RequestKeys keys) {
		String request_authCode = "";
		// Lookup failures are swallowed so a missing key falls through to the next variant instead
		// of aborting.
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
				// An exception on the last variant ends the search with "" rather than null.
				request_authCode = "";
			}
		}		
		if (request_authCode == null) {
			request_authCode = "";			
		}
		return request_authCode;
	}
	
	/**
	 * Renders the full stack trace into a string so it can be passed to logp as message text.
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
