/*
 * Context menu item builder shown only for a display-unit context whose display unit has type
 * 1048576, and only after the inherited availability check has passed.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.transforms.DataExplorerTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebDisplayUnit;

public class AddDimensionElementToFilter extends ContextMenu.DefaultContextMenuItemBuilder {
    public AddDimensionElementToFilter(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    public boolean isItemAvailable(final TransformContext ctx) {
        // A false answer from the base builder is returned as is, without looking at the context.
        boolean available = super.isItemAvailable(ctx);
        if (available) {
            if (ctx instanceof DataExplorerTransform.DisplayUnitContext) {
                DataExplorerTransform.DisplayUnitContext context = (DataExplorerTransform.DisplayUnitContext)ctx;
                WebDisplayUnit displayUnit = context.getDisplayUnit();
                // A null display unit hides the item, because the && stops before
                // getDisplayUnitType is called on it.
                available = (displayUnit != null) && (displayUnit.getDisplayUnitType() == 1048576);
            } else {
                available = false;
            }
        }
        return available;
    }
}
