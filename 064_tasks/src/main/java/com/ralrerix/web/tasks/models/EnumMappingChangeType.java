/*
 * Lists mapping edits with no explicit codes, so ordinal() and compareTo follow declaration order.
 * Inserting a constant shifts the ordinals of all constants after it.
 */
package com.ralrerix.web.tasks.models;

public enum EnumMappingChangeType {
    	Name,
    	DataType,
    	DeselectAttribute,
    	DeselectMetric,
    	SelectAsAttribute,
    	SelectAsMetric,
    	ConvertToAttribute,
    	ConvertToMetric,
    	LinkAttribute,
    	UnlinkAttribute,
    	MapProjectAttribute,
    	UnmapProjectAttribute,
    	CreateAttribute,
    	AddFormByColumn,
    	AddForm,
    	RemoveForm
}
