/*
 * Enables the insert-metric parent menu only for header cells that allow inserting a shortcut
 * metric; the type check runs first, so other cells are never asked.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellInsertMetric extends AbstractReportCellParentMenu
{
  public ReportCellInsertMetric(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    return ((getCell(context) instanceof ReportGridCellHeader)) && (getCell(context).canInsertShortcutMetric());
  }
}
