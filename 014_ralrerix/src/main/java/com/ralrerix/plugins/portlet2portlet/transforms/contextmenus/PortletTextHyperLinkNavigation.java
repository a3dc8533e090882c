/*
 * Builds a hyperlink navigation item whose submenu lists the hyperlinks of the containers the
 * layout transform reports. Each entry's show script runs mstrPortlet.generateHyperLinkSubMenu
 * only when the viewer reports showLinkPaths enabled for the container's key, and passes it an
 * execLink command for that link. When the resulting submenu is empty, createItem returns null.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.RWLayoutTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.TextHyperLinkNavigation;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.Iterator;

public class PortletTextHyperLinkNavigation extends TextHyperLinkNavigation {
	public PortletTextHyperLinkNavigation(Shortcut elem) {
		super(elem);
	}
	
	@SuppressWarnings("unchecked")
	public ContextMenuItem createItem(TransformContext tctx) {
		RWLayoutTransform rwt = getTransform(tctx);
		ContextMenuItem ci = super.createItem(tctx, null);

		ci.setImageType(7);

		// This one menu receives every entry and is then attached as the item's submenu.
		ContextMenu hyperlinkMenu = tctx.getContextMenuManager().getMenu();

		String onClickPrefix = new StringBuilder("")
			.append("ralrerix.bone('rwb_viewer').commands.exec")
			.toString();

		for (Iterator it = rwt.getWebHyperLinks(); it.hasNext();) {
			WebHyperLinkContainer webHyperLinkContainer = (WebHyperLinkContainer) it.next();

			WebHyperLinks webHyperlinks = null;
			// Containers whose links can't be read, whether by exception or null, are skipped.
			try {
				webHyperlinks = webHyperLinkContainer.getHyperLinks();
			} catch (WebObjectsException e) {
			}

			if (webHyperlinks == null) {
				continue;
			}

			for (int i = 0; i < webHyperlinks.size(); i++) {
				WebHyperLink webHyperLink = webHyperlinks.get(i);
				ContextMenuItem item = new ContextMenuItem(webHyperLink.getDisplayText());
				// The index restarts at 0 for each container; the second link gives
				// ralrerix.bone('rwb_viewer').commands.exec('execLink',{index:1});.
				String onClickSuffix = "'execLink',{index:" + i + "}";
				String onClick = new StringBuilder("")
					.append(onClickPrefix)
					.append("(")
					.append(onClickSuffix)
					.append(");")
					.toString();

				StringBuilder scriptToGenerateHyperlinkDrillPathsSubMenu = new StringBuilder("");

				// The && makes submenu generation depend on queryEnabled for the container's key,
				// which is read after casting the container to RWUnitDef.
				scriptToGenerateHyperlinkDrillPathsSubMenu
					.append("ralrerix.bone('rwb_viewer').commands.queryEnabled('showLinkPaths','")
					.append(((RWUnitDef) webHyperLinkContainer).getKey())
					.append("') && ");

				// onClick is wrapped in double quotes because it contains single quotes.
				scriptToGenerateHyperlinkDrillPathsSubMenu
					.append("mstrPortlet.generateHyperLinkSubMenu('")
					.append(hyperlinkMenu.getManagerName())
					.append("','")
					.append(item.getName())
					.append("',\"")
					.append(onClick)
					.append("\");");
		
				item.showItem(scriptToGenerateHyperlinkDrillPathsSubMenu.toString());
		
				hyperlinkMenu.addItem(item);
			}
		}
		
		ci.setSubMenu(hyperlinkMenu);

		// A missing or empty submenu returns null instead of an item with nothing under it.
		if (ci.getSubMenu() == null || ci.getSubMenu().getMenuSize() <= 0) {
			return null;
		}

		ci.setIsDisabled(false);
		
		return ci;
	}
}
