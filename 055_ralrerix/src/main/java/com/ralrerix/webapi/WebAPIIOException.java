/*
 * A public subclass of MSTRWebAPIException whose public constructors pass their arguments straight
 * to the protected ones, so code outside the package can create it. It has no constructor that
 * takes only an Exception.
 */
package com.ralrerix.webapi;

public class WebAPIIOException extends MSTRWebAPIException
{
	public WebAPIIOException()
	{
		super();
	}
	
	public WebAPIIOException(int theErrCode)
	{
		super(theErrCode);
	}
	
	public WebAPIIOException(String theErrStr)
	{
		super(theErrStr);
	}
	
	public WebAPIIOException(String theErrStr, int theErrCode)
	{
		super(theErrStr, theErrCode);
	}
	
	public WebAPIIOException(String theErrStr, int theErrCode, Exception theOrigEx)
	{
		super(theErrStr, theErrCode, theOrigEx);

	}
	
	public WebAPIIOException(String theErrStr, Exception theOrigEx)
	{
		super(theErrStr, theOrigEx);
	}
	
} // end class WebAPIIOException
