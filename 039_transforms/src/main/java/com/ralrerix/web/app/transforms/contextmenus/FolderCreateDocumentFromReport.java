/*
 * Folder item that turns a report into a document. It is shown when the inherited check passes and
 * the "document-execution" feature is on. It is enabled only when "documents-design-mode" is on
 * and the selected object, or a shortcut's final target, is a type-3 object with access bit 0x40
 * and a sub type other than 772, 775 and 777. getEvent asks the transform for the
 * create-document-from-report event, and getJSCode calls ralrerix.convertFromCube with the
 * republish configuration built for "document".
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 * Context menu item to create a new document from a report
 */
public class FolderCreateDocumentFromReport extends AbstractFolderContextMenuItemBuilder
{

    public FolderCreateDocumentFromReport(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected int getContextMenuFlag() {
        return -1;
    }
    
    @Override
    public boolean isItemAvailable(final TransformContext ctx) {
        boolean available = super.isItemAvailable(ctx);
        if (available) {
            available = getTransform(ctx).isFeatureAvailable("document-execution");
        }
        return available;
    }

    @Override
    protected boolean isActionEnabled(final TransformContext context) {
        FolderViewTransform t = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        // Visibility and enabling depend on two different features, so the item can be shown yet
        // disabled.
        return (t.isFeatureAvailable("documents-design-mode") && isObjectConvertable(obj));
    }
    
    /**
     * Determine whether the specified object has an object that is able to be converted into a document.
     */
    private boolean isObjectConvertable(final WebObjectInfo obj) {
        if (obj == null) {
            return false;
        }
        // Shortcuts recurse on their target; a null target ends in false at the first check.
        if (obj.getType() == 18) {
            Boolean isConvertable = isObjectConvertable(((WebShortcut)obj).getTarget());
            return isConvertable;
        } else if (obj.getType() == 3) {
            // The mask yields 0 or 64, and 0 refuses the object.
            if ((obj.getAccessGranted() & 0x40) <= 0) {
                return false;
            }

            int subType = obj.getSubType();

            return ((subType != 772)
                    && (subType != 775)
                    && (subType != 777));
        }
        // Objects of any type other than 3 or 18 are not convertible.
        return false;
    }
    
    @Override
    protected WebEvent getEvent(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        if (obj == null) {
            return null;
        } else {
            return transform.getCreateDocumentFromReportEvent(obj);
        }
    }
    
    @Override
    protected String getJSCode(final TransformContext context) {
        WebObjectInfo obj = getObjectInfo(context);
        StringBuilder jsCode = new StringBuilder();
        jsCode.append("ralrerix.convertFromCube(");
        // The selected object, not a shortcut's target, is handed to the transform.
        JsonGenerator gen = getTransform(context).getRepublishCubeConfigJSON(obj, "document");
        jsCode.append(gen.toString());
        jsCode.append(")");
        return jsCode.toString();
    }
    
    @Override
    protected String iframeParam(final FolderViewTransform t) {
        return "0";
    }
    @Override
    public String getItemKey(final TransformContext ctx) {
        return null;
    }
}
