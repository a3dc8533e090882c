package com.ralrerix.web.tasks.models;

/**
 * One source column and the object (attribute form or metric) it is mapped to; dataType is the
 * column data type code sent in the mapping delta.
 */
public class MappingColumn {
	private String name;
	private int dataType;
	private String formatString;
	private EnumMappingObjectType objectType = EnumMappingObjectType.None;
	private String objectName;
	private String formName;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getFormatString() {
		return formatString;
	}
	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}
	public EnumMappingObjectType getObjectType() {
		return objectType;
	}
	public void setObjectType(EnumMappingObjectType objectType) {
		this.objectType = objectType;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
}
