/*
 * Builds a drill context menu item for a layout transform from the hyperlinks it holds. Each
 * link's object list is split on commas, and each object gets its own entry that runs the viewer's
 * command exec with 'drill' or 'drillNW' and the link's key. Each entry also gets a script that
 * queries the viewer for drill paths on that object. isActionEnabled always returns true, so only
 * the empty-submenu check decides whether an item appears.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.RWHyperLinkObjectLinks;
import com.ralrerix.web.app.transforms.RWLayoutTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public class RWDrill extends ContextMenu.DefaultContextMenuItemBuilder {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.RWDrill";

	public RWDrill(Shortcut shortcut) {
		super(shortcut);
	}

	/**
	 * The cast requires the context's transform to be an RWLayoutTransform; any other transform
	 * throws ClassCastException.
	 */
	protected RWLayoutTransform getTransform(TransformContext context) {
		return (RWLayoutTransform) context.getTransform();
	}
	
	@Override
	public ContextMenuItem createItem(TransformContext context) {
		RWLayoutTransform transform = getTransform(context);
		
		ContextMenuItem menuItem = super.createItem(context);
		
		menuItem.setImageType(7);
		
		ContextMenu subMenu = context.getContextMenuManager().getMenu();
		
		String js = "ralrerix.bone('rwb_viewer').commands.exec";
		
		HashList links = transform.getHyperLinks();
		
		// The key and the link object are read from the same index of the HashList, so they always
		// belong together.
		for (int i = 0; i < links.size(); i++) {
			String key = (String) links.getKey(i);
			RWHyperLinkObjectLinks linkObj = (RWHyperLinkObjectLinks) links.get(i);
			
			String obj = linkObj.getObjectForLink();
			
			// The new-window flag picks 'drillNW' over 'drill'; both paths add one entry per
			// object. A list of "a,b" gives two entries that share the key.
			if (linkObj.getNewWindow()) {
				for (String objId : obj.split(",")) {
					subMenu.addItem(linkObj.getLinkName(objId), js, "'drillNW', '" + key + "'").showItem("ralrerix.bone('rwb_viewer').commands.queryEnabled('showDrillPaths', '" + objId + "');");
				}
			} else {
				for (String objId : obj.split(",")) {
					subMenu.addItem(linkObj.getLinkName(objId), js, "'drill', '" + key + "'").showItem("ralrerix.bone('rwb_viewer').commands.queryEnabled('showDrillPaths', '" + objId + "');");
				}
			}
				
		}		
		
		menuItem.setSubMenu(subMenu);
		
		// With no links or no objects the submenu stays empty and null is returned, so no drill
		// item is shown.
		if (menuItem.getSubMenu() != null && menuItem.getSubMenu().getMenuSize()>0) {
			menuItem.setIsDisabled(false);
			return menuItem;
		}
		else {
			return null;
		}
	}

	@Override
	protected boolean isActionEnabled(TransformContext ctx) {
		return true;
	}
}
