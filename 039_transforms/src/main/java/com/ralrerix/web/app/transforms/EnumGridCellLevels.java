/*
 * String constants for grid cells: two attribute names and five level codes, numbered "1" to "5",
 * for unit and total headers and values and for metric values.
 */
package com.ralrerix.web.app.transforms;

public interface EnumGridCellLevels {
    public static final String GRID_LEVEL_ATTR="CTY";
    public static final String POINT_TO_UNIT_ATTR="UPT";

    public static final String GRID_UNIT_HEADER_LEVEL="1";
    public static final String GRID_UNIT_VALUE_LEVEL="2";
    public static final String GRID_TOTAL_HEADER_LEVEL="3";
    public static final String GRID_TOTAL_VALUE_LEVEL="4";
    public static final String GRID_METRIC_VALUE_LEVEL="5";
}
