/*
 * Supplies the header cell objects that add element id and display name attributes to grid
 * headers.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;

/**
 * Grid transform that uses the portlet row and column header cells
 *
 */
public class ReportGridTransformForPortlet extends ReportGridTransformImpl {

  protected ReportGridDisplayCell getGridCell(String name) {
    // Names match case-insensitively, so "RowHeader" also works, and any other name falls back to
    // the base cell.
    if ("rowHeader".equalsIgnoreCase(name))
      return new ReportGridCellRowHeaderForPortlet();
    else if ("colHeader".equalsIgnoreCase(name))
      return new ReportGridCellColHeaderForPortlet();
    else
      return super.getGridCell(name);
  }
}
