package com.ralrerix.utils.xml.builders;

/**
 * Layout of a plain-text (delimited) report export.
 */
public class WebReportPlainTextLayoutBuilder extends WebReportLayoutBuilder {

	public WebReportPlainTextLayoutBuilder() {
	}
}
