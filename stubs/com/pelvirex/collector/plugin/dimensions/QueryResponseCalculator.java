// Stands in for the collector host program's API (not available): groups a response by the settings' dimensions,
// summing its NUMBER columns.
package com.pelvirex.collector.plugin.dimensions;

import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse.HeaderEntry;
import com.pelvirex.collector.plugin.settings.PluginSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryResponseCalculator {
	private final PluginSettings settings;

	public QueryResponseCalculator(PluginSettings settings) {
		this.settings = settings;
	}

	/**
	 * With no dimensions the response is returned as it is. Otherwise the result has the dimension columns, then
	 * every other NUMBER column summed over the rows with equal dimension values (in order of first appearance);
	 * other columns are dropped. A dimension that is not a column fails.
	 */
	public QueryResponse calculate(QueryResponse response) throws Exception {
		List<String> dimensions = settings.getDimensions();

		if (dimensions == null || dimensions.isEmpty()) {
			return response;
		}

		List<String> names = new ArrayList<>();

		for (HeaderEntry entry : response.getHeader()) {
			names.add(entry.getName());
		}

		List<Integer> keyColumns = new ArrayList<>();

		for (String dimension : dimensions) {
			int index = names.indexOf(dimension);

			if (index < 0) {
				throw new IllegalArgumentException("Unknown dimension: " + dimension);
			}

			keyColumns.add(index);
		}

		List<Integer> sumColumns = new ArrayList<>();
		List<HeaderEntry> header = new ArrayList<>();

		for (int index : keyColumns) {
			header.add(response.getHeader().get(index));
		}

		for (int i = 0; i < names.size(); i++) {
			if (!keyColumns.contains(i) && response.getHeader().get(i).getType() == QueryResponse.ColumnType.NUMBER) {
				sumColumns.add(i);
				header.add(response.getHeader().get(i));
			}
		}

		Map<List<Object>, List<Object>> groups = new LinkedHashMap<>();

		for (List<Object> row : response.getData()) {
			List<Object> key = new ArrayList<>();

			for (int index : keyColumns) {
				key.add(row.get(index));
			}

			List<Object> group = groups.get(key);

			if (group == null) {
				group = new ArrayList<>(key);

				for (int i = 0; i < sumColumns.size(); i++) {
					group.add(null);
				}

				groups.put(key, group);
			}

			for (int i = 0; i < sumColumns.size(); i++) {
				Object value = row.get(sumColumns.get(i));

				if (value instanceof Number) {
					Object sum = group.get(key.size() + i);
					group.set(key.size() + i, (sum == null ? 0d : ((Number) sum).doubleValue()) + ((Number) value).doubleValue());
				}
			}
		}

		QueryResponse result = new QueryResponse();
		result.setHeader(header);
		result.setData(new ArrayList<>(groups.values()));
		result.setFilters(response.getFilters());

		return result;
	}
}
