/*
 * Supplies on-demand context menu builders for grid values, titles, headers, page-by titles and
 * graph areas, using the portlet variants from PortletReportCellDrill,
 * PortletReportPageByCellDrill and PortletReportGraphDrill. Each method creates a builder from the
 * factory's context and hands it the object it will read. Page-by title builders receive that
 * object through the constructor, and the others through a setter. Nothing is cached, so every
 * call returns a new builder.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.OnDemandContextMenuBuilder;
import com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenuBuilderFactory;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTitle;

public class PortletOndemandContextMenuBuilderFactory extends OndemandContextMenuBuilderFactory {
	public PortletOndemandContextMenuBuilderFactory(TransformContext inContext) {
		super(inContext);
	}
	
    /** {@inheritDoc}
     * @see com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenuBuilderFactory#newRowValueMenuBuilder(com.ralrerix.web.objects.WebReportGrid)
     */
    public OnDemandContextMenuBuilder newRowValueMenuBuilder(final WebReportGrid inGrid) {
    	PortletReportCellDrill.RowValueDrillContextMenuBuilder drillMenuBuilder = new PortletReportCellDrill.RowValueDrillContextMenuBuilder(getContext());
    	// A null grid is accepted here and leaves the builder with a null drill map.
    	drillMenuBuilder.setWebDrillMap( (inGrid != null) ? inGrid.getDrillMap() : null);
    	return drillMenuBuilder;    	
    }
    
    public OnDemandContextMenuBuilder newTitleDrillMenuBuilder(final WebTitle inWebTitle) {
    	PortletReportCellDrill.TitleDrillContextMenuBuilder drillMenuBuilder = new PortletReportCellDrill.TitleDrillContextMenuBuilder(getContext());    	    
	    drillMenuBuilder.setWebTitle(inWebTitle);
	    return drillMenuBuilder;
    }
    
    public OnDemandContextMenuBuilder newHeaderDrillMenuBuilder(final WebHeader inWebHeader) {
    	PortletReportCellDrill.HeaderDrillContextMenuBuilder drillMenuBuilder = new PortletReportCellDrill.HeaderDrillContextMenuBuilder(getContext());
    	drillMenuBuilder.setWebHeader(inWebHeader);
    	return drillMenuBuilder;
    }
    
    public OnDemandContextMenuBuilder newPagebyTitleDrillMenuBuilder(final WebTitle inWebTitle) {
        return new PortletReportPageByCellDrill.PortletTitleDrillContextMenuBuilder(getContext(), inWebTitle);
    }
    
    public OnDemandContextMenuBuilder newGraphAreaMenuBuilder(final WebGraphArea inGraphArea) {
    	PortletReportGraphDrill.GraphAreaContextMenuBuilder builder = new PortletReportGraphDrill.GraphAreaContextMenuBuilder(getContext());
        builder.setGraphArea(inGraphArea);
        return builder;
    }

    /** {@inheritDoc}
     * @see com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenuBuilderFactory#getContext()
     */
    @Override
    protected TransformContext getContext() {
        // Only delegates to the parent; because it is declared here, classes in this package can
        // call it.
        return super.getContext();
    }	
}
