// Stands in for the collector host program's API (not available): a source of rows for QueryResponseParser.
package com.pelvirex.collector.plugin.pluginterface2.reader;

import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.settings.CsvOptions;

import java.util.List;

public abstract class MIReader implements AutoCloseable {

	/**
	 * Header the source describes itself, or null when it comes from the rows (then the CsvOptions tell whether the
	 * first row holds the labels).
	 */
	public List<QueryResponse.HeaderEntry> parseHeader() {
		return null;
	}

	/**
	 * Called by QueryResponseParser before the first row; a reader that splits text takes the separator from it.
	 */
	public void configure(CsvOptions options) {
	}

	/**
	 * The next row, or null after the last one.
	 */
	public abstract List<Object> nextRow() throws Exception;

	@Override
	public abstract void close() throws Exception;
}
