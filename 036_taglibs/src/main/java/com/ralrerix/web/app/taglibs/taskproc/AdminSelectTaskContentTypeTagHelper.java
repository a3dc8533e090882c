package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.controller.TaskViewerController;

import java.util.Iterator;

/**
 * AdminSelectTaskContentTypeTagHelper renders an HTML select element representing a list of
 * task content types that may be invoked via the parameter values selection form. This select
 * element contains one option for each distinct content type value for all tasks regardless
 * of the task selected within the task ID select element.
 * When the user selects one of the options, the page will be submitted if an onchange event handler
 * function has been defined to invoke the submit method on the current form.
 */
public class AdminSelectTaskContentTypeTagHelper extends AdminSelectTagHelper {

	/**
	 * Gets an Iterator over the list of task content types.
	 */
	public Iterator<TaskViewerController.OptionInfo> getIterator()
	{
		// Options come from the content names of all tasks, so the list does not narrow when a
		// different task ID is selected.
		return tpaContext.getContentNameIterator();
	}

}
