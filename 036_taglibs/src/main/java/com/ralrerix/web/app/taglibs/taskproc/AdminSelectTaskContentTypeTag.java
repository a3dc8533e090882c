package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * AdminSelectTaskContentTypeTag renders an HTML select element representing a list of
 * task content types that may be invoked via the parameter values selection form. This select
 * element contains one option for each distinct content type value for all tasks regardless
 * of the task selected within the task ID select element.
 * When the user selects one of the options, the page will be submitted if an onchange event handler
 * function has been defined to invoke the submit method on the current form.
 */
public class AdminSelectTaskContentTypeTag extends AdminContextTag
{
	private static final long serialVersionUID = 5928206829323293666L;
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminSelectTaskContentTypeTag";

	/**
	 * The helper is transient, so after deserialization it is null; getHelper recreates it, and
	 * every setter goes through getHelper so attribute values land on the live helper.
	 */
	private transient AdminSelectTaskContentTypeTagHelper _helper = new AdminSelectTaskContentTypeTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public AdminContextTagHelper getHelper(){
		// Logs the helper before the null check, so a logged null means a fresh helper is about to
		// be created and earlier attribute values are gone.
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new AdminSelectTaskContentTypeTagHelper();
		return _helper;
	}

	/**
	 * Sets the name of the select element. This is the html name attribute of the generated html select element
	 * and is also the name of the task parameter shown in the parameter values selection form.
	 */
	public void setSelectName(String selectName)
	{
		((AdminSelectTaskContentTypeTagHelper)getHelper()).setSelectName(selectName);
	}

	/**
	 * Sets the onchange event handler function to be hooked to the onchange event of the generated html select element.
	 */
	public void setOnchange(String onchange)
	{
		((AdminSelectTaskContentTypeTagHelper)getHelper()).setOnchange(onchange);
	}

	/**
	 * Sets the message text to replace the select element if there is not any values in the list.
	 * This message text is normally set in the language resources properties file.
	 */
	public void setEmptyMsg(String emptyMsg)
	{
		((AdminSelectTaskContentTypeTagHelper)getHelper()).setEmptyMsg(emptyMsg);
	}

}
