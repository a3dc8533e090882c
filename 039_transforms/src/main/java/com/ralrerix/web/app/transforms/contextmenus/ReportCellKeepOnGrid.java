/*
 * Keep-on-grid menu item, enabled when the cell can be removed from the grid and isTrue holds for
 * "showRemoveRMC"; its script sends 'keepOnGrid' to the grid's context-menu processing.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellKeepOnGrid extends AbstractReportCellContextMenuItemBuilder
{
  public ReportCellKeepOnGrid(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context) {
    return (getCell(context).canRemoveFromGrid()) && (isTrue(context, "showRemoveRMC"));
  }

  protected String getJSCode(TransformContext context)
  {
    String jsCode = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('keepOnGrid');";

    return jsCode;
  }
}
