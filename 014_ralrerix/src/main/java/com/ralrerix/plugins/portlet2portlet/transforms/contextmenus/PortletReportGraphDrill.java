/*
 * Swaps in a graph-area context menu builder whose drill items carry a portlet show script.
 * getComposedContextMenuBuilder hands the nested builder to the inherited drill logic. Its
 * addDrillMenuItem lets the parent class create each item first. It then attaches a script from
 * PortletReportCellDrill.getShowJSToGenerateDrillSubMenu, built from the menu's manager name, the
 * item's name, its JS code and the suppressDuplicates flag.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.ComposedContextMenuBuilder;
import com.ralrerix.web.app.transforms.contextmenus.ReportGraphDrill;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGraphArea;

public class PortletReportGraphDrill extends ReportGraphDrill {
	public PortletReportGraphDrill(Shortcut elem) {
		super(elem);
	}

	/**
	 * Builds a new builder bound to the given context on each call.
	 */
	protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext tctx) {
		GraphAreaContextMenuBuilder result = null;
		result = new GraphAreaContextMenuBuilder(tctx);
		return result;
	}
	
	public static class GraphAreaContextMenuBuilder extends ReportGraphDrill.GraphAreaContextMenuBuilder {
		public GraphAreaContextMenuBuilder(TransformContext tctx) {
			super(tctx);
		}

		protected ContextMenuItem addDrillMenuItem(WebDrillPath remount, ContextMenu menu, boolean suppressDuplicates) {
				ContextMenuItem drillMenuItem = super.addDrillMenuItem(remount, menu, suppressDuplicates);
			
				// A null item from the inherited method is returned as is, with no script
				// attached.
				if (drillMenuItem != null) {
					drillMenuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(menu.getManagerName(), drillMenuItem.getName(), drillMenuItem.getJSCode(), suppressDuplicates));
				}
				
				return drillMenuItem;
			}

		protected void setGraphArea(WebGraphArea webGraphArea) {
			super.setGraphArea(webGraphArea);
		}
		
	}
}
