/*
 * Supplies a context-menu action that opens the data-import command for a cube, resolving a
 * type-18 shortcut to its target. isActionEnabled requires the scheduling feature, a non-folder
 * object and a target that passes isEmmaDICube. createItem then sets a client script whose
 * cube-info object carries StatusCode 3 and isEdit false.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class ScheduleCube extends FolderSimpleAction {

    public ScheduleCube(Shortcut definition)
    {
        super(definition);
    }

    protected boolean isActionEnabled(TransformContext context)
    {
        WebObjectInfo obj = getObjectInfo(context);
        if(!context.getWebComponent().isFeatureAvailable("scheduling")){
            return false;
        }
        if (obj == null || isFolder(obj)) {
            return false;
        }
        if (18 == obj.getType() && ((WebShortcut) obj).getTarget() == null) {
            return false;
        }
        // The shortcut has already been checked for a null target, so isEmmaDICube always receives
        // a non-null object.
        obj = (18 == obj.getType()) ? ((WebShortcut) obj).getTarget() : obj;
        return isEmmaDICube(obj);
    }

    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        WebObjectInfo obj = getObjectInfo(context);
        // There are no null checks here: a null obj, or a shortcut with no target, would throw,
        // and these are the cases isActionEnabled rejects.
        WebObjectInfo target = (18 == obj.getType()) ? ((WebShortcut)obj).getTarget() : obj;

        JsonEncoder encoder = new JsonEncoder();
        String baseBone = getDefinition().getBaseBone();
        String folderId = getParentFolderId(context, target);

        String cubeInfoString = String.format("{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s'}",
          "false", 3, target.getID(), encoder.encode(HTMLHelper.encode(target.getName())), encoder.encode(HTMLHelper.encode(target.getDescription())), folderId);
        // With an empty base bone the inherited script is kept.
        if (StringUtils.isNotEmpty(baseBone)) {
            item.setJSCode("ralrerix.bone(\'" + baseBone + "\').commands.exec('openDataImport', " + cubeInfoString + ")");
        }

        return item;
    }
}
