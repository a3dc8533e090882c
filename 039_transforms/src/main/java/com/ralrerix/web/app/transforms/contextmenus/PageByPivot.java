/*
 * Builds a pivot context menu item for a page-by unit, with a submenu offering only the moves the
 * unit allows. isActionEnabled requires a unit for which some pivot is available. createItem adds
 * up to two pivot entries, a separator, and left and right move entries, each of which calls the
 * shared context-menus script with a 'move' argument and a direction code. When no entry
 * qualifies, no item is produced.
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
 * item for pivoting a pagby element.
 * The context menu item is provided with the following submenus:
 *   Pivoting:
 *    Pivot to Row
 *    Pivot to Top
 *   ------------
 *    Move Left
 *    Move Right
 *    
 * 
 * 
 */
public class PageByPivot extends AbstractPagebyContextMenuItemBuilder {
    
    public PageByPivot(Shortcut shortcut) {
        super(shortcut);
    }

    public boolean isActionEnabled(TransformContext context) {
        PageByUnit pageByUnit = getPageByUnit(context);
        if(pageByUnit == null){
            return false;
        }
        return pageByUnit.isPivotAvailable();
    }

    public ContextMenuItem createItem(TransformContext context) {
        
        PageByTransform t = getTransform(context);
        
        PageByUnit pageByUnit = getPageByUnit(context);
        
        ContextMenuItem menuItem = super.createItem(context);
        
        ContextMenu sub = context.getContextMenuManager().getMenu();
        
        String contextMenusScript = getContextMenusScript(context);
        
        // Pivot kind 2 adds the entry that passes 'tc'; kind 1 below adds the one that passes
        // 'tr'.
        if(pageByUnit.isPivotAvailable(2)){
            sub.addItem(t.getDescriptor(1891), 
                    contextMenusScript, 
                    "'move','tc'");
        }
        if(pageByUnit.isPivotAvailable(1)){
            sub.addItem(t.getDescriptor(1890),
                    contextMenusScript,
                    "'move','tr'");
        }
        // The separator is added only after at least one pivot entry, so the submenu never starts
        // with it.
        if(sub.getMenuSize() > 0){
            sub.addSeparator();
        }
        // Move Left
        if(pageByUnit.isPivotAvailable(3) && !pageByUnit.isFirst()){
            sub.addItem(t.getDescriptor(1893),
                    contextMenusScript,
                    "'move','l'");
        }
        // Move Right
        if(pageByUnit.isPivotAvailable(3) && !pageByUnit.isLast()){
            sub.addItem(t.getDescriptor(1894),
                    contextMenusScript,
                    "'move','r'");
        }
        // A unit that allows only kind 3 and is both first and last gets no entries and no
        // separator, so it gets no item.
        if(sub.getMenuSize() == 0){
            return null;
        }
         
        menuItem.setSubMenu(sub);
        return menuItem;
    }
    
    
}
