/*
 * Renders a report's object browser inside an editor frame: a tab control with one tab that lists
 * the report's working set and another that browses folders of the object source, with name search
 * and paging. doCollectData reads the report's feature flags, settles the current tab and loads
 * _objectList either from the working set or from a folder search; generateObjectBrowser repeats
 * that load if the list is still null. generateOutput then sets the DHTML flag, prefixes the image
 * paths and calls generateObjectBrowser, which picks either an HTML rendering built from forms and
 * select boxes or a DHTML rendering with clickable spans, context menus and drag-and-drop. Click
 * and menu actions are client calls to submitFormSpecial that pass two JavaScript arrays, argument
 * names and their values, built by buildJavascriptStringArray. Folder, search ID, search text, tab
 * and page survive between requests through doFlatState, and the stored search ID lets a request
 * for a later page reuse the same search.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.TabControlHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Each instance keeps browsing state (tab, folder, search, page) that doFlatState saves and
 * restores. It also holds per-request results (_objectList, _currentFolder, _currentWorkingSet,
 * _searchObject) and privilege flags that doCollectData refreshes before output is generated. The
 * display methods read these fields rather than taking them as arguments, so doCollectData, or the
 * fallback fetch in generateObjectBrowser, has to fill them first.
 */
@Deprecated
class ObjectBrowserBeanImpl extends AbstractPersistableFrameElement implements ObjectBrowserBean
{

    // Page Size preference
    private static final String PREFERENCE_PAGE_SIZE = "elementsBlockCount";
    /**
     * Fallback page size. It is passed to HTTPHelper.fixInt as the default and is substituted
     * again, in doCollectData and in generateOutput, whenever _pageSize is zero or negative.
     */
    private static final int PREFERENCE_PAGE_SIZE_DEFAULT = 30;
    // Image names
    private String imgAttForm= "formli.png";
    /**
     * These image fields start as bare file names. adjustImageSources prepends the image resource
     * folder to each one during generateOutput, and initDNDForObjectBrowserItem later cuts
     * everything up to the last slash to get the bare name back for drag-and-drop items.
     */
    private String imgContract = "contract.gif";
    private String imgExpand = "expand.gif";
    private String imgBlank = "1ptrans.gif";
    private String imgAttribute = "attributeli.png";
    private String imgMetric = "metricli.png";
    private String imgDerivedMetric = "DerivedMetric.png";
    private String imgCustomGroup = "customGroup.png";
    private String imgFilter = "Filter.gif";
    private String imgConsolidation = "consolidation.png";
    private String imgHierarchy = "hierarchy.png";
    private String imgArrowRight = "1arrow_right.gif";
    private String imgArrowDown = "1arrow_down.gif";
    private String imgCheckColored = "IconCheck_colored.gif";
    private String imgFolder = "folder2.gif";
    private String imgFind = "btn_find.gif";
    private String imgUpFolder = "folderUp.gif";
    // Filenames of incremental fetch arrows.
    private String imgFirstPage = "arrow_first_inc_fetch.gif";
    /**
     * Each paging arrow has an enabled image and a disabled image. displayIncrementalFetch uses
     * the disabled one, drawn as a plain image with no event, when there is no page in that
     * direction.
     */
    private String imgFirstPageDisabled = "arrow_first_inc_fetch_disabled.gif";
    private String imgPreviousPage = "arrow_left_inc_fetch.gif";
    private String imgPreviousPageDisabled = "arrow_left_inc_fetch_disabled.gif";
    private String imgNextPage = "arrow_right_inc_fetch.gif";
    private String imgNextPageDisabled = "arrow_right_inc_fetch_disabled.gif";
    private String imgLastPage = "arrow_end_inc_fetch.gif";
    private String imgLastPageDisabled = "arrow_end_inc_fetch_disabled.gif";
    /**
     * A run of non-breaking spaces. It is the text of a final empty-valued option in the HTML-mode
     * selects and of the spacer entry in the HTML breadcrumb combo, so those select boxes keep a
     * minimum width even when the listed names are short.
     */
    private final static String sSpaces = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    // Type Restrictions for the Report type searches.
    private static final int _typeRestrictionReport[] =
    {
        257, 1024, 2048, 3072, 12032, 14
    };
    // Type Restrictions for the Filter type searches.
    private static final int _typeRestrictionFilter[] =
    {
        1024, 2048, 3072
    };
    /**
     * Recomputed from the system-level useEmbeddedFilter preference each time
     * initializeSearchTypeRestrictionList runs for a filter target with preferences available.
     * Only the exact value "1" turns it on, and then 256 is added to the searched types.
     */
    private boolean _allowEmbeddedFilter = false;
    //
    // Tooltip descriptions offsets
    private final static int DISPLAY_IMAGE_NAME = 0;
    /**
     * Indices into the four-element String arrays filled by getObjectDisplayInformation and
     * getMetricDisplayInformation. Callers must allocate arrays of length 4, one slot for each
     * index from DISPLAY_IMAGE_NAME to DISPLAY_DRAG_INFO.
     */
    private final static int DISPLAY_OBJECT_TYPE_NAME = 1;
    private final static int DISPLAY_TOOLTIP = 2;
    private final static int DISPLAY_DRAG_INFO = 3;
    // Value used when the object has no value for current tab value attribute
    private final static int CURRENT_TAB_NOT_ASSIGNED = -1;
    //
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectBrowserBeanImpl";
    //
    private int _currentTab;
    /**
     * 1-based page number within the folder search results. setCurrentPage clamps anything below 1
     * to 1, and getFolderElements turns the page into a block start of (page - 1) * _pageSize + 1.
     * For example, page 3 with 30 items per page starts at item 61.
     */
    private int _currentPage;
    /**
     * When true, getFolderElements purges the search named by _searchID and submits a new search
     * instead of reattaching to the stored one.
     */
    private boolean _newSearch;
    /**
     * ID of the last folder search. It is saved with the flat state so that a later request for
     * another page can reattach to that search instead of submitting it again; the empty string
     * means no search is stored.
     */
    private String _searchID;
    /**
     * Empty until getFolderElements replaces it with the ID of the object source's root folder,
     * which happens the first time folders are browsed.
     */
    private String _currentFolderID;
    /**
     * Never null when set through setSearchString, which turns null into the empty string. A
     * non-empty value makes getFolderElements search by name; an empty value lists the current
     * folder.
     */
    private String _searchString;
    /**
     * Set in generateOutput from getOutputFormat() == 2, the same test isDhtml makes. The display
     * methods read this field instead of calling isDhtml, so their output matches the current
     * request only after generateOutput has assigned it.
     */
    private boolean	DHTML;
    // Amount of items per block/page of incremental fetch, set from a preference.
    private int _pageSize;
    // Object lists
    private WebFolder _objectList;
    /**
     * _objectList above holds either the working-set objects or one page of folder search results,
     * depending on the tab. _currentFolder is the folder object for _currentFolderID, fetched in
     * getFolderElements; displayAncestorsInformation reads its ancestors and name, and
     * generateObjectBrowser renders the folder tab only when this field and _objectList are both
     * set.
     */
    private WebFolder _currentFolder;
    /**
     * Assigned as a side effect of getWorkingSetElements. getObjectAlias and the derived-metric
     * and on-template checks call it, so those calls depend on a working-set load having happened.
     */
    private WebWorkingSet _currentWorkingSet;
    /**
     * Replaced with a new search object on each getFolderElements call and in setNewSearch.
     * initializeSearchTypeRestrictionList does nothing while this field is null.
     */
    private WebSearch _searchObject;
    // Status variable for doCollectData...
    private int _status;
    // Privileges of the current user on the target report
    private boolean _pReportObjectsWindow;
    /**
     * The five _p flags copy report features that are read at the start of doCollectData.
     * isEnabled, the tab choice and every display method consult them, so they match the report
     * only after doCollectData has run for the request.
     */
    private boolean _pModifyReportList;
    private boolean _pPivot;
    private boolean _pRemoveFromReport;
    private boolean _pReportFilterEditor;

    /**
     * Constructor.
     */
    ObjectBrowserBeanImpl( )
    {
        // doCollectData sets the same status value again at its start, and getXMLStatus reports
        // it. No other code in this class changes _status.
        _status = 3;

        _objectList = null;
        _currentFolder = null;
        _currentWorkingSet = null;
        _searchObject = null;
        _currentPage = 1;
        // The unassigned tab makes doCollectData choose a default tab on the first collection, and
        // _currentPage starts at page 1.
        _currentTab = CURRENT_TAB_NOT_ASSIGNED;
        // The string fields start empty rather than null. The length checks in getFolderElements
        // and setNewSearch read empty as no search and no folder.
        _searchString = "";
        _searchID = "";
        _currentFolderID = "";
        _newSearch = false;
    }

