package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 *  Displays a context menu item that lets the user select a view media type for a report or document.
 */
public class FolderRunViewMedia extends AbstractFolderContextMenuItemBuilder {
    public FolderRunViewMedia(Shortcut definition) {
        super(definition);
    }

    /**
     * Defines the right that must be in effect to display this item.
     * @returns -1, no condition
     */
    protected int getContextMenuFlag() {
        return -1;
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @returns true if an Event is available and the object type matches the configured one
     */
    protected boolean isActionEnabled(TransformContext ctx) {

        int viewMedia = getViewMedia();
        FolderViewTransform currentTransform = (FolderViewTransform)getTransform(ctx);

        // View media 4 also needs the documents-design-mode feature; other view media values skip
        // this check.
        if(viewMedia == 4 && !currentTransform.isFeatureAvailable("documents-design-mode")) {
            return false;
        }

        // getEvent runs first, so an item with no event is disabled whatever the object type.
        return getEvent(ctx) != null && validObjectType(ctx);
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if object types match
     */
    private boolean validObjectType(TransformContext ctx) {
        int objectType = getObjectType();
        WebObjectInfo selectedObject = getObjectInfo(ctx);
        int type = selectedObject != null ? selectedObject.getType() : -1;

        // When either the configured type or the object type is missing (-1) the check passes. For
        // example, oty=3 with a type 55 object fails, and no oty passes every object.
        return (objectType == -1 || type == -1) ? true : objectType == type;
    }

    /**
     * Builds the context menu item for the current context.
     * @param ctx  Contains all the data that this item has to work with.
     * @returns an Event that launches the document or report in the selected view media type, or null if View Media is not supported
     */
    protected WebEvent getEvent(TransformContext ctx) {
        WebEvent event = null;
        FolderViewTransform currentTransform = (FolderViewTransform)getTransform(ctx);

        // Shortcuts are resolved to their target, so type and view media checks apply to the
        // target.
        WebObjectInfo selectedObject = getObject(getObjectInfo(ctx));
        if(selectedObject == null) {
            return null;
        }

        int viewMedia = getViewMedia();
        // Type 3 objects always use the report event; all other types use the RW event.
        if (selectedObject.getType() == 3) {
            event = currentTransform.getViewMediaReportEvent(selectedObject, viewMedia);
        } else if (selectedObject.getViewMediaSettings().getAvailableModes() > 0) {
            event = currentTransform.getViewMediaRWEvent(selectedObject, viewMedia);
            if (event != null){
                // A "noData" property adds noData=true to the event; only its presence counts, not
                // its value.
                if (getDefinition().getExtendedPropertiesList().getWebBeanProperty("noData") != null) {
                    event.putArgument(-1, "noData", "true");
                }
            }
        } else {
            // When the object reports no available modes, only view media 16 or 32 still produce
            // an event.
            if(viewMedia == 16 || viewMedia == 32){
                event = currentTransform.getViewMediaRWEvent(selectedObject, viewMedia);
            }
        }

        return event;
    }

    /**
     * For folder shortcuts, get the real object.
     *
     * @param selectedObject WebObjectInfo interface of the object for which the context menu is being built
     * @return WebObjectInfo interface of the actual shortcut target
     */
    protected WebObjectInfo getObject(WebObjectInfo selectedObject) {
        // Resolve shortcuts.
        if (selectedObject != null && selectedObject.getType() == 18) {
            WebShortcut ws = (WebShortcut)selectedObject;
            // Recursive, so a shortcut to a shortcut resolves to the last target; a null target
            // returns null.
            return getObject(ws.getTarget());
        }
        return selectedObject;
    }

    /**
     * It sets menu items according to the viewMediaId which is defined in WebBeanPropertyList.
     * @returns the view media of current menu item, 0 is default meaning there is no view media.
     */
    private int getViewMedia() {
        int viewMedia = 0;
        WebBeanProperty viewMediaIdProperty = getDefinition().getExtendedPropertiesList().getWebBeanProperty("viewMediaId");
        if (viewMediaIdProperty != null){
            // fixInt falls back to 0 when the property value cannot be read as an int.
            viewMedia = HTTPHelper.fixInt(viewMediaIdProperty.getValue(), viewMedia);
        }
        return viewMedia;
    }

    /**
     * Per the XML, an object type can be optionally specified. If it is specified,
     * this returns it, otherwise it returns -1.
     * @returns the object type of current menu item or -1 signifying no type was explicitly specified
     */
    private int getObjectType() {
        int objectType = -1;
        WebBeanProperty objectTypeProperty = getDefinition().getExtendedPropertiesList().getWebBeanProperty("oty");
        if (objectTypeProperty != null){
            // An unparsable "oty" value leaves -1, which means no type filter.
            objectType = HTTPHelper.fixInt(objectTypeProperty.getValue(), objectType);
        }
        return objectType;
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return always returns null
     */
    public String getItemKey(TransformContext ctx) {
        return null;
    }

    protected String iframeParam(FolderViewTransform t){
        return (getDefinition().isIframe() ? "1" : "0");
    }

}
