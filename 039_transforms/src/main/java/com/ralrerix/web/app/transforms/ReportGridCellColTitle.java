package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebEvent;

/**
 * ReportGridCellColTitle represents a cell that serves as a column, or metric title.
 */
public interface ReportGridCellColTitle extends ReportGridCellTitle {
	/**
	 * These values are the sortType arguments accepted by getSortEvent.
	 */
	static final int SORT_TYPE_DESCENDING = 0;
	static final int SORT_TYPE_ASCENDING = 1;
	
	/**
	 * Determines whether the report is sorted on this metric.
	 * @return true if the report is sorted on this metric.
	 */
	public boolean isSorted();
	
	/**
	 * Determines whether the metric is sorted in ascending order.
	 * @return true if the metric is sorted ascending.
	 */
	public boolean isSortAscending();

	/**
	 * The sortType argument takes SORT_TYPE_ASCENDING or SORT_TYPE_DESCENDING.
	 */
	public WebEvent getSortEvent(int sortType);
}
