/*
 * Folder menu item that serves only as a parent for a submenu. It has no script and no key, and
 * createItem returns null unless a non-empty submenu is attached, in which case the item is forced
 * enabled.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public abstract class AbstractFolderParentMenu
  extends AbstractFolderContextMenuItemBuilder
{
  public AbstractFolderParentMenu(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected String getJSCode(TransformContext context)
  {
    return null;
  }

  public ContextMenuItem createItem(TransformContext context) {
    ContextMenuItem item = super.createItem(context);
    if ((item.getSubMenu() == null) || (item.getSubMenu().getMenuSize() <= 0)) {
      return null;
    }
    item.setIsDisabled(false);

    return item;
  }

  public String getItemKey(TransformContext context)
  {
    return null;
  }
}
