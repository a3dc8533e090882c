/*
 * Adds a font-colour item to a graph area's context menu. It is available only for a
 * GraphAreaContext with a graph area when both grid-graph-formatting and embedded-template-node
 * are on. createItem builds browser script that checks font-colour support for the area's object
 * and series IDs and submits the current font colour.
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

public class ReportGraphFont extends ContextMenu.DefaultContextMenuItemBuilder {

	public ReportGraphFont(Shortcut id) {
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
	 * The cast assumes a GraphAreaContext; isItemAvailable checks the type before calling this.
	 */
	protected Transform getTransform(TransformContext context) {
		return (ReportGraphTransformImpl) ((GraphAreaContext) context).getTransform();
	}

	/**
	 * Returns null for other context types; a null graph area would fail while building the script
	 * strings.
	 */
	public ContextMenuItem createItem(TransformContext context) {
		if ((context instanceof GraphAreaContext)) {
			WebGraphArea graphArea = ((GraphAreaContext) context).getWebGraphArea();
			ContextMenuItem item = super.createItem(context);

			// The browser evaluates this expression to decide whether to show the item for this
			// object and series.
			item.showItem("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').isSupported('CMfontColor', " + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ")");
			item.setJSCode("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').submitFontColor(e," + graphArea.getObjectID() + "," + graphArea.getSeriesID() + ",'"
					+ ((GraphAreaContext) context).getFontColor() + "')");

			return item;
		}
		return null;
	}
}
