/*
 * Carries one error as a page shows it: code, message, title, type, display and contact flags,
 * extension properties and the exception behind it. Four exception constructors first run
 * AppBeanError(Exception), which takes the message and a code from the exception. Three of those
 * then call initErrorProperties, which replaces the code, message, title and flags. It uses an
 * ErrorInfo found by code in the page manager's error info list and text localized through the app
 * context's messages. The WebException, AppContext, PageComponent constructor sets only the title.
 * The getters log at FINE and return the fields.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.LocalizableException;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanScalableException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectsException;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of WebBeanError() which contains 
 * a property object
 */
public class AppBeanError implements WebBeanError {

	/**
	 * Code 0 and an empty message; no exception is kept, so getStackTrace returns an empty string.
	 */
	public AppBeanError() {
		this(0, "");
	}

	/**
	 * @param errorCode
	 */
	public AppBeanError(int errorCode) {
		this(errorCode, "");
	}

	/**
	 * @param message
	 */
	public AppBeanError(String message) {
		this(0, message);
	}

	/**
	 * @param errorCode
	 * @param message
	 */
	public AppBeanError(int errorCode, String message) {
		_errCode = errorCode;
		_errMsg = message;
	}

	/**
	 * The code comes from the page component argument, not from the exception, and the ErrorInfo
	 * is used exactly as passed.
	 */
	public AppBeanError(int pageComponentErrorCode, ErrorInfo errorInfo, WebException e, 
			AppContext appContext, PageComponent page) {
		this(e);
		initErrorProperties(pageComponentErrorCode, errorInfo, e, appContext, page);
	}

	private void initErrorProperties(int pageComponentErrorCode, 
			ErrorInfo errorInfo, LocalizableException e, AppContext appContext, PageComponent page) {
		
		// When errorInfo is null, the flags keep their field defaults: contact info off, error
		// displayed, original message used, type 1.
		_errCode = pageComponentErrorCode;
		_errMsg = getErrorDescription(errorInfo, e, appContext);
		_errTitle = getErrorTitle(errorInfo, appContext, page);
		if (errorInfo != null) {
			_showContactInfo = errorInfo.showContactInfo();
			_displayError = errorInfo.displayError();
			_useOriginal = errorInfo.useOriginalMessage();
			_errType = errorInfo.getErrorType();
		}
	} 
	
	/**
	 * Constructor for AppBeanError.
	 */
	public AppBeanError(WebException e, AppContext appContext, PageComponent page) {
		this(e);
		// Passing null as ErrorInfo means the title comes from the page template's error title ID,
		// looked up in the app context's messages.
		_errTitle = getErrorTitle(null, appContext, page);
	}
	
	/**
	 * Initializes display properties from ErrorInfoList.
	 * @param e
	 */
	public AppBeanError(MSTRCheckedException e, AppContext appContext, PageComponent page) {
		this(e);
		ErrorInfo errorInfo = null;
		// Without an error info list, errorInfo stays null, so the message falls back to the
		// exception's text and the title to the page template's title.
		if (appContext.getPageManager().getErrorInfoList() != null) {
			errorInfo = appContext.getPageManager().getErrorInfoList().getErrorInfo(e.getErrorCode());
		}
		initErrorProperties(e.getErrorCode(), errorInfo, e, appContext, page);
	}
	
	/**
	 * @param appContext
	 */
	public AppBeanError(MSTRUncheckedException e, AppContext appContext, PageComponent page) {
		this(e);
		ErrorInfo errorInfo = null;
		if (appContext.getPageManager().getErrorInfoList() != null) {
			errorInfo = appContext.getPageManager().getErrorInfoList().getErrorInfo(e.getErrorCode());
		}
		initErrorProperties(e.getErrorCode(), errorInfo, e, appContext, page);
	}
	
	
	
	/**
	 * @param e
	 */
	public AppBeanError(Exception e) {
		// Starts from code 0 and the exception's own message.
		_originalEx = e;
		_errCode = 0;
		_errMsg = e.getMessage();
		Throwable ex = e;
		// Walks the cause chain while each link is an MSTRCheckedException. The first
		// WebBeanScalableException found supplies the code and its extension properties, and a
		// link of any other type ends the walk.
		while (ex != null && ex instanceof MSTRCheckedException) {
			if (ex instanceof WebBeanScalableException) {
				WebBeanScalableException ebex = (WebBeanScalableException) ex;
				_errCode = ebex.getErrorCode();
				// Copy custom exception data
				_props.putAll(ebex.getExtProps());
				break;
			}
			ex = ex.getCause();
		}

		// take the error code from the exception type
		if (e instanceof WebObjectsException) {
			_errCode = ((WebObjectsException)e).getErrorCode();
		} else if (e instanceof WebException) {
			_errCode = ((WebException)e).getErrorCode();
		} else if (e instanceof WebBeanException) {
			_errCode = ((WebBeanException)e).getErrorCode();
		} else if (e instanceof LocalizableException) {
			_errCode = ((LocalizableException)e).getErrorCode();
		} 
	}
	
