/*
 * Builds a context menu item whose submenu lists the hyperlinks of an RWLayoutTransform.
 * createItem walks each hyperlink container the transform returns and adds one submenu entry per
 * link that passes the JavaScript-in-URL check. Each entry runs the viewer's execLink command with
 * the link's index. The context menu manager's menu becomes the submenu, and when that menu is
 * empty createItem returns null instead of an item.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.RWLayoutTransform;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.Iterator;

public class TextHyperLinkNavigation extends ContextMenu.DefaultContextMenuItemBuilder
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.RWDrill";

	public TextHyperLinkNavigation(Shortcut action)
	{
		super(action);

	}

	/**
	 * Always enabled; whether the item appears at all depends on createItem finding links.
	 */
	protected boolean isActionEnabled(TransformContext tcx)
	{
		return true;
	}

	/**
	 * Plain cast, so a transform of any other type throws ClassCastException.
	 */
	protected RWLayoutTransform getTransform(TransformContext tcx)
	{
		RWLayoutTransform transform = (RWLayoutTransform) tcx.getTransform();

		return transform;
	}

	public ContextMenuItem createItem(TransformContext tcx)
	{
		RWLayoutTransform transform = getTransform(tcx);

		ContextMenuItem item = super.createItem(tcx);
		item.setImageType(7);

		// Entries are added to the menu held by the context menu manager, and that same menu
		// object is attached as the submenu further down.
		ContextMenu webMenu = tcx.getContextMenuManager().getMenu();

		// create the submenu with the hyperlinks of the transform
		String rwbName = "ralrerix.bone('rwb_viewer').commands.exec";
		Iterator iter = transform.getWebHyperLinks();

		while (iter.hasNext())
		{
			WebHyperLinkContainer hlc = (WebHyperLinkContainer) iter.next();

			WebHyperLinks hyperLinks = null;
			try
			{
				hyperLinks = hlc.getHyperLinks();
			}
			catch (WebObjectsException e)
			{
				// ignored, the container is skipped
			}

			if (hyperLinks == null)
			{
				continue;
			}

			for (int j = 0; j < hyperLinks.size(); j++)
			{
				WebHyperLink hl = hyperLinks.get(j);
				WebComponent webComp = tcx.getWebComponent();
				
				// bean stays null when the component is not an RWBean, and is passed to the check
				// as null.
				RWBean bean = null;
				if(webComp instanceof RWBean)
				{
					bean = (RWBean)webComp;
				}
				if(!RWTransformHelper.isJavascriptInUrlAllowed(hl.getURL(), bean))
				{
					continue;
				}	
				ContextMenuItem sub = new ContextMenuItem(hl.getDisplayText());

				// j is the link's position within its own container, so links in different
				// containers can share an index. For example, the third link gives
				// "ralrerix.bone('rwb_viewer').commands.exec('execLink',{index:2});".
				String args = "'execLink',{index:" + j + "}";
				sub.setJSCode(rwbName + "(" + args + ");");
				// The show condition asks the viewer's queryEnabled about 'showLinkPaths' for this
				// container's key; the cast assumes every container is an RWUnitDef.
				sub.showItem("ralrerix.bone('rwb_viewer').commands.queryEnabled" + "('showLinkPaths'," +"'"+ ((RWUnitDef)hlc).getKey() +"'"+")" + ";");
				
				webMenu.addItem(sub);
			}
		}

		item.setSubMenu(webMenu);

		// A submenu with no entries yields null, so no empty item is added.
		if (item.getSubMenu() == null || item.getSubMenu().getMenuSize() <= 0)
			return null;

		item.setIsDisabled(false);

		return item;
	}

}
