package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Creates the context menu item component that represenst the context menu
 * item when the page-by element has been assigned a hyperlink.
 * The item provides menus with the following characteristics:
 *    Edit Hyperlink...
 * 
 * 
 */
public class PageByHyperLinkEdit extends AbstractPagebyContextMenuItemBuilder {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportPageByCellHyperLink";
    
    public PageByHyperLinkEdit(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * Enabled whenever a page-by unit exists and its unit type is anything other than 3; a missing
     * unit disables the item.
     */
    public boolean isActionEnabled(TransformContext context) {
    	PageByUnit unit = getPageByUnit(context);
    	if (unit != null && 
    	    (unit.getUnitType()!= 3))
    		return true;
    	else 
    		return false;
    }

    public ContextMenuItem createItem(TransformContext context) {

        // The base item supplies the label; only the icon and the client script are set here.
        ContextMenuItem menuItem = super.createItem(context);
        menuItem.setImageType(0);        
        
        // The script reads the grid from the page-by bone of the active context menu; when no bone
        // is found, ogrid stays null before processContextMenus is called.
        String sJS = "var ogrid = null; var pageBy = ralrerix.findBone(ralrerix.activeCXMenu); if(pageBy)ogrid = pageBy.gridBone; ogrid.processContextMenus('WebHyperLinkEditor');";
        
        menuItem.setJSCode(sJS);
        
        return menuItem;
    }
}
