package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.TaskProcessor;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;

/**
 * Displays the text of the HTML title tag using information from the TPAContext
 * about the current state of the request; the task invoker and the name of the current tab.
 * This tag helper does not make use of any tag attributes.
 */
public class AdminTitleTagHelper extends AdminContextTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminTitleTagHelper";

	public MarkupOutput getContent() throws IOException
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getContent");


		String appTitle;
		// Calls equals on the invoker, so a null invoker throws; only USER gets the viewer title.
		if ((tpaContext.getTaskInvoker()).equals(TaskProcessor.TaskInvoker.USER)) {
			appTitle = "Task Viewer";
		} else {
			appTitle = "Task Administrator";
		}

		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		Tag title = getTagsFactory().newTag("title");
		// The title has the form "Task Viewer - <tab name>" or "Task Administrator - <tab name>".
		title.addTextChild(
			appTitle
			+ " - "
			+ tpaContext.getCurrentTabName()
		);
		title.render(output);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getContent", output);
		return output;
	}

}
