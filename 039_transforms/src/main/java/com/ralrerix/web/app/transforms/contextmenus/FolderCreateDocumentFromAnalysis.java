/*
 * Folder item that creates a document from an analysis. It is enabled when the selected object, or
 * a shortcut's final target, has type 55, access bit 0x40 and view media modes with bit 0x0800 or
 * 0x2000 set. getJSCode wraps the inherited script in a showMessage warning with OK and Cancel
 * buttons, passing that script as okEval. getEvent asks the transform for its
 * create-document-from-dossier event with argument 3182 set to "1".
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;

/**
 * Context menu item to create a new document from an analysis
 */
public class FolderCreateDocumentFromAnalysis extends AbstractFolderContextMenuItemBuilder
{

    public FolderCreateDocumentFromAnalysis(final Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected int getContextMenuFlag() {
        return -1;
    }
    
    @Override
    protected boolean isActionEnabled(final TransformContext context) {
        WebObjectInfo obj = getObjectInfo(context);
        return isObjectConvertable(obj);
    }
    
    /**
     * Determine whether the specified object has an object that is able to be converted into a document.
     */
    private boolean isObjectConvertable(final WebObjectInfo obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getType() == 18) {
            Boolean isConvertable = isObjectConvertable(((WebShortcut)obj).getTarget());
            return isConvertable;
        } else if (obj.getType() == 55) {
            // Only bit 0x40 of the granted access is tested; a masked value of 0 refuses the
            // object.
            if ((obj.getAccessGranted() & 0x40) <= 0) {
                return false;
            }
            WebViewMediaSettings settings = obj.getViewMediaSettings();
            // 0x2800 combines bits 0x2000 and 0x0800: modes 0x0800 give 0x0800 > 0 and pass, modes
            // 0x0400 give 0 and fail, and null settings fail.
            return ((settings != null) 
                    && ((settings.getAvailableModes() & 0x2800) > 0));
        }
        return false;
    }
    
    @Override
    protected String getJSCode(final TransformContext context) {
        // The inherited script is kept and stored below as the message's okEval property.
        String jsCode = super.getJSCode(context);
        GenericJsonGenerator message = new GenericJsonGenerator();
        message.setProperty("contents", getTransform(context).getDescriptor(15450));
        message.setJSObjectProperty("elements", "ralrerix.OK_BUTTON + ralrerix.CANCEL_BUTTON");
        message.setProperty("okEval", jsCode);
        message.setJSObjectProperty("type", "mstrMsgBoxImpl.MSG_WARNING");
        
        StringBuilder jsCode2 = new StringBuilder();
        jsCode2.append("showMessage(");
        // The JSON is serialized straight into the builder, between showMessage( and );.
        message.serializeInto(jsCode2);
        jsCode2.append(");");
        return jsCode2.toString();
    }
    
    @Override
    protected WebEvent getEvent(final TransformContext context) {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        if (obj == null) {
            return null;
        }
        
        // For a shortcut the target's settings decide: with bit 0x0800 or 0x2000 set the target is
        // used, otherwise the shortcut itself is passed to the transform.
        if (obj.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)obj;
            WebViewMediaSettings settings = shortcut.getTarget().getViewMediaSettings();
            if ((settings.getAvailableModes() & 0x2800) > 0) {
                obj = shortcut.getTarget();
            }
        }
        
        WebEvent event;
        event = transform.getCreateDocumentFromDossierEvent(obj);
        // Argument 3182 is set to "1" on each event returned from here.
        event.setArgumentValue(3182, "1");
        return event;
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
