/*
 * Renders a folder's items as HTML for a web folder view: item names as links or plain spans,
 * icons, owner, description and modified-time cells, and per-item action icons for subscribe,
 * send, delete, edit, export and PDF. Each action renderer first checks a permission method that
 * combines feature flags from the item, the current folder and the bean, then asks for an event.
 * If both succeed it renders an anchor; otherwise it renders a disabled or blank placeholder. Some
 * objects open client-side editors or messages instead of server requests; these use the nested
 * ClientEvent, whose script generateAnchor writes into an anchor's onclick. Most render and event
 * methods unwrap type 18 items to their WebShortcut target. Output format 4 replaces CSS-driven
 * icon spans with image tags that have real src paths.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ObjectManipulationDialogBean;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportDefinitionImpl;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebTheme;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ListTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the abstract folder transform with list-style folder rendering, action icons and
 * object-specific event routing. Two formal parameters are added here, "id" and "renderLinks",
 * beside the deprecated contextMenuFlags. The only mutable instance state is _itemsList, which
 * renderList and getFolderObjects share.
 */
public class FolderViewTransform extends AbstractFolderTransform {
    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_COPY = 0x1;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_MOVE = 0x2;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_CREATE_SHORTCUT = 0x4;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_DELETE = 0x8;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_RENAME = 0x10;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_PROPERTIES = 0x20;

    /** @deprecated */
    @Deprecated
    public static final int CM_FLAG_ALL = -1;

    /** @deprecated */
    @Deprecated
    public static final String FP_CONTEXT_MENU_FLAGS = "contextMenuFlags";

    /** @deprecated */
    @Deprecated
    protected WebDisplayUnits _itemsList = null;

    /** @deprecated */
    @Deprecated
    public FormalParameter contextMenuFlags = addFormalParameter(FP_CONTEXT_MENU_FLAGS, 2, -1, "Indicates the options to display on each context menu for the different items on the folder.");

    /**
     * When non-empty, this value replaces the transform ID returned by getID; when empty, the
     * inherited ID is used.
     */
    protected FormalParameter id;
    /**
     * When false, getNameWrapperTag, the icon renderers and renderAnchorTag produce no anchors,
     * even for items that have an event.
     */
    protected FormalParameter renderLinks;
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderViewTransform";

    /**
     * Registers this view's own parameters and annotates the inherited ones. Each inherited
     * parameter is marked USABLE or NOT_USED, which records which of them affect this view's
     * output.
     */
    public FolderViewTransform() {
        // This must come after field initialization, which has already run by now, so that
        // contextMenuFlags is non-null when it is flagged.
        setDeprecated(this.contextMenuFlags, "To customize context-menus use the xml-definition specified in the contextMenus FormalParameter");

        this.id = addFormalParameter("id", 1, "", "Indicates the name of the outer shell for all folder modes.");
        setAnnotation(this.id, FormalParameterAnnotation.USABLE);

        this.renderLinks = addFormalParameter("renderLinks", 4, Boolean.TRUE, "Indicates that if the user want's to render folder browsing links, by default it is set to true");
        setAnnotation(this.id, FormalParameterAnnotation.USABLE);

        // The inherited image and size parameters are marked NOT_USED because the icon renderers
        // below take icons from CSS class names, getImageName or getActionImageSrc, not from these
        // parameters.
        setAnnotation(this.extraInput, FormalParameterAnnotation.NOT_USED);

        setAnnotation(this.folderImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.graphImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.gridGraphImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.reportImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.datamartImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.documentImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.rwDocumentImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.filterImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.templateImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.imageWidth, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.imageHeight, FormalParameterAnnotation.NOT_USED);
        setAnnotation(this.sortAscending, FormalParameterAnnotation.USABLE);
        setAnnotation(this.sortField, FormalParameterAnnotation.USABLE);

        setAnnotation(this.levelFlag, FormalParameterAnnotation.USABLE);
        setAnnotation(this.maxObjectTypeCount, FormalParameterAnnotation.USABLE);
        setAnnotation(this.tableId, FormalParameterAnnotation.USABLE);
    }

