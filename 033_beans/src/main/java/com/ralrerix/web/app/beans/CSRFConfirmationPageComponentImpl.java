/*
 * Builds the HTML body of a CSRF confirmation page. getPageSource chooses the message: the custom
 * text if one was set; otherwise, when CSRFHelper allows a user override, a confirmation with a
 * link that resubmits the original request; otherwise an error. That error links to the main page
 * when the token is not in the query string and is plain when it is. In messages, "##" and "###"
 * are turned into the opening and closing tags of the link.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ParameterBuilder;

import org.owasp.encoder.Encode;

public class CSRFConfirmationPageComponentImpl extends PageComponentImpl
{
	// descriptor member variable
	private static final String CSRF_CONFIRMATION_DESCRIPTOR = "mstrWeb.11860";
    private static final String CSRF_ERROR_DESCRIPTOR = "mstrWeb.17533";
    private static final String CSRF_ERROR_WITH_MAIN_PAGE_LINK_DESCRIPTOR = "mstrWeb.17534";
    /**
     * Used directly as message text, not as a descriptor key; while it is null, getPageSource
     * decides by the CSRF settings.
     */
    private String _descID;
	
	public void setDescID(String messageID)
	{
	    _descID = messageID;
	}
	
	public String getPageSource()
	{
	    String source = null;
	    if (_descID != null)
	        source = renderCustomMessage();
	    else if (CSRFHelper.allowUserOverride())
	        source = renderConfirmationMessage();
	    else
	    {
	        if (!isTokenExposedInURL())
	            source = renderErrorWithMainPageLinkMessage();
	        else 
	        	source = renderErrorMessage();
	    }
	    return source;
	}
	
	// Checks whether the CSRF token was passed in the query string
	private boolean isTokenExposedInURL() {
		boolean isInURL = false;
		String queryString = this.getAppContext().getContainerServices().getQueryString();
		if (queryString == null) {
			return false;
		}
		
		if (queryString.indexOf("validateRandNum=") >= 0) {
			return true;
		}

		return isInURL;
	}

    private String renderCustomMessage() {
        return addFormatting(renderLinkedMessage(_descID == null ? getAppContext().getMessages().getString(CSRF_CONFIRMATION_DESCRIPTOR) : _descID));

    }
    
    
    private String renderErrorMessage()
    {
        return addFormatting(getAppContext().getMessages().getString(CSRF_ERROR_DESCRIPTOR));
    }
    
    private String renderErrorWithMainPageLinkMessage()
    {
    		return addFormatting(renderMainPageLinkedMessage(getAppContext().getMessages().getString(CSRF_ERROR_WITH_MAIN_PAGE_LINK_DESCRIPTOR)));
    }
    
    private String renderConfirmationMessage()
    {
    		return addFormatting(renderLinkedMessage(getAppContext().getMessages().getString(CSRF_CONFIRMATION_DESCRIPTOR)));
    }
    
    private String renderMainPageLinkedMessage(String info) {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href=\"");
        AppContext appContext = getAppContext();
        sb.append(appContext.getServletPath() + appContext.getRootName());
        sb.append("\">");

        // "###" must be replaced first because "##" is its prefix. Example: "Click ##here###"
        // becomes "Click <a href=\"...\">here</a>".
        String complete = info.replace("###", "</a>");
        complete = complete.replace("##", sb.toString());
        return complete;
    }
    
    private String renderLinkedMessage(String info) {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href=\"");
        // The rebuilt URL is encoded for an HTML attribute; the onclick hands the link to
        // submitLink and returns false so the browser does not follow the href itself.
        sb.append(Encode.forHtmlAttribute(getOriginalRequest()));
        sb.append("\" onclick=\"submitLink(this);return false;\">");

        String complete = info.replace("###", "</a>");
        complete = complete.replace("##", sb.toString());
        return complete;
    }
    
    private static String addFormatting(String info)
    {
       return "<center><p style=\"font-size:14px; font-weight:normal; width:60%; text-align:left\">" 
                + info + "</p></center>";
    }
    
    /**
     * Rebuilds the current request as a servlet URL from key space 2. It drops the validateRandNum
     * and iframe parameters, the pg=CSRFConfirmation value and empty values, so the link does not
     * reopen this page or reuse the token.
     */
    private String getOriginalRequest()
    {
        AppContext appContext = getAppContext();
        HttpRequestKeys httpRK = new HttpRequestKeys(appContext
                .getContainerServices());
        httpRK.setKeySpace(2);
        
        ParameterBuilder pb =  appContext.getContainerServices().newURIParameterBuilder();

        for (int i = 0; i < httpRK.getNameCount(); i++)
        {
            String name = httpRK.getName(i);
            int numValues = httpRK.getValueCount(name);
            // Names are matched ignoring case, and a skipped name drops all of its values.
            if (name.equalsIgnoreCase("validateRandNum") || name.equalsIgnoreCase("iframe"))
            {
                // exclude CSRF token from putting current request
                continue;
            }
            for (int j = 0; j < numValues; j++) {
                String value = httpRK.getValue(name, j);
                if (name.equalsIgnoreCase("pg") && value.equalsIgnoreCase("CSRFConfirmation"))
                {
                    continue;
                }
                
                if (value.equals("")) {
                    continue;
                }

                pb.addParameter(name, value);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(appContext.getServletPath() + appContext.getRootName() + "?");
        sb.append(pb.toString());
        return sb.toString();
    }
}
