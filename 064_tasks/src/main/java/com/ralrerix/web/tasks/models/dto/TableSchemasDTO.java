/*
 * Parses a multi-table schema response: the top-level "dbrid" and "ns" are stored here and passed
 * down, and each element of "tis" becomes a TableSchemaDTO built with them. Unlike TableSchemaDTO,
 * every table in the array is kept, not only the first.
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TableSchemasDTO {
	private List<TableSchemaDTO> tableSchemaDTOList;
	private String dbRoleId = "";
	private String namespace = "";

	public List<TableSchemaDTO> getTableSchemaDTOList() {
		return tableSchemaDTOList;
	}

	public void setTableSchemaDTOList(List<TableSchemaDTO> tableSchemaDTOList) {
		this.tableSchemaDTOList = tableSchemaDTOList;
	}

	public String getDbRoleId() {
		return dbRoleId;
	}

	public void setDbRoleId(String dbRoleId) {
		this.dbRoleId = dbRoleId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * The only constructor, so the list is always created; an empty "tis" leaves it empty rather
	 * than null.
	 */
	public TableSchemasDTO(JSONObject tableSchemasDTO) throws JSONException {
		tableSchemaDTOList = new ArrayList<TableSchemaDTO>();
		this.dbRoleId = tableSchemasDTO.getString("dbrid");
		this.namespace = tableSchemasDTO.getString("ns");
		JSONArray tableSchemaDTOArray = tableSchemasDTO.getJSONArray("tis");
		for (int i = 0; i < tableSchemaDTOArray.length(); ++i) {
			JSONObject tableSchema = tableSchemaDTOArray.getJSONObject(i);
			// Each table takes the shared role id, and it takes the shared namespace only when it
			// has no "ns" of its own.
			tableSchemaDTOList.add(new TableSchemaDTO(tableSchema, this.dbRoleId, this.namespace));
		}

	}
}
