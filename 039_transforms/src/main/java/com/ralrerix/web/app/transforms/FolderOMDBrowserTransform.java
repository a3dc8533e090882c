/*
 * Extends the save-as folder browser transform to add a create-folder image button, a type value
 * on object and link attributes, and layered icons drawn as two nested spans. The create-folder
 * button depends on getOpenCreateFolderEvent, which asks the parent bean for the event. The button
 * and its hidden event inputs are written only when that event exists, output is DHTML and the
 * bean reports the feature as available.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

public class FolderOMDBrowserTransform extends FolderSaveAsBrowserTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderOMDBrowserTransform";

    public FolderOMDBrowserTransform() {
        // Both script parameters are given the NOT_USED annotation here, so the annotation applies
        // to every instance created through this constructor.
        this.setAnnotation(createFolderJS, FormalParameterAnnotation.NOT_USED);
        this.setAnnotation(upFolderJS, FormalParameterAnnotation.NOT_USED);
    }

    public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);
    }

    public void renderCreateFolderButton(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCreateFolderButton", out);
        }

        WebEvent event = this.getOpenCreateFolderEvent();
        // If any of the three checks fails, nothing is written at all, neither the button nor the
        // hidden inputs.
        if (event != null && this.isDhtml() && this._bean.isFeatureAvailable("create-folder")) {
            // The event's numeric ID, turned into a string, identifies the image input. The blank
            // image and the CSS classes set below supply the visible icon.
            InputTag input = HTMLHelper.newInputImage(String.valueOf(event.getID()), _imgBlank, "",
                "",
                getDescriptor(2 * 1622 + 1), newNamespaceEncoder());
            input.setCssClass(this._cssPrefix + "mstrIcon-btn mstrIcon-btnCreateFolder");
            input.render(out);
            // Writes the event's hidden inputs straight after the button, so the event's
            // parameters go with any submit the button triggers.
            HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, event, true);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCreateFolderButton");
        }
    }

    public WebEvent getOpenCreateFolderEvent() {
        // Looks the event up on the parent bean, not on this transform's bean. A null result makes
        // renderCreateFolderButton skip the button.
        return this._bean.getParent().getWebEvent(80001);
    }

    public int getFodlerLinksContextId() {
        return getIntValue(contextID);
    }

    public Map getObjectAttributes(WebObjectInfo folderInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjectAttributes", folderInfo);
        }

        Map m = super.getObjectAttributes(folderInfo);
        // Put runs after the superclass map is built, so any "dss_ty" entry it made is replaced by
        // the object type.
        m.put("dss_ty", String.valueOf(folderInfo.getType()));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjectAttributes", m);
        }
        return m;
    }

    public Map getLinkAttributes(WebObjectInfo folderInfo) {
        // Builds a fresh map without calling the superclass. Unlike getObjectAttributes, "dss_ty"
        // here holds the display unit type, not getType.
        HashMap attributes = new HashMap();

        attributes.put("class", this.getFolderLinkClasses(folderInfo));
        attributes.put("title", this.getTooltipInfo(folderInfo));
        attributes.put("dss_ty", String.valueOf(folderInfo.getDisplayUnitType()));

        return attributes;
    }

    public void renderLayeredIconInfo(MarkupOutput out, WebObjectInfo folderInfo, boolean isFolder) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLayeredIconInfo", new Object[] { out, folderInfo });
        }

        Tag mainDiv = getTagsFactory().newSpanTag();
        Tag innerDiv = getTagsFactory().newSpanTag();

        // Folders use their link classes in place of the CSS name when those are non-null; every
        // other object keeps getCssName.
        String temp = getCssName(folderInfo);
        if (isFolder && this.getFolderLinkClasses(folderInfo) != null) {
            temp = this.getFolderLinkClasses(folderInfo);
        }
        // Splits at the first underscore only. For example, "fold_a_b" gives an outer class
        // "mstrIcon-lv mstrIcon-lv-fold" and an inner class "a_b". Without an underscore the array
        // has one element and the inner span gets no class.
        String[] firstIcon = temp.split("_", 2);

        mainDiv.setCssClass("mstrIcon-lv mstrIcon-lv-" + firstIcon[0]);

        if (firstIcon.length > 1) {
            innerDiv.setCssClass(firstIcon[1]);
        }
        mainDiv.addChild(innerDiv);
        mainDiv.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLayeredIconInfo");
        }
    }
}
