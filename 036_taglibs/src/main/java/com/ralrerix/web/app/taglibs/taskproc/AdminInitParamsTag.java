package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * <p>AdminInitParamsTag is a JSP tag rendering the init parameters table, which takes one parameter to define what message to display when the dataset table is empty.</p>
 * 
 */
public class AdminInitParamsTag extends AdminContextTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminInitParamsTag";

	private static final long serialVersionUID = 6450253021600145697L;
	
	/**
	 * Transient, so it is not serialized; getHelper recreates it whenever it is null.
	 */
	private transient AdminInitParamsTagHelper _helper = new AdminInitParamsTagHelper();

	@Override
	public AdminContextTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		if (_helper == null)
			_helper = new AdminInitParamsTagHelper();

		return _helper;
	}
	
	/**
	 * The message is stored on the helper, not the tag, so it goes through getHelper.
	 */
	public void setEmptyDatasetMsg(String emptyDatasetMsg) {
		((AdminInitParamsTagHelper)getHelper()).setEmptyDatasetMsg(emptyDatasetMsg);
	}

}
