package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Holds an error code and message, plus the wrapped throwable when built from one.
 */
public class WebBeanErrorImpl implements WebBeanError
{
	private int _errCode;

	private String _errMsg;

	private Throwable _cause;

	public WebBeanErrorImpl(int errCode, String errMsg)
	{
		_errCode = errCode;
		_errMsg = errMsg;
	}

	/**
	 * The message is the throwable's; the code is its error code when it has one, 0 otherwise.
	 */
	public WebBeanErrorImpl(Throwable theCause)
	{
		_errMsg = theCause.getMessage();
		_cause = theCause;
		if (theCause instanceof MSTRCheckedException)
			_errCode = ((MSTRCheckedException) theCause).getErrorCode();
	}

	public int getErrorCode()
	{
		return _errCode;
	}

	public String getErrorMessage()
	{
		return _errMsg;
	}

	public Throwable getCause()
	{
		return _cause;
	}
}
