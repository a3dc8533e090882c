package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.transform.Transform;

/**
 * The context menu item leading to a sub menu.
 */
public class ReportCellDEQuickGroup extends AbstractReportCellContextMenuItemBuilder {

    public static final String SUB_MENU_NAME = "quickCalOptions"; //$NON-NLS-1$

    public ReportCellDEQuickGroup(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * Returns null, hiding the item entirely, when the dynamic sub menu is missing or empty;
     * callers must accept a null item.
     */
    @Override
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem subMenuItem = super.createItem(context);

        // quick group has no JS action. But it could have a submenu
        subMenuItem.setSubMenu(getSubMenu(context));

        // the item is only shown when its sub menu has at least one entry
        if (subMenuItem.getSubMenu() != null && subMenuItem.getSubMenu().getMenuSize() > 0) {
            // An item with a non-empty sub menu is always enabled, whatever isActionEnabled
            // decided in the base builder.
            subMenuItem.setIsDisabled(false);
        } else {
            return null;
        }

        return subMenuItem;
    }

    public ContextMenu getSubMenu(TransformContext context) {
        return context.getContextMenuManager().getDynamicMenu(
            SUB_MENU_NAME);
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        return getCell(context).canQuickGroup();
    }

    @Override
    protected String getJSCode(TransformContext context) {
        return null;
    }

    /**
     * The key adds the transform ID to the definition name, so the same item on two grids keeps
     * distinct keys.
     */
    public String getItemKey(TransformContext context) {
        Transform transform = getTransform(context);
        return getDefinition().getName() + transform.getID();
    }
}
