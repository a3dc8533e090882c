/*
 * A checked exception of the web API that carries an int error code and, optionally, the exception
 * behind it. Its constructors are protected, so instances come from subclasses such as
 * WebAPIIOException or from code in this package.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

public class MSTRWebAPIException extends MSTRCheckedException
{
	// Member variables
	private int         errorCode;
	private Exception   originalException = null;
	
	// Constructors
	protected MSTRWebAPIException()
	{
		super();
		errorCode = 0;
	}
	
	protected MSTRWebAPIException(int theErrCode)
	{
		super();
		errorCode = theErrCode;
	}
	
	/**
	 * errorCode is left at the int default of 0 here.
	 */
	protected MSTRWebAPIException(String theErrStr)
	{
		super(theErrStr);
	}
	
	protected MSTRWebAPIException(String theErrStr, int theErrCode)
	{
		super(theErrStr);
		errorCode = theErrCode;
	}
	
	protected MSTRWebAPIException(String theErrStr, int theErrCode, Exception theOrigEx)
	{
		super(theErrStr);
		errorCode = theErrCode;
		originalException = theOrigEx;
	}
	
	protected MSTRWebAPIException(Exception theOrigEx)
	{
		// theOrigEx must not be null, because getMessage is called on it at once.
		super(theOrigEx.getMessage());
		errorCode = 0;
		originalException = theOrigEx;
	}

	protected MSTRWebAPIException(String theErrStr, Exception theOrigEx)
	{
		super(theErrStr);
		errorCode = 0;
		originalException = theOrigEx;
	}
	
	// Member Functions
	public int getErrorCode()
	{ 
		return errorCode; 
	}
	
	public Exception getWrappedException()
	{ 
		return originalException; 
	}
	
	protected void setErrorCode( int errCode )
	{ 
		errorCode = errCode; 
	}
	
	protected void setWrappedException( Exception wrapEx )
	{ 
		originalException = wrapEx; 
	}

	/**
	 * Made from a plain message, the exception still has a localizable message, giving that text in
	 * every locale: callers set the locale of the message of any web API error.
	 */
	public LocalizableMessage getLocalizableMessage()
	{
		LocalizableMessage message = super.getLocalizableMessage();
		if (message != null)
			return message;
		// text and code are copied when this method runs, so a later setErrorCode does not change
		// the returned message. text may be null.
		final String text = super.getMessage();
		final int code = getErrorCode();
		return new LocalizableMessage()
		{
			public int getErrorCode() { return code; }
			public String getMessage() { return text; }
			public String getMessage(Locale locale) { return text; }
			// Nothing is stored here, since the text is the same in every locale.
			public void setDefaultLocale(Locale locale) { }
		};
	}

} // end class MSTRWebAPIException
