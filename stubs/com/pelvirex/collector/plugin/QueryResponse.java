// Stands in for the collector host program's API (not available): the first plug-in API's response, kept for its
// CSV entry point; the second API's QueryResponse (whose HeaderEntry this one shares) does the work.
package com.pelvirex.collector.plugin;

import com.pelvirex.collector.plugin.pluginterface2.reader.CsvMIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.parser.QueryResponseParser;
import com.pelvirex.collector.plugin.settings.CsvOptions;

import java.io.BufferedReader;

public class QueryResponse extends com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse {

	/**
	 * Parses CSV text as QueryResponseParser does; a null quote means the double quote.
	 */
	public static QueryResponse fromCSV(BufferedReader reader, boolean headerLabelsExists, boolean getSchemaOnly,
			Character quote, char separator) throws Exception {
		CsvOptions options = new CsvOptions()
				.setHeaderLabelsExists(headerLabelsExists)
				.setGetSchemaOnly(getSchemaOnly)
				.setSeparator(separator);
		com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse parsed =
				new QueryResponseParser(new CsvMIReader(reader, quote != null ? quote : '"'), options).parse();

		QueryResponse response = new QueryResponse();
		response.setHeader(parsed.getHeader());
		response.setData(parsed.getData());

		return response;
	}
}
