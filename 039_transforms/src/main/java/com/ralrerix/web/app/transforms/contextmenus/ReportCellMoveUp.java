/*
 * Move-up pivot item that reports pivot code 2, the same code as move-left.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveUp extends AbstractReportCellMove
{
  public ReportCellMoveUp(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 2;
  }

  /**
   * This is the reverse of move-left: a header qualifies only when it is not a metric, and any
   * other cell only when it is a column title.
   */
  protected boolean isCellSupported(TransformContext context) {
    if ((getCell(context) instanceof ReportGridCellHeader))
      return !((ReportGridCellHeader)getCell(context)).isMetric();
    return getCell(context) instanceof ReportGridCellColTitle;
  }
}
