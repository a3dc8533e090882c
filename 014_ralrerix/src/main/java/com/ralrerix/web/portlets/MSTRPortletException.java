package com.ralrerix.web.portlets;

/**
 * Failure of a portlet while it talks to the web application or reads its settings; wraps the
 * cause or carries a message.
 */
public class MSTRPortletException extends Exception
{
	public MSTRPortletException(String message)
	{
		super(message);
	}

	public MSTRPortletException(Throwable cause)
	{
		super(cause);
	}
}
