package com.norrirex.jdbc.ralrerix;

/**
 * What a RalreRix column stands for: a form of an attribute or a metric.
 */
enum ColumnType {
	attributeForm,
	metric,
}
