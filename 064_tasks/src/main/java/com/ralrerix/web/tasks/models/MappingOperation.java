/*
 * Carries one mapping change as plain mutable fields: the change kind, a name, a data type, a
 * display-form flag and four MappingIdentifier references. Nothing ties the fields to the change
 * kind, so any reference may be null for a given change. displayForm alone defaults to false,
 * because it is a primitive.
 */
package com.ralrerix.web.tasks.models;

public class MappingOperation {
	private EnumMappingChangeType changeType;
	private String name; 
    /**
     * Each value brings its own base form code and optional data type code from
     * EnumMappingDataType.
     */
    private EnumMappingDataType dataType;
    private boolean displayForm;
    private MappingIdentifier columnIdentifier;
    private MappingIdentifier objectIdentifier;
    private MappingIdentifier formIdentifier;
    private MappingIdentifier mainColumnIdentifier;
    
	public EnumMappingChangeType getChangeType() {
		return changeType;
	}
	public void setChangeType(EnumMappingChangeType changeType) {
		this.changeType = changeType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public EnumMappingDataType getDataType() {
		return dataType;
	}
	public void setDataType(EnumMappingDataType dataType) {
		this.dataType = dataType;
	}
	/**
	 * Uses the is prefix, which follows the JavaBeans naming for a primitive boolean property.
	 */
	public boolean isDisplayForm() {
		return displayForm;
	}
	public void setDisplayForm(boolean displayForm) {
		this.displayForm = displayForm;
	}
	public MappingIdentifier getColumnIdentifier() {
		return columnIdentifier;
	}
	public void setColumnIdentifier(MappingIdentifier columnIdentifier) {
		this.columnIdentifier = columnIdentifier;
	}
	public MappingIdentifier getObjectIdentifier() {
		return objectIdentifier;
	}
	public void setObjectIdentifier(MappingIdentifier objectIdentifier) {
		this.objectIdentifier = objectIdentifier;
	}
	public MappingIdentifier getFormIdentifier() {
		return formIdentifier;
	}
	public void setFormIdentifier(MappingIdentifier formIdentifier) {
		this.formIdentifier = formIdentifier;
	}
	public MappingIdentifier getMainColumnIdentifier() {
		return mainColumnIdentifier;
	}
	public void setMainColumnIdentifier(MappingIdentifier mainColumnIdentifier) {
		this.mainColumnIdentifier = mainColumnIdentifier;
	}
	
	
}
