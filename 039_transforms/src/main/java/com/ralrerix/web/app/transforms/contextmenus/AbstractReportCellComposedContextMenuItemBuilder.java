/*
 * Report-cell item whose only content is a submenu produced by a composed builder that the
 * subclass chooses; the item itself carries no script.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public abstract class AbstractReportCellComposedContextMenuItemBuilder
  extends AbstractReportCellContextMenuItemBuilder
{
  public AbstractReportCellComposedContextMenuItemBuilder(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected String getJSCode(TransformContext context)
  {
    return null;
  }

  public ContextMenuItem createItem(TransformContext context)
  {
    ContextMenuItem item = super.createItem(context);

    // The submenu is regenerated on every createItem call. An item whose submenu is null or empty
    // is dropped by returning null; otherwise it is forced enabled.
    item.setSubMenu(generateSubMenu(context));

    if (!itemHasSubMenus(item, context)) {
      return null;
    }

    item.setIsDisabled(false);

    return item;
  }

  protected boolean itemHasSubMenus(ContextMenuItem item, TransformContext context) {
    return (item.getSubMenu() != null) && (item.getSubMenu().getMenuSize() > 0);
  }

  protected abstract ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext paramTransformContext);

  /**
   * Delegates to the composed builder, which populates its own submenu and returns it.
   */
  public ContextMenu generateSubMenu(TransformContext context) {
    return getComposedContextMenuBuilder(context).generateSubMenu();
  }
}
