package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * 
 * AdminParamInfosTag is a Tag which take two parameters to render the parameter information table
 * 
 */
public class AdminParamInfosTag extends AdminContextTag {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminParamInfosTag";
	
	private static final long serialVersionUID = -8561447697433725126L;

	/**
	 * Transient; getHelper recreates it when null.
	 */
	private transient AdminParamInfosTagHelper _helper = new AdminParamInfosTagHelper();

	/**
	 * Both attribute setters forward to the helper returned here, so they must go through this
	 * method rather than the field.
	 */
	@Override
	public AdminContextTagHelper getHelper() {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		if (_helper == null)
			_helper = new AdminParamInfosTagHelper();

		return _helper;
	}

	/**
	 * set the name of request parameter which specify the selected task
	 * @param selectedTaskParamName_ name of request parameter which specify the selected task
	 */
	public void setSelectedTaskParamName(String selectedTaskParamName_) {
		((AdminParamInfosTagHelper)getHelper()).setSelectedTaskParamName(selectedTaskParamName_);
	}
	
	/**
	 * set the message which should be displayed when the table is empty
	 * @param emptyMessage_ message
	 */
	public void setEmptyDatasetMsg(String emptyMessage_) {
		((AdminParamInfosTagHelper)getHelper()).setEmptyDatasetMsg(emptyMessage_);
	}
}
