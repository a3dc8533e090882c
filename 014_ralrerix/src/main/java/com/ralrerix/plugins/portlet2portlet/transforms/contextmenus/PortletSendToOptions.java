/*
 * Supplies a context menu item whose show script asks mstrPortlet to generate a send-to submenu.
 * The item is offered only in folder and inbox list contexts.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractFolderTransform;
import com.ralrerix.web.app.transforms.InboxListXHTMLTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public class PortletSendToOptions extends ContextMenu.DefaultContextMenuItemBuilder {
	public PortletSendToOptions(Shortcut shortcut) {
		super(shortcut);
	}

	public ContextMenuItem createItem(TransformContext tctx) {
		ContextMenuItem menuItem = super.createItem(tctx);
		
		ContextMenu menu = tctx.getContextMenuManager().getMenu();

		String onclick = "";
		// Only the manager name is passed; with manager ctx the script is
		// mstrPortlet.generateSendToSubMenu('ctx');.
		onclick = "mstrPortlet.generateSendToSubMenu('" + menu.getManagerName() + "');";
		
		menuItem.showItem(onclick);

		return menuItem;
	}
	
	/**
	 * @return <code>true</code> if the context menu item should be included in the menu
	 *         <code>false</code> if the context menu item should should be omitted
	 */
	public boolean isItemAvailable(TransformContext tctx) {
		boolean available = false;
		
		// Folder contexts qualify only when they carry object info. Inbox contexts need both a
		// message and an event. Any other context type yields false.
		if (tctx instanceof AbstractFolderTransform.Context) {
			available = ((AbstractFolderTransform.Context) tctx).getWebObjectInfo() != null;
		} else if (tctx instanceof InboxListXHTMLTransform.Context) {
			InboxListXHTMLTransform.Context inboxContext = (InboxListXHTMLTransform.Context) tctx;
			
			available = inboxContext.getWebMessage() != null && inboxContext.getWebEvent() != null;
		} else {
			available = false;
		}
		
		return available;
	}
}
