/*
 * Describes one SAP HANA variable parsed from a server JSON object. read copies string fields
 * directly, maps the integer codes to enum constants through the enums' own lookups, and turns the
 * two flag integers into booleans. Only the data type key is optional; every other key is read
 * unconditionally, so its absence surfaces as an exception from the JSON library.
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.tasks.models.EnumColumnDataType;
import com.ralrerix.web.tasks.models.EnumDSSHANAVSelType;
import com.ralrerix.web.tasks.models.EnumDSSHANAVValType;

public class SapHanaVariableInfoDTO {

	private String variableName;
	private String columnSqlType;
	private EnumDSSHANAVValType valueType;
	private String valueAttribute;
	private EnumDSSHANAVSelType selectionType;
	private boolean isMultiline;
	private boolean isMandatory;
	private String modelElementName;
	private String placeholderName;
	private String defaultValue;
	private EnumColumnDataType columnDataType;
	private String description;

	/**
	 * Flags arrive as integers and only this value counts as true; any other value, including 1,
	 * reads as false.
	 */
	private static final int VARIANT_BOOL_TRUE = -1;

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getColumnSqlType() {
		return columnSqlType;
	}

	public void setColumnSqlType(String columnSqlType) {
		this.columnSqlType = columnSqlType;
	}

	public EnumDSSHANAVValType getValueType() {
		return valueType;
	}

	public void setValueType(EnumDSSHANAVValType valueType) {
		this.valueType = valueType;
	}

	public String getValueAttribute() {
		return valueAttribute;
	}

	public void setValueAttribute(String valueAttribute) {
		this.valueAttribute = valueAttribute;
	}

	public EnumDSSHANAVSelType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(EnumDSSHANAVSelType selectionType) {
		this.selectionType = selectionType;
	}

	/**
	 * Accessors use get rather than is for the two boolean flags.
	 */
	public boolean getMultiline() {
		return isMultiline;
	}

	public void setMultiline(boolean isMultiline) {
		this.isMultiline = isMultiline;
	}

	public boolean getMandatory() {
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public String getModelElementName() {
		return modelElementName;
	}

	public void setModelElementName(String modelElementName) {
		this.modelElementName = modelElementName;
	}

	public String getPlaceholderName() {
		return placeholderName;
	}

	public void setPlaceholderName(String placeholderName) {
		this.placeholderName = placeholderName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public EnumColumnDataType getColumnDataType() {
		return columnDataType;
	}

	public void setColumnDataType(EnumColumnDataType columnDataType) {
		this.columnDataType = columnDataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Fields are assigned in key order, so an exception part way through leaves the earlier fields
	 * overwritten and the later ones unchanged.
	 */
	public void read(JSONObject hanaVariableInfoDTO) throws JSONException {
		variableName = hanaVariableInfoDTO.getString("vn");
		columnSqlType = hanaVariableInfoDTO.getString("csqltp");
		valueType = EnumDSSHANAVValType.fromValue(hanaVariableInfoDTO.getInt("vtp"));
		valueAttribute = hanaVariableInfoDTO.getString("vc");
		selectionType = EnumDSSHANAVSelType.fromValue(hanaVariableInfoDTO.getInt("sltp"));
		// Example: "ismtl" of -1 gives true, while 0 or 1 gives false.
		isMultiline = (VARIANT_BOOL_TRUE == hanaVariableInfoDTO.getInt("ismtl")) ? true : false;
		isMandatory = (VARIANT_BOOL_TRUE == hanaVariableInfoDTO.getInt("ismdt")) ? true : false;
		modelElementName = hanaVariableInfoDTO.getString("men");
		placeholderName = hanaVariableInfoDTO.getString("phn");
		defaultValue = hanaVariableInfoDTO.getString("dval");
		// When "dt" is absent, columnDataType keeps whatever it held before, which is null on a
		// fresh object.
		if (hanaVariableInfoDTO.has("dt")) {
			columnDataType = EnumColumnDataType.getEnumConstantByValue(hanaVariableInfoDTO.getInt("dt"));
		}
		description = hanaVariableInfoDTO.getString("des");
	}
}