	/**
	 * @param errorCode
	 * @param javaException
	 */
	public AppBeanError(int errorCode, Exception javaException) {
		// The message keeps its empty default here.
		_errCode = errorCode;
		_originalEx = javaException;
	}

	/**
	 * Returns the _errCode.
	 * @return int
	 */
	public int getErrorCode() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorCode", "Property value", String.valueOf(_errCode));
		return _errCode;
	}
	
   public int getErrorType() {
		if(Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorType",
							"Property value", String.valueOf(_errType));
		}
	   	return _errType;
	}
    
   public void setErrorType(int _errType){
	   this._errType = _errType;
   }

	/**
	 * Returns the _errMsg.
	 * @return String
	 */
	public String getErrorMessage() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorMessage", "Property value", _errMsg);
		return _errMsg;
	}

	public String getErrorTitle() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorTitle", "Property value", _errTitle);
		return _errTitle;
	}
	
	/**
	 * Returns the _showContactInfo.
	 * @return boolean
	 */
	public boolean showContactInfo() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "showContactInfo", "Property value", String.valueOf(_showContactInfo));
		return _showContactInfo;
	}
	
	public boolean displayError() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "displayError", "Property value", String.valueOf(_displayError));
		return _displayError;
	}
	
	/**
	 * With messages and an ErrorInfo, the ErrorInfo's message is used. When it asks for the
	 * original message, the exception's localized text is appended directly with no separator. An
	 * empty or null ErrorInfo message falls back to the exception's localized text alone, as does
	 * a missing ErrorInfo.
	 */
	private String getErrorDescription(ErrorInfo ei, LocalizableException e, AppContext appContext) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getErrorDescription", new Object[]{ei,e,appContext});
		String errorDesc = null;
		Messages messages = null;
		if (appContext.getMessages() != null) {
			messages = appContext.getMessages();
		}

		// check to see if we have error info on this error
		if (messages != null && ei != null) {
			errorDesc = ei.getMessage(messages);
			// append original message if required
			if (errorDesc != null && errorDesc.length() != 0) {
				if (ei.useOriginalMessage()) {
					errorDesc = errorDesc + e.getMessage(appContext.getMessages().getLocale());
				}
			} else {
				errorDesc = e.getMessage(appContext.getMessages().getLocale());
			}
		// default to original message
		} else {
			errorDesc = e.getMessage(appContext.getMessages().getLocale());
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getErrorDescription", errorDesc);
		return errorDesc;
		
		
	}
	
	/**
	 * Prefers the ErrorInfo's title; when that is absent or empty, the page template's error title
	 * ID is looked up in the messages. With no messages the title is null.
	 */
	private String getErrorTitle(ErrorInfo ei, AppContext appContext, PageComponent page) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getErrorTitle", new Object[] { ei, appContext, page });
		}
		Messages messages = null;
		String errorTitle = null;
		if (appContext.getMessages() != null) {
			messages = appContext.getMessages();
		}
		if (messages != null) {
			if (ei != null) {
				errorTitle = ei.getTitle(messages);
			}
			if (errorTitle == null || errorTitle.length() == 0) {
				String errorTitleId = page.getTemplateInfo().getErrorTitleId();
				errorTitle =  messages.getString(errorTitleId);				
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getErrorTitle", errorTitle);
		}
		return errorTitle;
	}

	/**
	 * @return the stack trace for this exception
	 */
	public String getStackTrace() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getStackTrace");
		String trace = null;
		// No original exception gives an empty string. Otherwise the full printStackTrace output,
		// causes included, is captured in memory and returned.
		if (_originalEx == null) {
			trace = "";
		} else {
			CharArrayWriter cw = new CharArrayWriter();
			cw.reset();
			PrintWriter pw = new PrintWriter(cw);
			_originalEx.printStackTrace(pw);
			pw.close();
			trace = cw.toString();
			cw.reset();
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getStackTrace", trace);
		return trace;
	}
 
	public boolean originalMessage() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "originalMessage", "Property value", String.valueOf(_useOriginal));
		return _useOriginal;
	}

	public Throwable getCause() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCause", "Property value", _originalEx);
		return _originalEx;
	}

	private int _errCode;

	private String _errMsg = "";

	private boolean _showContactInfo; 

	private String _errTitle = "";

	private boolean _displayError = true;  

	private boolean _useOriginal = true;

	private Throwable _originalEx = null;

	/**
	 * Type kept when no ErrorInfo sets one.
	 */
	private int _errType = 1;
	
	/**
	 * Filled only from a WebBeanScalableException found in the constructor's cause walk.
	 */
	private Map<String, Object> _props = new HashMap<String, Object>();
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AppBeanError";


	/**
	 * Returns the map itself, not a copy, so changes a caller makes show up in this error.
	 */
	public Map<String, Object> getExtProps() {
		return _props;
	}


}
