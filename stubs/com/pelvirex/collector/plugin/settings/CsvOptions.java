// Stands in for the collector host program's API (not available): how QueryResponseParser reads a CSV source.
package com.pelvirex.collector.plugin.settings;

public class CsvOptions {
	private boolean headerLabelsExists = true;
	private boolean getSchemaOnly = false;
	private char separator = ',';

	public boolean isHeaderLabelsExists() {
		return headerLabelsExists;
	}

	public CsvOptions setHeaderLabelsExists(boolean headerLabelsExists) {
		this.headerLabelsExists = headerLabelsExists;
		return this;
	}

	public boolean isGetSchemaOnly() {
		return getSchemaOnly;
	}

	public CsvOptions setGetSchemaOnly(boolean getSchemaOnly) {
		this.getSchemaOnly = getSchemaOnly;
		return this;
	}

	public char getSeparator() {
		return separator;
	}

	public CsvOptions setSeparator(char separator) {
		this.separator = separator;
		return this;
	}
}
