/*
 * Builds the JSONP markup by reading the "jsonp" form or query string, replacing the placeholder
 * in it with the tag's data, and appending the result through appendHtml. The output stays empty
 * when there is no response context, no "jsonp" parameter, or a 400 status with task error code
 * 4096.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.io.IOException;

/** 
 * Tag helper that writes the "jsonp" request parameter with the placeholder
 * replaced by the data, refusing parameters that may contain script.
 *
 */
public class JSONPTagHelper extends ResponseContextTagHelper
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.JSONPTagHelper";
	private static final String PLACEHOLDER = "@R@";	
	private String data = "{}";

	/**
	 * Returns a MarkupOutput containing the JSONP call.
	 * @return the JSONP markup
	 * @throws IOException
	 */
	public MarkupOutput getContent() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getContent");
			
		// initialize the output
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		
		if (null == this.tprContext) {
			return output;
		}

		ContainerServices cs = tprContext.getContainerServices();
		ContainerStringCollection qsp = cs.getFormAndQueryStrings();

		// This check runs before the parameter is read, so such responses produce no call at all.
		if (tprContext.getStatusCode() == 400) 
		{
			int errorCode = tprContext.getTaskErrorCode();
			if (errorCode == 4096)
				return output;
		}

		String jsonpFunction = qsp.getStringValue("jsonp"); 

		if (jsonpFunction != null) 
		{
			// Only the request parameter is checked, before substitution, so braces inside the
			// data itself are still allowed.
			if ( jsonpFunction.contains("<") || jsonpFunction.contains(">") || 
				 jsonpFunction.contains("{") || jsonpFunction.contains("}") ) 
			{
				String errMsg = "The \"jsonp\" parameter may contain malicious JavaScript." ;				
				Log.logger.logp(Level.SEVERE, CLASS_NAME, 
						"getContent",errMsg);
				output.append("alert('"+ errMsg + "')");	
			}
			else
			{			
				// String.replace swaps every occurrence, so "cb(@R@)" with data "[1]" becomes
				// "cb([1])".
				jsonpFunction = jsonpFunction.replace(PLACEHOLDER, data);
				output.appendHtml(jsonpFunction);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getContent", output);
			
		return output;	
	}
	
	public void setData(String expr) 
	{
		data = expr;
	}

}
