/*
 * Parent menu for pivoting, enabled only when isTrue holds for "showPivotRMC" and the display cell
 * can pivot; the setting is checked first.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMove extends AbstractReportCellParentMenu
{
  public ReportCellMove(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context) {
    return (isTrue(context, "showPivotRMC")) && (((ReportGridDisplayCell.Context)context).getDisplayCell().canPivot());
  }
}
