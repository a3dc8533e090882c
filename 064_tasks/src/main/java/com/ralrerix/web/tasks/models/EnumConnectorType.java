/*
 * Gives each connector kind a fixed code held as a numeric string. There is no lookup from a code
 * back to its constant.
 */
package com.ralrerix.web.tasks.models;

public enum EnumConnectorType {
	FileURL("65539"),
	DBFreeFormSQL("131073"),
	DBPickTable("131075");
	
	private final String value;
	   
	EnumConnectorType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

}
