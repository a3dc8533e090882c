// Stands in for the collector host program's API (not available): joins the responses of one report fetched once per
// filter value.
package com.pelvirex.collector.plugin.pluginterface2;

import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;

public class ResponseUtils {

	/**
	 * Puts the rows of all responses under the header of the first one that has rows. A filter whose name is not a
	 * column yet becomes a column, filled in each row with the value that response was filtered by. Responses
	 * without rows add nothing; when none has rows the result is empty.
	 */
	public static QueryResponse combine(List<QueryResponse> responses) {
		QueryResponse combined = new QueryResponse();
		List<String> names = new ArrayList<>();

		for (QueryResponse response : responses) {
			if (response.isEmpty()) {
				continue;
			}

			if (names.isEmpty()) {
				combined.setHeader(new ArrayList<>(response.getHeader()));

				for (QueryResponse.HeaderEntry entry : response.getHeader()) {
					names.add(entry.getName());
				}
			}

			List<Object> filterValues = new ArrayList<>();

			for (int i = 0; i < combined.getHeader().size(); i++) {
				filterValues.add(null);
			}

			for (RequestParameter filter : response.getFilters()) {
				int index = names.indexOf(filter.getFilterName());

				if (index < 0) {
					names.add(filter.getFilterName());
					combined.getHeader().add(new QueryResponse.HeaderEntry(filter.getFilterName(), QueryResponse.ColumnType.STRING));
					padRows(combined.getData(), names.size());
					index = names.size() - 1;
					filterValues.add(null);
				}

				filterValues.set(index, filter.getValues().isEmpty() ? null : filter.getValues().get(0));
			}

			for (List<Object> row : response.getData()) {
				List<Object> copy = new ArrayList<>(row);

				for (int i = copy.size(); i < names.size(); i++) {
					copy.add(filterValues.get(i));
				}

				combined.getData().add(copy);
			}
		}

		return combined;
	}

	private static void padRows(List<List<Object>> rows, int width) {
		for (List<Object> row : rows) {
			while (row.size() < width) {
				row.add(null);
			}
		}
	}
}
