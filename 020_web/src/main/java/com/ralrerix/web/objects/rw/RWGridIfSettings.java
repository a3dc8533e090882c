package com.ralrerix.web.objects.rw;

public interface RWGridIfSettings {

    /**
     * Return the starting position of the Row
     * @return the row position
     */
    public int getRowPosition();

    /**
     * Return the maximum number of rows
     * Return -1 if no limit is set
     * @return the maximum number of rows
     */
    public int getMaxRows();

    /**
     * Return the starting position of the Column
     * @return the column position
     */
    public int getColPosition();

    /**
     * Return the maximum number of columns
     * Return -1 if no limit is set
     * @return the maximum number of columns
     */
    public int getMaxColumns();

    /**
     * Indicates whether a positive row limit is set
     * @return true if the maximum number of rows is greater than zero
     */
    public boolean isRowsIfEnabled();

    /**
     * Indicates whether a positive column limit is set
     * @return true if the maximum number of columns is greater than zero
     */
    public boolean isColumnsIfEnabled();

    /**
     * @return the row mode
     */
    public int getRowMode();

    /**
     * @return the column mode
     */
    public int getColMode();
}
