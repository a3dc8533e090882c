/*
 * Builds the drill item for a page-by title. The submenu comes from a TitleDrillContextMenuBuilder
 * made around the title of the context's page-by unit. The item is returned only when that submenu
 * has entries or the builder reports drill paths. getPageByDrillMenuBuilder makes a new builder on
 * each call, so the validity check, submenu generation and on-demand setup each use their own
 * instance.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebTitle;

public class ReportPageByCellDrill extends AbstractPagebyContextMenuItemBuilder {

	private static final String CLASS_NAME = ReportPageByCellDrill.class.getName();

	public ReportPageByCellDrill(Shortcut id) {
		super(id);
	}

	public boolean isActionEnabled(TransformContext context) {
		// Disabled when there is no page-by unit or the builder is invalid; validity needs a
		// title, the right-click drill feature and the parent's checks.
		if (getPageByUnit(context) == null) {
			return false;
		}
		if (!getComposedContextMenuBuilder(context).isValid()) {
			return false;
		}
		return true;
	}

	public ContextMenuItem createItem(TransformContext context) {
		// The item is enabled explicitly and gets on-demand properties when it has something to
		// drill; otherwise null is returned so the item is left out of the menu.
		ContextMenuItem item = super.createItem(context);
		item.setSubMenu(generateSubMenu(context));
		if (itemHasSubMenus(item, context)) {
			item.setIsDisabled(false);
			setOndemandProperties(item, context);
			return item;
		}
		return null;
	}

	protected boolean itemHasSubMenus(ContextMenuItem item, TransformContext context) {
		// A non-empty submenu is enough; an empty or missing one falls back to whether the title
		// builder has drill paths.
		boolean hasSubMenu = (item.getSubMenu() != null) && (item.getSubMenu().getMenuSize() > 0);
		if (hasSubMenu) {
			return hasSubMenu;
		}
		return getPageByDrillMenuBuilder(context).hasDrillPaths();
	}

	public ContextMenu generateSubMenu(TransformContext context) {
		ComposedContextMenuBuilder builder = getComposedContextMenuBuilder(context);
		// Iframe mode must be set on the builder before the submenu is generated.
		builder.setIframeEnabled(true);
		return builder.generateSubMenu();
	}

	protected void setOndemandProperties(ContextMenuItem menuItem, TransformContext context) {
		// Stops early when on-demand drilling is disabled or the title builder has no advanced
		// drill menu.
		if (ReportCellDrill.AbstractDrillContextMenuBuilder.isOndemandDrillingDisabled()) {
			return;
		}
		ReportCellDrill.AbstractDrillContextMenuBuilder builder = getPageByDrillMenuBuilder(context);
		if (!builder.isAdvancedDrillMenuAvailable()) {
			return;
		}
		ReportCellDrill.setOndemandProperties(menuItem, builder);
	}

	private ReportCellDrill.AbstractDrillContextMenuBuilder getPageByDrillMenuBuilder(TransformContext context) {
		PageByUnit unit = getPageByUnit(context);
		return new TitleDrillContextMenuBuilder(context, unit);
	}

	protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context) {
		return getPageByDrillMenuBuilder(context);
	}

	/**
	 * Drill builder over one WebTitle; a null unit or title leaves webTitle null, which makes
	 * canDrill false and the drill map null.
	 */
	public static class TitleDrillContextMenuBuilder extends ReportCellDrill.AbstractDrillContextMenuBuilder {
		private static final String CLASS_NAME = TitleDrillContextMenuBuilder.class.getName();

		private WebTitle webTitle;

		public TitleDrillContextMenuBuilder(TransformContext context, PageByUnit unit) {
			this(context, unit != null ? unit.getTitle() : null);
		}

		public TitleDrillContextMenuBuilder(TransformContext context, WebTitle webTitle) {
			super(context);
			this.webTitle = webTitle;
		}

		protected WebTitle getWebTitle() {
			return this.webTitle;
		}

		protected WebDrillMap getWebDrillMap() {
			if ((getWebTitle() != null) && (getWebTitle().getDrillMap() != null)) {
				return getWebTitle().getDrillMap();
			}
			return null;
		}

		protected boolean shouldIncludeDrillPath(WebDrillPath drillPath) {
			boolean shouldIncludePath = super.shouldIncludeDrillPath(drillPath);
			return (shouldIncludePath);
		}

		private boolean isTemplateMetrics() {
			// A title of type 3 makes isCellMetric true and blocks the advanced drill menu.
			return (getWebTitle() != null) && (getWebTitle().getType() == 3);
		}

		public boolean isValid() {
			return (canDrill()) && (super.isValid());
		}

		protected boolean isCellMetric() {
			return isTemplateMetrics();
		}

		protected boolean isMetricDrillingEnabled() {
			// Metric drilling also needs the drill-metrics feature on top of the parent's rule.
			return (super.isMetricDrillingEnabled()) && (isFeatureAvailable("drill-metrics"));
		}

		protected boolean isRW() {
			return false;
		}

		/**
		 * Uses the path's display mode unless it is -1, then the view mode of a target ReportBean
		 * behind a PageByBean, and otherwise defaultMode.
		 */
		protected int getViewMode(WebDrillPath drillPath, int defaultMode) {
			int viewMode = defaultMode;
			if ((drillPath != null) && (drillPath.getDisplayMode() != -1)) {
				viewMode = drillPath.getDisplayMode();
			} else if ((getContext().getWebComponent() instanceof PageByBean)) {
				PageByBean webComponent = (PageByBean) getContext().getWebComponent();
				if ((webComponent.getTargetBean() != null) && ((webComponent.getTargetBean() instanceof ReportBean))) {
					viewMode = ((ReportBean) webComponent.getTargetBean()).getViewMode();
				}
			}
			return viewMode;
		}

		public boolean canDrill() {
			return (getWebTitle() != null) && (isFeatureAvailable("drill-right-mouse-click"));
		}

		boolean isDrillPathsInOldFormat() {
			ViewBean viewBean = null;
			// For a PageByBean the view bean comes from its target report bean; if that fails, a
			// warning is logged and false is returned. Any other component is cast straight to
			// ViewBean.
			WebComponent webComponent = getContext().getWebComponent();
			if ((webComponent instanceof PageByBean)) {
				ReportBean targetBean = (ReportBean) webComponent.getTargetBean();
				try {
					viewBean = targetBean.getViewBean();
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "isDrillPathsInOldFormat", "Could not get view bean from PageBy's target");
					return false;
				}
			} else {
				viewBean = (ViewBean) webComponent;
			}
			return ViewBeanTransformHelper.isDrillPathsInOldFormat(viewBean);
		}

		protected String getSubMenuName() {
			return ReportCellDrill.AbstractDrillContextMenuBuilder.getGridDrillDynamicMenuName(getWebTitle());
		}

		protected boolean isAdvancedDrillMenuAvailable() {
			// All four must hold: drilling is possible, the showDrillAdvanced flag is true,
			// grid-drill-advanced is on, and the title is not a template-metrics title.
			return canDrill() && (isTrue("showDrillAdvanced")) && (isFeatureAvailable("grid-drill-advanced")) && (!isTemplateMetrics());
		}
	}
}
