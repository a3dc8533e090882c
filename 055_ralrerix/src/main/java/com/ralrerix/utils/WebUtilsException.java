package com.ralrerix.utils;

/**
 * Thrown by the web utilities when a value cannot be read or a resource cannot be loaded.
 */
public class WebUtilsException extends MSTRCheckedException
{
	public WebUtilsException(String message)
	{
		super(message);
	}

	public WebUtilsException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WebUtilsException(Throwable cause)
	{
		super(cause);
	}
}
