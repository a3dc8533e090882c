/*
 * Renders a hierarchical prompt as an XHTML cart in which the user picks a hierarchy, then an
 * attribute of it, then moves attribute elements from an available list into a selected list, with
 * optional folder browsing, drilling to parent or child attributes, and a qualify pane for
 * expressions. processAvailableItems fills the shared fields _hierarchyList, _hierarchy,
 * _attributeList, _attribute, _elementList and _drillList. processHierarchicalSubFolders reads
 * _hierarchyList and builds the folder path, so it expects that list to be loaded first. The
 * render methods, driven by renderCart, only read this state, along with _selectedPane, which
 * initializePromptContent restores from the request. One CartExpression helper is shared by every
 * list, so each render method overwrites its properties before drawing.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppBeanErrorImpl;
import com.ralrerix.web.app.gui.CartElementFolder;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.DisplayUnitsVisitor;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds per-request state in fields that the processing methods fill and the render methods read,
 * so the render methods give sensible output only after processing has run on the same instance.
 */
public class PromptHierarchicalCartXHTMLTransform extends PromptExpressionCartXHTMLTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform";
    /**
     * The prompt's origin. When its display unit type is 14, the first entry of _hierarchyList is
     * taken as the hierarchy, and parserHierarchicalSubFolderCollection casts it to WebSearch to
     * find a search root.
     */
    protected WebObjectInfo _origin = null;
    /**
     * The hierarchy unit chosen from _hierarchyList. Later rendering uses its ID, type and name to
     * build the id~type~name hidden values.
     */
    protected WebDisplayUnit _hierarchy = null;
    /**
     * The attribute chosen from the hierarchy's children. It may be a WebAttribute or a
     * WebDimensionAttribute, and getElementSource and the access checks handle both.
     */
    protected WebDisplayUnit _attribute = null;
    /**
     * The units offered at the hierarchy level. Entries may be hierarchies (type 14) or folders
     * (type 8), and processHierarchicalSubFolders may replace the list with a folder's children.
     */
    protected WebDisplayUnits _hierarchyList = null;
    protected WebDisplayUnits _attributeList = null;
    /**
     * The elements of _attribute, or null when they were not fetched, for example when a search is
     * required and no pattern or filter was given. Many render branches test this field for null.
     */
    protected WebDisplayUnits _elementList = null;
    /**
     * Built by initializeDrillList from Vector.elements(). An Enumeration cannot be rewound, so
     * once it has been walked during rendering, a second pass over the same field yields nothing.
     */
    protected Enumeration _drillList = null;
    protected Enumeration _answers = null;

    /**
     * Pane codes. Other code compares _selectedPane with the literals 0 and 1, which match these
     * two values.
     */
    protected static final int PANE_SELECT = 0;
    protected static final int PANE_QUALIFY = 1;
    /**
     * The pane being shown. It defaults to the select pane and is restored from the request by
     * initializePromptContent when qualification is available.
     */
    protected int _selectedPane = 0;

    /**
     * Negative argument codes handled locally by getArgumentName. Any other code, such as 8215,
     * falls through to the base class.
     */
    protected static final int ARGUMENT_PANE_STATUS = -4;
    protected static final int ARGUMENT_PANE_SELECT = -3;
    protected static final int ARGUMENT_PANE_QUALIFY = -2;
    protected static final int ARGUMENT_ROOT_FOLDER_BROWSE_ID = -5;

    /**
     * Set by processHierarchicalSubFolders, and read together with _hierarchicalSubFolders to
     * decide whether the folder dropdown is drawn.
     */
    protected boolean _showHierarchicalSubFolders;
    /**
     * The ordered entries for the folder dropdown, each with its own indent: the root first, then
     * the root's child folders, with the current path inserted in place of the first ancestor.
     */
    private CartElements _hierarchicalSubFolders;
    /**
     * The id of the folder used as the browse root. It comes from the rootFolderBrowse_<position>
     * request key or from the prompt's original search root, and renderPromptHiddenInputs posts it
     * back.
     */
    private String _rootFolderId;

    /**
     * The one helper behind every list on the page. availableArgumentName, availableSize,
     * multiSelect and expandAttributeForms stay set between render calls, so each renderAvailable
     * call must be preceded by its own settings.
     */
    protected CartExpression _cartHelper;

    /**
     * The same text that renderElementList writes as the value of its placeholder option.
     */
    protected static final String NONE_VALUE = "-none-";

    /**
     * Read through isQualifyAvailable(), which also returns false for expression type 22. It gates
     * the Qualify tab and the restoring of the pane from the request.
     */
    public FormalParameter isQualifyAvailable = addFormalParameter("isQualifyAvailable", 4, Boolean.FALSE, "Whether to use qualification or not.");
    /**
     * When false, the attribute dropdown and its Go button are replaced by a hidden input carrying
     * the chosen attribute, and renderIncrementalFetch draws only a line break.
     */
    public FormalParameter showAttributeSelection = addFormalParameter("showAttributeSelection", 4, Boolean.TRUE, "Specifies whether or not to show or hide the Attribute Selection dropdown for hierarchical prompts.");
    /**
     * Created in the constructor under the request name attrSearchRequired and read by
     * isAttributeElementSearchRequired.
     */
    public FormalParameter attributeSearchRequired;
    /**
     * Read in renderHierarchyInformation, where it decides whether the hierarchy dropdown is drawn
     * when _hierarchyList has more than one entry.
     */
    public FormalParameter showEntryPointSelectBox = addFormalParameter("showEntryPointSelectBox", 4, Boolean.TRUE, "Specifies whether or not to show or hide the Attribute Selection dropdown for hierarchical prompts.");

    /**
     * Registers the attrSearchRequired parameter and marks all four parameters declared here as
     * USABLE so they can be set on the transform.
     */
    public PromptHierarchicalCartXHTMLTransform() {
        this.attributeSearchRequired = this.addFormalParameter("attrSearchRequired", 4, Boolean.FALSE, "Indicates whether or not a search is required for displaying attribute elements.");
        this.setAnnotation(this.isQualifyAvailable, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.showAttributeSelection, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.showEntryPointSelectBox, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.attributeSearchRequired, FormalParameterAnnotation.USABLE);
    }

    /**
     * Calls the base setup first, then overrides _globalCss, which renderCart appends to the CSS
     * prefix to form the class of the outermost div.
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeCss");
        }

        super.initializeCss();
        this._globalCss = "prmHierarchicalCart";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeCss");
        }

    }

    /**
     * Runs the base initialization, builds the folder list, and, only when qualification is
     * available, decides which pane to show from request keys.
     */
    public void initializePromptContent() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializePromptContent");
        }

        super.initializePromptContent();
        // Must run after the base call, because it reads _hierarchyList and _origin, which are
        // filled by processAvailableItems.
        this.processHierarchicalSubFolders();
        if (this.isQualifyAvailable()) {
            AppContext ctx = this.getPromptsAppContext();
            if (ctx != null) {
                RequestKeys requestKeys = ctx.getRequestKeys();
                if (requestKeys != null) {
                    // This is the paneStatus_<position> value written by renderPromptHiddenInput,
                    // so the pane shown last time carries over to the next post.
                    String sValue = requestKeys.getValue(this.getArgumentName(-4));
                    if (sValue != null) {
                        try {
                            this._selectedPane = Integer.parseInt(sValue);
                        } catch (NumberFormatException e) {
                            // A non-numeric value is only logged, and _selectedPane keeps whatever
                            // value it had.
                            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializePromptContent", sValue + " is not an integer. Replace the value of the " + this.getArgumentName(-4) + " argument: " + e.getMessage(), e);
                        }
                    }

                    // Any request key starting with useQualifyPane_<position> switches to the
                    // qualify pane, overriding the posted pane status.
                    Enumeration qualifyKeys = requestKeys.getKeyListByPrefix(this.getArgumentName(-2));
                    if (qualifyKeys != null && qualifyKeys.hasMoreElements()) {
                        this._selectedPane = 1;
                    }

                    // Checked after the qualify keys, so when keys for both tabs are present the
                    // select pane wins. For example, a posted paneStatus of 1 with a useSelectPane
                    // key gives pane 0.
                    Enumeration selectKeys = requestKeys.getKeyListByPrefix(this.getArgumentName(-3));
                    if (selectKeys != null && selectKeys.hasMoreElements()) {
                        this._selectedPane = 0;
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializePromptContent");
        }

    }

    /**
     * Returns true whatever list it is given.
     */
    @Deprecated
    protected boolean validateItemsList(SimpleList items) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "validateItemsList");
        }

        boolean ret = true;
        return ret;
    }

    /**
     * Accepts an item either as object info with access granted, or as a dimension attribute whose
     * underlying attribute has access. A null item gives false, and so does an item that matches
     * neither type.
     */
    protected boolean validateItemForDrillingList(WebDisplayUnit item) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "validateItemForDrillingList", item);
        }

        boolean ret = false;
        if (item != null) {
            if (item.isObjectInfo() && this.hasAccessGranted((WebObjectInfo)item)) {
                ret = true;
            } else if (item instanceof WebDimensionAttribute && this.hasAccessGranted(((WebDimensionAttribute)item).getAttribute())) {
                ret = true;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "validateItemForDrillingList", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Builds the drill dropdown only when _attribute is a WebDimensionAttribute; otherwise
     * _drillList keeps its previous value, which is null on a fresh instance. The list holds a
     * header labelled by descriptor 153, then the accessible children, then a header labelled by
     * descriptor 152, then the accessible parents.
     */
    public void initializeDrillList() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeDrillList");
        }

        if (this._attribute != null && this._attribute instanceof WebDimensionAttribute) {
            Vector drillingList = new Vector();
            WebDimensionAttribute attrib = (WebDimensionAttribute)this._attribute;
            SimpleList children = null;
            SimpleList parents = null;
            WebDisplayUnit selectedChild = null;
            WebDisplayUnit selectedParent = null;
            children = attrib.getChildren();
            if (children != null && children.size() > 0) {
                // The header wraps the first child, so it reports that child's ID and type but
                // shows the label text. It is added even if none of the children passes the access
                // check.
                drillingList.add(new DrillHeaderDisplayUnit((WebDisplayUnit)children.item(0), this.getDescriptor(153) + ":"));
                selectedChild = this.appendElementsToDrillingList(drillingList, children);
            }

            parents = attrib.getParents();
            if (parents != null && parents.size() > 0) {
                drillingList.add(new DrillHeaderDisplayUnit((WebDisplayUnit)parents.item(0), this.getDescriptor(152) + ":"));
                selectedParent = this.appendElementsToDrillingList(drillingList, parents);
                // A parent becomes the default drill target only when no child qualified. For
                // example, with no accessible children and parents P1 and P2 both accessible, P1's
                // wrapper is highlighted.
                if (selectedChild == null && selectedParent != null) {
                    selectedChild = selectedParent;
                }
            }

            if (selectedChild != null) {
                // On a DrillHeaderDisplayUnit this only sets its own flag, which marks the default
                // option in the dropdown.
                selectedChild.highlightUnit(false);
            }

            this._drillList = drillingList.elements();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeDrillList");
        }

    }

    /**
     * Wraps each element that passes validateItemForDrillingList in a DrillHeaderDisplayUnit with
     * no name override, so the option shows the element's own name. Returns the first wrapper
     * added, or null when none passed or either argument is null.
     */
    private WebDisplayUnit appendElementsToDrillingList(Vector drillingList, SimpleList elements) throws IndexOutOfBoundsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "appendElementsToDrillingList", new Object[]{drillingList, elements});
        }

        DrillHeaderDisplayUnit selectedElement = null;
        if (elements != null && drillingList != null) {
            for(int i = 0; i < elements.size(); ++i) {
                if (this.validateItemForDrillingList((WebDisplayUnit)elements.item(i))) {
                    DrillHeaderDisplayUnit elem = new DrillHeaderDisplayUnit((WebDisplayUnit)elements.item(i), (String)null);
                    drillingList.add(elem);
                    if (selectedElement == null) {
                        selectedElement = elem;
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "appendElementsToDrillingList", selectedElement);
        }

        return selectedElement;
    }

    /**
     * Configures the shared helper's search arguments and its incremental-fetch paging, based on
     * the element source of the current attribute.
     */
    public void initializeCart() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeCart");
        }

        super.initializeCart();
        this._cartHelper = this.getCartExpression();
        this._cartHelper.setProperty("searchArgumentName", this.getArgumentName(8203));
        this._cartHelper.setProperty("findArgumentName", this.getArgumentName(8213));
        this._cartHelper.setProperty("searchValue", this.getSearchPattern());
        IncrementalFetch incrementalFetch = (IncrementalFetch)this._cartHelper.getProperty("incrementalFetch");
        // Defaults used when there is no element source or no element list: block begin 1 and
        // total count -1.
        int miBlockBegin = 1;
        int miTotalCount = -1;
        // Passing null means the result is null unless _attribute is a WebAttribute or a
        // WebDimensionAttribute.
        WebElementSource elementSource = this.getElementSource((WebElementSource)null);
        if (elementSource != null) {
            miBlockBegin = elementSource.getBlockBegin();
        }

        if (this._elementList != null) {
            miTotalCount = this._elementList.getChildCount();
        }

        if (incrementalFetch != null) {
            incrementalFetch.setProperty("blockCount", this._blockCount);
            incrementalFetch.setProperty("blockBegin", miBlockBegin);
            incrementalFetch.setProperty("totalCount", miTotalCount);
            incrementalFetch.setProperty("blockBeginArg", this.getArgumentName(8204));
            incrementalFetch.setProperty("blockCountArg", this.getArgumentName(8205));
        }

        // Clears any double-click action; renderElementList sets the real argument list just
        // before drawing the element list.
        String[] dblClickArguments = new String[0];
        this._cartHelper.setProperty("addDblClickArgumentList", dblClickArguments);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "initializeCart");
        }

    }

    /**
     * Only prompts of type 3 take their block count from getAttrElemBlockCount; other prompt types
     * leave _blockCount unchanged.
     */
    protected void processIncrementalFetch() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processIncrementalFetch");
        }

        if (this.getPrompt().getWebPrompt().getPromptType() == 3) {
            this._blockCount = this.getAttrElemBlockCount();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processIncrementalFetch");
        }

    }

    /**
     * Decides whether folder browsing applies and, if so, fills _hierarchicalSubFolders, possibly
     * descending into a folder and replacing _hierarchyList with that folder's children.
     */
    protected void processHierarchicalSubFolders() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processHierarchicalSubFolders");
        }

        // Reset on every call, so the folder view appears only when the checks below pass again
        // for this request.
        this._showHierarchicalSubFolders = false;
        if (this.getPromptsAppContext() != null && this.getPromptsAppContext().getRequestKeys() != null) {
            // Reads the root folder id posted by renderPromptHiddenInputs in an earlier round
            // trip.
            this._rootFolderId = this.getPromptsAppContext().getRequestKeys().getValue(this.getArgumentName(-5));
        }

        // Folder mode applies when the hierarchy list holds any folders or a non-empty root id was
        // posted. When the root id is null, the first half of this condition must have held, so
        // _hierarchyList is non-null in the block below.
        if (this._hierarchyList != null && this._hierarchyList.getFolderCount() > 0 || this._rootFolderId != null && this._rootFolderId.length() > 0) {
            this._showHierarchicalSubFolders = true;
            this._hierarchicalSubFolders = new CartElements();
            if (this._rootFolderId == null) {
                // With no posted root, the prompt's original search root becomes the browse root.
                this._rootFolderId = this.getPrompt().getOriginalSearchRoot();
                int iProjectHierarchies = 0;
                // Applies when the list holds no type 14 units but is not empty, meaning it holds
                // only other units such as folders. The code then picks the first highlighted
                // item, or failing that the first non-highlighted item, and descends into it if it
                // is a folder.
                if (this._hierarchyList.getObjectCount(14) == 0 && this._hierarchyList.getChildCount() > 0) {
                    WebDisplayUnit firstHighlightedItem = this.getFirstHighlightedItem(this._hierarchyList);
                    if (firstHighlightedItem == null) {
                        firstHighlightedItem = this.getFirstNonHighlightedItem(this._hierarchyList);
                    }

                    if (firstHighlightedItem != null && firstHighlightedItem.getDisplayUnitType() == 8) {
                        WebFolder firstHighlightedFolder = (WebFolder)firstHighlightedItem;
                        firstHighlightedFolder.addDetails(true);
                        // Builds event 8018 with the folder's value in argument 8225 at this
                        // prompt's position and the position in argument 8201, then replays it on
                        // the prompts bean as a request. A WebException is only logged.
                        WebEvent searchCurrentFolder = this.getPromptsBean().getWebEvent(8018);
                        if (searchCurrentFolder != null) {
                            CartElementFolder rootFolder = new CartElementFolder();
                            rootFolder.setIndentString("&nbsp;");
                            rootFolder.parseFolder(firstHighlightedFolder);
                            int iPosition = this.getPrompt().getPromptPosition();
                            searchCurrentFolder.setArgumentValue(8225, iPosition, rootFolder.getValue());
                            searchCurrentFolder.setArgumentValue(8201, String.valueOf(iPosition));

                            try {
                                this.getPromptsBean().handleRequest(new StringRequestKeys(searchCurrentFolder.getURLParameters()));
                            } catch (WebException e) {
                                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processHierarchicalSubFolders", "(" + e.getErrorCode() + ") Error handling request on the PromptsBean: " + e.getMessage());
                            }
                        }

                        // Runs whether or not the event exists: the list shown below the folder
                        // dropdown becomes the contents of that folder.
                        this._hierarchyList = firstHighlightedFolder.getChildUnits();
                    }
                }
            }

            // The root entry always comes first, at indent 0, selected, and named by descriptor
            // 3152 rather than by the folder's own name.
            if (this._rootFolderId != null) {
                CartElementFolder rootFolder = new CartElementFolder();
                rootFolder.setIndentString("&nbsp;");
                rootFolder.setId(this._rootFolderId);
                rootFolder.setIsSelected(true);
                rootFolder.setIndent(0);
                rootFolder.setName(this.getDescriptor(3152));
                this._hierarchicalSubFolders.add(rootFolder);
            }

            try {
                // Folder entries below the root start at indent 1. If the walk fails, the error is
                // logged and whatever entries were already added are kept.
                this.parserHierarchicalSubFolderCollection(this._hierarchyList, 1);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processHierarchicalSubFolders", "(" + e.getErrorCode() + ") Error while processing collection of hierarchies: " + e.getMessage());
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processHierarchicalSubFolders");
        }

    }

    /**
     * Builds the indented folder dropdown. It gathers the folders in elements, finds their parent
     * (or loads the search root), builds a path from below the root down to that parent, and then
     * lists the root's child folders with the path put in place of the child it starts from. For
     * example, with ancestors R then A, the parent folder B, subfolders S1 and S2, and root id R,
     * the entries are Z(1) for another child of R, then A(1), B(2, selected), S1(3) and S2(3).
     */
    public void parserHierarchicalSubFolderCollection(WebDisplayUnits elements, int indent) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "parserHierarchicalSubFolderCollection");
        }

        Vector subFolders = new Vector();
        WebFolder elementFolder = null;
        WebFolder selectedFolder = null;

        int i;
        // Each folder in the list is converted now, but its indent is set later, once the depth of
        // the path above it is known.
        for(i = 0; i < elements.size(); ++i) {
            WebDisplayUnit element = (WebDisplayUnit)elements.get(i);
            if (element.getDisplayUnitType() == 8) {
                WebFolder folder = (WebFolder)element;
                CartElementFolder cartElementFolder = new CartElementFolder();
                cartElementFolder.setIndentString("&nbsp;");
                cartElementFolder.parseFolder(folder);
                subFolders.add(cartElementFolder);
                // The parent of the first folder found that has a parent becomes the current
                // folder. The code assumes all folders in the list share that parent.
                if (elementFolder == null && folder.getParent() != null) {
                    elementFolder = folder.getParent();
                }
            }
        }

        // When no folder in the list reports a parent, for example because the list holds no
        // folders, the search root of _origin is loaded as the current folder. This requires
        // _origin to be a WebSearch, or the cast fails.
        if (elementFolder == null) {
            WebObjectSource objectSource = this.getPromptsBean().getSessionInfo().getFactory().getObjectSource();
            if (objectSource != null) {
                WebSearch historyList = (WebSearch)this._origin;
                String rootId = historyList.getSearchRoot();
                if (rootId != null && rootId.length() > 0) {
                    // The block count and flags are set on the shared object source before the
                    // fetch, and the folder's own block count is cleared before its details are
                    // added.
                    objectSource.setBlockCount(0);
                    objectSource.setFlags(268435458);
                    elementFolder = (WebFolder)objectSource.getObject(rootId, 8);
                    elementFolder.setBlockCount(0);
                    elementFolder.addDetails(true);
                }
            }
        }

        WebFolder root = null;
        WebFolder firstAncestor = null;
        Vector cartHierarchicalSubFolders = new Vector();
        if (elementFolder != null && elementFolder.getAncestors() != null) {
            boolean rootHasBeenFound = false;
            SimpleList ancestors = elementFolder.getAncestors();
            root = elementFolder;

            // Ancestors are added only after the entry whose id equals _rootFolderId has been
            // seen, each one indented one level deeper than the last. This relies on the ancestor
            // list running from the top of the tree downward.
            for(i = 0; i < ancestors.size(); ++i) {
                WebFolder ancestor = (WebFolder)ancestors.item(i);
                if (rootHasBeenFound) {
                    if (firstAncestor == null) {
                        firstAncestor = ancestor;
                    }

                    CartElementFolder ancestorParsed = new CartElementFolder();
                    ancestorParsed.setIndentString("&nbsp;");
                    ancestorParsed.parseFolder(ancestor);
                    ancestorParsed.setIndent(indent);
                    ++indent;
                    cartHierarchicalSubFolders.add(ancestorParsed);
                }

                String ancestorId = ancestor.getID();
                // The matching ancestor becomes the root, whose children are listed below. If no
                // ancestor matches, the root stays the current folder itself.
                if (ancestorId.equals(this._rootFolderId)) {
                    root = ancestor;
                    rootHasBeenFound = true;
                }
            }

            // When no ancestor follows the root, the path begins at the current folder, so that
            // folder is the child the path replaces.
            if (firstAncestor == null) {
                firstAncestor = elementFolder;
            }
        }

        // The current folder gets its own selected entry unless it is the root, which
        // processHierarchicalSubFolders has already added at indent 0.
        if (elementFolder != null && !elementFolder.getID().equals(this._rootFolderId)) {
            CartElementFolder elementFolderParsed = new CartElementFolder();
            elementFolderParsed.setIndentString("&nbsp;");
            elementFolderParsed.parseFolder(elementFolder);
            elementFolderParsed.setIndent(indent);
            elementFolderParsed.setIsSelected(true);
            ++indent;
            cartHierarchicalSubFolders.add(elementFolderParsed);
        }

        // The folders from the original list sit one level below the current folder.
        for(i = 0; i < subFolders.size(); ++i) {
            CartElementFolder subFolderParsed = (CartElementFolder)subFolders.get(i);
            subFolderParsed.setIndent(indent);
            cartHierarchicalSubFolders.add(subFolderParsed);
        }

        // The root's children are fetched only if the root was not already highlighted. If it was
        // highlighted, children stays null and nothing beyond the root entry is added.
        if (root != null) {
            WebDisplayUnits children = null;
            if (!root.isHighlighted()) {
                root.highlightUnit(true);
                children = root.getChildUnits();
            }

            if (children != null) {
                for(i = 0; i < children.getChildCount(); ++i) {
                    WebDisplayUnit child = (WebDisplayUnit)children.get(i);
                    if (child.getDisplayUnitType() == 8) {
                        // firstAncestor is always set whenever root is non-null, since both are
                        // assigned in the same block above.
                        if (!((WebFolder)child).getID().equals(firstAncestor.getID())) {
                            CartElementFolder folderParsed = new CartElementFolder();
                            folderParsed.setIndentString("&nbsp;");
                            folderParsed.parseFolder((WebFolder)child);
                            folderParsed.setIndent(1);
                            this._hierarchicalSubFolders.add(folderParsed);
                        } else {
                            // The whole path list is spliced in where the first ancestor would
                            // appear, so the branch leading to the current folder is shown
                            // expanded and its siblings stay at indent 1.
                            for(int j = 0; j < cartHierarchicalSubFolders.size(); ++j) {
                                this._hierarchicalSubFolders.add((CartElementFolder)cartHierarchicalSubFolders.get(j));
                            }
                        }
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "parserHierarchicalSubFolderCollection");
        }

    }

    /**
     * Loads the hierarchy, attribute and element state for the select pane. It picks a hierarchy,
     * highlights it to load its attributes, picks an attribute, fetches its elements if allowed,
     * and builds the drill list. The display helper's defaults are applied at the end whatever
     * path was taken.
     */
    protected void processAvailableItems() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processAvailableItems");
        }

        WebExpressionPrompt prompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
        WebDisplayHelper displayHelper = this.getDisplayHelper();
        WebDefaultDisplaySettings ds = displayHelper.getDefaultDisplaySettings();
        // Default selection is turned off only in DHTML mode with items kept in the cart; in every
        // other case it is on.
        if (this.isDhtmlMode() && this.isItemKeptInCartAvailable()) {
            ds.setUseDefaultSelection(false);
        } else {
            ds.setUseDefaultSelection(true);
        }

        // Automatic highlighting is turned off, so the only units highlighted are the ones this
        // method chooses below.
        ds.setUseDefaultHighlighting(false);
        ds.setUseDetailedHighlighting(false);
        this._hierarchyList = displayHelper.getAvailableDisplayUnits();
        this._origin = prompt.getOrigin();
        // For a hierarchy origin, the first entry is used directly. Otherwise the first
        // highlighted entry with access is used, which may be null.
        if (this._origin.getDisplayUnitType() == 14) {
            this._hierarchy = this._hierarchyList.get(0);
        } else {
            this._hierarchy = this.getFirstHighlightedItem(this._hierarchyList);
        }

        // With no hierarchy chosen, only the first available entry is highlighted. _attributeList
        // stays null, which makes the render methods show disabled controls.
        if (this._hierarchy == null) {
            WebDisplayUnit firstAvailable = this.getFirstNonHighlightedItem(this._hierarchyList);
            if (firstAvailable != null) {
                firstAvailable.highlightUnit(false);
            }
        } else {
            this._hierarchy.highlightUnit(true);
            this._attributeList = this._hierarchy.getChildUnits();
            // Attribute choice falls back in order: an already highlighted one, then a
            // non-highlighted entry point, then the first non-highlighted one. That last step
            // returns index 0 when nothing else qualifies.
            if (this._attributeList.size() > 0) {
                this._attribute = this.getFirstHighlightedItem(this._attributeList);
                if (this._attribute == null) {
                    this._attribute = this.getFirstNonHighlightedEntryPoint(this._attributeList);
                }

                if (this._attribute == null) {
                    this._attribute = this.getFirstNonHighlightedItem(this._attributeList);
                }

                // The same access rule as validateItemForDrillingList. An attribute that fails it
                // leaves _elementList null and builds no drill list.
                if (this._attribute != null && (this._attribute.isObjectInfo() && this.hasAccessGranted((WebObjectInfo)this._attribute) || this._attribute instanceof WebDimensionAttribute && this.hasAccessGranted(((WebDimensionAttribute)this._attribute).getAttribute()))) {
                    WebElementSource es = this.getElementSource((WebElementSource)null);
                    if (es != null) {
                        es.setBlockCount(this._blockCount);
                    }

                    // A locked attribute may have its block count lowered to its lock limit before
                    // any elements are fetched.
                    if (this.isLocked(this._attribute)) {
                        this.adjustBlockCount(es);
                    }

                    // When a search is required, elements are fetched only if the attribute has a
                    // dirty user filter or a search pattern was given. For example, with no filter
                    // and an empty pattern, the attribute is only highlighted, _elementList stays
                    // null, and renderElementList shows search hints instead of elements.
                    if (this.isAttributeElementSearchRequired()) {
                        if (this.hasUserFilter(this.getDimensionAttribute(this._attribute)) || StringUtils.isNotEmpty(this.getSearchPattern())) {
                            this.fetchAttributeElements();
                        } else {
                            this._attribute.highlightUnit(false);
                        }
                    } else {
                        this.fetchAttributeElements();
                    }

                    // The first fetched element is highlighted as the default.
                    if (this._elementList != null && this._elementList.size() > 0) {
                        this._elementList.get(0).highlightUnit(false);
                    }

                    // Runs only when an accessible attribute was chosen, so _drillList is built
                    // from the same _attribute the elements came from.
                    this.initializeDrillList();
                }
            }
        }

        // A NullPointerException thrown while applying the settings is logged, and processing
        // carries on.
        try {
            displayHelper.applyDefaultDisplaySettings();
        } catch (NullPointerException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processAvailableItems", e.getMessage(), e);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "processAvailableItems");
        }

    }

    /**
     * Returns the element source of _attribute, reaching through to the underlying attribute for a
     * dimension attribute. For a null attribute or any other type, the argument is returned
     * unchanged.
     */
    private WebElementSource getElementSource(WebElementSource elementSource) {
        if (this._attribute instanceof WebAttribute) {
            elementSource = ((WebAttribute)this._attribute).getElementSource();
        } else if (this._attribute instanceof WebDimensionAttribute) {
            elementSource = ((WebDimensionAttribute)this._attribute).getAttribute().getElementSource();
        }

        return elementSource;
    }

    /**
     * Highlighting the attribute loads its elements. On failure the error is logged and attached
     * to the prompt as validation info, then rethrown, so processAvailableItems stops before the
     * drill list is built.
     */
    private void fetchAttributeElements() throws WebObjectsException {
        try {
            this._attribute.highlightUnit(true);
            this._elementList = this._attribute.getChildUnits();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "fetchAttributeElements", "(" + e.getErrorCode() + ") Error while retrieving the list of available items: " + e.getMessage());
            WebAppBeanErrorImpl beanError = new WebAppBeanErrorImpl(e);
            this.getPrompt().setValidationInfo(beanError);
            throw e;
        }
    }

    /**
     * Only lock type 3 applies, and only when the limit is below the current block count. For
     * example, with _blockCount 50 and a lock limit of 20, both the element source and _blockCount
     * become 20; a null source leaves both unchanged.
     */
    private void adjustBlockCount(WebElementSource es) {
        WebDimensionAttribute attribute = this.getDimensionAttribute(this._attribute);
        if (attribute != null && attribute.getLockType() == 3) {
            int iLockLimit = attribute.getLockLimit();
            if (es != null && iLockLimit < this._blockCount) {
                es.setBlockCount(iLockLimit);
                this._blockCount = iLockLimit;
            }
        }

    }

    /**
     * True only when the attribute has a filter with an expression holding at least one
     * sub-expression and the filter is dirty. A null at any step gives false.
     */
    private boolean hasUserFilter(WebDimensionAttribute wAttribute) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "hasUserFilter", new Object[]{wAttribute});
        }

        boolean ret = false;
        if (wAttribute != null && wAttribute.getFilter() != null && wAttribute.getFilter().getExpression() != null && wAttribute.getFilter().getExpression().getSubExpressionCount() > 0 && wAttribute.getFilter().isDirty()) {
            ret = true;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "hasUserFilter", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * For expression type 5, a node is simple only if it is an operator node of type 4 with
     * function 22. For any other type, the node is complex unless qualification is available, in
     * which case the base class decides. For example, with qualification off every non-type-5 node
     * counts as complex.
     */
    protected boolean isNodeComplex(WebNode node) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isNodeComplex", new Object[]{node});
        }

        boolean ret = true;
        switch (node.getExpressionType()) {
            case 5:
                if (node.getNodeType() == 4 && ((WebOperatorNode)node).getFunction() == 22) {
                    ret = false;
                }
                break;
            default:
                if (this.isQualifyAvailable()) {
                    ret = super.isNodeComplex(node);
                }
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isNodeComplex", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Always returns true, so a selection list is always reported as available.
     */
    public boolean areThereAvailableSelections() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "areThereAvailableSelections");
        }

        boolean bRet = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "areThereAvailableSelections", Boolean.valueOf(bRet));
        }

        return bRet;
    }

    /**
     * Returns true, so renderCart always draws the hierarchy section.
     */
    public boolean isHierarchyInformationVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isHierarchyInformationVisible");
        }

        boolean ret = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isHierarchyInformationVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Returns true, so renderCart always draws the Select/Qualify tabs.
     */
    public boolean isButtonTabControlVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isButtonTabControlVisible");
        }

        boolean ret = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isButtonTabControlVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Returns true, so renderCart always draws the attribute section.
     */
    public boolean isAttributeInformationVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isAttributeInformationVisible");
        }

        boolean ret = true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isAttributeInformationVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Reads the attrSearchRequired parameter. processAvailableItems uses it to withhold elements
     * until a search or filter exists.
     */
    public boolean isAttributeElementSearchRequired() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isAttributeElementSearchRequired");
        }

        boolean ret = this.isTrue(this.attributeSearchRequired);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isAttributeElementSearchRequired", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Search is drawn only in the select pane, with an attribute list loaded and searchAvailable
     * set, when the attribute allows search and is not locked against it.
     */
    public boolean isSearchVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isSearchVisible");
        }

        boolean ret = false;
        ret = this._attributeList != null && this._selectedPane != 1 && this.isTrue(this.searchAvailable) && this.isSearchPossible(this._attribute) && !this.isLockedForSearch(this._attribute);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isSearchVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * The drill column is drawn in the select pane whenever an attribute list exists.
     * renderDrillInformation still draws nothing unless elements and a drill list are present.
     */
    public boolean isDrillVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isDrillVisible");
        }

        boolean ret = false;
        ret = this._attributeList != null && this._selectedPane != 1;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isDrillVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * The operator and value inputs appear only in the qualify pane, and never for expression type
     * 22.
     */
    public boolean isExpressionVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isExpressionVisible");
        }

        boolean ret = false;
        ret = this._selectedPane == 1 && !this.isSAPExpression();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isExpressionVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Re-reads the posted root id instead of using _rootFolderId, so a posted id makes the folder
     * section visible even when no folder entries were built.
     */
    public boolean isFolderInformationVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isFolderInformationVisible");
        }

        boolean ret = false;
        String rootFolderId = null;
        if (this.getPromptsAppContext() != null && this.getPromptsAppContext().getRequestKeys() != null) {
            rootFolderId = this.getPromptsAppContext().getRequestKeys().getValue(this.getArgumentName(-5));
        }

        // && binds tighter than ||, so this is (folder mode with at least one entry) or (a root id
        // was posted).
        ret = this._showHierarchicalSubFolders && this._hierarchicalSubFolders != null && this._hierarchicalSubFolders.size() > 0 || rootFolderId != null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isFolderInformationVisible", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Maps the local negative codes to names suffixed with the prompt position. For example, code
     * -4 at position 2 gives "paneStatus_2", and any code not listed is resolved by the base
     * class.
     */
    protected String getArgumentName(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getArgumentName", String.valueOf(type));
        }

        String ret = null;
        switch (type) {
            case -5:
                ret = "rootFolderBrowse_" + this.getPrompt().getPromptPosition();
                break;
            case -4:
                ret = "paneStatus_" + this.getPrompt().getPromptPosition();
                break;
            case -3:
                ret = "useSelectPane_" + this.getPrompt().getPromptPosition();
                break;
            case -2:
                ret = "useQualifyPane_" + this.getPrompt().getPromptPosition();
                break;
            default:
                ret = super.getArgumentName(type);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getArgumentName", ret);
        }

        return ret;
    }

    protected String getAttributeFormattedValue(WebDisplayUnit item) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAttributeFormattedValue", item);
        }

        // The value has the form id~type~name, with only the name HTML-encoded. For example, an
        // item with id A1, type 12 and name "X&Y" yields "A1~12~X&amp;Y".
        StringBuffer values = new StringBuffer();
        String dataType = "";
        String itemName = HTMLHelper.encode(item.getDisplayName());
        values.append(item.getID()).append("~").append(item.getDisplayUnitType()).append("~").append(itemName);
        String ret = values.toString();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAttributeFormattedValue", ret);
        }

        return ret;
    }

    /**
     * Removes every entry that is not a hierarchy (type 14). After each removal the index and the
     * end are both stepped back, so the entry that shifts into that slot is checked too. For
     * example, folder, hierarchy, folder becomes hierarchy alone.
     */
    protected void cleanHierarchyList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "cleanHierarchyList");
        }

        int end = this._hierarchyList.size();

        for(int i = 0; i < end; ++i) {
            WebDisplayUnit item = this._hierarchyList.get(i);
            if (item.getDisplayUnitType() != 14) {
                this._hierarchyList.remove(i);
                --i;
                --end;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "cleanHierarchyList");
        }

    }

    protected String getErrorMessage(WebBeanError error) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getErrorMessage", error);
        }

        String message = "";

        try {
            AppContext ctx = this.getPromptsAppContext();
            String searchArgumentName = this.getArgumentName(8213);
            if (ctx == null || ctx.getRequestKeys() == null || searchArgumentName == null || searchArgumentName.length() <= 0) {
                return super.getErrorMessage(error);
            }

            if (ctx.getRequestKeys().getValue(searchArgumentName + ".x") == null) {
                return super.getErrorMessage(error);
            }

            switch (error.getErrorCode()) {
                case -2147205034:
                    message = this.getDescriptor(4484);
                    break;
                default:
                    message = this.getDescriptor(716);
            }

            if (this._elementList != null) {
                this._elementList.clear();
            }

            return message;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getErrorMessage", message);
            }

        }

    }

    /**
     * Enumerates the hierarchy-level list. It returns null when processAvailableItems has not
     * loaded it.
     */
    protected Enumeration getAvailableItems() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAvailableItems");
        }

        Enumeration availableItems = null;
        WebDisplayUnits items = this.getAvailableDisplayUnits();
        if (items != null) {
            availableItems = items.elements();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAvailableItems", availableItems);
        }

        return availableItems;
    }

    public WebDisplayUnits getAvailableDisplayUnits() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAvailableDisplayUnits");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAvailableDisplayUnits", this._hierarchyList);
        }

        return this._hierarchyList;
    }

    /**
     * Only objects of type 12 are checked; for them, bit 1 of the access mask must be set. For
     * example, type 12 with access 0 gives false, type 12 with access 3 gives true, and any other
     * type, or null, gives true.
     */
    protected boolean hasAccessGranted(WebObjectInfo item) {
        boolean ret = true;
        if (item != null && item.getType() == 12 && (item.getAccessGranted() & 1) == 0) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the first highlighted unit whose object info has access. For a dimension attribute
     * the underlying attribute is checked, and units that are neither kind are skipped. Returns
     * null when none qualifies.
     */
    public WebDisplayUnit getFirstHighlightedItem(WebDisplayUnits items) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstHighlightedItem", new Object[]{items});
        }

        WebDisplayUnit val = null;
        Enumeration enumeration = items.elements();

        while(enumeration.hasMoreElements()) {
            WebDisplayUnit item = (WebDisplayUnit)enumeration.nextElement();
            WebObjectInfo objectInfo = null;
            if (item != null && item.isHighlighted()) {
                if (item instanceof WebDimensionAttribute) {
                    objectInfo = ((WebDimensionAttribute)item).getAttribute();
                } else if (item.isObjectInfo()) {
                    objectInfo = (WebObjectInfo)item;
                }

                if (objectInfo != null && this.hasAccessGranted(objectInfo)) {
                    val = item;
                    break;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstHighlightedItem", val);
        }

        return val;
    }

    /**
     * Looks only at highlightable dimension attributes. It returns the first one that is not
     * highlighted, has access and is marked as an entry point, or null.
     */
    public WebDisplayUnit getFirstNonHighlightedEntryPoint(WebDisplayUnits items) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstNonHighlightedEntryPoint", new Object[]{items});
        }

        WebDisplayUnit val = null;
        WebObjectInfo objectInfo = null;
        Enumeration enumeration = items.elements();

        while(enumeration.hasMoreElements()) {
            WebDisplayUnit item = (WebDisplayUnit)enumeration.nextElement();
            if (item != null && item instanceof WebDimensionAttribute && item.canHighlight()) {
                WebDimensionAttribute dAtt = (WebDimensionAttribute)item;
                if (!dAtt.isHighlighted() && this.hasAccessGranted(dAtt.getAttribute()) && dAtt.isEntryPoint()) {
                    val = item;
                    break;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstNonHighlightedEntryPoint", val);
        }

        return val;
    }

    /**
     * Returns the first unit that is not highlighted, not locked, can be highlighted and has
     * accessible object info. If none matches, the first entry is returned even though it failed
     * these checks, so the result is null only for an empty list or a null first entry.
     */
    public WebDisplayUnit getFirstNonHighlightedItem(WebDisplayUnits items) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstNonHighlightedItem", new Object[]{items});
        }

        WebDisplayUnit val = null;
        Enumeration enumeration = items.elements();

        while(enumeration.hasMoreElements()) {
            WebDisplayUnit item = (WebDisplayUnit)enumeration.nextElement();
            WebObjectInfo objectInfo = null;
            if (item instanceof WebDimensionAttribute) {
                objectInfo = ((WebDimensionAttribute)item).getAttribute();
            } else if (item.isObjectInfo()) {
                objectInfo = (WebObjectInfo)item;
            }

            if (!item.isHighlighted() && !this.isLocked(item) && item.canHighlight() && objectInfo != null && this.hasAccessGranted(objectInfo)) {
                val = item;
                break;
            }
        }

        if (val == null && items.size() > 0 && items.get(0) != null) {
            val = items.get(0);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getFirstNonHighlightedItem", val);
        }

        return val;
    }

    /**
     * Returns the shared helper, which is null until initializeCart has run.
     */
    public CartExpression getCartHelper() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getCartHelper");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getCartHelper", this._cartHelper);
        }

        return this._cartHelper;
    }

    public WebDisplayUnits getHierarchyAttributeList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getHierarchyAttributeList");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getHierarchyAttributeList", this._attributeList);
        }

        return this._attributeList;
    }

    public WebDisplayUnit getSelectedAttribute() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getSelectedAttribute");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getSelectedAttribute", this._attribute);
        }

        return this._attribute;
    }

    public WebDisplayUnits getAttributeElementList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAttributeElementList");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getAttributeElementList", this._elementList);
        }

        return this._elementList;
    }

    public Enumeration getDrillList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getDrillList");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "getDrillList", this._drillList);
        }

        return this._drillList;
    }

    /**
     * Adds the pane status and, when known, the root folder id to the base hidden inputs. On the
     * next post these are read back by initializePromptContent and processHierarchicalSubFolders.
     */
    public void renderPromptHiddenInputs(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptHiddenInputs", output);
        }

        super.renderPromptHiddenInputs(output);
        this.renderPromptHiddenInput(output);
        if (this._rootFolderId != null) {
            InputTag rootFolderIdPostdata = HTMLHelper.newInputHidden(this.getArgumentName(-5), this._rootFolderId, this.newNamespaceEncoder());
            rootFolderIdPostdata.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptHiddenInputs");
        }

    }

    /**
     * Posts the current pane number under paneStatus_<position> so the pane survives the round
     * trip.
     */
    public void renderPromptHiddenInput(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptHiddenInput", output);
        }

        HTMLHelper.newInputHidden(this.getArgumentName(-4), String.valueOf(this._selectedPane), this.newNamespaceEncoder()).render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptHiddenInput");
        }

    }

    /**
     * Fills _rootFolderId from the request when it was not set earlier. This assumes the app
     * context and its request keys are present.
     */
    public void renderPromptSummary(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptSummary", output);
        }

        super.renderPromptSummary(output);
        if (this._rootFolderId == null) {
            this._rootFolderId = this.getPromptsAppContext().getRequestKeys().getValue(this.getArgumentName(-5));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderPromptSummary");
        }

    }

    /**
     * Paging controls are drawn only when attribute selection is shown and elements exist;
     * otherwise a line break holds the space.
     */
    public void renderIncrementalFetch(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderIncrementalFetch", output);
        }

        if (this.isTrue(this.showAttributeSelection) && this._elementList != null && !this._elementList.isEmpty()) {
            if (this._cartHelper != null) {
                this._cartHelper.renderIncrementalFetch(output);
            }
        } else {
            output.append("<BR>");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderIncrementalFetch");
        }

    }

    /**
     * Draws the hierarchy chooser, either as a single-select dropdown with a Go button or as
     * hidden inputs carrying the chosen hierarchy, and then adds the hidden inputs that always
     * identify the current hierarchy.
     */
    public void renderHierarchyInformation(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderHierarchyInformation", output);
        }

        String submitArgumentName = this.getArgumentName(8239);
        this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8219));
        this._cartHelper.setProperty("availableSize", 1);
        this._cartHelper.setProperty("multiSelect", Boolean.FALSE);
        this._cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
        Vector hierarchyUnits = new Vector();

        int i;
        WebDisplayUnit unit;
        // Only type 14 units are offered in the dropdown, even though the size checks below count
        // every entry in the list.
        for(i = 0; i < this._hierarchyList.size(); ++i) {
            unit = this._hierarchyList.get(i);
            if (unit != null && unit.getDisplayUnitType() == 14) {
                hierarchyUnits.add(unit);
            }
        }

        // The dropdown is drawn when the entry-point box is enabled and the list has more than one
        // entry, or when it has exactly one entry and either no attributes were loaded or the
        // folder view is visible. For example, a single hierarchy with attributes and no folder
        // view gives only a hidden input.
        if (this.isTrue(this.showEntryPointSelectBox) && this._hierarchyList.size() > 1 || this._hierarchyList.size() == 1 && (this._attributeList == null || this.isFolderInformationVisible())) {
            this.renderLabel(output, 2529, this.getArgumentName(8219));
            this._cartHelper.renderAvailable(output, hierarchyUnits.elements());
            InputTag submitButtonTag = HTMLHelper.newInputSubmit(submitArgumentName, this.getDescriptor(110), this.newNamespaceEncoder());
            submitButtonTag.setCssClass(this._cssPrefix + "mstrButton");
            submitButtonTag.render(output);
        } else {
            Enumeration units = hierarchyUnits.elements();
            WebDimension hierarchyFound = null;
            // Without a chosen hierarchy, the first type 14 unit is used, unless a highlighted one
            // appears later in the list, in which case that one is used.
            if (this._hierarchy == null) {
                while (units.hasMoreElements()) {
                    unit = (WebDisplayUnit)units.nextElement();
                    if (unit.getDisplayUnitType() == 14) {
                        if (hierarchyFound == null) {
                            hierarchyFound = (WebDimension)unit;
                        }

                        if (unit.isHighlighted()) {
                            hierarchyFound = (WebDimension)unit;
                            break;
                        }
                    }
                }
            } else {
                hierarchyFound = (WebDimension)this._hierarchy;
            }

            if (hierarchyFound != null) {
                // Uses the same id~type~name layout as the other hierarchy values, so the posted
                // value is read the same way whichever input produced it.
                String hierarchyValue = hierarchyFound.getID() + "~" + hierarchyFound.getDisplayUnitType() + "~" + hierarchyFound.getDisplayName();
                InputTag hierarchyPostdata = HTMLHelper.newInputHidden(this.getArgumentName(8219), hierarchyValue, this.newNamespaceEncoder());
                hierarchyPostdata.render(output);
            }
        }

        // Argument 8232 always carries the current hierarchy. For a hierarchy origin, argument
        // 8219 is posted as well, since no dropdown value may exist for it.
        if (this._hierarchy != null) {
            InputTag webEvent = HTMLHelper.newInputHidden(this.getArgumentName(8232), this._hierarchy.getID() + "~" + this._hierarchy.getDisplayUnitType() + "~" + this._hierarchy.getDisplayName(), this.newNamespaceEncoder());
            webEvent.render(output);
            if (this._origin.getDisplayUnitType() == 14) {
                InputTag hierarchyPostdata = HTMLHelper.newInputHidden(this.getArgumentName(8219), this._hierarchy.getID() + "~" + this._hierarchy.getDisplayUnitType() + "~" + this._hierarchy.getDisplayName(), this.newNamespaceEncoder());
                hierarchyPostdata.render(output);
            }
        } else if (this.isDhtmlMode() && this._hierarchyList.getChildCount() == 0) {
            InputTag hierarchyPostdata = HTMLHelper.newInputHidden(this.getArgumentName(8219), "", this.newNamespaceEncoder());
            hierarchyPostdata.render(output);
        } else if (this.getPromptsBean().getOutputFormat() == 4) {
            this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8215));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderHierarchyInformation");
        }

    }

    /**
     * Draws a disabled single-row select showing descriptor 3180, used when no attribute list
     * exists.
     */
    public void renderAttributeInformationDisabled(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformationDisabled", output);
        }

        this.renderLabel(output, this.getDescriptor(518) + ":", this.getArgumentName(8202));
        Tag attribute = this.getTagsFactory().newTag("select");
        attribute.setId(this.getArgumentName(8202));
        attribute.setAttribute("size", "1");
        Tag empty = attribute.addChild("option");
        empty.addTextChild(this.getDescriptor(3180));
        attribute.setAttribute("disabled", "true");
        attribute.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformationDisabled");
        }

    }

    /**
     * In the qualify pane the list posts under argument 8229 and expands attribute forms using the
     * prompt's displayed forms; in the select pane it posts under argument 8202 without expanding
     * them.
     */
    public void renderAttributeInformationList(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformationList", output);
        }

        String attributeArgumentName = "";
        Boolean expandForms = false;
        if (this._selectedPane == 1) {
            attributeArgumentName = this.getArgumentName(8229);
            expandForms = true;
            WebExpressionPrompt prompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
            if (prompt != null) {
                this._cartHelper.setProperty("expandAttributeFormsType", prompt.getDisplayedForms());
            }
        } else {
            attributeArgumentName = this.getArgumentName(8202);
        }

        this._cartHelper.setProperty("availableArgumentName", attributeArgumentName);
        this._cartHelper.setProperty("availableSize", 1);
        this._cartHelper.setProperty("multiSelect", Boolean.FALSE);
        this._cartHelper.setProperty("expandAttributeForms", expandForms);
        this.renderLabel(output, this.getDescriptor(518) + ":", attributeArgumentName);
        // Only attributes with access are offered, using the same rule as
        // validateItemForDrillingList.
        Enumeration filteredAttributes = this.filterAttributesList(this._attributeList);
        this._cartHelper.renderAvailable(output, filteredAttributes);
        // After drawing in output format 4, the available argument name is pointed back at the
        // element list name.
        if (this.getPromptsBean().getOutputFormat() == 4) {
            this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8215));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformationList");
        }

    }

    /**
     * Keeps each non-null unit that is accessible object info, or a dimension attribute with an
     * accessible underlying attribute, in its original order. The outer loop runs only once, and a
     * null list gives an empty enumeration.
     */
    protected Enumeration filterAttributesList(WebDisplayUnits attributes) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "filterAttributesList", attributes);
        }

        Vector attributesFiltered = new Vector();
        if (attributes != null) {
            Enumeration attributesList = attributes.elements();

            while(true) {
                while(attributesList.hasMoreElements()) {
                    WebDisplayUnit item = (WebDisplayUnit)attributesList.nextElement();
                    if (item != null) {
                        if (item.isObjectInfo() && this.hasAccessGranted((WebObjectInfo)item)) {
                            attributesFiltered.add(item);
                        } else if (item instanceof WebDimensionAttribute && this.hasAccessGranted(((WebDimensionAttribute)item).getAttribute())) {
                            attributesFiltered.add(item);
                        }
                    }
                }
                break;
            }
        }

        Enumeration ret = attributesFiltered.elements();
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "filterAttributesList", ret);
        }

        return ret;
    }

    /**
     * Chooses one form for the attribute control, checked in order: disabled when no list exists,
     * an empty notice for an empty list, a plain dropdown in the qualify pane, a dropdown with a
     * Go button when attribute selection is shown, and otherwise a hidden 8202 input holding the
     * encoded attribute value.
     */
    public void renderAttributeInformation(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformation", output);
        }

        boolean existsAttributeList = this._attributeList != null;
        if (!existsAttributeList) {
            this.renderAttributeInformationDisabled(output);
        } else if (this._attributeList.size() == 0) {
            this.renderEmptyAttributeList(output);
        } else if (this._selectedPane == 1) {
            this.renderAttributeInformationList(output);
        } else if (this.isTrue(this.showAttributeSelection)) {
            this.renderAttributeInformationList(output);
            InputTag searchList = HTMLHelper.newInputSubmit(this.getArgumentName(8221), this.getDescriptor(110), this.newNamespaceEncoder());
            searchList.setCssClass(this._cssPrefix + "mstrButton");
            searchList.render(output);
        } else {
            InputTag firstAttributeId = HTMLHelper.newInputHidden(this.getArgumentName(8202), this.getAttributeFormattedValue(this._attribute), this.newNamespaceEncoder());
            firstAttributeId.render(output);
        }

        // Argument 8233 always carries the current attribute, whatever form the control took.
        if (this._attribute != null) {
            InputTag firstAttributeName = HTMLHelper.newInputHidden(this.getArgumentName(8233), this._attribute.getID() + "~" + this._attribute.getDisplayUnitType() + "~" + this._attribute.getDisplayName(), this.newNamespaceEncoder());
            firstAttributeName.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAttributeInformation");
        }

    }

    /**
     * Draws the Qualify tab before the Select tab. With no attribute list, both are disabled
     * buttons, and Qualify is drawn even if qualification is off. Otherwise the current tab is a
     * plain button styled btnSelected and the other is a submit styled btn. For example, in pane 0
     * with qualification on, Select is the plain button and Qualify submits.
     */
    public void renderButtonTabControl(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderButtonTabControl", output);
        }

        boolean isQualifyAvailable = this.isQualifyAvailable();
        boolean existsAttributeList = this._attributeList != null;
        InputTag qualifyTag = null;
        InputTag selectTag = this.getTagsFactory().newInputTag();
        if (!existsAttributeList) {
            selectTag.setType("button");
            selectTag.setCssClass(this._cssPrefix + "btnDisabled");
            selectTag.setAttribute("disabled", "true");
            selectTag.setValue(this.getDescriptor(547));
            qualifyTag = this.getTagsFactory().newInputButtonTag();
            qualifyTag.setCssClass(this._cssPrefix + "btnDisabled");
            qualifyTag.setAttribute("disabled", "true");
            qualifyTag.setValue(this.getDescriptor(546));
        } else {
            selectTag.setValue(this.getDescriptor(547));
            selectTag.setId(this.newNamespaceEncoder().encodeName(this.getArgumentName(-3)));
            // When qualification is off, Select is always the plain selected button, whatever the
            // pane number.
            if (this._selectedPane != 0 && isQualifyAvailable) {
                selectTag.setType("submit");
                selectTag.setCssClass(this._cssPrefix + "btn");
            } else {
                selectTag.setType("button");
                selectTag.setCssClass(this._cssPrefix + "btnSelected");
            }

            if (isQualifyAvailable) {
                qualifyTag = this.getTagsFactory().newInputTag();
                qualifyTag.setValue(this.getDescriptor(546));
                qualifyTag.setId(this.newNamespaceEncoder().encodeName(this.getArgumentName(-2)));
                if (this._selectedPane == 1) {
                    qualifyTag.setType("button");
                    qualifyTag.setCssClass(this._cssPrefix + "btnSelected");
                } else {
                    qualifyTag.setType("submit");
                    qualifyTag.setCssClass(this._cssPrefix + "btn");
                }
            }
        }

        if (qualifyTag != null) {
            qualifyTag.render(output);
        }

        selectTag.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderButtonTabControl");
        }

    }

    /**
     * Builds the whole layout as a tag tree and renders it once at the end. The first column holds
     * the folder, hierarchy, tab, attribute and search sections. The second holds the available
     * list with its header, the qualify inputs, the add and remove buttons, the selected list, the
     * extras and a spacer. The drill column is added to the outer div after the second column.
     */
    public void renderCart(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderCart", output);
        }

        Tag mainDiv = this.getTagsFactory().newDivTag();
        mainDiv.setCssClass(this._cssPrefix + this._globalCss);
        Tag leftDiv = this.getTagsFactory().newDivTag();
        mainDiv.addChild(leftDiv);
        leftDiv.setCssClass(this._cssPrefix + "cart");
        Tag availableDiv = leftDiv.addChild("div");
        availableDiv.setIsClosedRequired(true);
        availableDiv.setCssClass(this._cssPrefix + "available");
        Tag mstrBrowserDiv = availableDiv.addChild("div");
        mstrBrowserDiv.setCssClass(this._cssPrefix + "mstrBrowser");
        mstrBrowserDiv.setIsClosedRequired(true);
        if (this.isFolderInformationVisible()) {
            Tag folderDiv = mstrBrowserDiv.addChild("div");
            folderDiv.setIsClosedRequired(true);
            folderDiv.setCssClass(this._cssPrefix + "folder");
            this.renderFolderInformation(folderDiv.getContent());
        }

        if (this.isHierarchyInformationVisible()) {
            Tag hierarchyDiv = mstrBrowserDiv.addChild("div");
            hierarchyDiv.setIsClosedRequired(true);
            hierarchyDiv.setCssClass(this._cssPrefix + "hierarchies");
            this.renderHierarchyInformation(hierarchyDiv.getContent());
        }

        if (this.isButtonTabControlVisible()) {
            Tag tabDiv = mstrBrowserDiv.addChild("div");
            tabDiv.setIsClosedRequired(true);
            tabDiv.setCssClass(this._cssPrefix + "tabs");
            this.renderButtonTabControl(tabDiv.getContent());
        }

        if (this.isAttributeInformationVisible()) {
            Tag attributesDiv = mstrBrowserDiv.addChild("div");
            attributesDiv.setIsClosedRequired(true);
            attributesDiv.setCssClass(this._cssPrefix + "attributes");
            this.renderAttributeInformation(attributesDiv.getContent());
        }

        if (this.isSearchVisible()) {
            Tag searchDiv = mstrBrowserDiv.addChild("div");
            searchDiv.setIsClosedRequired(true);
            searchDiv.setCssClass(this._cssPrefix + "search");
            this._cartHelper.renderSearch(searchDiv.getContent());
        }

        // The variable is reused for the second column. The first column's tag stays attached to
        // mainDiv.
        leftDiv = this.getTagsFactory().newDivTag();
        mainDiv.addChild(leftDiv);
        leftDiv.setCssClass(this._cssPrefix + "cart");
        availableDiv = leftDiv.addChild("div");
        availableDiv.setIsClosedRequired(true);
        availableDiv.setCssClass(this._cssPrefix + "available-Hierarchical");
        Tag listHeadingDiv = availableDiv.addChild("div");
        listHeadingDiv.setIsClosedRequired(true);
        listHeadingDiv.setCssClass(this._cssPrefix + "listHeader");
        this.renderAvailableHeaderContent(listHeadingDiv.getContent());
        mstrBrowserDiv = availableDiv.addChild("div");
        mstrBrowserDiv.setIsClosedRequired(true);
        mstrBrowserDiv.setCssClass(this._cssPrefix + "mstrBrowser");
        Tag selectBoxDiv = mstrBrowserDiv.addChild("div");
        selectBoxDiv.setIsClosedRequired(true);
        selectBoxDiv.setCssClass(this._cssPrefix + "list");
        this.renderAvailable(selectBoxDiv.getContent());
        if (this.isExpressionVisible()) {
            Tag operatorDiv = mstrBrowserDiv.addChild("div");
            operatorDiv.setIsClosedRequired(true);
            operatorDiv.setCssClass(this._cssPrefix + "operator");
            // Operator and value labels come from properties of the helper, which are set outside
            // this class.
            this.renderLabel(operatorDiv.getContent(), (String)this._cartHelper.getProperty("operatorLabel"), (String)this._cartHelper.getProperty("operatorArgumentName"));
            this.renderOperators(operatorDiv.getContent());
            Tag qualificationInputDiv = mstrBrowserDiv.addChild("div");
            qualificationInputDiv.setIsClosedRequired(true);
            qualificationInputDiv.setCssClass(this._cssPrefix + "value");
            this.renderLabel(qualificationInputDiv.getContent(), (String)this._cartHelper.getProperty("inputLabel"), (String)this._cartHelper.getProperty("inputArgumentName"));
            this.renderQualificationInputBox(qualificationInputDiv.getContent());
        }

        Tag buttonsDiv = leftDiv.addChild("div");
        buttonsDiv.setIsClosedRequired(true);
        buttonsDiv.setCssClass(this._cssPrefix + "buttons");
        this.renderAdd(buttonsDiv.getContent());
        this.renderRemove(buttonsDiv.getContent());
        Tag selectedDiv = leftDiv.addChild("div");
        selectedDiv.setIsClosedRequired(true);
        selectedDiv.setCssClass(this._cssPrefix + "selected-Hierarchical");
        listHeadingDiv = selectedDiv.addChild("div");
        listHeadingDiv.setIsClosedRequired(true);
        listHeadingDiv.setCssClass(this._cssPrefix + "listHeader");
        this.renderLabel(listHeadingDiv.getContent(), this.getDescriptor(3488), (String)null);
        mstrBrowserDiv = selectedDiv.addChild("div");
        mstrBrowserDiv.setIsClosedRequired(true);
        mstrBrowserDiv.setCssClass(this._cssPrefix + "mstrBrowser");
        selectBoxDiv = mstrBrowserDiv.addChild("div");
        selectBoxDiv.setIsClosedRequired(true);
        selectBoxDiv.setCssClass(this._cssPrefix + "list");
        this.renderSelected(selectBoxDiv.getContent());
        // The drill column goes directly under mainDiv, so it follows the second column. The
        // extras and spacer added afterwards still go into the second column through leftDiv.
        if (this.isDrillVisible()) {
            Tag drillCartDiv = this.getTagsFactory().newDivTag();
            mainDiv.addChild(drillCartDiv);
            drillCartDiv.setCssClass(this._cssPrefix + "cart");
            availableDiv = drillCartDiv.addChild("div");
            availableDiv.setIsClosedRequired(true);
            availableDiv.setCssClass(this._cssPrefix + "available-Hierarchical");
            mstrBrowserDiv = availableDiv.addChild("div");
            mstrBrowserDiv.setIsClosedRequired(true);
            mstrBrowserDiv.setCssClass(this._cssPrefix + "mstrBrowser");
            Tag drillDiv = mstrBrowserDiv.addChild("div");
            drillDiv.setIsClosedRequired(true);
            drillDiv.setCssClass(this._cssPrefix + "drill");
            this.renderDrillInformation(drillDiv.getContent());
        }

        buttonsDiv = leftDiv.addChild("div");
        buttonsDiv.setIsClosedRequired(true);
        buttonsDiv.setCssClass(this._cssPrefix + "extras");
        this.renderMatch(buttonsDiv.getContent());
        Tag clearDiv = leftDiv.addChild("div");
        clearDiv.setIsClosedRequired(true);
        clearDiv.setCssClass(this._cssPrefix + "mstrSpacer");
        mainDiv.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderCart");
        }

    }

    /**
     * Labels the operator control with the text and argument name stored on the helper.
     */
    public void renderOperatorLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderOperatorLabel", output);
        }

        this.renderLabel(output, (String)this._cartHelper.getProperty("operatorLabel"), (String)this._cartHelper.getProperty("operatorArgumentName"));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderOperatorLabel");
        }

    }

    /**
     * Labels the qualification value input with the text and argument name stored on the helper.
     */
    public void renderInputLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderInputLabel", output);
        }

        this.renderLabel(output, (String)this._cartHelper.getProperty("inputLabel"), (String)this._cartHelper.getProperty("inputArgumentName"));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderInputLabel");
        }

    }

    /**
     * Behaves the same as renderSearch.
     */
    @Deprecated
    public void rederSearch(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "rederSearch", output);
        }

        this._cartHelper.renderSearch(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "rederSearch");
        }

    }

    /**
     * Delegates to the helper, which uses the search argument names and value set in
     * initializeCart.
     */
    public void renderSearch(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderSearch", output);
        }

        this._cartHelper.renderSearch(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderSearch");
        }

    }

    /**
     * In the qualify pane the header is left empty; otherwise it shows the available label
     * (descriptor 3487) and the paging controls.
     */
    public void renderAvailableHeaderContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAvailableHeaderContent", output);
        }

        if (this._selectedPane != 1) {
            this.renderLabel(output, this.getDescriptor(3487), (String)null);
            this.renderIncrementalFetch(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAvailableHeaderContent");
        }

    }

    /**
     * The element list appears only outside the qualify pane, leaving that area to the operator
     * and value inputs.
     */
    public void renderAvailable(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAvailable", output);
        }

        if (this._selectedPane != 1) {
            this.renderElementList(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAvailable");
        }

    }

    /**
     * Draws a disabled select showing descriptor 554, sized from availableSize, used when the
     * hierarchy has no attributes.
     */
    public void renderEmptyAttributeList(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderEmptyAttributeList", output);
        }

        this.renderLabel(output, this.getDescriptor(518) + ":", (String)null);
        Tag attribute = this.getTagsFactory().newTag("select");
        attribute.setAttribute("size", this.availableSize.getValue().toString());
        Tag empty = attribute.addChild("option");
        empty.addTextChild(this.getDescriptor(554));
        attribute.setAttribute("disabled", "true");
        attribute.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderEmptyAttributeList");
        }

    }

    /**
     * With no elements, draws a disabled select holding hints: descriptors 552 and 553 when the
     * attribute can be searched, descriptors 960 and 961 when it is locked, and otherwise a single
     * -none- option carrying the element list's id. With elements, draws the multi-select list
     * through the helper.
     */
    public void renderElementList(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderElementList", output);
        }

        if (this._elementList == null) {
            Tag selectTag = this.getTagsFactory().newTag("select");
            selectTag.setAttribute("size", this.availableSize.getValue().toString());
            selectTag.setAttribute("disabled", "true");
            selectTag.setIsClosedRequired(true);
            Tag defaultOption = null;
            if (this._attributeList != null && this._hierarchyList != null) {
                if (this.isSearchPossible(this._attribute) && !this.isLockedForSearch(this._attribute)) {
                    Tag allOption = selectTag.addChild("option");
                    allOption.addTextChild(this.getDescriptor(552));
                    defaultOption = selectTag.addChild("option");
                    defaultOption.addTextChild(this.getDescriptor(553));
                } else if (this.isLocked(this._attribute)) {
                    Tag allOption = selectTag.addChild("option");
                    allOption.addTextChild(this.getDescriptor(960));
                    defaultOption = selectTag.addChild("option");
                    defaultOption.addTextChild(this.getDescriptor(961));
                }
            }

            if (defaultOption == null) {
                selectTag.setId(this.getArgumentName(8215));
                Tag noneOption = selectTag.addChild("option");
                noneOption.setAttribute("value", "-none-");
                noneOption.addTextChild("--- " + this.getDescriptor(512) + " ---");
            }

            selectTag.render(output);
        } else {
            this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8215));
            this._cartHelper.setProperty("availableSize", this.availableSize.getValue());
            this._cartHelper.setProperty("multiSelect", Boolean.TRUE);
            this._cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
            // The first entry names the script function and the rest are its arguments: the quoted
            // available, selected and attribute argument names, the quoted prompt position, the
            // inverse of the items-kept-in-cart flag, and the quoted drill argument name. For
            // example, at position 2 the fifth entry is '2'.
            String[] dblClickArguments = new String[]{"AddItemsbyListObjectForHI", "'" + this.getArgumentName(8215) + "'", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8202) + "'", "'" + this.getPrompt().getPromptPosition() + "'", this.isItemKeptInCartAvailable() ? "false" : "true", "'" + this.getArgumentName(8220) + "'"};
            this._cartHelper.setProperty("addDblClickArgumentList", dblClickArguments);
            this._cartHelper.renderAvailable(output, this._elementList.elements());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderElementList");
        }

    }

    /**
     * Draws the drill label, the drill dropdown and a Go button posting under argument 8220, but
     * only when both elements and a drill list exist.
     */
    public void renderDrillInformation(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderDrillInformation", output);
        }

        if (this._elementList != null && this._drillList != null) {
            String drillArgName = this.getArgumentName(8220);
            this.renderLabel(output, this.getDescriptor(183) + ":", this.getArgumentName(8227));
            this.renderElementListDrillInformation(output);
            InputTag drillButton = HTMLHelper.newInputSubmit(drillArgName, this.getDescriptor(110), this.newNamespaceEncoder());
            drillButton.setCssClass(this._cssPrefix + "mstrButton");
            drillButton.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderDrillInformation");
        }

    }

    /**
     * True when the element list is non-empty and not every element is selected. For example, 5
     * elements with 2 selected gives true.
     */
    @Deprecated
    public boolean isDrillButtonEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isDrillButtonEnabled");
        }

        boolean ret = false;
        if (this._elementList != null && !this._elementList.isEmpty() && this._elementList.getSelectedCount() < this._elementList.size()) {
            ret = true;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isDrillButtonEnabled", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * Draws the drill list as a single-select dropdown named by argument 8227 with no double-click
     * action. This walks _drillList, which can be enumerated only once.
     */
    public void renderElementListDrillInformation(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderElementListDrillInformation", output);
        }

        if (this._elementList != null && this._drillList != null) {
            this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8227));
            this._cartHelper.setProperty("availableSize", 1);
            this._cartHelper.setProperty("multiSelect", Boolean.FALSE);
            this._cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
            String[] dblClickArguments = new String[0];
            this._cartHelper.setProperty("addDblClickArgumentList", dblClickArguments);
            this._cartHelper.renderAvailable(output, this._drillList);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderElementListDrillInformation");
        }

    }

    /**
     * Draws the indented folder dropdown under argument 8225 and a Go button under argument 8226.
     * Its CSS class has no prefix, unlike the other buttons.
     */
    public void renderFolderInformation(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderFolderInformation", output);
        }

        if (this._showHierarchicalSubFolders && this._hierarchicalSubFolders != null) {
            String folderArgumentName = this.getArgumentName(8225);
            this.renderLabel(output, this.getDescriptor(3177), folderArgumentName);
            this._cartHelper.setProperty("availableSize", 1);
            this._cartHelper.setProperty("multiSelect", Boolean.FALSE);
            this._cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
            this._cartHelper.setProperty("availableArgumentName", folderArgumentName);
            this._cartHelper.renderAvailable(output, this._hierarchicalSubFolders);
            InputTag autoDrillButton = HTMLHelper.newInputSubmit(this.getArgumentName(8226), this.getDescriptor(110), this.newNamespaceEncoder());
            autoDrillButton.setCssClass("mstrButton");
            autoDrillButton.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderFolderInformation");
        }

    }

    /**
     * Configures the selected list's double-click removal. The qualify version has seven entries,
     * with the qualify argument given twice; the list version has eight, ending with the drill
     * argument name.
     */
    public void renderSelected(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderSelected", output);
        }

        String itemKeptInCartAvailable = this.isItemKeptInCartAvailable() ? "false" : "true";
        String[] removeArguments;
        if (this._selectedPane == 1) {
            removeArguments = new String[]{"RemoveItemsbyListObjectForHIInQual", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8222) + "'", "'" + this.getArgumentName(8222) + "'", "'" + this.getPrompt().getPromptPosition() + "'", "true", itemKeptInCartAvailable};
        } else {
            removeArguments = new String[]{"RemoveItemsbyListObjectForHIInList", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8215) + "'", "'" + this.getArgumentName(8202) + "'", "'" + this.getPrompt().getPromptPosition() + "'", "true", itemKeptInCartAvailable, "'" + this.getArgumentName(8220) + "'"};
        }

        this._cartHelper.setProperty("removeDblClickArgumentList", removeArguments);
        this._cartHelper.setProperty("selectedArgumentName", this.getArgumentName(8216));
        this._cartHelper.setProperty("selectedSize", this.selectedSize.getValue());
        this._cartHelper.setProperty("multiSelect", Boolean.TRUE);
        this._cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
        this._cartHelper.renderSelected(output, this.getSelectedItems());
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderSelected");
        }

    }

    /**
     * In the qualify pane, the add button calls the expression variant with the qualify,
     * expression and list names. With no elements it shows a static arrow image. Otherwise it uses
     * the same arguments as the element list's double-click.
     */
    public void renderAdd(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAdd", output);
        }

        String[] addArguments;
        if (this._selectedPane == 1) {
            addArguments = new String[]{"AddItemsbyListObjectForExpression", "'" + this.getArgumentName(8229) + "'", "'" + this.getArgumentName(8222) + "'", "'" + this.getArgumentName(8215) + "'", "'" + this.getArgumentName(8216) + "'", "'" + this.getPrompt().getPromptPosition() + "'"};
            this._cartHelper.setProperty("addArgumentList", addArguments);
            this._cartHelper.renderAdd(output);
        } else if (this._elementList == null) {
            ImageTag blank = HTMLHelper.newImageTag(this._imgBlank, null, null, this.getDescriptor(537));
            blank.setCssClass("mstrIcon-btn mstrIcon-btnArrowRight");
            blank.render(output);
        } else {
            addArguments = new String[]{"AddItemsbyListObjectForHI", "'" + this.getArgumentName(8215) + "'", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8202) + "'", "'" + this.getPrompt().getPromptPosition() + "'", this.isItemKeptInCartAvailable() ? "false" : "true", "'" + this.getArgumentName(8220) + "'"};
            this._cartHelper.setProperty("addArgumentList", addArguments);
            this._cartHelper.renderAdd(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderAdd");
        }

    }

    /**
     * Sets both the click and the double-click removal to the same pane-specific argument list as
     * renderSelected, and also resets the helper's available and selected argument names.
     */
    public void renderRemove(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderRemove", output);
        }

        this._cartHelper.setProperty("availableArgumentName", this.getArgumentName(8215));
        this._cartHelper.setProperty("selectedArgumentName", this.getArgumentName(8216));
        String itemKeptInCartAvailable = this.isItemKeptInCartAvailable() ? "false" : "true";
        String[] removeArguments;
        if (this._selectedPane == 1) {
            removeArguments = new String[]{"RemoveItemsbyListObjectForHIInQual", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8222) + "'", "'" + this.getArgumentName(8222) + "'", "'" + this.getPrompt().getPromptPosition() + "'", "true", itemKeptInCartAvailable};
        } else {
            removeArguments = new String[]{"RemoveItemsbyListObjectForHIInList", "'" + this.getArgumentName(8216) + "'", "'" + this.getArgumentName(8215) + "'", "'" + this.getArgumentName(8202) + "'", "'" + this.getPrompt().getPromptPosition() + "'", "true", itemKeptInCartAvailable, "'" + this.getArgumentName(8220) + "'"};
        }

        this._cartHelper.setProperty("removeArgumentList", removeArguments);
        this._cartHelper.setProperty("removeDblClickArgumentList", removeArguments);
        this._cartHelper.renderRemove(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderRemove");
        }

    }

    /**
     * Delegates the extras area to the helper.
     */
    public void renderMatch(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderMatch", output);
        }

        this._cartHelper.renderMatch(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "renderMatch");
        }

    }

    /**
     * True only for expression type 22. Such prompts lose the qualify tab and the expression
     * inputs.
     */
    protected boolean isSAPExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isSAPExpression");
        }

        boolean val = false;
        WebExpressionPrompt expressionPrompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
        if (expressionPrompt.getExpressionType() == 22) {
            val = true;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isSAPExpression");
        }

        return val;
    }

    /**
     * True only when the isQualifyAvailable parameter is set and the prompt is not expression type
     * 22.
     */
    protected boolean isQualifyAvailable() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isQualifyAvailable");
        }

        boolean ret = this.isTrue(this.isQualifyAvailable) && !this.isSAPExpression();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform", "isQualifyAvailable", String.valueOf(ret));
        }

        return ret;
    }

    /**
     * A display unit that forwards ID, type, details, children, object-info status and visitors to
     * the unit it wraps, while keeping its own highlight flag and an optional display name. It
     * lets a labelled header or a wrapped element sit in the drill dropdown without changing the
     * wrapped unit's own highlight state.
     */
    private static class DrillHeaderDisplayUnit implements WebDisplayUnit {
        private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit";
        private WebDisplayUnit _link;
        private String _name;
        private boolean _highlighted;

        /**
         * Keyed by the wrapped unit's ID, so a header and the first element it wraps share the
         * same key.
         */
        public Object _getObKey() {
            return this.getID();
        }

        /**
         * A null name means the wrapped unit's own name is shown. The highlight flag always starts
         * cleared.
         */
        DrillHeaderDisplayUnit(WebDisplayUnit link, String name) {
            this._link = link;
            this._name = name;
            this._highlighted = false;
        }

        public int getDisplayUnitType() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayUnitType");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayUnitType", String.valueOf(this._link.getDisplayUnitType()));
            }

            return this._link.getDisplayUnitType();
        }

        public String getID() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getID");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getID", this._link.getID());
            }

            return this._link.getID();
        }

        public boolean hasDetails() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "hasDetails");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "hasDetails", String.valueOf(this._link.hasDetails()));
            }

            return this._link.hasDetails();
        }

        /**
         * Does nothing, so details are never loaded through the wrapper.
         */
        public void addDetails(boolean multiThreaded) throws WebObjectsException {
        }

        public boolean isHighlighted() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isHighlighted");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isHighlighted", String.valueOf(this._highlighted));
            }

            return this._highlighted;
        }

        public void highlightUnit() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "highlightUnit");
            }

            this._highlighted = true;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "highlightUnit");
            }

        }

        /**
         * Sets only the local flag, whatever the argument. The wrapper has no call that clears it
         * again.
         */
        public void highlightUnit(boolean multiThreaded) throws WebObjectsException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "highlightUnit", new Object[]{String.valueOf(multiThreaded)});
            }

            this._highlighted = true;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "highlightUnit");
            }

        }

        public boolean isSelected() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isSelected");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isSelected", String.valueOf(false));
            }

            return false;
        }

        /**
         * Does nothing. isSelected always returns false, so wrapper entries never appear as
         * selected.
         */
        public void setSelected(boolean selected) {
        }

        @Deprecated
        public String getDisplayXML() throws WebObjectsException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayXML");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayXML", "");
            }

            return "";
        }

        /**
         * Shows the override name when one was given, for example a header's "<label>:". Otherwise
         * it shows the wrapped unit's name.
         */
        public String getDisplayName() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayName");
            }

            if (this._name == null) {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayName", this._link.getDisplayName());
                }

                return this._link.getDisplayName();
            } else {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getDisplayName", this._name);
                }

                return this._name;
            }
        }

        public void setDisplayName(String displayName) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "setDisplayName", new Object[]{displayName});
            }

            this._name = displayName;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "setDisplayName");
            }

        }

        public WebDisplayUnits getChildUnits() throws WebObjectsException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getChildUnits");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "getChildUnits", this._link.getChildUnits());
            }

            return this._link.getChildUnits();
        }

        public boolean isObjectInfo() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isObjectInfo");
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "isObjectInfo", String.valueOf(this._link.isObjectInfo()));
            }

            return this._link.isObjectInfo();
        }

        public void applyVisitor(DisplayUnitsVisitor visitor, boolean recursive) throws WebObjectsException {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "applyVisitor", new Object[]{visitor, String.valueOf(recursive)});
            }

            this._link.applyVisitor(visitor, recursive);
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.PromptHierarchicalCartXHTMLTransform$DrillHeaderDisplayUnit", "applyVisitor");
            }

        }

        /**
         * Always highlightable, regardless of the wrapped unit.
         */
        public boolean canHighlight() {
            return true;
        }
    }
}
