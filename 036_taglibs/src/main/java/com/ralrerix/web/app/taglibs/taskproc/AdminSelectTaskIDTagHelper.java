package com.ralrerix.web.app.taglibs.taskproc;

import java.util.Iterator;

/**
 * AdminSelectTaskIDTagHelper renders an HTML select element representing a list of
 * task IDs that may be invoked via the parameter values selection form.
 * When the user selects one of the options, the page will be submitted if an onchange event handler
 * function has been defined to invoke the submit method on the current form.
 */
public class AdminSelectTaskIDTagHelper extends AdminSelectTagHelper {

	/**
	 * Gets an Iterator over the list of task IDs.
	 */
	public Iterator<String> getIterator()
	{
		// The same task ID iterator also feeds the task infos table, so both list the same tasks.
		return tpaContext.getTaskIdIterator();
	}

}
