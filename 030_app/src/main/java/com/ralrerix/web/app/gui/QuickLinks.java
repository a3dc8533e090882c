package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.ShortcutList;

/**
 * A QuickLinks element is used to render a list of shortcut links as a "quick links" bar.
 **/
public interface QuickLinks extends GuiElement
{
    /**
     * Sets the css class to use when rendering this menu.
     * @param itemCss the css class to use for each link.
     */
    public void setItemCss(String itemCss);

    /**
     * Sets the list of shortcuts to render
     * @param links the list of shortcuts to render.
     */
    public void setShortcutList(ShortcutList links);

    /**
     * Gets the list of shortcuts to render
     * @return the list of shortcuts for this quick link bar.
     */
    public ShortcutList getShortcutList();
}
