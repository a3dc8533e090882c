/*
 * Builds the folder context-menu Edit action, resolving a type-18 shortcut to its target through
 * getTargetObject. isActionEnabled needs a target the transform can edit and for which
 * getEvent(obj) is non-null, while getEvent returns the transform's edit event under the same
 * canEdit check. createItem picks a client script by object kind: subtype 257 runs 'edit', type 4
 * runs 'openME', and DI cubes run 'openDataImport' with isEdit true and StatusCode 1. Any other
 * object keeps the inherited script.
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

public class FolderEdit extends FolderSimpleAction {

    public FolderEdit(Shortcut definition)
    {
        super(definition);
    }

    protected boolean isActionEnabled(TransformContext context)
    {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getTargetObject(getObjectInfo(context));
        if (obj == null) {
            return false;
        }
        if (false == transform.canEdit(obj)) {
            return false;
        }
        // Visibility is tested with transform.getEvent, not with getEditEvent, which is what
        // getEvent below returns.
        if (null == transform.getEvent(obj)) {
            return false;
        }
        return true;
    }

    public ContextMenuItem createItem(TransformContext context)
    {
        ContextMenuItem item = super.createItem(context);
        WebObjectInfo obj = getTargetObject(getObjectInfo(context));
        // Branch order matters: an object with subtype 257 gets 'edit' even if it is also type 4
        // or a DI cube.
        if(obj != null && obj.getSubType() == 257)
        {
            String baseBone = getDefinition().getBaseBone();
            if (StringUtils.isNotEmpty(baseBone))
                item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('edit')");
        }
        else if(obj != null && obj.getType() == 4)
        {
            String baseBone = getDefinition().getBaseBone();
            if (StringUtils.isNotEmpty(baseBone))
                item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('openME')");
        }
        else if (obj != null && (isEmmaDICube(obj) || isOldDICube(obj)))
        {
            String isEdit = "true"; // Edit Mode
            int statusCode = 1;

            JsonEncoder encoder = new JsonEncoder();
            String baseBone = getDefinition().getBaseBone();

            String folderId = getParentFolderId(context, obj);
            // Name and description are HTML-encoded, then JSON-encoded, so they can sit inside the
            // single-quoted fields of the literal.
            String cubeInfoString = String.format("{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s'}",
                                                   isEdit, statusCode, obj.getID(), encoder.encode(HTMLHelper.encode(obj.getName())), encoder.encode(HTMLHelper.encode(obj.getDescription())), folderId);

            // Without a base bone the item keeps the script from super.createItem.
            if (StringUtils.isNotEmpty(baseBone))
                item.setJSCode("ralrerix.bone('" + baseBone + "').commands.exec('openDataImport', " + cubeInfoString + ")");
        }
        return item;
    }

    protected WebEvent getEvent(TransformContext context)
    {
        WebEvent event = null;
        FolderViewTransform trans = getTransform(context);
        WebObjectInfo obj = getTargetObject(getObjectInfo(context));
        // Leaves the event null when the target is missing or not editable.
        if ((obj != null) && trans.canEdit(obj)) {
            event = trans.getEditEvent(obj);
        }
        return event;
    }

    protected String getJSCode(TransformContext context)
    {
        String js = getJSCodeForInvalidSFConfiguration(context);
        if (StringUtils.isNotEmpty(js)) {
            return js;
        }
        return super.getJSCode(context);
    }

    // resolves a shortcut to its target object
    private WebObjectInfo getTargetObject(WebObjectInfo info)
    {
        WebObjectInfo obj = info;
        if(obj!=null)
        {
            // The result is null for a shortcut with no target, which isActionEnabled treats as
            // disabled.
            if(obj.getType()==18)
                obj = ((WebShortcut)obj).getTarget();
        }
        return obj;
    }
}
