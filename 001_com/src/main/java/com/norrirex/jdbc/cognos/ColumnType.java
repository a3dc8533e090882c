package com.norrirex.jdbc.cognos;

/**
 * 
 * <b>CLASS - </b> The types of the columns in a package.
 * 
 *
 */
enum ColumnType {
	/**
	 * DMR - query item
	 */
	queryItem, // queryItem
	/**
	 * DMR - calculation
	 */
	calculation, // Calculation
	/**
	 * DMR - level
	 */
	level, // Level
	/**
	 * DMR - level property
	 */
	levelProperty, // LevelProperty
	/**
	 * DMR - hierarchy
	 */
	hierarchy, // Hierarchy
	/**
	 * DMR - hierarchy property
	 */
	hierarchyProperty, // HierarchyProperty
	/**
	 * DMR - measure
	 */
	measure, // Measure
	/**
	 * Report Field
	 */
	reportField,
}
