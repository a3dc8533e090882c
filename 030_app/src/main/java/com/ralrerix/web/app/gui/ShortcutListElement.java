package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.ShortcutList;

/**
 * A GUI element that renders a ShortcutList as a group. The prefix items, suffix items and sub
 * items can each be turned off, and the group's CSS class and id can be set.
 */
public interface ShortcutListElement extends GuiElement {
	/**
     * Sets the ShortcutList Object on this ShortcutListElement
     * @param list ShortcutList
     * @return void
     */
	void setShortcutList(ShortcutList list);
	/**
     * returns the ShortcutList object associated with this Element
     * @return ShortcutList
     */
	ShortcutList getShortcutList();
	/**
     * Sets whether or not to include subitems. Default value is true
	 * @param include boolean
     * @return void
     */
	void setIncludeSubItems(boolean include);
	/**
     * Returns whether or not to include subitems
     * @return boolean
     */
	boolean isIncludeSubItems();
	/**
     * Sets the Element to show Prefix Items for the current list.. default is true
     * @param show boolean
     * @return void
     */
	void setShowPrefixElements(boolean show);
	/**
     * Returns whether or not to show prefixelements or not
     * @return boolean
     */
	boolean isShowPrefixElements();
	/**
     * Sets the Element to show Suffix Items for the current list.. default is true
     * @param show boolean
     * @return void
     */
	void setShowSuffixElements(boolean show);
	/**
     * Returns whether or not to show suffixelements or not
     * @return boolean
     */
	boolean isShowSuffixElements();
	/**
     * Sets the CSS Class to be used on the group generated out of this list
     * @param cssClass String
     * @return void
     */
	void setGroupCss(String cssClass);
	/**
     * Returns the CSS class to be used on the group out of this list
     * @return String
     */
	String getGroupCss();
	/**
     * sets the ID that has to be given to the generated group
     * @param id String
     * @return void
     */
	void setId(String id);
	/**
     * returns the ID set for the generated group out of this list
     * @return String
     */
	String getId();
}
