package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * 
 * AdminNavBarTag is a JSP tag used to render the navigation bar of the task admin pages.
 * There is no parameter can be used for this tag.
 * 
 */
public class AdminNavBarTag extends AdminContextTag	{
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminNavBarTag";

	private static final long serialVersionUID = -1713342161318698555L;
	
	/**
	 * Transient; getHelper recreates it when null. This tag takes no attributes.
	 */
	private transient AdminNavBarTagHelper _helper = new AdminNavBarTagHelper();

	@Override
	public AdminContextTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		if (_helper == null)
			_helper = new AdminNavBarTagHelper();

		return _helper;
	}

}
