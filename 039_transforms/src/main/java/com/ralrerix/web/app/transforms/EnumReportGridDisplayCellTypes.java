package com.ralrerix.web.app.transforms;

/* Enumeration of cell types when displaying a report grid
 *   For example a row title cell the user would see in the grid
 */
public interface EnumReportGridDisplayCellTypes
{
    /**
     * Values are consecutive from 0; Generic covers any cell not matched by the other types.
     */
    public static final int EnumReportGridDisplayCellTypeGeneric    = 0;
    public static final int EnumReportGridDisplayCellTypeRowTitle   = 1;
    public static final int EnumReportGridDisplayCellTypeColTitle   = 2;
    public static final int EnumReportGridDisplayCellTypeRowHeader  = 3;
    public static final int EnumReportGridDisplayCellTypeColHeader  = 4;
    public static final int EnumReportGridDisplayCellTypeMetricValue = 5;
}
