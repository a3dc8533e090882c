/*
 * Replaces the title drill context menu builder with a portlet subclass whose drill items get a
 * show script from PortletReportCellDrill.getShowJSToGenerateDrillSubMenu. The hook reads the
 * page-by unit from the transform context and passes it to the builder. The builder lets the
 * inherited addDrillMenuItem make each item before decorating it.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.ComposedContextMenuBuilder;
import com.ralrerix.web.app.transforms.contextmenus.ReportPageByCellDrill;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebTitle;

public class PortletReportPageByCellDrill extends ReportPageByCellDrill {
	public PortletReportPageByCellDrill(Shortcut elem) {
		super(elem);
	}

	protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext tctx) {
		PageByUnit pbu = getPageByUnit(tctx);
		TitleDrillContextMenuBuilder builder = new PortletTitleDrillContextMenuBuilder(tctx, pbu);
		return builder;
	}
	
	public static class PortletTitleDrillContextMenuBuilder extends ReportPageByCellDrill.TitleDrillContextMenuBuilder {
		public PortletTitleDrillContextMenuBuilder(TransformContext rtx, PageByUnit pbu) {
			super(rtx, pbu);
		}
		
		/**
		 * Builds from a title rather than a page-by unit; getComposedContextMenuBuilder here uses
		 * only the page-by form.
		 */
		public PortletTitleDrillContextMenuBuilder(TransformContext rtx, WebTitle gt) {
			super(rtx, gt);
		}

		protected ContextMenuItem addDrillMenuItem(WebDrillPath remount, ContextMenu menu,	boolean addAsSubMenu) {
			ContextMenuItem drillMenuItem = super.addDrillMenuItem(remount, menu, addAsSubMenu);
		
			// Null items pass through undecorated. addAsSubMenu goes to the script builder in the
			// slot where the graph drill passes suppressDuplicates.
			if (drillMenuItem != null) {
				drillMenuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(menu.getManagerName(), drillMenuItem.getName(), drillMenuItem.getJSCode(), addAsSubMenu));
			}
			
			return drillMenuItem;
		}

	}
}
