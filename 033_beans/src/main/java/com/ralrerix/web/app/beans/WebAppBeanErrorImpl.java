package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.beans.WebBeanError;

/**
 * Holds an error code and message, plus the wrapped throwable when built from one; getCause
 * returns null for every other constructor.
 */
public class WebAppBeanErrorImpl implements WebBeanError
{
	private int _errCode;
	private String _errMsg;
	private Throwable _cause;
	
	/** 
	 * Creates a new <code>WebAppBeanError</code> instance.
	 */
	public WebAppBeanErrorImpl ()
	{
		this (0, null);
	}
	
	/** 
	 * Creates a new <code>WebAppBeanError</code> instance.
	 */
	public WebAppBeanErrorImpl (int errCode)
	{
		this (errCode, null);
	}
	
	/** 
	 * Creates a new <code>WebAppBeanError</code> instance.
	 */
	public WebAppBeanErrorImpl (String errMsg)
	{
		this (0, errMsg);
	}
	
	/** 
	 * Creates a new <code>WebAppBeanError</code> instance.
	 */
	public WebAppBeanErrorImpl (int errCode, String errMsg)
	{
		_errCode = errCode;
		_errMsg = errMsg;
	}
	
	/** 
	 * Creates a new <code>WebAppBeanError</code> instance by wrapping the throwable object.
	 */
	public WebAppBeanErrorImpl (Throwable theCause)
	{
		_errCode = 0;
		// The cause must not be null, since getMessage is called on it; the message may still be
		// null if the throwable carries none.
		_errMsg = theCause.getMessage ();
		_cause = theCause;

		// The code stays 0 unless the cause is an MSTRCheckedException, so the code and message
		// can come from different sources.
		if (theCause instanceof MSTRCheckedException)
			_errCode = ((MSTRCheckedException) theCause).getErrorCode ();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBeanError#getErrorCode()
	 */
	public int getErrorCode ()
    {
		return _errCode;
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBeanError#getErrorMessage()
	 */
    public String getErrorMessage ()
    {
    	return _errMsg;
    }

	public Throwable getCause ()
	{
		return _cause;
	}
}
