/*
 * Form-event tag that takes the form name, form method and append-page-state attributes and passes
 * each one unchanged to its FormEventTagHelper, which renders the form.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class FormEventTag extends EventTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.FormEventTag";
    private static final long serialVersionUID = -27596434004236112L;

	public FormEventTag() {
		super();
		// The setters cast _helper to FormEventTagHelper, so the helper installed here must be of
		// that type or every setter would throw ClassCastException.
		_helper = new FormEventTagHelper();
    }
    
    public void setFormName(String formName)
	{ final String methodName = "setFormName";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, formName);}
	   ((FormEventTagHelper)_helper).setFormName(formName);
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
	
    public void setFormMethod(String formMethod)
	{ final String methodName = "setFormMethod";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, formMethod);}
	   ((FormEventTagHelper)_helper).setFormMethod(formMethod);
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
	
	/**
	 * Passed through as a boolean; the helper defaults it to true when this attribute is never
	 * set.
	 */
	public void setAppendPageState(boolean appendPageState)
	{
		final String methodName = "setAppendPageState";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, appendPageState);}
		((FormEventTagHelper)_helper).setAppendPageState(appendPageState);
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
}
