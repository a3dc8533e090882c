package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the column of the row header area the next header of a data row falls in. A header
 * spanning several rows is sent only in the first of them, so in the following rows the columns
 * it covers are skipped.
 */
class RowWebHeaderTitleInfoPositionTracker {

    /** per column, the number of rows (counting the current one) a header still covers */
    private final List<Integer> coveredRows = new ArrayList<Integer>();

    private int currentColumn;

    /**
     * Starts a new data row: the row spans of the previous row go down by one and the position
     * moves to the first column no header from above still covers.
     */
    void newRow() {
        for (int i = 0; i < coveredRows.size(); i++) {
            int rows = coveredRows.get(i);
            if (rows > 0) {
                coveredRows.set(i, rows - 1);
            }
        }
        currentColumn = 0;
        skipCoveredColumns();
    }

    /**
     * Records a header at the current column spanning the given rows and columns, and moves past
     * it.
     */
    void addHeader(int rowSpan, int colSpan) {
        int columns = Math.max(colSpan, 1);
        for (int i = 0; i < columns; i++) {
            int column = currentColumn + i;
            while (coveredRows.size() <= column) {
                coveredRows.add(0);
            }
            coveredRows.set(column, Math.max(rowSpan, 1));
        }
        currentColumn += columns;
        skipCoveredColumns();
    }

    int getCurrentColumnPosition() {
        return currentColumn;
    }

    private void skipCoveredColumns() {
        while (currentColumn < coveredRows.size() && coveredRows.get(currentColumn) > 0) {
            currentColumn++;
        }
    }
}
