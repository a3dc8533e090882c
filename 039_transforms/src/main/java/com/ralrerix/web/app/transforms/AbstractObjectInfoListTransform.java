/*
 * Renders a list of WebObjectInfo items as markup, one li per entry from the subclass's
 * getSortedList, with an icon followed by the name. If the layout does not render,
 * transformForRequestSuccessful shows either the empty-list text or the list. Each icon is a CSS
 * class that getCssName builds from the object's type and subtype, following shortcuts to their
 * targets and adding suffixes for the run mode and visualization when the matching features are
 * on. Subclasses supply the sorted list, the event for each object, the empty check and the block
 * counts that getIncrementalFetchComponent passes to the paging control. The other render methods
 * fill the location, abbreviation, owner, description, modified and enabled columns. The instance
 * keeps cached visualizations and a running counter for list-item banding.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebTheme;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ListTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <tt>AbstractObjectInfoListTransform</tt> provides the methods to render a
 * list of objects based on their <tt>WebObjectInfo</tt>. By default each
 * object is rendered as an icon followed by its name. Each
 * of these methods can be overridden with a more specific implementation.
 */

public abstract class AbstractObjectInfoListTransform extends AbstractAppTransform implements LayoutTransform { 
    
    /**
     * The image paths stay null until initializeImages builds them from the image resources
     * folder, so getImageName returns them only after that call.
     */
    private String _imgFolder;
    private String _imgGraph;
    private String _imgGridGraph;
    private String _imgReport;
    private String _imgDatamart;
    private String _imgDocument;
    private String _imgRWDocument;
    private String _imgFilter;
    private String _imgTemplate;
    /**
     * Counts calls to getListItemAttributes on this instance. The shown code only increments it,
     * so banding carries on across every list rendered by the same transform.
     */
    private int _listItemIndex = 0;
    /**
     * Both formal parameters are registered in the constructor. getIncrementalFetchComponent casts
     * their values to Integer, so each must hold an Integer when paging is rendered.
     */
    protected FormalParameter incrementalFetchNavigationType;
    public FormalParameter incrementalFetchPageBlock;
    /**
     * The names under which the two incremental fetch parameters are registered and looked up.
     */
    public static final String FP_INCREMENTAL_FETCH_NAV_TYPE = "incrementalFetchNavigationType";
    public static final String FP_INCREMENTAL_FETCH_PAGE_BLOCK = "incrementalFetchPageBlock";
    
    /**
     * @deprecated
     */
    protected String imgBlank;
    
    /**
     * Passed to the logger's entering and exiting calls so that trace lines name this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractObjectInfoListTransform";
    
    /**
     * Filled lazily by getVisualizations and reused for the rest of this instance's life.
     */
    private Visualizations _visualizations;
    
    public AbstractObjectInfoListTransform() {
        // Registers the navigation type parameter with the arguments as given and marks it USABLE
        // so it can be set from outside.
        incrementalFetchNavigationType = addFormalParameter(FP_INCREMENTAL_FETCH_NAV_TYPE, 2, 
                5, "Formal parameter that specifies which type of incremental fetch navigation will be enabled.");
        setAnnotation(incrementalFetchNavigationType, FormalParameterAnnotation.USABLE);
        
        // Registers the page-block parameter, which getIncrementalFetchComponent passes on as the
        // listSize property.
        incrementalFetchPageBlock = addFormalParameter(FP_INCREMENTAL_FETCH_PAGE_BLOCK, 2, 5,
            "Indicates the number of pages to show per block for incremental fetch.");
        setAnnotation(incrementalFetchPageBlock, FormalParameterAnnotation.USABLE);
    }

    @Override
    public void initializeImages() {
        // The base images are set up first, then this class adds its own paths.
        super.initializeImages();
        // Each file name below is appended straight onto this folder string with no separator in
        // between.
        String folder = getResourcesFolder("Image");
        imgBlank = folder + "1ptrans.gif";
        _imgFolder = folder + "folder2.gif";
        _imgGraph = folder + "graph.gif";
        _imgGridGraph = folder + "gridGraphIconForHelp.gif";
        _imgReport = folder + "report2.gif";
        _imgDatamart = folder + "datamart.gif";
        _imgDocument = folder + "document.gif";
        _imgRWDocument = folder + "rwdocument.gif";
        _imgFilter = folder + "Filter.gif";
        _imgTemplate = folder + "Template.gif";
    }

    public void transformForRequestSuccessful(MarkupOutput output) {
        // A layout that renders returns true, and then no list or empty text is written.
        if (!renderLayout(output)) {
            // isEmptyList alone picks the branch, so it has to agree with getSortedList or an
            // empty ul may be output.
            if (isEmptyList()) {
                renderEmptyList(output);
            } else {
                renderList(output);
            }
        }
        
        // Runs after every branch, including when the layout did the rendering, so DHTML pages
        // always register the bone.
        if (isDhtml()) {
            renderRegisterBone(output);
        }
    }
    
