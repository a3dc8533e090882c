package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

/**
 * A column's data type as the catalog gives it: type code "tp", precision "ps" and scale "sc".
 * Precision and scale are optional and stay 0 when absent.
 */
public class DataTypeInfoDTO {

	private int type;
	private int precision = 0;
	private int scale = 0;

	public DataTypeInfoDTO() {
	}

	public DataTypeInfoDTO(JSONObject dtObj) throws JSONException {
		this.type = dtObj.getInt("tp");
		if (dtObj.has("ps")) {
			this.precision = dtObj.getInt("ps");
		}
		if (dtObj.has("sc")) {
			this.scale = dtObj.getInt("sc");
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
