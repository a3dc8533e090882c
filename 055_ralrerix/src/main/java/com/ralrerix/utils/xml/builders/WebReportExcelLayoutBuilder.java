package com.ralrerix.utils.xml.builders;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.preferences.Preferences;

/**
 * Layout of an Excel report export. Besides the common options it can export the grid headers as
 * text, and takes the grid formatting options the export dialog does not show from the
 * preferences.
 */
public class WebReportExcelLayoutBuilder extends WebReportLayoutBuilder {
	private boolean reportHeadersAsText;

	private boolean formatGrids;

	private boolean overlapGridTitles;

	public WebReportExcelLayoutBuilder() {
	}

	public void setReportHeadersAsText(boolean headersAsText) {
		reportHeadersAsText = headersAsText;
	}

	/**
	 * Reads "exportFormatGrids" and "exportOverlapGridTitles"; a preference set to "1" turns its
	 * option on. Null preferences change nothing.
	 */
	public void configureHiddenSettings(Preferences preferences) {
		if (preferences != null) {
			formatGrids = "1".equals(preferences.getValue("exportFormatGrids"));
			overlapGridTitles = "1".equals(preferences.getValue("exportOverlapGridTitles"));
		}
	}

	void addReportAttributes(XMLBuilder builder) {
		addFlag(builder, "headers_as_text", reportHeadersAsText);
		addFlag(builder, "format_grids", formatGrids);
		addFlag(builder, "overlap_grid_titles", overlapGridTitles);
	}
}
