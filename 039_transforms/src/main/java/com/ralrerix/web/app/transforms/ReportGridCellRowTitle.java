/*
 * Declares sort state and sort events for title cells, with sort type 1 meaning ascending and 0
 * descending.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebEvent;

public interface ReportGridCellRowTitle extends ReportGridCellTitle {
    public static final int SORT_TYPE_ASCENDING = 1;

    public static final int SORT_TYPE_DESCENDING = 0;

    public boolean isSorted();

    public boolean isSortAscending();

    public WebEvent getSortEvent(int sortType);
}
