/*
 * Parses table schema JSON into a table name, role id, namespace, partition flag, column list,
 * optional HANA table type and optional HANA variables. One constructor takes a whole response and
 * uses only the first element of "tis". The other takes a single table object and falls back to
 * caller-supplied role id and namespace. Both feed the same private helpers, which read the type
 * and partition state, the columns from "clis", and the variables from "hanai.varis".
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.tasks.models.EnumDSSCatalogStateFlags;
import com.ralrerix.web.tasks.models.EnumExternalTableType;

import java.util.ArrayList;
import java.util.List;

public class TableSchemaDTO {
	private String tableName = "";
	private String dbRoleId = "";
	private String namespace = "";
	private boolean isPartitionTable = false;
	/**
	 * Protected, so subclasses can read or replace the column list directly.
	 */
	protected List<ColumnInfoDTO> columns = new ArrayList<ColumnInfoDTO>();
	private List<SapHanaVariableInfoDTO> sapHanaVariables;
	private EnumExternalTableType sapHanaTableType;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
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

	public List<ColumnInfoDTO> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnInfoDTO> columns) {
		this.columns = columns;
	}

	public List<SapHanaVariableInfoDTO> getSapHanaVariables() {
		return sapHanaVariables;
	}

	public void setSapHanaVariables(List<SapHanaVariableInfoDTO> sapHanaVariables) {
		this.sapHanaVariables = sapHanaVariables;
	}

	public void setSapHanaTableType(EnumExternalTableType sapHanaTableType) {
		this.sapHanaTableType = sapHanaTableType;
	}

	public EnumExternalTableType getSapHanaTableType() {
		return sapHanaTableType;
	}

	public boolean isPartitionTable() {
		return isPartitionTable;
	}

	public void setPartitionTable(boolean partitionTable) {
		isPartitionTable = partitionTable;
	}

	public TableSchemaDTO() {
    }

	public TableSchemaDTO(JSONObject tableSchemaDTO) throws JSONException {
		this.dbRoleId = tableSchemaDTO.getString("dbrid");
		JSONArray tableSchemaDTOList = tableSchemaDTO.getJSONArray("tis");

		// With an empty "tis", only dbRoleId is set; name, namespace and columns keep their
		// defaults and sapHanaVariables stays null.
		if (tableSchemaDTOList.length() > 0) {
			JSONObject tableInfo = tableSchemaDTOList.getJSONObject(0);
			this.tableName = tableInfo.getString("tbn");
			this.namespace = tableInfo.getString("ns");
			this.getSapHanaTableTypeAndPartitionInfo(tableInfo);
			this.extractColumns(tableInfo);
			this.extractSapHanaVariables(tableInfo);
		}
	}

	/**
	 * "extt" is optional and leaves the type null when absent, but "sta" is read unconditionally.
	 */
	private void getSapHanaTableTypeAndPartitionInfo(JSONObject tableDetails) throws JSONException {
		if (tableDetails.has("extt")) {
			this.sapHanaTableType = EnumExternalTableType.getEnumConstantByValue(tableDetails.getInt("extt"));
		}
		// The state value is tested against one flag bit and all other bits are ignored: any "sta"
		// containing that bit yields true, and one lacking it yields false.
		this.isPartitionTable = (tableDetails.getLong("sta") & EnumDSSCatalogStateFlags.DssCatalogStatePartitionMappingTable.getValue()) != 0;
	}

	/**
	 * Used for each entry of a multi-table response; the supplied namespace applies only when the
	 * table object has no "ns" of its own.
	 */
	public TableSchemaDTO(JSONObject tableDetails, String dbRoleId, String namespace) throws JSONException {
        this.dbRoleId = dbRoleId;
        if(tableDetails.has("ns")) {
        	this.namespace =  tableDetails.getString("ns");
		} else {
        	this.namespace = namespace;
		}
        // Runs before the name is read, so a missing "sta" throws before tableName is set.
        this.getSapHanaTableTypeAndPartitionInfo(tableDetails);
		this.tableName = tableDetails.getString("tbn");
		this.extractColumns(tableDetails);
		this.extractSapHanaVariables(tableDetails);
	}

	/**
	 * Replaces the column list with a new one instead of appending, so calling it again drops
	 * earlier columns.
	 */
	private void extractColumns(JSONObject tableDetails) throws JSONException {
		JSONArray colDetails = tableDetails.getJSONArray("clis");
		this.columns = new ArrayList<ColumnInfoDTO>();
		for (int j = 0; j < colDetails.length(); j++) {
			ColumnInfoDTO colInfo = new ColumnInfoDTO();
			colInfo.read(colDetails.getJSONObject(j));
			this.columns.add(colInfo);
		}
	}

	/**
	 * sapHanaVariables stays null when "hanai" or "varis" is missing or "varis" is empty; it is
	 * never set to an empty list.
	 */
	private void extractSapHanaVariables(JSONObject tableDetails) throws JSONException {
		if (!tableDetails.has("hanai")) {
			return;
		}

		if (!tableDetails.getJSONObject("hanai").has("varis")) {
			return;
		}

		JSONArray hanai = tableDetails.getJSONObject("hanai").getJSONArray("varis");
		if (hanai.length() > 0) {
			this.sapHanaVariables = new ArrayList<SapHanaVariableInfoDTO>();
			for (int k = 0; k < hanai.length(); k++) {
				SapHanaVariableInfoDTO hanaVar = new SapHanaVariableInfoDTO();
				hanaVar.read(hanai.getJSONObject(k));
				this.sapHanaVariables.add(hanaVar);
			}
		}
	}
}
