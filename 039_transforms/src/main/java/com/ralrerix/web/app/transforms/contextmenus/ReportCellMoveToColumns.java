/*
 * Move-to-columns pivot item that reports pivot code 3 and supports any cell that is neither a
 * column title nor a column header, the two types that move-to-rows accepts.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColHeader;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveToColumns extends AbstractReportCellMove
{
  public ReportCellMoveToColumns(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 3;
  }

  protected boolean isCellSupported(TransformContext context) {
    return (!(getCell(context) instanceof ReportGridCellColTitle)) && (!(getCell(context) instanceof ReportGridCellColHeader));
  }
}
