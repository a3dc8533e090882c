package com.ralrerix.web.app.transforms;

/**
 * ReportGridCell is an interface that represents a generic cell as a full-fledged object. A cell
 * is anything that is not a row or column heading or title; it is data.
 */
public interface ReportGridCell extends ReportGridDisplayCell {
}
