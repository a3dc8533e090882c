package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Creates the context menu item component that represenst the context menu
 * item for showing the "Page-by Properties" menu.
 * The item provides menus with the following characteristics:
 *   Edit Page-by...
 * 
 * 
 */
public class PageByProperties extends AbstractPagebyContextMenuItemBuilder {
    
    public PageByProperties(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * Enabled only for an existing unit whose properties editor is available.
     */
    public boolean isActionEnabled(TransformContext context) {
        PageByUnit pageByUnit = getPageByUnit(context);
        if(pageByUnit == null){
            return false;
        }
        return pageByUnit.isPropertiesEditorAvailable();
    }

    public ContextMenuItem createItem(TransformContext context) {
        
        ContextMenuItem menuItem = super.createItem(context);
        
        // Opens the editor through the shared context-menu script with the 'editor' argument.
        String contextMenusScript = getContextMenusScript(context, "'editor'");
        
        menuItem.setJSCode(contextMenusScript);
        
        return menuItem;
    }
}