    public void renderEmptyList(MarkupOutput output) {
        // The descriptor text for id 70 is appended as returned, with no extra encoding here.
        output.append(getDescriptor(70));
    }
    
    public void renderList(MarkupOutput output) {
        // Entries are cast to WebObjectInfo, so a subclass list that holds anything else raises
        // ClassCastException. Children are added in list order and the tag is rendered once, after
        // all li elements exist.
        ListTag listTag = getTagsFactory().newListTag();
        List sortedList = getSortedList();
        
        for (int i = 0; i < sortedList.size(); ++i) {
            WebObjectInfo info = (WebObjectInfo) sortedList.get(i);
            MarkupOutput liContent = listTag.addChild("li").getContent();
            renderObject(liContent, info);
        }
        
        listTag.render(output);
    }

    public void renderObject(MarkupOutput output, WebObjectInfo objectInfo) {
        // The icon goes before the name in the same li content. Subclasses that need more columns
        // override this method.
        renderIconInfo(output, objectInfo);
        renderNameInfo(output, objectInfo);
    }

    public void renderIconInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // With a null event there is no anchor, and the image is rendered bare without a link.
        WebEvent event = getEvent(objectInfo);
        String imageTooltip = getImageTooltip(objectInfo);
        Tag anchor = null;
        if (event != null) {
            anchor = generateAnchor(event);
        }
        // Create a new image tag.
        Tag imageTag = HTMLHelper.newImageTag(_imgBlank, null, null, imageTooltip);
        imageTag.setAttribute("border", null);
       
