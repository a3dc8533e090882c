/*
 * Codes object kinds 0 to 3, read through value() rather than a getValue method.
 */
package com.ralrerix.web.tasks.models;

public enum EnumMappingObjectType {
    None(0),
    	Attribute(1),
    	AttributeForm(2),
    	Metric(3);

    private final int value;

    EnumMappingObjectType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
