/*
 * Move-left pivot item that reports pivot code 2.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMoveLeft extends AbstractReportCellMove
{
  public ReportCellMoveLeft(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 2;
  }

  /**
   * A header cell qualifies only when it is a metric, and any other cell qualifies unless it is a
   * column title, so a non-metric header is refused.
   */
  protected boolean isCellSupported(TransformContext context)
  {
    if ((getCell(context) instanceof ReportGridCellHeader))
      return ((ReportGridCellHeader)getCell(context)).isMetric();
    return !(getCell(context) instanceof ReportGridCellColTitle);
  }
}
