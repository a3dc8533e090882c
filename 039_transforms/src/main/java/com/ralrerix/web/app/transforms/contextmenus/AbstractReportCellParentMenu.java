package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/* 
 * This is the superclass/parent for the Sub-Menu Classes
 * It defines the structure of such a class
 */
public abstract class AbstractReportCellParentMenu extends AbstractReportCellContextMenuItemBuilder 
{
	/**
	 * @desc Constructs the menu item with the given shortcut object.
	 * @param s the shortcut object.
	 */
	public AbstractReportCellParentMenu(Shortcut s) 
	{
		super(s);
	}

	/**
	 * @desc Gets the JS code will be used later.
	 * @param context the TransformContext
	 * @return the JS code string
	 */
	protected String getJSCode(TransformContext context) 
	{
		// A null script makes the base createItem disable the item; the override below re-enables
		// it only when it has sub-items.
		return null;
	}

	/**
	 * @desc Creates the context menu item
	 * @return the context menu item, or null if it has no sub-menu items
	 */
	public ContextMenuItem createItem(TransformContext context) 
	{
		ContextMenuItem cxm = super.createItem(context);
		// The item is dropped entirely, returned as null, when there is no sub-menu or it is
		// empty, so callers must handle null.
		if (cxm.getSubMenu() != null && cxm.getSubMenu().getMenuSize() > 0)
		{
			cxm.setIsDisabled(false);
		}
		else
		{
			cxm = null;
		}
		return cxm;
	}
}
