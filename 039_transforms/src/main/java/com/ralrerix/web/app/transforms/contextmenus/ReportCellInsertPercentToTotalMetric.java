/*
 * Parent menu enabled for any display cell that allows inserting a shortcut metric.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellInsertPercentToTotalMetric extends AbstractReportCellParentMenu
{
  public ReportCellInsertPercentToTotalMetric(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context) {
    return ((ReportGridDisplayCell.Context)context).getDisplayCell().canInsertShortcutMetric();
  }

  /**
   * Keeps the inherited availability check and also hides the item when the pass-through mode
   * equals 1; the mode is read only when the parent check passes.
   */
  public boolean isItemAvailable(TransformContext context)
  {
    boolean isAvailable = super.isItemAvailable(context);
    if (isAvailable) {
      isAvailable = getPassThroughMode(context) != 1;
    }

    return isAvailable;
  }
}
