/*
 * Adds a line-colour item to a graph area's context menu. It appears only for a GraphAreaContext
 * with a graph area when both grid-graph-formatting and embedded-template-node are on. createItem
 * builds browser script that checks line-colour support for the area's object and series IDs and
 * submits the current line colour.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGraphTransformImpl;
import com.ralrerix.web.app.transforms.ReportGraphTransformImpl.GraphAreaContext;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.transform.Transform;

public class ReportGraphLine extends ContextMenu.DefaultContextMenuItemBuilder {

	public ReportGraphLine(Shortcut id) {
		super(id);
	}

	public boolean isItemAvailable(TransformContext context) {
		if (!(context instanceof GraphAreaContext)) {
			return false;
		}
		if (((GraphAreaContext) context).getWebGraphArea() == null) {
			return false;
		}
		if ((((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("grid-graph-formatting"))
				&& (((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("embedded-template-node"))) {
			return true;
		}
		return false;
	}

	/**
	 * The cast assumes a GraphAreaContext; isItemAvailable checks this before the call.
	 */
	protected Transform getTransform(TransformContext context) {
		return (ReportGraphTransformImpl) ((GraphAreaContext) context).getTransform();
	}

	/**
	 * Returns null for other context types; the graph area must be non-null because its IDs go
	 * into both scripts.
	 */
	public ContextMenuItem createItem(TransformContext context) {
		if ((context instanceof GraphAreaContext)) {
			WebGraphArea graphArea = ((GraphAreaContext) context).getWebGraphArea();
			ContextMenuItem item = super.createItem(context);

			// Whether the item is shown is decided in the browser by this expression.
			item.showItem("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').isSupported('CMlineColor', " + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ")");
			item.setJSCode("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').submitLineColor(e," + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ",'"
					+ ((GraphAreaContext) context).getLineColor() + "')");

			return item;
		}
		return null;
	}
}