        // The same class name that getCssName gives for shortcuts ends in "_sc", so the style
        // sheet tells shortcut icons apart.
        String cssClass = getCssName(objectInfo);
        // The icon itself comes from the style sheet through the CSS class.
        imageTag.setCssClass(cssClass);
        if (anchor != null) {
            // Wrap the image tag in the anchor.
            anchor.addChild(imageTag);
            anchor.render(output);
        } else {
            imageTag.render(output);
        }

    }

    /**
     * This method renders the icon of the given WebObjectInfo as a span
     * with a nested span layered on top of it.
     * 
     * @param output The output to render
     * @param objectInfo The WebObjectInfo for which the icon is rendered
     */
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // Unlike the three-argument overload, the outer span gets the whole getCssName result,
        // including any "_sc" or run mode suffix. The inner span carries no class.
        WebEvent event = getEvent(objectInfo);
        Tag anchor = null;
        if (event != null) {
            anchor = generateAnchor(event);
        }
        
        Tag iconLayerTag = getTagsFactory().newSpanTag();
        String cssClass = getCssName(objectInfo);
        iconLayerTag.setCssClass(cssClass);
        
        Tag curLayerTag = getTagsFactory().newSpanTag();
        iconLayerTag.addChild(curLayerTag);
        
        if (anchor != null) {
            // Wrap the icon in the anchor.
            anchor.addChild(iconLayerTag);
            anchor.render(output);
        } else {
            iconLayerTag.render(output);
        }
    }
    
    /**
     * This method renders the icon of the given WebObjectInfo as a span
     * with a nested span layered on top of it.
     * 
     * @param output The output to render
     * @param objectInfo The WebObjectInfo for which the icon is rendered
     * @param largeIcon indicates if the icon is large or small
     */
    public void renderLayeredIconInfo(MarkupOutput output, WebObjectInfo objectInfo, boolean largeIcon) {
        // getCssName is split at the first underscore only. "g_xxls_sc" gives the icon class
        // "mstrIcon-lv mstrIcon-lv-g" and the focus class "xxls_sc". The result "rw avm" has no
        // underscore and gives "mstrIcon-lv mstrIcon-lv-rw avm", so "avm" becomes a second class
        // on the icon span.
        WebEvent event = getEvent(objectInfo);
        Tag anchor = null;
        if (event != null) {
            anchor = generateAnchor(event);
        }
        final String SPLITTER = "_";

        // The limit of 2 keeps every later underscore inside the second part. An empty class name
        // gives a single empty part, which leaves just the bare prefix.
        String[] objTypes = getCssName(objectInfo).split(SPLITTER, 2);
        String iconClass = "mstrIcon-lv mstrIcon-lv-";
        // Large icons swap both the base class and the type prefix from "lv" to "lg".
        if (largeIcon == true) {
            iconClass = "mstrIcon-lg mstrIcon-lg-";
        }
        Tag iconTag = getTagsFactory().newSpanTag();
        iconTag.setCssClass(iconClass + objTypes[0]);
        
        Tag focusTag = getTagsFactory().newSpanTag();
        // With no underscore, the focus span is still added but has no class.
        if (objTypes.length > 1) {
            focusTag.setCssClass(objTypes[1]);
        }
        iconTag.addChild(focusTag);
        
        if (anchor != null) {
            // Wrap the icon in the anchor.
            anchor.addChild(iconTag);
            anchor.render(output);
        } else {
            iconTag.render(output);
        }
    }

    /**
     * This method returns the HTML tag that renders the object name of a
     * <tt>WebObjectInfo</tt>.  By default, it returns a hyperlink tag, or
     * <tt>null</tt> if the object has no event.
     * @return <tt>Tag</tt> for the object name
     */
    protected Tag getNameWrapperTag(WebObjectInfo objectInfo) {
        AnchorTag anchor = null;
        // The name is used as returned by getObjectName, both for the title attribute and for the
        // text child.
        WebEvent event = getEvent(objectInfo);
        String encodedName = getObjectName(objectInfo);
        // With no event the method returns null, and renderNameInfo then writes the encoded name
        // as plain text.
        if (event != null) {
            anchor = generateAnchor(event);
            anchor.setAttribute("title", encodedName);
            anchor.addTextChild(encodedName, true);

            // The IFrame is set on the anchor itself, not on a parent tag.
            if (isIFrameEnabled() && objectInfo.getType() == 8) {
                anchor.setUseIFrame(true);
            }
        }
        
        return anchor;
    }
    
    /**
     * This method renders a cell listing an object's name. If the
     * object has an event, the name will also be a hyperlink.
     * 
     * @param output The output to render
     * @param objectInfo The <tt>WebObjectInfo</tt> for an object
     */
    public void renderNameInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        Tag nameTag = getNameWrapperTag(objectInfo);
        // The name, whether a link or plain encoded text, is wrapped in a span with the attribute
        // sty="nm".
        Tag sptag = getTagsFactory().newSpanTag();
        if (nameTag != null) {
            sptag.addChild(nameTag);
        } else {
            String encodename = HTMLHelper.encode(getObjectName(objectInfo));
            sptag.getContent().appendHtml(encodename);
        }
        sptag.setAttribute("sty", "nm");
        sptag.render(output);
    }
    
    protected boolean getDereferenceShortcuts(WebObjectInfo info) {
        // A hook that lets a subclass turn off following shortcuts in renderLocationInfo. With
        // false, a shortcut shows its own ancestors.
        return true;
    }
    
    public void renderLocationInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // The FINE check avoids building the argument array when tracing is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLocationInfo", new Object[] { output, objectInfo });
        }
        // Type 18 objects are cast to WebShortcut, and the method calls itself on the target. The
        // recursion ends at the first target that is not type 18, or when the hook returns false.
        if (objectInfo.getType() == 18 && getDereferenceShortcuts(objectInfo)) {
            WebObjectInfo objectSource = ((WebShortcut)objectInfo).getTarget();
            renderLocationInfo(output, objectSource);
        } else {
            // Null and empty ancestor lists both go to the emptyCell branch.
            if (objectInfo.getAncestors() != null && objectInfo.getAncestors().size() != 0) {
                PathTransform pathTransform = getPathTransform();
                PathBean pathBean = (PathBean) getPathBean();
                // A PathBean already under the root bean is reused. Otherwise a new one is created
                // and linked to this bean's context, its root and the output format for the app
                // context.
                if (pathBean == null) {
                    pathBean = (PathBean) BeanFactory.getInstance().newBean("PathBean");
                    pathBean.setBeanContext(_bean.getBeanContext());
                    pathBean.setParent(_bean.getRoot());
                    pathBean.setOutputFormat(HTTPHelper.getOutputFormatToUse(getAppContext()));
                }
                pathTransform.initializeTransform(pathBean);
                // isSelfContained is set to false so the path is written as a fragment inside the
                // mstrPathText div.
                pathTransform.isSelfContained.setValue(Boolean.FALSE);
                Tag sptag = getTagsFactory().newDivTag();
                sptag.setCssClass("mstrPathText");
                // The last ancestor is passed as the folder together with its index. With three
                // ancestors, that means item(2) and index 2.
                int count = objectInfo.getAncestors().size();
                pathTransform.renderFolder(sptag.getContent(), (WebFolder)objectInfo.getAncestors().item(count - 1),
                        objectInfo.getAncestors(), count - 1, true, true);
                sptag.render(output);
            } else {
                output.append(emptyCell());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLocationInfo");
        }
    }


    protected PathTransform getPathTransform () {
        // Returns a new transform on each call. Subclasses can override it to supply their own
        // path rendering.
        return new PathTransform();
    }


    private Transformable getPathBean() {
        // Returns null when the root bean has no PathBean child, which renderLocationInfo handles
        // by creating one.
        return (Transformable) _bean.getRoot().getChildByClass(PathBean.class);
    }

    private void renderSimpleField(MarkupOutput output, String field) {
        // Writes nothing for null or empty strings. Callers that want a placeholder pass emptyCell
        // instead.
        if (field != null && field.length() > 0) {
            output.append(field);
        }
    }

    public void renderAbbreviationInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // The abbreviation is HTML-encoded, and nothing is written when it is missing. The
        // overload below can write emptyCell instead.
        String abbreviation = getObjectAbbreviation(objectInfo);
        if (abbreviation != null && abbreviation.length() > 0) {
            renderSimpleField(output, HTMLHelper.encode(abbreviation));
        }
    }
    
    public void renderAbbreviationInfo(MarkupOutput output, WebObjectInfo objectInfo, boolean useEmptyCell) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAbbreviationInfo", new Object[] { output, objectInfo });
        }
        String abbreviation = getObjectAbbreviation(objectInfo);
        String encodedField = "";
        // For example, an empty abbreviation with useEmptyCell false appends "", which adds
        // nothing visible, while true appends emptyCell.
        if (abbreviation == null || abbreviation.length() == 0) {
            if (useEmptyCell) {
                encodedField = emptyCell();
            }
        } else {
            encodedField = HTMLHelper.encode(abbreviation);
        }
        output.append(encodedField);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAbbreviationInfo");
        }
    }

    public void renderOwnerInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // getOwnerName has already encoded the name, so it is not encoded again here. A null or
        // empty owner falls back to emptyCell.
        String ownerName = getOwnerName(objectInfo);
        if (ownerName != null && ownerName.length() != 0) {
            renderSimpleField(output, ownerName);
        } else {
            renderSimpleField(output, emptyCell());
        }
    }

    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // getObjectDescription decides whether the text is encoded, and an empty description
        // writes nothing.
        renderSimpleField(output, getObjectDescription(objectInfo));
    }
    
    public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo objectInfo, boolean useEmptyCell) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDescriptionInfo", new Object[] { output, objectInfo });
        }
        String description = getObjectDescription(objectInfo);
        String encodedField = "";
        // The description is appended as getObjectDescription returned it. Only a missing value is
        // replaced, and only when useEmptyCell is true.
        if (description == null || description.length() == 0) {
            if (useEmptyCell) {
                encodedField = emptyCell();
            }
        } else {
            encodedField = description;
        }
        output.append(encodedField);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDescriptionInfo");
        }
    }

    public void renderModifiedInfo(MarkupOutput output, WebObjectInfo objectInfo) {
        // Shortcuts show their target's time, and the creation time stands in when there is no
        // modification time. If neither exists, emptyCell is written.
        String modified = getObjectModificationTime(objectInfo);
        if (modified != null && modified.length() != 0) {
            renderSimpleField(output, modified);
        } else {
            renderSimpleField(output, emptyCell());
        }
    }
    
    public void renderIsUserEnabled(MarkupOutput output, WebObjectInfo objectInfo) {
        String field = getUserEnabled (objectInfo);
        renderSimpleField(output, field);
    }
    
    private String getUserEnabled (WebObjectInfo objectInfo) {
        // Non-WebUser objects get "", so renderIsUserEnabled writes nothing for them. Users get
        // descriptor 4436 or 4437, chosen by isUserEnabled.
        String field = "";
        if (objectInfo instanceof WebUser) {
            WebUser webUser = (WebUser) objectInfo;
            if (isUserEnabled(webUser)) {
                field = getDescriptor(4436);
            } else {
                field = getDescriptor(4437);
            }
        }
        return field;
    }
    
    public void renderIsUserEnabled(MarkupOutput output, WebObjectInfo objectInfo, boolean useEmptyCell) {
        String field = getUserEnabled(objectInfo);
        String encodedField = "";
        // A missing value becomes emptyCell only when the caller asks for it, which matches the
        // abbreviation and description overloads.
        if (field == null || field.length() == 0) {
            if (useEmptyCell) {
                encodedField = emptyCell();
            }
        } else {
            encodedField = field;
        }
        output.append(encodedField);
    }

    public String getObjectName(WebObjectInfo objectInfo) {
        // The name comes through ShortcutHelper, so shortcuts may show a name different from their
        // own getName.
        return ShortcutHelper.getEffectiveName(getAppContext(), objectInfo);
    }
    
    public String getObjectAbbreviation(WebObjectInfo objectInfo) {
        return objectInfo.getAbbreviation();
    }
    
    public String getOwnerName(WebObjectInfo objectInfo) {
        // Returns null both when the object has no owner and when looking up the owner fails.
        // Callers treat null as an empty field.
        try {
            if (!objectInfo.hasOwner()) {
                return null;
            } else {
                return HTMLHelper.encode(objectInfo.getOwner().getName());
            }
        } catch (WebObjectsException e) {
            return null;
        }
    }

    public String getObjectDescription(WebObjectInfo objectInfo) {
        String description = ShortcutHelper.getEffectiveDescription(getAppContext(), objectInfo);
        
        // The raw description, which may contain HTML, is returned only when HTMLHelper confirms
        // the value "1" for allowHTMLOnObjectDesc. Otherwise it is encoded.
        if (!HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1")) {
            return HTMLHelper.encode(description);
        }
        return description;
    }

    public String getObjectModificationTime(WebObjectInfo objectInfo) {
        // Follows shortcut targets step by step, so a chain of shortcuts reports the final
        // non-shortcut object's time.
        if (objectInfo.getType() == 18) {
            WebObjectInfo objectSource = ((WebShortcut)objectInfo).getTarget();
            return getObjectModificationTime(objectSource);
        } else {
            String modified = objectInfo.getModificationTime();
            // Falls back to the creation time, which may itself be null or empty. Callers then
            // write emptyCell.
            if (modified == null || modified.length() == 0) {
                modified = objectInfo.getCreationTime();
            }
            return modified;
        }
    }
    
    public boolean isUserEnabled(WebUser webUser) {
        // A hook so that subclasses can decide the enabled label from something other than
        // WebUser.isEnabled.
        return webUser.isEnabled();
    }

    /**
     * Contract for subclasses. Every entry must be a WebObjectInfo, a null event means the object
     * is not linked, and isEmptyList picks between the empty text and the list.
     */
    public abstract List getSortedList();

    public abstract WebEvent getEvent(WebObjectInfo objectInfo);
    
    public abstract boolean isEmptyList();

    
    /**
     * The target event and argument id for page navigation. They are passed on only when the event
     * is non-null.
     */
    public abstract WebEvent getGoToEvent();
    public abstract int getGoToArgument();
    
    /**
     * Passed to the incremental fetch control as blockBegin, blockCount and totalCount.
     */
    protected abstract int getBlockPosition();
    protected abstract int getBlockSize();
    protected abstract int getChildCount();

    
    protected IncrementalFetch getIncrementalFetchComponent() {
        // A new control is built on every call, linked to this transform's bean and given its
        // IFrame setting.
        IncrementalFetch incrementalFetch = GuiElementFactory.getInstance().newIncrementalFetch(getAppContext());
        incrementalFetch.initializeIncrementalFetch();
        incrementalFetch.setWebComponent(_bean);
        incrementalFetch.setUseIFrame(isIFrameEnabled());
        
        // fill all required data.
        incrementalFetch.setProperty("blockBegin", getBlockPosition());
        incrementalFetch.setProperty("blockCount", getBlockSize());
        incrementalFetch.setProperty("totalCount", getChildCount());
        
        // number of pages shown per block
        incrementalFetch.setProperty("listSize", (Integer)incrementalFetchPageBlock.getValue());

        // navigation type
        incrementalFetch.setProperty("navButtons", (Integer)incrementalFetchNavigationType.getValue());
        // The control is set to use no form, not to display elements, and to show disabled
        // buttons.
        incrementalFetch.setProperty("useForm", Boolean.FALSE);
        incrementalFetch.setProperty("elemDisplay", Boolean.FALSE);
        incrementalFetch.setProperty("showDisabled", Boolean.TRUE);
        
        // Set the event
        if (getGoToEvent() != null){
            incrementalFetch.setProperty("fetchEvent", getGoToEvent());
            incrementalFetch.setProperty("goToArgId", getGoToArgument());
        }
       
        return incrementalFetch;
    } 
    
    public void renderIncrementalFetch(MarkupOutput output) {
        // Builds the control again for each render and writes its markup straight into the output.
        IncrementalFetch incrementalFetch = getIncrementalFetchComponent();
        if (incrementalFetch != null) {
            incrementalFetch.renderElement(output);
        }
    }
    
    public Map addCSSForObjectType(WebObjectInfo objectInfo ) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addCSSForObjectType");
        }
        // Returns a new mutable map whose only entry is "class" set to the getCssName result.
        Map<String, String> attributes = new HashMap<String,String>();
        String cssName = getCssName (objectInfo );
        attributes.put("class", cssName);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addCSSForObjectType", cssName);
        }
        return attributes;
    }

    public String getCssName(WebObjectInfo webCube) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCssName", webCube);
        }

        // Builds the class from the type first and falls back to the subtype below. For a
        // shortcut, the target's class plus "_sc" is used, so a type 4 target with subtype 1027
        // gives "pm_sc".
        String cssName = "";

        switch (webCube.getType()) {
            case 8:
                cssName = "f"; 
                break;  
            case 18:   
                WebShortcut webShortCut = (WebShortcut)webCube;
                WebObjectInfo objectSource = webShortCut.getTarget();
                cssName = getCssName(objectSource); 
                cssName = cssName + "_sc";
                break;
            case 4: 
                cssName = "m";
                // Type 4 gives "m", or "pm" for subtype 1027.
                if ( webCube.getSubType() == 1027 )
                    cssName = "pm";
                break; 
            case 3:   
                // Fixed subtypes map to fixed classes. Otherwise a visualization gets "g" plus its
                // list name, and anything else uses the view mode. For example, subtype 769 with
                // graph-show-grid-graph on and PDF as the default mode gives "gpgs_xpdf".
                if ( webCube.getSubType() == 772 )
                    cssName = "dm";
                else if ( webCube.getSubType() == 776 || webCube.getSubType() == 779 )
                    cssName = "cb";
                else if ( webCube.getSubType() == 777 )
                    cssName = "ir";
                else if ( webCube.getSubType() == 775 )
                    cssName = "b";
                else if(isVisualizationObject(webCube)){
                    cssName = "g" + getVisualizationListName(webCube);
                } else {
                    // Graph modes 2 and 3 pass graphMode true, which stops the suffixes for modes
                    // 256, 512 and 1024 from being added.
                    switch (getReportViewMode(webCube)) {
                        case 2:
                            cssName = "gp" + getReportDefaultRunModeCSS(webCube, true);
                            break;
                        case 3:
                            cssName = "gpgs" + getReportDefaultRunModeCSS(webCube, true);
                            break;
                        default:
                            cssName = "g" + getReportDefaultRunModeCSS(webCube, false);
                            break;
                    }
                }
                break;  
            case 34:
                cssName = "u";
                if ( webCube.getSubType() == 8705 )
                    cssName = "ug";
                break;
            case 55:
                cssName = "d";
                // Subtype 14082 exits the switch at once with "thm". Subtypes other than 14081
                // keep the plain "d".
                if (webCube.getSubType() == 14082) {
                    cssName = "thm";
                    break;
                }
                if ( webCube.getSubType() == 14081 ) {
                    if(isVisualizationObject(webCube)){
                        cssName = "rw" + getVisualizationListName(webCube);
                    }else{
                        cssName = "rw" + getRWDefaultRunModeCSS(webCube);
                    }
                }
                break;  
                
            case 44: 
                cssName = "sr";
                break;  
            case 2:   
                cssName = "t";
                break;  
            case 58: 
                cssName = "sf";
                break;  
            case 12: 
                cssName = "a";
                break;  
            case 10: 
                cssName = "pr";
                break;  
            case 39:   
                cssName = "srch";
                break;  
            case 14:   
                cssName = "hi";
                break;  
            case 72:
                cssName = "thres";
                break;

            default:
                break;
        }
        // Every listed type sets a non-empty name, so only unlisted types reach this subtype
        // lookup. An unmatched subtype leaves the result empty.
        if (StringUtils.isEmpty(cssName)) {
            switch (webCube.getSubType()) {
                case 257:
                    cssName = "cg";
                    break;
                case 256:
                    cssName = "fi";
                    break;
                case 5376:
                    cssName = "af";
                    break;
                case 12032:
                    cssName = "co";
                    break;
                case 12288:
                    cssName = "de";
                    break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCssName", cssName);
        }
        return cssName;
    }

    private String getReportDefaultRunModeCSS(WebObjectInfo objectInfo, boolean graphMode) {
        // Returns "" when the media settings are the default, when the mode is not listed, or when
        // the export feature is off. For example, mode 512 with web-export-to-csv on gives "_xcsv"
        // for a grid but "" when graphMode is true.
        String ret = "";
        WebViewMediaSettings viewMode = objectInfo.getViewMediaSettings();
        if (!viewMode.isDefault()) {
            switch (viewMode.getDefaultMode()) {       
                case 16:
                    if (!isFeatureAvailable("web-export-to-excel"))  return ret;
                    ret = "_xxls";
                    break;
                case 32:
                    if (!isFeatureAvailable("web-export-to-pdf"))	return ret;
                    ret = "_xpdf";
                    break;
                case 64:
                    if (!isFeatureAvailable("web-export-to-html")) return ret;
                    ret = "_xhtml";
                    break;
                case 256:
                    if (graphMode || !isFeatureAvailable("web-export-to-excelPlainText"))
                        return ret;
                    ret = "_xxlsp";
                    break;
                case 512:
                    if (graphMode || !isFeatureAvailable("web-export-to-csv"))
                        return ret;
                    ret = "_xcsv";
                    break;
                case 1024:
                    if (graphMode || !isFeatureAvailable("web-export-to-plaintext"))
                        return ret;
                    ret = "_xpl";
                    break;
            }
        }
        return ret;
    }
    
    private String getRWDefaultRunModeCSS(WebObjectInfo objectInfo) {
        
        // Works like the report version, but also handles mode 128.
        String ret = "";
        WebViewMediaSettings viewMode = objectInfo.getViewMediaSettings();
        if (!viewMode.isDefault()) { 
            
            switch (viewMode.getDefaultMode()) {         
                case 16:
                    if (!isFeatureAvailable("web-export-to-excel"))
                        return ret;
                    ret = "_xxls";
                    break;
                case 32:
                    if (!isFeatureAvailable("web-export-to-pdf"))
                        return ret;
                    ret = "_xpdf";
                    break;
                case 64:
                    if (!isFeatureAvailable("web-export-to-html"))
                        return ret;
                    ret = "_xhtml";
                    break;
                case 128:
                    if (!isFeatureAvailable("web-export-to-flash"))
                        return ret;
                    ret = "_xflash";
                    break;
                case 2048:
                // Modes 2048 and 8192 need no feature and give " avm" with a leading space. That
                // adds a separate class instead of an underscore suffix, so the three-argument
                // renderLayeredIconInfo keeps it on the icon span.
                case 8192:
                    ret = " avm";
                    break;
            }
        }
        return ret;
    }
    
    protected String getImageTooltip(WebObjectInfo objectInfo) {
        // Unlisted types get "". Shortcuts use their target's tooltip. Type 55 and type 3 start
        // from a base descriptor and add " - " plus a mode descriptor when the default mode's
        // export feature is on.
        String imageEscapedDescription = "";
        WebViewMediaSettings viewMode = objectInfo.getViewMediaSettings();
        switch (objectInfo.getType()) {
            case 8:
                imageEscapedDescription = getDescriptor(979);
                break;
            case 18:
                WebShortcut shortcut = (WebShortcut)objectInfo;
                imageEscapedDescription = getImageTooltip(shortcut.getTarget());
                break;
            case 1:
                if (objectInfo.getSubType() == 257) {
                    imageEscapedDescription = getDescriptor(7915);
                } else {
                    imageEscapedDescription = getDescriptor(2561);
                }
                break;
            case 10:
                // Output format 2 gets a descriptor, and other formats show the object's raw name.
                if (_bean.getOutputFormat() == 2) {
                    imageEscapedDescription = getDescriptor(5739);
                } else {
                    imageEscapedDescription = objectInfo.getName();
                }
                break;
            case 55:
                imageEscapedDescription = getDescriptor(3650);
                if (objectInfo.getSubType() == 14082) {
                    WebObjectInfo webObjectInfo = (WebObjectInfo) objectInfo;
                    // A customized dossier theme shows no tooltip at all and skips the mode
                    // suffix.
                    if (webObjectInfo instanceof WebTheme && ((WebTheme) webObjectInfo).isCustomizedDossierTheme()) {
                        imageEscapedDescription = "";
                        break;
                    }
                }
                if (!viewMode.isDefault()) {
                    switch (viewMode.getDefaultMode()) {
                        
                        case 16:
                            if (!isFeatureAvailable("web-export-to-excel")) break;
                            imageEscapedDescription += " - " + getDescriptor(5213);
                            break;
                        case 32:
                            if (!isFeatureAvailable("web-export-to-pdf")) break;
                            imageEscapedDescription += " - " + getDescriptor(5212);
                            break;
                        case 64:
                            if (!isFeatureAvailable("web-export-to-html")) break;
                            imageEscapedDescription += " - " + getDescriptor(5214);
                            break;
                        case 2048:
                        case 8192:
                            // These modes replace the base text instead of adding to it.
                            imageEscapedDescription = getDescriptor(15555);
                            break;
                    }
                }
                break;
                
            case 3:
                imageEscapedDescription = getDescriptor(3649);
                
                // True only when getReportViewMode returns 1, meaning subtype is neither 769 nor
                // 774. The plain-text, CSV and plain export labels are added only in that case.
                final boolean reportFormat = getReportViewMode(objectInfo) == 1;
                
                if (!viewMode.isDefault()) {
                    switch (viewMode.getDefaultMode()) {
                        case 16:
                            if (!isFeatureAvailable("web-export-to-excel")) break;
                            imageEscapedDescription += " - " + getDescriptor(5687);
                            break;
                        case 32:
                            if (!isFeatureAvailable("web-export-to-pdf")) break;
                            imageEscapedDescription += " - " + getDescriptor(5212);
                            break;
                        case 64:
                            if (!isFeatureAvailable("web-export-to-html")) break;
                            imageEscapedDescription += " - " + getDescriptor(5214);
                            break;
                        case 256:
                            if (!reportFormat || !isFeatureAvailable("web-export-to-excelPlainText")) break;
                            imageEscapedDescription += " - " + getDescriptor(5303);
                            break;
                        case 512:
                            if (!reportFormat || !isFeatureAvailable("web-export-to-csv")) break;
                            imageEscapedDescription += " - " + getDescriptor(5304);
                            break;
                        case 1024:
                            if (!reportFormat || !isFeatureAvailable("web-export-to-plaintext")) break;
                            imageEscapedDescription += " - " + getDescriptor(5305);
                            break;
                    }
                }
                // Subtype 776 replaces whatever was built above, including any mode suffix.
                if (objectInfo.getSubType() == 776) {
                    imageEscapedDescription = getDescriptor(14825);
                }
                break;
            case 2:
                imageEscapedDescription = getDescriptor(2563);
                break;
            
            default:
                break;
        }
        return imageEscapedDescription;
    }

    protected String getImageName(WebObjectInfo objectInfo) {

        String imageFile;

        // Returns a path only after initializeImages has run. Shortcuts resolve to their target's
        // image, and unlisted types get the blank image.
        switch (objectInfo.getType()) {
        case 8:
            imageFile = _imgFolder;
            break;
        case 18:
            WebShortcut shortcut = (WebShortcut) objectInfo;
            imageFile = getImageName(shortcut.getTarget());
            break;
        case 1:
            imageFile = _imgFilter;
            break;
        case 2:
            imageFile = _imgTemplate;
            break;
        case 55:
            if ( objectInfo.getSubType() == 14081 ) {
                imageFile = _imgRWDocument;
            }
            else {
                imageFile = _imgDocument;
            }
            break;
        case 3:	
            // Graph and grid-graph view modes take priority. Only grid reports tell subtype 772
            // apart from the rest.
            switch (getReportViewMode(objectInfo)) {
                case 2:
                    imageFile = _imgGraph;
                    break;
                case 3:
                    imageFile = _imgGridGraph;
                    break;
                default:
                    if (objectInfo.getSubType() == 772) {
                        imageFile = _imgDatamart;
                    }
                    else {
                        imageFile = _imgReport;
                    }
            }
            break;
        default:
            imageFile = _imgBlank;
        }
        return imageFile;
    }
    
    /**
     * Returns the report view mode of the given object, based on its subtype.
     * <BR>
     * 
     * @return 1 for a grid, 2 for a graph, 3 for a grid and graph <BR>
     */
    private int getReportViewMode(WebObjectInfo objectInfo) {
        int viewMode = 1;
        
        // Subtype 769 gives 3 or 2 depending on graph-show-grid-graph, and 774 gives 3 with no
        // feature check. Any other subtype keeps 1.
        if (objectInfo.getSubType() == 769) {
            if (_bean.isFeatureAvailable("graph-show-grid-graph")) {
                viewMode =  3;
            } else {
                viewMode =  2;
            }
        } else if (objectInfo.getSubType() == 774) {
            viewMode =  3;
        }
        
        return viewMode;
    }

    protected static boolean isVisualizationObject(AbstractAppTransform transform, WebObjectInfo obj) {
        // Short-circuits in order: the global visualization feature, then the per-type feature,
        // then the filtered view mode from getVisualizationMode.
        return transform.isFeatureAvailable("visualizations-supported")
        && areVisualizationsAvailable(transform, obj) && Visualization.isObjectInVisualizationMode(getVisualizationMode(transform, obj));
    }
    
    protected boolean isVisualizationObject(WebObjectInfo obj) {
        // Instance shortcut that checks features on this transform itself.
        return isVisualizationObject(this, obj);
    }

    private static boolean areVisualizationsAvailable(AbstractAppTransform transform, WebObjectInfo obj) {
        // Only types 3 and 55 can have visualizations, each behind its own feature, and every
        // other type returns false.
        switch (obj.getType()) {
            case 3:
                return transform.isFeatureAvailable("visualizations-available-for-reports");
            case 55:
                return transform.isFeatureAvailable("visualizations-available-for-rw");
            default:
                return false;
        }
    }
    
    protected static int getVisualizationMode(AbstractAppTransform transform, WebObjectInfo obj) {
        // Returns 0 when visualizations are not available for the object's type.
        int result = 0;
        if (areVisualizationsAvailable(transform, obj)) {
            result = obj.getVisualizationViewMode();
            // Without an app context, a positive raw view mode is returned unchecked. With one,
            // the mode is kept only when its list exists and is marked to show in web.
            if (result > 0 && transform.getAppContext() != null) {
                Visualizations visualizations = transform.getAppContext().getPageManager().getVisualizations();
                VisualizationList visList = visualizations.getVisualizationListForViewMode(result);
                if (!(visList != null && visList.getShowInWeb())) {
                    result = 0;
                }
            }
        }
        return result;
    }
    
    protected int getVisualizationMode(WebObjectInfo obj) {
        // Instance shortcut for the static check, using this transform.
        return getVisualizationMode(this,obj);
    }

    private String getVisualizationListName(WebObjectInfo obj) {
        // When no Visualizations object is available, "" is returned, so getCssName then yields
        // just "g" or "rw".
        if (getVisualizations() != null) {
            return getVisualizations().getVisualizationListName(getVisualizationMode(obj));
        }
        return "";
    }
    
    private Visualizations getVisualizations() {
        // Fetched from the page manager on first use and kept afterwards. The first call needs a
        // non-null app context.
        if (_visualizations == null) {
            _visualizations = getAppContext().getPageManager().getVisualizations();
        }
        return _visualizations;
    }
    
    /**
     * Returns the attribute map for the HTML tag of a list item. Every
     * second item gets the banding CSS class.
     * 
     * @return The attribute map.
     */
    public Map<String,String> getListItemAttributes(WebObjectInfo info) {
        // A new map is built on each call, so callers can change it freely.
        Map<String,String> attributes = new HashMap<String,String>();
        // Pre-increment makes the first call 1, so that item gets no class, and the second call 2,
        // which gets mstrBandOn. Odd-numbered calls stay plain after that.
        if (++_listItemIndex % 2 == 0)
        {
            attributes.put("class", "mstrBandOn");
        }
        return attributes;
    }
    
}
