package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The Transform that displays a report in the Grid-Graph mode
 * <br>
 * Extends the AbstractReportDataTransform and implements the render* methods that can be used to render
 * the grid and the graph in a same Java file.
 */
public class ReportGridGraphTransformImpl extends AbstractReportDataTransform {

	/**
	 * In this mode, grid and graph are shown together.
	 * This property is used as the name of the grid style for
	 * grid in Grid-Graph mode.
	 */
	protected FormalParameter gridStyle = addFormalParameter("gridStyle",
															 1,
															 "ReportGridStyle-ForGridGraphMode",
															 "This is the name of the style for the grid if we want to show the grid along with the graph.");
	/**
	 * Created in the constructor, not here.
	 */
	protected FormalParameter outlineGridStyle;
	
	
	/**
	 * This is the name of the style for the graph if we want to show the grid
	 * along with the Graph.
	 */
	protected FormalParameter graphStyle;
	
	
	/**
	 * This parameter is used to decide whether the graph is shown before or after the grid. 
	 * @deprecated It's now recommended to modify the layout-xml to decide where to position the grid
	 */
	@Deprecated
	protected FormalParameter showGraphBeforeGrid ;
	
	
	
	/**
	 * Constructor
	 */
	public ReportGridGraphTransformImpl() {
		// gridStyle was created by its field initializer, which has already run.
		setAnnotation(gridStyle, FormalParameterAnnotation.USABLE);
	
		outlineGridStyle = addFormalParameter("outlineGridStyle",
														 1,
														 "ReportOutlineModeStyle-ForGridGraphModee",
														 "This is the name of the style for the grid if we want to show the grid in outline mode along with the graph.");
		setAnnotation(outlineGridStyle, FormalParameterAnnotation.USABLE);
		
		graphStyle = addFormalParameter("graphStyle",
										1,
										"ReportGraphStyle-ForGridGraphMode",
										"This is the name of the style for the graph if we want to show the grid along with the graph.");
		setAnnotation(graphStyle, FormalParameterAnnotation.USABLE);
		
		// Defaults to true, so the graph comes first unless this is set otherwise.
		showGraphBeforeGrid = addFormalParameter("showGraphBeforeGrid",
												 4,
												 Boolean.TRUE,
												 "This flag is used to decide if we need to show the graph before the grid in the Grid-Graph mode.");
		// Although deprecated, renderCenter still reads it to order grid and graph.
		setDeprecated(showGraphBeforeGrid, "It's now recommended to modify the layout-xml to decide where to position the grid");
	}

	/**
	 * Renders the JavaScript
	 */
	@Override
	public void renderJavascript(MarkupOutput out) {

	}

	
	/**
	 * In Grid-Graph mode this method is used to render the grid.
	 * In this case the grid is rendered in the same Transform file.
	 */
	public void renderGridData(MarkupOutput out, ReportBean report) {
		// The report argument is ignored; the grid is bound to getReportBean().
		renderGrid(out);
	}
	
	
	/**
	 * In Grid-Graph mode this method is used to render the graph.
	 * In this case the graph is rendered in the same Transform file.
	 */
	public void renderGraphData(MarkupOutput out, ReportBean report) {
		renderGraph(out);
	}

	/**
	 * Renders the grid in the GridGraph mode.
	 */
	public void renderGrid(MarkupOutput out) {
		// "report_grid_data" and "report_graph_data" are the component names given to the GUI
		// element.
		renderReportComponent(out, "report_grid_data", getGridStyle());
	}

	/**
	 * Renders the graph in GridGraph mode.
	 */
	public void renderGraph(MarkupOutput out) {
		renderReportComponent(out, "report_graph_data", getGraphStyle());
	}

	/**
	 * A new component is created on each call, bound to the report bean, name and style, and its
	 * markup is appended.
	 */
	private void renderReportComponent(MarkupOutput out, String componentType, String style) {
		GuiComponent toRender = GuiElementFactory.getInstance().newGuiComponent();
		toRender.setWebComponent(getReportBean());
		toRender.setName(componentType);
		toRender.setStyle(style);
		out.append(toRender.renderElement());
	}

	/**
	 * Returns the style for the grid, using the outline style when the
	 * outline mode feature is available.
	 */
	protected String getGridStyle() {
		// When the feature is available, the outline style replaces gridStyle entirely.
		if (isFeatureAvailable("check-outline-mode")) { 
				return getStringValue(outlineGridStyle); 
		} 
		return getStringValue(gridStyle);
	}
	
	

	/**
	 * Returns the style for the graph
	 */
	protected String getGraphStyle() {
		return getStringValue(graphStyle);
	}

	/**
	 * This transform always reports execute mode, never design mode.
	 */
	@Override
	protected boolean isDesignMode() {
		return false;
	}

	@Override
	public boolean hasCenter() {
		// Reports a center area, which renderCenter fills.
		return true;
	}

	
	/**
	 * Renders the complete GridGraph Transform. 
	 */
	@Override
	public void renderCenter(MarkupOutput out, ReportBean abstractReportBean) {
		// If the graph is not shown first, the grid is rendered before it
		if (! isTrue(showGraphBeforeGrid)) {
			// Flag false: grid, <BR/>, graph. Flag true: graph, <BR/>, grid. Either way exactly
			// one separator is written.
			renderGridData(out, getReportBean());
			out.append("<BR/>");
		}
		// The graph is always rendered, whatever the flag.
		renderGraphData(out, getReportBean());
		if( isTrue(showGraphBeforeGrid)){
			out.append("<BR/>");
			renderGridData(out, getReportBean());
		}
	}


	@Override
	public void renderLayout(MarkupOutput out, ReportBean abstractReportBean) {
		// Nothing to implement for layout
	}

	@Override
	public void renderData(MarkupOutput output, ReportBean model) {
		// Nothing to implement
	}

	@Override
	public void renderEmptyCase(MarkupOutput output, ReportBean model) {
		// Nothing to implement
	}

	/**
	 * @return description of the transform
	 */
	public String getDescription() {
		return "This is the Transform that makes a normal grid/graph view of Report Bean."; 
	}

	/**
	 * Check if is a Grid transform.
	 * 
	 * @return true/false to indicate if this is a Grid Transform
	 */
	@Override
	protected boolean isGridTransform() {
		// Both grid and graph checks return true, because this transform renders both.
		return true;
	}

	/**
	 * Check if is a Graph transform.
	 * 
	 * @return true/false to indicate if this is a Graph Transform
	 */
	@Override
	protected boolean isGraphTransform() {
		return true;
	}
	
	
}
