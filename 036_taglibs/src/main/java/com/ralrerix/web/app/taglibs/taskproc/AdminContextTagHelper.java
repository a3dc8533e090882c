package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.app.taglibs.CoreTagHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.TaskProcessorAdminContext;

import java.io.IOException;

/**
 * <p>Provides an abstract class of the TaskProcessorAdminContext tag helpers.</p>
 * <p>To use this class, do following things:</p>
 * <p>1. Extend this class, and implement the getContent(), i.e. provide your own customization</p>
 * <p>2. Provide a JSP tag, which should be consistent all methods in your new AdminContextTagHelper</p>
 * 
 */

public abstract class AdminContextTagHelper extends CoreTagHelper{
	
	/**
	 * The tag sets this in doStartTag before getContent is called. Subclasses dereference it
	 * without a null check.
	 */
	protected TaskProcessorAdminContext tpaContext; 
	
	/**
	 * Generate the content for the tag from here
	 * @return markup of the content to be set out
	 * @throws IOException IOException thrown while setting out messages
	 */
	public abstract MarkupOutput getContent() throws IOException;
	
	/**
	 * Set the {@link TaskProcessorAdminContext} used to build the content
	 * @param tpaContext_ task processor admin context
	 */
	public void setTaskProcessorAdminContext(TaskProcessorAdminContext tpaContext_){
		// This is overwritten on every tag start, so a reused helper always sees the context of
		// the current request.
		tpaContext = tpaContext_;
	}
}
