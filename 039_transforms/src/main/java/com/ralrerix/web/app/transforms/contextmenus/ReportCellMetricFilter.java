/*
 * Parent menu for metric filtering, enabled only when the display cell reports that it can be
 * metric-filtered.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMetricFilter extends AbstractReportCellParentMenu
{
  public ReportCellMetricFilter(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context) {
    return ((ReportGridDisplayCell.Context)context).getDisplayCell().canMetricFilterOn();
  }
}
