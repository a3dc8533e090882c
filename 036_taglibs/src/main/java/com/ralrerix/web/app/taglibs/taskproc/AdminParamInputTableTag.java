/*
 * JSP tag for the task parameter input table. It keeps one lazily created helper and forwards its
 * two attribute setters to it, while rendering comes from the base tag's lifecycle.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * <p>AdminParamInputTableTag is a JSP tag which specify the information of parameters of the task.</p>
 * 
 */
public class AdminParamInputTableTag extends AdminContextTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminParamInputTableTag";

	private static final long serialVersionUID = 5252896222352884730L;

	private transient AdminParamInputTableTagHelper _helper = new AdminParamInputTableTagHelper();

	@Override
	public AdminContextTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		// _helper is transient, so after deserialization it is null and is rebuilt here, which
		// loses any attributes set earlier.
		if (_helper == null)
			_helper = new AdminParamInputTableTagHelper();

		return _helper;
	}

	public void setSelectedTaskParamName(String selectedTaskParamName) {
		((AdminParamInputTableTagHelper)getHelper()).setSelectedTaskParamName(selectedTaskParamName);
	}
	
	public void setEmptyDatasetMsg(String emptyMessage_) {
		((AdminParamInputTableTagHelper)getHelper()).setEmptyDatasetMsg(emptyMessage_);
	}
}
