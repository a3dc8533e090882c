package com.ralrerix.web.tasks.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom mapping of one source table: its name and the mapping of each of its columns, in the
 * order they are sent.
 */
public class MappingCreator {
	private String tableName;
	private List<MappingColumn> columns = new ArrayList<MappingColumn>();

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public List<MappingColumn> getColumns() {
		return columns;
	}
	public void setColumns(List<MappingColumn> columns) {
		this.columns = columns;
	}
}
