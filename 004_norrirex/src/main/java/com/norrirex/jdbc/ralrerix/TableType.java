package com.norrirex.jdbc.ralrerix;

/**
 * What a RalreRix table stands for: an attribute (or a folder of attributes), the metrics of a
 * folder, a report or a cube.
 */
enum TableType {
	attribute,
	metric,
	report,
	cube,
}