    /**
     * Returns a fixed description string; the surrounding FINE-level entering and exiting log
     * calls do not change the result.
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getDescription");

        String description = "This is the Transform that creates a simple view of the Folder Bean.";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getDescription", description);
        return description;
    }

    /**
     * Builds the element that holds an item's name. It is a plain span when there is no event or
     * renderLinks is false; otherwise it is an anchor whose title is the name. Type 8 items get
     * useIframe and a frameManager target only when iframes are enabled, and type 55 items may get
     * runAsExpress. The name text is added last, so it lands in whichever tag was chosen.
     */
    @Override
    protected Tag getNameWrapperTag(WebObjectInfo info) {
        WebEvent event = getEvent(info);
        String name = getObjectName(info);

        Tag tag = null;
        if (event == null || !isTrue(this.renderLinks)) {
            tag = getTagsFactory().newSpanTag();
        } else {
            tag = generateAnchor(event, info);
            tag.setAttribute("title", name);
            if ((isIFrameEnabled()) && (info.getType() == 8)) {
                tag.setAttribute("useIframe", "true");
                tag.setAttribute("target", "frameManager");
            }
            setRunAsExpressFlag(info, tag);
        }

        tag.addTextChild(name, true);
        return tag;
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public void renderList(MarkupOutput output, WebDisplayUnits itemsList)
    {
        // Deprecated full-list renderer. It wraps folder information in a div with the
        // mstrLargeIconView class and emits one li per visible sorted item.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderList", output);
        // Stored so that a later getFolderObjects call reuses this list instead of loading the
        // folder's children again.
        this._itemsList = itemsList;
        Tag div = getTagsFactory().newDivTag();
        div.setCssClass("mstrLargeIconView");
        // The folder name and description block is added only when the level flag includes bit
        // 131072.
        if (checkLevel(131072))
            renderFolderInformation(div.getContent());
        ListTag list = getTagsFactory().newListTag();
        // The loop follows getSortedList's order, and each item is rendered into its own new li
        // child of the list.
        List sortedItemList = getSortedList();
        for (int i = 0; i < sortedItemList.size(); i++) {
            WebObjectInfo info = (WebObjectInfo)sortedItemList.get(i);
            renderObject(list.addChild("li").getContent(), info);
        }
        list.render(output);
        div.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderList");
    }

    /**
     * Returns a one-entry map keyed "summary", for use as a table attribute. The value is an empty
     * string unless the folder bean's output format is 4, in which case it is descriptor 1926.
     */
    public Map addSummaryAttribute() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "addSummaryAttribute");
        Map table = new HashMap();
        String summary = "";
        if(getFolderBean().getOutputFormat() == 4)
        {
            summary = getDescriptor(1926);
        }
        table.put("summary", summary);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "addSummaryAttribute", summary);
        return table;
    }

    /**
     * Appends the current folder's name, taken through getFolderName, as HTML. A null name writes
     * nothing. If the folder cannot be obtained, the exception is logged at WARNING and nothing is
     * written, so the rest of the page still renders.
     */
    public void renderFolderName(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderName");
        String folderName = null;
        try {
            WebFolder folder = getFolderBean().getFolderObject();
            folderName = getFolderName(folder);
            if (folderName != null)
                output.appendHtml(folderName);
        } catch (WebBeanException | UnmodifiableException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderName", new StringBuilder().append("Could not obtain information about folder (").append(e).append("): ").append(e.getMessage()).toString());
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderName", folderName);
    }

    /**
     * Appends the current folder's description as HTML. On WebBeanException or
     * UnmodifiableException it logs a warning and writes nothing, so the caller's output
     * continues.
     */
    public void renderFolderDescription(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderDescription");
        String folderDescription = null;
        try {
            WebFolder folder = getFolderBean().getFolderObject();
            folderDescription = folder.getDescription();
            output.appendHtml(folderDescription);
        } catch (WebBeanException | UnmodifiableException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderDescription", new StringBuilder().append("Could not obtain information about folder (").append(e).append("): ").append(e.getMessage()).toString());
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderDescription", folderDescription);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public ArrayList getFolderObjects()
    {
        // Deprecated. Returns the cached items filtered by isObjectVisible, in their stored order.
        // The result is a new list on every call and is never null; it is empty when loading
        // fails.
        ArrayList visibleItems = new ArrayList();

        // Lazy load on the first call. Either exception is only logged, so _itemsList stays null
        // and the next call tries again.
        if (this._itemsList == null) {
            try {
                this._itemsList = getSortedChildUnits();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "getFolderObjects", new StringBuilder().append("Could not obtain list of children to display for this folder: ").append(e.getMessage()).toString(), e);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "getFolderObjects", new StringBuilder().append("Could not obtain list of children to display for this folder: ").append(e.getMessage()).toString(), e);
            }

        }

        // This guard covers the case where the lazy load above failed and left the cache null.
        if (this._itemsList != null) {
            for (int i = 0; i < this._itemsList.size(); i++) {
                WebObjectInfo info = (WebObjectInfo)this._itemsList.get(i);
                if (isObjectVisible(info)) {
                    visibleItems.add(info);
                }
            }
        }

        return visibleItems;
    }

    /**
     * Renders an item's icon as an image, nested in an anchor when the item has an event and
     * renderLinks is true. At output format 4 no event is fetched, so the icon is never a link.
     * When noImages is true, the CSS class comes from getCssName; at format 4 the src is also
     * replaced by getImageName and " a508" is appended to the class, so "abc" becomes "abc a508".
     * When noImages is false, the class is cleared.
     */
    public void renderIconInfo(MarkupOutput output, WebObjectInfo info, boolean noImages) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderIconInfo", new Object[] { output, info });
        WebEvent event = null;
        if (getFolderBean().getOutputFormat() != 4)
            event = getEvent(info);
        String imageName = getImageTooltip(info);
        AnchorTag anchor = null;
        if ((event != null) && (isTrue(this.renderLinks))) {
            anchor = generateAnchor(event, info);
            if ((isIFrameEnabled()) && (info.getType() == 8)) {
                anchor.setUseIFrame(true);
            }
        }

        // The blank image is the starting src; only the format-4 branch below replaces it.
        Tag image = HTMLHelper.newImageTag(this.imgBlank, null, null, imageName);
        image.setAttribute("border", null);
        if (noImages) {
            String sufix = "";
            if (getFolderBean().getOutputFormat() == 4) {
                image.setAttribute("src", getImageName(info));
                sufix = " a508";
            }
            image.setCssClass(new StringBuilder().append(getCssName(info)).append(sufix).toString());
        } else {
            image.setCssClass(null);
        }
        // The image goes inside the anchor when one exists, so only one element tree is written to
        // output.
        if (anchor != null) {
            anchor.addChild(image);
            anchor.render(output);
        } else {
            image.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderIconInfo");
    }

    /**
     * Renders a layered icon: an outer span carrying the item's CSS class and an empty inner span.
     * Both are wrapped in an anchor when the item has an event and renderLinks is true. The
     * tooltip is set as alt on the outermost element. Unlike the four-argument overload, it sets
     * no title and no runAsExpress flag.
     */
    @Override
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo info, boolean noImages)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderLayeredIconInfo", new Object[] { output, info });
        }

        String imageName = getImageTooltip(info);
        AnchorTag anchor = null;

        // Output format 4 skips the event lookup entirely, so at that format the icon is never
        // wrapped in a link.
        if (getFolderBean().getOutputFormat() != 4) {
            WebEvent event = getEvent(info);
            if ((event != null) && (isTrue(this.renderLinks))) {
                anchor = generateAnchor(event, info);
                if ((isIFrameEnabled()) && (info.getType() == 8)) {
                    anchor.setUseIFrame(true);
                }
            }
        }

        Tag outerImage = getTagsFactory().newSpanTag();

        // When noImages is false the outer span has no class, so it carries no icon styling.
        if (noImages) {
            outerImage.setCssClass(getCssName(info));
        }

        Tag innerImage = getTagsFactory().newSpanTag();
        outerImage.addChild(innerImage);
        if (anchor != null) {
            anchor.setAttribute("alt", imageName);
            anchor.addChild(outerImage);
            anchor.render(output);
        } else {
            outerImage.setAttribute("alt", imageName);
            outerImage.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderLayeredIconInfo");
    }

    /**
     * Layered icon with a size variant. The outer class is built from the first part of
     * getCssName, and the inner span takes the rest. Anchors also get title and runAsExpress,
     * which the three-argument overload does not set.
     */
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo info, boolean noImages, boolean large)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderLayeredIconInfo", new Object[] { output, info });
        }

        String imageName = getImageTooltip(info);
        AnchorTag anchor = null;

        if (getFolderBean().getOutputFormat() != 4) {
            WebEvent event = getEvent(info);
            if ((event != null) && (isTrue(this.renderLinks))) {
                anchor = generateAnchor(event, info);
                if ((isIFrameEnabled()) && (info.getType() == 8)) {
                    anchor.setUseIFrame(true);
                }
                setRunAsExpressFlag(info, anchor);
            }

        }

        Tag outerImage = getTagsFactory().newSpanTag();

        Tag innerImage = getTagsFactory().newSpanTag();
        if (noImages)
        {
            // The split limit of 2 cuts only at the first underscore. For "a_b_c" the outer class
            // becomes "mstrIcon-lg mstrIcon-lg-a" when large is true (or the -lv pair otherwise),
            // and the inner span gets "b_c". For "a" with no underscore, icons has one element and
            // the inner span stays unclassed.
            String icons[] = getCssName(info).split("_", 2);
            outerImage.setCssClass((large ? "mstrIcon-lg" : "mstrIcon-lv") + " " + (large ? "mstrIcon-lg-" + icons[0] : "mstrIcon-lv-" + icons[0]));

            if(icons.length > 1)
                innerImage.setCssClass(icons[1]);
        }


        outerImage.addChild(innerImage);
        if (anchor != null) {
            anchor.setAttribute("alt", imageName);
            anchor.setAttribute("title", imageName);
            anchor.addChild(outerImage);
            anchor.render(output);
        } else {
            outerImage.setAttribute("alt", imageName);
            outerImage.setAttribute("title", imageName);
            outerImage.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderLayeredIconInfo");
    }

    /**
     * Renders the subscribe action for an item. A shortcut is replaced by its target and rendered
     * again. When canCreateSubscription passes and an event exists, the anchor's onclick first
     * runs a client-side checkACL with the item's ID and type and stops if the check fails.
     * Otherwise it renders a disabled icon with descriptor 1089.
     */
    public void renderSubscriptionInfo(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderSubscriptionInfo", new Object[] { output, info });
        if (info.getType() == 18) {
            info = ((WebShortcut)info).getTarget();
            renderSubscriptionInfo(output, info, textOnly);
        } else if (canCreateSubscription(info)) {
            WebEvent event = getSubscriptionsEvent(info);
            if (event != null) {
                Tag anchor = generateAnchor(event, info);
                // The ACL check is prefixed to the onclick set by generateAnchor, so the original
                // handler runs only after checkACL returns true.
                anchor.setAttribute("onclick", new StringBuilder().append("if (!mstrFolderActions.checkACL(this, event, '").append(info.getID()).append("', ").append(info.getType()).append(")) return; ").append(anchor.getAttribute("onclick")).toString());
                anchor.setAttribute("ty", "sub");
                // In text-only mode the anchor shows descriptor 1089 as text and is wrapped in a
                // span. Otherwise the icon form depends on the output format.
                if (textOnly) {
                    anchor.addTextChild(getDescriptor(1089));
                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    // Format 4 uses a real image from getActionImageSrc("sub"). Other formats use
                    // a span with id tbSubscribe and a title, relying on CSS for the picture.
                    if (getFolderBean().getOutputFormat() == 4) {
                        Tag image = HTMLHelper.newImageTag(getActionImageSrc("sub"), null, null, getDescriptor(1089));
                        image.setCssClass("mstrIcon-tb");
                        anchor.addChild(image);
                    } else {
                        Tag span = getTagsFactory().newSpanTag();
                        span.setAttribute("title", getDescriptor(1089));
                        span.setCssClass("mstrIcon-tb");
                        span.setId("tbSubscribe");
                        anchor.addChild(span);
                    }

                    anchor.render(output);
                }
            } else {
                renderDisableActionIcon(output, textOnly, "tbSubscribe", 1089);
            }
        } else {
            renderDisableActionIcon(output, textOnly, "tbSubscribe", 1089);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderSubscriptionInfo");
    }

    /**
     * Renders the send-now action. It follows the same structure as renderSubscriptionInfo but
     * gates on canSendNow and getSendNowEvent, uses descriptor 2331, the "snd" image and id
     * tbSend. A shortcut is unwrapped to its target first, and the anchor keeps the same "ty"
     * value as the subscription anchor.
     */
    public void renderSendNowInfo(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderSendNowInfo", new Object[] { output, info });
        if (info.getType() == 18) {
            info = ((WebShortcut)info).getTarget();
            renderSendNowInfo(output, info, textOnly);
        } else if (canSendNow(info)) {
            WebEvent event = getSendNowEvent(info);
            if (event != null) {
                Tag anchor = generateAnchor(event, info);
                anchor.setAttribute("onclick", new StringBuilder().append("if (!mstrFolderActions.checkACL(this, event, '").append(info.getID()).append("', ").append(info.getType()).append(")) return; ").append(anchor.getAttribute("onclick")).toString());
                anchor.setAttribute("ty", "sub");
                if (textOnly) {
                    anchor.addTextChild(getDescriptor(2331));
                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    if (getFolderBean().getOutputFormat() == 4) {
                        Tag image = HTMLHelper.newImageTag(getActionImageSrc("snd"), null, null, getDescriptor(2331));
                        image.setCssClass("mstrIcon-tb");
                        anchor.addChild(image);
                    } else {
                        Tag span = getTagsFactory().newSpanTag();
                        span.setAttribute("title", getDescriptor(2331));
                        span.setCssClass("mstrIcon-tb");
                        span.setId("tbSend");
                        anchor.addChild(span);
                    }

                    anchor.render(output);
                }
            } else {
                renderDisableActionIcon(output, textOnly, "tbSend", 2331);
            }
        } else {
            renderDisableActionIcon(output, textOnly, "tbSend", 2331);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderSendNowInfo");
    }

    /**
     * Chooses the delete tooltip descriptor from the item's type. Types 3, 8, 10, 1, 2 and 55 each
     * map to their own descriptor. Any other type, including 18, yields an empty string, so the
     * delete image has an empty tooltip.
     */
    protected String getDeleteTooltip(WebObjectInfo info) {
        String deleteTooltip = "";
        int type = info.getType();
        switch (type) {
        case 3:
            deleteTooltip = getDescriptor(65);
            break;
        case 8:
            deleteTooltip = getDescriptor(64);
            break;
        case 10:
            deleteTooltip = getDescriptor(4356);
            break;
        case 1:
            deleteTooltip = getDescriptor(1130);
            break;
        case 2:
            deleteTooltip = getDescriptor(1129);
            break;
        case 55:
            deleteTooltip = getDescriptor(66);
            break;
        }

        return deleteTooltip;
    }

    /**
     * Overridable gate for the delete action. Flag 8 equals CM_FLAG_DELETE, and with the default
     * contextMenuFlags of -1 this returns true.
     */
    protected boolean shouldDisplayDeleteInfo() {
        return checkContextMenuFlag(8);
    }

    /**
     * Renders the delete action. Unlike the other action renderers, it does not unwrap shortcuts,
     * and its fallback is renderEmptyCellForActions rather than a disabled icon. It needs both
     * shouldDisplayDeleteInfo and canDelete, plus a non-null delete event, to produce an anchor.
     */
    public void renderDeleteInfo(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderDeleteInfo", new Object[] { output, info });
        }

        if ((shouldDisplayDeleteInfo()) && (canDelete(info))) {
            WebEvent event = getDeleteEvent(info);
            if (event != null) {
                Tag anchor = generateAnchor(event, info);
                if (textOnly) {
                    anchor.addTextChild(getDescriptor(629));
                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    String deleteTooltip = getDeleteTooltip(info);
                    // At format 4 the image gets a real delete icon src; otherwise it keeps the
                    // blank image and shows the icon through its CSS classes.
                    Tag image = HTMLHelper.newImageTag(getFolderBean().getOutputFormat() == 4 ? getActionImageSrc("del") : this.imgBlank, null, null, deleteTooltip);
                    image.setCssClass("mstrIcon-tb mstrIcon-tbDelete");
                    anchor.addChild(image);
                    anchor.render(output);
                }
            } else {
                renderEmptyCellForActions(output, textOnly);
            }
        } else {
            renderEmptyCellForActions(output, textOnly);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderDeleteInfo");
    }

    /**
     * Renders the edit action after unwrapping shortcuts. The tooltip is descriptor 16162 for
     * dossiers and 1088 otherwise. The disabled fallback always uses 1088, whatever the item is.
     */
    public void renderEditInfo(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderEditInfo", new Object[] { output, info });
        if (info.getType() == 18) {
            info = ((WebShortcut)info).getTarget();
            renderEditInfo(output, info, textOnly);
        } else if (canEdit(info)) {
            WebEvent event = getEditEvent(info);
            if (event != null) {
                Tag anchor = generateAnchor(event, info);
                String editTooltip = BeanHelper.isDossier(info) ? getDescriptor(16162):getDescriptor(1088);

                if (textOnly) {
                    anchor.addTextChild(editTooltip);

                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    if (getFolderBean().getOutputFormat() == 4) {
                        Tag image = HTMLHelper.newImageTag(getActionImageSrc("edi"), null, null, editTooltip);
                        image.setCssClass("mstrIcon-tb");
                        anchor.addChild(image);
                    } else {
                        Tag span = getTagsFactory().newSpanTag();
                        span.setAttribute("title", editTooltip);
                        span.setCssClass("mstrIcon-tb");
                        span.setId("tbEdit");
                        anchor.addChild(span);
                    }
                    anchor.render(output);
                }
            } else {
                renderDisableActionIcon(output, textOnly, "tbEdit", 1088);
            }
        } else {
            renderDisableActionIcon(output, textOnly, "tbEdit", 1088);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderEditInfo");
    }

    /**
     * Computes the copy permission step by step, and later steps can replace earlier ones. The
     * base rule is: object-copy on the item, and save-report-privilege or publish on the bean.
     * Type 8 also needs create-folder, and types 1 and 2 also need savetemplatefilter. Subtype 257
     * is then overwritten with web-use-custom-group-editor alone, and type 4 with create-metric
     * alone. So a type-4 item without object-copy still returns true when create-metric is
     * available. Null info returns false.
     */
    public boolean canCopy(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "canCopy", "Property value");
        boolean result = false;

        if (info != null) {
            boolean hasObjectCopyPrivilege = info.isFeatureAvailable("object-copy");
            result = (hasObjectCopyPrivilege) && ((this._bean.isFeatureAvailable("save-report-privilege")) || (this._bean.isFeatureAvailable("publish")));

            // The bitwise AND-assignment on booleans can only turn a true result false; it never
            // grants the permission.
            if (info.getType() == 8) {
                result &= this._bean.isFeatureAvailable("create-folder");
            }

            if ((result) && ((info.getType() == 1) || (info.getType() == 2))) {
                result &= this._bean.isFeatureAvailable("savetemplatefilter");
            }
            // Plain assignment, not AND, so every earlier check is discarded for this subtype.
            if (info.getSubType() == 257)
            {
                result = this._bean.isFeatureAvailable("web-use-custom-group-editor");
            }
            if (info.getType() == 4) {
                result = this._bean.isFeatureAvailable("create-metric");
            }
        }

        return result;
    }

    /**
     * An item can be moved only when the item allows object-move and the current folder allows
     * folder-remove-child. Both conditions are needed because a move takes the child out of this
     * folder. If the folder cannot be fetched, the exception is logged and the result is false;
     * null info is also false.
     */
    public boolean canMove(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "canMove", "Property value");
        boolean result = false;
        WebFolder parentFolder = null;
        if (info == null) {
            return result;
        }

        try {
            parentFolder = getFolderBean().getFolderObject();
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "canMove", "EXCEPTION", wbe);
            return false;
        }

        result = info.isFeatureAvailable("object-move");

        result = (result) && (parentFolder.isFeatureAvailable("folder-remove-child"));

        return result;
    }

    /**
     * Returns the item's object-create-shortcut feature, or false when info is null.
     */
    public boolean canCreateShortcut(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "canCreateShortcut", "Property value");
        }

        boolean result = false;

        if (info == null) {
            return result;
        }

        result = info.isFeatureAvailable("object-create-shortcut");

        return result;
    }

    /**
     * Renaming requires object-update on the item; null info returns false.
     */
    public boolean canRename(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "canRename", "Property value");
        boolean result = false;

        if (info == null) {
            return result;
        }

        result = info.isFeatureAvailable("object-update");

        return result;
    }

    /**
     * Showing properties requires object-browse on the item; null info returns false.
     */
    public boolean canDisplayProperties(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "canDisplayProperties", "Property value");
        }

        boolean result = false;

        if (info == null) {
            return result;
        }

        result = info.isFeatureAvailable("object-browse");

        return result;
    }


    /**
     * Reports whether an item offers more than one run mode. A shortcut delegates to its target,
     * and only types 3 and 55 can return true; every other type falls through with false. Unlike
     * most methods in this class, a null info is not checked here.
     */
    public boolean hasMultipleRunModesAvailable(WebObjectInfo info)
    {
        boolean result = false;

        int type = info.getType();

        if (type == 18) {
            return hasMultipleRunModesAvailable(((WebShortcut)info).getTarget());
        }

        switch (type) {
            case 3:
            case 55:
            {
                boolean isReport = type == 3;

                int subtype = info.getSubType();

                // These are access-rights bits. Bit 0x80 is required for both types, and bit 0x4
                // is also required for reports, as the existing condition below spells out.
                int flags = info.getAccessGranted();

                // reports also need the 0x4 right; reports must not be subtype 775, other objects must be dossiers
                if (((flags & 0x80) > 0) && ((!isReport) || ((flags & 0x4) > 0))
                        && ((isReport && (subtype != 775)) || ((!isReport) && (subtype == 14081)))
                        && ((!isReport) || (isViewableReport(info))))
                {
                    WebViewMediaSettings vmSettings = info.getViewMediaSettings();

                    // Default view-media settings count as offering several modes, so the result
                    // is true without looking at the mode bits.
                    if (!vmSettings.isDefault())
                    {
                        int defaultMode = vmSettings.getDefaultMode();

                        // OR-ing adds any available bits to the default mode. For non-negative
                        // values the result is greater only if the available modes contain a bit
                        // the default lacks. For example, default 2 with available 2 gives 2 > 2,
                        // which is false, while available 6 gives 6 > 2, which is true.
                        int allModes = defaultMode | vmSettings.getAvailableModes();

                        result = allModes > defaultMode;
                    }
                    else
                    {
                        result = true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Copy, move, create-shortcut, rename and properties all open the same manipulation dialog
     * event and differ only in the operation code passed: 3, 2, 8, 1 and 6 respectively.
     */
    public WebEvent getCopyEvent(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FolderViewTransform", "getCopyEvent", "Property value");
        return getOpenObjectManipulationDialogEvent(info, 3);
    }

    public WebEvent getMoveEvent(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getMoveEvent", info);
        WebEvent event = getOpenObjectManipulationDialogEvent(info, 2);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getMoveEvent", event);
        return event;
    }

    public WebEvent getCreateShortcutEvent(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getCreateShortcutEvent", info);
        }

        WebEvent event = getOpenObjectManipulationDialogEvent(info, 8);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getCreateShortcutEvent", event);
        }

        return event;
    }

    public WebEvent getRenameEvent(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getRenameEvent", info);
        WebEvent event = getOpenObjectManipulationDialogEvent(info, 1);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getRenameEvent", event);
        return event;
    }

    public WebEvent getDisplayPropertiesEvent(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getDisplayPropertiesEvent", info);
        WebEvent event = getOpenObjectManipulationDialogEvent(info, 6);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getDisplayPropertiesEvent", event);
        return event;
    }

    /**
     * Builds the dialog-opening event for one object and operation. It returns null when info is
     * null, when the dialog bean cannot be found, or when that bean has no event 17001. Otherwise
     * it sets three arguments: the object's ID, its type and the operation, the last two as
     * strings. The finally block logs the exit on every path, including the early returns inside
     * the try.
     */
    protected WebEvent getOpenObjectManipulationDialogEvent(WebObjectInfo info, int operation) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "getOpenObjectManipulationDialogEvent", new Object[] { info, String.valueOf(operation) });
        WebEvent event = null;

        try
        {
            if (info == null) {
                return event;
            }

            ObjectManipulationDialogBean objectManipulationBean = getObjectManipulationBean();
            if (objectManipulationBean == null) {
                return event;
            }

            event = objectManipulationBean.getWebEvent(17001);
            if (event != null) {
                event.setArgumentValue(80002, info.getID());
                event.setArgumentValue(80003, String.valueOf(info.getType()));
                event.setArgumentValue(80001, String.valueOf(operation));
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "getOpenObjectManipulationDialogEvent", event);
            }
        }

        return event;
    }

    /**
     * Uses the inherited export event and only redirects its target window to the one
     * ExportBeanHelper chooses for this bean. A null event is passed through unchanged. The PDF,
     * Flash and HTML export overrides below follow the same pattern.
     */
    @Override
    public WebEvent getExportEvent(WebObjectInfo info) {
        WebEvent event = super.getExportEvent(info);
        if (event != null) {
            event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(this._bean));
        }
        return event;
    }

    /**
     * Renders the export action after unwrapping shortcuts. The anchor comes from
     * generateAnchorForExport, not generateAnchor, so the ClientEvent handling of generateAnchor
     * does not apply here. It uses descriptor 246, the "exp" image and id tbExport, and falls back
     * to a disabled icon.
     */
    public void renderExport(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderExport", new Object[] { output, info });
        if (info.getType() == 18) {
            info = ((WebShortcut)info).getTarget();
            renderExport(output, info, textOnly);
        }
        else if (canExport(info)) {
            WebEvent event = getExportEvent(info);
            if (event != null) {
                Tag anchor = generateAnchorForExport(event);
                if (textOnly) {
                    anchor.addTextChild(getDescriptor(246));
                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    if (getFolderBean().getOutputFormat() ==4) {
                        Tag image = HTMLHelper.newImageTag(getActionImageSrc("exp"), null, null, getDescriptor(246));
                        image.setCssClass("mstrIcon-tb");
                        anchor.addChild(image);
                    } else {
                        Tag span = getTagsFactory().newSpanTag();
                        span.setAttribute("title", getDescriptor(246));
                        span.setCssClass("mstrIcon-tb");
                        span.setId("tbExport");
                        anchor.addChild(span);
                    }

                    anchor.render(output);
                }
            } else {
                renderDisableActionIcon(output, textOnly, "tbExport", 246);
            }
        } else {
            renderDisableActionIcon(output, textOnly, "tbExport", 246);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderExport");
    }

    @Override
    public WebEvent getPDFExportEvent(WebObjectInfo info) {
        WebEvent event = super.getPDFExportEvent(info);
        if (event != null) {
            event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(this._bean));
        }
        return event;
    }

    @Override
    public WebEvent getFlashExportEvent(WebObjectInfo info) {
        WebEvent event = super.getFlashExportEvent(info);
        if (event != null) {
            event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(this._bean));
        }
        return event;
    }

    @Override
    public WebEvent getHtmlExportEvent(WebObjectInfo info) {
        WebEvent event = super.getHtmlExportEvent(info);
        if (event != null) {
            event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(this._bean));
        }
        return event;
    }

    /**
     * Renders the PDF action after unwrapping shortcuts. The event is requested only when
     * canExportToPDF passes, so a missing permission and a missing event both lead to the disabled
     * tbPdf icon.
     */
    public void renderPDFExport(MarkupOutput output, WebObjectInfo info, boolean textOnly) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderPDFExport", new Object[] { output, info });
        if (info.getType() == 18) {
            info = ((WebShortcut)info).getTarget();
            renderPDFExport(output, info, textOnly);
        }
        else {
            WebEvent event = null;

            if (canExportToPDF(info)) {
                event = getPDFExportEvent(info);
            }

            if (event != null) {
                Tag anchor = generateAnchor(event, info);
                WebViewMediaSettings vmSettings = info.getViewMediaSettings();
                // The object counts as this kind only when its view-media settings are not default
                // and the default mode is 2048 or 8192. Only such objects get the exportPDF
                // onclick below.
                boolean isRWObject = !vmSettings.isDefault() && ((vmSettings.getDefaultMode() == 2048) || (vmSettings.getDefaultMode() == 8192));

                if (isRWObject)
                {
                    // True when the bean reports the IE feature or the browser type-and-version
                    // code is 432 or 416. The event source's bean context must be an AppContext,
                    // or the cast fails.
                    boolean isIE7Pre = ((this._bean.isFeatureAvailable("IE")) || (((AppContext)event.getSource().getBeanContext()).getBrowserSettings().getBrowserTypeAndVersion() == 432) ||(((AppContext)event.getSource().getBeanContext()).getBrowserSettings().getBrowserTypeAndVersion() == 416));
                    // Passing 'get' to exportPDF happens only for this browser case together with
                    // event ID 3069. In every other case the plain call is used. Either way the
                    // onclick set by generateAnchor is replaced entirely.
                    if ((isIE7Pre)&& (event.getID() == 3069)) {
                        anchor.setAttribute("onclick", "mstrFolderActions.exportPDF(this, event, 'get'); return false;");
                    }
                    else {
                        anchor.setAttribute("onclick", "mstrFolderActions.exportPDF(this, event); return false;");
                    }
                }
                if (textOnly) {
                    anchor.addTextChild(getDescriptor(1877));
                    Tag span = getTagsFactory().newSpanTag();
                    span.addChild(anchor);
                    span.render(output);
                } else {
                    if (getFolderBean().getOutputFormat() == 4) {
                        Tag image = HTMLHelper.newImageTag(getActionImageSrc("pdf"), null, null, getDescriptor(1877));
                        image.setCssClass("mstrIcon-tb");
                        anchor.addChild(image);
                    } else {
                        Tag span = getTagsFactory().newSpanTag();
                        span.setAttribute("title", getDescriptor(1877));
                        span.setCssClass("mstrIcon-tb");
                        span.setId("tbPdf");
                        anchor.addChild(span);
                    }

                    anchor.render(output);
                }
            } else {
                renderDisableActionIcon(output, textOnly, "tbPdf", 1877);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderPDFExport");
    }

    /**
     * Maps a short action code to an image path under the Style resources folder plus
     * "mstr/images/". For example, "pdf" gives that folder followed by "mstr/images/tbPDFAcc.gif".
     * Any unknown code, including null, keeps imgBlank. The resources folder is looked up even
     * when the code turns out to be unknown.
     */
    protected String getActionImageSrc(String type)
    {
        String img = this.imgBlank;

        String resourceFolder = getResourcesFolder("Style");
        String res_image_dir = resourceFolder + "mstr/images/";

        if ("pdf".equals(type))
            img = res_image_dir + "tbPDFAcc.gif";
        else if ("exp".equals(type))
            img = res_image_dir + "tbExportAcc.gif";
        else if ("sub".equals(type))
            img = res_image_dir + "tbSubscribeAcc.gif";
        else if ("edi".equals(type))
            img = res_image_dir + "tbDesignAcc.gif";
        else if ("del".equals(type))
            img = res_image_dir + "tbDeleteAcc.gif";
        else if ("snd".equals(type))
            img = res_image_dir + "tbSendAcc.gif";
        else if ("mojoIVM".equals(type))
        {
            img = res_image_dir + "MojoIVM.gif";
        }

        return img;
    }

    /**
     * Pure null check on the given info, with entry and exit logging; it does not look up any
     * folder.
     */
    public boolean isFolderNotNull(WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "isFolderNotNull");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "isFolderNotNull", (info != null) ? Boolean.TRUE : Boolean.FALSE);
        }
        return info != null;
    }

    /**
     * True when the bean has at least one of six features: PDF export, export, immediate delivery,
     * subscriptions, design mode or object management. Otherwise it is false.
     */
    public boolean isActionsTabAvailable() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "isActionsTabAvailable");
        boolean result = false;
        if ((this._bean.isFeatureAvailable("web-export-to-pdf")) || (this._bean.isFeatureAvailable("export")) || (this._bean.isFeatureAvailable("use-immediate-delivery")) || (this._bean.isFeatureAvailable("subscriptions")) || (this._bean.isFeatureAvailable("design-mode")) || (this._bean.isFeatureAvailable("manage_objects")))
        {
            result = true;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "isActionsTabAvailable", result ? Boolean.TRUE : Boolean.FALSE);
        }
        return result;
    }

    /**
     * Writes a blank placeholder where an action icon would go, keeping icon columns aligned.
     * Text-only mode writes nothing at all.
     */
    protected void renderEmptyCellForActions(MarkupOutput output, boolean textOnly)
    {
        if (!textOnly) {
            Tag tag = getTagsFactory().newSpanTag();

            // Format 4 discards the span created above and uses a transparent image from the Image
            // resources folder instead. Both variants get the same class and the id tbBlank.
            if (getFolderBean().getOutputFormat() == 4) {
                tag = getTagsFactory().newImageTag();
                tag.setAttribute("src", getResourcesFolder("Image") + "1ptrans.gif");
            }
            tag.setCssClass("mstrIcon-tb");
            tag.setId("tbBlank");
            tag.render(output);
        }
    }

    /**
     * Writes a greyed action icon titled with the given descriptor and using the given element ID.
     * Nothing is written in text-only mode or at output format 4, so in those cases an unavailable
     * action leaves no markup.
     */
    private void renderDisableActionIcon(MarkupOutput output, boolean textOnly, String actionID, int disableMsgID)
    {
        if (!textOnly) {
            Tag tag = getTagsFactory().newSpanTag();
            if (!(getFolderBean().getOutputFormat() == 4)) {
                tag.setAttribute("title", getDescriptor(disableMsgID));
                tag.setCssClass("mstrIcon-tb disabled");
                tag.setId(actionID);
                tag.render(output);
            }
        }
    }

    /**
     * Finds the dialog bean by walking from the folder bean's root to the root's first child, then
     * searching that child by class. A null result makes getOpenObjectManipulationDialogEvent
     * return null.
     */
    protected ObjectManipulationDialogBean getObjectManipulationBean() {
        return (ObjectManipulationDialogBean)getFolderBean().getRoot().getChild(0).getChildByClass(ObjectManipulationDialogBean.class);
    }

    /**
     * Delegates to FolderNameHelper, passing the folder bean so the helper can use its context.
     */
    public String getFolderName(WebFolder folder)
    {
        return FolderNameHelper.getFolderName(folder, getFolderBean());
    }

    /**
     * Writes a div containing the folder name and description, with classes built from _cssPrefix.
     * The name div is added only for a non-null name. If fetching fails partway, the exception is
     * logged and the div is still rendered with whatever children were already added, for example
     * the name without the description.
     */
    private void renderFolderInformation(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderInformation", output);
        }
        Tag folderInfo = getTagsFactory().newDivTag();
        folderInfo.setCssClass(this._cssPrefix + "folderInfo");

        String folderName = null;
        String folderDescription = null;
        try {
            WebFolder folder = getFolderBean().getFolderObject();
            folderName = getFolderName(folder);
            if (folderName != null) {
                Tag l = folderInfo.addChild("div");
                l.setCssClass(this._cssPrefix + "name");
                l.addTextChild(folderName, true);
            }
            folderDescription = folder.getDescription();
            Tag l = folderInfo.addChild("div");
            l.setCssClass(this._cssPrefix + "description");
            l.addTextChild(folderDescription, true);
        } catch (WebBeanException | UnmodifiableException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderInformation", new StringBuilder().append("Could not obtain information about folder (").append(e).append("): ").append(e.getMessage()).toString());
        }

        folderInfo.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderFolderInformation");
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void renderContextMenu(WebObjectInfo info, Tag anchor)
    {
        if (!isContextMenusEnabled())
            return;
        ContextMenu obj = getContextMenu(info);
        if (obj != null)
            obj.attachTo(anchor);
    }

    /**
     * Tests one CM_FLAG bit against the contextMenuFlags parameter through the inherited
     * checkLevel.
     */
    public boolean checkContextMenuFlag(int flag)
    {
        return checkLevel(flag, this.contextMenuFlags);
    }

    /**
     * True only for type 3 with subtype 779 whose report definition supports DDA and is not
     * published. Any exception, including a failed cast when info is not a
     * WebReportDefinitionImpl, returns false.
     */
    private boolean useDDAtoCreateDocument(WebObjectInfo info) {
        if (info.getType() == 3) {
            if (info.getSubType() == 779) {
                try {
                    WebReportDefinitionImpl report = (WebReportDefinitionImpl)info;
                    return (report.isSupportDDA()) && (!report.isPublished());
                }
                catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns the report ID for a type-3 item, or the target's ID for a shortcut to a type-3
     * object. Any other item, including a shortcut to a different type, yields an empty string.
     */
    public String getObjectID(WebObjectInfo info) {
        String objectId = "";
        if (info.getType() == 3)
            objectId = info.getID();
        else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getType() == 3) {
                objectId = shortcut.getTarget().getID();
            }

        }

        return objectId;
    }

    /**
     * Fills folder-bean event 3104 to create a document from a report. A null event or null info
     * returns the event as it is: null, or not filled. Non-report items still get all arguments,
     * with an empty object ID. Argument 3163 is set to 128 only when useDDAtoCreateDocument is
     * true.
     */
    public WebEvent getCreateDocumentFromReportEvent(WebObjectInfo info) {
        WebEvent event = getFolderBean().getWebEvent(3104);
        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getType() == 3) {
            objectId = info.getID();
        }
        else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getType() == 3) {
                objectId = shortcut.getTarget().getID();
            }
        }

        event.setArgumentValue(3001, objectId);
        event.setArgumentValue(3007, String.valueOf(3));
        event.setArgumentValue(3017, String.valueOf(1));
        event.setArgumentValue(3115, String.valueOf(2));
        if (useDDAtoCreateDocument(info))
        {
            event.setArgumentValue(3163, String.valueOf(128));
        }

        return event;
    }

    /**
     * Same 3104 event, but the object must have subtype 14082, or be a shortcut whose target has
     * that subtype, and argument 3007 carries 14082 rather than 3. Any other item gets an empty
     * object ID.
     */
    public WebEvent getCreateDocumentFromThemeEvent(WebObjectInfo info)
    {
        WebEvent event = getFolderBean().getWebEvent(3104);

        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getSubType() == 14082) {
            objectId = info.getID();
        }
        else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getSubType() == 14082) {
                objectId = shortcut.getTarget().getID();
            }
        }

        event.setArgumentValue(3001, objectId);
        event.setArgumentValue(3007, String.valueOf(14082));
        event.setArgumentValue(3017, String.valueOf(1));
        event.setArgumentValue(3115, String.valueOf(2));

        return event;
    }

    /**
     * Same 3104 event for subtype 14081, directly or through a shortcut target. It sets neither
     * argument 3007 nor 3163.
     */
    public WebEvent getCreateDocumentFromDossierEvent(WebObjectInfo info)
    {
        WebEvent event = getFolderBean().getWebEvent(3104);

        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getSubType() == 14081) {
            objectId = info.getID();
        }
        else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getSubType() == 14081) {
                objectId = shortcut.getTarget().getID();
            }
        }

        event.setArgumentValue(3001, objectId);
        event.setArgumentValue(3017, String.valueOf(1));
        event.setArgumentValue(3115, String.valueOf(2));

        return event;
    }

    /**
     * Fills folder-bean event 3005 with the report ID, resolved like getObjectID, in argument
     * 3155, plus two fixed arguments. A null event or null info returns unchanged.
     */
    public WebEvent getCreateReportFromCubeEvent(WebObjectInfo info)
    {
        WebEvent event = getFolderBean().getWebEvent(3005);

        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getType() == 3) {
            objectId = info.getID();
        }
        else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getType() == 3) {
                objectId = shortcut.getTarget().getID();
            }
        }

        event.setArgumentValue(3155, objectId);
        event.setArgumentValue(3138, String.valueOf(2));
        event.setArgumentValue(3017, String.valueOf(1));

        return event;
    }

    /**
     * Builds the analysis-creation variant of event 3104. Compared with the document version,
     * argument 3017 is 0, argument 3115 is 1, and a view-mode argument of 8192 is added.
     */
    public WebEvent getCreateAnalysisFromReportEvent(WebObjectInfo info) {
        WebEvent event = getFolderBean().getWebEvent(3104);
        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getType() == 3) {
            objectId = info.getID();
        } else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getType() == 3) {
                objectId = shortcut.getTarget().getID();
            }
        }

        // Base flag 16; DDA-capable unpublished cubes add bit 128, giving 16 | 128 = 144.
        int flags = 16;

        if (useDDAtoCreateDocument(info)) {
            flags |= 128;
        }

        event.setArgumentValue(3001, objectId);
        event.setArgumentValue(3007, String.valueOf(3));
        event.setArgumentValue(3017, String.valueOf(0));
        event.setArgumentValue(3115, String.valueOf(1));
        event.setArgumentValue(3163, String.valueOf(flags));
        event.setArgumentValue(3158, String.valueOf(8192));

        return event;
    }

    /**
     * Fills folder-bean event 3185 to create a visualization from a report. Flags start at 32 and
     * become 160 when useDDAtoCreateDocument is true.
     */
    public WebEvent getCreateHTML5VIFromReportEvent(WebObjectInfo info, boolean jsonMode) {
        WebEvent event = getFolderBean().getWebEvent(3185);
        if ((event == null) || (info == null)) {
            return event;
        }

        String objectId = "";

        if (info.getType() == 3) {
            objectId = info.getID();
        } else if (info.getType() == 18) {
            WebShortcut shortcut = (WebShortcut)info;
            if (shortcut.getTarget().getType() == 3) {
                objectId = shortcut.getTarget().getID();
            }
        }

        event.setArgumentValue(3001, objectId);
        event.setArgumentValue(3007, String.valueOf(3));
        event.setArgumentValue(3115, String.valueOf(1));

        int flags = 32;
        if (useDDAtoCreateDocument(info)) {
            flags |= 128;
        }
        event.setArgumentValue(3163, String.valueOf(flags));

        // The jsonMode argument is added only when jsonMode is false, with the value "false". When
        // it is true, no such argument is added.
        if(!jsonMode)
            event.putArgument(-1, "jsonMode", String.valueOf(jsonMode));
        return event;
    }

    /**
     * Fills event 3113 from the bean, passing "true" and the current folder's ID. The folder is
     * fetched only when the event exists. A WebBeanException is logged at SEVERE and rethrown as
     * MSTRUncheckedException, so callers get a runtime exception rather than null.
     */
    public WebEvent getNewFilterEvent()
    {
        try {
            WebEvent event = this._bean.getWebEvent(3113);
            if (event != null) {
                event.setArgumentValue(3134, "true");
                WebFolder folder = getFolderBean().getFolderObject();
                event.setArgumentValue(3135, folder.getID());
            }
            return event;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.FolderViewTransform", "getNewFilterEvent", new StringBuilder().append("Could not obtain information about folder id (").append(e).append("): ").append(e.getMessage()).toString());
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Fills event 3118 with the caller's type and subtype strings and the current folder's ID. It
     * fails the same way as getNewFilterEvent: a WebBeanException is logged and rethrown
     * unchecked.
     */
    public WebEvent getNewPromptEvent(String type, String subType) {
        try {
            WebEvent event = this._bean.getWebEvent(3118);
            if (event != null) {
                event.setArgumentValue(3007, type);
                event.setArgumentValue(3139, subType);
                event.setArgumentValue(3135, getFolderBean().getFolderObject().getID());
            }
            return event;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.FolderViewTransform", "getNewPromptEvent", new StringBuilder().append("Could not obtain information about folder id (").append(e).append("): ").append(e.getMessage()).toString());
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * The "id" parameter wins when non-empty; an empty or unset value falls back to the inherited
     * ID.
     */
    @Override
    public String getID()
    {
        if (StringUtils.isEmpty(getStringValue(this.id))) {
            return super.getID();
        }
        return getStringValue(this.id);
    }

    /**
     * Picks the edit action by checking in order: subtype 257, type 4, cubes of type 3, subtype
     * 779 with extended-type bit 0x100, then objects runnable in pause mode, then the inherited
     * event. The first match returns. Subtype 257 returns null when the custom group editor
     * feature is off. Type 4 opens the metric editor here without the create-metric check that
     * getEvent applies.
     */
    @Override
    public WebEvent getEditEvent(WebObjectInfo info)
    {
        if (info.getSubType() == 257)
        {
            if (isFeatureAvailable("web-use-custom-group-editor"))
            {
                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                event.setUrl(new StringBuilder().append("var i = '").append(info.getID()).append("';  ralrerix.openCustomGroupEditor(i);").append("return false;").toString());
                return event;
            }
            return null;
        }if (info.getType() == 4)
        {
            FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
            event.setUrl(new StringBuilder().append("var i = '").append(info.getID()).append("'; ralrerix.openMetricEditor(i);").append("return false;").toString());
            return event;
        }
        // Bit 0x100 of the extended type selects this cube branch. An extended type of exactly 416
        // (256 + 128 + 32, which includes 0x100) is further routed to editWithAppschema.
        if ((info.getType() == 3) && (info.getSubType() == 779) && ((info.getExtendedType() & 0x100) > 0))
        {
            if (isSparkCube(info)) {
                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                event.setUrl(new StringBuilder().append("var i = '").append(info.getID()).append("';  ralrerix.editWithAppschema(i, true);").append("return false;").toString());

                return event;
            }
            FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
            String pid = null;
            try {
                // The parent folder ID comes from the bean, which must be a FolderBean. If that
                // call throws WebBeanException, the item's parent ID is used instead.
                pid = ((FolderBean)this._bean).getObjectID();
            } catch (WebBeanException e) {
                pid = info.getParent().getID();
            }
            MarkupOutput m = WebBeanFactory.getInstance().newMarkupOutput();
            m.appendHtml(info.getDescription());
            MarkupOutput m2 = WebBeanFactory.getInstance().newMarkupOutput();
            m2.appendHtml(info.getName());
            // Inserts an HTML-encoded backslash before each encoded apostrophe. After the onclick
            // attribute is HTML-decoded, the text becomes \' inside the single-quoted script
            // literals, so the name or description cannot end the string early.
            String name = m2.getCopyAsString().replace("&#39;", "&#92;&#39;");
            String description = m.getCopyAsString().replace("&#39;", "&#92;&#39;");

            event.setUrl(new StringBuilder().append("var i = {isEdit: true, StatusCode: 1, ReportId: '").append(info.getID()).append("', ").append("CubeDesc: '").append(description).append("', ").append("CubeName: '").append(name).append("', ").append("FolderId: '").append(pid).append("' ").append("}; ralrerix.openDataImport(i);").append("return false;").toString());

            return event;
        }

        // Opens event 3140 with the object's ID and "true" in its second argument. A null event
        // from the bean is returned as null, without falling back to the inherited edit event.
        if (isObjectRunableinPauseMode(info))
        {
            WebEvent event = this._bean.getWebEvent(3140);
            if (event != null) {
                event.setArgumentValue(2048001, info.getID());
                event.setArgumentValue(2048309, "true");
            }
            return event;
        }
        return super.getEditEvent(info);
    }

    /**
     * True only when the type is 3, the subtype 779 and the extended type exactly 416; other
     * values with bit 0x100 set do not match.
     */
    private boolean isSparkCube(WebObjectInfo info)
    {
        int type = info.getType();
        int subType = info.getSubType();
        int extendedType = info.getExtendedType();

        return (type == 3) && (subType == 779) && (extendedType == 416);
    }

    /**
     * Chooses the open action for an item. When createIVDoc is false, subtypes 776 and 779 become
     * a client-side conversion call, or null without create-analysis. Passing true skips that
     * branch and reaches the ordinary execution event. getRepublishCubeConfigJSON depends on this
     * to build its link without calling back into itself indefinitely. Later branches handle
     * custom groups, metrics, subtype 777, themes and type-55 view modes, and everything else goes
     * to the inherited getEvent.
     */
    public WebEvent getEvent(WebObjectInfo info, boolean createIVDoc)
    {
        if ((!createIVDoc) && ((info.getSubType() == 776) || (info.getSubType() == 779)))
        {
            if (isFeatureAvailable("create-analysis"))
            {
                // Since A && (!A || X) reduces to A && X, this is false only when IE9Pre is
                // available and neither run-vi-flash nor run-vi-smart is available. In that case
                // the error message with descriptor 15474 is shown instead.
                boolean isHtml5VIAccepted = !((isFeatureAvailable("IE9Pre")) && ((!isFeatureAvailable("IE9Pre")) || ((!isFeatureAvailable("run-vi-flash")) && (!isFeatureAvailable("run-vi-smart")))));

                String url = "";
                if (isHtml5VIAccepted)
                {
                    // With flashvi the conversion asks for the "analysis" view; otherwise it asks
                    // for "HTML5VI".
                    String viewType = isFeatureAvailable("flashvi") ? "analysis" : "HTML5VI";

                    JsonGenerator jasonObject = getRepublishCubeConfigJSON(info, viewType);
                    jasonObject.setProperty("isJsonMode", "true");

                    url = "ralrerix.convertFromCube(" + jasonObject.toString() + ");return false;";
                }
                else {
                    url = "showMessage({contents:'" + getDescriptor(15474) + "', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});" + "return false;";
                }

                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                event.setUrl(url);
                return event;
            }

            return null;
        }if (info.getSubType() == 257)
        {
            if (isFeatureAvailable("web-use-custom-group-editor"))
            {
                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                event.setUrl("var i = '" + info.getID() + "'; " + "ralrerix.openCustomGroupEditor(i);" + "return false;");
                return event;
            }
            return null;
        }if ((info.getType() == 4) && (this._bean.isFeatureAvailable("create-metric")))
        {
            FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();

            event.setUrl("var i = '" + info.getID() + "'; ralrerix.openMetricEditor(i);" + "return false;");
            return event;
        }
        // Subtype 777 gets no action without web-execute-cube-report. With the feature, it falls
        // through to the later checks.
        if ((info.getSubType() == 777) && (!isFeatureAvailable("web-execute-cube-report")))
        {
            return null;
        }if (info.getType() == 55)
        {
            // Themes with subtype 14082 open the document-from-theme event, except customized
            // dossier themes, which return null.
            if (info.getSubType() == 14082) {
                if ((info instanceof WebTheme) && (((WebTheme)info).isCustomizedDossierTheme()))
                {
                    return null;
                }

                return getCreateDocumentFromThemeEvent(info);
            }

            int vizualizationDefMode = info.getViewMediaSettings().getDefaultMode();

            // Only default modes 8192 and 2048 get the browser and feature checks below; every
            // other mode uses the inherited event.
            if ((vizualizationDefMode != 8192) && (vizualizationDefMode != 2048))
            {
                return super.getEvent(info);
            }if ((isFeatureAvailable("run-vi-flash")) && (vizualizationDefMode == 8192))
            {
                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                // Here the descriptor is passed through JsonEncoder before being placed inside the
                // quoted script literal.
                event.setUrl("showMessage({contents:'" + new JsonEncoder().encode(getDescriptor(15497)) + "', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});" + "return false;");

                return event;
            }if (((isFeatureAvailable("run-vi-html")) && (isFeatureAvailable("IE9Pre"))) || ((vizualizationDefMode == 8192) && (isFeatureAvailable("IE9Pre"))))
            {
                FolderViewTransform.ClientEvent event = new FolderViewTransform.ClientEvent();
                event.setUrl(new StringBuilder().append("showMessage({contents:'").append(getDescriptor(15474)).append("', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});").append("return false;").toString());

                return event;
            }

            return super.getEvent(info);
        }

        return super.getEvent(info);
    }

    /**
     * Builds the configuration passed to the client-side convertFromCube. It always tries to set
     * type, st, dsid and et. dsid comes from getObjectID, so it is empty for non-report items. For
     * subtype 779 with bit 0x100, executeReport is the escaped object name, and for 776 or plain
     * 779 it is the execution event link. Other subtypes get no executeReport. An exception is
     * logged and the partly filled generator is still returned.
     */
    public JsonGenerator getRepublishCubeConfigJSON(WebObjectInfo info, String viewType)
    {
        JsonGenerator jo = new JsonGenerator();
        try {
            int subType = info.getSubType();
            int extendedType = info.getExtendedType();
            boolean isCompoundCubeWithAppSchema = (extendedType & 0x100) > 0;
            jo.setProperty("type", viewType);
            jo.setProperty("st", subType);
            jo.setProperty("dsid", getObjectID(info));
            jo.setProperty("et", extendedType);

            if ((subType == 779) && (isCompoundCubeWithAppSchema))
                jo.setProperty("executeReport", HTMLHelper.encodeEscapeApostrophe(getObjectName(info)));
            else if ((subType == 776) || ((subType == 779) && (!isCompoundCubeWithAppSchema)))
            {
                // Passing true makes getEvent skip its cube branch, which prevents this method
                // from being entered again. The link therefore points to the ordinary execution
                // event.
                String url = getEventManager().getEventLink(getEvent(info, true));
                jo.setProperty("executeReport", url);
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FolderViewTransform", "getRepublishCubeConfigJSON", new StringBuilder().append("Could not create JSON object (").append(e).append("): ").append(e.getMessage()).toString());
        }
        return jo;
    }

    /**
     * The one-argument form always takes the cube-conversion path, because it passes createIVDoc
     * as false.
     */
    @Override
    public WebEvent getEvent(WebObjectInfo info) {
        return getEvent(info, false);
    }

    /**
     * The info argument is ignored here; subclasses can override this to vary anchors per item.
     */
    protected AnchorTag generateAnchor(WebEvent event, WebObjectInfo info) {
        return generateAnchor(event);
    }

    /**
     * A ClientEvent becomes an anchor with href "#" whose onclick is the stored script. The
     * scripts built in this class end with "return false;", which stops navigation to "#". All
     * other events are left to the inherited anchor builder.
     */
    @Override
    protected AnchorTag generateAnchor(WebEvent event) {
        if ((event instanceof ClientEvent)) {
            AnchorTag anchor = TagsFactory.getInstance().newAnchorTag();
            anchor.setAttribute("href", "#");
            anchor.setAttribute("onclick", ((ClientEvent)event).getUrl());
            anchor.setCssClass("mstrLink");
            return anchor;
        }

        return super.generateAnchor(event);
    }

    /**
     * Writes only a bare anchor for the item, titled with its image tooltip and using the
     * mstrLargeIconViewItemLink class. Nothing is written when info is null, when there is no
     * event, or when renderLinks is false. The anchor gets no text or child here.
     */
    public void renderAnchorTag(MarkupOutput output, WebObjectInfo info)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderAnchorTag", new Object[] { output, info });
        if (info != null) {
            Tag anchor = null;

            WebEvent event = getEvent(info);
            if ((event != null) && (isTrue(this.renderLinks))) {
                anchor = generateAnchor(event, info);
                if ((isIFrameEnabled()) && (info.getType() == 8)) {
                    anchor.setAttribute("useIframe", "true");
                    anchor.setAttribute("target", "frameManager");
                }
                setRunAsExpressFlag(info, anchor);
            }

            String imageName = getImageTooltip(info);

            if (anchor != null) {
                anchor.setAttribute("alt", imageName);
                anchor.setAttribute("title", imageName);
                anchor.setCssClass("mstrLargeIconViewItemLink");
                anchor.render(output);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderAnchorTag");
    }

    /**
     * Wraps the inherited owner markup in a div with the owner class, whose title repeats the
     * owner name as a tooltip.
     */
    @Override
    public void renderOwnerInfo(MarkupOutput output, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderOwnerInfo", new Object[] { output, info });
        }

        Tag ownerDiv = TagsFactory.getInstance().newDivTag();
        ownerDiv.setCssClass("owner");
        ownerDiv.setAttribute("title", getOwnerName(info));
        super.renderOwnerInfo(ownerDiv.getContent(), info);
        ownerDiv.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderOwnerInfo");
    }

    /**
     * Wraps the inherited description markup in a div with the desc class, titled with the full
     * description so the text stays visible on hover when ellipsed is true.
     */
    @Override
    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo info, boolean ellipsed)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.FolderViewTransform", "renderDescriptionInfo", new Object[] { output, info });
        }

        Tag div = TagsFactory.getInstance().newDivTag();
        div.setCssClass("desc");
        div.setAttribute("title", getObjectDescription(info));
        super.renderDescriptionInfo(div.getContent(), info, ellipsed);
        div.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.FolderViewTransform", "renderDescriptionInfo");
    }

    /**
     * Writes the modification text in a div that carries the raw timestamp as an attribute. A null
     * or empty display text writes emptyCell() instead, so the column is still filled.
     */
    @Override
    public void renderModifiedInfo(MarkupOutput output, WebObjectInfo info)
    {
        String displayText = getObjectModificationTime(info);
        String timestamp = getObjectModificationTimeStamp(info);

        if ((displayText != null) && (displayText.length() != 0)) {
            Tag div = getTagsFactory().newDivTag();
            div.setAttribute("timestamp", timestamp);
            div.addTextChild(displayText);
            div.render(output);
        } else {
            output.append(emptyCell());
        }
    }

    /**
     * Writes the context-menu arrow span; the sty value cxm is what marks it for client-side
     * handling.
     */
    public void renderMenuArrow(MarkupOutput output)
    {
        Tag arrow = getTagsFactory().newSpanTag();
        arrow.setCssClass("mstrIcon-arrow-down");
        arrow.setAttribute("sty", "cxm");
        arrow.render(output);
    }

    /**
     * Sets runAsExpress="1" only on type-55 items whose default view mode is 1. All other items
     * are left untouched.
     */
    private void setRunAsExpressFlag(WebObjectInfo info, Tag tag)
    {
        if ((info.getType() == 55) && (info.getViewMediaSettings().getDefaultMode() == 1))
            tag.setAttribute("runAsExpress", "1");
    }

    public String getTimestamp(WebObjectInfo info)
    {
        return "test";
    }

    /**
     * Shortcuts report their target's timestamp. The value is turned into a string with
     * String.valueOf for the timestamp attribute.
     */
    public String getObjectModificationTimeStamp(WebObjectInfo info)
    {
        if (info.getType() == 18)
            return getObjectModificationTimeStamp(((WebShortcut)info).getTarget());
        return String.valueOf(info.getModificationTimeStamp());
    }

    /**
     * A web event that carries only a client-side script in url. It triggers no server request:
     * generateAnchor places the script in an anchor's onclick.
     */
    protected static class ClientEvent extends GenericWebEvent
    {
        private String url;

        public String getUrl()
        {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
