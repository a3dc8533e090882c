package com.ralrerix.web.controller;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Internal exception carrying the source of an error and the result code to
 * send to the client.
 */
class MobileControllerException extends MSTRCheckedException
{
	/** Where the error occurred */
	private int source;
    
	/** The code to send to the client */
	private int resultCode;
    
	MobileControllerException(int source, int resultCode, int errorCode, String message)
	{
		super(message, errorCode);
		this.source = source;
		this.resultCode = resultCode;
	}
	
	MobileControllerException(int source, int errorCode, String message)
	{
		this(source, 500, errorCode, message);
	}
	
	/**
	 * With this constructor resultCode stays 0 instead of the 500 the message-based constructors
	 * use.
	 */
	MobileControllerException(int source, Throwable cause)
	{
		super(cause);
		this.source = source;
	}
	
	MobileControllerException(int source, String message)
	{
		this(source, 500, 0, message);
	}
	
	public int getSource()
	{
		return source;
	}
	
	public int getResultCode()
	{
		return resultCode;
	}
    
}
