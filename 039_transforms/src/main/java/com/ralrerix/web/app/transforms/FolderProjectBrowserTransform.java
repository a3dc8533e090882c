/*
 * Renders a folder bean as a project browser panel: an ancestor drop-down that also lists folder
 * links, an up-folder control, a search box, and a listing of subfolders, folder links and other
 * objects. There are two output paths. DHTML, or HTML with htmlGraphicMode, builds div and span
 * markup whose attributes feed client scripts; plain HTML builds select list boxes with submit
 * inputs, each section wrapped in its own form when renderForm is set. The root folder, the three
 * events, the subfolder and item lists and the folder link list are fetched lazily, cached in
 * fields and cleared by initializeTransform. renderAncestorsSelector runs first because it may
 * replace the root folder that the later steps and the search event read.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FolderProjectBrowseTransform is used to present the bean within the Object Browser Container.
 * It is the project browser implementation of the folder transforms
 */
public class FolderProjectBrowserTransform extends FolderSmallIconTransform {
    
    /**
     * The constant string of spaces to delineate the boundary between sub folders and links
     * in HTML mode
     *
     */
    protected static final String sSpaces = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    
    /**
     * The context for the object browser folder links
     */
    public FormalParameter contextID;
    
    /**
     * The level change javascript
     */
    public FormalParameter levelChangeJS;
    
    /**
     * The search javascript
     */
    public FormalParameter searchJS;
    
    /**
     * The folder search box javascript
     */
    public FormalParameter searchBoxJS;
    
    /**
     * Indicates whether the browser will create its own form.
     */
    public FormalParameter renderForm;
    
    /**
     * Indicates where the Object Browser Folder Links will be rendered: 1-Root, 2-All Folders
     */
    public FormalParameter folderLinksLocation;
    
    /**
     * Indicates whether the Ancestors of the Object Browser Folder Links will be rendered
     */
    public FormalParameter renderLinksAncestors;
    
    /**
     * The icon to use to submit the parent folders select box in HTML mode. Used only in HTML mode.
     * For DHTML mode, the CSS contains the image
     */
    public FormalParameter checkImage;
    
    /**
     * Indicates wheter to render the browser in gaphic mode even in html mode.
     */
    public FormalParameter htmlGraphicMode;
    
    /**
     * UpFolder javascript
     */
    public FormalParameter upFolderJS;
    
    /**
     * Allow browsing through the hierarchy
     */
    public FormalParameter allowBrowseDimension;
    
    /**
     * The constant representing property upFolderJS
     */
    public static final String FP_UP_FOLDER_JS = "upFolderJS";
    
    /**
     * The constant representing property contextID
     */
    public static final String FP_CONTEXT_ID = "contextID";
    
    /**
     * The constant representing property levelChangeJS
     */
    public static final String FP_LEVEL_CHANGE_JS = "levelChangeJS";
    
    /**
     * The constant representing property searchJS
     */
    public static final String FP_SEARCH_JS = "searchJS";
    
    /**
     * The constant representing property searchBoxJS
     */
    public static final String FP_SEARCH_BOX_JS = "searchBoxJS";
    
    /**
     * The constant representing property renderForm
     */
    public static final String FP_RENDER_FORM = "renderForm";
    
    /**
     * The constant representing property folderLinksLocation
     */
    public static final String FP_FOLDER_LINKS_LOCATION = "folderLinksLocation";
    
    /**
     * The constant representing property renderLinksAncestors
     */
    public static final String FP_RENDER_LINKS_ANCESTORS = "renderLinksAncestors";
    
    /**
     * The constant representing property checkImage
     */
    public static final String FP_CHECK_IMAGE = "checkImage";
    
    /**
     * The constant representing property htmlGraphicMode
     */
    public static final String FP_HTML_GRAPHIC_MODE = "htmlGraphicMode";
    
    /**
     * the constant representing property allowBrowseDimension
     */
    public static final String FP_ALLOW_BROWSE_DIMENSION = "allowBrowseDimension";
    
    /**
     * the class name used for logging purposes
     */
    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.transforms.FolderProjectBrowserTransform";

    /**
     * The folder root
     */
    private WebObjectInfo _oi = null;
    
    /**
     * The root folder link
     */
    private WebObjectInfo _rootFolderLink = null;
    
    /**
     * the browse event
     */
    private WebEvent _browseEvent = null;
    
    /**
     * The browse parent folder event
     */
    private WebEvent _browseParentFolderEvent = null;
    
    /**
     * the search event
     */
    private WebEvent _searchEvent = null;
    
    /**
     * the folder links list
     */
    private ArrayList _folderLinkList = null;    
    
    /**
     * The check image used to submit the ancestors select box in HTML mode
     */
    private String _imgCheck;
    
    /**
     * The css class of the search box
     */
    protected String cssFileSearch;
    
    /**
     * The css body
     */
    protected String cssBody;
    
    /**
     * The subfolders list
     */
    private ArrayList<WebDisplayUnit> _subfoldersList = null;

