package com.ralrerix.web.objects;

import java.util.List;

public interface WebGridData {

    public WebCSSHelper getCSSHelper();

    public String getGridStyle();

    public int getGridTotalColumns();

    public int getGridTotalRows();

    public WebReportGrid getWebReportGrid() throws WebObjectsException;

    public boolean isReportTruncated();

    public boolean isTotalAvailable();

    public boolean isShowBanding();

    public boolean hasSubtotals();

    public String getNoDataCustomMessage();

    public SimpleList getGraphAreas() throws WebObjectsException;

    public List<Integer> getMarkedRowIndices();
}
