package com.ralrerix.web.app.gui;

/**
 * A generic implementation to represent collected data.
 */
public class CartElementGeneric implements CartElement 
{
	/**
	 * Creates a CartElementGeneric object with given arguments.
	 * 
	 * @param displayName
	 *            String The display name of this CartElementGeneric object
	 * @param value
	 *            String The underlying value of this CartElementGeneric object
	 * @param selected
	 *            boolean The selected state of this CartElementGeneric object
	 */
	public CartElementGeneric(String displayName, String value, boolean selected) 
	{
		// Stores the arguments as given; nulls are kept and later returned unchanged by the
		// getters.
		_displayName = displayName;
		_value = value;
		_selected = selected;
	}

	/**
	 * @see com.ralrerix.web.app.gui.CartElement#getValue()
	 */
	public String getValue() 
	{
		return _value;
	}

	/**
	 * @see com.ralrerix.web.app.gui.CartElement#getDisplayName()
	 */
	public String getDisplayName() 
	{
		return _displayName;
	}

	/**
	 * @see com.ralrerix.web.app.gui.CartElement#isSelected()
	 */
	public boolean isSelected() 
	{
		return _selected;
	}

	/**
	 * @see com.ralrerix.web.app.gui.CartElement#setSelected(boolean)
	 */
	public void setSelected(boolean selected) 
	{
		// The only mutable state; display name and value are fixed once constructed, so equality
		// of content depends on construction only.
		_selected = selected;
	}
	
	/** The display name of this CartElementGeneric object */
	private String _displayName;

	/** The underlying value of this CartElementGeneric object */
	private String _value;

	/** The selected state of this CartElementGeneric object */
	private boolean _selected;
}
