package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebEvent;

/**
 * ReportGridCellColHeader represents a cell that serves as a column header.
 */
public interface ReportGridCellColHeader extends ReportGridCellHeader {
	/**
	 * These values are the sortType arguments accepted by getSortEvent.
	 */
	static final int SORT_TYPE_DESCENDING = 0;
	static final int SORT_TYPE_ASCENDING = 1;
	
	/**
	 * Determines whether the column is sorted.
	 * @return true if the column is sorted.
	 */
	public boolean isSorted();
	
	/**
	 * Determines whether the column is sorted in ascending order.
	 * @return true if the column is sorted ascending.
	 */
	public boolean isSortAscending();
	
	/**
	 * Returns a WebEvent for a column sort request. The sortType parameter defines whether the sort
	 * request represents an ascending or descending sort, expressed as SORT_TYPE_ASCENDING
	 * or SORT_TYPE_DESCENDING, respectively.
	 * @param sortType
	 * @return A WebEvent that defines a sort.
	 */
	public WebEvent getSortEvent(int sortType);
}
