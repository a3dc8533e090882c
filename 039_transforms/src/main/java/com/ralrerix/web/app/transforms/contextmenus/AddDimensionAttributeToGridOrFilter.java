/*
 * Context menu item builder that narrows the inherited availability test: the base builder's check
 * runs first, and a positive result survives only for a display-unit context whose display unit
 * has type 1048577.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.transforms.DataExplorerTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebDisplayUnit;

public class AddDimensionAttributeToGridOrFilter extends ContextMenu.DefaultContextMenuItemBuilder
{
    public AddDimensionAttributeToGridOrFilter(final Shortcut shortcut)
    {
        super(shortcut);
    }

    @Override
    public boolean isItemAvailable(final TransformContext ctx)
    {
        boolean available = super.isItemAvailable(ctx);
        if (available) {
            // Any context that is not a display-unit context hides the item, even when the
            // inherited check passed.
            if (ctx instanceof DataExplorerTransform.DisplayUnitContext) {
                DataExplorerTransform.DisplayUnitContext context = (DataExplorerTransform.DisplayUnitContext)ctx;
                WebDisplayUnit displayUnit = context.getDisplayUnit();
                available = (displayUnit != null) && (displayUnit.getDisplayUnitType() == 1048577);
            } else {
                available = false;
            }
        }
        return available;
    }
}
