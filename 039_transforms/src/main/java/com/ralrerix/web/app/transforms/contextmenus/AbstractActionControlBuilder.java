/*
 * Defines a report-cell menu action that is offered only on grid title cells whose control can be
 * edited. Its click script either comes from the item definition or hands this builder's action
 * key to the active menu's bone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractReportGridCellTitle;
import com.ralrerix.web.app.transforms.TransformContext;

class AbstractActionControlBuilder
  extends AbstractReportCellContextMenuItemBuilder
{
  private String actionKey;

  AbstractActionControlBuilder(Shortcut shortcut, String actionKey)
  {
    super(shortcut);
    this.actionKey = actionKey;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    return ((getCell(context) instanceof AbstractReportGridCellTitle)) && (getCell(context).canEditControl());
  }

  protected String getJSCode(TransformContext context)
  {
    String onclick = getDefinition().getOnclick();
    StringBuffer buffer = new StringBuffer();
    // An empty onclick falls back to a script that finds the bone of the active context menu and,
    // if one is found, passes it the action key.
    if (StringUtils.isEmpty(onclick)) {
      buffer.append("var bone = ralrerix.findBone(ralrerix.activeCXMenu); ");
      buffer.append("if (bone) bone.processContextMenus('").append(this.actionKey).append("');");
    } else {
      buffer.append(onclick);
    }
    return buffer.toString();
  }
}
