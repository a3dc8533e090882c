/*
 * Move-to-rows pivot item that reports pivot code 3, like move-to-columns, and supports only the
 * column title and column header cells that move-to-columns refuses.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColHeader;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveToRows extends AbstractReportCellMove
{
  public ReportCellMoveToRows(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 3;
  }

  protected boolean isCellSupported(TransformContext context) {
    return (getCell(context) instanceof ReportGridCellColTitle) || (getCell(context) instanceof ReportGridCellColHeader);
  }
}
