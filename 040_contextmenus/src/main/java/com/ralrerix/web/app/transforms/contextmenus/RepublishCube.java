/*
 * Provides a folder context-menu action that republishes a cube, first resolving a type-18
 * shortcut to its target. isActionEnabled decides visibility from the target's type, subtype and
 * available view modes, and from whether the transform yields an event for it. createItem builds
 * the menu item. For DI cubes whose access mask has bit 0x80 set, it replaces the item's script
 * with a client command carrying a cube-info object. getEvent gives a server event only to targets
 * that are not isEmmaDICube, and getJSCode lets a non-empty invalid-configuration script win over
 * the inherited one.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class RepublishCube  extends FolderSimpleAction {

    public RepublishCube(Shortcut definition) {
        super(definition);
    }

    protected boolean isActionEnabled(TransformContext context) {
        FolderViewTransform trans = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);

        // not applicable to folders
        if (obj == null || isFolder(obj))
            return false;

        // shortcut without target?
        if ((18 == obj.getType()) && (null == ((WebShortcut)obj).getTarget()))
            return false;

        // get the target if it is a shortcut
        WebObjectInfo target = (18 == obj.getType()) ? ((WebShortcut)obj).getTarget() : obj;

        // only applicable to cubes
        if ((3 == target.getType()) &&
            ((776 == target.getSubType()) || (779 == target.getSubType())))
        {
            // A set 0x10000 bit in the available view modes disables the item even for a
            // qualifying cube subtype.
            if ((0x10000 & target.getViewMediaSettings().getAvailableModes()) > 0)
                return false;
            // Passes true just as getEvent below does, so the enabled check and the event the
            // action uses are computed the same way.
            return (null != trans.getEvent(target, true));
        }

        return false;
    }


    protected String getJSCode(TransformContext context)
    {
        String js = getJSCodeForInvalidSFConfiguration(context);
        if (StringUtils.isNotEmpty(js))
        {
            return js;
        }

        return super.getJSCode(context);
    }

    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        WebObjectInfo obj = getObjectInfo(context);
        // get the target if it is a shortcut
        WebObjectInfo target = (18 == obj.getType()) ? ((WebShortcut)obj).getTarget() : obj;
        boolean canExecute = target != null && ((target.getAccessGranted() & 0x80) > 0);
        if (canExecute && target != null && (isEmmaDICube(target) || isOldDICube(target))) {
            String isEdit = "false"; // Edit Mode
            int statusCode = 2;

            JsonEncoder encoder = new JsonEncoder();
            String baseBone = getDefinition().getBaseBone();
            String folderId = getParentFolderId(context, target);

            // isEdit false with StatusCode 2 distinguishes this from FolderEdit (true, 1) and
            // ScheduleCube (false, 3). Name and description are HTML-encoded, then JSON-encoded,
            // before they sit inside the single-quoted fields.
            String cubeInfoString = String.format("{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s'}",
              isEdit, statusCode, target.getID(), encoder.encode(HTMLHelper.encode(target.getName())), encoder.encode(HTMLHelper.encode(target.getDescription())), folderId);

            // With an empty base bone the script from super.createItem is kept.
            if (StringUtils.isNotEmpty(baseBone))
                item.setJSCode("ralrerix.bone(\'" + baseBone + "\').commands.exec('republishCube', " + cubeInfoString + ")");
        }
        return item;
    }

    protected WebEvent getEvent(TransformContext context) {

        FolderViewTransform trans = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);

        // get the target if it is a shortcut
        WebObjectInfo target = (18 == obj.getType()) ? ((WebShortcut)obj).getTarget() : obj;
        if (target == null)
            return null;

        // isEmmaDICube targets get no server event; createItem handles them through the client
        // command instead.
        if (isEmmaDICube(target)) {
            return null;
        } else {
            return trans.getEvent(target, true);
        }
    }
}
