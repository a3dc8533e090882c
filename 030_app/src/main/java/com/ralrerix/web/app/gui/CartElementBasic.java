/*
 * Mutable cart element that holds a value, a display name and a selection flag, set through the
 * constructor or setters without checks.
 */
package com.ralrerix.web.app.gui;

public class CartElementBasic implements CartElement {
	private String _value = "";
	private String _displayName = "";	
	private boolean _isSelected = false;
	

	/**
	 * Null arguments are stored as given, replacing the empty-string defaults.
	 */
	public CartElementBasic(String value, String displayName) {
		_value = value;
		_displayName = displayName;
	}
	
	public String getValue() { return _value; };
	public String getDisplayName() { return _displayName; };
	public boolean isSelected() { return _isSelected; };
	

	public void setSelected(boolean _isSelected) { this._isSelected = _isSelected; };
	public void setValue(String value) { _value = value; };
	public void setDisplayName(String displayName) { _displayName = displayName; };
	
}
