/*
 * Folder delete item that uses descriptor 4438 as the confirmation message when the object has
 * type 44; other types keep the message chosen by FolderDelete.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;

public class AdminFolderDelete extends FolderDelete {


    public AdminFolderDelete(final Shortcut shortcut) {
        super(shortcut);
    }


    @Override
    protected String getJSMessage(final TransformContext ctx, final WebObjectInfo obj) {
        FolderViewTransform t = getTransform(ctx);
        switch (obj.getType()) {
        case 44:
        	return t.getDescriptor(4438);
        }
        // Any type not handled by the switch falls through to the inherited message.
        return super.getJSMessage(ctx, obj);
    }

}
