// Stands in for the collector host program's API (not available): reads all rows of an MIReader into a QueryResponse,
// taking the header from the reader or the first row, and typing each column (NUMBER when every non-blank value is a
// number, whose values then become Doubles, else STRING).
package com.pelvirex.collector.plugin.pluginterface2.response.parser;

import com.pelvirex.collector.plugin.pluginterface2.reader.MIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse.ColumnType;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse.HeaderEntry;
import com.pelvirex.collector.plugin.settings.CsvOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class QueryResponseParser {
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private final MIReader reader;
	private final CsvOptions options;

	public QueryResponseParser(MIReader reader, CsvOptions options) {
		this.reader = reader;
		this.options = options;
	}

	/**
	 * Reads the source to its end and closes it. Nameless columns are called col1, col2, ...; a row wider than the
	 * header fails, a shorter one is filled up with nulls. With getSchemaOnly the response keeps the header only.
	 */
	public QueryResponse parse() throws Exception {
		List<HeaderEntry> header;
		List<List<Object>> rows = new ArrayList<>();

		try {
			reader.configure(options);
			header = reader.parseHeader();

			if (header == null) {
				header = new ArrayList<>();
				List<Object> first = reader.nextRow();

				if (first != null) {
					for (int i = 0; i < first.size(); i++) {
						String label = options.isHeaderLabelsExists() && first.get(i) != null ? first.get(i).toString().trim() : "";
						header.add(new HeaderEntry(label.isEmpty() ? "col" + (i + 1) : label, null));
					}

					if (!options.isHeaderLabelsExists()) {
						rows.add(first);
					}
				}
			}

			for (List<Object> row = reader.nextRow(); row != null; row = reader.nextRow()) {
				rows.add(row);
			}
		} finally {
			reader.close();
		}

		List<List<Object>> data = new ArrayList<>();

		for (int r = 0; r < rows.size(); r++) {
			List<Object> row = rows.get(r);

			if (row.size() > header.size()) {
				throw new IllegalArgumentException("Row " + (r + 1) + " has " + row.size() + " values, the header " + header.size() + " columns");
			}

			List<Object> copy = new ArrayList<>(row);

			while (copy.size() < header.size()) {
				copy.add(null);
			}

			data.add(copy);
		}

		List<HeaderEntry> typedHeader = new ArrayList<>();

		for (int c = 0; c < header.size(); c++) {
			ColumnType type = header.get(c).getType() != null ? header.get(c).getType() : typeOf(data, c);
			typedHeader.add(new HeaderEntry(header.get(c).getName(), type));

			if (type == ColumnType.NUMBER) {
				for (List<Object> row : data) {
					Object value = row.get(c);
					row.set(c, isBlank(value) ? null : (Object) Double.valueOf(value.toString().trim()));
				}
			}
		}

		QueryResponse response = new QueryResponse();
		response.setHeader(typedHeader);

		if (!options.isGetSchemaOnly()) {
			response.setData(data);
		}

		return response;
	}

	private static ColumnType typeOf(List<List<Object>> data, int column) {
		boolean anyValue = false;

		for (List<Object> row : data) {
			Object value = row.get(column);

			if (isBlank(value)) {
				continue;
			}

			if (!(value instanceof Number) && !NUMBER.matcher(value.toString().trim()).matches()) {
				return ColumnType.STRING;
			}

			anyValue = true;
		}

		return anyValue ? ColumnType.NUMBER : ColumnType.STRING;
	}

	private static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}
}
