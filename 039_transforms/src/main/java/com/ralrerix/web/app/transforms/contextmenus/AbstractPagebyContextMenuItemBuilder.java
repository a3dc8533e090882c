/*
 * Base for page-by menu items. Availability runs the default check, then, for page-by contexts,
 * requires an editable page-by bean, then the subclass's isActionEnabled; each check runs only if
 * the earlier ones passed. The script helpers build calls to processContextMenus on the
 * transform's bone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.transforms.PageByTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public abstract class AbstractPagebyContextMenuItemBuilder
  extends ContextMenu.DefaultContextMenuItemBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractPagebyContextMenuItemBuilder";

  public AbstractPagebyContextMenuItemBuilder(Shortcut shortcut)
  {
    super(shortcut);
  }

  public boolean isItemAvailable(TransformContext context)
  {
    boolean available = super.isItemAvailable(context);

    if ((available) && ((context instanceof PageByTransform.Context))) {
      available = getTransform(context).getPageByBean().canEdit();
      if (available) {
        available = isActionEnabled(context);
      }
    }
    return available;
  }

  protected abstract boolean isActionEnabled(TransformContext paramTransformContext);

  protected PageByUnit getPageByUnit(TransformContext context) {
    return ((PageByTransform.Context)context).getPageByUnit();
  }

  protected PageByTransform getTransform(TransformContext context) {
    return (PageByTransform)((PageByTransform.Context)context).getTransform();
  }

  protected String getBoneID(TransformContext context) {
    return getTransform(context).getID();
  }

  /**
   * Returns only the function reference. The two-argument form appends the call, so bone ID b1
   * with option 2 gives ralrerix.bone('b1').processContextMenus(2);
   */
  protected String getContextMenusScript(TransformContext context) {
    return "ralrerix.bone('" + getBoneID(context) + "').processContextMenus";
  }

  protected String getContextMenusScript(TransformContext context, String option) {
    return getContextMenusScript(context) + "(" + option + ");";
  }
}
