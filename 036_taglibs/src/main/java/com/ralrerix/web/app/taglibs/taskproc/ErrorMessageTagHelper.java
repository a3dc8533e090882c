package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Helper class for <CODE>ErrorMessageTag</CODE> 
 * @see ErrorMessageTag
 *
 */
public class ErrorMessageTagHelper extends ResponseContextTagHelper
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ErrorMessageTagHelper";
	
	private String attrName = null;
	private String matchStr = null;
	private String replaceStr = null;
	private String encode = null;
	
	/**
	 * Returns a MarkupOutput containing the error message, encoded as requested.
	 * @return the error message markup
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

		// wrap the result in quotes if it was a named attribute value
		if (this.attrName != null && !this.attrName.equals("")) {
			output.appendHtml(this.attrName);
			output.append("=");    // an =-sign is needed here
			output.append("\"");   // start enclosing quote
		}
		
		String errorMessage = this.tprContext.getErrorMessage();
		
		// replace errorMessage specified by matchStr with replaceStr, if matchStr is not null
		if ( matchStr != null && !matchStr.equals("") && replaceStr != null)
		    errorMessage = StringUtils.replaceString(errorMessage,matchStr,replaceStr);
		
        if ("xml".equals(this.encode))  
        {
            errorMessage= XMLUtils.escapeString(errorMessage);
            output.append(errorMessage);
        }           
        else if ("json".equals(this.encode)) 
        {
            errorMessage = GenericJsonGenerator.applyGenericEncoding(errorMessage);
            errorMessage = StringUtils.replaceCharsWithStrings(errorMessage,
                new char[]{'<','>'},new String[]{"&lt;","&gt;"});
            output.append(errorMessage);
        }   
        else if ("html".equals(this.encode))     
        {
            output.appendHtml(errorMessage);
        }   
        else 
            output.append(errorMessage);
            		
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

	public void setMatchStr(String value)
	{
	    matchStr = value;
	}
	
	public void setReplaceStr(String value)
	{
	    replaceStr = value;
	}
	
    public void setEncode(String value)
    {
        encode=value;
    }
}
