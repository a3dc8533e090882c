package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * AdminSelectTaskIDTag renders an HTML select element representing a list of
 * task IDs that may be invoked via the parameter values selection form.
 * When the user selects one of the options, the page will be submitted if an onchange event handler
 * function has been defined to invoke the submit method on the current form.
 */
public class AdminSelectTaskIDTag extends AdminContextTag
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminSelectTaskIDTag";
	private static final long serialVersionUID = 80736887787296460L;

	/**
	 * Transient, so it is null after deserialization; getHelper rebuilds it, and the setters reach
	 * it only through getHelper.
	 */
	private transient AdminSelectTaskIDTagHelper _helper = new AdminSelectTaskIDTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public AdminContextTagHelper getHelper(){
		// A null logged here means the helper was lost and is recreated empty.
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new AdminSelectTaskIDTagHelper();
		return _helper;
	}

	/**
	 * Sets the name of the select element. This is the html name attribute of the generated html select element
	 * and is also the name of the task processor 'taskId' parameter shown in the parameter values selection form.
	 */
	public void setSelectName(String selectName)
	{
		((AdminSelectTaskIDTagHelper)getHelper()).setSelectName(selectName);
	}

	/**
	 * Sets the onchange event handler function to be hooked to the onchange event of the generated html select element.
	 */
	public void setOnchange(String onchange)
	{
		((AdminSelectTaskIDTagHelper)getHelper()).setOnchange(onchange);
	}

	/**
	 * Sets the message text to replace the select element representing either the list of task ID
	 * or the list of task environment property values if there is not any values in the list.
	 * This message text is normally set in the language resources properties file.
	 */
	public void setEmptyMsg(String emptyMsg)
	{
		((AdminSelectTaskIDTagHelper)getHelper()).setEmptyMsg(emptyMsg);
	}

}
