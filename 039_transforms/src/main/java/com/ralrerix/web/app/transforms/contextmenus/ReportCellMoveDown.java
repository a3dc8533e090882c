/*
 * Move-down pivot item that reports pivot code 1 and supports a cell only when it is a
 * ReportGridCellColTitle.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveDown extends AbstractReportCellMove
{
  public ReportCellMoveDown(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 1;
  }

  protected boolean isCellSupported(TransformContext context) {
    return getCell(context) instanceof ReportGridCellColTitle;
  }
}
