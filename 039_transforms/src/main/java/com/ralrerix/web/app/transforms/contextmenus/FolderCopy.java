/*
 * Folder copy item with context menu flag 1, enabled whenever the folder view transform reports
 * that the selected object can be copied.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class FolderCopy extends AbstractFolderContextMenuItemBuilder
{

    public FolderCopy(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected int getContextMenuFlag() {
        return 1;
    }

    @Override
    protected boolean isActionEnabled(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        // The decision rests entirely with the transform; no type or access test is made here.
        return transform.canCopy(obj); 
    }


}
