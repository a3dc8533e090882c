package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.tags.Tag;

import java.util.Locale;

/**
 * A report Transform that uses the Google Visualization API to generate a
 * graph from a grid of values.  The transform generates the JavaScript
 * automatically based on report contents.
 */
public class ReportGoogleGraphVisualizationTransform extends AbstractReportDataVisualizationTransform {

	@Override
    public void renderShell(MarkupOutput mo) {
    	checkStatus(mo);    	
    }
	
    @Override
    public void renderVisualization(MarkupOutput mo) {
		// Without a grid there is nothing to chart, so the transform writes no markup at all
		// instead of failing.
		if (getWebReportGrid() == null) return;
		
    	// verify we have 1 or more row headers and exactly one level of column headers
		if (getWebReportGrid().getGridRows().get(0).getHeaderElements().size() >= 1 &&
				getWebReportGrid().getColumnHeaders().size() == 1) {
			// the div to hold the graph 
			Tag divTag = getTagsFactory().newDivTag();
			// The fixed id is looked up again by the generated script when the chart is created,
			// so the two must stay identical; it also means only one such chart can appear per
			// page.
			divTag.setId("chart_div");
			divTag.render(mo);
			
			// the JS needed for the graph
			mo.append("<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>");

			StringBuilder graphJS = new StringBuilder();
			String googleGraphType = getGoogleGraphType();
			// The package name is the chart class name in lower case, e.g. "ColumnChart" loads
			// 'columnchart'; the English locale keeps the result independent of the server locale.
			graphJS.append("google.load('visualization', '1', {packages:['").append(googleGraphType.toLowerCase(Locale.ENGLISH)).append("']});\n");
			graphJS.append("self.drawChart = function drawChart() {\n");
			graphJS.append("  var data = new google.visualization.DataTable();\n");
			// Column 0 holds the combined row label, so metric columns start at index 1.
			graphJS.append("  data.addColumn('string', 'ATTNAME');\n");
			
			// get the column headings
			for (int i = 0; i < getWebReportGrid().getColumnHeaders().get(0).size(); i++) {
				String displayName = getWebReportGrid().getColumnHeaders().get(0).get(i).getDisplayName();
				// Display names are encoded because they are placed inside single-quoted
				// JavaScript strings.
				graphJS.append("  data.addColumn('number', '").append(JavaScriptHelper.encodeJSCode(displayName)).append("');\n");
			}

			// The row count must match the number of grid rows, because setValue is called for
			// every row index from 0 to size minus 1.
			graphJS.append("  data.addRows(").append(getWebReportGrid().getGridRows().size()).append(");\n");
			
			// now get the row headers and the row values
			for (int i = 0; i < getWebReportGrid().getGridRows().size(); i++) {
				WebRow wr = getWebReportGrid().getGridRows().get(i);
				
				// construct the row name (in case this is a multi-element row, we will put everything into one row header)
				StringBuilder rowLabel = new StringBuilder();
				for (int j = 0; j < wr.getHeaderElements().size(); j++) {
					if (j > 0) {
						rowLabel.append(" ");
					}
					// Several row attributes are joined with single spaces into one label, e.g.
					// "East" and "2010" become "East 2010".
					rowLabel.append(((WebAttributeHeader)wr.getHeaderElements().get(j)).getDisplayName());
				}
				
				graphJS.append("  data.setValue(").append(i).append(", 0, '").append(JavaScriptHelper.encodeJSCode(rowLabel.toString())).append("');\n");
				for (int j = 0; j < wr.size(); j++) {
					// Cell j goes to DataTable column j + 1 because column 0 is the label.
					graphJS.append("  data.setValue(").append(i).append(", ").append(j + 1).append(", ").append(toJSNumber(wr.get(j).getRawValue())).append(");\n");
				}
			}			
			
			// setup the actual draw
			graphJS.append("  var chart = new google.visualization.");
			graphJS.append(googleGraphType);
			graphJS.append("(document.getElementById('chart_div'));\n");

			// get the report name for the graph title.
			String reportName = "";
			if(getReportBean() != null) {
				try {
					// A failure to read the name leaves the title empty rather than stopping the
					// graph.
					reportName = getReportBean().getObjectName();
				} catch (WebBeanException e) {
					// do nothing
				}
			}
			graphJS.append("  chart.draw(data, {width: ").append(getContainerWidth()).append(", height: ").append(getContainerHeight()).append(", legend: 'bottom', title: '").append(JavaScriptHelper.encodeJSCode(reportName)).append("'});\n");            
			graphJS.append("};");
			// The chart can only be drawn after the API package has loaded, so drawing is deferred
			// to the load callback.
			graphJS.append("google.setOnLoadCallback(drawChart);\n");
			
			ClientSideHelper.addInlineScript(mo, getAppContext(), graphJS);			
		} else {
			// This runs when there are no row header elements or when the column axis does not
			// have exactly one header level.
			throw new WebAppRuntimeException("This transform requires a report with 1 or more attributes on the row axis and 1 or more metrics on the column axis");
		}
    }

    /**
     * Empty, null or non-numeric raw values become JavaScript null, which the chart treats as a
     * missing point instead of breaking the script.
     */
    private static String toJSNumber(String rawValue) {
		if (rawValue == null) {
			return "null";
		}
		try {
			return String.valueOf(Double.parseDouble(rawValue.trim()));
		} catch (NumberFormatException e) {
			return "null";
		}
	}

    private Object getContainerHeight() {
		// If the value is empty it is returned unchanged, so the chart receives an empty height.
		String height = getStringValue(containerHeight);
		if (StringUtils.isNotEmpty(height)) {
			try {
				// 40 pixels are taken off to allow for margins, e.g. 640 becomes 600; a
				// non-numeric value falls back to 600.
				height = String.valueOf(Integer.parseInt(height) - 40);
			} catch (NumberFormatException e) {
				height = "600";
			}
		}
		return height;
	}


	private Object getContainerWidth() {
		String width = getStringValue(containerWidth);
		if (StringUtils.isNotEmpty(width)) {
			try {
				// 40 pixels are taken off, e.g. 840 becomes 800; a non-numeric value falls back to
				// 800.
				width = String.valueOf(Integer.parseInt(width) - 40);
			} catch (NumberFormatException e) {
				width = "800";
			}
		}
		return width;
	}

	/**
     * Returns the Google specific graph type as a string
     * @return graph type
     */
    private String getGoogleGraphType() {
    	// determine which graph we are drawing
		int graphMajorType = 4;
   		try {
			graphMajorType = getViewBean().getGraphBean()
					.getGraphObject().getMajorType();
		} catch (WebBeanException e) {
			// we will default to a column graph
		}

		// The numeric major types are mapped to Google chart class names, and the default of 4
		// falls through to ColumnChart.
		switch (graphMajorType) {
		// any other graph type is drawn as a column chart
		case 1:
			return "AreaChart";
		case 8:
			return "BarChart";
		case 32:
			return "LineChart";
		case 64:
			return "PieChart";
		default:
			// COLUMN graph type
			return "ColumnChart";
		}
    }

	/**
     * Gets the description.
     * 
     * @return description
     */
    @Override
    public String getDescription() {
        return "Generates a graph representation of the report using the Google Visualization API";
    }
}
