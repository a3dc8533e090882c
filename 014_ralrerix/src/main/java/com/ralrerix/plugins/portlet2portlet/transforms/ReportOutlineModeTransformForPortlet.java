/*
 * Outline-mode counterpart of the portlet grid transform, giving headers the cells that add elid
 * and elds attributes.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportOutlineModeTransformImpl;

/**
 * Outline mode transform that uses the portlet row and column header cells
 *
 */
public class ReportOutlineModeTransformForPortlet extends ReportOutlineModeTransformImpl {

  /**
   * The comparison ignores case, and names other than rowHeader and colHeader get the base class's
   * cell.
   */
  protected ReportGridDisplayCell getGridCell(String name) {
    if ("rowHeader".equalsIgnoreCase(name))
      return new ReportGridCellRowHeaderForPortlet();
    else if ("colHeader".equalsIgnoreCase(name))
      return new ReportGridCellColHeaderForPortlet();
    else
      return super.getGridCell(name);
  }
}
