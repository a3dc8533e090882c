// Stands in for the collector host program's API (not available): a filter the collector passes with a request, a
// report column name and the values to filter it by. The host's parameter and filter names (and values) are one here.
package com.pelvirex.collector.plugin.request;

import java.util.List;

public class RequestParameter {

	public enum RequestParameterType {
		BULK
	}

	private final String filterName;
	private final List<String> values;
	private final RequestParameterType type;

	public RequestParameter(String filterName, List<String> values, RequestParameterType type) {
		this.filterName = filterName;
		this.values = values;
		this.type = type;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getParameterName() {
		return filterName;
	}

	public List<String> getValues() {
		return values;
	}

	public List<String> getFilterValues() {
		return values;
	}

	public RequestParameterType getType() {
		return type;
	}

	@Override
	public String toString() {
		return filterName + "=" + values;
	}
}
