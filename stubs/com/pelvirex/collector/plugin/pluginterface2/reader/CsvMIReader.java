// Stands in for the collector host program's API (not available): reads the rows of a CSV text, with the separator
// of the CsvOptions it is configured with and the double quote (or the given quote).
package com.pelvirex.collector.plugin.pluginterface2.reader;

import com.pelvirex.collector.plugin.settings.CsvOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class CsvMIReader extends MIReader {
	private final BufferedReader reader;
	private final char quote;
	private char separator = ',';
	private Iterator<CSVRecord> records;

	public CsvMIReader(BufferedReader reader) {
		this(reader, '"');
	}

	public CsvMIReader(BufferedReader reader, char quote) {
		this.reader = reader;
		this.quote = quote;
	}

	@Override
	public void configure(CsvOptions options) {
		separator = options.getSeparator();
	}

	@Override
	public List<Object> nextRow() throws IOException {
		if (records == null) {
			records = CSVFormat.DEFAULT.builder().setDelimiter(separator).setQuote(quote).build().parse(reader).iterator();
		}

		if (!records.hasNext()) {
			return null;
		}

		List<Object> row = new ArrayList<>();

		for (String value : records.next()) {
			row.add(value);
		}

		return row;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
