/*
 * Builds the folder path shown for prompt definitions. When the bean is a new
 * PromptDefinitionBean, the object has no location of its own. In that case the label, the browse
 * event and the ancestor chain come from the fixed parent folder ID and the prompt type. Every
 * other case defers to PathTransform. getAncestors caches its result in _ancestors, and
 * renderCurrentItem and getBrowseFolderEvent apply the same new-prompt test, so the three stay
 * consistent.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;

public class PromptPathTransform
    extends PathTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptPathTransform";
    /**
     * Cached ancestor list. It stays null until a build succeeds, so a failed or skipped build is
     * retried on the next call.
     */
    private SimpleList _ancestors;

    public PromptPathTransform() {}

    protected String getParentFolderId() {
        String folderId = null;

        try {
            // On WebObjectsException the method returns null, which getAncestors treats as having
            // no parent folder and leaves the path empty.
            folderId = getObjectsFactory().getObjectSource().getFolderID(15);
        }
        catch (WebObjectsException e) {}

        return folderId;
    }

    private String getCurrentItemDisplayName() {
        // Appends a label chosen by prompt type to the prefix. For example, type 2 gives "*Edit
        // *Attribute Element List", and any type other than 1, 2 or 4 gives "*Edit *Prompt".
        String displayName = "*Edit ";

        switch (((PromptDefinitionBean)getObjectBean()).getPromptType()) {
            case 1:
                displayName = displayName + "*Value";
                break;
            case 2:
                displayName = displayName + "*Attribute Element List";
                break;
            case 4:
                displayName = displayName + "*Object";
                break;
            default:
                displayName = displayName + "*Prompt";
                break;
        }
        return displayName;
    }

    public void renderCurrentItem(MarkupOutput writer) {
        if (getObjectBean() instanceof PromptDefinitionBean && isNewObject()) {

            Tag span = getTagsFactory().newSpanTag();
            span.setCssClass("mstrPathLast");
            // Passes null as the link value together with the _showLink flag, so the label for a
            // new prompt never depends on an object ID it does not yet have.
            renderSimpleLink(span.getContent(), null, getCurrentItemDisplayName(), this.cssItemNameCache, this._showLink);
            span.render(writer);
        } else {
            super.renderCurrentItem(writer);
        }
    }

    protected WebEvent getBrowseFolderEvent(WebFolder value) {
        WebEvent browseEvent = null;

        if (getObjectBean() instanceof PromptDefinitionBean && isNewObject()) {
            // For a new prompt the browse event comes from the bean itself (event 3123), and the
            // folder argument is ignored.
            browseEvent = getObjectBean().getWebEvent(3123);
        } else {
            browseEvent = super.getBrowseFolderEvent(value);
        }
        return browseEvent;
    }

    public SimpleList getAncestors() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptPathTransform", "getAncestors");
        }
        if (this._ancestors == null) {
            try {
                String parentFolderId;
                if (getObjectBean() instanceof PromptDefinitionBean && isNewObject())
                {
                    // A new prompt has no location yet, so the path ends at the default parent folder
                    parentFolderId = getParentFolderId();
                    // An empty or null folder ID leaves _ancestors null, so nothing is cached and
                    // the lookup runs again next time.
                    if (StringUtils.isNotEmpty(parentFolderId)) {

                        WebFolder parentFolder = (WebFolder)getObjectsFactory().getObjectSource().getObject(parentFolderId, 8, false);

                        parentFolder.setFlags(268435458);
                        parentFolder.populate();
                        this._ancestors = parentFolder.getAncestors();
                        // The parent folder is appended after its own ancestors, so the path's
                        // last entry is the folder the new prompt will live in.
                        this._ancestors.add(parentFolder);
                    }

                } else if (getObjectBean().getObjectInfo() != null)
                {
                    // An existing object uses the inherited path only when it has object info;
                    // otherwise _ancestors stays null.
                    this._ancestors = super.getAncestors();
                }

            } catch (WebBeanException e) {

            } catch (WebObjectsException e) {}
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptPathTransform", "getAncestors", this._ancestors);
        }
        return this._ancestors;
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptPathTransform", "getDescription");
        }
        String description = "This is the Transform that makes a path view for prompt definitions in edit mode.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptPathTransform", "getDescription", description);
        }
        return description;
    }
}
