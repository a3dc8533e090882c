package com.ralrerix.utils.xml.builders;

import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;

/**
 * Builds the layout XML of a report export: a "layout" element holding, in the order they were
 * added, the parts to export (report name, filter details, page-by information, the report
 * itself), for example {@code <layout><name/><report no_metrics_column="1"/></layout>}.
 * Options set on a part apply wherever that part appears.
 */
public abstract class WebReportLayoutBuilder {
	static final String NAME = "name";
	static final String FILTER = "filter";
	static final String PAGE_BY = "page_by";
	static final String REPORT = "report";

	// the parts, in order
	private final ArrayList<String> parts = new ArrayList<String>();

	private String customName;

	private boolean filterOldStyle;

	private boolean reportNoMetricsColumn;

	private boolean reportMetricValuesAsText;

	/**
	 * Adds the report name.
	 */
	public void addName() {
		parts.add(NAME);
	}

	/**
	 * Adds 'name' in place of the report's own name.
	 */
	public void addName(String name) {
		customName = name;
		parts.add(NAME);
	}

	public void addFilter() {
		parts.add(FILTER);
	}

	public void addPageByInfo() {
		parts.add(PAGE_BY);
	}

	public void addReport() {
		parts.add(REPORT);
	}

	/**
	 * Writes the filter details in the older layout.
	 */
	public void setFilterOldStyle(boolean oldStyle) {
		filterOldStyle = oldStyle;
	}

	/**
	 * Leaves out the column that holds the metric names.
	 */
	public void setReportNoMetricsColumn(boolean noMetricsColumn) {
		reportNoMetricsColumn = noMetricsColumn;
	}

	/**
	 * Exports metric values as text instead of numbers.
	 */
	public void setReportMetricValuesAsText(boolean metricValuesAsText) {
		reportMetricValuesAsText = metricValuesAsText;
	}

	public String getXML() {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("layout");
		for (String part : parts) {
			builder.addChild(part);
			if (part == NAME) {
				builder.addText(customName);
			} else if (part == FILTER) {
				addFlag(builder, "old_style", filterOldStyle);
			} else if (part == REPORT) {
				addFlag(builder, "no_metrics_column", reportNoMetricsColumn);
				addFlag(builder, "metric_values_as_text", reportMetricValuesAsText);
				addReportAttributes(builder);
			}
			builder.closeElement();
		}
		builder.closeAll();
		return builder.toString();
	}

	/**
	 * Lets a subclass add its own attributes to the report element.
	 */
	void addReportAttributes(XMLBuilder builder) {
	}

	/**
	 * Only options that are on are written, as 1.
	 */
	static void addFlag(XMLBuilder builder, String name, boolean on) {
		if (on) {
			builder.addAttribute(name, "1");
		}
	}
}
