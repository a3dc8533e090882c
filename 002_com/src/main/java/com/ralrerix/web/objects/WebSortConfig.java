package com.ralrerix.web.objects;

public interface WebSortConfig {

    /**
     * Gets the report axis to which sorting is applied.
     * 
     * @return the Report axis to which sorting is applied.
     */
    public int getAxis();

    /**
     * Sets the report axis to which sorting is applied.
     * 
     * @param axis
     *            Report axis to which sorting is applied
     */
    public void setAxis(int axis);

    /**
     * @return always -1, as this configuration has no key
     */
    public int getKey();

    /**
     * Not supported: only single sort configurations are supported.
     * 
     * @throws UnsupportedOperationException always
     */
    public int getPosition();

    /**
     * Indicates the type of the sorting (ETSortType)
     * 
     * @return an int that indicates the type of the sorting (ETSortType)
     */
    public int getSortType();

    /**
     * Where to place Subtotals and Grand totals if the rows are sorted on this field
     * 
     * @return an int that indicates where to place Subtotals and Grand totals if the rows are sorted on this field
     */
    public int getSubtotalsPosition();

    /**
     * Indicates whether this WebObject is ascending or descending.
     * 
     * @return a boolean that indicates whether this WebObject is ascending or descending.
     */
    public boolean isAscending();

    /**
     * Sets whether this WebObject is ascending or descending.
     * 
     * @param isAsc
     *            a boolean that indicates whether this WebObject is ascending or descending.
     */
    public void setAscending(boolean isAsc);

    /**
     * Where to place Subtotals and Grand totals if the rows are sorted on this field
     * 
     * @param subtotalsPos
     *            an int that indicates where to place Subtotals and Grand totals if the rows are sorted on this field
     */
    public void setSubtotalsPosition(int subtotalsPos);

    public void generateDelta(RWDelta delta);
}
