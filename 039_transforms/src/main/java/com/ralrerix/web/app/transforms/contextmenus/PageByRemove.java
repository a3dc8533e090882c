/*
 * Offers a remove item for a page-by unit. It is enabled only when a unit exists and allows
 * removal, and its action calls the context-menus script with the 'rmv' argument and shows image
 * type 2.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Creates the context menu item component that represenst the context menu
 * item for removing a pagby element.
 * 
 * 
 */
public class PageByRemove extends AbstractPagebyContextMenuItemBuilder {
    
    public PageByRemove(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * A missing page-by unit disables the item before the unit is queried.
     */
    public boolean isActionEnabled(TransformContext context) {
        PageByUnit pageByUnit = getPageByUnit(context);
        if(pageByUnit == null){
            return false;
        }
        return pageByUnit.isRemoveAvailable();
    }

    /**
     * The script argument is passed as the quoted literal 'rmv' so that it reaches the script as a
     * string.
     */
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem menuItem = super.createItem(context);
      
        String redirect = getContextMenusScript(context, "'rmv'");

        menuItem.setJSCode(redirect);
        menuItem.setImageType(2);
        return menuItem;
    }
}
