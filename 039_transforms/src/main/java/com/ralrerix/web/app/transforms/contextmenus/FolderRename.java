package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * <p>If the current user has the privilege to change an item's name 
 * and the item is enabled, displays a context 
 * menu item that lets the user rename an item in the folder.</p>
 */
public class FolderRename extends AbstractFolderContextMenuItemBuilder {
    public FolderRename(Shortcut definition) {
        super(definition);
    }

    /**
     *  Defines the right that must be in effect to display this item.
     */
    protected int getContextMenuFlag() {
        // Right flag 16 is the condition checked before this item is displayed.
        return 16;
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if the current user can rename the object
     */
    protected boolean isActionEnabled(TransformContext ctx) {
        // The enabled state depends entirely on the transform's canRename check for the selected
        // object.
        return getTransform(ctx).canRename(getObjectInfo(ctx));
    }

}
