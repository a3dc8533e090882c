/*
 * Menu item for editing a metric filter: it is enabled when the cell allows that, and its script
 * is the onclick text from the item's definition.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellMetricFilterEdit extends AbstractReportCellContextMenuItemBuilder
{
  public ReportCellMetricFilterEdit(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected String getJSCode(TransformContext context)
  {
    return getDefinition().getOnclick();
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    return getCell(context).canEditMetricFilter();
  }
}
