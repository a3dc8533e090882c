/*
 * Base class for JSP tags that render task-processor admin markup through a helper that each
 * subclass supplies. doStartTag reads the admin context from a request attribute and hands it to
 * the helper, then writes whatever markup the helper returns to the page writer and skips the tag
 * body. doEndTag then calls release, which clears the helper's state through cleanState. The
 * context has to be set on the helper before getContent runs, because the helpers build their
 * markup from it.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.TaskProcessorAdminContext;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * AdminContextTag is an abstract class for all TaskProcessorAdminContext specific tags,
 * providing common methods for all child tags
 * 
 */
public abstract class AdminContextTag extends TagSupport {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminContextTag";

	private static final long serialVersionUID = 4751319485625845283L;
	
	public abstract AdminContextTagHelper getHelper();

	@Override
	public void release() {
		String methodName = "release";
		boolean isDebug = Log.logger.isLoggable(Level.FINE);
		if (isDebug)
			Log.logger.entering(CLASS_NAME, methodName);
		getHelper().cleanState();
		if (isDebug)
			Log.logger.exiting(CLASS_NAME, methodName);
	}

	@Override
	public int doStartTag() throws JspException {
		String methodName = "doStartTag";
		boolean isDebug = Log.logger.isLoggable(Level.FINE);
		if (isDebug)
			Log.logger.entering(CLASS_NAME, methodName);

		// The cast throws ClassCastException if the attribute holds another type. A missing
		// attribute passes null on to the helper.
		TaskProcessorAdminContext context = (TaskProcessorAdminContext)pageContext.getRequest().getAttribute("com.ralrerix.web.tasks.AdminContext");

        getHelper().setTaskProcessorAdminContext(context);

		try {
			MarkupOutput content = getHelper().getContent();
			// A null result writes nothing. An IOException from the helper or the writer is logged
			// at SEVERE and rethrown as a JspException.
			if (content != null)
				content.send(pageContext.getOut());
		} catch (IOException e) {
			JspException ex = new JspException("error in " + CLASS_NAME + "." + methodName + ": " + e);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "EXCEPTION", ex);
			throw ex;
		}

		if (isDebug)
			Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(SKIP_BODY));
		return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException {
		String methodName = "doEndTag";
		boolean isDebug = Log.logger.isLoggable(Level.FINE);
		if (isDebug)
			Log.logger.entering(CLASS_NAME, methodName);

		// Calling release here clears the helper state after every use of the tag, not only when
		// the container releases the handler.
		release();
		
		if (isDebug)
			Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(EVAL_PAGE));
		return EVAL_PAGE;
	}
}
