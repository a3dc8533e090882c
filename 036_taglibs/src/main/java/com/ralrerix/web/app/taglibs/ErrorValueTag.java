/*
 * JSP tag without a body that prints one property of the current error, leaving the output to
 * ErrorValueTagHelper. The tag attributes are passed straight to the helper by setProperty and
 * setDefault. Each call to getHelper also copies details of the exception stored in the request
 * into the helper: its message, its full stack trace and, for the application's own exception
 * types, the stack trace of its cause. The helper renders these when the page has no error bean.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * This class represents the <strong>mstr:errorValue</strong> JSP tag. This JSP tag outputs a particular property of the current error in the content area. The ErrorValueTagHelper handles content of this method.
 * 
 * @sources ErrorValueTag.java
 * @classes ErrorValueTag
 */
public class ErrorValueTag extends AbstractNoBodyTag
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ErrorValueTag";
    private static final long serialVersionUID = -27596434004236110L;

    /**
     * Transient, so it is null after deserialization and getHelper recreates it.
     */
    private transient ErrorValueTagHelper _helper = new ErrorValueTagHelper();

    public ErrorValueTag()
    {
        super();
    }

    @Override
    public AbstractNoBodyTagHelper getHelper()
    {
        final String METHOD_NAME = "getHelper";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        if (_helper == null) {
            _helper = new ErrorValueTagHelper();
        }

        // Refreshes the exception details on every call to getHelper, not only once per tag
        // instance.
        setExceptionInfo();

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, _helper);
        }
        
        return _helper;
    }

    // - properties
    public void setProperty(String property)
    {
        final String METHOD_NAME = "setProperty";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, property);
        }
        
        _helper.setProperty(property);

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void setDefault(String value)
    {
        final String METHOD_NAME = "setDefault";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, value);
        }
        
        _helper.setDefault(value);

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------

    private String getStackTrace(Throwable tt)
    {
        final String METHOD_NAME = "getStackTrace";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, tt);
        }
        
        String strRet = null;
        // Prints the full trace, including any cause chain that printStackTrace writes, into an
        // in-memory buffer; closing the PrintWriter flushes it so toString sees all the text.
        CharArrayWriter cw = new CharArrayWriter();
        cw.reset();
        PrintWriter pw = new PrintWriter(cw);
        tt.printStackTrace(pw);
        pw.close();

        strRet = cw.toString();
        // toString has already copied the text, so clearing the buffer does not change strRet.
        cw.reset();

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, strRet);
        }

        return strRet;
    }

    private void setExceptionInfo()
    {
        final String METHOD_NAME = "setExceptionInfo";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        try {
            if ( pageContext != null && pageContext.getRequest()!=null ) {
                // Looks up the exception under the request attribute name the JSP error-page
                // mechanism uses; a missing or non-Throwable value is ignored and the helper
                // fields are left unchanged.
                Object exception = pageContext.getRequest().getAttribute("javax.servlet.jsp.jspException");
                if (exception != null && exception instanceof Throwable) {
                    Throwable tt = (Throwable)exception;
                    _helper.setExceptionMessage(tt.getMessage());
                    _helper.setExceptionStackTrace(getStackTrace(tt));
                    
                    Throwable root = null;
                    // Only these two application exception types contribute a root trace, taken
                    // from getCause; for other exceptions, or a null cause, setExceptionRoot is
                    // not called and the helper keeps its earlier value.
                    if (tt instanceof WebAppException) {
                        root = ((WebAppException)tt).getCause();
                    }
                    else if (tt instanceof WebAppRuntimeException) {
                        root = ((WebAppRuntimeException)tt).getCause();
                    }
                    
                    if ( root != null ) {
                        _helper.setExceptionRoot(getStackTrace(root));
                    }
                }
            }
        }
        catch(Throwable th) {
            // Any failure while reading the request or building traces is logged as a warning and
            // swallowed, so rendering goes on with whatever fields were set before the failure.
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, th.getMessage());
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
}
