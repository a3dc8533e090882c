package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWGridIfSettings;

/** 
 * Implementation of RWGridIfSettings.
 * This object controls both the rows and columns intelligent sizing settings
 * for a given grid.
 * 
 *
 */
class RWGridIfSettingsImpl implements RWGridIfSettings
{

    /**
     * Default Constructor for a possible IF setting for a grid / graph. By default,
     * no limit is set on the number of rows and columns retrieved.
     */
    RWGridIfSettingsImpl(String objectKey)
    {
        // The other fields keep their defaults: row position 1, column position -1, no row or
        // column limit, and both modes set to 1.
        unitKey = objectKey;
    }

    /**
     * Constructor for a possible IF setting for a grid / graph. Builds a setting
     * based various settings provided externally, like the document definition.
     * 
     */
    RWGridIfSettingsImpl(String objectKey, int rowStart, int rowLimit, int colStart, int colLimit, int rowsMode, int colsMode)
    {
        unitKey = objectKey;
        rowPosition = rowStart;
        maxRows = rowLimit;
        colPosition = colStart;
        maxColumns = colLimit;
        rowMode = rowsMode;
        colMode = colsMode;
    }

    /**
     * Return the starting position of the Row
     * @return the row position
     */
    public int getRowPosition()
    {
        return rowPosition;
    }

    /**
     * Return the maximum number of rows
     * Return -1 if no limit is set
     * @return the maximum number of rows
     */
    public int getMaxRows()
    {
        return maxRows;
    }

    /**
     * Return the starting position of the Column
     * @return the column position
     */
    public int getColPosition()
    {
        return colPosition;
    }

    /**
     * Return the maximum number of columns
     * Return -1 if no limit is set
     * @return the maximum number of columns
     */
    public int getMaxColumns()
    {
        return maxColumns;
    }

    /**
     * Indicates whether a positive row limit is set
     * @return true if the maximum number of rows is greater than zero
     */
    public boolean isRowsIfEnabled()
    {
        // Both 0 and -1 count as having no row limit.
        return maxRows > 0;
    }
    
    /**
     * Indicates whether a positive column limit is set
     * @return true if the maximum number of columns is greater than zero
     */
    public boolean isColumnsIfEnabled()
    {
        // Both 0 and -1 count as having no column limit.
        return maxColumns > 0;
    }
    
    /**
     * @return the row mode
     */
    public int getRowMode()
    {
        return rowMode;
    }

    /**
     * @return the column mode
     */
    public int getColMode()
    {
        return colMode;
    }

    String unitKey;
    //
    // Defaulted to all rows of data, starting with row 1...
    //
    int rowPosition = 1;
    int maxRows = -1;
    //
    // Defaulted to all columns of data...
    //
    int colPosition = -1;
    int maxColumns = -1;
    int rowMode = 1;
    int colMode = 1;
}
