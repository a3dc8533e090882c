package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * Displays the text of the HTML title tag using information about the current state
 * of the request; such as the name of the current tab.
 * This tag helper does not make use of any tag attributes.
 */
public class AdminTitleTag extends AdminContextTag
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.AdminTitleTag";
	private static final long serialVersionUID = 5206394819631659911L;

	/**
	 * Transient, so it is null after deserialization; getHelper rebuilds it.
	 */
	private transient AdminTitleTagHelper _helper = new AdminTitleTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public AdminContextTagHelper getHelper(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new AdminTitleTagHelper();
		return _helper;
	}

}
