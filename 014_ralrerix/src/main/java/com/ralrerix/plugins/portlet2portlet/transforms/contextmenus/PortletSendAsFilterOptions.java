/*
 * Adds a report-cell menu item that is enabled only when the cell can filter on its selection, and
 * whose show script calls mstrPortlet.generateSendAsFilterSubMenu.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.AbstractReportCellContextMenuItemBuilder;

public class PortletSendAsFilterOptions extends AbstractReportCellContextMenuItemBuilder {
	public PortletSendAsFilterOptions(Shortcut shortcut) {
		super(shortcut);
	}

	protected boolean isActionEnabled(TransformContext tctx) {
		return getCell(tctx).canFilterOnSelection();
	}

	public ContextMenuItem createItem(TransformContext tctx) {
		ContextMenuItem menuItem = super.createItem(tctx);

		// With manager name m1 and item name i2 the script is
		// mstrPortlet.generateSendAsFilterSubMenu('m1','i2');.
		menuItem.showItem(new StringBuilder("")
				.append("mstrPortlet.generateSendAsFilterSubMenu('")
				.append(tctx.getContextMenuManager().getMenu().getManagerName())
				.append("','")
				.append(menuItem.getName())
				.append("');")
				.toString());

		// Sets the item enabled after the base builder has created it.
		menuItem.setIsDisabled(false);
		
		return menuItem;
	}

	/**
	 * @return the onclick script of this item's definition
	 */
	protected String getJSCode(TransformContext tctx) {
		return getDefinition().getOnclick();
	}

	public String getItemKey(TransformContext tctx) {
		return getDefinition().getName();
	}
}
