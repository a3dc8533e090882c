/*
 * Folder edit item enabled only when an object is selected, the folder view transform lets it be
 * edited, and the transform returns an edit event for it.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class AdminFolderEdit extends AbstractFolderContextMenuItemBuilder
{

    public AdminFolderEdit(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected int getContextMenuFlag() {
        // Returns -1 as the context menu flag, unlike the flag 1 used by FolderCopy.
        return -1;
    }
    
    @Override
    protected String iframeParam(final FolderViewTransform t) {
        return "0";
    }

    @Override
    protected boolean isActionEnabled(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        // getEvent runs last, so the transform is asked for an edit event only for a non-null,
        // editable object.
        return (obj != null) && transform.canEdit(obj) && (getEvent(context) != null);
    }

    @Override
    protected WebEvent getEvent(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        return transform.getEditEvent(obj);
    }
    @Override
    public String getItemKey(final TransformContext ctx) {
        return null;
    }
    
}
