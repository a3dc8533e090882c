/*
 * Column description pairing a name with a data type, filled either through setters or from a
 * server JSON object by read.
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

public class ColumnInfoDTO {

	private String name = "";
	private DataTypeInfoDTO dataType = null;

	public String getName() {
		return name;
	}

    public void setName(String name) {
        this.name = name;
    }

    public DataTypeInfoDTO getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeInfoDTO dataType) {
		this.dataType = dataType;
	}

	/**
	 * If the "dt" lookup throws, name has already been replaced, so the object is left half
	 * updated.
	 */
	public void read(JSONObject colObj) throws JSONException {
		this.name = colObj.getString("cln");
		this.dataType = new DataTypeInfoDTO(colObj.getJSONObject("dt"));
	}
}
