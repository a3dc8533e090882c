/*
 * Move-right pivot item that reports pivot code 1, the same code as move-down, and supports every
 * cell except column titles.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveRight extends AbstractReportCellMove
{
  public ReportCellMoveRight(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 1;
  }

  protected boolean isCellSupported(TransformContext context) {
    return !(getCell(context) instanceof ReportGridCellColTitle);
  }
}
