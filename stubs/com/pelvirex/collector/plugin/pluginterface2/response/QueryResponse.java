// Stands in for the collector host program's API (not available): a table of data, its header (column names and
// types) and the filters it was fetched with.
package com.pelvirex.collector.plugin.pluginterface2.response;

import com.pelvirex.collector.plugin.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;

public class QueryResponse extends DataCollectorResponse {

	public enum ColumnType {
		NUMBER, STRING
	}

	public static class HeaderEntry {
		private final String name;
		private final ColumnType type;

		/**
		 * A null type is worked out by QueryResponseParser from the column's values.
		 */
		public HeaderEntry(String name, ColumnType type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public ColumnType getType() {
			return type;
		}

		@Override
		public String toString() {
			return name + " (" + type + ")";
		}
	}

	private List<HeaderEntry> header = new ArrayList<>();
	private List<List<Object>> data = new ArrayList<>();
	private List<RequestParameter> filters = new ArrayList<>();

	public List<HeaderEntry> getHeader() {
		return header;
	}

	public void setHeader(List<HeaderEntry> header) {
		this.header = header;
	}

	public List<List<Object>> getData() {
		return data;
	}

	public void setData(List<List<Object>> data) {
		this.data = data;
	}

	public List<RequestParameter> getFilters() {
		return filters;
	}

	public void setFilters(List<RequestParameter> filters) {
		this.filters = filters;
	}

	/**
	 * True when there are no rows.
	 */
	public boolean isEmpty() {
		return data == null || data.isEmpty();
	}
}
