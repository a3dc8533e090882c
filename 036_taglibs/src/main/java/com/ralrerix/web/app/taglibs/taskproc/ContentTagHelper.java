package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

/**
 * Displays the primary content of the task output, or the other content
 * stored under the given key. The default value is used when that content is empty.
 */
public class ContentTagHelper extends ResponseContextTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ContentTagHelper";
	private String key;
	private String defaultValue;
	
	public MarkupOutput getContent() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getContent");

		// With no response context this returns null rather than empty output.
		if (tprContext == null)
			return null;
		
		MarkupOutput content = null;
		if (key != null) {
			// A non-null key selects the other content stored under that key; otherwise the
			// primary content is used.
			content = tprContext.getTaskOutput().getOtherContent(key, true);
		} else { 
			content = tprContext.getTaskOutput().getPrimaryContent(true);
		}

		// The default is appended as HTML only when the content is empty; a null content would
		// throw here.
		if (content.getContentLength() == 0 && defaultValue != null) {
			content.appendHtml(defaultValue);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getContent", content);

		return content;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

}
