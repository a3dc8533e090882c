package com.ralrerix.web.objects;

import java.util.List;

public interface WebGridData {

    public WebCSSHelper getCSSHelper();

    public String getGridStyle();

    public int getGridTotalColumns();

    public int getGridTotalRows();

    /**
     * Returns the total number of row blocks of the grid.
     */
    public int getGridTotalRowBlocks();

    /**
     * @return the total number of column blocks of the grid
     */
    public int getGridTotalColumnBlocks();

    /**
     * Returns the error message the data came back with, or null.
     */
    public String getErrorMsg();

    public WebReportGrid getWebReportGrid() throws WebObjectsException;

    public boolean isReportTruncated();

    public boolean isTotalAvailable();

    public boolean isShowBanding();

    public boolean hasSubtotals();

    public String getNoDataCustomMessage();

    public SimpleList getGraphAreas() throws WebObjectsException;

    public List<Integer> getMarkedRowIndices();
}
