/*
 * Move-to-page-by pivot item that reports pivot code 4 and keeps the inherited cell-support check.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class ReportCellMoveToPageBy extends AbstractReportCellMove
{
  public ReportCellMoveToPageBy(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getPivotCode()
  {
    return 4;
  }
}
