/*
 * Offers a rename item for a page-by unit. It is enabled only when a unit exists and allows
 * renaming. Its action calls the context-menus script with 'rnm' and the unit's rename key.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Creates the context menu item component that represenst the context menu
 * item for renameing a pagby element.
 * 
 * 
 */
public class PageByRename extends AbstractPagebyContextMenuItemBuilder {
    
    public PageByRename(Shortcut shortcut) {
        super(shortcut);
    }

    public boolean isActionEnabled(TransformContext context) {
        PageByUnit pageByUnit = getPageByUnit(context);
        if(pageByUnit == null){
            return false;
        }
        return pageByUnit.isRenameAvailable();
    }

    public ContextMenuItem createItem(TransformContext context) {
        
        ContextMenuItem menuItem = super.createItem(context);
        
        PageByUnit pageByUnit = getPageByUnit(context);
        
        // The key is wrapped in single quotes without escaping; a rename key of k1 gives the
        // arguments 'rnm','k1'.
        String redirect = getContextMenusScript(context, "'rnm','"+pageByUnit.getRenameKey()+"'");
        
        menuItem.setJSCode(redirect);
        
        return menuItem;
    }
}
