package com.ralrerix.web.objects;

/**
 * The incremental fetch modes of the rows and columns of a result window (getGridRowMode,
 * getGridColMode). The modes are passed as plain numbers; 1 fetches the whole axis at once.
 */
public interface EnumIFMode {
}
