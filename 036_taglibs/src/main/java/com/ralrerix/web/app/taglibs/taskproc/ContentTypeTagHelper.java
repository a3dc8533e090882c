package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskOutput;

import java.io.IOException;

/**
 * Tag helper that sets the content type of the response from the MIME type of the
 * task output and the default charset.
 */
public class ContentTypeTagHelper extends ResponseContextTagHelper
{
	
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ContentTypeTagHelper";
	
	private String defaultCharset;

	private final static String DEFAULT_MIME_TYPE = "text/html";
	private final static String DEFAULT_CHARSET = "ISO-8859-1";

	/**
	 * Sets the content type of the response; writes no markup.
	 *
	 * @return always null
	 * @throws IOException
	 */
	public MarkupOutput getContent() throws IOException
	{
		if (null == this.tprContext) {
			return null;
		}

		ContainerServices containerServices = this.tprContext.getContainerServices();

		String mimeType = getMimeType();
		if (StringUtils.isEmpty(mimeType)) {
			mimeType = DEFAULT_MIME_TYPE;
		}
		String charset = this.defaultCharset;
		if (StringUtils.isEmpty(charset)) {
			charset = DEFAULT_CHARSET;
		}
		
		containerServices.setContentType(mimeType + "; charset=" + charset);

		return null;
	}
	
	/**
	 * The attributes charset is the character encoding that will be used by default for
	 * the html file
	 */	
	public void setDefaultCharset(String charset)
	{
		this.defaultCharset = charset;
	}


	/**
	 * Get the MIME type of the response content
	 * @return the content type of the primary task output content, or null
	 */
	protected String getMimeType() {
		String mimeType = null;

		if (null == this.tprContext) {
			return null;
		}

		TaskOutput taskOutput = this.tprContext.getTaskOutput();
		if (null != taskOutput) {
			MarkupOutput markupOutput = taskOutput.getPrimaryContent(false);
			if (null != markupOutput) {
				mimeType = markupOutput.getContentType();
			}
		}

		return mimeType;
	}
}
