package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.TaskProcessorResponseContext;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base custom tag class, here serves as a pass-thru to the ResponseContextTagHelper.
 *
 */
public abstract class ResponseContextTag extends TagSupport
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ResponseContextTag";
	private static final long serialVersionUID = -1840390587740339785L;
	
	/**
	 * Getter method for the embedded helper object.
	 * @return the helper of this tag.
	 */
	public abstract ResponseContextTagHelper getHelper() ;

	/**
	 * Resets this tag to its state at the beginning of its instantiation.
	 * This is generally done when a tag is about to be recycled by the container
	 */
	public void release()
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "release");
			
		getHelper().cleanState();

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "release");
	}
	
	/**
	 * Called when the parsing reaches the start of this tag.
	 * Passes the response context of the request to the helper and writes its content.
	 * @return SKIP_BODY, the body of this tag is ignored.
	 * @throws JspException encompassing any exceptions thrown when evaluating.
	 */
	public int doStartTag() throws JspException
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "doStartTag");
			
		TaskProcessorResponseContext tprContext = null;
		tprContext = (TaskProcessorResponseContext) 
			pageContext.getRequest().getAttribute("com.ralrerix.web.tasks.ResponseContext");
		
		getHelper().setTaskProcessorResponseContext(tprContext);

		try
		{
			MarkupOutput content = getHelper().getContent();
			if (null != content) {
				content.send(pageContext.getOut());
			}
		} catch (IOException ioe)
		{
			JspException e = new JspException("error in " + CLASS_NAME + ".doStartTag: " + ioe);
			if (Log.logger.isLoggable(Level.SEVERE)) 
				Log.logger.logp(Level.SEVERE, CLASS_NAME, 
				"doStartTag", "EXCEPTION", e);
			throw e;
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(javax.servlet.jsp.tagext.Tag.SKIP_BODY));
			
		return javax.servlet.jsp.tagext.Tag.SKIP_BODY;
	}
	
	/**
	 * Called when the parsing reaches the end of this tag, 
	 * indicates whether the rest of the page should be evaluated when this tag is resolved.
	 * @return EVAL_PAGE to continue with evaluation
	 * @throws JspException encompassing any exceptions thrown when evaluating.
	 */
	public int doEndTag() throws JspException
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "doEndTag");
			
		release();
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "doEndTag", String.valueOf(javax.servlet.jsp.tagext.Tag.EVAL_PAGE));
			
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}
}
