/*
 * Adds a remove item for a page-by unit. It is enabled only when a unit exists and reports
 * deletion as available. The item runs the page-by script with the 'rmvx' argument and shows image
 * type 2.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public class PageByDelete extends AbstractPagebyContextMenuItemBuilder {
	public PageByDelete(Shortcut parent) {
		super(parent);
	}

	@Override
	public boolean isActionEnabled(TransformContext context) {
		PageByUnit unit = getPageByUnit(context);
		
		if (unit == null) {
		    return false;
	    } 
		    
		// Only enable remove if the item may be deleted
		return unit.isDeleteAvailable();
	}
   
	public ContextMenuItem createItem(TransformContext context) {
		ContextMenuItem item = super.createItem(context);
		item.setJSCode(getContextMenusScript(context, "'rmvx'"));
		item.setImageType(2);
		return item;
	}
}
