package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.Shortcut;

/**
 * A GUI element that renders one configured Shortcut. Its sub items are rendered unless that is
 * turned off.
 */
public interface ShortcutElement extends GuiElement {
	/**
     * Sets whether or not to include subitems. Default value is true
     * @param include boolean
     * @return void
     */
	public void setIncludeSubItems(boolean include);
	/**
     * Returns whether or not to include subitems
     * @return boolean
     */
	public boolean isIncludeSubItems();
	/**
     * Sets the referenced config object to this shortcut element
     * @param shortcut com.ralrerix.web.app.Shortcut
     * @return void
     */
	public void setShortcut(Shortcut shortcut);
	/**
     * returns the referenced config object for this shortcut element
     * @return com.ralrerix.web.app.Shortcut
     */
	public Shortcut getShortcut();
}
