/*
 * Int constants for export grid paging modes: zero means none and one means enlarge.
 */
package com.ralrerix.web.objects.rw;

public class EnumRWExportGridPagingMode {
    public static final int RW_EXPORT_GRID_PAGING_MODE_NONE = 0x00000000;
    public static final int RW_EXPORT_GRID_PAGING_MODE_ENLARGE = 0x00000001;
}