    /**
     * The folder objects list
     */
    private ArrayList /* WebObjectInfo */ _itemsList = null;

    
    /**
     * Constructor for FolderProjectBrowserTransform
     */
    public FolderProjectBrowserTransform() {
        // The integer value of contextID, default 4, is read by getFolderLinksContextId and passed
        // to the page manager's folder link list both to fetch the links and to find the root
        // folder link.
        contextID = addFormalParameter(FP_CONTEXT_ID,
                                       2,
                                       4,
                                       "The context for the object browser fodler links");              
        setAnnotation(contextID, FormalParameterAnnotation.USABLE);

        // Used only in DHTML mode, as the onchange handler of the ancestors select; an empty value
        // leaves the select with no onchange attribute.
        levelChangeJS = addFormalParameter(FP_LEVEL_CHANGE_JS,
                                            1,
                                            "processSelect(this)",
                                            "The javascript function to execute when you change the folder level");              
        setAnnotation(levelChangeJS, FormalParameterAnnotation.USABLE);

        // Set as the onclick of the search image button in DHTML mode only, and set even when it
        // is empty.
        searchJS = addFormalParameter(FP_SEARCH_JS,
                                            1,
                                            "",
                                            "The javascript function to execute when you click on the search image button");              
        setAnnotation(searchJS, FormalParameterAnnotation.USABLE);
        // Added as the onkeydown of the search text input only when non-empty.
        searchBoxJS = addFormalParameter(FP_SEARCH_BOX_JS,
                                            1,
                                            "",
                                            "The javascript function to execute when you key on the search box");              
        setAnnotation(searchBoxJS, FormalParameterAnnotation.USABLE);
        // When true, getForm wraps content in a generated form that carries its own hidden event
        // inputs. When false, renderBrowser appends the hidden inputs once to the outer div
        // instead.
        renderForm = addFormalParameter(FP_RENDER_FORM,
                                        4,
                                        Boolean.FALSE,
                                        "Indicates whether the editor will create its own form.");
        setAnnotation(renderForm, FormalParameterAnnotation.USABLE);

        // Only the value 2 is tested, in shouldRenderFolderLinks. Any other value, including the
        // default 1, sends the decision through the root-matching logic there.
        folderLinksLocation = addFormalParameter(FP_FOLDER_LINKS_LOCATION,
                                                 2,
                                                 1,
                                                 "Indicates where the Object Browser Folder Links will be rendered: " +
                                                 "1-Root, 2-All Folders");
        setAnnotation(folderLinksLocation, FormalParameterAnnotation.USABLE);

        // Defaults to true, which shows every non-hidden ancestor in the selector and lets a root
        // that is itself a folder link get an up-folder control.
        renderLinksAncestors = addFormalParameter(FP_RENDER_LINKS_ANCESTORS,
                                         4,
                                         Boolean.TRUE,
                                         "Indicates whether the Ancestors of the Object Browser Folder Links will be rendered");
        setAnnotation(renderLinksAncestors, FormalParameterAnnotation.USABLE);

        // The file name here is appended to the image resources folder in initializeImages to form
        // _imgCheck.
        checkImage = addFormalParameter(FP_CHECK_IMAGE,
                1,
                "IconCheck_colored.gif",
                "The icon to use to submit the parent folders select box in HTML mode. Used only in HTML mode. For DHTML mode, the CSS contains the image");              
        setAnnotation(checkImage, FormalParameterAnnotation.USABLE);

        // When true, renderList uses the div-based icon layout even outside DHTML instead of the
        // HTML list boxes.
        htmlGraphicMode = addFormalParameter(FP_HTML_GRAPHIC_MODE,
                                             4,
                                             Boolean.FALSE,
                                             "Indicates wheter to render the browser in gaphic mode even in html mode.");
        setAnnotation(htmlGraphicMode, FormalParameterAnnotation.USABLE);

        // Applied to the up-folder anchor by setUpFolderJS, and only when non-empty.
        upFolderJS = addFormalParameter(FP_UP_FOLDER_JS,
                                        1,
                                        "",
                                        "The JavaScript code to execute when clicking on the up folder link to go to the parent folder");
        setAnnotation(upFolderJS, FormalParameterAnnotation.USABLE);
        
        // When true, renderNameInfo passes type 14 objects to the superclass rendering, as it does
        // for type 8, instead of building the plain attribute span.
        allowBrowseDimension = addFormalParameter(FP_ALLOW_BROWSE_DIMENSION,
                                                  4,
                                                  Boolean.TRUE,
                                                  "Allow browsing through the hierarchy");
        setAnnotation(allowBrowseDimension, FormalParameterAnnotation.USABLE);
        
        // Names the client-side implementation class that the superclass's scriptClass parameter
        // carries.
        scriptClass.setValue("mstrProjectBrowserImpl");

        // jbInit has an empty body. Any exception from it is only logged as a warning, so
        // construction always completes.
        try {
            jbInit();
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, 
                    "FolderProjectBrowserTransform", e.getMessage());
        }
    }

    /**
     * Must run for each new bean. It clears the cached root, events and lists so that the next
     * getter rebuilds them from the new bean.
     */
    public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);
        // A null root makes the next getFolderRoot call resolve it again from the folder bean or
        // its search object.
        this._oi = null;
        this._browseEvent = null;
        this._searchEvent = null;
        this._folderLinkList = null;
        this._subfoldersList = null;
        this._itemsList = null;
    }

    /**
     * Builds the two class names on the same _cssPrefix the superclass uses, after the superclass
     * has set its own names.
     */
    public void initializeCss() {
        super.initializeCss();
        // cssBody goes on the outer div in renderBrowser, and cssFileSearch goes on the search
        // input in renderSearchBox.
        this.cssBody = this._cssPrefix + "mstrBrowser";
        this.cssFileSearch = this._cssPrefix + "mstrInputText";
    }

    public void initializeImages() {
        super.initializeImages();
        // For example, if the image resources folder were "img/", the default parameter would give
        // "img/IconCheck_colored.gif". The result is used only by the HTML-mode submit image in
        // renderAncestorsSelector.
        this._imgCheck = this.getResourcesFolder("Image") + this.getStringValue(this.checkImage);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
    }

    public void transformForRequestSuccessful(MarkupOutput out) {
        // A WebObjectsException or WebBeanException from any rendering step replaces the rest of
        // the browser output with displayError markup.
        try {
            renderBrowser(out);
        } catch (WebObjectsException e) {
            displayError(out, CLASS_NAME, "transformForRequestSuccessful", e);
        } catch (WebBeanException e) {
            displayError(out, CLASS_NAME, "transformForRequestSuccessful", e);
        }
        // The object browser script is emitted in DHTML mode even after an error, so the page
        // still registers "objectBrowserScript", the name that renderAncestorsSelector's loadInit
        // call refers to.
        if (this.isDhtml()) {
            HTMLHelper.generateDynamicScript(out, this.getAppContext(), 
                    "objectBrowser.js", 
                    "objectBrowserScript");
        }
    }

    /**
     * Check if the root folder is namedfolder
     * @param type The named folder type
     * @return
     */
    public boolean isNamedFolder(int type) {
        // Returns false when there is no root or when the named-folder lookup throws; the failure
        // is logged as SEVERE.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isNamedFolder",type);
        }
        boolean bNamedFolder = false;
        // The root may be the search root or the first folder link, depending on earlier calls to
        // getFolderRoot and setFolderRoot.
        WebObjectInfo folderRoot = this.getFolderRoot();
        if (folderRoot != null) {
            try {
                // The root is cast to WebFolder without a type check, so getFolderRoot must yield
                // a folder here.
                bNamedFolder = ((WebFolder)folderRoot).isNamedFolder(type);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "isNamedFolder", 
                        e.getMessage(), e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isNamedFolder", bNamedFolder);
        }
        return bNamedFolder;
    }

    public void renderHiddenInputs(MarkupOutput out) {
        // Writes hidden inputs for the browse, search and parent-folder events returned by
        // getHiddenInputsEventList, using the bean root's maximum state level and a namespace
        // encoder so the names match those the inputs here produce.
        HTMLHelper.generateHiddenInputsForEventList(out, this.getAppContext().getContainerServices(), 
                0, this.getHiddenInputsEventList(), this.isDhtml(),
                this._bean.getRoot().getMaximumStateLevel(), this.newNamespaceEncoder());
    }

    /**
     * Render the folder browser template
     * @param out The markup output
     * @throws WebBeanException 
     * @throws WebObjectsException 
     */
    public void renderBrowser(MarkupOutput out) throws WebBeanException, WebObjectsException{
        // Logging at FINE level only; the method's output does not depend on it.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderBrowser",out);
        }
        // The outer div gets sty="body" and cssBody. All content goes into a nested div so the
        // hidden inputs can follow it as a sibling.
        Tag tag = this.getTagsFactory().newDivTag();
        tag.setAttribute("sty", "body");
        tag.setCssClass(cssBody);
        Tag divList = tag.addChild("div");
        boolean dhtmlLayout = false;
        // renderLayout comes from the superclass. A true result means a layout was rendered, so
        // the default content sequence is skipped.
        if (this.isDhtml()) {
            dhtmlLayout = this.renderLayout(divList.getContent());            
        }
        if (!dhtmlLayout)
            this.renderBrowserContent(divList.getContent());
        // Without renderForm, the hidden event inputs are added once here. With it, getForm adds
        // them to each generated form.
        if (!this.isTrue(this.renderForm))
            this.renderHiddenInputs(tag.getContent());
        // In DHTML the whole panel is wrapped in at most one form, since the DHTML branches of the
        // section renderers do not call getForm. In HTML the outer div is rendered bare, because
        // each section wrapped itself.
        if (this.isDhtml())
            this.getForm(tag).render(out);
        else
            tag.render(out);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderBrowser");
        }
    }
    
    /**
     * Render the browser portion
     * @param out
     * @throws WebObjectsException
     * @throws WebBeanException
     */
    public void renderBrowserContent(MarkupOutput out)
    throws WebObjectsException, WebBeanException {        
    
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderBrowserContent",out);
        }
        // The selector must come first. It can swap the root to the first folder link, and the
        // search event created later by renderSearchSection stamps whatever root is current at
        // that point.
        this.renderAncestorsSelector(out);
        // Each step below writes straight to the same output, so this call order is the visual
        // order: selector, up-folder, search, list, incremental fetch, object count.
        this.renderOpenParentLink(out);
        this.renderSearchSection(out);
        this.renderList(out);
        this.renderIncrementalFetch(out);
        this.renderObjectCount(out);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderBrowserContent");
        }
    }

    /**
     * Get the sub folders list.
     * @return
     */
    public List getSubFolders() {
        // Returns the same cached list each time, so the loops in renderSubfolders can call it
        // repeatedly without fetching again.
        return this.getSubFolderList();
    }
    
    /**
     * Get the sub folders list.
     * @return
     */
    private ArrayList<WebDisplayUnit> getSubFolderList() {
        
        // The list is created and cached before the fetch. If getSortedChildUnits fails, the
        // entries collected so far stay cached and the fetch is not retried until
        // initializeTransform clears the field.
        if (_subfoldersList == null) {            
            _subfoldersList = new ArrayList<WebDisplayUnit>();            
            try {
                // getSortedChildUnits is inherited. Its order is kept, so subfolders render in the
                // sorted order.
                WebDisplayUnits units = this.getSortedChildUnits();
                if (units != null) {
                    for (int i = 0; i < units.size(); i++) {
                        // isFolder also resolves one level of shortcut, so a shortcut whose target
                        // has subtype 2048 lands in this list.
                        if (this.isFolder((WebObjectInfo)units.get(i)))
                            _subfoldersList.add(units.get(i));
                    }
                }
            } catch (MSTRCheckedException e) {
                // A failure is logged as a warning and an empty or partial list is returned, never
                // null.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getSubFolderList", "Cannot obtain folder contents", e);
            }
        }
        // The list is never null once this method has run.
        return _subfoldersList;
    }
    
    /**
     * Get the sub folders list.
     * @return
     * @deprecated Use getSubFolders()
     */
    @Deprecated
    public ArrayList getSubfolders() {
        // Shares the cached list with getSubFolders.
        return this.getSubFolderList();
    }
    
    /**
     * Check if the object is a folder
     * @param oi
     * @return
     */
    protected boolean isFolder(WebObjectInfo oi) {
        // Subtype 2048 is the folder test used throughout this class.
        if (oi.getSubType() == 2048) {
            return true;
        }
        else if (oi.getType() == 18) {
            // Type 18 objects are cast to WebShortcut. Only the direct target is checked, so a
            // shortcut to a shortcut is not treated as a folder.
            oi = ((WebShortcut)oi).getTarget();
            // A null target, for example one that cannot be resolved, makes the object a
            // non-folder.
            if (oi != null && oi.getSubType() == 2048)
                return true;
        }
        // Every object is either here or in the subfolder list, because getFolderObjects applies
        // the negation of this same test.
        return false;
    }
    
    /**
     * Get the non-sub folders list i.e., all the other objects
     * @return
     * @deprecated use getNonFolderObjects()
     */
    @Deprecated
    public ArrayList getFolderObjects() {
        
        // Like the subfolder list, this is cached on first use, including after a failed fetch,
        // until initializeTransform clears it.
        if (this._itemsList == null) {
            this._itemsList = new ArrayList();
            
            try {
                WebDisplayUnits units = this.getSortedChildUnits();
                if (units != null) {
                    for (int i = 0; i < units.size(); i++) {
                        // This is the exact complement of getSubFolderList's filter over the same
                        // sorted units, so together the two lists partition the children.
                        if (!this.isFolder((WebObjectInfo)units.get(i)))
                            this._itemsList.add(units.get(i));
                    }
                }
            } catch (WebObjectsException e) {
                // Both exception types are logged and swallowed. Callers get an empty or partial
                // list.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderObjects", 
                        "Cannot obtain folder contents", e);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderObjects", 
                        "Cannot obtain folder contents", e);
            }
        }
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderObjects",_itemsList);
        }
        // renderNameInfo uses the position of an object in this list to build the span's id, so
        // its order must stay stable during one render.
        return _itemsList;
    }
    
    /**
     * Get the non-sub folders list i.e., all the other objects
     * @return
     */
    public List getNonFolderObjects() {
        // Delegates to the cached list behind getFolderObjects.
        return this.getFolderObjects();
    }
    
    /**
     * Render the sub folders
     * @param out The markup output
     */
    public void renderSubfolders(MarkupOutput out)  {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSubfolders",out);
        }
        // Each subfolder goes through the inherited renderObject, which in turn can reach this
        // class's renderNameInfo and getObjectName overrides.
        for (int i = 0; i < this.getSubFolders().size(); i++) {
            this.renderObject(out, (WebObjectInfo)this.getSubFolders().get(i));
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSubfolders");
        }
    }
    
    /**
     * Render the folder links
     * @param out The markup output
     */
    public void renderFolderLinks(MarkupOutput out)  {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderLinks",out);
        }
        // renderFolderLink skips the link whose ID equals the current root, so a root that is a
        // folder link is not listed twice.
        for (int i = 0; i < this.getFolderLinkList().size(); i++) {
            this.renderFolderLink(out, (WebObjectInfo)this.getFolderLinkList().get(i));
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderLinks");
        }
    }
    
    /**
     * Render the non-sub folders i.e., all the other objects
     * @param out The markup output
     */
    public void renderFolderObjects(MarkupOutput out)  {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderObjects",out);
        }
        // Renders the objects that are not folders, after the subfolders and folder links that
        // renderList emits first.
        for (int i = 0; i < this.getNonFolderObjects().size(); i++) {
            this.renderObject(out, (WebObjectInfo)this.getNonFolderObjects().get(i));
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderObjects");
        }
    }
    
    /**
     * Render the list of items
     * @param out The markup output
     */
    public void renderList(MarkupOutput out)  {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList",out);
        }
        // The div layout is used in DHTML or when htmlGraphicMode is set. Otherwise the two HTML
        // select boxes are used.
        if (this.isDhtml() || this.isTrue(this.htmlGraphicMode)) {            
            Tag ti = this.getTagsFactory().newDivTag();
            ti.setCssClass(this._cssPrefix + "mstrSmallIconView");
            // getContainerAttributes comes from the superclass and supplies the attributes that
            // the client script uses on the item container.
            ti.setAttributes(this.getContainerAttributes());
            this.renderSubfolders(ti.getContent());
            // Folder links sit between subfolders and other objects, and appear only when
            // shouldRenderFolderLinks approves them for the current root.
            if (this.shouldRenderFolderLinks())
                this.renderFolderLinks(ti.getContent());
            this.renderFolderObjects(ti.getContent());
            ti.render(out);
        }else {
            try {
                // Only the two checked exception types are caught here. Either one replaces the
                // list with the superclass's in-error output, while the sections rendered before
                // it stay.
                this.renderListHTML(out);
            } catch (WebBeanException e) {
                this.transformForRequestInError(out);
            } catch (WebObjectsException e) {
                this.transformForRequestInError(out);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }
    
    /**
     * Render the contents of Folder in an HTML list box
     * @param out The markup output
     * @throws UnmodifiableException 
     * @throws WebBeanException 
     * @throws WebObjectsException 
     * @throws IndexOutOfBoundsException 
     */
    public void renderListHTML(MarkupOutput out) 
    throws IndexOutOfBoundsException, WebObjectsException, WebBeanException, 
    UnmodifiableException 
    {        
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderListHTML",out);
        }
        // A one-cell table stacks four parts vertically: folders title, folders select, contents
        // title, contents select.
        TableTag table = this.getTagsFactory().newTableTag();
        table.setCssClass("objBrowser-global-table-style");
        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        
        // Render foldes title and list
        this.renderFoldersTitleHTML(cell.getContent());
        this.renderFoldersHTML(cell.getContent());
        
        // Render folder contents title and list
        this.renderFolderContentsTitleHTML(cell.getContent());
        this.renderFolderContentsHTML(cell.getContent());
        
        // getForm wraps the table in a form only when renderForm is set. Otherwise the selects
        // rely on a form from elsewhere on the page.
        this.getForm(table).render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderListHTML");
        }
    }
    
    /**
     * Render HTML List for folder contents
     * @param out The markup output
     * @throws WebBeanException 
     * @throws WebObjectsException 
     */
    public void renderFolderContentsHTML(MarkupOutput out)
    throws WebObjectsException, WebBeanException {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentsHTML",out);
        }
        SelectTag listTag = this.getTagsFactory().newSelectTag();
        // This name comes from the browse event's argument 1001, the same name as the folder
        // select in renderFoldersHTML. It is empty when there is no browse event.
        String name = this.getFolderContentsSelectNameHTML();
        listTag.setAttribute("name", name);
        listTag.setAttribute("size", "10");
        listTag.setAttribute("width ","168");
        // The units are the same sorted children as the folder list, filtered the other way.
        WebDisplayUnits units = this.getSortedChildUnits();
        for (int i = 0; i < units.size(); i++) {
            WebObjectInfo oi = (WebObjectInfo) units.get(i);
            // Only the unit's own subtype is tested, without the shortcut resolution that isFolder
            // does.
            if (oi.getSubType() != 2048) {
                this.renderFolderContentHTML(listTag.getContent(),oi);
            }
        }
        // this is a place holder
        Tag ti = listTag.addChild("option");
        ti.addTextChild(sSpaces);
        listTag.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentsHTML");
        }
    }

    /**
     * Render an option list item for a single folder content
     * @param out the markup output
     * @param oi the web object info
     */
    public void renderFolderContentHTML
        (MarkupOutput out, WebObjectInfo oi) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentHTML", new Object[] {out, oi});
        }
        // The option has no value attribute and uses the superclass name, not the
        // folder-link-aware override in this class.
        Tag ti = this.getTagsFactory().newTag("option");
        // The extra true argument is passed to addTextChild for the object name here and in the
        // folder options, but not for the fixed descriptor texts.
        ti.addTextChild(super.getObjectName(oi), true);
        ti.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentHTML");
        }
    }

    /**
     * Render object browser title bar for Folder Content in HMTL mode
     * @param out The markup output
     */
    public void renderFolderContentsTitleHTML(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentsTitleHTML",out);
        }
        TableTag table = this.getTagsFactory().newTableTag();
        table.setCssClass("objBrowser-global-table-style");
        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        // The left cell is kept narrow (width 1% and nowrap) so the label stays on one line and
        // the right cell takes the rest for the button.
        cell.setAttribute("align","left");
        cell.setAttribute("width","1%");
        cell.setAttribute("nowrap","1");
        Tag tag = cell.addChild("label");
        // The label points at the contents select by the same name that renderFolderContentsHTML
        // gives it.
        tag.setAttribute("for", this.getFolderContentsSelectNameHTML());
        tag.addTextChild(this.getDescriptor(2024));
        cell = row.addCell();
        cell.setAttribute("align","right");
        // The default hook renders nothing, so this cell stays empty unless a subclass overrides
        // it.
        this.renderFolderContentsSubmitButtonHTML(cell.getContent());
        table.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentsTitleHTML");
        }
    }
    
    /**
     * Render object browser title bar for Folder Content submit button in HMTL mode.
     * By default nothing happens. Subclasses should either do nothing or override this
     * method if necessary.
     * @param out the markup output
     */
    public void renderFolderContentsSubmitButtonHTML(MarkupOutput out) {
        // nothing happens
    }
    
    /**
     * Render an html list box for folders within this folder
     * @param out The markup output
     * @throws WebBeanException 
     * @throws WebObjectsException 
     */
    public void renderFoldersHTML(MarkupOutput out) 
    throws WebObjectsException, WebBeanException 
    {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFoldersHTML",out);
        }
        SelectTag listTag = this.getTagsFactory().newSelectTag();
        // getBrowseEvent is dereferenced without a null check, so this method requires event 2001
        // to exist on the bean.
        String name = this.getBrowseEvent().getArgumentName(1001);
        listTag.setAttribute("name", name);
        listTag.setAttribute("size", "6");
        listTag.setAttribute("width ","168");
        WebDisplayUnits units = this.getSortedChildUnits();
        boolean foldersExist = false;
        for (int i = 0; i < units.size(); i++) {
            WebObjectInfo oi = (WebObjectInfo) units.get(i);
            // The folder test is subtype 2048 only. A selected option submits the folder ID as the
            // browse event's argument 1001.
            if (oi.getSubType() == 2048) {
                foldersExist = true;    
                Tag ti = listTag.addChild("option");
                ti.addTextChild(super.getObjectName(oi), true);
                ti.setAttribute("value",oi.getID());
            }
        }
                
        // render the folder links
        if (this.shouldRenderFolderLinks())
            this.renderFolderLinkOptions(listTag.getContent());
        
        // If there are no folders, include a place holder
        if (!foldersExist && 
                (!this.shouldRenderFolderLinks() || this.getFolderLinkList().size() == 0)) {
            Tag ti = listTag.addChild("option");
            ti.addTextChild(this.getDescriptor(2023));
            ti.setAttribute("value", "");
        }        
        // this is a place holder
        Tag ti = listTag.addChild("option");
        ti.addTextChild(sSpaces);
        ti.setAttribute("value", getFolderRoot().getID());
        listTag.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFoldersHTML");
        }
    }
    
    /**
     * Render object browser title bar for Folders in HMTL mode.     
     * @param out the markup output
     */
    public void renderFoldersTitleHTML(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFoldersTitleHTML",out);
        }
        TableTag table = this.getTagsFactory().newTableTag();
        table.setCssClass("objBrowser-global-table-style");
        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        cell.setAttribute("align","left");
        cell.setAttribute("width","1%");
        cell.setAttribute("nowrap","1");
        Tag tag = cell.addChild("label");
        // Like renderFoldersHTML, this dereferences getBrowseEvent without a null check.
        tag.setAttribute("for",
                         this.getBrowseEvent().getArgumentName(1001));
        tag.addTextChild(this.getDescriptor(2025));
        
        cell = row.addCell();
        cell.setAttribute("align","right");
        // Unlike the contents title, this cell gets a real submit button by default.
        this.renderFoldersSubmitButtonHTML(cell.getContent());
        
        table.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFoldersTitleHTML");
        }
    }
    
    /**
     * Render object browser title bar for folder submit in HMTL mode
     * @param out The markup output
     */
    public void renderFoldersSubmitButtonHTML(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, 
                    "renderFoldersSubmitButtonHTML", out);
        }
        // The submit input's name is the browse event ID, or empty when the bean has no browse
        // event.
        String evt = "";
        if (this.getBrowseEvent() != null)
            evt = String.valueOf(this.getBrowseEvent().getID());
        // The caption is descriptor 2309. The namespace encoder keeps the input name consistent
        // with the hidden inputs.
        HTMLHelper.newInputSubmit(evt,this.getDescriptor(2309), 
                this.newNamespaceEncoder()).render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFoldersSubmitButtonHTML");
        }
    }
    
    /**
     * Render a folder link
     * @param out The markup output 
     * @param obj the web object info
     */
    public void renderFolderLink(MarkupOutput out, WebObjectInfo obj) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderLink",new Object[]{out,obj});
        }
        // skip the link that is the current root folder
        WebObjectInfo root = this.getFolderRoot();
        // A link whose ID equals the current root is skipped; with no root, every link is
        // rendered.
        if (root == null || !root.getID().equals(obj.getID())) {
            Tag main = this.getTagsFactory().newDivTag();
            // Only type 8 objects get classes, so for other types the div is left without a CSS
            // class.
            String classes = this.getFolderLinkClasses(obj);
            if (StringUtils.isNotEmpty(classes))
                main.setCssClass(this._cssPrefix + classes);
            this.renderNameInfo(main.getContent(), obj);
            String tooltipInfo = this.getTooltipInfo(obj);
            main.setAttribute("title", tooltipInfo);
            
            // In DHTML, a click on the div is forwarded to its first child's click method when the
            // child has one, so the whole row acts like the link that renderNameInfo placed first.
            if (isDhtml()) {
                main.setAttribute("onclick",
                        "if(this.firstChild.click){return this.firstChild.click();}");
            }
            
            // With the accessibility feature, the tooltip text is repeated as longDesc.
            if (this.isFeatureAvailable("accessibility")) {
                main.setAttribute("longDesc", tooltipInfo);
            }
            main.render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderLink"); 
        }
    }
    
    /**
     * Render folder links
     * @param out the markup output
     */
    public void renderFolderLinkOptions(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderLinkOptions",out);
        }
        ArrayList folderLinks = this.getFolderLinkList();
        WebObjectInfo oi;
        Tag ti;
        // A null list renders nothing. The root is looked up again on each pass, and any link
        // equal to it is skipped so it appears only once among the options.
        if (folderLinks != null) {
            for (int i = 0; i < folderLinks.size(); i++) {                
                oi = (WebObjectInfo) folderLinks.get(i);
                
                // don't render the root like the rest of the folder links
                WebObjectInfo root = this.getFolderRoot();
                if (root == null || !oi.getID().equals(root.getID())) {
                    ti = this.getTagsFactory().newTag("option");
                    ti.setAttribute("value", oi.getID());
                    // The option text uses the superclass name, not this class's override, so a
                    // folder link's own display name is not applied here.
                    ti.addTextChild(super.getObjectName(oi), true);
                    ti.render(out);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderLinkOptions"); 
        }
    }

    public String getObjectName(WebObjectInfo oi) {
        // The name is resolved in stages, and each later stage overrides the earlier ones: base
        // name, special folder description for subtype 2048, effective name when still null, root
        // folder link name, then the name of any matching folder link.
        String name = super.getObjectName(oi);
        // Special folders must show the special name in the object browser
        //note that oi may be a shortcut
        if(oi.getSubType() == 2048) {
            // The object is cast to WebFolder on the subtype test alone.
            name = FolderNameHelper.getSpecialFolderNameDescription((WebFolder)oi, this._bean);
        }
        if (name == null) {
            // fall back to the effective name, which resolves shortcuts
            name = ShortcutHelper.getEffectiveName(this.getAppContext(), oi);
        }
        // special names for folder links and root folders        
        if (getRootLink() != null && getRootLink().getID().equals(oi.getID())) {
            name = getRootLink().getDisplayName();
        }
        // Every folder link is checked, so when several links share the ID the last match's
        // display name wins.
        for (int j = 0; j < this.getFolderLinkList().size(); j++) {
            WebObjectInfo fOi = (WebObjectInfo)this.getFolderLinkList().get(j);
            if (fOi.getID().equals(oi.getID())) {
                name = fOi.getDisplayName();
            }
        }        
        // The final name goes through a fresh MarkupOutput's appendHtml, so callers get the text
        // in the form that appendHtml produces rather than the raw name.
        MarkupOutput markupBuffer = WebBeanFactory.getInstance().newMarkupOutput();
        markupBuffer.appendHtml(name);
        return markupBuffer.getCopyAsString();
    }

    /**
     * Render the object name info
     * @param out the markup output
     * @param obj the web object info
     */
    public void renderObjectName(MarkupOutput out, WebObjectInfo obj) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderObjectName",new Object[]{out,obj});
        }
        String name = this.getObjectName(obj);
        // The name from getObjectName is appended as is, since it was already run through
        // appendHtml there.
        out.append(name);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderObjectName");
        }
    }

    /**
     * Render the name object info
     * @param out the markup output
     * @param obj the web object info
     */
    public void renderNameInfo(MarkupOutput out,  WebObjectInfo obj) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameInfo",new Object[]{out,obj});
        }
        // A type 18 object with a resolvable target is replaced by that target. The recursive call
        // unwinds chains of shortcuts until a non-shortcut or a null target is reached.
        if(obj.getType() == 18) {
            // render the target instead; it may itself be a shortcut
            WebObjectInfo args = ((WebShortcut)obj).getTarget();            
            if(args != null) {
                obj = args;
                renderNameInfo(out, obj);
                return;
            }
        }
        // Type 8 objects, and type 14 objects when allowBrowseDimension is true, use the
        // superclass rendering. Every other type gets the attribute span below.
        if (obj.getType() == 8 
            || (isTrue(allowBrowseDimension) && obj.getType() == 14))
            super.renderNameInfo(out, obj);
        else {
            String name = ShortcutHelper.getEffectiveName(getAppContext(), obj);
            Tag ti = this.getTagsFactory().newSpanTag();
            // The attributes carry the ID, access flags, effective name, type and subtype, so
            // client scripts can act on the object without another lookup.
            ti.setAttribute("oid", obj.getID());
            // The id is the object ID plus its index in the non-folder list. For example, ID "ABC"
            // at index 3 gives "ABC3", and an object not found in that list gives "ABC-1".
            ti.setAttribute("id", obj.getID() + this.getNonFolderObjects().indexOf(obj));
            ti.setAttribute("acl", String.valueOf(obj.getAccessGranted()));
            ti.setAttribute("ds", name);
            ti.setAttribute("oty", String.valueOf(obj.getType()));
            ti.setAttribute("ost", String.valueOf(obj.getSubType()));
            // The ty attribute is added only when getJavascriptTyAttribute recognizes the type or
            // subtype.
            String typ = getJavascriptTyAttribute(obj);
            if(typ != null)
                ti.setAttribute("ty", typ);
            this.renderObjectName(ti.getContent(), obj);
            ti.render(out);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }
    }
    
    
    /**
     * Get the event for the object. Dimensions get the hierarchy browse event
     * when they are under named folder 28 and the access flag 4 is granted.
     * @param oi the web object info
     * @return the event, or null
     */
    public WebEvent getEvent(WebObjectInfo oi) {
        
        // Type 14 objects never fall back to the superclass. They get event 83002 from the parent
        // bean only when both checks pass, and null otherwise.
        WebEvent evt = null;
        if (oi.getType() == 14) {
            boolean acl = false;
            boolean ua = false;
            try {
                // A failed ancestor lookup sets acl to false, so no event is returned.
                acl = oi.isAncestorNamedFolder(28);
                // Tests bit 4 of the access mask. For example, 5 (binary 101) passes and 3 (binary
                // 011) fails.
                ua = ((oi.getAccessGranted() & 4) > 0);
            } catch (WebObjectsException e) {
                acl = false;
            }
            if (acl && ua) {
                evt = this._bean.getParent().getWebEvent(83002);
                // The event is fetched from the parent bean, not this bean. It can be missing, in
                // which case null is returned.
                if (evt != null) {
                    evt.setArgumentValue(1001, oi.getID());
                }
            }
        }else
            evt = super.getEvent(oi);
        
        return evt;
    }

    /**
     * Returns a description of this Transform.
     * @return the description
     */
    public String getDescription() {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String desc =
            "This is the Transform that makes a Project Browser view of Folder Bean.";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", desc);
        }
        return desc;
    }    
    
    /**
     * Render the up folder link
     * @param out the markup output
     */
    public void renderOpenParentLink(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOpenParentLink",out);
        }
        try {
            WebObjectInfo root = this.getFolderRoot();
            
            // Each early return below renders nothing. The finally block still logs the exit.
            if (root == null) {
                return;
            }
            
            WebFolder parentFolder = null;
            // For a root that is a folder link, the parent comes from its first ancestor, and only
            // when renderLinksAncestors is true. For any other root it comes from getParent.
            if (this.isFolderLink(root)) {
                if (!this.isTrue(this.renderLinksAncestors))
                    return;

                SimpleList ancestors = root.getAncestors();
                if (ancestors != null) {
                    parentFolder = (WebFolder) ancestors.item(0);
                }
            }
            else
                parentFolder = root.getParent();
            if (parentFolder == null) {
                return;
            }
            // The up-folder control submits event 2006, so without that event nothing is rendered.
            WebEvent evtUpToParentFolder = this.getBrowseParentFolderEvent();
            if (evtUpToParentFolder == null) {
                return;
            }            
            
            if (this.isDhtml()) {
                // In DHTML, the anchor is built from the event, takes the iframe setting and the
                // postAnchorGenerated hook, then gets the upFolderJS onclick when one is set. The
                // icon itself comes from CSS classes on a blank image.
                AnchorTag a = this.generateAnchor(evtUpToParentFolder);
                a.setUseIFrame(isIFrameEnabled());
                this.postAnchorGenerated(a);
                this.setUpFolderJS(a);
                ImageTag img = (ImageTag) a.addChild("img");
                img.setCssClass("mstrIcon-btn mstrIcon-btnUpFolder");
                img.setAlt(this.getDescriptor(2304));
                img.setSrc(this._imgBlank);
                img.setId("upFolder");
                a.render(out);
            } else {
                // In HTML, an image input named by the event ID submits the event. getForm wraps
                // it only when renderForm is set.
                InputTag input = HTMLHelper.newInputImage(
                        String.valueOf(evtUpToParentFolder.getID()), 
                        this._imgBlank, 
                        "", "", 
                        this.getDescriptor(2304), 
                        this.newNamespaceEncoder());
                input.setCssClass("btnUpFolder");
                this.getForm(input).render(out);
            }
        } finally {                        
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "renderOpenParentLink");
            }
        }
    }

        /**
     * Set up folder js
     * @param a the anchor tag
     */
    protected void setUpFolderJS(AnchorTag a) {
        // An empty upFolderJS leaves whatever onclick generateAnchor or postAnchorGenerated
        // already set on the anchor.
        if (StringUtils.isNotEmpty(this.getStringValue(this.upFolderJS)))
            a.setAttribute("onclick", this.getStringValue(this.upFolderJS));
    }

    /**
     * Render the select folder drop down
     * @param out the markup outout
     */
    public void renderAncestorsSelector(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAncestorsSelector",out);
        }
        // When the root is named folder 20 and the save-report-privilege feature is unavailable,
        // or named folder 7 and publish is unavailable, and folder links exist, the root becomes
        // the first folder link. That switch changes both this transform's root and the folder
        // bean's object.
        if (((this.isNamedFolder(20) && 
                !this.isFeatureAvailable("save-report-privilege")) ||
            (this.isNamedFolder(7) && 
                !this.isFeatureAvailable("publish"))) && 
            this.getFolderLinkList() != null && 
            this.getFolderLinkList().size() > 0) {
            this.setFolderRoot((WebObjectInfo)this.getFolderLinkList().get(0));
            this.getFolderBean().setObjectInfo((WebObjectInfo)this.getFolderLinkList().get(0));
        }
        WebObjectInfo obj = this.getFolderRoot();
        SimpleList list = null;
        if (obj != null) {
            // The ancestors are read from the cached root field, which getFolderRoot has just
            // filled, so it holds the possibly replaced root.
            list = this._oi.getAncestors();
        }
        
        SelectTag select = this.getTagsFactory().newSelectTag();
        select.setAttribute("sty", "folderList");
        WebEvent selectEvent = this.getBrowseEvent();
        if (selectEvent != null) {
            // The select's id and CSS class are both the name of the browse event's argument 1001.
            select.setId(this.getArgumentName(
                    selectEvent, 
                    1001));
            select.setCssClass(this.getArgumentName(selectEvent, 
                    1001));
        }

        StringBuffer indentation = new StringBuffer("");
        // With renderLinksAncestors true, every non-hidden ancestor is shown. With it false and
        // folder links present, ancestors are skipped until the first one that is a folder link,
        // and that one and all later ones are shown.
        boolean firstFound = this.isTrue(this.renderLinksAncestors);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebFolder curObj;
                curObj = (WebFolder)list.item(i);

                // When the folder link list is null, the else branch turns showing on from the
                // first ancestor.
                if (!firstFound && this.getFolderLinkList() != null) {
                    if (isFolderLink(curObj))
                        firstFound = true;
                } else {
                    firstFound = true;
                }
                if (firstFound && !curObj.isHidden()) {
                    Tag ti = select.addOption();
                    this.setOptionProperties(curObj, indentation, ti);
                    // The indent grows by two non-breaking spaces after each shown ancestor. For
                    // example, three shown ancestors give indents of 0, 2 and 4, and the root
                    // option below gets 6.
                    indentation.append("&nbsp;&nbsp;");
                }
            }
        }
        // The root option is always added and marked selected. When there is no root, it stays an
        // empty selected option.
        Tag li = select.addOption();
        if (obj != null) {
            this.setOptionProperties(obj, indentation, li);  
        }
        li.setAttribute("selected","1");
        // render the folder links
        this.renderFolderLinkOptions(select.getContent());
        if (isDhtml()) {
            String js = this.getStringValue(this.levelChangeJS);
            if (StringUtils.isNotEmpty(js))
                select.setAttribute("onchange", js);
            select.render(out);
            // The script passes browse event ID 2001 to the object browser script under
            // objectBrowserTempEventName. The typeof guard skips it on pages where that global
            // object is missing.
            Tag script = this.getTagsFactory().newScriptTag();
            // The browse event id 2001 is handed to the object browser script through loadInit.
            // This only runs when the ralrerix object exists on the page.
            String jvs = "\nif (typeof(ralrerix) != 'undefined') loadInit('objectBrowserScript', 'objectBrowserTempEventName = \"" + 
                String.valueOf(2001) + "\";');";
            script.addTextChild(jvs);
            script.render(out);
        } else {
            // render the select box with an Html form
            String name = "";
        
            // In HTML the check image submits the browse event by its ID, or under an empty name
            // when the event is missing.
            if(getBrowseEvent() !=null)
                name = String.valueOf(getBrowseEvent().getID());
            
            InputTag inputForm = HTMLHelper.newInputImage(name, _imgCheck, "22", "21", 
                    this.getDescriptor(2104), this.newNamespaceEncoder());
            inputForm.setAttribute("align","absmiddle");
            
            // With renderForm, the select and the check image share one generated form. Otherwise
            // both are rendered bare inside the enclosing page form.
            if (this.isTrue(this.renderForm)) {
                Tag form = this.getForm(select);
                form.addChild(inputForm);
                form.render(out);
            } else {
                select.render(out);
                inputForm.render(out);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAncestorsSelector");
        }
    }

    /**
     * Render the search box
     * @param out the markup output
     */
    public void renderSearchBox(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchBox",out);
        }
        String searchName = null;
        // When a search is defined, its display name pre-fills the box so the current search stays
        // visible.
        if (this.getFolderBean().isSearchDefined())
            searchName = this.getFolderBean().getSearchObject().getDisplayName();
        String name = "";
        WebEvent evt = this.getSearchEvent();
        if (evt != null)
            name = this.getArgumentName(evt, 2008);
        InputTag input = 
            HTMLHelper.newInputText(name, (searchName != null) ? searchName : "", 
                    "", "", this.newNamespaceEncoder());
        input.setCssClass(this.cssFileSearch);
        if (StringUtils.isNotEmpty(this.getStringValue(this.searchBoxJS)))
            input.setAttribute("onkeydown", this.getStringValue(this.searchBoxJS));
        // In DHTML with a search event, onkeydown is set to checkForFormSubmit with the search
        // event ID. This step runs after the searchBoxJS step.
        if(this.isDhtml() && evt != null) {
            input.setAttribute("onkeydown","return checkForFormSubmit(this,'" + evt.getID() + "');");
        }
        input.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchBox");
        }
    }

    /**
     * Check if the folder links should be rendered
     * @return
     */
    public boolean shouldRenderFolderLinks() {
        // Returns true when the location is 2. Otherwise it returns false during a search, false
        // when the root differs from the matching root folder link or sits under any ancestor
        // while no link matches, and true in the remaining cases. Example: location 1, a link with
        // ID "X", a root with ID "X" and a system folder ID of 0 give true.
        if (this.getIntValue(this.folderLinksLocation) == 2) {
            return true;            
        } else {
            WebObjectInfo root = this.getFolderRoot();
            if (this.getFolderBean() != null &&  this.getFolderBean().isSearchDefined())
                return false;
            else if (root != null) {
                AppContext context = this.getAppContext();
                if (context != null && context.getPageManager() != null && 
                        context.getPageManager().getFolderLinkList() != null) {
                    // we first try to find a matching folder link object                    
                    FolderLink folderLink = context.getPageManager().
                        getFolderLinkList().getRootFolder(
                                this.getFodlerLinksContextId(), 
                                this.getProjectID());
                    if (folderLink != null) {
                        // try to match the root with the foler link id
                        if (StringUtils.isNotEmpty(folderLink.getId()) && 
                                !folderLink.getId().equals(root.getID())) {
                            return false;
                        }
                        // try to match the root with the folder link sys id
                        else if (folderLink.getSysFolderID() > 0) {
                            try {
                                String folderLinkOI =  this.getFolderBean().getSessionInfo().
                                    getFactory().getObjectSource().
                                    getFolderID(folderLink.getSysFolderID());
                                if (folderLinkOI.equals(root.getID())) {
                                    return true;
                                }
                                return false;
                            } catch (WebObjectsException e) {
                                // render the links when the folder cannot be resolved
                            }
                        }
                    } // try to check if any of the ancestors is a folder link
                    else if (root.getAncestors().size() > 0)
                        return false;
                }
            }
        }
        return true;
    }
    
    
    /**
     * Render the search section
     * @param out
     */
    public void renderSearchSection(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchSection",out);
        }
        
        Tag object = this.getTagsFactory().newDivTag();
        object.setCssClass("mstrSearchDiv");
        
        // Add searchBox  
        Tag tag = this.getTagsFactory().newSpanTag();
        tag.setAttribute("id", "name_label");
        tag.addTextChild(this.getDescriptor(538));        
        object.addChild(tag);        
        this.renderSearchBox(object.getContent());                    
        this.renderSearchButton(object.getContent());        
        this.renderClearSearch(object.getContent());
        
        // In HTML mode the section becomes its own form through getForm when renderForm is set.
        if (this.isDhtml()) {
            object.render(out);
        } else {
            this.getForm(object).render(out);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchSection");
        }
    }

    /**
     * Render the search button
     * @param out the markup out
     */
    public void renderSearchButton(MarkupOutput out) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchButton",out);
        }
        WebEvent searchEvent = this.getSearchEvent();
        String evtId = "";
        if (searchEvent != null)
            evtId = String.valueOf(searchEvent.getID());
        // The image input is named by the search event ID so that submitting it fires the search.
        // Its look comes from the mstrIcon classes on a blank image.
        InputTag inputTag = 
            HTMLHelper.newInputImage(evtId, 
                    this._imgBlank, "", "", 
                    this.getDescriptor(10), 
                    this.newNamespaceEncoder());   
        inputTag.setCssClass("mstrIcon-btn mstrIcon-btnFind");
        if (this.isDhtml())
            inputTag.setAttribute("onclick", this.getStringValue(this.searchJS));
        // The id "search" is fixed, so one browser per page keeps it unique.
        inputTag.setAttribute("id", "search");
        inputTag.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchButton");
        }
    }
    
    /**
     * Render the Clear Search Button
     * @param out
     */
    public void renderClearSearch(MarkupOutput out) {
        
   }
    
    /**
     * Get the folder links list
     * @return
     */
    public ArrayList getFolderLinkList() {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderLinkList");
        }
        if (this._folderLinkList == null) {
            // Fetched once per bean from the page manager by context ID and project ID. Unlike
            // shouldRenderFolderLinks, this needs a non-null app context and page manager.
            this._folderLinkList = 
                this.getAppContext().getPageManager().getFolderLinkList().getFolderObjects(
                        this.getFodlerLinksContextId(), this.getProjectID(), 
                        this.getAppContext(), this._bean);
        }
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderLinkList",_folderLinkList);
        }
        // Returns the same cached list each time until initializeTransform clears it.
        return this._folderLinkList;
    }

    /**
     * Get the root folder
     * @return
     */
    protected WebObjectInfo getFolderRoot() {
        
        
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderRoot");
        }
        // Only a null cache triggers a lookup. A failed lookup leaves it null, so the next call
        // tries again.
        if (this._oi == null) {
            try {
                if (this.getFolderBean() != null) {
                    // An active search with a non-empty search root makes that root, fetched with
                    // type 8 from the object source, the browser's root instead of the bean's
                    // folder.
                    if (this.getFolderBean().isSearchDefined() && 
                            StringUtils.isNotEmpty(this.getFolderBean().getSearchObject().getSearchRoot())) {
                        try {
                            this._oi = this.getFolderBean().getSessionInfo().
                                getFactory().getObjectSource().getObject(this.getFolderBean()
                                    .getSearchObject().getSearchRoot(), 
                                    8, true);
                        } catch (WebObjectsException e) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderRoot", e.getMessage(), e);
                        }
                    }else if (this.getFolderBean().getFolderObject() != null)
                        this._oi = this.getFolderBean().getFolderObject();
                }
            } catch (WebBeanException e1) {
                // A WebBeanException from the folder bean is logged and null is returned.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderRoot", e1.getMessage(), e1);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderRoot", _oi);
        }
        return this._oi;
    }
    
    /**
     * Sets the root folder
     * @param oi WebObjectInfo
     */
    protected void setFolderRoot(WebObjectInfo oi) {
        // Replaces the cached root. The search event, if already created, keeps the root ID it was
        // stamped with.
        this._oi = oi;
    }
    
    /**
     * Get the browse event
     * @return
     */
    protected WebEvent getBrowseEvent() {
        // Event 2001 is fetched from the bean once and cached. It may be null, and most callers
        // check for that.
        if (this._browseEvent == null) {
            this._browseEvent = this._bean.getWebEvent(2001);
        }
        return this._browseEvent;
    }     

    /**
     * Get the browse parent folder event
     * @return
     */
    protected WebEvent getBrowseParentFolderEvent() {
        // Event 2006 is cached the same way. initializeTransform does not reset this field.
        if (this._browseParentFolderEvent == null) {
            this._browseParentFolderEvent = this._bean.getWebEvent(2006);
        }
        return this._browseParentFolderEvent;
    }

    /**
     * Get the search event
     * @return
     */
    protected WebEvent getSearchEvent() {
        // The first creation stamps argument 2010 with the root ID at that moment. Later root
        // changes do not update it.
        if (this._searchEvent == null) {
            this._searchEvent = this._bean.getWebEvent(2003);
            if (this._searchEvent != null && this.getFolderRoot() != null)
                this._searchEvent.setArgumentValue(2010, this._oi.getID());
        }
        return this._searchEvent;
    }

    /**
     * Logging at FINE level only.
     */
    protected AnchorTag generateAnchor(WebEvent evt) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateAnchor",evt);
        }
        AnchorTag a = super.generateAnchor(evt);
        // With a null event, the onclick attribute of the anchor from the superclass is set to
        // null.
        if(evt != null) {
            super.generateAnchor(evt);        
        }
        else a.setAttribute("onclick", null);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateAnchor", a);
        }
        return a;
    }
    
    
    /**
     * The js ty attribute
     * @param oi the web object information
     * @return the "ty" attribute
     */
    protected String getJavascriptTyAttribute(WebObjectInfo oi) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getJavascriptTyAttribute",oi);
        }
        String typ = null;
        // The type decides first, and the subtype switch below runs only when the type left typ
        // null. Example: type 3 with subtype 256 misses the type 3 branches and gets "fi" from the
        // subtype switch.
        switch (oi.getType()) {
            case 12:
                typ = "a";
                break;
            case 10:
                typ = "pr"; 
                break;
            case 4:
                typ = "m"; 
                break;
            // Type 14 falls through into the type 48 case, so both get "fco".
            case 14:
                String tmp = "hi"; // we can ignore sub types on dimensions
                // fall through
            case 48:
                typ = "fco";
                break;
            case 8:
                typ = "f";
                break;
            case 3:
                int subType = oi.getSubType();
                if (subType == 769)
                    typ = "gp";
                else if (subType == 768)
                    typ = "g";
                else if (subType == 774)
                    typ = "gpgs";
                break;
        }
        // for types that are not identifies, we use the sub type            
        if (typ == null) {
            // A subtype not listed here leaves typ null, and renderNameInfo then omits the ty
            // attribute.
            switch (oi.getSubType()) {
                case 256:
                    typ = "fi";
                    break;
                case 257:
                    typ = "cg";
                    break;
                case 12032:
                    typ = "co";
                    break;
                case 5376:
                    typ = "af";
                    break;
                default:
                    break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getJavascriptTyAttribute", typ);
        }
        return typ;
    }    
    
    /**
     * Render the tool tip info for the object
     * @param oi the web object info
     * @return The object tool tip info
     */
    protected String getTooltipInfo(WebObjectInfo oi) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTooltipInfo",oi);
        }
        String newLineChar = "\r\n";
        String displayTypeTooltipText = this.getTooltipTitle(oi);
        // The superclass name is used, with the special folder description in its place for
        // subtype 2048 when one exists. Folder link display names do not apply here.
        String folderHL_showNAME = super.getObjectName(oi);
        if(oi.getSubType() == 2048){
            String nameShow = FolderNameHelper.getSpecialFolderNameDescription((WebFolder)oi, this._bean);
            if (nameShow != null){
                folderHL_showNAME = nameShow;
            }
            
        }
   
        // The result is the type title, two spaces and the name, then CRLF and the description
        // when that is non-empty. For example, "T", "N" and "D" give "T  N\r\nD".
        String toolTipInfo = displayTypeTooltipText + "  " + folderHL_showNAME;

        String toolTipOfObj = ShortcutHelper.getEffectiveDescription(this.getAppContext(), oi);
        
        if (StringUtils.isNotEmpty(toolTipOfObj)) {            
            toolTipInfo = toolTipInfo + newLineChar + toolTipOfObj;
        }        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTooltipInfo", toolTipInfo);
        }
        return toolTipInfo;
    }
    
    /**
     * Get the tool tip title (description) based on the type and subtype
     * @param oi the web object information
     * @return the tooltip title
     */
    protected String getTooltipTitle(WebObjectInfo oi) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTooltipTitle",oi);
        }
        // The switch uses the subtype from ShortcutHelper.getEffectiveSubType. Cases list both
        // small codes and subtype codes for the same descriptor.
        int subType = ShortcutHelper.getEffectiveSubType(oi);
        String displayTypeTooltipText = "";
    
        // A subtype matching no case gives an empty title, and the tooltip then starts with two
        // spaces.
        switch (subType) {
        
            case 3:
            case 768:
            case 769:
            case 774:
            case 4096:
            case 10496:
                displayTypeTooltipText = this.getDescriptor(1226);
                break;
        
            case 4:
            case 1024:
                displayTypeTooltipText = this.getDescriptor(2154);
                break;
            
            case 8:
            case 2048:
                displayTypeTooltipText = this.getDescriptor(2475);
                break;
                
            case 12:
            case 3072:
                displayTypeTooltipText = this.getDescriptor(2149);
                break;
                
            case 14:
            case 3584:
            case 3585:
            case 3586:
            case 3587:
                displayTypeTooltipText = this.getDescriptor(2529);
                break;
           
            case 47:
            case 12032:
                displayTypeTooltipText = this.getDescriptor(2155);
                break;
                
            case 256:
                displayTypeTooltipText = this.getDescriptor(2152);            
                break;
                      
            case 257:
                displayTypeTooltipText = this.getDescriptor(2150);
                break;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTooltipTitle", displayTypeTooltipText);
        }
        
        return displayTypeTooltipText;
    }

    /**
     * Get the folder link classes
     * @param obj the web object information
     * @return the css classes
     */
    protected String getFolderLinkClasses(WebObjectInfo obj)
    {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderLinkClasses");
        }
        String classes = null;
        // Only type 8 objects get classes, and any other type returns null. The named-folder
        // checks run in order and the first match wins.
        switch (obj.getType()) {
        case 8:
            try {
                WebFolder tmpFolder = (WebFolder)obj;
            if (tmpFolder.isNamedFolder(20))
                    classes = "fmr_sc";
                else if (tmpFolder.isNamedFolder(19))
                    classes = "fmo_sc";
                else if (tmpFolder.isNamedFolder(26))
                    classes = "fa_sc";
                else if (tmpFolder.isNamedFolder(31) ||
                    tmpFolder.isNamedFolder(28))
                    classes = "fh_sc";
                else if (tmpFolder.isNamedFolder(5))
                    classes = "fm_sc";
                else
                    classes = "f_sc";
            } catch (Exception e) { 
                // Any exception while testing the folder falls back to the plain "f_sc".
                classes = "f_sc";
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderLinkClasses", classes);
        }
        return classes;
    }
    
    /**
     * Get the name of the folder contents select box
     * @return
     */
    protected String getFolderContentsSelectNameHTML() {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderContentsSelectNameHTML");
        }
        // Returns an empty string when there is no browse event.
        String name = "";
        if (this.getBrowseEvent() != null) {
            name = this.getBrowseEvent().getArgumentName(1001);
        }        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderContentsSelectNameHTML", name);
        }
        return name;
    }
    
    /**
     * Get the project ID of the active session
     * @return the project ID, or an empty string
     */
    protected String getProjectID() {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getProjectID");
        }
        // Returns an empty string when there is no app context or when reading the project ID
        // throws.
        String projectID = "";
        AppContext context = this.getAppContext();
        if (context != null) {
            WebIServerSession session = context.getAppSessionManager().getActiveSession();
            try {
                projectID = session.getProjectID();
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID",e.getMessage(),e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID",e.getMessage(),e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getProjectID", projectID);
        }
        return projectID;
    }

    /**
     * Logging at FINE level only.
     */
    protected ArrayList getHiddenInputsEventList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getHiddenInputsEventList");
        }
        // The events are listed in the order browse, search, parent folder, and null ones are left
        // out. Calling this creates the search event, which stamps the current root ID on it.
        ArrayList events = new ArrayList();
        if (this.getBrowseEvent() != null)
            events.add(this.getBrowseEvent());
        if (this.getSearchEvent() != null)
            events.add(this.getSearchEvent());
        if (this.getBrowseParentFolderEvent() != null)
            events.add(this.getBrowseParentFolderEvent());
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getHiddenInputsEventList", events);
        }
        return events;
    }

    /**
     * Gets the folder links context constant.
     * @return int The folder links context constant
     */
    public int getFolderLinksContextId()
    {
        // Reads the contextID parameter as an integer.
        return this.getIntValue(this.contextID);
    }
    
    /**
     * Gets the Folder links context id.
     * @see getFolderLinksContextId
     * @return int The folder links context id
     * @deprecated Call getFolderLinksContextId instead
     */
    @Deprecated
    public int getFodlerLinksContextId()
    {
        // Delegates to getFolderLinksContextId.
        return this.getFolderLinksContextId();
    }

    /**
     * Get the attributes of a folder link
     * @param obj the web object info
     * @return the class, title and display unit type attributes
     */
    public Map getLinkAttributes(WebObjectInfo obj)
    {
        // The class entry is null for objects that are not type 8.
        Map map = new HashMap();
        map.put("class", this.getFolderLinkClasses(obj));
        map.put("title", this.getTooltipInfo(obj));
        // dss_ty carries the object's display unit type as a decimal string.
        map.put("dss_ty", String.valueOf(obj.getDisplayUnitType()));
        return map;
    }   
    
    /**
     * Logging at FINE level only.
     */
    public void renderLayeredIconInfo(MarkupOutput out
            , WebObjectInfo obj
            , boolean isLinkIcon) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLayeredIconInfo",new Object[]{out, obj});
        }
        Tag parent = this.getTagsFactory().newSpanTag();
        Tag child = this.getTagsFactory().newSpanTag();
       
        // For link icons, the folder link class replaces the superclass CSS name when
        // getFolderLinkClasses yields one.
        String css = getCssName(obj);
        if(isLinkIcon && getFolderLinkClasses(obj) != null) {
            css = getFolderLinkClasses(obj);                        
        }
        
        // Splits at the first underscore only. "fmr_sc" gives the parent "mstrIcon-lv
        // mstrIcon-lv-fmr" and a child with class "sc". A name with no underscore gives one part,
        // so the child span gets no class.
        String[] cssIcons = css.split("_", 2);
        parent.setCssClass("mstrIcon-lv mstrIcon-lv-" + cssIcons[0]);
        if (cssIcons.length > 1) {
            child.setCssClass(cssIcons[1]);
        }
        parent.addChild(child);
        parent.render(out);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLayeredIconInfo");
        }
    }
    
    /**
     * Sets the object's properties used by this transform on the option specified
     * @param oi WebObjectInfo
     * @param indentation StringBuffer
     * @param li Tag
     */
    private void setOptionProperties(WebObjectInfo oi, StringBuffer indentation, 
            Tag li) {
        // The option text is the indentation followed by the name, so the indent shows the depth
        // in the list. The title repeats the full name for hover text.
        li.addTextChild(indentation.toString());
        renderObjectName(li.getContent(), oi);
        li.setAttribute("value", oi.getID());
        li.setAttribute("title", getObjectName(oi));
    }
    
    /**
     * Get the root folder link if such exist
     * @return
     */
    private WebObjectInfo getRootLink() {
        // Only a found link is cached. When none exists, the lookup repeats on each call.
        if (this._rootFolderLink == null) {
            FolderLink folderLinkObj = this.getAppContext().getPageManager().
            getFolderLinkList().getRootFolder(
                    this.getFodlerLinksContextId(), this.getProjectID());
            if (folderLinkObj != null) {
                this._rootFolderLink = folderLinkObj.getWebFolderObject(getAppContext());
            }
        }    
        return _rootFolderLink;
    }
    
    /**
     * Check if the object is a folder link
     * @param oi
     * @return
     */
    private boolean isFolderLink(WebObjectInfo oi) {
        // Folder links are compared by ID with a linear scan. A null list means no object is a
        // folder link.
        boolean firstFound = false;
        if (this.getFolderLinkList() != null) {
            for (int j = 0; j < this.getFolderLinkList().size(); j++) {
                if (((WebObjectInfo)this.getFolderLinkList().get(j)).
                        getID().equals(oi.getID())) {
                    return true;
                }
            }
        }
        return firstFound;
    }
    
    /**
     * Wrap the content in a form when renderForm is set
     * @param content the content tag
     * @return the form, or the content itself
     */
    protected Tag getForm(Tag content) {
        // Logging at FINE level only.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getForm", content);
        }
        // Without renderForm, the content is returned as is, so callers can always render the
        // result.
        Tag form = content;
        if (this.isTrue(this.renderForm)) {
            // Each call builds a new form holding hidden event inputs followed by the content. In
            // HTML mode, every section that calls this becomes a separate form.
            form = 
                this.getEventManager().generateForm(this.getFolderBean(), this.isIFrameEnabled());
            this.renderHiddenInputs(form.getContent());
            form.addChild(content);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getForm", form);
        }
        return form;
    }

  
    /**
     * Has an empty body. The constructor calls it and only logs a failure.
     */
    private void jbInit() throws Exception {
    }

}
