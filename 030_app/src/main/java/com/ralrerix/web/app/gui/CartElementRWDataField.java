package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * An implementation of the <CODE>CartElement</CODE> interface
 * that contains a reference to a Web object of type <CODE>DataField</CODE>.
 * 
 * @see CartElementWebObjectInfo
 */ 
public class CartElementRWDataField extends CartElementWebObjectInfo
{
	/**
	 * Creates a RWDataField object with given Web object info.
	 * 
	 * @param objInfo
	 * 				The Web object info of this Cart element
	 */	
	public CartElementRWDataField(WebObjectInfo objInfo)
	{
		super (objInfo);	
	}
	
	/**
	 * Returns the value of the Cart element.
	 * 
	 * This object will return a string representation of the underlying Web
	 * object that this represents.
	 * 
	 * @return
	 * 				The value of this Cart element
	 */
	public String getValue()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getValue");
		}
	
		// The value is derived from the display name, which the parent class returns already
		// HTML-encoded.
		String strValue = getDisplayName();
		
		if (strValue != null)
		{
			// names containing spaces are wrapped in square brackets
			if (strValue.indexOf(' ') < 0)
			{
				// A name without spaces such as Sales becomes {Sales}; with a space, Total Sales
				// becomes {[Total Sales]}.
				strValue = "{" + strValue + "}";
			} 
			else
			{
				strValue = "{[" + strValue + "]}";
			}
		}
	
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getValue", strValue);
		}
		
		// Returns null when the display name is null, because no braces are added in that case.
		return strValue;
	}
	
	/** The class name used for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementRWDataField";
}
