/*
 * Turns a server table-content response into column headers plus per-column cell lists. Only the
 * first table in "tis" is used. Its column descriptions come from "clis", and its data from "cnt",
 * where each array begins with a column name followed by that column's values. The constructor
 * indexes those arrays by name and then walks the headers, so columnsData[i] holds the cells for
 * columns[i].
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableDataDTO {

	private Long rowCount;
	private List<ColumnInfoDTO> columns = new ArrayList<ColumnInfoDTO>();
	private List<List<DataCellDTO>> columnsData;

	public Long getRowCount() {
		return rowCount;
	}

	public void setRowCount(Long rowCount) {
		this.rowCount = rowCount;
	}

	public List<ColumnInfoDTO> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnInfoDTO> columns) {
		this.columns = columns;
	}

	public List<List<DataCellDTO>> getColumnsData() {
		return columnsData;
	}

	public void setColumnsData(List<List<DataCellDTO>> columnsData) {
		this.columnsData = columnsData;
	}

	public TableDataDTO() {
	}

	/**
	 * With an empty "tis" array, columns stays an empty list while rowCount and columnsData stay
	 * null.
	 */
	public TableDataDTO(JSONObject tableDataDTO) throws JSONException {
		
		JSONArray tableDateDTOList = tableDataDTO.getJSONArray("tis");
		if(tableDateDTOList.length() > 0) {
			JSONObject tableInfo = tableDateDTOList.getJSONObject(0);
			this.columns = read(tableInfo.getJSONArray("clis"));
			// A missing "sz" or a value of -1 leaves rowCount null rather than storing a count.
			if(tableInfo.has("sz") && tableInfo.getLong("sz")!=-1){
				this.rowCount = tableInfo.getLong("sz");
			}
			JSONArray columnData = tableInfo.getJSONArray("cnt");
			// If two content arrays start with the same name, the later one replaces the earlier
			// in this map.
			Map<String, JSONArray> columnsDataMap = new HashMap<String, JSONArray>();

			// the first entry of each column array is the column name
			for (int dataIndex = 0; dataIndex < columnData.length(); dataIndex++) {
				JSONArray columnDataCell = columnData.getJSONArray(dataIndex);
				columnsDataMap.put((String) columnDataCell.get(0), columnDataCell);
			}
			// Output order follows the "clis" headers, not the order of arrays inside "cnt".
			this.columnsData = new ArrayList<List<TableDataDTO.DataCellDTO>>();
			for (ColumnInfoDTO header : this.columns) {
				List<DataCellDTO> colData = new ArrayList<TableDataDTO.DataCellDTO>();

				// Precondition: every header name must have a matching content array, otherwise
				// the lookup yields null and the loop below throws.
				JSONArray columnDataCell = columnsDataMap.get(header.getName());
				// Index 0 holds the column name, so cells start at 1; for ["price", 3, 5] the
				// cells are 3 and 5.
				for (int i = 1; i < columnDataCell.length(); i++) {
					DataCellDTO dataCellDTO = new DataCellDTO(columnDataCell.get(i));
					colData.add(dataCellDTO);
				}
				this.columnsData.add(colData);
			}

		}
		
	}

    /**
     * Builds one ColumnInfoDTO per array element, keeping the server's order.
     */
    public List<ColumnInfoDTO> read(JSONArray colsFromServer) throws JSONException {
        List<ColumnInfoDTO> columnInfoDTOs = new ArrayList<ColumnInfoDTO>();
        for (int k = 0; k < colsFromServer.length(); k++) {
            ColumnInfoDTO columnInfoDTO = new ColumnInfoDTO();
            columnInfoDTO.read(colsFromServer.getJSONObject(k));
            columnInfoDTOs.add(columnInfoDTO);
        }
        return columnInfoDTOs;
    }

    /**
     * Wraps one raw JSON cell value exactly as the array returned it, with no conversion.
     */
    public static class DataCellDTO {
		private Object value;

		public DataCellDTO(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
