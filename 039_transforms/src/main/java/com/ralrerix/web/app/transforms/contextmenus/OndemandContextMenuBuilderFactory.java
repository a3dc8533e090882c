/*
 * Creates on-demand context menu builders for row values, grid titles, headers, page-by titles and
 * graph areas, each bound to the transform context given at construction. Each method constructs a
 * new builder, hands it its target object through a setter or its constructor, and returns it as
 * an OnDemandContextMenuBuilder. Callers then only need to call populateOnDemand. The factory
 * holds no state besides the shared context, so one instance can serve any number of builders.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTitle;

public class OndemandContextMenuBuilderFactory {

	/**
	 * The transform context for generating the context menus. This indirectly
	 * provides access to the context menu manager
	 */
	private TransformContext transformContext;

	/**
	 * construct the OndemandContextMenuBuilderFactory
	 * 
	 * @param transformContext
	 */
	public OndemandContextMenuBuilderFactory(TransformContext transformContext) {
		this.transformContext = transformContext;
	}

	/**
	 * Construct a new RowValueDrillContextMenu Builder
	 * 
	 * @return the new ReportCellDrill.RowValueDrillContextMenuBuilder
	 */
	public OnDemandContextMenuBuilder newRowValueMenuBuilder(WebReportGrid grid) {
		ReportCellDrill.RowValueDrillContextMenuBuilder menuBuilder = new ReportCellDrill.RowValueDrillContextMenuBuilder(
				this.getContext());
		// A null grid gives the builder a null drill map instead of failing here.
		menuBuilder.setWebDrillMap((grid != null) ? grid.getDrillMap() : null);
		return menuBuilder;
	}

	/**
	 * Construct a new TitleDrillContextMenuBuilder
	 * 
	 * @return the new ReportCellDrill.TitleDrillContextMenuBuilder
	 */
	public OnDemandContextMenuBuilder newTitleDrillMenuBuilder(WebTitle webTitle) {
		ReportCellDrill.TitleDrillContextMenuBuilder menuBuilder = new ReportCellDrill.TitleDrillContextMenuBuilder(
				this.getContext());
		menuBuilder.setWebTitle(webTitle);
		return menuBuilder;
	}

	public OnDemandContextMenuBuilder newHeaderDrillMenuBuilder(
			WebHeader webHeader) {
		ReportCellDrill.HeaderDrillContextMenuBuilder menuBuilder = new ReportCellDrill.HeaderDrillContextMenuBuilder(
				this.getContext());
		menuBuilder.setWebHeader(webHeader);
		return menuBuilder;
	}

	public OnDemandContextMenuBuilder newPagebyTitleDrillMenuBuilder(
			WebTitle webTitle) {
		// Unlike the other builders, the page-by title builder takes its title through its
		// constructor rather than a setter.
		ReportPageByCellDrill.TitleDrillContextMenuBuilder menuBuilder = new ReportPageByCellDrill.TitleDrillContextMenuBuilder(
				this.getContext(), webTitle);
		return menuBuilder;
	}

	public OnDemandContextMenuBuilder newGraphAreaMenuBuilder(WebGraphArea webGaphArea) {
		ReportGraphDrill.GraphAreaContextMenuBuilder menuBuilder = new ReportGraphDrill.GraphAreaContextMenuBuilder(
				this.getContext());
		menuBuilder.setGraphArea(webGaphArea);
		return menuBuilder;
	}

	/**
	 * Every builder is created with the context this returns, so a subclass overriding it changes
	 * the context for all of them.
	 */
	protected TransformContext getContext() {
		return this.transformContext;
	}
}
