package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebBeanException;

/**
 * @deprecated
 * <code>WebFilterEditorException</code> is thrown when an error in processing a conditional qualification occurs.
 *
 */
@Deprecated
public class WebFilterEditorException extends WebBeanException
{
	/**
	 * A fixed version, so changing the fields breaks reading of serialized instances made with
	 * earlier field layouts.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the constant and function id of the failing qualification; both stay null and 0 unless
	 * their setters are called, whichever constructor was used.
	 */
	private String _cstValue;
	private int _functionId;

	/**
	 * Creates a new <code>WebFilterEditorException</code> instance.
	 */
	public WebFilterEditorException ()
	{
	}

	/**
	 * Creates a new <code>WebFilterEditorException</code> instance.
	 */
	public WebFilterEditorException (int errorCode)
	{
		super (errorCode);
	}

	/**
	 * Creates a new <code>WebFilterEditorException</code> instance.
	 */
	public WebFilterEditorException (String appendMsg, int errorCode)
	{
		// The message comes first here, unlike the error code only constructor.
		super (appendMsg, errorCode);
	}

	/**
	 * @param cstValue	Constant associated with the exception
	 * <code>setValue()</code> sets a constant associated with the exception.
	 */
	public void setValue (String cstValue)
	{
		// The value is kept as given, with no null check or copy.
		_cstValue = cstValue;
	}
    
    /**
     * @param functionId Function ID associated with the exception
     * <code>setFunction()</code> sets the function associated with the exception
     */
    public void setFunction (int functionId){
        _functionId = functionId;
    }

	/**
	 * <code>getValue()</code> retrieves the constant for this exception.
	 */
	public String getValue()
	{
		return _cstValue;
	}
    
    /**
     * <code>getFunction()</code> retrieves the function for this exception.
     */
    public int getFunction(){
        return _functionId;
    }
}