    /**
     * Enabled when a filter is the target or the user has either the report-objects-window or the
     * modify-report-list feature, and only if the report lacks is-non-viewable-report. The
     * privilege flags are those cached by the last doCollectData. The target bean is cast to
     * ReportBean and dereferenced without a null check, so it must be set.
     */
    public boolean isEnabled( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"isEnabled");
        }
        boolean isEnabled = isTargetingFilter() || _pReportObjectsWindow || _pModifyReportList;
        ReportBean report = (ReportBean) getTargetBean();
        isEnabled = isEnabled && !report.isFeatureAvailable("is-non-viewable-report");
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"isEnabled",String.valueOf(isEnabled));
        }
        return isEnabled;
    }

    /**
     * Refreshes privileges, settles which tab to show, reads the page-size preference and loads
     * the list for that tab. When the bean is disabled or closed it only delegates to the
     * superclass; when it is enabled and open, the superclass method is not called.
     */
    public void doCollectData( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"doCollectData");
        }
        AppContext aContext = getAppContext();
        ReportBean report = (ReportBean) getTargetBean();

        // The privileges are read before isEnabled is called below, because isEnabled depends on
        // _pReportObjectsWindow and _pModifyReportList.
        _pReportObjectsWindow = report.isFeatureAvailable("report-objects-window");
        _pModifyReportList = report.isFeatureAvailable("modify-report-list");
        _pPivot = report.isFeatureAvailable("web-pivot");
        _pRemoveFromReport = report.isFeatureAvailable("web-remove-from-report");
        _pReportFilterEditor = report.isFeatureAvailable("use-report-filter-editor");

        _status = 3;
        if (isEnabled() && isOpen()) {
			// The first collection picks a default tab. It picks tab 2 (folder browsing) for the
			// configured blank report in design mode, or for the blank XDA report in design mode
			// with DHTML output. Otherwise it picks tab 1 when report-objects-window is present,
			// and tab 2 when it is not. If getObjectID throws, the error is logged and the report
			// ID stays empty.
			if(getCurrentTab() == CURRENT_TAB_NOT_ASSIGNED) {
				String strReportID = "";
				try {
					strReportID = report.getObjectID();
				} catch (WebBeanException e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getMessage(),e);
				}
				String strBlankReportID = getAppContext().getConfigParameter("blankReportId");
                String strBlankXDAReportID = getAppContext().getConfigParameter("blankXdaReportId");
                if ((isDesignMode()) && ((strReportID.equals(strBlankReportID)) || (strReportID.equals(strBlankXDAReportID) && this.isDhtml())))
                    setCurrentTab(2);
                else if(_pReportObjectsWindow)
                    setCurrentTab(1);
				else
					setCurrentTab(2);
            }

            Preferences myPrefs;
            // The page size, the tab corrections and the list fetch run only when preferences are
            // available. Without preferences, _pageSize keeps its previous value and no list is
            // fetched here; generateObjectBrowser then fetches it when _objectList is null.
            if (aContext != null && (myPrefs = aContext.getPreferences()) != null) {
                _pageSize = HTTPHelper.fixInt(myPrefs.getValue(PREFERENCE_PAGE_SIZE), PREFERENCE_PAGE_SIZE_DEFAULT);
                if (_pageSize <= 0)
                    _pageSize = PREFERENCE_PAGE_SIZE_DEFAULT;

                // Verify permissions and default tab
                if (!isTargetingFilter()) {
                    if (getCurrentTab() == 2) {
                        if (!_pModifyReportList)
                            setCurrentTab(1);
                    }
                    if (getCurrentTab() == 1) {
                        if (!_pReportObjectsWindow)
                            setCurrentTab(2);
                    }

                }
                // Get the appropriate object list
                getObjectBrowserElements();

            }
        }
        else {
            // A disabled or closed browser falls back to the superclass collection and fetches no
            // list.
            super.doCollectData();
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"doCollectData");
        }
    }

    /**
     * Returns null when there is no app context, when the report instance's message is archived,
     * or when the browser is disabled. Otherwise it returns the rendered editor frame with the tab
     * control inside.
     */
    public MarkupOutput generateOutput( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"generateOutput");
        }
        MarkupOutput mo = null;
        if (getAppContext() != null) {
            // Nothing is shown for archived report messages
            boolean isWaitingReport = false;
            // Each step from the target bean to the report instance to the message is null-checked
            // before asking whether the message is archived. Errors are logged and leave
            // isWaitingReport false, so the browser is still rendered.
            try {
                if ((ReportBean) getTargetBean() != null && ((ReportBean) getTargetBean()).getReportInstance() != null && ((ReportBean) getTargetBean()).getReportInstance().getMessage() != null)
                    isWaitingReport = ((ReportBean) getTargetBean()).getReportInstance().getMessage().isArchivedMessage();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateOutput", e.getMessage(),e);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "generateOutput", e.getMessage(),e);
            }
            if (!isWaitingReport && isEnabled()) {
                // The editor supplies the title, close and help controls around the contents
                // buffer that generateObjectBrowser writes into below.
                Editor editorObject = GuiElementFactory.getInstance().newEditor(getAppContext());
                editorObject.setImageBasePath(getAppContext().getResourcesFolder("Image"));
                editorObject.setTitle(getDescriptor(2303));
                editorObject.setUseDHTMLForEditorClose(false);
                editorObject.setWebComponent(this);
                // Set CSS classes
                final String sPrefix = "objBrowser-";
                editorObject.setTitleCss(sPrefix + "editor-title");
                editorObject.setTitleElementsCss(sPrefix + "editor-title-elements");
                editorObject.setButtonsCss(sPrefix + "editor-buttons");
                editorObject.setContentsCss(sPrefix + "editor-contents");
                editorObject.setGlobalCss(sPrefix + "editor-global");
                editorObject.setGlobalContentCss(sPrefix + "editor-global-content");
                if (isExecuteMode()) {
                    editorObject.setGlobalCss(sPrefix + "editor-global-designmode");
                }

                editorObject.setExtraUrl(getExtraUrl());
                editorObject.setExtraInput(getExtraInput());

                if(isExecuteMode()) {
                    editorObject.appendDisplayFlag(8);
                }
                editorObject.appendDisplayFlag(16);
                editorObject.appendDisplayFlag(32);
                //close this editor window
                WebEvent oCloseEvent = getWebEvent(6012);
                if (oCloseEvent != null) {
                    oCloseEvent.setArgumentValue(6034, getName());
                    editorObject.setCloseEvent(oCloseEvent);
                }
                // set help topic
                WebEvent oHelpEvent = getWebEvent(3046);
                if (oHelpEvent != null) {
                    oHelpEvent.setArgumentValue(3037, "DataManipulation.htm");
                    editorObject.setHelpEvent(oHelpEvent);
                    editorObject.setHelpTopic("#DataManipulation3");
                }
                // DHTML must be assigned before generateObjectBrowser runs, because every display
                // method branches on this field.
                DHTML = (getOutputFormat() == 2);
                // Pass on extra url params to the editor
                editorObject.setExtraUrl(getExtraUrl());
                editorObject.setExtraInput(getExtraInput());
                editorObject.setUseIFrame(getUseIFrame());
                // ClientLog start and end markers are written into the same contents buffer,
                // around the browser markup and the context-menu script.
                ClientLog.logStartTime("ObjectBrowser", editorObject.getContents());
                if (getTargetBean() != null) {
                    // Covers the cases where doCollectData never set the page size (no
                    // preferences) or setPageSize stored zero or less. The page count in
                    // displayIncrementalFetch and any fetch made inside generateObjectBrowser then
                    // use a positive size.
                    if (_pageSize <= 0)
                        _pageSize = PREFERENCE_PAGE_SIZE_DEFAULT;

                    // Adjust all image sources
                    adjustImageSources();
                    generateObjectBrowser(editorObject.getContents());
                }
                // The context-menu script is appended after generateObjectBrowser, because the
                // display methods add their menu items to the menus of the same cached manager
                // while they render.
                if ( isDhtml() )
                {
                    // Generates context menu script output
                    ContextMenuManager contextMenuManager = getContextMenuManager();
                    if ( contextMenuManager != null )
                    {
                        editorObject.getContents().append( contextMenuManager.getScriptOutput() );
                    }
                }
                ClientLog.logEndTime("ObjectBrowser", editorObject.getContents());
                mo = editorObject.renderElement();
            }
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"generateOutput",mo);
        }
        return mo;
    }
    /**
     * Returns the string of the current location in the folder browsing structure.
     * @return The string of the current location.
     */
    public String getCurrentFolderID( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getCurrentFolderID","Property value",_currentFolderID);
        }
        return _currentFolderID;
    }

    /**
     * Set the string of the current location in the folder browsing structure.
     * @param currentFolderID The string of the current location in the folder browsing structure.
     */
    public void setCurrentFolderID( String currentFolderID )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setCurrentFolderID",currentFolderID);
        }
        // Stores the value as given, null and empty included; getFolderElements later replaces an
        // empty or null ID with the root folder's ID. Like the other setters of state that
        // doFlatState saves, it calls invalidateChildrenState after changing the field.
        _currentFolderID = currentFolderID;
        invalidateChildrenState( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setCurrentFolderID");
        }
    }

    /**
     * Returns the current page number.
     * @return The number of the current information page.
     */
    public int getCurrentPage( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getCurrentPage","Property value",String.valueOf(_currentPage));
        }
        return _currentPage;
    }

    /**
     * Set the page size.
     * @param pageSize The amount of items per page.
     */
    public void setPageSize( int pageSize )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"setPageSize","Property value",String.valueOf(pageSize));
        }
        // Unlike the setters of saved state, this one does not call invalidateChildrenState, and
        // the page size is not part of the flat state. doCollectData overwrites the value from the
        // preference when preferences exist, and generateOutput replaces zero or less with the
        // default.
        _pageSize = pageSize;
    }

    /**
     * Returns the page size.
     * @return The amount of items per page.
     */
    public int getPageSize( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getPageSize","Property value",String.valueOf(_pageSize));
        }
        return _pageSize;
    }

    /**
     * Set the current page number.
     * @param currentPage The number of the current information page.
     */
    public void setCurrentPage( int currentPage )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setCurrentPage",String.valueOf(currentPage));
        }
        // Page numbers below 1 are clamped to 1; this includes the 0 that setNewSearch passes.
        if (currentPage < 1)
            _currentPage = 1;
        else
            _currentPage = currentPage;
        invalidateChildrenState( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setCurrentPage");
        }
    }

    /**
     * Returns the search ID for the last search performed.
     * @return The search ID for the last search performed.
     */
    public String getSearchID( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getSearchID","Property value",_searchID);
        }
        return _searchID;
    }

    /**
     * Sets the search ID of a search performed.
     * This should only be done by the appropriate bean.
     * @param lastSearchID The search ID of the search performed.
     */
    public void setSearchID( String lastSearchID )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setSearchID",lastSearchID);
        }
        _searchID = lastSearchID;
        invalidateChildrenState( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setSearchID");
        }
    }

    /**
     * Returns the search string which the user typed.
     * @return The search string which the user typed.
     */
    public String getSearchString( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getSearchString","Property value",_searchString);
        }
        return _searchString;
    }

    /**
     * Sets the search string which the user typed.
     * This should only be done by the appropriate bean.
     * @param searchString The search string which the user typed.
     */
    public void setSearchString( String searchString )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setSearchString",searchString);
        }
        // Null and empty both become the empty string, so readers can call length() without a null
        // check.
        if ((searchString == null) || (searchString.length() == 0))
            _searchString = "";
        else
            _searchString = searchString;

        invalidateChildrenState( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setSearchString");
        }
    }

    /**
     * Returns the status of the enabling of a new search.
     * @return true if a new search should be performed.
     */
    public boolean isNewSearch( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"isNewSearch","Property value",String.valueOf(_newSearch));
        }
        return _newSearch;
    }

    /**
     * Sets whether or not a new search should be performed.
     * This should only be done by the appropriate bean.
     * @param newSearch True if a new search should be performed.
     */
    public void setNewSearch( boolean newSearch )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setNewSearch",String.valueOf(newSearch));
        }
        // Setting true purges the stored search, clears the search ID and the search string, and
        // returns to page 1. Setting false only records the flag for getFolderElements.
        _newSearch = newSearch;
        if (_newSearch) {
            if ((getSearchID() != null) && (getSearchID().length() > 0)) {
                // A fresh search object from the target report's object source is used only to
                // reach the stored search by its ID and purge it. A failed purge is logged, and
                // the ID is still cleared.
                _searchObject = getWebObjectsFactory((ReportBean) getTargetBean()).getObjectSource().getNewSearchObject();
                if ((getSearchID() != null) && (getSearchID().length() > 0)) {
                    _searchObject.setSearchID(getSearchID());
                    try {
                        _searchObject.purge();
                    }
                    catch (WebObjectsException e) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setNewSearch", "Could not close search object (" + e.getMessage() + ")", e);
                    }
                }
                setSearchID("");
            }
            setSearchString("");
            // setCurrentPage clamps this 0 to 1, so a new search always starts on the first page.
            setCurrentPage(0);
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setNewSearch");
        }
    }

    /**
     * Returns the current tab of the page.
     * Either folder browsing or working set listing.
     * @return The current tab of the page.
     */
    public int getCurrentTab( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getCurrentTab","Property value",String.valueOf(_currentTab));
        }
        return _currentTab;
    }

    /**
     * Sets the current tab of the page.
     * Either folder browsing or working set listing.
     * @param currentTab The current tab of the page.
     */
    public void setCurrentTab( int currentTab )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"setCurrentTab",String.valueOf(currentTab));
        }
        _currentTab = currentTab;
        invalidateChildrenState( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"setCurrentTab");
        }
    }

    public int getXMLStatus( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.logp(Level.FINE,CLASS_NAME,"getXMLStatus","Property value",String.valueOf(_status));
        }
        return _status;
    }

    /**
     * Generate save and restore state.
     *
     * @param flatState serializer, null when restoring
     * @param opFlag operation flag
     * @param tokenizer tokenizer used when restoring
     */
    protected void doFlatState( FlatStateSerializer flatState, int opFlag, FlatStateTokenizer tokenizer )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"doFlatState",new Object[] {flatState,String.valueOf(opFlag),tokenizer});
        }
        // The superclass state is written or read first, so these five values always follow it in
        // the stream.
        super.doFlatState( flatState, opFlag, tokenizer );
        // A non-null serializer means saving. Otherwise the tokenizer is used and must be
        // non-null, and it is read in the same order the values are written: folder ID, search ID,
        // tab, search string, page. Adding or reordering a value requires the same change on both
        // sides.
        if ( (flatState != null) )
        {
            flatState.addStr( _currentFolderID );
            flatState.addStr( _searchID );
            flatState.addInt( getCurrentTab() );
            flatState.addStr( _searchString );
            flatState.addInt(_currentPage);
        }
        else
        {
            // Restoring goes through the setters. A null search string therefore becomes empty, a
            // page below 1 becomes 1, and invalidateChildrenState runs for each restored value.
            setCurrentFolderID( tokenizer.nextStr() );
            setSearchID( tokenizer.nextStr() );
            setCurrentTab( tokenizer.nextInt() );
            setSearchString( tokenizer.nextStr() );
            setCurrentPage(tokenizer.nextInt());
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"doFlatState");
        }
    }
    /** Cached Context Menu Manager */
    private ContextMenuManager _contextMenuManager=null;
    // When empty, the bean name with the "_OBM" suffix is used
    private String contextMenuManagerName="";

    /**
     * Get context menu manager
     * @return ContextMenuManager
     */
    private ContextMenuManager getContextMenuManager(){
    	if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getContextMenuManager");
        }
        // Looks up the manager by name until a lookup succeeds, then keeps returning the cached
        // instance. With an empty contextMenuManagerName, the name is the bean name plus _OBM; a
        // bean named ob1 uses ob1_OBM. When the bean context is not an AppContext, null is
        // returned, and every caller then skips its context-menu output.
        String name=contextMenuManagerName;
        if (name== null || name.length()== 0)
        {
            name=getName()+"_OBM";
        }
        if (name != null && name.length() > 0 && _contextMenuManager == null)
        {
            BeanContext beanContext = getBeanContext();
            if (beanContext != null && beanContext instanceof AppContext)
            {
                _contextMenuManager =((AppContext) beanContext).getContextMenuManager(name);
            }
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getContextMenuManager",_contextMenuManager);
        }
        return _contextMenuManager;
    }
    
    /*
     * Adjust all images sources to the correct images path.
     */
    private void adjustImageSources( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"adjustImageSources");
        }
        // Each field becomes the resource folder path followed by its current value.
        // initDNDForObjectBrowserItem later cuts the path back off at the last slash.
        String strImagePath = getAppContext().getResourcesFolder("Image");

        imgAttForm = strImagePath + imgAttForm;
        imgContract = strImagePath + imgContract;
        imgExpand = strImagePath + imgExpand;
        imgBlank = strImagePath + imgBlank;
        imgAttribute = strImagePath + imgAttribute;
        imgMetric = strImagePath + imgMetric;
        imgDerivedMetric = strImagePath + imgDerivedMetric;
        imgHierarchy = strImagePath + imgHierarchy;
        imgCustomGroup = strImagePath + imgCustomGroup;
        imgFilter = strImagePath + imgFilter;
        imgConsolidation = strImagePath + imgConsolidation;
        imgArrowRight = strImagePath + imgArrowRight;
        imgArrowDown = strImagePath + imgArrowDown;
        imgCheckColored = strImagePath + imgCheckColored;
        imgFolder = strImagePath + imgFolder;
        imgFind = strImagePath + imgFind;
        imgUpFolder = strImagePath + imgUpFolder;
        imgFirstPage = strImagePath + imgFirstPage;
        imgFirstPageDisabled = strImagePath + imgFirstPageDisabled;
        imgPreviousPage = strImagePath + imgPreviousPage;
        imgPreviousPageDisabled = strImagePath + imgPreviousPageDisabled;
        imgNextPage = strImagePath + imgNextPage;
        imgNextPageDisabled = strImagePath + imgNextPageDisabled;
        imgLastPage = strImagePath + imgLastPage;
        imgLastPageDisabled = strImagePath + imgLastPageDisabled;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"adjustImageSources");
        }
    }

    /*
     * Initialize the types of the objects being searched,
     * depending on whether a filter is being targeted.
     */
    private void initializeSearchTypeRestrictionList( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"initializeSearchTypeRestrictionList");
        }
        // Replaces the search's type list rather than adding to it. A filter target uses
        // _typeRestrictionFilter, plus 256 when embedded filters are allowed; every other case
        // uses _typeRestrictionReport. getFolderElements calls this after creating _searchObject
        // and before submitting it, which is the order this method needs.
        if (_searchObject != null) {
            SimpleList typeList = _searchObject.types();
            typeList.clear();
            if (isTargetingFilter()) {
                for (int i = 0; i < _typeRestrictionFilter.length; i++) {
                    typeList.add(_typeRestrictionFilter[i]);
                }
                Preferences myPrefs;
                if (getAppContext() != null && (myPrefs = getAppContext().getPreferences()) != null) {
                    // Only the system-level value is read, and a missing value leaves embedded
                    // filters off. The flag is cleared before the comparison, so an earlier true
                    // does not carry over. When preferences are unavailable, 256 is never added,
                    // whatever the flag holds.
                    String embeddedValue = myPrefs.getValueAt("useEmbeddedFilter", EnumPreferenceLevels.SYSTEM);
                    _allowEmbeddedFilter = false;
                    if (embeddedValue != null)
                        _allowEmbeddedFilter = embeddedValue.equals("1");
                    if (_allowEmbeddedFilter)
                        typeList.add(256);
                }
            }
            else {
                for (int i = 0; i < _typeRestrictionReport.length; i++) {
                    typeList.add(_typeRestrictionReport[i]);
                }
            }
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"initializeSearchTypeRestrictionList");
        }
    }

    /**
     * Formats an ID string with a type and subtype
     * @param ID The ID string
     * @param strObjectType The type of the object
     * @param strObjectSubtype The subtype of the object
     * @param strNavigationName The name of the object
     * @param strObjectName The name/alias of the object to add
     * @return A concatenated string representing the object
	 */
    private String formatObjectInfoParameter(String ID, String strObjectType, String strObjectSubtype, String strNavigationName, String strObjectName){
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"formatObjectInfoParameter",new Object[] {ID,strObjectType,strNavigationName,strObjectName});
        }

        // Joins five fields with '~': ID, type, subtype, the euroEncoded navigation name, and the
        // object name as given. ID A1, type 12, subtype 3072 and the names Region and Region give
        // "A1~12~3072~", then euroEncode("Region"), then "~Region". Only the navigation name is
        // encoded here.
        String strRet = ID + "~" + strObjectType + "~" + strObjectSubtype + "~" + HTMLHelper.euroEncode(strNavigationName) + "~" + strObjectName;

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"formatObjectInfoParameter",strRet);
        }
        return strRet;

    }

    /*
     * Fills a string array with the object type information.
     * 0- Image Name
     * 1- Type name
     * 2- Full Type Name (the tooltip)
     * 3- Drag and drop type
     */
    private void getObjectDisplayInformation(String[] displayInformation, int subType)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getObjectDisplayInformation",new Object[] {displayInformation,String.valueOf(subType)});
        }
        // Subtypes are grouped as the case labels mark them, and each case fills all four slots.
        // The metric group gets drag type MV, and every other listed group gets ATT. For a subtype
        // not listed, the default branch writes nothing and the array keeps whatever it held
        // before.
        switch (subType) {
            case 4:
            case 1024:
                // Metric
                displayInformation[DISPLAY_IMAGE_NAME] = imgMetric;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2153);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2154);
                displayInformation[DISPLAY_DRAG_INFO] = "MV";
                break;
            case 12:
            case 3072:
                // Attribute
                displayInformation[DISPLAY_IMAGE_NAME] = imgAttribute;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2148);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2149);
                displayInformation[DISPLAY_DRAG_INFO] = "ATT";
                break;
            case 14:
			case 3584:
			case 3585:
			case 3586:
			case 3587:
				// Hierarchy
				displayInformation[DISPLAY_IMAGE_NAME] = imgHierarchy;
				displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2528);
				displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2529);
				displayInformation[DISPLAY_DRAG_INFO] = "ATT";
				break;
            case 47:
            case 12032:
                // Consolidation
                displayInformation[DISPLAY_IMAGE_NAME] = imgConsolidation;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2106);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2155);
                displayInformation[DISPLAY_DRAG_INFO] = "ATT";
                break;
            case 256:
                // Filter
                displayInformation[DISPLAY_IMAGE_NAME] = imgFilter;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2151);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2152);
                displayInformation[DISPLAY_DRAG_INFO] = "ATT";
                break;
            case 257:
                // Custom Group
                displayInformation[DISPLAY_IMAGE_NAME] = imgCustomGroup;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2105);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2150);
                displayInformation[DISPLAY_DRAG_INFO] = "ATT";
                break;
            default:
                break;
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getObjectDisplayInformation");
        }
    }

    /*
     * Returns the collection of objects in the working set.
     */
    private void getWorkingSetElements( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getWorkingSetElements");
        }
        // get the report and loop through the working set
        ReportBean report;
        WebReportInstance reportInstance;
        _objectList = null;
        try {
            // The chain assigns the report, the instance and the working set while testing each
            // for null, and fetches the list only when the report's XML status is 3. A break in
            // the chain, or an exception (logged as a warning without a stack trace), leaves
            // _objectList null. _currentWorkingSet keeps its previous value when the chain stops
            // before reaching it.
            if ((report = (ReportBean) getTargetBean()) != null && (report.getXMLStatus() == 3) && (reportInstance = report.getReportInstance()) != null && (_currentWorkingSet = reportInstance.getWorkingSet()) != null) {
            	_objectList = _currentWorkingSet.getWorkingSetObjects();
               }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSetElements", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSetElements", e.getMessage());
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getWorkingSetElements");
        }
    }

    /*
     * Adds the number of tabs passed in.
     * This is used to indent the subfolder names.
     */
    private String addTab(int numberOfTabs)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"addTab",String.valueOf(numberOfTabs));
        }
        // Returns two &nbsp; entities per level; 3 gives six, and zero or a negative count gives
        // the empty string. It indents breadcrumb rows by depth and pads the first breadcrumb row
        // outside IE.
        StringBuffer strReturn = new StringBuffer();
        strReturn.append("");
        String strTab = "&nbsp;&nbsp;";
        for (int i = 0; i < numberOfTabs; i++) {
            strReturn.append(strTab);
        }
        String strRet = strReturn.toString();
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"addTab",strRet);
        }
        return strRet;
    }

    /*
     * Returns the collection of objects in the appropriate set.
     */
    private void getObjectBrowserElements( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getObjectBrowserElements");
        }
        // Look at the current object to list state
        if ((getCurrentTab() == 1) || (getCurrentTab() == CURRENT_TAB_NOT_ASSIGNED))
            getWorkingSetElements( );
        else
            getFolderElements( );
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getObjectBrowserElements");
        }
    }

    /*
     * Returns the collection of objects within a folder based on the search type selected.
     */
    private void getFolderElements( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getFolderElements");
        }
        // Get the root of the object manager.
        WebObjectSource os = getWebObjectsFactory((ReportBean) getTargetBean()).getObjectSource();
        _searchObject = os.getNewSearchObject();
        boolean bSearchByName = false;
        if ((_searchString != null) && (_searchString.length() > 0))
            bSearchByName = true;
        boolean bSearchByID = false;
        if ((_searchID != null) && (_searchID.length() > 0))
            bSearchByID = true;
        int searchIteration = 0;
        try {
            // An empty folder ID means start at the object source's root. The root ID is then
            // written to _currentFolderID directly, without going through the setter.
            if ((_currentFolderID == null) || (_currentFolderID.length() == 0)) {
                _currentFolderID = os.getRoot().getID();
            }
            // The search runs synchronously and asks for exactly one page. With page 2 and a page
            // size of 30, the block starts at item 31 and holds 30 items.
            _searchObject.setAsync(false);
            _searchObject.setBlockBegin((_currentPage - 1) * _pageSize + 1);
            _searchObject.setBlockCount(_pageSize);
            // The object source's block settings are shared. They are set to fetch everything at
            // level 1, and the folder is read while holding the lock on the source, so other code
            // locking the same source cannot change the settings between these calls and
            // getObject.
            synchronized (os) {

                // initiate folder name (always returns all objects)

                os.setBlockBegin(1);
                os.setBlockCount(-1);
                os.setLevel(1);
                _currentFolder = (WebFolder) os.getObject(_currentFolderID, 8, true);
            }
            // The loop makes at most two passes. A pass whose results load increments
            // searchIteration a second time, which ends the loop. A pass whose getResults throws
            // clears bSearchByID, so the next pass submits a new search. Trace with a stored ID
            // and no new search: pass 1 reattaches (0 to 1) and the results load (1 to 2), ending
            // the loop. If they fail, pass 2 (1 to 2) submits a new search, and the loop ends
            // whatever the outcome.
            while (searchIteration <= 1) {
                searchIteration++;
                if (!bSearchByID || _newSearch) {
                    // When a new search is requested, the old stored search is purged before a
                    // fresh one is submitted. A failed purge is only logged.
                    if (bSearchByID) {
                        _searchObject.setSearchID(_searchID);
                        try {
                            _searchObject.purge();
                        }
                        catch (WebObjectsException e) {
                            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getFolderElements", "Could not close search object (" + e.getMessage() + ")", e);
                        }
                    }
                    if (bSearchByName) {
                        String strWildcardChar = "*";
                        // Set the root of the search print to the _currentFolderID.
                        _searchObject.setSearchRoot(_currentFolderID);
                        initializeSearchTypeRestrictionList();

                        _searchObject.setAccessRights(1);

                        // If the Search string does not have any wild cards then put '*' on either side
                        //   of the string before searching.  Also if the search string begins and
                        // ends with '"' then search the exact string with no *
                        String strNamePattern = _searchString;
                        // Quoted text is searched exactly: "Sales" in quotes becomes Sales.
                        // Unquoted text without * or ? is wrapped, so Sales becomes *Sales*, while
                        // Sa*s stays as typed. A lone quote character has length 1, so it is not
                        // stripped and becomes *"*.
                        if (strNamePattern.startsWith("\"") && strNamePattern.endsWith("\"") && (strNamePattern.length() > 1)) {
                            strNamePattern = strNamePattern.substring(1, strNamePattern.length() - 1);
                        }
                        else {
                            if ((strNamePattern.indexOf("*") < 0) && (strNamePattern.indexOf("?") < 0))
                                strNamePattern = strWildcardChar + strNamePattern + strWildcardChar;
                        }
                        _searchObject.setNamePattern(strNamePattern);
                        // The search flags and the 0x203 bits are passed as the numeric values
                        // shown; the bits are ORed onto whatever flags the new search object
                        // already has.
                        _searchObject.setSearchFlags(257);
                        int flags = _searchObject.getFlags() | 0x203;
                        _searchObject.setFlags(flags);
                        _searchObject.submit();
                    }
                    else {
                        // Without a name, the search lists the folder itself. It uses the same
                        // type restriction, access rights and flags, rooted at the current folder,
                        // with no name pattern.
                        if (_currentFolderID != null) {
                            initializeSearchTypeRestrictionList();
                            // Set the root of the search print to the _currentFolderID.
                            _searchObject.setSearchRoot(_currentFolderID);
                            _searchObject.setAccessRights(1);
                            int flags = _searchObject.getFlags() | 0x203;
                            _searchObject.setFlags(flags);
                            _searchObject.submit();
                        }
                    }
                } else {
                    // Reuse path: the search object is pointed at the stored ID and nothing is
                    // submitted. getResults below decides whether that search still exists.
                    _searchObject.setSearchID(_searchID);
                }
                try {
                    // setSearchID stores the ID of the search that produced these results, so the
                    // next page request can take the reuse path. It also triggers
                    // invalidateChildrenState.
                    _objectList = _searchObject.getResults();
                    setSearchID(_searchObject.getSearchID());
                    searchIteration++;
                }
                catch (Exception e) {
                    // The stored search is no longer available; retry with a new one
                    bSearchByID = false;
                }
            }

        } catch (WebObjectsException e) {
            // A WebObjectsException from the root lookup, the folder fetch or a submit ends the
            // whole method. It is logged as a warning, and _objectList keeps whatever it held
            // before.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderElements", e.getMessage());
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getFolderElements");
        }
    }

    /*
     * Display the string of directories which make up the folder "breadcrumb" navigation element.
     */
    private void displayAncestorsInformation(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayAncestorsInformation",strOutput);
        }
        // Get the ancestors of the current folder.
        SimpleList ancestorList = _currentFolder.getAncestors();
        // Builds the breadcrumb combo from _currentFolder's ancestors plus the folder itself, with
        // an up-one-level button when there are ancestors. It needs _currentFolder to be set;
        // generateObjectBrowser checks this before rendering the folder tab.
        WebFolder ancestorFolder = null;
        boolean canTraverse = false;
        int ancestorTotal = ancestorList.size();
        String[][] strAncestors;
        // One row per ancestor plus the current folder; HTML mode needs one more row for the
        // trailing spacer entry. Rows after dropDownCount stay null and are never read.
        if (DHTML)
            strAncestors = new String[ancestorTotal + 1][2];
        else
            strAncestors = new String[ancestorTotal + 2][2];
        boolean canView = false;
        boolean bLastVisible = true;
        String strCurrentFolderPath = "";
        String strAlias = "";
        int dropDownCount = 0;
        // Add each element except the last.
        for (int i = 0; i < ancestorTotal; i++) {
            ancestorFolder = (WebFolder) ancestorList.item(i);
            // An ancestor row links to that ancestor only when both bit 4 and bit 1 are granted.
            // Without bit 1, the name is replaced by [ ... ] and the row's value is the current
            // folder's ID, so choosing it stays on the current folder.
            canTraverse = (ancestorFolder.getAccessGranted() & 4) > 0;
            canView = (ancestorFolder.getAccessGranted() & 1) > 0;
            // Find appropriate folder path and alias to display
            strCurrentFolderPath = _currentFolder.getID();
            strAlias = HTMLHelper.encode(ancestorFolder.getName());
            if (!canView) {
                strAlias = "[ ... ]";
            }
            if (canTraverse && canView) {
                strCurrentFolderPath = ancestorFolder.getID();
            }
            // Save the path and alias in our string array
            if (bLastVisible || canView) {
                strAncestors[dropDownCount][0] = strCurrentFolderPath;
                strAncestors[dropDownCount][1] = addTab(dropDownCount) + strAlias;
                dropDownCount++;
            }
            bLastVisible = canView;
        }
        // Add the last element
        strAncestors[dropDownCount][0] = _currentFolder.getID();
        strAncestors[dropDownCount][1] = addTab(dropDownCount) + HTMLHelper.encode(_currentFolder.getName());
        // Add space to the folder combo in HTML mode
        if (!DHTML) {
            dropDownCount++;
            strAncestors[dropDownCount][0] = "";
            strAncestors[dropDownCount][1] = sSpaces;
        }
        // Pad the first entry in DHTML mode when the browser is not IE
        else if (!isFeatureAvailable("IE")) {
            // Outside IE, the first entry is padded to about 30 characters. For example, a
            // 10-character entry gets (30 - 10) / 2 = 10 "&nbsp;&nbsp;" pairs.
            int len = strAncestors[0][1].length();
            if (len < 30) {
                int spaces = (30 - len) / 2;
                strAncestors[0][1] += addTab(spaces);
            }
        }
        // The combo and the up button render only when event 27002 is registered; otherwise the
        // breadcrumb produces no markup at all.
        WebEvent oParentEvent = getWebEvent(27002);
        if (oParentEvent != null) {
            // create combobox of ancestors
            String strParentArg = oParentEvent.getArgumentName(27002);
            // If IE, add tooltip information onMouseOver
            MarkupOutput buf = WebBeanFactory.getInstance().newMarkupOutput();
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            // Form argument - Move to selected folder
            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oParentEvent, "parentsComboBox", "POST");
            int saveState = 0;
            int defaultState = 0;
            // In design mode the hidden inputs are generated with default state 2, and the bean's
            // own default state level is set to match. The same pattern recurs in the other forms
            // this class opens.
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oParentEvent, isDhtml(), defaultState);
            strOutput.append("<TR><TD WIDTH=99%>");
            // In DHTML the form is submitted as soon as the selection changes, but only when there
            // are ancestors to move to. HTML mode uses the separate goBrowse image button further
            // down instead.
            if ((ancestorTotal > 0) && DHTML)
                buf.append(" onChange=\"submitForm(getObj('parentsComboBox'));\" ");
            // If DHTML and IE, display tooltip
            if (DHTML && isFeatureAvailable("IE")) {
                // Add css style pertaining to IE tooltip
                buf.append(" STYLE=\"width: 100%;\" ");
                buf.append(" onmouseover=\"getMouse(this); moveObjTo('");
                buf.appendHtml(strParentArg);
                buf.append("_tooltip', lMouseX+1, lMouseY+22); document.getElementById('");
                buf.appendHtml(strParentArg);
                buf.append("_tooltip').style.visibility='visible';\" onmouseout=\"document.getElementById('");
                buf.appendHtml(strParentArg);
                buf.append("_tooltip').style.visibility='hidden';\" ");
            }
            strOutput.append("<SELECT ID=\"");
            strOutput.appendHtml(strParentArg);
            strOutput.append("\" NAME=\"");
            strOutput.appendHtml(strParentArg);
            strOutput.append("\" SIZE=\"1\" ");
            strOutput.append(buf.getCopyAsString());
            strOutput.append(" >\n");
            String strGrayFontStyle = "STYLE=\"color:#CCCCCC\"";
            // The current folder's row is marked selected: index dropDownCount in DHTML, and
            // dropDownCount - 1 in HTML because of the spacer. Other rows whose value equals the
            // current folder's ID, which are the [ ... ] rows, are drawn in gray.
            if (strAncestors.length > 0)
                for (int i = 0; i <= dropDownCount; i++) {
                    String strFolderPath = strAncestors[i][0];
                    String strOptionName = strAncestors[i][1];
                    // This forces the selection of last element
                    if (i == dropDownCount && DHTML || i == dropDownCount - 1 && !DHTML)
                        HTMLHelper.generateOPTION(strOutput, 0, strFolderPath, strOptionName, true, "", false);
                    else
                        if (StringUtils.isEqual(strFolderPath, _currentFolder.getID()))
                            HTMLHelper.generateOPTION(strOutput, 0, strFolderPath, strOptionName, false, strGrayFontStyle, false);
                        else
                            HTMLHelper.generateOPTION(strOutput, 0, strFolderPath, strOptionName, false, "", false);
                }
            strOutput.append("</SELECT>");
            if (DHTML && isFeatureAvailable("IE")) {
                strOutput.append("<DIV STYLE=\"visibility:hidden;\">");
                strOutput.append("<TABLE ID=\"");
                strOutput.appendHtml(strParentArg);
                strOutput.append("_tooltip\" NAME=\"");
                strOutput.appendHtml(strParentArg);
                strOutput.append("_tooltip\" CELLPADDING=\"0\" CELLSPACING=\"0\" BORDER=\"0\" BGCOLOR=\"#FFFFF0\" ");
                strOutput.append("STYLE=\"position:absolute; z-Index: 4; border: 1px solid #000000; visibility:hidden;\" >");
                strOutput.append("<TR>");
                strOutput.append("<TD NOWRAP=\"1\">");
                strOutput.append("<FONT FACE=\"Verdana\" SIZE=\"1\">");
                strOutput.appendHtml(_currentFolder.getName());
                strOutput.append("</FONT>");
                strOutput.append("</TD></TR></TABLE>");
                strOutput.append("</DIV>");
            }
            strOutput.append("</TD>");
            // Add up a level button
            if (ancestorTotal > 0) {
                strOutput.append("<TD>");
                // The up button is an image input named by argument 27006. The hidden input next
                // to it carries, as argument 27005, the value stored in row ancestorTotal - 1 of
                // the breadcrumb array.
                InputTag oImageTag = HTMLHelper.newInputImage(oParentEvent.getArgumentName(27006), imgUpFolder, "", "", getDescriptor(2304), newNamespaceEncoder());
                oImageTag.setAttribute("align", "absmiddle");
                oImageTag.render(strOutput);
                InputTag oHiddenInput = HTMLHelper.newInputHidden(oParentEvent.getArgumentName(27005), strAncestors[ancestorTotal - 1][0], newNamespaceEncoder());
                oHiddenInput.render(strOutput);
                // HTML mode adds a goBrowse image button, an image input inside the same form, so
                // clicking it submits the combo's current choice.
                if (!DHTML) {
                    oImageTag = HTMLHelper.newInputImage("goBrowse", imgCheckColored, "", "", getDescriptor(2104),
                        newNamespaceEncoder());
                    oImageTag.setAttribute("align", "absmiddle");
                    oImageTag.render(strOutput);
                }
                strOutput.append("</TD>");
            }
            strOutput.append("</TR>");
            strOutput.append("</FORM>");
            strOutput.append("<TR><TD>");
            ImageTag blank = TagsFactory.getInstance().newImageTag();
            blank.setSrc(imgBlank);
            blank.setWidth("1");
            blank.setHeight("4");
            blank.render(strOutput);
            strOutput.append("</TD></TR>");
            strOutput.append("</TABLE>");
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayAncestorsInformation");
        }
    }

    /*
     * Display the incremental fetch arrows.
     */
    private void displayIncrementalFetchArrow(MarkupOutput strOutput, String arrowEventName, String arrowImageName, int arrowImageWidth, String arrowImageDescriptor, boolean isActive)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayIncrementalFetchArrow",new Object[] {strOutput,arrowEventName,arrowImageName,String.valueOf(arrowImageWidth),arrowImageDescriptor,String.valueOf(isActive)});
        }
        // An active arrow is an image input named after the event argument plus a page number, so
        // clicking it submits that name. An inactive arrow is a plain image that submits nothing.
        // Both are 10 pixels high.
        if (isActive)
            HTMLHelper.newInputImage(arrowEventName, arrowImageName, String.valueOf(arrowImageWidth), "10", arrowImageDescriptor, newNamespaceEncoder()).render(strOutput);
        else {
            ImageTag oImage = TagsFactory.getInstance().newImageTag();
            oImage.setSrc(arrowImageName);
            oImage.setWidth(String.valueOf(arrowImageWidth));
            oImage.setHeight("10");
            oImage.setAlt(arrowImageDescriptor);
            oImage.render(strOutput);
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayIncrementalFetchArrow");
        }
    }

    /*
     * Build and display the incremental fetch arrow images and links and next page links.
     */
    private void displayIncrementalFetch(MarkupOutput strOutput, int totalCount)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayIncrementalFetch",new Object[] {strOutput,String.valueOf(totalCount)});
        }
        // The paging row appears only when event 27003 exists and either the user is past page 1
        // or the total is at least one page. With 30 items per page, 25 items on page 1 show no
        // row, while exactly 30 items show the row as page 1 of 1 with every arrow disabled.
        WebEvent oIncrementalFetchEvent = getWebEvent(27003);
        String strDelimeter = "&nbsp;";
        // We only want arrows and next/previous pages if we have more than 1 page.
        if (((_currentPage > 1) || (totalCount >= _pageSize)) && oIncrementalFetchEvent != null) {
            // Calculate amount of pages
            int numPages = totalCount / _pageSize;
            // Rounds up: 65 items with a page size of 30 give 2 full pages plus a partial one, so
            // 3 pages.
            if (totalCount % _pageSize > 0)
                numPages++;
            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oIncrementalFetchEvent, "incFetch", "POST");
            int saveState = 0;
            int defaultState = 0;
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oIncrementalFetchEvent, isDhtml(), defaultState);
            strOutput.append("<TR><TD CLASS=objBrowser-global-cell-style>");
            ImageTag oImage = TagsFactory.getInstance().newImageTag();
            oImage.setSrc(imgBlank);
            oImage.setWidth("1");
            oImage.setHeight("2");
            oImage.render(strOutput);
            strOutput.append("</TD></TR>");
            strOutput.append("<TR>");
            strOutput.append("<TD CLASS=objBrowser-global-cell-style>");
            // Each arrow's input name is this argument name with the target page appended. The
            // first-page arrow appends 0 rather than 1, while the previous, next and last arrows
            // append the actual page number.
            String strEventName = oIncrementalFetchEvent.getArgumentName(27003);
            // Arrow to get the first page.
            if (_currentPage > 1) {
                displayIncrementalFetchArrow(strOutput, strEventName + "0", imgFirstPage, 6, getDescriptor(162), true);
            } else
                displayIncrementalFetchArrow(strOutput, "", imgFirstPageDisabled, 6, "", false);
            strOutput.append(strDelimeter);
            // Arrow to get the previous page.
            if (_currentPage > 1) {
                displayIncrementalFetchArrow(strOutput, strEventName + String.valueOf(_currentPage - 1), imgPreviousPage, 5, getDescriptor(2916), true);
            } else
                displayIncrementalFetchArrow(strOutput, "", imgPreviousPageDisabled, 5, "", false);
            strOutput.append(strDelimeter);
            // "Page X of Y" message
            strOutput.append("<SPAN CLASS=\"highlighted\">");
            // The page count replaces ### before the current page replaces ##, because ## would
            // also match inside ###. On page 2 of 3, a template "## / ###" becomes "## / 3" and
            // then "2 / 3".
            strOutput.append(StringUtils.replaceString(StringUtils.replaceString(getDescriptor(58), "###", String.valueOf(numPages)), "##", String
                .valueOf(_currentPage)));
            strOutput.append("</SPAN>");
            strOutput.append(strDelimeter);
            // Arrow to get the next specific page.
            if ((_currentPage < numPages)) {
                displayIncrementalFetchArrow(strOutput, strEventName + String.valueOf(_currentPage + 1), imgNextPage, 5, getDescriptor(2917), true);
            } else
                displayIncrementalFetchArrow(strOutput, "", imgNextPageDisabled, 5, "", false);
            strOutput.append(strDelimeter);
            // Arrow to get the last page.
            if ((_currentPage < numPages)) {
                displayIncrementalFetchArrow(strOutput, strEventName + String.valueOf(numPages), imgLastPage, 6, getDescriptor(163), true);
            } else
                displayIncrementalFetchArrow(strOutput, "", imgLastPageDisabled, 6, "", false);

            strOutput.append("</TD>");
            strOutput.append("</TR>");
            strOutput.append("</FORM>");
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayIncrementalFetch");
        }
    }

    /*
     * Display the Find search text box.
     */
    private void displayFindBox(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayFindBox",strOutput);
        }
        // Renders the name-search box, prefilled with the current search string, plus a find image
        // button. Without event 27004 only a warning is logged and nothing is written.
        WebEvent oBrowserSearchEvent = getWebEvent(27004);
        InputTag oImageTag = null;
        if (oBrowserSearchEvent != null) {
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oBrowserSearchEvent, "find", "POST");
            int saveState = 0;
            int defaultState = 0;
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oBrowserSearchEvent, isDhtml(), defaultState);
            strOutput.append("<TR>");
            strOutput.append("<TD WIDTH=1% ALIGN=LEFT NOWRAP>");
            strOutput.append(getDescriptor(538));
            strOutput.append("</TD>");
            strOutput.append("<TD>");
            HTMLHelper.newInputText(oBrowserSearchEvent.getArgumentName(27004), _searchString, "17", "",
                newNamespaceEncoder()).render(strOutput);
            strOutput.append("</TD>");
            strOutput.append("<TD WIDTH=98% ALIGN=RIGHT>");
            // The find button is an image input named OBSubmit_6; the typed text goes in the field
            // named by argument 27004 of the same form.
            oImageTag = HTMLHelper.newInputImage("OBSubmit_6", imgFind, "", "", getDescriptor(10), newNamespaceEncoder());
            oImageTag.setAttribute("align", "absmiddle");

            oImageTag.render(strOutput);

            strOutput.append("</TD>");

            strOutput.append("</TR>");
            // Set up a white blank line </TR><TR>
            strOutput.append("<TR><TD>");
            // Start creating the image tag
            ImageTag oImage = TagsFactory.getInstance().newImageTag();
            // set source attribute to current images path
            oImage.setSrc(imgBlank);
            oImage.setWidth("1");
            oImage.setHeight("4");
            oImage.render(strOutput);
            // end generation of image
            strOutput.append("</TD></TR>");
            strOutput.append("</FORM>");
            strOutput.append("</TABLE>");
        }
        else
            Log.logger.logp(Level.WARNING, CLASS_NAME, "displayFindBox", "Event not found: EnumObjectBrowserBeanEvents.WebEventBrowserSearch");
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayFindBox");
        }
    }

    /*
     * Display the contents of the current folder in HTML mode: a list of subfolders
     * to navigate to, followed by a list of objects that can be added.
     */
    private void displayFolderContentsHTML(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayFolderContentsHTML",strOutput);
        }
        // HTML mode splits the folder into two selects: one of subfolders and one of the other
        // objects. It relies on _objectList listing every subtype-2048 entry before any other
        // entry, because the first loop stops at the first entry of another subtype and the second
        // loop starts there.
        int numObjects = _objectList.size();
        WebObjectInfo currentObject = null;
        strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
        int objectIndex = 0;
        int listType = 0;
        WebEvent oBrowserEvent = getWebEvent(27002);
        if (oBrowserEvent != null) {
            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oBrowserEvent, "folderList", "POST");
            int saveState = 0;
            int defaultState = 0;
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oBrowserEvent, isDhtml(), defaultState);
            strOutput.append("<TR>");
            strOutput.append("<TD>");

            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            strOutput.append("<TR>");
            strOutput.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
            strOutput.append(getDescriptor(2025));
            strOutput.append("</TD>");
            strOutput.append("<TD ALIGN=RIGHT>");
            // This submit button posts the first select, whose name is argument 27002, the same
            // argument the breadcrumb combo uses.
            InputTag oInputTag = HTMLHelper.newInputSubmit("OBSubmit_7", getDescriptor(2309), newNamespaceEncoder());
            oInputTag.setCssClass("mstrButton");
            oInputTag.render(strOutput);

            strOutput.append("</TD>");
            strOutput.append("</TR>");
            strOutput.append("</TABLE>");

            strOutput.append("<SELECT NAME=\"");
            strOutput.appendHtml(oBrowserEvent.getArgumentName(27002));
            strOutput.append("\" SIZE=6 WIDTH=168>");
            boolean hasFiles = false;
            // Folders come first in the list
            while (objectIndex < numObjects) {
                // At the first non-folder entry the index is stepped back, so that entry is the
                // first one the object loop further down reads.
                currentObject = _objectList.get(objectIndex++);
                if (currentObject.getSubType() != 2048) {
                    objectIndex--;
                    break;
                }
                strOutput.append("<OPTION VALUE=\"");
                // A folder without access bit 4 is still listed, but its option value is empty, so
                // choosing it submits an empty folder ID.
                if ((currentObject.getAccessGranted() & 4) > 0)
                    strOutput.appendHtml(currentObject.getID());
                strOutput.append("\">");
                strOutput.appendHtml(currentObject.getName());
                strOutput.append("</OPTION>");
                hasFiles = true;
            }
            // When no folders were listed, a placeholder option is added. The padding option after
            // it is always added.
            if (!hasFiles) {
                strOutput.append("<OPTION VALUE=\"\">");
                strOutput.append(getDescriptor(2023));
                strOutput.append("</OPTION>");
            }
            // Add space to the combo to prevent it from being too small
            strOutput.append("<OPTION VALUE=\"\">");
            strOutput.append(sSpaces);
            strOutput.append("</OPTION>");
            strOutput.append("</SELECT>");
            strOutput.append("</TD></TR>");
            strOutput.append("</FORM>");
            strOutput.append("<TR>");
            strOutput.append("<TD>");
            ImageTag oImage = TagsFactory.getInstance().newImageTag();
            oImage.setSrc(imgBlank);
            oImage.setWidth("1");
            oImage.setHeight("1");
            oImage.render(strOutput);
            strOutput.append("</TD>");
            strOutput.append("</TR>");
            strOutput.append("</TABLE>");

            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            // The object list posts to event 6004 with argument 6006 when a filter is targeted,
            // and to event 27005 with argument 27010 otherwise. If that event is missing, neither
            // the list nor the paging row is rendered.
            oBrowserEvent = null;
            String strEventName = "";
            if (isTargetingFilter()) {
                oBrowserEvent = (GenericWebEvent) getWebEvent(6004);
                listType = 6006;
            }
            else {
                oBrowserEvent = (GenericWebEvent) getWebEvent(27005);
                listType = 27010;
            }
            if (oBrowserEvent != null) {
                strEventName = oBrowserEvent.getArgumentName(listType);

                this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oBrowserEvent, "elemList", "POST");
                HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oBrowserEvent, isDhtml(), defaultState);
                strOutput.append("<TR>");
                strOutput.append("<TD>");

                //table for the label and MOVE button
                strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
                strOutput.append("<TR>");
                strOutput.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
                strOutput.append(getDescriptor(2024));
                strOutput.append("</TD>");
                strOutput.append("<TD ALIGN=RIGHT>");

                // For reports, adding requires web-pivot and modify-report-list; for a filter
                // target it requires use-report-filter-editor. Both the button and each option's
                // value depend on this.
                boolean bUserCanModify = (!isTargetingFilter() && _pPivot && _pModifyReportList)
                                            || (isTargetingFilter() && _pReportFilterEditor);

                if (bUserCanModify) {
                    InputTag oInput = HTMLHelper.newInputSubmit("modify_1", getDescriptor(2218), newNamespaceEncoder());
                    oInput.render(strOutput);
                } else
                    strOutput.append("&nbsp;");
                strOutput.append("</TD>");
                strOutput.append("</TR>");
                strOutput.append("</TABLE>");
                strOutput.append("<SELECT NAME=\"");
                strOutput.appendHtml(strEventName);
                strOutput.append("\" SIZE=10 WIDTH=168>");
                boolean hasFolders = false;
                // Here hasFolders means the list had entries. It starts true when every entry was
                // a folder, so the placeholder appears only when _objectList is empty.
                if (objectIndex >= numObjects && numObjects > 0) {
                    hasFolders = true;
                }
                while (objectIndex < numObjects) {
                    currentObject = _objectList.get(objectIndex++);
                    int currentType = currentObject.getType();
                    String strCurrentTypeName = String.valueOf(currentType);
                    int currentSubType = currentObject.getSubType();
                    String strCurrentTypeSubType = String.valueOf(currentSubType);
                    hasFolders = true;
                    strOutput.append("<OPTION VALUE=\"");
                    // Make sure the user has the required access on the element.
                    if (((currentObject.getAccessGranted() & 0x80) > 0)
                        && ((currentObject.getAccessGranted() & 0x40) > 0)) {
                        if (bUserCanModify) {
                            strOutput.appendHtml(formatObjectInfoParameter(currentObject.getID(), strCurrentTypeName, strCurrentTypeSubType, currentObject.getName(), currentObject.getName()));
                        }
                    }
                    strOutput.append("\">");
                    strOutput.appendHtml(currentObject.getName());
                    strOutput.append("</OPTION>");
                }
                if (!hasFolders) {
                    strOutput.append("<OPTION VALUE=\"\">");
                    strOutput.append(getDescriptor(2023));
                    strOutput.append("</OPTION>");
                }
                // Add space to the combo to prevent it from being too small
                strOutput.append("<OPTION VALUE=\"\">");
                strOutput.append(sSpaces);
                strOutput.append("</OPTION>");
                strOutput.append("</SELECT>");
                strOutput.append("</TD>");
                strOutput.append("</TR>");
                strOutput.append("</FORM>");
                strOutput.append("</TABLE>");
                strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0 NAME=incFetch>");
                // Sets up and displays the incremental fetch arrows and links.
                displayIncrementalFetch(strOutput, _objectList.getChildCount());
                // Display the total number of items listed on the page.
                strOutput.append("<TR>");
                strOutput.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
                strOutput.append(StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(_objectList.getChildCount())));
                strOutput.append("</TD>");
                strOutput.append("</TR>");
                strOutput.append("</TABLE>");//end table for incremental fetch and object count display
            }
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayFolderContentsHTML");
        }
    }

    /*
     * Return the default alias for the object.
     */
    private String getObjectAlias(WebObjectInfo wo)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getObjectAlias",wo);
        }
        // Needs _currentWorkingSet, which only getWorkingSetElements assigns; the alias comes from
        // that working set.
        String strRet = _currentWorkingSet.getAlias(wo);
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getObjectAlias",strRet);
        }
        return strRet;
    }

    /*
     * Return the description of the object.
     * If we are allowing HTML on it, we will not encode it.
     */
    private String getObjectDescription(WebObjectInfo wo)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getObjectDescription",wo);
        }
        String strObjectDescription = null;
        // Encode the description unless HTML is allowed on object descriptions
        if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1"))
            strObjectDescription = wo.getDescription();
        else
            strObjectDescription = HTMLHelper.encode(wo.getDescription());
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"getObjectDescription",strObjectDescription);
        }
        return strObjectDescription;
    }

    /*
     * Build a string which has the full object information.  Full description and full type name.
     */
    private String generateTooltipInformation(String strTypeName, String strAlias, WebObjectInfo wo, String newLine)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"generateTooltipInformation",new Object[] {strTypeName,strAlias,wo,newLine});
        }
        // Joins the type name and the alias with two spaces, then adds newLine and the description
        // only when the description is non-empty. With type T, alias Sales, description Net and
        // the "; " separator, the result is "T  Sales; Net".
        String strReturn = strTypeName + "  " + strAlias;
        String strObjectDescription = getObjectDescription(wo);
        // Concatenate the tooltip to the string.
        if ((strObjectDescription != null) && (strObjectDescription.length() > 0))
            strReturn = strReturn + newLine + strObjectDescription;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"generateTooltipInformation",strReturn);
        }
        return strReturn;
    }

    /*
     * Display the working set of the report in HTML mode.  This is a list of all of the objects within the working set.
     */
    private void displayWorkingSetHTML(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayWorkingSetHTML",strOutput);
        }
        WebEvent oBrowserEvent = null;
        String strEventName = "";
        int listType = 0;
        // The same event choice as the HTML folder list: the filter editor event for a filter
        // target, event 27005 otherwise. Without it nothing is rendered.
        if (isTargetingFilter()) {
            oBrowserEvent = getWebEvent(6004);
            listType = 6006;
        }
        else {
            oBrowserEvent = getWebEvent(27005);
            listType = 27010;
        }
        if (oBrowserEvent != null) {
            strEventName = oBrowserEvent.getArgumentName(listType);
            // Put in a table to reduce space between report objects label and the listing
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");

            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oBrowserEvent, "", "POST");
            int saveState = 0;
            int defaultState = 0;
            // Generate the form hidden arguments
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oBrowserEvent, isDhtml(), defaultState);

            strOutput.append("<TR>");
            strOutput.append("<TD>");
            strOutput.append("<TABLE CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
            strOutput.append("<TD ALIGN=LEFT>");
            strOutput.append(getDescriptor(2024));
            strOutput.append("</TD>");
            strOutput.append("<TD ALIGN=RIGHT>");
            // Unlike the folder list, this list requires report-objects-window instead of
            // modify-report-list for reports.
            boolean bUserCanUse = (!isTargetingFilter() && _pPivot && _pReportObjectsWindow)
                                    || (isTargetingFilter() && _pReportFilterEditor);

            if (bUserCanUse) {
                InputTag oInput = HTMLHelper.newInputSubmit("addObject", getDescriptor(2218), newNamespaceEncoder());
                oInput.render(strOutput);
            }
            else
                strOutput.append("&nbsp;");
            strOutput.append("</TD>");
            strOutput.append("</TR>");
            strOutput.append("<TR>");
            strOutput.append("<TD COLSPAN=2><SELECT NAME=\"");
            strOutput.appendHtml(strEventName);
            strOutput.append("\" SIZE=10 WIDTH=168>");
            WebObjectInfo currentObject = null;
            for (int i = 0; i < _objectList.size(); i++) {
                currentObject = _objectList.get(i);
                int currentType = currentObject.getType();
                String strCurrentTypeName = String.valueOf(currentType);
                int currentSubType = currentObject.getSubType();
                String strCurrentTypeSubType = String.valueOf(currentSubType);
                // Derived metrics are detected only for type 1024 or 4, and only when a working
                // set is loaded. Such an object is cast to WebMetric for the check.
                boolean computedOnly = false;
                if (currentType == 1024 || currentType == 4)
                    if (_currentWorkingSet != null)
                        if (_currentWorkingSet.isDerivedMetric((WebMetric) currentObject))
                            computedOnly = true;

                // Derived metrics are not listed when targeting the filter
                boolean displayInCombo = true;
                if (isTargetingFilter())
                    displayInCombo = !computedOnly;
                // Skip custom groups and consolidations when targeting the filter
                if ((currentSubType == 257 || currentSubType == 12032) && isTargetingFilter()) {
                    displayInCombo = false;
                }
                if (displayInCombo) {
                    String strObjectAlias = getObjectAlias(currentObject);
                    String strObjectAliasEncoded = HTMLHelper.encode(strObjectAlias);
                    strOutput.append("<OPTION VALUE=\"");
                    // Make sure that we have Use privileges
                    if (bUserCanUse) {
                        // This value uses the encoded alias for both name fields and is written
                        // with append, whereas the folder list writes its parameter with
                        // appendHtml.
                        strOutput.append(formatObjectInfoParameter(currentObject.getID(), strCurrentTypeName, strCurrentTypeSubType, strObjectAliasEncoded, strObjectAliasEncoded));
                    }
                    // And append the name
                    strOutput.append("\">");
                    strOutput.append(strObjectAliasEncoded);
                    strOutput.append("</OPTION>");
                }
            }
            // The placeholder appears only for an empty list. If every entry was skipped for a
            // filter target, the select holds only the padding option.
            if (_objectList.isEmpty()) {
                strOutput.append("<OPTION VALUE=\"\">");
                strOutput.append(getDescriptor(2023));
                strOutput.append("</OPTION>");
            }
            // Add space to the combo to prevent it from being too small
            strOutput.append("<OPTION VALUE=\"\">");
            strOutput.append(sSpaces);
            strOutput.append("</OPTION>");
            strOutput.append("</SELECT>");
            strOutput.append("</TD></TR>");
            strOutput.append("</TABLE>");
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");

            // Obtain object count and return
            strOutput.append("<TR>");
            strOutput.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
            strOutput.append(StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(_objectList.getChildCount())));

            strOutput.append("</TD>");

            // The extra button, argument 27009 of the same event, appears only for reports with
            // both modify-report-list and web-pivot.
            if (_pModifyReportList && _pPivot && !isTargetingFilter()) {

                strOutput.append("<TD VALIGN=TOP ALIGN=RIGHT>");

                InputTag oInputTag = HTMLHelper.newInputSubmit(oBrowserEvent.getArgumentName(27009), getDescriptor(190), newNamespaceEncoder());
                oInputTag.render(strOutput);

                strOutput.append("</TD>");
            }
            strOutput.append("</TR>");
            strOutput.append("</TABLE></TD></TR>");
            strOutput.append("</FORM>");
            strOutput.append("</TABLE>");

        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayWorkingSetHTML");
        }
    }

    /**
     * Generates the hidden input stubs for the arguments of the given events.
     */
    private void generateFolderContentsFormInfo(MarkupOutput strOutput, WebEvent oGetChildrenEvent, WebEvent _pivotEvent, WebEvent _drillReportEvent, WebEvent switchFilterEditorEvent, WebEvent removeEvent,
        WebEvent addRemVFsEvent, WebEvent avFormsEvent, WebEvent exprRemoveEvent, ReportBean report, boolean executeMode)
    {
        // Writes empty hidden inputs, one set per non-null event, named by the event's arguments.
        // They use the same argument names that the DHTML list methods put in their first
        // JavaScript array, so each of those names has a field in the form.
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"generateFolderContentsFormInfo",new Object[] {strOutput,oGetChildrenEvent,_pivotEvent,_drillReportEvent,switchFilterEditorEvent,removeEvent,exprRemoveEvent,report,String.valueOf(executeMode)});
        }
        boolean bFormInputsGenerated = false;

        // Outside execute mode, the default state level is set to 2 before any input is written.
        if (!executeMode)
            setDefaultStateLevel(2);

        if (oGetChildrenEvent != null) {
            // Generate argument stub for the folder id
            HTMLHelper.newInputHidden(oGetChildrenEvent.getArgumentName(27002), "", newNamespaceEncoder()).render(strOutput);
        }

        if (_pivotEvent != null) {
            HTMLHelper.newInputHidden(_pivotEvent.getArgumentName(4122), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(_pivotEvent.getArgumentName(4201), "", newNamespaceEncoder()).render(strOutput);
            bFormInputsGenerated = true;

            // Generate argument stub for the execute mode flag
            HTMLHelper.newInputHidden(_pivotEvent.getArgumentName(4110), (executeMode ? Boolean.TRUE : Boolean.FALSE).toString(), newNamespaceEncoder()).render(strOutput);
        }

        // The execute-mode flag is argument 4110 of the pivot event when that event is present,
        // and of the drill event otherwise. bFormInputsGenerated keeps it from being written
        // twice.
        if (_drillReportEvent != null) {
            // The execute mode flag is generated only once
            if (!bFormInputsGenerated) {
                HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4110), (executeMode ? Boolean.TRUE : Boolean.FALSE).toString(),
                    newNamespaceEncoder()).render(strOutput);
                bFormInputsGenerated = true;
            }

            HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4026), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4027), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4200), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4009), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(_drillReportEvent.getArgumentName(4008), "", newNamespaceEncoder()).render(strOutput);
        }

        if (switchFilterEditorEvent != null) {
            HTMLHelper.newInputHidden(switchFilterEditorEvent.getArgumentName(6006), "", newNamespaceEncoder()).render(strOutput);
        }

        if (removeEvent != null)
        {
            // Generate argument stub for the object id
            HTMLHelper.newInputHidden(removeEvent.getArgumentName(4165), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(removeEvent.getArgumentName(4166), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(removeEvent.getArgumentName(4164), "", newNamespaceEncoder()).render(strOutput);
        }

        // The add/remove-forms event and the get-forms event both get stubs for 4167 to 4169; only
        // the add/remove-forms event also gets 4170.
        if (addRemVFsEvent != null) {
            HTMLHelper.newInputHidden(addRemVFsEvent.getArgumentName(4167), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(addRemVFsEvent.getArgumentName(4168), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(addRemVFsEvent.getArgumentName(4169), "", newNamespaceEncoder()).render(strOutput);
            HTMLHelper.newInputHidden(addRemVFsEvent.getArgumentName(4170), "", newNamespaceEncoder()).render(strOutput);
        }
        if (avFormsEvent != null)
        {
            HTMLHelper.newInputHidden(avFormsEvent.getArgumentName(4167), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(avFormsEvent.getArgumentName(4168), "", newNamespaceEncoder()).render(strOutput);

            HTMLHelper.newInputHidden(avFormsEvent.getArgumentName(4169), "", newNamespaceEncoder()).render(strOutput);
        }
        if (exprRemoveEvent != null) {
            HTMLHelper.newInputHidden(exprRemoveEvent.getArgumentName(6042), "", newNamespaceEncoder()).render(strOutput);
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"generateFolderContentsFormInfo");
        }
    }

    /**
     * Creates a Javascript array of strings
     * @param sb The StringBuffer to which the array info should be appended (can be null)
     * @param sArg The string which must be added to the array (can be null)
     * @param bStart Indicates whether the String should be created first (and we should add the array delimiter '['
     * @param bEnd Indicates whether this is the last element in the array (and we should add the array delimiter ']')
     * @return The buffer holding the array
     */
    private StringBuffer buildJavascriptStringArray(StringBuffer sb, String sArg, boolean bStart, boolean bEnd)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"buildJavascriptStringArray",new Object[] {sb,sArg,String.valueOf(bStart),String.valueOf(bEnd)});
        }
        // Builds a JavaScript array literal one element per call. When bStart is true, sb is
        // replaced by a new buffer holding "[", so sb may be null only in that case. Each call
        // adds a quoted element, then "]" if bEnd is true or "," otherwise; calls for x (start), y
        // and z (end) give ['x','y','z']. Callers must keep the buffer returned by the starting
        // call.
        if (bStart)
            sb = new StringBuffer("[");

        // A null argument adds no element text, only the delimiter, which leaves an empty slot
        // such as ['a',,'c'].
        if (sArg != null) {
            // Quotes are not escaped but split out: O'Neil becomes 'O' + sQuoteSimple + 'Neil'.
            // The page's script must therefore define sQuoteSimple and sQuoteDouble for the
            // literal to evaluate.
            sArg = StringUtils.replaceString(sArg, "\'", "\' + sQuoteSimple + \'");
            sArg = StringUtils.replaceString(sArg, "\"", "\' + sQuoteDouble + \'");
            sb.append("\'").append(sArg).append("\'");
        }

        if (bEnd)
            sb.append("]");
        else
            sb.append(",");
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"buildJavascriptStringArray",sb);
        }
        return sb;
    }

    /*
    * Display the contents of the current folder in DHTML mode.  A folder navigates to
    * that folder when clicked; other objects are added when clicked.
    */
    private void displayFolderContentsDHTML(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayFolderContentsDHTML",strOutput);
        }
        ReportBean report = (ReportBean) getTargetBean();
        // DHTML folder view: one span per entry in a single list. Folders with access bit 4 open
        // on click. Other objects get a click action and a context menu when the user has the
        // rights and access for them, and drag-and-drop when the user has access and web-pivot
        // (or, for a filter target, the filter editor).
        int listTotal = _objectList.size();
        WebObjectInfo currentObject = null;
        String strCursorStyle = "hand";
        String strOnClickTooltipLineBreak = "\r\n";
        // Browser type 0 gets the pointer cursor and "; " as the tooltip line break; every other
        // type gets the hand cursor and CRLF.
        if (getAppContext().getBrowserSettings().getBrowserType() == 0) {
            strCursorStyle = "pointer";
            strOnClickTooltipLineBreak = "; ";
        }
        WebEvent getChildrenEvent = getWebEvent(27002);
        // The pivot event and the 4096007 event come from the report's view bean. If either fetch
        // fails, the error is logged and the event stays null, which leaves out the click actions
        // built from it.
        WebEvent oPivotEvent = null;
        try {
            oPivotEvent = (WebEvent) report.getViewBean().getWebEvent(4096028);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "displayFolderContentsDHTML", e.getMessage(),e);
        }
        WebEvent oAddMetricsEvent = null;
        try {
            oAddMetricsEvent = (WebEvent) report.getViewBean().getWebEvent(4096007);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "displayFolderContentsDHTML", e.getMessage(),e);
        }
        WebEvent oSwitchToFilterEditorEvent = getWebEvent(6004);
        if (getChildrenEvent != null) {
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
            int saveState = 0;
            this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, getChildrenEvent, "elemList", "POST");
            int defaultState = 0;
            if (isDesignMode()) {
                defaultState = 2;
                setDefaultStateLevel(defaultState);
            }
            HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, getChildrenEvent, isDhtml(), defaultState);
            // Hidden stubs are written only for the children, pivot, 4096007 and filter-editor
            // events; the remove and form events are passed as null here.
            generateFolderContentsFormInfo(strOutput, getChildrenEvent, oPivotEvent, oAddMetricsEvent, oSwitchToFilterEditorEvent, null, null, null, null, report, isExecuteMode());
            strOutput.append("<TR><TD>");
            // This div is used for DnD target handling.
            strOutput.append("<DIV CLASS=" + "objBrowser-dhtml-folder-list-container-ie" + " ID=divObjBrowser ");
            DragAndDropItem oDndItem = new DragAndDropItem();
            // The container becomes a drop target only with the web-pivot feature. Its opening DIV
            // tag is closed after the drag attributes have been written into it.
            if (_pPivot) {
                initDNDForObjectBrowserSection(oDndItem);
                oDndItem.generateOutput(strOutput);
            }
            strOutput.append(">");

            strOutput.append("<TABLE CLASS=objBrowser-dhtml-list NAME=ob_AllObjects ID=ob_AllObjects >");
            strOutput.append("<TR><TD>");
            StringBuffer sbJsParams1 = new StringBuffer();
            StringBuffer sbJsParams2 = new StringBuffer();

            String strType = "";
            String strTooltip = "";
            String strDragAndDropType = "";
            int currentType = 0;
            int currentSubType = 0;

            for (int i = 0; i < listTotal; i++) {
                currentObject = _objectList.get(i);

                String strObjectAlias = getObjectAlias(currentObject);
                String strObjectAliasEncoded = HTMLHelper.encode(strObjectAlias);
                String strObjectAliasHTMLLink = HTMLHelper.euroEncode(strObjectAlias);

                currentType = currentObject.getType();
                currentSubType = currentObject.getSubType();
                String strImage = "";
                switch (currentSubType) {
                    case 2048:
                    {
                        // Folder
                        strOutput.append("<NOBR><SPAN ");
                        strOutput.append(" CLASS=objBrowser-folder-regular ");
                        // The two arrays pair up by position. sbJsParams1 holds the names (event
                        // name, source name, folder argument) and sbJsParams2 holds the values
                        // (event ID, source path, folder ID). Only folders with access bit 4 get
                        // the click handler, the hover styles and a tooltip.
                        if ((currentObject.getAccessGranted() & 4) > 0) {
                            //mouse over the border style should apply
                            strOutput.append(" onMouseOver=\"className='objBrowser-folder-navigable'; ");
                            strOutput.append("this.style.cursor='" + strCursorStyle + "';\" ");
                            strOutput.append(" onMouseOut=\"className='objBrowser-folder-regular';\" ");

                            sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                            buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                            buildJavascriptStringArray(sbJsParams1, getChildrenEvent.getArgumentName(27002), false, true);

                            sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(getChildrenEvent.getID()), true, false);
                            buildJavascriptStringArray(sbJsParams2, getChildrenEvent.getSource().getPath(), false, false);
                            buildJavascriptStringArray(sbJsParams2, currentObject.getID(), false, true);

                            strOutput.append(" onClick=\"submitFormSpecial('elemList',");
                            strOutput.appendHtml(sbJsParams1.toString());
                            strOutput.append(",");
                            strOutput.appendHtml(sbJsParams2.toString());
                            strOutput.append(")");

                            String strTooltipHtml = generateTooltipInformation(getDescriptor(2475), strObjectAlias, currentObject, strOnClickTooltipLineBreak);
                            strOutput.append(";\" TITLE=\"");
                            strOutput.appendHtmlAttributeTooltip(strTooltipHtml);
                            strOutput.append("\" ");
                        }
                        strOutput.append(">");
                        HTMLHelper.generateIMG(strOutput, 0, imgFolder, "", 0, "ABSMIDDLE");
                        ImageTag blankImage = TagsFactory.getInstance().newImageTag();
                        blankImage.setSrc(imgBlank);
                        blankImage.setWidth("3");
                        blankImage.setHeight("1");
                        blankImage.render(strOutput);
                        strOutput.appendHtml(strObjectAlias);
                        strOutput.append("</SPAN></NOBR><BR />");
                        blankImage.setWidth("1");
                        blankImage.setHeight("2");
                        blankImage.render(strOutput);
                        strOutput.append("<BR />");
                        break;
                    }
                    // Non-folder entries only collect their image, type name, tooltip and drag
                    // type here; their markup is written after the switch.
                    default:
                    {
                        String strObjDisplayInfo[] = new String[4];
                        getObjectDisplayInformation(strObjDisplayInfo, currentSubType);
                        strImage = strObjDisplayInfo[DISPLAY_IMAGE_NAME];
                        strType = strObjDisplayInfo[DISPLAY_OBJECT_TYPE_NAME];
                        strTooltip = strObjDisplayInfo[DISPLAY_TOOLTIP];
                        strDragAndDropType = strObjDisplayInfo[DISPLAY_DRAG_INFO];
                        break;
                    }
                }

                if (currentSubType != 2048) {
                    boolean bDoDnD = true;

                    // In the filter branch further down, _pReportFilterEditor is already known to
                    // be true, because for a filter target bUserCanModify requires it.
                    boolean bUserCanModify = (!isTargetingFilter() && _pPivot && _pModifyReportList)
                        || (isTargetingFilter() && _pReportFilterEditor);
                    boolean useAccess = ((currentObject.getAccessGranted() & 0x80) > 0) && ((currentObject.getAccessGranted() & 0x40) > 0);

                    //id of the context menu on the object in the working set list
                    ContextMenuManager objectMenuManager = getContextMenuManager();
                    String strArgumentName = ""; // default value

                    StringBuffer sbArgValues = new StringBuffer();

                    // With a menu manager, access bits 0x80 and 0x40 and modify rights, the item
                    // gets one action, used both for its click and as a context-menu entry. The
                    // action uses the pivot event for subtype 1024 and the 4096007 event for other
                    // subtypes; when a filter is targeted it uses the filter editor event instead.
                    if (objectMenuManager != null && useAccess && bUserCanModify) {
                        ContextMenu oContextMenu = objectMenuManager.getMenu();
                        if (!isTargetingFilter()) {

                            if (currentSubType == 1024) {
                                if (oPivotEvent != null) {
                                    sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                                    buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                    buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4122), false, false);
                                    buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4201), false, true);

                                    sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oPivotEvent.getID()), true, false);
                                    buildJavascriptStringArray(sbJsParams2, oPivotEvent.getSource().getPath(), false, false);
                                    buildJavascriptStringArray(sbJsParams2, currentObject.getID(), false, false);
                                    buildJavascriptStringArray(sbJsParams2, strObjectAliasHTMLLink, false, true);
                                }
                            }
                            else {
                                if (oAddMetricsEvent != null) {
                                    sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                                    buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                    buildJavascriptStringArray(sbJsParams1, oAddMetricsEvent.getArgumentName(4026), false, false);
                                    buildJavascriptStringArray(sbJsParams1, oAddMetricsEvent.getArgumentName(4027), false, false);
                                    buildJavascriptStringArray(sbJsParams1, oAddMetricsEvent.getArgumentName(4200), false, false);
                                    buildJavascriptStringArray(sbJsParams1, oAddMetricsEvent.getArgumentName(4009), false, false);
                                    buildJavascriptStringArray(sbJsParams1, oAddMetricsEvent.getArgumentName(4008), false, true);
                                    //build string array
                                    sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oAddMetricsEvent.getID()), true, false);
                                    buildJavascriptStringArray(sbJsParams2, oAddMetricsEvent.getSource().getPath(), false, false);
                                    buildJavascriptStringArray(sbJsParams2, String.valueOf(currentType), false, false);
                                    buildJavascriptStringArray(sbJsParams2, currentObject.getID(), false, false);
                                    buildJavascriptStringArray(sbJsParams2, strObjectAliasHTMLLink, false, false);
                                    buildJavascriptStringArray(sbJsParams2, HTTPHelper.getLastRowPosition(report), false, false);
                                    buildJavascriptStringArray(sbJsParams2, String.valueOf(1), false, true);
                                }
                            }
                            strArgumentName = getDescriptor(2021);
                        }
                        else {
                            if (_pReportFilterEditor) {
                                sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                                buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                buildJavascriptStringArray(sbJsParams1, oSwitchToFilterEditorEvent.getArgumentName(6006), false, true);

                                sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oSwitchToFilterEditorEvent.getID()), true, false);
                                buildJavascriptStringArray(sbJsParams2, oSwitchToFilterEditorEvent.getSource().getPath(), false, false);
                                buildJavascriptStringArray(sbJsParams2, formatObjectInfoParameter(currentObject.getID(), String.valueOf(currentType), String.valueOf(currentSubType), strObjectAliasHTMLLink, strObjectAliasHTMLLink), false, true);
                                strArgumentName = getDescriptor(2022);
                            }
                        }
                        // The menu entry's argument string is 'elemList', the two arrays, and a
                        // final 1, HTML-encoded. The click handler below uses the same arrays
                        // without the final 1.
                        sbArgValues.append("'elemList',").append(sbJsParams1.toString())
                            .append(",").append(sbJsParams2.toString()).append(",1");

                        oContextMenu.addItem(strArgumentName, "submitFormSpecial", HTMLHelper.encode(sbArgValues.toString())).setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));

                        strOutput.append("<NOBR>");
                        strOutput.append("<SPAN ");

                        strOutput.append(" onClick=\"submitFormSpecial('elemList',");
                        strOutput.appendHtml(sbJsParams1.toString());
                        strOutput.append(",");
                        strOutput.appendHtml(sbJsParams2.toString());
                        strOutput.append(");\" ");
                        strOutput.append(oContextMenu.getTriggerOutput());

                        // The span has already been opened
                        bDoDnD = false;
                    }

                    // bDoDnD only records whether the NOBR and SPAN have been opened yet. It does
                    // not decide draggability, which the check after this block sets from access
                    // and privileges.
                    if (bDoDnD) {
                        strOutput.append("<NOBR>");
                        strOutput.append("<SPAN ");
                        if (useAccess && bUserCanModify) {

                            strOutput.append(" onClick=\"submitFormSpecial('elemList',");
                            strOutput.appendHtml(sbJsParams1.toString());
                            strOutput.append(",");
                            strOutput.appendHtml(sbJsParams2.toString());
                            strOutput.append(");\" ");
                        }
                    }

                    // The item is draggable when the access bits are granted and the user has
                    // web-pivot (for reports) or the filter editor (for a filter target). The drag
                    // item carries the object ID, type, encoded alias, image and drag type.
                    if (useAccess && ((!isTargetingFilter() && _pPivot) || (isTargetingFilter() && _pReportFilterEditor))) {
                        strOutput.append(" CLASS=\"objBrowser-item-draggable\" STYLE=\"cursor:");
                        strOutput.append(strCursorStyle);
                        strOutput.append(";\" ");
                        DragAndDropItem oDndItem1 = new DragAndDropItem();
                        initDNDForObjectBrowserItem(oDndItem1, currentObject.getID(), currentObject.getType(), strObjectAliasEncoded, strImage, strDragAndDropType);
                        oDndItem1.generateOutput(strOutput);
                    }

                    String strTooltipHtml = generateTooltipInformation(strTooltip, strObjectAlias, currentObject, strOnClickTooltipLineBreak);
                    strOutput.append(" TITLE=\"");
                    strOutput.appendHtmlAttributeTooltip(strTooltipHtml);
                    strOutput.append("\"");
                    strOutput.append(">");

                    HTMLHelper.generateIMG(strOutput, 0, strImage, strType, 0, "ABSMIDDLE");

                    ImageTag blankImage = TagsFactory.getInstance().newImageTag();
                    blankImage.setSrc(imgBlank);
                    blankImage.setWidth("3");
                    blankImage.setHeight("1");
                    blankImage.render(strOutput);

                    strOutput.appendHtml(strObjectAlias);

                    strOutput.append("</SPAN>");
                    strOutput.append("</NOBR><BR />");

                    blankImage.setWidth("1");
                    blankImage.setHeight("2");
                    blankImage.render(strOutput);
                }
            }
            strOutput.append("</TD></TR></TABLE>");
            strOutput.append("</DIV>"); //end ID=divObjBrowser
            strOutput.append("</TD></TR>");
            strOutput.append("</FORM>");
            strOutput.append("</TABLE>");
            // The paging row is drawn after the form closes, in its own table, followed by the
            // item count.
            strOutput.append("<TABLE CLASS=objBrowser-global-table-style NAME=ob_AllObjectsInc ID=ob_AllObjectsInc CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");

            // Sets up and displays the incremental fetch arrows and links.
            displayIncrementalFetch(strOutput, _objectList.getChildCount());

            strOutput.append("<TR>");
            strOutput.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT CLASS=objBrowser-global-table-style>");
            strOutput.append(StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(_objectList.getChildCount())));

            strOutput.append("</TD>");

            strOutput.append("</TR>");
            strOutput.append("</TABLE>");//end table for incremental fetch and object count display

        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayFolderContentsDHTML");
        }
    }
    
    /*
     * Fills a string array with the metric display information.
     * 0- Image Name
     * 1- Object type name
     * 2- Tooltip (Full object description)
     * 3- Drag and drop type
     *
     * Returns true if the metric is a derived metric.
     */

    private boolean getMetricDisplayInformation(String[] displayInformation, int subType, WebMetric metricObject)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getMetricDisplayInformation",new Object[] {displayInformation,String.valueOf(subType),metricObject});
        }
        // Returns true and fills in the derived-metric image and descriptors when the loaded
        // working set reports the metric as derived; otherwise it fills in the ordinary metric
        // values. The break inside the inner if leaves the switch early, so the ordinary values do
        // not overwrite the derived ones. Other subtypes leave the array untouched and return
        // false.
        boolean isDerivedMetric = false;
        switch (subType) {
            case 4:
            case 1024:
                if ((_currentWorkingSet != null)) {
                    if (_currentWorkingSet.isDerivedMetric(metricObject)) {
                        // Derived Metric
                        displayInformation[DISPLAY_IMAGE_NAME] = imgDerivedMetric;
                        displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2535);
                        displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2536);
                        displayInformation[DISPLAY_DRAG_INFO] = "MV";
                        isDerivedMetric = true;
                        break;
					}
                }
                displayInformation[DISPLAY_IMAGE_NAME] = imgMetric;
                displayInformation[DISPLAY_OBJECT_TYPE_NAME] = getDescriptor(2153);
                displayInformation[DISPLAY_TOOLTIP] = getDescriptor(2154);
                displayInformation[DISPLAY_DRAG_INFO] = "MV";
                break;
            default:
                break;
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"getMetricDisplayInformation",String.valueOf(isDerivedMetric));
        }
        return isDerivedMetric;
    }

    /*
    * Display the working set of the report in DHTML mode as a tree.  Attributes list their forms
    * as child nodes; each item has a context menu.
    */
    private MarkupOutput displayWorkingSetDHTML(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayWorkingSetDHTML",strOutput);
        }
        // Renders the working set as a nested list: one LI per object, plus a child UL of forms
        // for type-12 objects that have working-set forms. Each LI's span gets a main click
        // action, a context menu with add, form and remove entries, and drag-and-drop unless the
        // object is already on the template. It relies on _currentWorkingSet being loaded, since
        // the on-template check calls it without a null check.
        ReportBean report = (ReportBean) getTargetBean();
        WebObjectInfo currentObject = null;
        boolean isDerivedMetric = false;
        int currentType = 0;
        int currentSubType = 0;
        String strCursorStyle = "hand";
        String strOnClickTooltipLineBreak = "\r\n";
        if (getAppContext().getBrowserSettings().getBrowserType() == 0) {
            strCursorStyle = "pointer";
            strOnClickTooltipLineBreak = "; ";
        }
        WebEvent oPivotEvent = null;
        try {
            oPivotEvent = (WebEvent) report.getViewBean().getWebEvent(4096028);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "displayWorkingSetDHTML", e.getMessage(),e);
        }
        WebEvent oDrillReportEvent = null;
        try {
            oDrillReportEvent = (WebEvent) report.getViewBean().getWebEvent(4096007);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "displayWorkingSetDHTML", e.getMessage(),e);
        }
        WebEvent oSwitchToFilterEditorEvent = getWebEvent(6004);
        WebEvent oRemoveWorkingSetEvent = null;
        // The remove event is fetched only for reports, so the remove menu entry never appears
        // when a filter is targeted.
        WebEvent oAddRemVFsEvent = report.getWebEvent(4059);
        WebEvent oGetForms = report.getWebEvent(4060);
        WebEvent oExpRemoveElem = report.getWebEvent(6018);
        if (!isTargetingFilter()) {
            oRemoveWorkingSetEvent = report.getWebEvent(4019);
        }
        strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
        int saveState = 0;
        // The form is opened for the pivot event, and its hidden inputs are generated from that
        // same event.
        this.getEventManager().generateIframeOpenFormForEvent(strOutput, 0, oPivotEvent, "elemList", "POST");
        int defaultState = 0;
        if (isDesignMode()) {
            defaultState = 2;
            setDefaultStateLevel(defaultState);
        }
        HTMLHelper.generateHiddenInputsForEvent(strOutput, newHiddenInputBuilder(), saveState, oPivotEvent, isDhtml(), defaultState);
        boolean executeMode = isExecuteMode();
        generateFolderContentsFormInfo(strOutput, null, oPivotEvent, oDrillReportEvent, oSwitchToFilterEditorEvent, oRemoveWorkingSetEvent, oAddRemVFsEvent, oGetForms, oExpRemoveElem, report, executeMode);
        strOutput.append("<TR><TD>");
        strOutput.append("<DIV CLASS=objBrowser-dhtml-list-container ID=obReportObjs NAME=obReportObjs ty=obbr scriptClass=mstrOBReportObjsImpl ");
        DragAndDropItem oDndItem = new DragAndDropItem();
        initDNDForObjectBrowserSection(oDndItem);
        oDndItem.generateOutput(strOutput);
        strOutput.append(">");
        //this is for the navigation table
        strOutput.append("<TABLE CLASS=objBrowser-dhtml-list NAME=ob_WorkingSet ID=ob_WorkingSet CELLPADDING=3 CELLSPACING=0>");
        strOutput.append("<TR><TD>");
        strOutput.append("<DIV STY=tree NAME=obReportObjsTree1 ID=obReportObjsTree1>");
        strOutput.append("<UL>");

        String strLabel = "";
        StringBuffer sbJsParams1 = new StringBuffer();
        StringBuffer sbJsParams2 = new StringBuffer();

        // One display-info array is shared by every pass and is not cleared between passes.
        String strObjDisplayInfo[] = new String[4];
        for (int i = 0; i < _objectList.size(); i++) {
            isDerivedMetric = false;
            currentObject = _objectList.get(i);
            currentType = currentObject.getType();
            currentSubType = currentObject.getSubType();
            // Skip custom groups and consolidations when targeting the filter
            if ((currentSubType == 257 || currentSubType == 12032) && isTargetingFilter()) {
                continue;
            }
            String strImage;
            String strTooltip;
            String strDragAndDropType;
            // Branches on type, not subtype. Type 1 chooses between the custom-group and filter
            // images by subtype bits 0x101. Types 4 and 1024 use the metric helper only when the
            // object is a WebMetric; otherwise they fall through to the default lookup, which is
            // given the type as its key.
            switch (currentType) {
                case 1:
                    if ((currentObject.getSubType() & 0x101) > 0) {
                        strImage = imgCustomGroup;
                        strTooltip = getDescriptor(2150);
                        strDragAndDropType = "ATT";
                        break;
                    }
                    strImage = imgFilter;
                    strTooltip = getDescriptor(2152);
                    strDragAndDropType = "ATT";
                    break;
                case 4:
                case 1024:
                    // Cast the objectInfo into a WebMetric.
                    if (currentObject instanceof WebMetric) {
                        isDerivedMetric = getMetricDisplayInformation(strObjDisplayInfo, currentType, (WebMetric) currentObject);
                        strImage = strObjDisplayInfo[DISPLAY_IMAGE_NAME];
                        strTooltip = strObjDisplayInfo[DISPLAY_TOOLTIP];
                        strDragAndDropType = strObjDisplayInfo[DISPLAY_DRAG_INFO];
                        break;
                    }
                default:
                    // generate display strings for the object
                    getObjectDisplayInformation(strObjDisplayInfo, currentType);
                    strImage = strObjDisplayInfo[DISPLAY_IMAGE_NAME];
                    strTooltip = strObjDisplayInfo[DISPLAY_TOOLTIP];
                    strDragAndDropType = strObjDisplayInfo[DISPLAY_DRAG_INFO];
                    break;
            }

            String strObjectAlias = getObjectAlias(currentObject);
            String strObjectAliasEncoded = HTMLHelper.encode(strObjectAlias);

            String strObjectAliasHTMLLink = HTMLHelper.euroEncode(strObjectAlias);
            String strObjectNameHTMLLink = HTMLHelper.euroEncode(currentObject.getName());

            boolean bPlaceInWS = false;
            if (_currentWorkingSet.isOnTemplate(currentObject))
                bPlaceInWS = true;

            // Objects already on the template are not draggable
            boolean bDoDnD = false;
            if (!bPlaceInWS)
                bDoDnD = true;

            // Modify draggability for Design Filter state
            if (isDesignMode() && isTargetingFilter() && _pReportFilterEditor) {
                // In design mode with a filter target and filter-editor rights, draggability
                // ignores template placement and depends only on the object not being a derived
                // metric.
                bDoDnD = (!isDerivedMetric);
            }

            boolean atLeastOneContextMenuItem = false;

            // id of the context menu on the object in the working set list
            ContextMenuManager objectMenuManager = getContextMenuManager();

            // When there is no context menu manager, nothing is written for this object, not even
            // its LI.
            if (objectMenuManager != null) {
                // Two menus come from the manager. oContextMenu collects the attribute-form
                // entries and is attached to the root menu as a submenu; oRootContextMenu holds
                // the item's own actions.
                ContextMenu oContextMenu = objectMenuManager.getMenu();

                strLabel = "";
                StringBuffer sbArgValues = new StringBuffer();

                WebWorkingSet oWWS = null;
                WebAttribute oWA = null;
                WebAttributeForms oAllAttForms = null;
                WebAttributeForms oWorkingSetForms = null;
                WebAttributeForms oViewForms = null;
                // For type 12, three form lists are read from the report's current working set:
                // all forms, working-set forms and view forms. A failure is logged and leaves the
                // remaining lists null, which skips the matching menu sections and child nodes.
                if (currentType == 12) {
                    try {
                        oWWS = report.getReportInstance().getWorkingSet();
                        oWA = (WebAttribute) currentObject;
                        oAllAttForms = oWWS.getAllForms(oWA);
                        oWorkingSetForms = oWWS.getWorkingSetForms(oWA);
                        oViewForms = oWWS.getViewForms(oWA);
                    } catch (Exception e) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "displayWorkingSetDHTML", e.getMessage() );
                    }
                }

                strOutput.append("<LI");
                // class=closed marks an LI that has form child nodes.
                if ((currentType == 12) && (oWorkingSetForms != null) && (oWorkingSetForms.size() > 0)) {
                    strOutput.append(" class=closed ");
                }

                strOutput.append(">");
                ContextMenu oRootContextMenu = objectMenuManager.getMenu();

                if (!isTargetingFilter()) {
                    // For reports, the main action is offered only for objects not yet on the
                    // template and only with web-pivot. Type 4 uses the pivot event; every other
                    // type uses the 4096007 event, which also takes the last row position and a
                    // trailing 1.
                    if (!bPlaceInWS && _pPivot) {
                        atLeastOneContextMenuItem = true;

                        if (currentType == 4) {
                            if (oPivotEvent != null) {
                                sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                                buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4122), false, false);
                                buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4201), false, true);

                                sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oPivotEvent.getID()), true, false);
                                buildJavascriptStringArray(sbJsParams2, oPivotEvent.getSource().getPath(), false, false);
                                buildJavascriptStringArray(sbJsParams2, currentObject.getID(), false, false);
                                buildJavascriptStringArray(sbJsParams2, strObjectAliasHTMLLink, false, true);
                            }
                        }
                        else {
                            if (oDrillReportEvent != null) {
                                sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                                buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                buildJavascriptStringArray(sbJsParams1, oDrillReportEvent.getArgumentName(4026), false, false);
                                buildJavascriptStringArray(sbJsParams1, oDrillReportEvent.getArgumentName(4027), false, false);
                                buildJavascriptStringArray(sbJsParams1, oDrillReportEvent.getArgumentName(4200), false, false);
                                buildJavascriptStringArray(sbJsParams1, oDrillReportEvent.getArgumentName(4009), false, false);
                                buildJavascriptStringArray(sbJsParams1, oDrillReportEvent.getArgumentName(4008), false, true);

                                sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oDrillReportEvent.getID()), true, false);
                                buildJavascriptStringArray(sbJsParams2, oDrillReportEvent.getSource().getPath(), false, false);
                                buildJavascriptStringArray(sbJsParams2, String.valueOf(currentType), false, false);
                                buildJavascriptStringArray(sbJsParams2, currentObject.getID(), false, false);
                                buildJavascriptStringArray(sbJsParams2, strObjectAliasHTMLLink, false, false);
                                buildJavascriptStringArray(sbJsParams2, HTTPHelper.getLastRowPosition(report), false, false);
                                buildJavascriptStringArray(sbJsParams2, String.valueOf(1), false, true);

                            }
                        }
                        strLabel = getDescriptor(2021);
                    }
                } else {
                    // For a filter target, the action sends the ~-joined object parameter, with
                    // the encoded alias and name, to the filter editor event; derived metrics get
                    // no action.
                    if (_pReportFilterEditor && !isDerivedMetric) {
                        atLeastOneContextMenuItem = true;

                        sbJsParams1 = buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_EVENT_NAME, true, false);
                        buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                        buildJavascriptStringArray(sbJsParams1, oSwitchToFilterEditorEvent.getArgumentName(6006), false, true);

                        sbJsParams2 = buildJavascriptStringArray(sbJsParams2, String.valueOf(oSwitchToFilterEditorEvent.getID()), true, false);
                        buildJavascriptStringArray(sbJsParams2, oSwitchToFilterEditorEvent.getSource().getPath(), false, false);

                        // Format: ID,type,subType,Alias,Name
                        buildJavascriptStringArray(sbJsParams2, formatObjectInfoParameter(
                            currentObject.getID(),
                            String.valueOf(currentType),
                            String.valueOf(currentSubType),
                            strObjectAliasHTMLLink,
                            strObjectNameHTMLLink), false, true);

                        strLabel = getDescriptor(2022);
                    }
                }

                if (atLeastOneContextMenuItem) {
                    sbArgValues.append("'elemList',").append(sbJsParams1.toString())
                        .append(",").append(sbJsParams2.toString()).append(",1");
                    oRootContextMenu.addItem(strLabel, "submitFormSpecial", HTMLHelper.encode(sbArgValues.toString())).setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                }

                if (currentType == 12) //Attribute
                {
                    final String attributeFormMenuLabel = getDescriptor(2890);

                    if (oWorkingSetForms != null) {
                        for (int j = 0; j < oWorkingSetForms.size(); j++) {
                            // Form On Report
                            if ((oWWS != null) && (oWWS.isFormOnView(oWA, oWorkingSetForms.get(j)))) {
                                // A form on the view gets an entry that calls the get-forms event
                                // only while the view has more than one form. Otherwise the form
                                // gets an entry without an action.
                                if ((oViewForms != null) && (oViewForms.size() > 1) && (oGetForms != null)) {
                                    // Form On Report And not Required
                                    StringBuffer sbFormParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                                    buildJavascriptStringArray(sbFormParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                    buildJavascriptStringArray(sbFormParams1, oGetForms.getArgumentName(4167), false, false);
                                    buildJavascriptStringArray(sbFormParams1, oGetForms.getArgumentName(4168), false, false);
                                    buildJavascriptStringArray(sbFormParams1, oGetForms.getArgumentName(4169), false, true);

                                    StringBuffer sbFormParams2 = buildJavascriptStringArray(null, String.valueOf(oGetForms.getID()), true, false);
                                    buildJavascriptStringArray(sbFormParams2, oGetForms.getSource().getPath(), false, false);

                                    if (oWA != null) {
                                        buildJavascriptStringArray(sbFormParams2, oWA.getID(), false, false);
                                    }

                                    buildJavascriptStringArray(sbFormParams2, (oWorkingSetForms.get(j)).getID(), false, false);
                                    buildJavascriptStringArray(sbFormParams2, String.valueOf(false), false, true);

                                    StringBuffer sbArgValues2 = new StringBuffer().append("'elemList',")
                                        .append(sbFormParams1.toString())
                                        .append(",").append(sbFormParams2.toString()).append(",1");

                                    ContextMenuItem oSubMenuItem = oContextMenu.addItem((oWorkingSetForms.get(j)).getUseName(), "submitFormSpecial", HTMLHelper.encode(sbArgValues2.toString()));
                                    oSubMenuItem.setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                                    oSubMenuItem.setImageType(1);

                                } else {
                                    // Form On Report And Required
                                    ContextMenuItem oSubMenuItem = new ContextMenuItem((oWorkingSetForms.get(j)).getUseName());
                                    oSubMenuItem.setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                                    oSubMenuItem.setImageType(1);
                                    oContextMenu.addItem(oSubMenuItem);
                                }
                            } else {
                                // Form Not On Report
                                if (oAddRemVFsEvent != null) {
                                    StringBuffer sbFormParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                                    buildJavascriptStringArray(sbFormParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                    buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4167), false, false);
                                    buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4168), false, false);
                                    buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4169), false, false);
                                    buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4170), false, true);

                                    StringBuffer sbFormParams2 = buildJavascriptStringArray(null, String.valueOf(oAddRemVFsEvent.getID()), true, false);
                                    buildJavascriptStringArray(sbFormParams2, oAddRemVFsEvent.getSource().getPath(), false, false);

                                    if (oWA != null) {
                                        buildJavascriptStringArray(sbFormParams2, oWA.getID(), false, false);
                                    }

                                    buildJavascriptStringArray(sbFormParams2, (oWorkingSetForms.get(j)).getID(), false, false);
                                    buildJavascriptStringArray(sbFormParams2, String.valueOf(false), false, false);

                                    if (oViewForms != null) {
                                        buildJavascriptStringArray(sbFormParams2, String.valueOf(oViewForms.size() + 1), false, true);
                                    }

                                    StringBuffer sbArgValues2 = new StringBuffer().append("'elemList',")
                                        .append(sbFormParams1.toString())
                                        .append(",").append(sbFormParams2.toString()).append(",1");

                                    oContextMenu.addItem((oWorkingSetForms.get(j)).getUseName(), "submitFormSpecial", HTMLHelper.encode(sbArgValues2.toString())).setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                                }
                            }
                        }
                        oContextMenu.addSeparator();
                    }

                    // Figure out which forms are not in the working set
                    if ((oAllAttForms != null) && (oWWS != null)) {
                        for (int k = 0; k < oAllAttForms.size(); k++) {
                            // Form not in the working set
                            if (!(oWWS.isFormOnWorkingSet(oWA, oAllAttForms.get(k))) && oAddRemVFsEvent != null) {
                                StringBuffer sbFormParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                                buildJavascriptStringArray(sbFormParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                                buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4167), false, false);
                                buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4168), false, false);
                                buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4169), false, false);
                                buildJavascriptStringArray(sbFormParams1, oAddRemVFsEvent.getArgumentName(4170), false, true);

                                StringBuffer sbFormParams2 = buildJavascriptStringArray(null, String.valueOf(oAddRemVFsEvent.getID()), true, false);
                                buildJavascriptStringArray(sbFormParams2, oAddRemVFsEvent.getSource().getPath(), false, false);

                                if (oWA != null) {
                                    buildJavascriptStringArray(sbFormParams2, oWA.getID(), false, false);
                                }

                                buildJavascriptStringArray(sbFormParams2, (oAllAttForms.get(k)).getID(), false, false);
                                buildJavascriptStringArray(sbFormParams2, String.valueOf(false), false, false);
                                buildJavascriptStringArray(sbFormParams2, String.valueOf(oViewForms.size() + 1), false, true);

                                if (sbFormParams2 != null) {
                                    StringBuffer sbArgValues2 = new StringBuffer().append("'elemList',")
                                        .append(sbFormParams1.toString())
                                        .append(",").append(sbFormParams2.toString()).append(",1");

                                    oContextMenu.addItem((oAllAttForms.get(k)).getUseName(), "submitFormSpecial", HTMLHelper.encode(sbArgValues2.toString())).setIsIFrameEnabled(
                                        (getUseIFrame() && isIFrameEnabled()));
                                }
                            }
                        }
                        if (oContextMenu != null) {
                            oContextMenu.addSeparator();
                        }
                    }
                    // The remove-element entry uses event 6018 with the attribute ID. The whole
                    // form menu is then attached to the root menu under the attribute-form label.
                    if (oExpRemoveElem != null) {
                        StringBuffer sbFormParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                        buildJavascriptStringArray(sbFormParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                        buildJavascriptStringArray(sbFormParams1, oExpRemoveElem.getArgumentName(6042), false, true);

                        StringBuffer sbFormParams2 = buildJavascriptStringArray(null, String.valueOf(oExpRemoveElem.getID()), true, false);
                        buildJavascriptStringArray(sbFormParams2, oExpRemoveElem.getSource().getPath(), false, false);

                        if (oWA != null) {
                            buildJavascriptStringArray(sbFormParams2, oWA.getID(), false, true);
                        }

                        StringBuffer sbArgValues2 = new StringBuffer().append("'elemList',").append(sbFormParams1.toString())
                            .append(",").append(sbFormParams2.toString()).append(",1");
                        if (oContextMenu != null) {
                            oContextMenu.addItem(getDescriptor(1005), "submitFormSpecial", HTMLHelper.encode(sbArgValues2.toString())).setIsIFrameEnabled(
                                (getUseIFrame() && isIFrameEnabled()));
                        }
                    }
                    oRootContextMenu.addItem(attributeFormMenuLabel, oContextMenu);

                }

                // The remove entry sends the object ID, type, subtype and execute-mode flag. It
                // needs the web-remove-from-report feature and the remove event, which exists only
                // for reports.
                if (_pRemoveFromReport && oRemoveWorkingSetEvent != null) {
                    StringBuffer sbRemoveParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                    buildJavascriptStringArray(sbRemoveParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                    buildJavascriptStringArray(sbRemoveParams1, oRemoveWorkingSetEvent.getArgumentName(4165), false, false);
                    buildJavascriptStringArray(sbRemoveParams1, oRemoveWorkingSetEvent.getArgumentName(4166), false, false);
                    buildJavascriptStringArray(sbRemoveParams1, oRemoveWorkingSetEvent.getArgumentName(4164), false, false);
                    buildJavascriptStringArray(sbRemoveParams1, oRemoveWorkingSetEvent.getArgumentName(4110), false, true);

                    StringBuffer sbRemoveParams2 = buildJavascriptStringArray(null, String.valueOf(oRemoveWorkingSetEvent.getID()), true, false);
                    buildJavascriptStringArray(sbRemoveParams2, oRemoveWorkingSetEvent.getSource().getPath(), false, false);
                    buildJavascriptStringArray(sbRemoveParams2, currentObject.getID(), false, false);
                    buildJavascriptStringArray(sbRemoveParams2, String.valueOf(currentType), false, false);
                    buildJavascriptStringArray(sbRemoveParams2, String.valueOf(currentSubType), false, false);
                    buildJavascriptStringArray(sbRemoveParams2, String.valueOf(executeMode), false, true);

                    ContextMenuItem oMenuItem = oRootContextMenu.addItem(getDescriptor(2216), "submitFormSpecial",
                        HTMLHelper.encode(new StringBuffer().append("'elemList',").append(sbRemoveParams1.toString())
                        .append(",").append(sbRemoveParams2.toString()).append(",1").toString()));
                    oMenuItem.setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                    oMenuItem.setImageType(2);
                }

                strOutput.append("<NOBR>");
                strOutput.append("<SPAN ");
                // The span's click repeats the main action only when one was built. The menu
                // trigger is added only when the root menu has at least one entry.
                if (atLeastOneContextMenuItem) {
                    strOutput.append(" onClick=\"submitFormSpecial('elemList',");
                    strOutput.appendHtml(sbJsParams1.toString());
                    strOutput.append(",");
                    strOutput.appendHtml(sbJsParams2.toString());
                    strOutput.append(");\" ");
                }
                if (oRootContextMenu.getMenuSize() > 0) {
                    strOutput.append(oRootContextMenu.getTriggerOutput());
                }

                if (bDoDnD) {
                    strOutput.append(" CLASS=\"objBrowser-item-draggable\" STYLE=\"cursor:");
                    strOutput.append(strCursorStyle);
                    strOutput.append(";\" ");
                    DragAndDropItem oDndItem1 = new DragAndDropItem();
                    initDNDForObjectBrowserItem(oDndItem1, currentObject.getID(), currentObject.getType(), strObjectAliasEncoded, strImage, strDragAndDropType);
                    oDndItem1.generateOutput(strOutput);
                }
                else
                    strOutput.append(" CLASS=\"objBrowser-item-undraggable\" ");

                String strTooltipHtml = generateTooltipInformation(strTooltip, strObjectAlias, currentObject, strOnClickTooltipLineBreak);
                strOutput.append(" TITLE=\"");
                strOutput.appendHtmlAttributeTooltip(strTooltipHtml);
                strOutput.append("\">");

                // Items that are not draggable have their alias wrapped in a highlighted span, the
                // same marker displayAttributeForm uses for forms on the view.
                HTMLHelper.generateIMG(strOutput, 0, strImage, "", 0, "ABSMIDDLE");
                if (bDoDnD) {
                    strOutput.append("&nbsp;");
                    strOutput.appendHtml(strObjectAlias);

                }
                else {
                    strOutput.append("<SPAN CLASS=\"highlighted\">");
                    strOutput.append("&nbsp;");
                    strOutput.appendHtml(strObjectAlias);
                    strOutput.append("</SPAN>");
                }
                strOutput.append("</SPAN>");
                strOutput.append("</NOBR>");

                // Repeat for each attribute form of the current attribute
                if ((currentType == 12) && (oWorkingSetForms != null) && (oWorkingSetForms.size() > 0)) {
                    // Child nodes list the view forms first, then the working-set forms that are
                    // not on the view, so no form appears twice. Each child gets its own menu from
                    // displayAttributeForm.
                    strOutput.append("<UL style=\"display=none\">");

                    // Forms on the view first
                    if (oViewForms != null) {
                        for (int j = 0; j < oViewForms.size(); j++) {
                            WebAttributeForm formObject = oViewForms.get(j);
                            if (formObject != null) {
                                displayAttributeForm(strOutput, formObject, currentObject, oWWS, strCursorStyle, strOnClickTooltipLineBreak, oContextMenu);
                            }
                        }
                    }
                    if ((oWorkingSetForms != null) && (oWWS != null)) {
                        for (int j = 0; j < oWorkingSetForms.size(); j++) {
                            WebAttributeForm formObject = oWorkingSetForms.get(j);
                            if (!(oWWS.isFormOnView(oWA, formObject)) && formObject != null) {
                                displayAttributeForm(strOutput, formObject, currentObject, oWWS, strCursorStyle, strOnClickTooltipLineBreak, oContextMenu);
                            }
                        }
                    }
                    strOutput.append("</UL>");
                }

                strOutput.append("</LI>");
            }
        }

        strOutput.append("</UL>");
        strOutput.append("</DIV>");
        strOutput.append("</TD></TR></TABLE>");
        strOutput.append("</DIV>"); //end ID=obReportObjs
        strOutput.append("</TD></TR></FORM></TABLE>");
        strOutput.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
        // Obtain object count and return
        strOutput.append("<TR>");
        strOutput.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
        // Unlike the list loop above, the count checks _objectList for null.
        if (_objectList != null)
            strOutput.append(StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(_objectList.getChildCount())));
        strOutput.append("</TD>");
        strOutput.append("</TR>");
        strOutput.append("</TABLE>");

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayWorkingSetDHTML",strOutput);
        }
        return strOutput;
    }

    private void displayAttributeForm(MarkupOutput strOutput, WebAttributeForm wf, WebObjectInfo oWebObjectInfo, WebWorkingSet wWorkingSet,
        String strCursorStyle, String strOnClickTooltipLineBreak, ContextMenu mainMenu)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayAttributeForm",strOutput);
        }

        // Renders one form as an LI under its attribute. The form is draggable only while it is
        // not on the view, and its drag item then carries the form ID besides the attribute's ID
        // and type. Each form gets its own menu that links back to the attribute's form submenu
        // and, with remove rights, a remove entry via event 4060 whose values end in 1.
        WebAttribute attribute = (WebAttribute) oWebObjectInfo;
        // If the attribute form is not on the view, allow for drag and drop
        boolean Draggable = !wWorkingSet.isFormOnView(attribute, wf);

        String AttributeFormName = wf.getUseName();
        String strImagePath = imgAttForm; // path of image for nav element

        String strDescription = getDescriptor(2890);

        String strDragAndDropType = "ATTFORM";

        ContextMenuManager formsMenuManager = getContextMenuManager();
        // Without a context menu manager the form writes nothing.
        if (formsMenuManager != null) {
            ContextMenu oContextMenu = formsMenuManager.getMenu();

            // The event to remove forms
            WebEvent oPivotEvent = ((ReportBean) getTargetBean()).getWebEvent(4060);

            // Build the parent menu
            oContextMenu.addItem(getDescriptor(2890), mainMenu);

            // Create Remove From Report menu item
            if (_pRemoveFromReport && oPivotEvent != null) {
                StringBuffer sbJsParams1 = buildJavascriptStringArray(null, GenericWebEvent.URL_EVENT_NAME, true, false);
                buildJavascriptStringArray(sbJsParams1, GenericWebEvent.URL_SOURCE_NAME, false, false);
                buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4167), false, false);
                buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4168), false, false);
                buildJavascriptStringArray(sbJsParams1, oPivotEvent.getArgumentName(4169), false, true);

                StringBuffer sbJsParams2 = buildJavascriptStringArray(null, String.valueOf(oPivotEvent.getID()), true, false);
                buildJavascriptStringArray(sbJsParams2, oPivotEvent.getSource().getPath(), false, false);
                buildJavascriptStringArray(sbJsParams2, attribute.getID(), false, false);
                buildJavascriptStringArray(sbJsParams2, wf.getID(), false, false);
                buildJavascriptStringArray(sbJsParams2, "1", false, true); // Remove flag

                StringBuffer sbArgValues2 = new StringBuffer();
                sbArgValues2.append("'elemList',")

                .append(sbJsParams1.toString())

                .append(",").append(sbJsParams2.toString()).append(",1");

                ContextMenuItem oMenuItem = oContextMenu.addItem(getDescriptor(2216), "submitFormSpecial", HTMLHelper.encode(sbArgValues2.toString()));
                oMenuItem.setIsIFrameEnabled((getUseIFrame() && isIFrameEnabled()));
                oMenuItem.setImageType(2);
            } // Remove from Report

            strOutput.append("<LI>");

            strOutput.append("<NOBR>");
            strOutput.append("<SPAN ");

            // Determine whether to apply the drag-drop style
            if (Draggable) {
                strOutput.append(" STYLE=\"cursor:");
                strOutput.append(strCursorStyle);
                strOutput.append(";\" ");
                DragAndDropItem oDndItem = new DragAndDropItem();
                initDNDForObjectBrowserItem(oDndItem, oWebObjectInfo.getID(), oWebObjectInfo.getType(), AttributeFormName, strImagePath, strDragAndDropType, wf.getID());
                oDndItem.generateOutput(strOutput);
            } else {
                strOutput.append(" CLASS=\"objBrowser-item-undraggable\" ");

            }
            // Append context menu trigger
            strOutput.append(oContextMenu.getTriggerOutput());
            String strTooltipHtml = generateTooltipInformation(strDescription, AttributeFormName, oWebObjectInfo, strOnClickTooltipLineBreak);
            strOutput.append(" TITLE=\"");
            strOutput.appendHtmlAttributeTooltip(strTooltipHtml);
            strOutput.append("\">");

            HTMLHelper.generateIMG(strOutput, 0, strImagePath, "", 0, "ABSMIDDLE");
            if (Draggable) {
                strOutput.append("&nbsp;");
                strOutput.appendHtml(AttributeFormName);
            } else {
                strOutput.append("<SPAN CLASS=\"highlighted\">");
                strOutput.append("&nbsp;");
                strOutput.appendHtml(AttributeFormName);
                strOutput.append("</SPAN>");
            }

            strOutput.append("</SPAN>");
            strOutput.append("</NOBR>");
            strOutput.append("</LI>");
        }
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayAttributeForm");
        }
    }

    /**
     * Chooses the DHTML or the HTML rendering of the folder entries from the DHTML field that
     * generateOutput set.
     */
    private void displayFolderContents(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayFolderContents",strOutput);
        }
        if (DHTML)
            displayFolderContentsDHTML(strOutput);
        else
            displayFolderContentsHTML(strOutput);
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayFolderContents");
        }
    }

    /*
     * Display the elements in the working set tab.
     */
    private MarkupOutput displayWorkingSetElements( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayWorkingSetElements");
        }
        // Returns a new markup buffer holding the working set in its DHTML or HTML form.
        MarkupOutput strOutput = WebBeanFactory.getInstance().newMarkupOutput();
        if (DHTML)
            displayWorkingSetDHTML(strOutput);
        else
            displayWorkingSetHTML(strOutput);
        MarkupOutput mReturn = strOutput;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayWorkingSetElements",mReturn);
        }
        return mReturn;
    }

    /*
     * Display the elements in the folder browsing tab.
     */
    private MarkupOutput displayFolderElements( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"displayFolderElements");
        }
        // The folder tab is written in this order: breadcrumb combo, find box, then the folder
        // entries, all into one new buffer.
        MarkupOutput strOutput = WebBeanFactory.getInstance().newMarkupOutput();
        displayAncestorsInformation(strOutput);
        displayFindBox(strOutput);
        displayFolderContents(strOutput);
        MarkupOutput mReturn = strOutput;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"displayFolderElements",mReturn);
        }
        return mReturn;
    }

    /*
     * Build the tab control with the contents of the current tab.
     */
    private void generateObjectBrowser(MarkupOutput strOutput)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"generateObjectBrowser",strOutput);
        }
        // Builds the tab control with one tab per privilege: tab 1 for report-objects-window and
        // tab 2 for modify-report-list. Each tab has parameters that switch to it through event
        // 27001; the method then fills in the contents of the selected tab.
        ParameterBuilder paramBuilder = newHiddenInputBuilder();
        ParameterBuilder paramBuilder2 = newHiddenInputBuilder();
        TabControlHelper tabControl = new TabControlHelper(getAppContext());
        tabControl.setExtraUrl(getExtraUrl());
        tabControl.setExtraInput(getExtraInput());
        tabControl.setEventManager(getEventManager());
        WebEvent oObjectBrowserWorkingSetEvent = getWebEvent(27001);
        String formTargetName = "";
        if (oObjectBrowserWorkingSetEvent != null) {
            if (_pReportObjectsWindow) {
                // The same event object serves both tabs. Its argument is set to the tab number
                // just before that tab's builder records the event, so each set call must stay
                // directly before its addEventInfo call.
                oObjectBrowserWorkingSetEvent.setArgumentValue(27001, String.valueOf(1));
                if (DHTML) {
                    paramBuilder.addEventInfo(oObjectBrowserWorkingSetEvent, 352, 1);
                }
                else {
                    int refreshFlags;
                    // HTML mode uses refresh flag 0 in execute mode and 2 otherwise, and also sets
                    // the default state level to 2.
                    if (isExecuteMode()) {
                        refreshFlags = 0;
                    }
                    else {
                        refreshFlags = 2;
                    }
                    paramBuilder.addEventInfo(oObjectBrowserWorkingSetEvent, 864, refreshFlags);
                    setDefaultStateLevel(2);
                }
            }
            if (_pModifyReportList) {
                oObjectBrowserWorkingSetEvent.setArgumentValue(27001, String.valueOf(2));
                if (DHTML) {
                    paramBuilder2.addEventInfo(oObjectBrowserWorkingSetEvent, 352, 1);
                }
                else {
                    int refreshFlags;
                    if (isExecuteMode()) {
                        refreshFlags = 0;
                    }
                    else {
                        refreshFlags = 2;
                    }
                    paramBuilder2.addEventInfo(oObjectBrowserWorkingSetEvent, 864, refreshFlags);
                    setDefaultStateLevel(2);
                }
            }
            // The tab-switch form targets the name of the root of the event's source. It stays
            // empty when event 27001 is missing, and in that case neither tab is added.
            formTargetName = oObjectBrowserWorkingSetEvent.getSource().getRoot().getName();
        }

        if (!paramBuilder.isEmpty()) {
            // Finally add the tab to the tab control.
            tabControl.addTab(String.valueOf(1), StringUtils.replaceString(getDescriptor(1951), " ", "<BR />"), paramBuilder.toString(), null, null, getDescriptor(2818));
        }

        if (!paramBuilder2.isEmpty()) {
            // Finally add the tab to the tab control.
            tabControl.addTab(String.valueOf(2), StringUtils.replaceString(getDescriptor(1952), " ", "<BR />"), paramBuilder2.toString(), null, null,
                getDescriptor(2817));
        }

        String strLastStyle = "objBrowser-image-selected";

        // With fewer than two tabs, the control uses tab alignment 1, and the last tab's style
        // becomes the single-tab style.
        if (tabControl.getSize() < 2) {
            tabControl.setTabAlignment(1);
            strLastStyle = "objBrowser-tab-single";
        }
        tabControl.setSwitchTabsFormTarget(formTargetName);
        tabControl.setImageTab(imgArrowDown, imgArrowRight);
        if (DHTML) {
            tabControl.setStyleTab("objBrowser-tab-selected", "objBrowser-tab-unselected");
            tabControl.setStyleLastTab(strLastStyle, "objBrowser-image-unselected");
            tabControl.setImageCellStyle("objBrowser-image-selected", "objBrowser-image-unselected");
        }
        else {
            tabControl.setStyleTab("objBrowser-tab-selected", "objBrowser-tab-unselected-html");
            tabControl.setStyleLastTab(strLastStyle, "objBrowser-image-unselected-html");
            tabControl.setImageCellStyle("objBrowser-image-selected", "objBrowser-image-unselected-html");
        }
        tabControl.setBorderPadding(5);
        tabControl.setStyleBorderColor("objBrowser-border");

        // An unassigned tab is shown as tab 1.
        int currentTab = getCurrentTab();
        if (currentTab == CURRENT_TAB_NOT_ASSIGNED)
            currentTab = 1;
        tabControl.setSelectedTab(String.valueOf(currentTab));

        // Pass the images path information to the TabControlHelper
        tabControl.setBasePath(getAppContext().getResourcesFolder("Image"));
        tabControl.setUseDHTML(DHTML);

        // Fetches the list here when doCollectData did not, for example because no preferences
        // were available.
        if (_objectList == null)
            getObjectBrowserElements();

        // Build current tab contents.
        if ((getCurrentTab() != 1) && (getCurrentTab() != CURRENT_TAB_NOT_ASSIGNED)) {
            // Make sure that we have values for both the object list and the current folder.
            if ((_objectList != null) && (_currentFolder != null))
                tabControl.setContents(displayFolderElements());
        } else
            if (_objectList != null) {
                // An empty working set, a still-unassigned tab and modify rights switch the view
                // to the folder tab. _currentTab is set to 2 directly, the folder list is fetched
                // and shown, and the selected tab is updated to match.
                if ((_objectList.size() == 0) && (getCurrentTab() == CURRENT_TAB_NOT_ASSIGNED) && _pModifyReportList) {
                    // Switch to the folder browsing tab when the working set is empty
                    _currentTab = 2;
                    getObjectBrowserElements();
                    tabControl.setSelectedTab(String.valueOf(_currentTab));
                    tabControl.setContents(displayFolderElements());
                }
                else
                    tabControl.setContents(displayWorkingSetElements());
            }

        tabControl.setUseIFrame((getUseIFrame() && isIFrameEnabled()));
        // Display the tab control.
        strOutput.append(tabControl.generateOutput());

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"generateObjectBrowser");
        }
    }

    /**
     * Set and return the event handler.
     */
    protected WebEventHandler newDefaultEventHandler( )
    {
        return new ObjectBrowserBeanEventHandlerImpl();
    }

    /*
    * Initialize the Drag and Drop item for the report objects table.
    */
    private void initDNDForObjectBrowserSection(DragAndDropItem oDropItem_Results)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"initDNDForObjectBrowserSection");
        }
        // The list container becomes a drop target on axis 5, with orientation O and a white
        // original style; the items built by initDNDForObjectBrowserItem use the same axis.
        oDropItem_Results.setTargetable(true);
        oDropItem_Results.setAxisID(5);
        oDropItem_Results.setOrientation("O");
        oDropItem_Results.setOriginalStyleInfo("#FFFFFF");
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"initDNDForObjectBrowserSection");
        }
    }

    /**
    * Returns whether or not the page is being viewed in "DHTML Mode" .
    * @return Whether or not the page is being viewed in "DHTML mode".
    */
    private boolean isDhtml( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"isDhtml");
        }
        // The same test generateOutput uses when it sets the DHTML field, but this method reads
        // the output format again on each call.
        boolean bRet = (getOutputFormat() == 2);
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"isDhtml",String.valueOf(bRet));
        }
        return bRet;
    }
    /**
    * Initialize the Drag and Drop item for the report objects table.
    * Calls the overloaded initDNDForObjectBrowserItem() for non attribute forms
    *
    * @param item            the drag and drop item
    * @param objID           object ID
    * @param objType         object type
    * @param alias           object alias
    * @param imgPath         object image path
    * @param type            drag and drop type
    */
    private void initDNDForObjectBrowserItem(DragAndDropItem item, String objID, int objType, String alias, String imgPath, String type)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"initDNDForObjectBrowserItem",new Object[] {item,objID,String.valueOf(objType),alias,imgPath,type});
        }
        // Delegates with an empty attribute-form ID; only displayAttributeForm passes a real one.
        initDNDForObjectBrowserItem(item, objID, objType, alias, imgPath, type, "");
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"initDNDForObjectBrowserItem");
        }
    }

    /**
     * Initialize that Drag and Drop item for the report objects table.
     *
     * @param item
     * @param objID
     * @param objType
     * @param alias
     * @param imgPath
     * @param type
     * @param attForm
     */
    private void initDNDForObjectBrowserItem(DragAndDropItem item, String objID, int objType, String alias, String imgPath, String type, String attForm)
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"initDNDForObjectBrowserItem",new Object[] {objID,String.valueOf(objType),alias,imgPath,type,attForm});
        }

        // Every item is made draggable on axis 5 at depth 0.
        item.setDraggable(true);
        item.setAxisID(5);
        item.setDepth(0);
        item.setObjectID(objID);
        item.setObjectType(objType);

        // Only the file name after the last slash is kept, so images/metricli.png becomes
        // metricli.png; a name without a slash is used whole. A null path leaves the image name
        // unset.
        if (imgPath != null) {
            int slashPos = imgPath.lastIndexOf('/');
            if (slashPos >= 0)
                item.setImageName(imgPath.substring(slashPos + 1));
            else
                item.setImageName(imgPath);
        }
        item.setType(type);
        item.setDescription(alias);
        item.setAttFormID(attForm);

        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"initDNDForObjectBrowserItem");
        }
    }

    /** Returns true if we are in Design Mode
    * @return boolean Returns true if we are in the Report's Design Mode
    */
    private boolean isDesignMode( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"isDesignMode");
        }
        // Design modes 1 and 4 count as design. Without a report frame bean the result is false.
        boolean bIsDesignMode = false;

        if (getReportFrameBean() != null)
            bIsDesignMode = getReportFrameBean().getDesignMode() == 1 || getReportFrameBean().getDesignMode() == 4;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"isDesignMode",String.valueOf(bIsDesignMode));
        }
        return bIsDesignMode;
    }

    /** Returns true if we are in Execute Mode
    * @return boolean Returns true if we are in the Report's Execute Mode
    */
    private boolean isExecuteMode( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"isExecuteMode");
        }
        // Without a report frame bean this defaults to true; otherwise only design mode 0 counts
        // as execute. Mode 4 is therefore design mode and not execute mode.
        boolean bIsExecuteMode = true;

        if (getReportFrameBean() != null)
            bIsExecuteMode = getReportFrameBean().getDesignMode() == 0;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"isExecuteMode",String.valueOf(bIsExecuteMode));
        }
        return bIsExecuteMode;
    }

    /** Returns true if we are in Design Mode and we are targeting a Filter
    * @return boolean True if we are editing a Filter in Design Mode
    */
    private boolean isTargetingFilter( )
    {
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.entering(CLASS_NAME,"isTargetingFilter");
        }
        // True only for design mode 1 at design stage 3, so design mode 4 never targets a filter.
        boolean bIsTargetingFilter = false;

        if (getReportFrameBean() != null)
            bIsTargetingFilter = getReportFrameBean().getDesignMode() == 1 && getReportFrameBean().getDesignModeStage() == 3;
        if ( Log.logger.isLoggable(Level.FINE) ) {
            Log.logger.exiting(CLASS_NAME,"isTargetingFilter",String.valueOf(bIsTargetingFilter));
        }
        return bIsTargetingFilter;
    }
}
