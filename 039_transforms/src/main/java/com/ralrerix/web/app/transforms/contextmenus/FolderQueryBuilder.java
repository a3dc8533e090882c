package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * Displays a context menu item that opens Query Builder in the current window.
 */
public class FolderQueryBuilder extends FolderSimpleAction {
    public FolderQueryBuilder(Shortcut definition) {
        super(definition);
    }

    /**
     * This menu item is available if the selected object has the extended type 352 or 304.
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if the item should be displayed
     */
    public boolean isItemAvailable(TransformContext ctx) {
        // With no selected object the item is hidden rather than shown disabled.
        WebObjectInfo selectedObject = getObjectInfo(ctx);

        if(selectedObject == null) {
            return false;
        }

        int extType = selectedObject.getExtendedType();
        return extType == 352 ||
               extType == 304;
    }

    /**
     * Note: Query Builder will always be enabled.
     * @param ctx  Contains all the data that this item has to work with.
     * @returns true
     */
    protected boolean isActionEnabled(TransformContext ctx) {
        return true;
    }

    /**
     * Creates the context menu item that opens Query Builder in the
     * current window.
     * @param ctx  Contains all the data that this item has to work with.
     * @return the item
     */
    public ContextMenuItem createItem(TransformContext ctx) {
        return super.createItem(ctx);
    }

    /**
     * Overrides the default implementation to get the editor event from the web component.
     *
     * @param ctx  Contains all the data that this item has to work with.
     */
    protected WebEvent getEvent(TransformContext ctx) {
        WebObjectInfo selectedObject = getObjectInfo(ctx);

        // Returns null when the component offers no event with this ID; callers must handle that,
        // since no arguments are set in that case.
        WebEvent event = ctx.getWebComponent().getWebEvent(3171);

        if( event != null ) {
            // Assumes a non-null selected object with a parent; unlike isItemAvailable, nothing
            // here checks getObjectInfo for null.
            event.setArgumentValue(3001, selectedObject.getID());
            event.setArgumentValue(3014, selectedObject.getParent().getID());
            // Argument 3168 is "1" for subtypes 776 and 779 and "2" for every other subtype.
            event.setArgumentValue(3168, (selectedObject.getSubType() == 776 || selectedObject.getSubType() == 779)?"1":"2");
        }
        return event;
    }
}
