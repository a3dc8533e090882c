package com.ralrerix.web.app.gui;

/**
 *Provides the basic data structure necessary for a Cart control.
 *
 * 
 */
public interface CartElement {
	
	/**
	 * 
	 * @return the string value of the element within the collection.
	 */
	public String getValue();
	
	/**
	 * 
	 * @return the display name.
	 */
	public String getDisplayName();
	
	/**
	 * 
	 * @return true indicates the element is currently selected, and false if the element is currently not selected
	 */
	public boolean isSelected();
	
	/**
	 * Implementations may ignore this; some elements keep no selection state.
	 */
	public void setSelected(boolean _isSelected);
	
}
