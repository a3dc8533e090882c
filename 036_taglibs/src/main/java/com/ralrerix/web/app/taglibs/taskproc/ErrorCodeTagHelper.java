package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Helper class for <CODE>ErrorCodeTag</CODE> 
 * @see ErrorCodeTag
 *
 */
public class ErrorCodeTagHelper extends ResponseContextTagHelper
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ErrorCodeTagHelper";
	
	private String attrName = null;
	private String propName = null;
	private String defaultValue = null;
	
	/**
	 * Returns a MarkupOutput containing the task error code, or the default value
	 * when there is no task error code.
	 * @return the error code markup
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
		else if (!this.tprContext.hasTaskErrorCode()) {
			// append the default if present
			if (this.defaultValue != null) {
				output.appendHtml(this.defaultValue);
			}
			return output;
		}

		// append the requested ErrorCode property value
		if (this.attrName != null && !this.attrName.equals("")) {
			output.appendHtml(this.attrName);
			output.append("=");    // an =-sign is needed here
			output.append("\"");   // start enclosing quote
		}
		else if (this.propName != null && !this.propName.equals("")) {
			output.append("'");         // start enclosing quote
			output.appendHtml(this.propName);
			output.append("'");         // end enclosing quote
			output.append(":");  // property values are separated by a colon
			output.append(" "); 
		}

		output.append(Integer.valueOf(this.tprContext.getTaskErrorCode()));

		if (this.attrName != null && !this.attrName.equals("")) {
			output.append("\"");   // end enclosing quote
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getContent", output);
			
		return output;	
	}
	
	public void setAttrName(String name) 
	{
		attrName = name;
	}

	public void setPropName(String name) 
	{
		propName = name;
	}

	public void setDefaultValue(String value) 
	{
		defaultValue = value;
	}

}
