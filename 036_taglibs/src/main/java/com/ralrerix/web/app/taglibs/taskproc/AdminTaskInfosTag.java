package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * AdminTaskInfosTag displays the results of a 'search for tasks'
 * operation in a table format, with the task ID and description
 * of each of the tasks found.
 */
public class AdminTaskInfosTag extends AdminContextTag
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminTaskInfosTag";
	private static final long serialVersionUID = 5647662730408534812L;

	/**
	 * Transient, so it is null after deserialization; getHelper rebuilds it, and the setter
	 * reaches it only through getHelper.
	 */
	private transient AdminTaskInfosTagHelper _helper = new AdminTaskInfosTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public AdminContextTagHelper getHelper(){
		// A null logged here means the helper was lost and is recreated empty.
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new AdminTaskInfosTagHelper();
		return _helper;
	}

	/**
	 * Sets the message text shown when the dataset is empty.
	 */
	public void setEmptyDatasetMsg(String emptyDatasetMsg)
	{
		((AdminTaskInfosTagHelper)getHelper()).setEmptyDatasetMsg(emptyDatasetMsg);
	}

}
