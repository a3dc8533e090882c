/*
 * Adds a fill-colour item to a graph area's context menu. isItemAvailable shows it only for a
 * GraphAreaContext with a graph area when both grid-graph-formatting and embedded-template-node
 * are on. createItem then attaches browser script that checks whether the area supports fill
 * colour and submits the current fill and gradient values.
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

public class ReportGraphFill extends ContextMenu.DefaultContextMenuItemBuilder {

	public ReportGraphFill(Shortcut id) {
		super(id);
	}

	public boolean isItemAvailable(TransformContext context) {
		if (!(context instanceof GraphAreaContext)) {
			return false;
		}
		if (((GraphAreaContext) context).getWebGraphArea() == null) {
			return false;
		}
		if (((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("grid-graph-formatting")) {
			if (((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("embedded-template-node")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The cast assumes a GraphAreaContext, so callers must check the context type first, as
	 * isItemAvailable does before calling it.
	 */
	protected Transform getTransform(TransformContext context) {
		return (ReportGraphTransformImpl) ((GraphAreaContext) context).getTransform();
	}

	/**
	 * Returns null for any other context type; the graph area must be non-null because its object
	 * and series IDs are written into the script.
	 */
	public ContextMenuItem createItem(TransformContext context) {
		if ((context instanceof GraphAreaContext)) {
			WebGraphArea graphArea = ((GraphAreaContext) context).getWebGraphArea();
			ContextMenuItem item = super.createItem(context);

			// Visibility is decided in the browser by this script expression, not on the server.
			item.showItem("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').isSupported('CMfillColor', " + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ")");
			item.setJSCode("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').submitFillColor(e," + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ",'"
					+ ((GraphAreaContext) context).getFillColor() + "','" + ((GraphAreaContext) context).getGradientCmd() + "')");

			return item;
		}
		return null;
	}
}
