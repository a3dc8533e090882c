/*
 * Builds the markup for one named property of the current error. getContent first asks the page
 * for an error bean. If there is one, the property picks its title, message, error code or stack
 * trace, or the page's contact information. If there is none, it falls back to the exception
 * message and stack traces that ErrorValueTag copied in through the exception setters. An unknown
 * property or a missing page yields empty output, and cleanState clears every field so a pooled
 * helper does not keep the previous error.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.util.StringTokenizer;

/**
 * @sources ErrorValueTagHelper.java
 * @classes ErrorValueTagHelper
 */
public class ErrorValueTagHelper extends AbstractNoBodyTagHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ErrorValueTagHelper";

    /**
     * Name of the property to render; compared case-sensitively against fixed names in getContent.
     */
    private String _property = null;

    /**
     * Semicolon-separated descriptor keys, used instead of the bean's message when the bean
     * reports an original message.
     */
    private String _default = null;

    private String _exceptionMessage = null;

    private String _exceptionStackTrace = null;

    private String _exceptionRoot = null;

    public ErrorValueTagHelper()
    {
        super();
    }

    // Clean tag state if pooled
    @Override
    public void cleanState()
    {
        final String METHOD_NAME = "cleanState";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        super.cleanState();

        _property = null;

        _default = null;

        _exceptionMessage = null;

        _exceptionStackTrace = null;

        _exceptionRoot = null;

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public com.ralrerix.web.beans.MarkupOutput getContent() throws java.io.IOException
    {
        final String METHOD_NAME = "getContent";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        final MarkupOutput html = WebBeanFactory.getInstance().newMarkupOutput();

        // Without a page there is neither an error bean nor descriptors to look up, so an empty
        // result is returned.
        if (_mstrPage == null) {
            return html;
        }
            
        AppBeanError appError = _mstrPage.getErrorInfo();
        
        if (appError != null) 
        {
            // With a bean, a null or empty property renders nothing, and names that match no
            // branch below also produce no output.
            if ( _property != null && _property.length() > 0 )
            {
                if ( _property.equals("title") )
                {
                    html.appendHtml(appError.getErrorTitle());
                }
                else if ( _property.equals("message") )
                {
                    // use original if specified in the JSP and if it was set
                    // in the error bean
                    if ((appError.originalMessage() == true) && (_default != null) && (_default.length() > 0) )
                    {
                        // Example: a default of key1;key2 gives two tokens, each looked up and
                        // appended with no separator; with a single token the whole default string
                        // is looked up as one key.
                        StringTokenizer tc = new StringTokenizer(_default, ";");

                        // add descriptor from gui descriptor file
                        if (tc.countTokens() == 1)
                        {
                            html.appendHtml(_mstrPage.getDescriptor(_default));
                        }
                        else
                        {
                            // add set of descriptors from gui descriptor file
                            while (tc.hasMoreTokens())
                            {
                                html.appendHtml(_mstrPage.getDescriptor(tc.nextToken()));
                            }
                        }
                    }
                    else 
                    {
                        html.appendHtml(appError.getErrorMessage());
                    }
                }
                else if ( _property.equals("contactInfo") )
                {
                	// Contact information comes from the page rather than the bean and is written
                	// only when non-empty.
                	String contactInfo = _mstrPage.getContactInfo();
                	if ( contactInfo != null && contactInfo.length() > 0 )
                	{
                         html.appendHtml(contactInfo);
	                }
                }
                else if ( _property.equals("stackTrace") )
                {
                    html.appendHtml(appError.getStackTrace());
                } 
                else if ( _property.equals("code") )
                {
                    // The numeric code is boxed and written with append rather than appendHtml.
                    html.append(Integer.valueOf(appError.getErrorCode()));
                }
            }
        }
        else
        {
            // Without a bean only message, stackTrace and root render, and their text comes from
            // the request exception that ErrorValueTag stored here.
            if ( _property.equals("message") )
            {
                // Fallback order for the message: the exception message if non-empty, then page
                // descriptor 751 if non-empty, then a fixed English sentence.
                if ( _exceptionMessage != null && _exceptionMessage.length() > 0)
                {
                    html.appendHtml(_exceptionMessage);
                }
                else if (_mstrPage!= null && _mstrPage.getDescriptor(751)!=null && _mstrPage.getDescriptor(751).length()>0){
                	html.appendHtml(_mstrPage.getDescriptor(751));
                }else
                {
                    html.append("Please check the RalreRix Web log file for details.");
                }
            }
            else if ( _property.equals("stackTrace") )
            {
                // The stored trace is passed as it is, even when null, for example when the
                // request held no exception or, for root, no application-type cause.
                html.appendHtml(_exceptionStackTrace);
            } 
            else if ( _property.equals("root") )
            {
                html.appendHtml(_exceptionRoot);
            } 
        }

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, html);
        }

        return html;
    }

    // -------------------------------------------------------------------------------------------------------------------------

    public void setExceptionMessage(String msg)
    {
        final String METHOD_NAME = "setExceptionMessage";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", msg);
        }
        
        _exceptionMessage = msg;
    }

    public void setExceptionRoot(String st)
    {
        final String METHOD_NAME = "setExceptionRoot";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", st);
        }
        
        _exceptionRoot = st;
    }

    public void setExceptionStackTrace(String st)
    {
        final String METHOD_NAME = "setExceptionStackTrace";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", st);
        }
        
        _exceptionStackTrace = st;
    }

    // -------------------------------------------------------------------------------------------------------------------------

    public void setProperty(String property)
    {
        final String METHOD_NAME = "setProperty";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", property);
        }
        
        _property = property;
    }

    public void setDefault(String value)
    {
        final String METHOD_NAME = "setDefault";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", value);
        }

        _default = value;
    }
}
