/*
 * Builds the right-click drill item for a graph area in a report. The outer class decides whether
 * drilling is on from the graph area and feature flags. It hands submenu building to
 * GraphAreaContextMenuBuilder, which reads the drill map of the graph area held by a
 * GraphAreaContext. The builder turns each drill path into an argument string for a client-side
 * JavaScript function chosen by isRW. On-demand menu properties are set only when on-demand
 * drilling is not disabled and the advanced drill menu is available.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGraphTransformImpl;
import com.ralrerix.web.app.transforms.ReportGraphTransformImpl.GraphAreaContext;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.ViewDisplayModeHelper;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.Transform;

public class ReportGraphDrill extends ReportCellDrill {

	public ReportGraphDrill(Shortcut id) {
		super(id);
	}

	/**
	 * A new builder is made on every call, so nothing is cached between calls; the builder's
	 * constructor takes the graph area from the context itself.
	 */
	protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context) {
		WebGraphArea graphArea = null;
		return new GraphAreaContextMenuBuilder(context);
	}

	public String getItemKey(TransformContext context) {
		return null;
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		// Drilling needs a GraphAreaContext with a drillable area and both the graph-drill and
		// right-click drill features; a metric area also needs drill-metrics, so a drillable
		// metric area with drill-metrics off gives false.
		if (!(context instanceof GraphAreaContext)) {
			return false;
		}
		WebGraphArea graphArea = ((GraphAreaContext) context).getWebGraphArea();
		if (graphArea == null) {
			return false;
		}
		boolean isAvailable = graphArea.isDrillable() && isFeatureAvailable(context, "graph-drill") && isFeatureAvailable(context, "drill-right-mouse-click");
		if (isAvailable && graphArea.isMetric()) {
			return isFeatureAvailable(context, "drill-metrics");
		}
		return isAvailable;
	}

	public boolean isItemAvailable(TransformContext context) {
		// Whether the item shows follows whether the action is enabled, so both use the same
		// feature and graph-area checks.
		return isActionEnabled(context);
	}

	@Override
	protected void setOndemandMenuItemProperties(ContextMenuItem menuItem, TransformContext context) {
		if (ReportCellDrill.AbstractDrillContextMenuBuilder.isOndemandDrillingDisabled()) {
			return;
		}
		ComposedContextMenuBuilder builder = getComposedContextMenuBuilder(context);
		// The cast is guarded because getComposedContextMenuBuilder is overridable and may return
		// another builder type.
		if (((builder instanceof GraphAreaContextMenuBuilder)) && (((GraphAreaContextMenuBuilder) builder).isAdvancedDrillMenuAvailable())) {
			setOndemandProperties(menuItem, (AbstractDrillContextMenuBuilder) builder);
		}
	}

	protected Transform getTransform(TransformContext context) {
		return context.getTransform();
	}

	/**
	 * Returns null when there is no transform or the transform lacks the named parameter, so
	 * callers must handle null.
	 */
	protected FormalParameter getFormalParameter(TransformContext context, String parameterName) {
		FormalParameter param = null;
		Transform transform = context.getTransform();
		if ((transform != null) && (transform.getFormalParams().containsFormalParameter(parameterName))) {
			param =  transform.getFormalParams().getFormalParameter(parameterName);
		}
		return param;
	}

	/**
	 * The context's web component answers feature checks, but only when a transform exists; with
	 * no transform every feature reads as unavailable, which also makes isActionEnabled false.
	 */
	protected boolean isFeatureAvailable(TransformContext context, String feature) {
		if (getTransform(context) != null) {
			return context.getWebComponent().isFeatureAvailable(feature);
		}
		return false;
	}

	protected boolean shuoldAddExtraSubMenuOptions(TransformContext context) {
		return false;
	}

	/**
	 * Drill submenu builder bound to one graph area; the area is set only for a GraphAreaContext
	 * and otherwise stays null until setGraphArea is called.
	 */
	public static class GraphAreaContextMenuBuilder extends AbstractDrillContextMenuBuilder {
		private WebGraphArea _graphArea;

		public GraphAreaContextMenuBuilder(TransformContext context) {
			super(context);
			if ((context instanceof GraphAreaContext)) {
				_graphArea = ((GraphAreaContext) context).getWebGraphArea();
			}
		}

		/**
		 * Null when there is no graph area or no drill map; getSubMenuName, getMoreOptionsArgs and
		 * getSubMenu all treat null as nothing to drill.
		 */
		public WebDrillMap getWebDrillMap() {
			if ((getGraphArea() != null) && (getGraphArea().getDrillMap() != null)) {
				return getGraphArea().getDrillMap();
			}
			return null;
		}

		protected String getSubMenuName() {
			WebDrillMap drillMap = getWebDrillMap();
			if (drillMap != null) {
				// Axis 1 at position 3 gives "graphDrill1+3", so each drill map position gets its
				// own dynamic menu name.
				return "graphDrill" + drillMap.getAxis() + "+" + drillMap.getPosition();
			}
			return null;
		}

		protected boolean shouldIncludeDrillPath(WebDrillPath drillPath) {
			boolean shouldIncludePath = super.shouldIncludeDrillPath(drillPath);
			// Drill types 6 and 7 also need the drill-metrics feature; all other types keep the
			// parent's decision.
			if ((drillPath.getDrillType() == 6) || (drillPath.getDrillType() == 7)) {
				return shouldIncludePath && isFeatureAvailable("drill-metrics");
			}
			return shouldIncludePath;
		}

		protected boolean isAdvancedDrillMenuAvailable() {
			return ((getContext() instanceof GraphAreaContext)) && (canDrillAdvanced());
		}
		
		protected WebTitle getWebTitle() {
			return null;
		}

		boolean canDrillAdvanced() {
			return isFeatureAvailable("grid-drill-advanced");
		}

		public boolean canDrill() {
			return getGraphArea().isDrillable();
		}

		String getDrillKey(WebDrillPath drillPath) {
			return drillPath.getKey();
		}

		/**
		 * Display mode comes from the path unless it is -1, then from the view bean's view mode,
		 * else stays -1; key "k1" with mode 2 gives "'k1','2'", and RW mode appends a third quoted
		 * drill-within value.
		 */
		protected String getDrillParameters(WebDrillPath drillPath, boolean separateWindow) {
			int displayMode = -1;
			if (drillPath == null) {
				return "";
			}
			if (drillPath.getDisplayMode() != -1) {
				displayMode = drillPath.getDisplayMode();
			} else if ((getContext() != null) && ((getContext().getWebComponent() instanceof ViewBean))) {
				displayMode = ViewDisplayModeHelper.view2DisplayMode(((ViewBean) getContext().getWebComponent()).getViewMode());
			}
			if (isRW()) {
				String drillWithin = getDrillWithin(drillPath, separateWindow);
				return "'" + drillPath.getKey() + "','" + displayMode + "','" + drillWithin + "'";
			}
			return "'" + drillPath.getKey() + "','" + displayMode + "'";
		}

		protected String getJavaScriptFunction() {
			// RW mode and grid mode call different client functions with the argument lists built
			// by getDrillParameters.
			return isRW() ? "rwGraphDCM" : "graphDCM";
		}

		/**
		 * Produces "axis,position", for example "1,3", or an empty string when there is no drill
		 * map.
		 */
		protected String getMoreOptionsArgs() {
			StringBuilder buffer = new StringBuilder();
			WebDrillMap drillMap = getWebDrillMap();
			if (drillMap != null) {
				buffer.append(String.valueOf(drillMap.getAxis())).append(",");
				buffer.append(String.valueOf(drillMap.getPosition()));
			}
			return buffer.toString();
		}

		protected void setGraphArea(WebGraphArea graphArea) {
			_graphArea = graphArea;
		}

		protected WebGraphArea getGraphArea() {
			return _graphArea;
		}

		protected ContextMenu getSubMenu() {
			// The submenu is looked up from the context menu manager by getSubMenuName and cached
			// in _subMenu; with no drill map it stays null and the lookup is tried again on the
			// next call.
			if ((_subMenu == null) && (getWebDrillMap() != null)) {
				_subMenu = getContext().getContextMenuManager().getDynamicMenu(getSubMenuName());
			}
			return _subMenu;
		}
	}
}
