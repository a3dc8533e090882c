/*
 * Tag that sends its name, menusName and baseBean attributes on to a ContextMenusTagHelper, which
 * does the work, and logs each value at FINE level.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ContextMenusTag extends AbstractBodyTag {

    private static final String CLASS_NAME = ContextMenusTag.class.getName();

    private static final long serialVersionUID = -27596434004236105L;

  
	/**
	 * The field is transient, so it is not serialized and is null after deserialization; getHelper
	 * recreates it in that case.
	 */
	private transient ContextMenusTagHelper _helper = new ContextMenusTagHelper();

    @Override
    public AbstractBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
					"Property value", _helper);
		}

		// Recreates the helper when it is null, which is the case after deserialization because
		// field initializers do not run then.
		if (_helper == null) {
            _helper = new ContextMenusTagHelper();
        }
        return _helper;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName",
					"Property value", String.valueOf(name));
		}
        // Writes straight to _helper instead of going through getHelper.
        _helper.setName(name);
    }

    /**
     * @param menusName The menusName to set.
     */
    public void setMenusName(String menusName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setMenusName",
					"Property value", String.valueOf(menusName));
		}
        _helper.setMenusName(menusName);
    }

	public void setBaseBean(String baseBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setBaseBean",
					"Property value", String.valueOf(baseBean));
		}
		_helper.setBaseBean(baseBean);
		
	}
}
