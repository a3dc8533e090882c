/*
 * Renders a project-browser tab bean as markup in one of two modes. The DHTML path builds div,
 * select and anchor tags that carry data attributes for client script; the HTML path writes
 * tables, forms, select boxes and image inputs by hand. initializeTransform stores the bean, its
 * optional manager parent and three feature flags, and initializeImages and initializeCss derive
 * image paths and CSS classes from formal parameters. transformForRequestSuccessful then wraps
 * renderEditorContents, which picks the mode, and the levelFlag bits choose which sections appear.
 * Extra anchor attributes pass through the shared _anchorAttributeInformation field, which is
 * filled just before generateAnchor and set back to null right after.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.ObjectBrowserManagerBean;
import com.ralrerix.web.app.beans.RWProjectBrowserTabBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

@Deprecated
public class ObjectBrowserTabProjectBrowserTransform extends AbstractObjectBrowserTabTransform
{
    /**
     * Each image FormalParameter registered in the constructor pairs with a private _img string
     * that initializeImages builds by prefixing the image resources folder to the parameter's
     * value. The HTML-mode methods read those strings, not the parameters, so a parameter change
     * takes effect only after initializeImages runs again.
     */
    public FormalParameter folderUpImage;
    private String _imgFolderUp;
    public FormalParameter searchImage;
    private String _imgSearch;
    public FormalParameter imgFirstPage;
    private String _imgFirstPage;
    public FormalParameter imgFirstPageDisabled;
    private String _imgFirstPageDisabled;
    public FormalParameter imgPreviousPage;
    private String _imgPreviousPage;
    public FormalParameter imgPreviousPageDisabled;
    private String _imgPreviousPageDisabled;
    public FormalParameter imgNextPage;
    private String _imgNextPage;
    public FormalParameter imgNextPageDisabled;
    private String _imgNextPageDisabled;
    public FormalParameter imgLastPage;
    private String _imgLastPage;
    public FormalParameter imgLastPageDisabled;
    private String _imgLastPageDisabled;
    public FormalParameter checkImage;
    private String _imgCheck;
    /**
     * Read by checkLevel against the DISPLAY_LEVEL bit values; its default of -1 has every bit set
     * in two's complement.
     */
    public FormalParameter levelFlag;
    /**
     * The JS parameters become event handlers. folderJS and incrementalFetchJS are set by
     * generateAnchor according to the event id, folderUpJS and searchJS go on image inputs, and
     * levelChangeJS goes on the ancestor select's onchange.
     */
    public FormalParameter folderJS;
    public FormalParameter incrementalFetchJS;
    public FormalParameter folderUpJS;
    public FormalParameter levelChangeJS;
    public FormalParameter searchJS;
    
    public static final String FP_IMAGE_LAST_PAGE_DISABLED = "imgLastPageDisabled";
    public static final String FP_IMAGE_LAST_PAGE = "imgLastPage";
    public static final String FP_IMAGE_NEXT_PAGE_DISABLED = "imgNextPageDisabled";
    public static final String FP_IMAGE_NEXT_PAGE = "imgNextPage";
    public static final String FP_IMAGE_PREVIOUS_PAGE_DISABLED = "imgPreviousPageDisabled";
    public static final String FP_IMAGE_PREVIOUS_PAGE = "imgPreviousPage";
    public static final String FP_IMAGE_FIRST_PAGE_DISABLED = "imgFirstPageDisabled";
    public static final String FP_IMAGE_FIRST_PAGE = "imgFirstPage";
    public static final String FP_FOLDER_UP_IMAGE = "folderUpImage";
    public static final String FP_SEARCH_IMAGE = "searchImage";
    public static final String FP_CHECK_IMAGE = "checkImage";
    public static final String FP_LEVEL_FLAG = "levelFlag";
    public static final String FP_FOLDER_JS = "folderJS";
    public static final String FP_INCREMENTAL_FETCH_JS = "incrementalFetchJS";
    public static final String FP_FOLDER_UP_JS = "folderUpJS";
    public static final String FP_LEVEL_CHANGE_JS = "levelChangeJS";
    public static final String FP_SEARCH_JS = "searchJS";
    /**
     * Single-bit values passed to checkLevel with levelFlag: 2 for the ancestor list, 4 for
     * search, 1 for the object list (and the DHTML context menu), 8 for paging. ALL is -1, with
     * every bit set.
     */
    public static final int DISPLAY_LEVEL_CONTENTS_BODY_LIST = 1;
    public static final int DISPLAY_LEVEL_CONTENTS_BODY_ANCESTORS = 2;
    public static final int DISPLAY_LEVEL_CONTENTS_BODY_SEARCH = 4;
    public static final int DISPLAY_LEVEL_CONTENTS_BODY_INCREMENTAL_FETCH = 8;
    public static final int DISPLAY_LEVEL_CONTENTS_BODY_ALL = -1;
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform";
    /**
     * Name/value pairs that generateAnchor copies onto the next anchor it builds; null means none.
     * Each renderer fills it, calls generateAnchor, then resets it to null so the pairs do not
     * carry over to later anchors, including the paging arrows.
     */
    private HashList _anchorAttributeInformation;
    protected String cssFileSearch;
    protected String cssBody;
    /**
     * Set by initializeTransform; the render methods use it without a null check, so rendering
     * needs a prior initializeTransform with a non-null bean.
     */
    protected RWProjectBrowserTabBean _projectBrowserBean;
    /**
     * Set only when the bean's parent is an ObjectBrowserManagerBean. When set and in design mode,
     * the HTML forms emit their hidden inputs with state level 2.
     */
    private ObjectBrowserManagerBean _obMgrBean;
    /**
     * Feature flags read once in initializeTransform. Together with isTargetingFilter they decide
     * whether the HTML element list shows a modify button and writes object parameters into option
     * values.
     */
    private boolean _pModifyReportList;
    private boolean _pPivot;
    private boolean _pReportFilterEditor;

    /**
     * Registers every formal parameter with its default and description, then marks each one
     * USABLE. Four inherited parameters are marked USABLE as well, and the inherited renderForm is
     * marked NOT_USED; the HTML methods open their own forms through
     * generateIframeOpenFormForEvent.
     */
    public ObjectBrowserTabProjectBrowserTransform()
    {
        _anchorAttributeInformation = null;
        
        imgFirstPage = addFormalParameter(FP_IMAGE_FIRST_PAGE, 1, 
             "arrow_first_inc_fetch.gif", "The image to use for the first page of the incremental fetch when active. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgFirstPageDisabled = addFormalParameter(FP_IMAGE_FIRST_PAGE_DISABLED, 1, 
             "arrow_first_inc_fetch_disabled.gif", "The image to use for the first page of the incremental fetch when inactive. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgPreviousPage = addFormalParameter(FP_IMAGE_PREVIOUS_PAGE, 1, 
             "arrow_left_inc_fetch.gif", "The image to use for the previous page of the incremental fetch. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgPreviousPageDisabled = addFormalParameter(FP_IMAGE_PREVIOUS_PAGE_DISABLED, 1, 
             "arrow_left_inc_fetch_disabled.gif", "The image to use for the previous page of the incremental fetch when inactive. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgNextPage = addFormalParameter(FP_IMAGE_NEXT_PAGE, 1, 
             "arrow_right_inc_fetch.gif", "The image to use for the next page of the incremental fetch when active. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgNextPageDisabled = addFormalParameter(FP_IMAGE_NEXT_PAGE_DISABLED, 1, 
             "arrow_right_inc_fetch_disabled.gif", "The image to use for the next page of the incremental fetch when inactive. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgLastPage = addFormalParameter(FP_IMAGE_LAST_PAGE, 1, 
             "arrow_end_inc_fetch.gif", "The image to use for the last page of the incremental fetch when active. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        imgLastPageDisabled = addFormalParameter(FP_IMAGE_LAST_PAGE_DISABLED, 1, 
             "arrow_end_inc_fetch_disabled.gif", "The image to use for the last page of the incremental fetch when inactive. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        // The default DISPLAY_LEVEL_CONTENTS_BODY_ALL is -1, so all section bits are set unless a
        // caller overrides this parameter.
        levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, 
             DISPLAY_LEVEL_CONTENTS_BODY_ALL, "Indicates the display level of information to use when rendering the body contents of this transform.");
        folderUpImage = addFormalParameter(FP_FOLDER_UP_IMAGE, 1, 
             "folderUp.gif", "Indicates the image to use for allowing the user to navigate one folder up in the hierarchy. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        searchImage = addFormalParameter(FP_SEARCH_IMAGE, 1, 
             "fileSearch.gif", "Indicates the image to use for allowing the user to run a search. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        checkImage = addFormalParameter(FP_CHECK_IMAGE, 1, 
             "IconCheck_colored.gif", "The icon to use to submit the parent folders select box in HTML mode. Used only in HTML mode. For DHTML mode, the CSS contains the image");
        folderJS = addFormalParameter(FP_FOLDER_JS, 1, 
             "return submitLink(this)", "The javascript function to execute when you click on the folder links");
        incrementalFetchJS = addFormalParameter(FP_INCREMENTAL_FETCH_JS, 1, 
             "return submitLink(this)", "The javascript function to execute when you click on the incremental fetch links");
        // With the empty default, the up-folder input gets an empty onclick string, not a handler.
        folderUpJS = addFormalParameter(FP_FOLDER_UP_JS, 1, 
             "", "The javascript function to execute when you click on the image that takes you up a level in the folder structure.");
        levelChangeJS = addFormalParameter(FP_LEVEL_CHANGE_JS, 1, 
             "processSelect(this)", "The javascript function to execute when you change the folder level");
        // With the empty default, the search button gets an empty onclick string.
        searchJS = addFormalParameter(FP_SEARCH_JS, 1, 
             "", "The javascript function to execute when you click on the search image button");
        setAnnotation(imgFirstPage, FormalParameterAnnotation.USABLE);
        setAnnotation(imgFirstPageDisabled, FormalParameterAnnotation.USABLE);
        setAnnotation(imgPreviousPage, FormalParameterAnnotation.USABLE);
        setAnnotation(imgPreviousPageDisabled, FormalParameterAnnotation.USABLE);
        setAnnotation(imgNextPage, FormalParameterAnnotation.USABLE);
        setAnnotation(imgNextPageDisabled, FormalParameterAnnotation.USABLE);
        setAnnotation(imgLastPage, FormalParameterAnnotation.USABLE);
        setAnnotation(imgLastPageDisabled, FormalParameterAnnotation.USABLE);
        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
        setAnnotation(folderUpImage, FormalParameterAnnotation.USABLE);
        setAnnotation(searchImage, FormalParameterAnnotation.USABLE);
        setAnnotation(checkImage, FormalParameterAnnotation.USABLE);
        setAnnotation(folderJS, FormalParameterAnnotation.USABLE);
        setAnnotation(incrementalFetchJS, FormalParameterAnnotation.USABLE);
        setAnnotation(folderUpJS, FormalParameterAnnotation.USABLE);
        setAnnotation(levelChangeJS, FormalParameterAnnotation.USABLE);
        setAnnotation(searchJS, FormalParameterAnnotation.USABLE);
        // cssPrefix, iframeEnabled, editorElements and includeDynamicScript come from the parent
        // transform and are exposed here as USABLE.
        setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);
        setAnnotation(iframeEnabled, FormalParameterAnnotation.USABLE);
        setAnnotation(editorElements, FormalParameterAnnotation.USABLE);
        setAnnotation(includeDynamicScript, FormalParameterAnnotation.USABLE);
        setAnnotation(renderForm, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * Wraps the body in a div whose id is the bean name. When the bean sits in a TabManagerBean,
     * the div is shown only if the manager's current tab is the very object this bean represents,
     * compared by reference. Inactive tabs are still rendered but get display none. The inner
     * contents are added only when checkLevel(64, editorElements) passes, so the div can be empty.
     */
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "transformForRequestSuccessful", output);
        Tag tag = getTagsFactory().newDivTag();
        tag.setId(_projectBrowserBean.getName());
        // The inner if/else nests under this instanceof test, so a bean with any other parent gets
        // no style attribute at all.
        if(_projectBrowserBean.getParent() instanceof TabManagerBean)
            if(((TabManagerBean)_projectBrowserBean.getParent()).getCurrentTab() == ((TabBean)_projectBrowserBean).getTabRepresented())
                tag.setAttribute("style", "display: block");
            else
                tag.setAttribute("style", "display: none");
        if(checkLevel(64, editorElements))
            renderEditorContents(tag.getContent());
        tag.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "transformForRequestSuccessful");
    }

    /**
     * Builds the body div with the sty marker and cssBody class, then branches on isDhtml(). In
     * DHTML the objectBrowser.js script is emitted first, when includeDynamicScript is true, and
     * it is written to output directly, ahead of the div. The context menu follows only when the
     * list bit 1 is set; the base renderContextMenu writes nothing. HTML mode delegates to
     * renderContentsBodyHTML.
     */
    public void renderEditorContents(MarkupOutput output)
    {
        Tag tag = getTagsFactory().newDivTag();
        tag.setAttribute("sty", "body");
        tag.setCssClass(cssBody);
        if(isDhtml())
        {
            // The parameter value is cast to Boolean and unboxed directly, so it must hold a
            // Boolean.
            if(((Boolean)includeDynamicScript.getValue()).booleanValue())
                HTMLHelper.generateDynamicScript(output, _projectBrowserBean.getAppContext(), "objectBrowser.js", "objectBrowserScript");
            renderContentsBodyDHTML(tag.getContent());
            if(checkLevel(1, levelFlag))
                renderContextMenu(tag.getContent());
        } else
        {
            renderContentsBodyHTML(tag.getContent());
        }
        tag.render(output);
    }

    /**
     * Hook for subclasses; writes nothing here.
     */
    public void renderContextMenu(MarkupOutput output)
    {
    }

    /**
     * Renders the DHTML sections in a fixed order: ancestors, search, object list, paging, and
     * then the object-count hook. It ends with hidden inputs for the folder navigate event or,
     * when that event is absent, for the search event. With neither event, no hidden inputs are
     * written.
     */
    public void renderContentsBodyDHTML(MarkupOutput output)
    {
        if(checkLevel(2, levelFlag))
            renderAncestorInformation(output);
        if(checkLevel(4, levelFlag))
            renderSearchSection(output);
        if(checkLevel(1, levelFlag))
            renderTreeTable(output);
        if(checkLevel(8, levelFlag))
            renderIncrementalFetch(output);
        renderObjectCount(output);
        WebEvent folderNavigateEvent = getFolderNavigateEvent();
        // Falls back to the search event so that the body can still carry hidden inputs for one
        // event.
        if(folderNavigateEvent == null)
            folderNavigateEvent = getSearchEvent();
        if(folderNavigateEvent != null)
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, folderNavigateEvent, isTrue(iframeEnabled));
    }

    /**
     * Hook for subclasses; writes nothing here.
     */
    public void renderObjectCount(MarkupOutput output)
    {
    }

    /**
     * Nests the object list in an inner div with the small-icon CSS class, inside an outer div
     * marked sty="fileList".
     */
    public void renderTreeTable(MarkupOutput output)
    {
        Tag tag = getTagsFactory().newDivTag();
        tag.setAttribute("sty", "fileList");
        Tag listTag = getTagsFactory().newDivTag();
        listTag.setCssClass("mstrSmallIconView");
        tag.addChild(listTag);
        renderObjectList(listTag.getContent());
        tag.render(output);
    }

    /**
     * Renders in three passes. The first pass over contents renders only type 8 and type 18
     * entries, as folder rows. At the root with an empty search string, the folder links come
     * next. The second pass hands every displayable entry to renderSingleObject, which writes
     * markup only for types 12 and 3, directly or through a shortcut target. Example: contents
     * [folder A, type-3 object R, folder B] renders A, B, the links, then R.
     */
    public void renderObjectList(MarkupOutput output)
    {
        WebFolder contents = (WebFolder)_projectBrowserBean.getContents();
        SimpleList folderLinks = _projectBrowserBean.getFolderLinks();
        // The global event hidden inputs come before any row, and they are written even when
        // contents is null.
        renderGlobalEventsInformation(output);
        if(contents != null)
        {
            for(int i = 0; i < contents.size(); i++)
            {
                WebObjectInfo info = contents.get(i);
                if(shouldDisplayObject(info))
                    if(info.getType() == 8 || info.getType() == 18)
                        renderFolderObject(output, info, false);
            }

        }
        // Folder links are listed only when the current folder equals the root and no search
        // string is set, so a search result never mixes in links.
        if(_projectBrowserBean.isCurrentEqualRootFolder() && StringUtils.isEmpty(_projectBrowserBean.getSearchString()) && folderLinks != null)
        {
            for(int i = 0; i < folderLinks.size(); i++)
            {
                FolderLink folderLink = (FolderLink)folderLinks.item(i);
                if(folderLink != null)
                {
                    WebFolder folderLinkObject = _projectBrowserBean.getFolderLinkObject(folderLink);
                    // A link is skipped when its folder object cannot be resolved or
                    // shouldDisplayObject rejects it.
                    if(folderLinkObject != null && shouldDisplayObject(folderLinkObject))
                        renderFolderObject(output, folderLinkObject, true);
                }
            }

        }
        if(contents != null)
        {
            for(int i = 0; i < contents.size(); i++)
            {
                WebObjectInfo info = contents.get(i);
                if(shouldDisplayObject(info))
                    renderSingleObject(output, info);
            }

        }
    }

    /**
     * Chooses the CSS classes from the entry itself: getFolderLinkClasses for links, getClassName
     * otherwise. A type 18 entry is cast to WebShortcut and rendered through its target, but only
     * when that target has type 8. A shortcut to any other type produces nothing here.
     */
    protected void renderFolderObject(MarkupOutput output, WebObjectInfo info, boolean isFolderLink)
    {
        java.lang.String defaultClasses = "";
        java.lang.String cssClasses;
        if(isFolderLink)
            cssClasses = getFolderLinkClasses(info);
        else
            cssClasses = getClassName(info);
        if(info.getType() == 18)
        {
            WebShortcut shortcut = (WebShortcut)info;
            if(shortcut.getTarget().getType() == 8)
                renderFolderObject(output, shortcut.getTarget(), isFolderLink, cssClasses);
        } else
        {
            renderFolderObject(output, info, isFolderLink, cssClasses);
        }
    }

    /**
     * When a folder navigate event exists, getFolderNavigateEvent(info) may first write this
     * folder's id into the event. The row then becomes a div holding an anchor with the display
     * name, and the ty attribute is added when one is given. Without the event, the row is plain
     * text, and appliedClasses stays null, so the div gets no CSS class at all. The title is
     * always set, and the same tooltip goes into longDesc when the accessibility feature is
     * available.
     */
    protected void renderFolderObject(MarkupOutput output, WebObjectInfo info, boolean isFolderLink, java.lang.String cssClasses)
    {
        java.lang.String appliedClasses = null;
        WebEvent folderNavigateEvent = getFolderNavigateEvent(info);
        Tag tag = getTagsFactory().newDivTag();
        java.lang.String displayName = info.getDisplayName();
        if(folderNavigateEvent != null)
        {
            java.lang.String tyAttribute = getJavascriptTyAttribute(info);
            // For folder links the cssClasses argument is ignored, and the classes are recomputed
            // from the object passed here.
            if(isFolderLink)
                appliedClasses = getFolderLinkClasses(info);
            else
                appliedClasses = cssClasses;
            // Filled just before generateAnchor and cleared right after it, so the ty pair lands
            // only on this anchor.
            _anchorAttributeInformation = new HashList();
            if(tyAttribute != null)
                _anchorAttributeInformation.put("ty", tyAttribute);
            Tag anchor = generateAnchor(folderNavigateEvent);
            _anchorAttributeInformation = null;
            tag.addChild(anchor);
            anchor.addTextChild(displayName, true);
        } else
        {
            tag.addTextChild(displayName, true);
        }
        if(appliedClasses != null)
            tag.setCssClass(appliedClasses);
        // The tooltip is set on the wrapper div, not on the anchor.
        tag.setAttribute("title", generateTooltipInformation(displayName, info));
        if(isFeatureAvailable("accessibility"))
            tag.setAttribute("longDesc", generateTooltipInformation(displayName, info));
        tag.render(output);
    }

    /**
     * Takes the CSS classes from the entry as listed, then replaces a type 18 shortcut with its
     * target before any type checks.
     */
    protected void renderSingleObject(MarkupOutput output, WebObjectInfo info)
    {
        java.lang.String className = getClassName(info);
        if(info.getType() == 18)
        {
            WebShortcut shortcut = (WebShortcut)info;
            renderSingleObject(output, shortcut.getTarget(), className);
        } else
        {
            renderSingleObject(output, info, className);
        }
    }

    /**
     * Only types 12 and 3 produce markup; any other type writes nothing. Type 12 goes to the
     * two-argument renderAttributeObject, which recomputes the classes, so cssClasses is dropped
     * for that type. Type 3 becomes a div holding an anchor with ty, href "#", oid and acl (the
     * access bits in decimal). The div's onClick calls updateDataSetElementId with the name of
     * argument 2048032 of getEvent's event.
     */
    protected void renderSingleObject(MarkupOutput output, WebObjectInfo info, java.lang.String cssClasses)
    {
        if(info.getType() == 12)
        {
            renderAttributeObject(output, info);
        } else
        {
            if(info.getType() == 3)
            {
                Tag tag = getTagsFactory().newDivTag();
                _anchorAttributeInformation = new HashList();
                java.lang.String tyAttribute = getJavascriptTyAttribute(info);
                if(tyAttribute != null)
                    _anchorAttributeInformation.add("ty", tyAttribute);
                java.lang.String name = info.getName();
                _anchorAttributeInformation.add("href", "#");
                _anchorAttributeInformation.add("oid", info.getID());
                _anchorAttributeInformation.add("acl", java.lang.String.valueOf(info.getAccessGranted()));
                // generateAnchor(null) sets onclick to null, so clicks on this row are handled
                // only by the div's onClick.
                Tag anchor = generateAnchor(null);
                _anchorAttributeInformation = null;
                anchor.addTextChild(name, true);
                tag.addChild(anchor);
                // getEvent(info, 3) returns an event only when the bean's target is an RWBean. It
                // also writes arguments 2048032, 2048033 and 2048026 into that event as a side
                // effect.
                tag.setAttribute("onClick", (new StringBuilder()).append("updateDataSetElementId(this, '").append(getArgumentName(getEvent(info, info.getType()), 2048032)).append("');").toString());
                if(cssClasses != null)
                    tag.setCssClass(cssClasses);
                tag.setAttribute("title", generateTooltipInformation(name, info));
                tag.render(output);
            }
        }
    }

    /**
     * Takes the classes from the entry as listed. A type 18 shortcut is rendered through its
     * target only when the target has type 12; other shortcut targets are skipped.
     */
    protected void renderAttributeObject(MarkupOutput output, WebObjectInfo info)
    {
        java.lang.String className = getClassName(info);
        if(info.getType() == 18)
        {
            WebShortcut shortcut = (WebShortcut)info;
            if(shortcut.getTarget().getType() == 12)
                renderAttributeObject(output, shortcut.getTarget(), className);
        } else
        {
            renderAttributeObject(output, info, className);
        }
    }

    /**
     * The anchor gets ty (when present), href "#", oid, oty (the type in decimal) and acl (the
     * access bits in decimal). ost, the subtype, is added only for type 1. The anchor itself has
     * no click handler; the div's onClick calls updateSelectedAttribute(this).
     */
    protected void renderAttributeObject(MarkupOutput output, WebObjectInfo info, java.lang.String cssClasses)
    {
        Tag tag = getTagsFactory().newDivTag();
        java.lang.String tyAttribute = getJavascriptTyAttribute(info);
        _anchorAttributeInformation = new HashList();
        if(tyAttribute != null)
            _anchorAttributeInformation.add("ty", tyAttribute);
        java.lang.String name = info.getName();
        _anchorAttributeInformation.add("href", "#");
        _anchorAttributeInformation.add("oid", info.getID());
        _anchorAttributeInformation.add("oty", java.lang.String.valueOf(info.getType()));
        _anchorAttributeInformation.add("acl", java.lang.String.valueOf(info.getAccessGranted()));
        if(info.getType() == 1)
            _anchorAttributeInformation.add("ost", java.lang.String.valueOf(info.getSubType()));
        // Null event: generateAnchor clears onclick and then copies the pairs collected above.
        Tag anchor = generateAnchor(null);
        _anchorAttributeInformation = null;
        tag.addChild(anchor);
        tag.setAttribute("onClick", "updateSelectedAttribute(this);");
        if(cssClasses != null)
            tag.setCssClass(cssClasses);
        anchor.addTextChild(name, true);
        tag.setAttribute("title", generateTooltipInformation(name, info));
        tag.render(output);
    }

    /**
     * Shows a paging bar only when past page 1 or when at least a full page of children exists,
     * and only if the bean offers event 51002. The page count is childCount divided by pageSize,
     * rounded up. Example: 45 children at page size 20 gives 45/20 = 2, remainder 5, so 3 pages;
     * on page 3, first and previous are active, and next and last are disabled. A page size of 0
     * throws ArithmeticException at the division.
     */
    public void renderIncrementalFetch(MarkupOutput output)
    {
        WebFolder contents = (WebFolder)_projectBrowserBean.getContents();
        // Fetches the event here only to test that it exists; this also writes page 0 into its
        // argument. Each enabled arrow later calls getIncrementalFetchEvent again with its own
        // page.
        WebEvent incrementalFetchEvent = getIncrementalFetchEvent(0);
        int childCount = 0;
        int currentPage = 0;
        if(contents != null)
            childCount = contents.getChildCount();
        currentPage = _projectBrowserBean.getCurrentPage();
        // Example: on page 1 with 19 children and page size 20, nothing renders. With exactly 20
        // children, the bar renders with pageCount 1 and all four arrows disabled.
        if((_projectBrowserBean.getCurrentPage() > 1 || childCount >= _projectBrowserBean.getPageSize()) && incrementalFetchEvent != null)
        {
            Tag tag = getTagsFactory().newDivTag();
            tag.setAttribute("ty", "incf");
            Tag fetchSpan = tag.addChild("span");
            fetchSpan.setCssClass((new StringBuilder()).append(_cssPrefix).append("fetch").toString());
            MarkupOutput content = fetchSpan.getContent();
            int pageCount = childCount / _projectBrowserBean.getPageSize();
            if(childCount % _projectBrowserBean.getPageSize() > 0)
                pageCount++;
            // Disabled arrows pass page -1, so displayIncrementalFetchArrow keeps a plain anchor
            // with no event. They also get a disabled CSS class and an empty alt text.
            if(currentPage > 1)
                displayIncrementalFetchArrow(content, 0, "fetchFirst", _projectBrowserBean.getDescriptor(162));
            else
                displayIncrementalFetchArrow(content, -1, "mstrFetchFirstDisabled", "");
            if(currentPage > 1)
                displayIncrementalFetchArrow(content, currentPage - 1, "fetchPrevious", getDescriptor(2916));
            else
                displayIncrementalFetchArrow(content, -1, "mstrFetchPreviousDisabled", "");
            Tag pageSpan = fetchSpan.addChild("span");
            // Descriptor 58 is a template. "###" is replaced with the page count before "##" is
            // replaced with the current page; in the other order, "##" would also match the first
            // two characters of "###". Example: "## / ###" on page 2 of 3 becomes "2 / 3".
            pageSpan.addTextChild(StringUtils.replaceString(StringUtils.replaceString(getDescriptor(58), "###", java.lang.String.valueOf(pageCount)), "##", java.lang.String.valueOf(currentPage)));
            // Content is taken from fetchSpan again so the next and last arrows are appended after
            // the page-number span.
            content = fetchSpan.getContent();
            if(currentPage < pageCount)
                displayIncrementalFetchArrow(content, currentPage + 1, "fetchNext", getDescriptor(2917));
            else
                displayIncrementalFetchArrow(content, -1, "mstrFetchNextDisabled", "");
            if(currentPage < pageCount)
                displayIncrementalFetchArrow(content, pageCount, "fetchLast", getDescriptor(163));
            else
                displayIncrementalFetchArrow(content, -1, "mstrFetchLastDisabled", "");
            tag.render(output);
        }
    }

    /**
     * Starts from generateAnchor(null), an anchor with onclick cleared. For page 0 or above, when
     * the fetch event exists, that anchor is replaced by one bound to the event carrying that page
     * number, and it gets the incrementalFetchJS onclick. The image source is the blank image; the
     * visible arrow comes from the CSS class, prefixed with _cssPrefix.
     */
    protected void displayIncrementalFetchArrow(MarkupOutput output, int page, java.lang.String cssClass, java.lang.String altText)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchArrow", new Object[] {
                output, java.lang.String.valueOf(page), cssClass, altText
            });
        Tag tag = generateAnchor(null);
        if(page >= 0)
        {
            WebEvent incrementalFetchEvent = getIncrementalFetchEvent(page);
            if(incrementalFetchEvent != null)
                tag = generateAnchor(incrementalFetchEvent);
        }
        ImageTag imageTag = getTagsFactory().newImageTag();
        imageTag.setSrc(_imgBlank);
        imageTag.setCssClass((new StringBuilder()).append(_cssPrefix).append(cssClass).toString());
        imageTag.setAttribute("alt", altText);
        tag.addChild(imageTag);
        tag.render(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchArrow");
    }

    /**
     * Writes nothing when the bean has no search event. Otherwise the div holds the event's hidden
     * inputs and a label span whose id is the argument-51003 name plus "_label". It also holds a
     * text input prefilled with the search string, or "" when that is null, and an image button
     * named by the event id. In DHTML, onkeydown calls checkForFormSubmit with the event id; the
     * button's onclick is the searchJS value.
     */
    public void renderSearchSection(MarkupOutput output)
    {
        WebEvent searchEvent = getSearchEvent();
        if(searchEvent != null)
        {
            Tag tag = getTagsFactory().newDivTag();
            HTMLHelper.generateHiddenInputsForEvent(tag.getContent(), newHiddenInputBuilder(), 0, searchEvent, true);
            InputTag searchInput = null;
            Tag labelTag = (Tag)getTagsFactory().newSpanTag();
            labelTag.addTextChild(getDescriptor(538));
            java.lang.String argumentName = getArgumentName(searchEvent, 51003);
            labelTag.setId((new StringBuilder()).append(argumentName).append("_label").toString());
            tag.addChild(labelTag);
            searchInput = HTMLHelper.newInputText(argumentName, _projectBrowserBean.getSearchString() != null ? _projectBrowserBean.getSearchString() : "", "", "", newNamespaceEncoder());
            tag.addChild(searchInput);
            searchInput.setCssClass(cssFileSearch);
            if(isDhtml())
                searchInput.setAttribute("onkeydown", (new StringBuilder()).append("return checkForFormSubmit(this,'").append(searchEvent.getID()).append("');").toString());
            InputTag searchButton = HTMLHelper.newInputImage(java.lang.String.valueOf(searchEvent.getID()), _imgBlank, "", "", getDescriptor(10), newNamespaceEncoder());
            searchButton.setCssClass("mstrIcon-btn mstrIcon-btnFind");
            searchButton.setAttribute("onclick", getStringValue(searchJS));
            tag.addChild(searchButton);
            tag.render(output);
        }
    }

    /**
     * Emits inline script, guarded by a typeof check on a page global, that calls loadInit for
     * objectBrowserScript. The code it passes sets objectBrowserTempEventName to "51001", the same
     * event id that getFolderNavigateEvent looks up.
     */
    private void renderJSForAncestorComboBox(MarkupOutput output)
    {
        java.lang.StringBuilder addscriptsb = new java.lang.StringBuilder();
        addscriptsb.append("if (typeof(ralrerix) != 'undefined') ");
        addscriptsb.append("loadInit('objectBrowserScript', 'objectBrowserTempEventName = \"").append("51001").append("\";');");
        ClientSideHelper.addInlineScript(output, getAppContext(), addscriptsb);
    }

    /**
     * Renders the HTML sections in the order ancestors, find box and folder contents. Paging is
     * drawn inside displayFolderContentsHTML when bit 8 is set.
     */
    public void renderContentsBodyHTML(MarkupOutput output)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "renderContentsBodyHTML");
        if(checkLevel(2, levelFlag))
            displayAncestorsInformationHTML(output);
        if(checkLevel(4, levelFlag))
            displayFindBoxHTML(output);
        if(checkLevel(1, levelFlag))
            displayFolderContentsHTML(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "renderContentsBodyHTML");
    }

    /**
     * Builds the ancestor rows in an array, then writes them as a select inside a form for the
     * folder navigate event. A hidden ancestor, one without access bit 1, is shown as "[ ... ]",
     * and a run of hidden ancestors collapses into one placeholder. An ancestor's own id is used
     * only when bits 4 and 1 are both set; otherwise the row carries the current folder id. Rows
     * are indented with addTab by row index. Example: ancestors root, X (hidden), Y (hidden), Z
     * give root, four-space "[ ... ]" for X, then Z.
     */
    private void displayAncestorsInformationHTML(MarkupOutput output)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayAncestorsInformationHTML", output);
        WebFolder currentFolder = _projectBrowserBean.getCurrentFolder();
        SimpleList ancestors = currentFolder.getAncestors();
        SimpleList folderLinks = _projectBrowserBean.getFolderLinks();
        WebEvent folderNavigateEvent = null;
        int ancestorCount = ancestors.size();
        // When the current folder is a folder link, only the first ancestor is listed, and no
        // current-folder row is added below.
        if(_projectBrowserBean.isCurrentEqualFolderLink())
            ancestorCount = 1;
        int folderLinkCount = folderLinks == null ? 0 : folderLinks.size();
        // Each entry holds the option value and its indented label
        java.lang.String options[][] = new java.lang.String[ancestorCount + 1 + 1][2];
        boolean navigable = false;
        boolean visible = false;
        boolean previousVisible = true;
        int optionCount = 0;
        int ancestorIndex;
        for(ancestorIndex = 0; ancestorIndex < ancestorCount; ancestorIndex++)
        {
            WebFolder ancestor = (WebFolder)ancestors.item(ancestorIndex);
            navigable = (ancestor.getAccessGranted() & 4) > 0;
            visible = (ancestor.getAccessGranted() & 1) > 0;
            java.lang.String folderId = _projectBrowserBean.getCurrentFolderID();
            java.lang.String folderName = HTMLHelper.encode(ancestor.getName());
            if(!visible)
                folderName = "[ ... ]";
            if(navigable && visible)
                folderId = ancestor.getID();
            // A row is added when this ancestor is visible or the previous one was, so only the
            // first of consecutive hidden ancestors gets a placeholder.
            if(previousVisible || visible)
            {
                options[optionCount][0] = folderId;
                options[optionCount][1] = (new StringBuilder()).append(addTab(optionCount)).append(folderName).toString();
                optionCount++;
            }
            if(!visible)
                previousVisible = false;
            else
                previousVisible = true;
        }
        if(!_projectBrowserBean.isCurrentEqualFolderLink())
        {
            options[optionCount][0] = _projectBrowserBean.getCurrentFolderID();
            options[optionCount][1] = (new StringBuilder()).append(addTab(optionCount)).append(HTMLHelper.encode(currentFolder.getName())).toString();
            optionCount++;
            options[optionCount][0] = "";
            // This run of non-breaking spaces sets a minimum visual width for the select, and its
            // value is empty.
            options[optionCount][1] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        folderNavigateEvent = getFolderNavigateEvent();
        if(folderNavigateEvent != null)
        {
            // The argument name of 51001 is used as both the id and the name of the select.
            java.lang.String argumentName = folderNavigateEvent.getArgumentName(51001);
            java.lang.StringBuffer extraAttributes = new StringBuffer();
            output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            getEventManager().generateIframeOpenFormForEvent(output, 0, folderNavigateEvent, "parentsComboBox", "POST");
            int stateLevel = 0;
            // In design mode this both passes state level 2 to the hidden inputs and sets 2 as the
            // manager bean's default state level, a change to bean state made during rendering.
            if(_obMgrBean != null && _obMgrBean.isDesignMode())
            {
                stateLevel = 2;
                _obMgrBean.setDefaultStateLevel(2);
            }
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, folderNavigateEvent, false, stateLevel);
            output.append("<TR><TD WIDTH=99%>");
            output.append("<SELECT ID=\"");
            output.append(argumentName);
            output.append("\" NAME=\"");
            output.append(argumentName);
            output.append("\" SIZE=\"1\" ");
            output.append(extraAttributes.toString());
            output.append(" >\n");
            java.lang.String greyStyle = "STYLE=\"color:#CCCCCC\"";
            if(options.length > 0)
            {
                for(int optionIndex = 0; optionIndex <= optionCount; optionIndex++)
                {
                    java.lang.String optionValue = options[optionIndex][0];
                    java.lang.String optionLabel = options[optionIndex][1];
                    // The row at optionCount - 1, which is the current folder when it was added,
                    // is marked selected. Any other row whose value equals the current folder id
                    // is greyed out. Those are the ancestors that fell back to the current id
                    // because they were hidden or not navigable.
                    if(optionIndex == optionCount - 1)
                        HTMLHelper.generateOPTION(output, 0, optionValue, optionLabel, true, "", false);
                    else
                    if(StringUtils.isEqual(optionValue, currentFolder.getID()))
                        HTMLHelper.generateOPTION(output, 0, optionValue, optionLabel, false, greyStyle, false);
                    else
                        HTMLHelper.generateOPTION(output, 0, optionValue, optionLabel, false, "", false);
                }

            }
            // Folder links follow the ancestor rows in the same select. The link whose id matches
            // the current folder id, compared ignoring case, is selected.
            for(int linkIndex = 0; linkIndex < folderLinkCount; linkIndex++)
            {
                FolderLink folderLink = (FolderLink)folderLinks.item(linkIndex);
                if(folderLink != null)
                {
                    WebFolder folderLinkObject = _projectBrowserBean.getFolderLinkObject(folderLink);
                    if(folderLinkObject != null)
                        if(folderLinkObject.getID().equalsIgnoreCase(_projectBrowserBean.getCurrentFolderID()))
                            HTMLHelper.generateOPTION(output, 0, folderLinkObject.getID(), HTMLHelper.encode(folderLinkObject.getDisplayName()), true, "", false);
                        else
                            HTMLHelper.generateOPTION(output, 0, folderLinkObject.getID(), HTMLHelper.encode(folderLinkObject.getDisplayName()), false, "", false);
                }
            }

            output.append("</SELECT>");
            output.append("</TD>");
            // The button cell appears only when there are ancestors or folder links. The up-folder
            // image input appears only with ancestors; after the loop, ancestorIndex equals
            // ancestorCount, and that index selects the hidden input's value.
            if(ancestorCount + folderLinkCount > 0)
            {
                output.append("<TD>");
                if(ancestorCount > 0)
                {
                    WebEvent goToParentEvent = _projectBrowserBean.getWebEvent(51004);
                    InputTag folderUpInput = HTMLHelper.newInputImage(goToParentEvent.getArgumentName(51004), _imgFolderUp, "", "", getDescriptor(2304), newNamespaceEncoder());
                    folderUpInput.setAttribute("align", "absmiddle");
                    folderUpInput.render(output);
                    HTMLHelper.newInputHidden(goToParentEvent.getArgumentName(51004), options[ancestorIndex - 1][0], newNamespaceEncoder()).render(output);
                }
                // The check button submits the form under the name goBrowse, so the select's
                // current choice is posted.
                InputTag browseInput = HTMLHelper.newInputImage("goBrowse", _imgCheck, "", "", getDescriptor(2104), newNamespaceEncoder());
                browseInput.setAttribute("align", "absmiddle");
                browseInput.render(output);
                output.append("</TD>");
            }
            output.append("</TR>");
            // Closes the form opened by generateIframeOpenFormForEvent above.
            output.append("</FORM>");
            output.append("<TR><TD>");
            ImageTag spacer = getTagsFactory().newImageTag();
            spacer.setSrc(_imgBlank);
            spacer.setWidth("1");
            spacer.setHeight("4");
            spacer.render(output);
            output.append("</TD></TR>");
            output.append("</TABLE>");
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayAncestorsInformationHTML");
    }

    /**
     * Writes a one-row form for the search event with the descriptor-538 label, a text input of
     * size 17 named by argument 51003, and the OBSubmit_6 image submit. When the event is missing,
     * a warning is logged instead and nothing is written.
     */
    private void displayFindBoxHTML(MarkupOutput output)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayFindBoxHTML", output);
        WebEvent searchEvent = getSearchEvent();
        if(searchEvent != null)
        {
            output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            getEventManager().generateIframeOpenFormForEvent(output, 0, searchEvent, "find", "POST");
            int stateLevel = 0;
            if(_obMgrBean != null && _obMgrBean.isDesignMode())
            {
                stateLevel = 2;
                _obMgrBean.setDefaultStateLevel(2);
            }
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, searchEvent, false, stateLevel);
            output.append("<TR>");
            output.append("<TD WIDTH=1% ALIGN=LEFT NOWRAP>");
            output.append(getDescriptor(538));
            output.append("</TD>");
            output.append("<TD>");
            // Unlike the DHTML search box, the search string is passed as is, even when null.
            HTMLHelper.newInputText(searchEvent.getArgumentName(51003), _projectBrowserBean.getSearchString(), "17", "", newNamespaceEncoder()).render(output);
            output.append("</TD>");
            output.append("<TD WIDTH=98% ALIGN=RIGHT>");
            InputTag searchButton = HTMLHelper.newInputImage("OBSubmit_6", _imgSearch, "", "", getDescriptor(10), newNamespaceEncoder());
            searchButton.setAttribute("align", "absmiddle");
            searchButton.render(output);
            output.append("</TD>");
            output.append("</TR>");
            output.append("<TR><TD>");
            ImageTag spacer = getTagsFactory().newImageTag();
            spacer.setSrc(_imgBlank);
            spacer.setWidth("1");
            spacer.setHeight("4");
            spacer.render(output);
            output.append("</TD></TR>");
            output.append("</FORM>");
            output.append("</TABLE>");
        } else
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayFindBoxHTML", "Event not found: EnumRWPRojectBrowserBeanEvents.WebEventBrowserSearch");
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayFindBoxHTML");
    }

    /**
     * Writes two select lists in separate forms, then paging and a count line. The first list
     * holds the leading entries whose subtype, after a shortcut is unwrapped, is 2048, plus folder
     * links at the root. The second list holds every remaining entry and posts with event 6004
     * (argument 6006) when the bean targets a filter, or 51005 otherwise. The split works only if
     * contents lists its subtype-2048 entries first. Without a folder navigate event, only the
     * outer table tag is written.
     */
    private void displayFolderContentsHTML(MarkupOutput output)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayFolderContentsHTML", output);
        WebFolder contents = (WebFolder)_projectBrowserBean.getContents();
        int contentCount = contents.size();
        output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
        int index = 0;
        WebEvent folderNavigateEvent = getFolderNavigateEvent();
        if(folderNavigateEvent != null)
        {
            getEventManager().generateIframeOpenFormForEvent(output, 0, folderNavigateEvent, "folderList", "POST");
            int stateLevel = 0;
            if(_obMgrBean != null && _obMgrBean.isDesignMode())
            {
                stateLevel = 2;
                _obMgrBean.setDefaultStateLevel(2);
            }
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, folderNavigateEvent, isDhtml(), stateLevel);
            output.append("<TR>");
            output.append("<TD>");
            output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            output.append("<TR>");
            output.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
            output.append(getDescriptor(2025));
            output.append("</TD>");
            output.append("<TD ALIGN=RIGHT>");
            HTMLHelper.newInputSubmit("OBSubmit_7", getDescriptor(2309), newNamespaceEncoder()).render(output);
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            output.append("<SELECT NAME=\"");
            output.append(folderNavigateEvent.getArgumentName(51001));
            output.append("\" SIZE=6 WIDTH=168>");
            boolean hasOptions = false;
            // List the leading folders; the first non-folder starts the second list
            do
            {
                // The do-while(true) loop has two exits: running out of entries, or meeting the
                // first entry whose subtype is not 2048.
                if(index >= contentCount)
                    break;
                WebObjectInfo info = contents.get(index++);
                if(info.getType() == 18)
                    info = ((WebShortcut)info).getTarget();
                // index is stepped back so that entry starts the second list. Example: subtypes
                // [2048, 2048, other, 2048] give a first list of entries 0 and 1; index ends at 2,
                // so the second list holds entries 2 and 3.
                if(info.getSubType() != 2048)
                {
                    index--;
                    break;
                }
                output.append("<OPTION VALUE=\"");
                // A folder without access bit 4 is listed with an empty value, so choosing it
                // posts no id.
                if((info.getAccessGranted() & 4) > 0)
                    output.append(info.getID());
                output.append("\">");
                output.appendHtml(info.getName());
                output.append("</OPTION>");
                hasOptions = true;
            } while(true);
            SimpleList folderLinks = _projectBrowserBean.getFolderLinks();
            // Only a null search string qualifies here; an empty string does not, unlike the DHTML
            // path.
            if(_projectBrowserBean.isCurrentEqualRootFolder() && _projectBrowserBean.getSearchString() == null)
                if(folderLinks != null)
                {
                    for(int linkIndex = 0; linkIndex < folderLinks.size(); linkIndex++)
                    {
                        FolderLink folderLink = (FolderLink)folderLinks.item(linkIndex);
                        if(folderLink != null)
                        {
                            WebObjectInfo folderLinkObject = _projectBrowserBean.getFolderLinkObject(folderLink);
                            if(folderLinkObject != null)
                                if(shouldDisplayObject(folderLinkObject))
                                {
                                    output.append("<OPTION VALUE=\"");
                                    output.append(folderLinkObject.getID());
                                    output.append("\">");
                                    output.appendHtml(folderLinkObject.getDisplayName());
                                    output.append("</OPTION>");
                                    hasOptions = true;
                                }
                        }
                    }

                }
            // Descriptor 2023 is shown as a placeholder when the list would otherwise be empty.
            if(!hasOptions)
            {
                output.append("<OPTION VALUE=\"\">");
                output.append(getDescriptor(2023));
                output.append("</OPTION>");
            }
            output.append("<OPTION VALUE=\"\">");
            output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            output.append("</OPTION>");
            output.append("</SELECT>");
            output.append("</TD></TR>");
            output.append("</FORM>");
            output.append("<TR>");
            output.append("<TD>");
            ImageTag spacer = getTagsFactory().newImageTag();
            spacer.setSrc(_imgBlank);
            spacer.setWidth("1");
            spacer.setHeight("1");
            spacer.render(output);
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            WebEvent elementEvent = null;
            // argumentId is assigned in both branches below, so it is set before use.
            int argumentId;
            if(_projectBrowserBean.isTargetingFilter())
            {
                elementEvent = (GenericWebEvent)_projectBrowserBean.getWebEvent(6004);
                argumentId = 6006;
            } else
            {
                elementEvent = (GenericWebEvent)_projectBrowserBean.getWebEvent(51005);
                argumentId = 51005;
            }
            if(elementEvent != null)
            {
                java.lang.String argumentName = elementEvent.getArgumentName(argumentId);
                getEventManager().generateIframeOpenFormForEvent(output, 0, elementEvent, "elemList", "POST");
                // Reuses the state level decided for the first form, so design mode applies to
                // both forms.
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, elementEvent, isDhtml(), stateLevel);
                output.append("<TR>");
                output.append("<TD>");
                output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
                output.append("<TR>");
                output.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
                output.append(getDescriptor(2024));
                output.append("</TD>");
                output.append("<TD ALIGN=RIGHT>");
                boolean modifyAllowed = false;
                // Since && binds tighter than ||, a non-filter target needs both web-pivot and
                // modify-report-list, and a filter target needs use-report-filter-editor.
                if(!_projectBrowserBean.isTargetingFilter() && _pPivot && _pModifyReportList || _projectBrowserBean.isTargetingFilter() && _pReportFilterEditor)
                    modifyAllowed = true;
                if(modifyAllowed)
                    HTMLHelper.newInputSubmit("modify_1", getDescriptor(2218), newNamespaceEncoder()).render(output);
                else
                    output.append("&nbsp;");
                output.append("</TD>");
                output.append("</TR>");
                output.append("</TABLE>");
                output.append("<SELECT NAME=\"");
                output.append(argumentName);
                output.append("\" SIZE=10 WIDTH=168>");
                hasOptions = false;
                // hasOptions starts as true when the first list consumed every entry of a
                // non-empty contents. As a result, the descriptor-2023 placeholder appears in this
                // list only when contents is empty.
                if(index >= contentCount && contentCount > 0)
                    hasOptions = true;
                while(index < contentCount)
                {
                    WebObjectInfo info = contents.get(index++);
                    if(info.getType() == 18)
                        info = ((WebShortcut)info).getTarget();
                    int type = info.getType();
                    int subType = info.getSubType();
                    hasOptions = true;
                    output.append("<OPTION VALUE=\"");
                    boolean objectModifiable = false;
                    // An object counts as modifiable only when both the 0x80 and 0x40 access bits
                    // are set.
                    if((info.getAccessGranted() & 0x80) > 0)
                    {
                        if((info.getAccessGranted() & 0x40) > 0)
                            objectModifiable = true;
                        else
                            objectModifiable = false;
                    } else
                    {
                        objectModifiable = false;
                    }
                    // The option value holds the formatted object parameter only when modifying is
                    // allowed and the object is modifiable; otherwise the value is empty.
                    if(modifyAllowed && objectModifiable)
                        output.append(formatObjectInfoParameter(info.getID(), java.lang.String.valueOf(type), java.lang.String.valueOf(subType), info.getName(), info.getName()));
                    output.append("\">");
                    output.appendHtml(info.getName());
                    output.append("</OPTION>");
                }
                if(!hasOptions)
                {
                    output.append("<OPTION VALUE=\"\">");
                    output.append(getDescriptor(2023));
                    output.append("</OPTION>");
                }
                output.append("<OPTION VALUE=\"\">");
                output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                output.append("</OPTION>");
                output.append("</SELECT>");
                output.append("</TD>");
                output.append("</TR>");
                output.append("</FORM>");
                output.append("</TABLE>");
                output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0 NAME=incFetch>");
                // The paging rows go inside the incFetch table before the count line, whose
                // descriptor 2107 has "##" replaced with the child count.
                if(checkLevel(8, levelFlag))
                    displayIncrementalFetchHTML(output, contents.getChildCount());
                output.append("<TR>");
                output.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
                output.append(StringUtils.replaceString(getDescriptor(2107), "##", java.lang.String.valueOf(contents.getChildCount())));
                output.append("</TD>");
                output.append("</TR>");
                output.append("</TABLE>");
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayFolderContentsHTML");
    }

    /**
     * Enabled only in DHTML mode with bean contents type 1.
     */
    public boolean isTransformEnabled()
    {
        return isDhtml() && _projectBrowserBean.getContentsType() == 1;
    }

    /**
     * Uses the same visibility test and rounded-up page count as renderIncrementalFetch, but posts
     * through its own form. Each enabled arrow is an image input named with the argument-27003
     * name plus a page number, so a click submits that page. Example: on page 2 of 3, previous is
     * named with "1", next with "3", last with "3", and first always with "0". First and last
     * arrows are 6 wide, previous and next 5 wide.
     */
    private void displayIncrementalFetchHTML(MarkupOutput output, int childCount)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchHTML", new Object[] {
                output, java.lang.String.valueOf(childCount)
            });
        WebEvent incrementalFetchEvent = _projectBrowserBean.getWebEvent(51002);
        java.lang.String separator = "&nbsp;";
        // A page size of 0 throws ArithmeticException at the division below.
        if((_projectBrowserBean.getCurrentPage() > 1 || childCount >= _projectBrowserBean.getPageSize()) && incrementalFetchEvent != null)
        {
            int pageCount = childCount / _projectBrowserBean.getPageSize();
            if(childCount % _projectBrowserBean.getPageSize() > 0)
                pageCount++;
            getEventManager().generateIframeOpenFormForEvent(output, 0, incrementalFetchEvent, "incFetch", "POST");
            int stateLevel = 0;
            if(_obMgrBean != null && _obMgrBean.isDesignMode())
            {
                stateLevel = 2;
                _obMgrBean.setDefaultStateLevel(2);
            }
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, incrementalFetchEvent, isDhtml(), stateLevel);
            output.append("<TR><TD CLASS=objBrowser-global-cell-style>");
            ImageTag spacer = getTagsFactory().newImageTag();
            spacer.setSrc(_imgBlank);
            spacer.setWidth("1");
            spacer.setHeight("2");
            spacer.render(output);
            output.append("</TD></TR>");
            output.append("<TR>");
            output.append("<TD CLASS=objBrowser-global-cell-style>");
            java.lang.String argumentName = incrementalFetchEvent.getArgumentName(27003);
            if(_projectBrowserBean.getCurrentPage() > 1)
                displayIncrementalFetchArrowHTML(output, (new StringBuilder()).append(argumentName).append("0").toString(), _imgFirstPage, 6, getDescriptor(162), true);
            else
                displayIncrementalFetchArrowHTML(output, "", _imgFirstPageDisabled, 6, "", false);
            output.append(separator);
            if(_projectBrowserBean.getCurrentPage() > 1)
                displayIncrementalFetchArrowHTML(output, (new StringBuilder()).append(argumentName).append(java.lang.String.valueOf(_projectBrowserBean.getCurrentPage() - 1)).toString(), _imgPreviousPage, 5, getDescriptor(2916), true);
            else
                displayIncrementalFetchArrowHTML(output, "", _imgPreviousPageDisabled, 5, "", false);
            output.append(separator);
            output.append("<SPAN CLASS=\"highlighted\">");
            output.append(StringUtils.replaceString(StringUtils.replaceString(getDescriptor(58), "###", java.lang.String.valueOf(pageCount)), "##", java.lang.String.valueOf(_projectBrowserBean.getCurrentPage())));
            output.append("</SPAN>");
            output.append(separator);
            if(_projectBrowserBean.getCurrentPage() < pageCount)
                displayIncrementalFetchArrowHTML(output, (new StringBuilder()).append(argumentName).append(java.lang.String.valueOf(_projectBrowserBean.getCurrentPage() + 1)).toString(), _imgNextPage, 5, getDescriptor(2917), true);
            else
                displayIncrementalFetchArrowHTML(output, "", _imgNextPageDisabled, 5, "", false);
            output.append(separator);
            if(_projectBrowserBean.getCurrentPage() < pageCount)
                displayIncrementalFetchArrowHTML(output, (new StringBuilder()).append(argumentName).append(java.lang.String.valueOf(pageCount)).toString(), _imgLastPage, 6, getDescriptor(163), true);
            else
                displayIncrementalFetchArrowHTML(output, "", _imgLastPageDisabled, 6, "", false);
            output.append("</TD>");
            output.append("</TR>");
            output.append("</FORM>");
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchHTML");
    }

    /**
     * An enabled arrow is an image input that submits its form under inputName; a disabled one is
     * a plain image with the same size, so the layout does not shift.
     */
    private void displayIncrementalFetchArrowHTML(MarkupOutput output, java.lang.String inputName, java.lang.String imageSrc, int width, java.lang.String altText, boolean enabled)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchArrowHTML", new Object[] {
                output, inputName, imageSrc, java.lang.String.valueOf(width), altText, java.lang.String.valueOf(enabled)
            });
        if(enabled)
            HTMLHelper.newInputImage(inputName, imageSrc, java.lang.String.valueOf(width), "10", altText, newNamespaceEncoder()).render(output);
        else
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc(imageSrc);
            imageTag.setWidth(java.lang.String.valueOf(width));
            imageTag.setHeight("10");
            imageTag.setAlt(altText);
            imageTag.render(output);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "displayIncrementalFetchArrowHTML");
    }

    /**
     * getEvent(null, 3) takes the type-3 branch, which yields event 2048007 from the target bean
     * only when that bean is an RWBean. With the event, writes its hidden inputs plus one more
     * hidden input named by URL_EVENT_ORDER_NAME that holds the event id.
     */
    public void renderGlobalEventsInformation(MarkupOutput output)
    {
        WebEvent event = getEvent(null, 3);
        if(event != null)
        {
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, event, true);
            HTMLHelper.newInputHidden(GenericWebEvent.URL_EVENT_ORDER_NAME, java.lang.String.valueOf(event.getID()), newNamespaceEncoder()).render(output);
        }
    }

    /**
     * Builds the DHTML folder select: the init script, the navigate event's hidden inputs, then a
     * select whose id and class are both the argument-51001 name, with levelChangeJS as onchange.
     * Ancestors are rendered through renderSingleAncestor with their depth as indent. The current
     * folder follows, selected, unless it is a folder link. Folder links come next at indent 1,
     * with hidden ones omitted. When ancestors exist, an up-folder image input pointing at the
     * parent is added.
     */
    public void renderAncestorInformation(MarkupOutput output)
    {
        WebEvent folderNavigateEvent = getFolderNavigateEvent();
        if(folderNavigateEvent != null)
        {
            renderJSForAncestorComboBox(output);
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, folderNavigateEvent, true);
            WebFolder currentFolder = _projectBrowserBean.getCurrentFolder();
            SimpleList ancestors = currentFolder.getAncestors();
            int ancestorCount = ancestors.size();
            // As in the HTML path, a folder-link location lists only the first ancestor.
            if(_projectBrowserBean.isCurrentEqualFolderLink())
                ancestorCount = 1;
            java.lang.String currentFolderId = currentFolder.getID();
            Tag tag = getTagsFactory().newDivTag();
            Tag selectTag = getTagsFactory().newTag("select");
            tag.addChild(selectTag);
            selectTag.setAttribute("sty", "folderList");
            selectTag.setId(getArgumentName(folderNavigateEvent, 51001));
            selectTag.setCssClass(getArgumentName(folderNavigateEvent, 51001));
            selectTag.setAttribute("onchange", getStringValue(levelChangeJS));
            boolean skipHidden = false;
            int level;
            for(level = 0; level < ancestorCount; level++)
            {
                WebFolder ancestor = (WebFolder)ancestors.item(level);
                // Each call returns whether that folder was hidden, and the next call skips itself
                // if it is hidden too. Example: root, X (hidden), Y (hidden) gives root and one "[
                // ... ]".
                skipHidden = renderSingleAncestor(selectTag.getContent(), ancestor, currentFolderId, level, skipHidden, false);
            }

            // level equals ancestorCount after the loop, so the current folder is indented one
            // step deeper than the last ancestor.
            if(!_projectBrowserBean.isCurrentEqualFolderLink())
                renderSingleAncestor(selectTag.getContent(), currentFolder, currentFolderId, level, skipHidden, true);
            SimpleList folderLinks = _projectBrowserBean.getFolderLinks();
            if(folderLinks != null)
            {
                for(int linkIndex = 0; linkIndex < folderLinks.size(); linkIndex++)
                {
                    FolderLink folderLink = (FolderLink)folderLinks.item(linkIndex);
                    if(folderLink != null)
                    {
                        WebFolder folderLinkObject = _projectBrowserBean.getFolderLinkObject(folderLink);
                        if(folderLinkObject != null)
                            if(folderLinkObject.getID().equalsIgnoreCase(_projectBrowserBean.getCurrentFolderID()))
                                renderSingleAncestor(selectTag.getContent(), folderLinkObject, currentFolderId, 1, true, true);
                            else
                                renderSingleAncestor(selectTag.getContent(), folderLinkObject, currentFolderId, 1, true, false);
                    }
                }

            }
            if(ancestorCount > 0)
            {
                // The parent is the last listed ancestor. Because ancestorCount is forced to 1 for
                // a folder link, the parent there is the first ancestor.
                WebFolder parentFolder = (WebFolder)ancestors.item(ancestorCount - 1);
                java.lang.String parentId = parentFolder.getID();
                WebEvent goToParentEvent = getGoToParentEvent(parentId);
                if(goToParentEvent != null)
                {
                    InputTag folderUpInput = HTMLHelper.newInputImage(java.lang.String.valueOf(goToParentEvent.getID()), _imgBlank, "", "", getDescriptor(2304), newNamespaceEncoder());
                    folderUpInput.setCssClass((new StringBuilder()).append(_cssPrefix).append("btnUpFolder").toString());
                    folderUpInput.setAttribute("onclick", getStringValue(folderUpJS));
                    // pid carries the parent id for client script, alongside the hidden inputs for
                    // the go-to-parent event.
                    folderUpInput.setAttribute("pid", parentId);
                    tag.addChild(folderUpInput);
                    HTMLHelper.generateHiddenInputsForEvent(tag.getContent(), newHiddenInputBuilder(), 0, goToParentEvent, true);
                }
            }
            tag.render(output);
        }
    }

    /**
     * The class returned here is the type that initializeTransform casts the transformable to.
     */
    public Class getSupportedBeanType()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "getSupportedBeanType");
        java.lang.Class beanType = com.ralrerix.web.app.beans.RWProjectBrowserTabBean.class;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "getSupportedBeanType", beanType);
        return beanType;
    }

    public java.lang.String getDescription()
    {
        java.lang.String description = "This transform renders the content of the ObjectBrowserTab bean, as a project browser.";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "getDescription", "Property value", description);
        return description;
    }

    /**
     * Calls the parent first, then builds both CSS classes from _cssPrefix as it stands after that
     * call.
     */
    public void initializeCss()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "initializeCss");
        super.initializeCss();
        cssBody = (new StringBuilder()).append(_cssPrefix).append("mstrBrowser").toString();
        cssFileSearch = (new StringBuilder()).append(_cssPrefix).append("mstrInputText").toString();
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "initializeCss");
    }

    /**
     * Casts the transformable to RWProjectBrowserTabBean, so any other type throws
     * ClassCastException. A null passes the cast and leaves the manager bean unset and the three
     * flags unchanged, which is false on a fresh instance.
     */
    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        _projectBrowserBean = (RWProjectBrowserTabBean)transformable;
        if(_projectBrowserBean != null)
        {
            if(_projectBrowserBean.getParent() instanceof ObjectBrowserManagerBean)
                _obMgrBean = (ObjectBrowserManagerBean)_projectBrowserBean.getParent();
            _pModifyReportList = _projectBrowserBean.isFeatureAvailable("modify-report-list");
            _pPivot = _projectBrowserBean.isFeatureAvailable("web-pivot");
            _pReportFilterEditor = _projectBrowserBean.isFeatureAvailable("use-report-filter-editor");
        }
    }

    /**
     * Each path is the image resources folder followed by the parameter value; with the defaults,
     * _imgFolderUp ends in folderUp.gif.
     */
    public void initializeImages()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "initializeImages");
        super.initializeImages();
        java.lang.String resourcesFolder = getResourcesFolder("Image");
        _imgFolderUp = (new StringBuilder()).append(resourcesFolder).append(getStringValue(folderUpImage)).toString();
        _imgSearch = (new StringBuilder()).append(resourcesFolder).append(getStringValue(searchImage)).toString();
        _imgFirstPage = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgFirstPage)).toString();
        _imgFirstPageDisabled = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgFirstPageDisabled)).toString();
        _imgPreviousPage = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgPreviousPage)).toString();
        _imgPreviousPageDisabled = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgPreviousPageDisabled)).toString();
        _imgNextPage = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgNextPage)).toString();
        _imgNextPageDisabled = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgNextPageDisabled)).toString();
        _imgLastPage = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgLastPage)).toString();
        _imgLastPageDisabled = (new StringBuilder()).append(resourcesFolder).append(getStringValue(imgLastPageDisabled)).toString();
        _imgCheck = (new StringBuilder()).append(resourcesFolder).append(getStringValue(checkImage)).toString();
    }

    /**
     * Returns the bean's event 51003, or whatever getWebEvent gives when the bean has none.
     */
    protected WebEvent getSearchEvent()
    {
        return _projectBrowserBean.getWebEvent(51003);
    }

    protected WebEvent getFolderNavigateEvent()
    {
        return getFolderNavigateEvent(null);
    }

    /**
     * A non-null info overrides the type argument with its own type. Only type 3 yields an event,
     * and only for an RWBean target; the three arguments are written into that event on every
     * call.
     */
    protected WebEvent getEvent(WebObjectInfo info, int type)
    {
        WebComponent targetBean = _projectBrowserBean.getTargetBean();
        WebEvent event = null;
        if(info != null)
            type = info.getType();
        switch(type)
        {
        default:
            break;

        case 3:
            if(targetBean instanceof RWBean)
            {
                event = ((RWBean)targetBean).getWebEvent(2048007);
                event.setArgumentValue(2048032, "");
                event.setArgumentValue(2048033, java.lang.String.valueOf(3));
                event.setArgumentValue(2048026, "true");
            }
            break;
        }
        return event;
    }

    /**
     * Writes the folder's id into argument 51001 only when info is non-null and has subtype 2048.
     * Otherwise the event is returned with whatever value that argument already holds.
     */
    protected WebEvent getFolderNavigateEvent(WebObjectInfo info)
    {
        WebEvent event = _projectBrowserBean.getWebEvent(51001);
        if(event != null && info != null && info.getSubType() == 2048)
            event.setArgumentValue(51001, info.getID());
        return event;
    }

    /**
     * Writes parentId into argument 51004 of the bean's event before returning it.
     */
    protected WebEvent getGoToParentEvent(java.lang.String parentId)
    {
        WebEvent event = _projectBrowserBean.getWebEvent(51004);
        if(event != null)
            event.setArgumentValue(51004, parentId);
        return event;
    }

    /**
     * Writes the page number, in decimal, into argument 51002; the page-0 call is used by
     * renderIncrementalFetch as a presence test.
     */
    protected WebEvent getIncrementalFetchEvent(int page)
    {
        WebEvent event = _projectBrowserBean.getWebEvent(51002);
        if(event != null)
            event.setArgumentValue(51002, java.lang.String.valueOf(page));
        return event;
    }

    /**
     * Extends the parent's anchor. With an event, the anchor follows the iframe setting, and
     * events 51001 and 51002 get the folderJS or incrementalFetchJS onclick; other event ids keep
     * the parent's onclick. With a null event, onclick is set to null. The pending
     * _anchorAttributeInformation pairs are applied last, in insertion order, so they override any
     * attribute set before, such as href.
     */
    protected AnchorTag generateAnchor(WebEvent event)
    {
        AnchorTag anchor = super.generateAnchor(event);
        if(event != null)
        {
            anchor.setUseIFrame(isIFrameEnabled());
            switch(event.getID())
            {
            case 51001: 
                anchor.setAttribute("onclick", getStringValue(folderJS));
                break;

            case 51002: 
                anchor.setAttribute("onclick", getStringValue(incrementalFetchJS));
                break;

            default:
                break;
            }
        } else
        {
            anchor.setAttribute("onclick", null);
        }
        if(_anchorAttributeInformation != null)
        {
            int size = _anchorAttributeInformation.size();
            for(int i = 0; i < size; i++)
                anchor.setAttribute((java.lang.String)_anchorAttributeInformation.getKey(i), (java.lang.String)_anchorAttributeInformation.get(i));

        }
        return anchor;
    }

    /**
     * Writes one option and returns whether the folder was hidden; a null folder writes nothing
     * and returns false. A root folder's label is replaced by the active session's project alias
     * when that is non-empty, and a WebObjectsException is logged while the display name is kept.
     * A hidden folder is labelled "[ ... ]". The option id and value are the folder's id only when
     * bits 4 and 1 are both set; otherwise they are currentFolderId. Each indent level adds one
     * non-breaking space.
     */
    private boolean renderSingleAncestor(MarkupOutput output, WebFolder folder, java.lang.String currentFolderId, int level, boolean skipHidden, boolean selected)
    {
        boolean hidden = false;
        if(folder == null)
            return hidden;
        boolean navigable = (folder.getAccessGranted() & 4) > 0;
        boolean visible = (folder.getAccessGranted() & 1) > 0;
        java.lang.String label = HTMLHelper.encode(folder.getDisplayName());
        java.lang.String optionId = currentFolderId;
        try
        {
            if(folder.isRoot())
            {
                WebAppSessionManager appSessionManager = getAppContext().getAppSessionManager();
                if(appSessionManager != null)
                {
                    WebIServerSession activeSession = appSessionManager.getActiveSession();
                    if(activeSession != null)
                    {
                        java.lang.String projectAlias = HTTPHelper.getProjectAlias(activeSession);
                        if(StringUtils.isNotEmpty(projectAlias))
                            label = HTMLHelper.encode(projectAlias);
                    }
                }
            }
        }
        catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "renderSingleAncestor", "EXCEPTION", e);
        }
        if(!visible)
        {
            label = "[ ... ]";
            hidden = true;
        }
        if(navigable && visible)
            optionId = folder.getID();
        // Skipped only when the caller asks to skip and this folder is hidden; the hidden flag is
        // still returned so the next call can chain on it.
        if(!skipHidden || !hidden)
        {
            Tag tag = getTagsFactory().newTag("option");
            tag.setId(optionId);
            tag.setAttribute("value", optionId);
            if(selected)
                tag.setAttribute("selected", "1");
            for(int i = 0; i < level; i++)
                tag.getContent().append("&nbsp;");

            tag.getContent().append(label);
            tag.render(output);
        }
        return hidden;
    }

    /**
     * Returns two non-breaking spaces per count: 0 gives an empty string and 3 gives six.
     */
    private java.lang.String addTab(int count)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "addTab", java.lang.String.valueOf(count));
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        java.lang.String tab = "&nbsp;&nbsp;";
        for(int i = 0; i < count; i++)
            buffer.append(tab);

        java.lang.String result = buffer.toString();
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.ObjectBrowserTabProjectBrowserTransform", "addTab", result);
        return result;
    }

}
