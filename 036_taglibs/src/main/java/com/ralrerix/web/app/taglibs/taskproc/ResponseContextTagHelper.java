package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.app.taglibs.CoreTagHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.TaskProcessorResponseContext;

import java.io.IOException;

/**
 * The base tag helper that all tag helpers in com.ralrerix.web.app.taglibs.taskproc 
 * derive from. 
 *
 */

abstract public class ResponseContextTagHelper extends CoreTagHelper
{
	protected TaskProcessorResponseContext tprContext;
	
	/**
	 * Must implement getContent since the content of the output depends on the rest of 
	 * the helper.
	 * @return output a MarkupOutput object containing the content.
	 * @throws IOException
	 */
	public abstract MarkupOutput getContent() throws IOException;

	/**
	 * Sets the TaskProcessorResponseContext for this helper. Every helper class depends on
	 * the information stored in the TaskProcessorResponseContext.
	 * @param tprContext the TaskProcessorResponseContext of this action
	 */
	public void setTaskProcessorResponseContext(TaskProcessorResponseContext tprContext)
	{
	    this.tprContext=tprContext;
	}

	/**
	 * Resets the tag helper's state to what it was at the beginning of the instantiation.
	 * Closely related to release in ResponseContextTag.
	 */	
	public void cleanState()
	{
		tprContext = null;
		super.cleanState();
	}
}
