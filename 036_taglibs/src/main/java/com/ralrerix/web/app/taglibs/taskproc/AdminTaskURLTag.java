package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * Generates the URL required to invoke the task processor to execute the currently selected task.
 * The context for determining the task, task environment parameters, and task parameter values
 * is obtained from the request keys collected by the last call for parameter metadata.
 * The URL contains the task ID, task environment parameters (indicator and qualfiers), and
 * each of the task parameters without which the task cannot be invoked.
 */
public class AdminTaskURLTag extends AdminContextTag
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminTaskURLTag";
	private static final long serialVersionUID = -7146370264203219670L;

	/**
	 * Transient, so it is null after deserialization; getHelper rebuilds it, and all five setters
	 * reach it only through getHelper.
	 */
	private transient AdminTaskURLTagHelper _helper = new AdminTaskURLTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public AdminContextTagHelper getHelper(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new AdminTaskURLTagHelper();
		return _helper;
	}

	/**
	 * Names the request key that holds the selected task ID; without it no URL is produced.
	 */
	public void setSelectedTaskParamName(String selectedTaskParamName)
	{
		((AdminTaskURLTagHelper)getHelper()).setSelectedTaskParamName(selectedTaskParamName);
	}

	/**
	 * Names the request key that holds the selected environment; the URL also needs this value.
	 */
	public void setSelectedTaskEnvParamName(String selectedTaskEnvParamName)
	{
		((AdminTaskURLTagHelper)getHelper()).setSelectedTaskEnvParamName(selectedTaskEnvParamName);
	}

	/**
	 * Optional: when the key's value is empty, taskContentType is left out of the URL.
	 */
	public void setSelectedTaskContentTypeParamName(String selectedTaskContentTypeParamName)
	{
		((AdminTaskURLTagHelper)getHelper()).setSelectedTaskContentTypeParamName(selectedTaskContentTypeParamName);
	}

	public void setHtmlEncode(boolean htmlEncode)
	{
		((AdminTaskURLTagHelper)getHelper()).setHtmlEncode(htmlEncode);
	}

	public void setBaseURL(boolean baseURL)
	{
		((AdminTaskURLTagHelper)getHelper()).setBaseURL(baseURL);
	}

}
