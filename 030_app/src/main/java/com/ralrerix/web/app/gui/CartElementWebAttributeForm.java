/*
 * Wraps a WebAttributeForm as a cart element. The form goes to the inherited constructor, which
 * throws IllegalArgumentException on null, and is also kept as a typed field, so the value and
 * display name are read from the form itself. The display name prefers a non-empty inherited
 * alias, and an on-view flag is carried for callers to set and read.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebAttributeForm;

public class CartElementWebAttributeForm extends CartElementWebObjectInfo 
{

	public CartElementWebAttributeForm(WebAttributeForm objInfo) 
	{
		super(objInfo);
		_attForm = objInfo;
		_isOnView = false;
	}

	public String getValue() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getValue");
		}
		String ret = "";
		// The superclass constructor rejects null, so this branch always runs, giving "ID~type~";
		// for example, ID "A1" and type "T" give "A1~T~".
		if (_objInfo != null) {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append(_attForm.getID());
			sbuf.append("~");
			sbuf.append(_attForm.getType());
			sbuf.append("~");
			ret = sbuf.toString();
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getValue", ret);
		}
		return ret;
	}

	public String getDisplayName() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getDisplayName");
		}
		String ret = "";
		// The alias starts as "" from the superclass, so the form's use name is used until
		// setAlias supplies a non-empty alias.
		if (_aliasName.length() > 0) 
		{
			// encode special characters to avoid script errors
			// in adding element to collection using this name 
			ret = HTMLHelper.encode(_aliasName);
		} 
		else if (_objInfo != null) 
		{
			ret = HTMLHelper.encode(_attForm.getUseName());
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getDisplayName", ret);
		}
		return ret;
	}

	public WebAttributeForm getAttributeForm() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getAttributeForm");
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getAttributeForm", _attForm);
		}
		return _attForm;
	}

	private WebAttributeForm _attForm;

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementWebAttributeForm";

	/**
	 * Starts false from the constructor and changes only through setIsOnView.
	 */
	public boolean isOnView() 
	{
		return _isOnView;
	}
	
	public void setIsOnView(boolean isTrue) 
	{
		_isOnView = isTrue;
	}
	
	/** This flag indicates whether the DOM object exists on the page */
	private boolean _isOnView;	
}
