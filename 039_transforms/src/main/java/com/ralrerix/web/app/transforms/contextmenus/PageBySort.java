/*
 * Builds a sort context menu item for a page-by unit, enabled when a unit exists and allows
 * sorting. Its submenu always holds exactly two entries that call the shared context-menus script
 * with 'sort' and 1 or 0. The entry that matches the unit's current sort type is drawn with image
 * type 1 and passes an extra third argument.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.PageByTransform;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Creates the context menu item component that represenst the context menu
 * item for sorting a pagby element.
 * The context menu item is provided with the following submenus:
 *   Sorting:
 *    Sort Ascending
 *    Sort Descending
 * 
 * 
 */
public class PageBySort extends AbstractPagebyContextMenuItemBuilder {
    
    public PageBySort(Shortcut shortcut) {
        super(shortcut);
    }

    public boolean isActionEnabled(TransformContext context) {
        PageByUnit pageByUnit = getPageByUnit(context);
        if(pageByUnit == null){
            return false;
        }
        return pageByUnit.isSortAvailable();
    }

    public ContextMenuItem createItem(TransformContext context) {
        
        PageByTransform t = getTransform(context);
        
        // No null check here; the unit is expected to exist because isActionEnabled returned true.
        PageByUnit pageByUnit = getPageByUnit(context);
        
        ContextMenuItem menuItem = super.createItem(context);
        
        String contextMenusScript = getContextMenusScript(context);
        
        ContextMenu sub = context.getContextMenuManager().getMenu();
        
        // Sort type 2 marks the entry that passes 1; for any other type that entry is plain, with
        // two arguments.
        if(pageByUnit.getSortType() == 2){
                sub.addItem(t.getDescriptor(1885),
                        contextMenusScript,
                        "'sort',1, 'dummyrArg'")
                        .setImageType(1);
                    
        }else{
            sub.addItem(t.getDescriptor(1885),
                    contextMenusScript,
                    "'sort',1");
        }
        
        // Sort type 3 marks the entry that passes 0. At most one entry is marked, since the unit
        // has a single sort type.
        if(pageByUnit.getSortType() == 3){
            sub.addItem(t.getDescriptor(1886),
                    contextMenusScript,
                    "'sort',0, 'dummyrArg'")
                    .setImageType(1);
        }else{
            sub.addItem(t.getDescriptor(1886),
                    contextMenusScript,
                    "'sort',0");
        }
        
        menuItem.setSubMenu(sub);
        
        return menuItem;
    }
    
    
}
