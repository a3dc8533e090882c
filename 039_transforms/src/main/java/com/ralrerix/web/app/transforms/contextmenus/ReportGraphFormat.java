/*
 * Adds the graph format editor item to a graph area's context menu. It is available for a
 * GraphAreaContext with a graph area only when show-graph-format-editor and embedded-template-node
 * are on. createItem writes script that opens the format editor for the area's object and series.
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

public class ReportGraphFormat extends ContextMenu.DefaultContextMenuItemBuilder {

	public ReportGraphFormat(Shortcut id) {
		super(id);
	}

	public boolean isItemAvailable(TransformContext context) {
		if (!(context instanceof GraphAreaContext)) {
			return false;
		}
		if (((GraphAreaContext) context).getWebGraphArea() == null) {
			return false;
		}
		// Unlike the colour items, this gate uses show-graph-format-editor rather than
		// grid-graph-formatting.
		if (!((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("show-graph-format-editor")) {
			return false;
		}
		if (((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("embedded-template-node")) {
			return true;
		}
		return false;
	}

	protected Transform getTransform(TransformContext context) {
		return (ReportGraphTransformImpl) ((GraphAreaContext) context).getTransform();
	}

	public ContextMenuItem createItem(TransformContext context) {
		if ((context instanceof GraphAreaContext)) {
			WebGraphArea graphArea = ((GraphAreaContext) context).getWebGraphArea();
			ContextMenuItem item = super.createItem(context);

			// The last script argument is 2 when grid-graph-formatting is on and 1 otherwise, so
			// the client knows which formatting mode applies.
			int web = 1;
			if (((ReportGraphTransformImpl) getTransform(context)).isFeatureAvailable("grid-graph-formatting")) {
				web = 2;
			}
			item.setJSCode("ralrerix.bone('" + ((GraphAreaContext) context).getBoneID() + "').submitGraphFormat(" + graphArea.getObjectID() + "," + graphArea.getSeriesID() + "," + web + ");");

			return item;
		}
		// Null for any context that is not a GraphAreaContext.
		return null;
	}
}
