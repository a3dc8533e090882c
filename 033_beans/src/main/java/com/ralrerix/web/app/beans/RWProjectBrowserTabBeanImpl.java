package com.ralrerix.web.app.beans;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;

import java.util.HashMap;

@Deprecated
class RWProjectBrowserTabBeanImpl extends AbstractObjectBrowserTabBean implements RWProjectBrowserTabBean {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWProjectBrowserTabBeanImpl";

    /**
     * Constant for the <code>objectsBlockCount</code> preference name.
     */
    private static final String PREFERENCE_PAGE_SIZE = "objectsBlockCount";
    /**
     * Default page size used when the <code>objectsBlockCount</code> preference is not set.
     */
    private static final int PREFERENCE_PAGE_SIZE_DEFAULT = 30;

    /**
     * Page size (in objects) to allow paging
     */
    private int _pageSize;

    /**
     * Current page for object browser
     */
    private int _currentPage;

    /**
     * Current folder id (for when we do recursion through folders)
     */
    private String _currentFolderID;

    /**
     * Current folder object (for display in the top-left-hand corner)
     */
    private WebFolder _currentFolder;

    /**
     * Contents of current folder
     */
    private WebFolder _objectList;

    /**
     * Optional search string
     */
    private String _searchString;

    /**
     * Search ID (IServer handle)
     */
    private String _searchID;

    /**
     * Object representing the current search
     */
    private WebSearch _searchObject;

    /**
     * The flag showing whether it's a new search or not.
     */
    private boolean _newSearch;

    /**
     * A folder link object containing a list of folder links.
     */
    private SimpleList _folderLinks;

    /**
     * Object Browser Context ID, used during the creation of this Tab Bean Impl.
     */
    private int _contextID;

    /**
     * Flag used to show whether the current folder is the root folder or not.
     */
    private boolean _isCurrentEqualRootFolder = false;

    /**
     * Flag used to show whether the current folder is one of the FolderLinks or not.
     */
    private boolean _isCurrentEqualFolderLink = false;
    
    /**
     * An array of the object types to list inside the current Object Browser instance.
     */
    private int[] _filterList;
    
    /**
     * FolderLinks instance.
     */
    private ObjBrowserFolderLinks _objFolderLinks = null;
    /**
     * HashMap that contains folder link objects. The key is folder link id and the value is the corresponding object.
     */
    private HashMap folderLinksCache;

    /**
     * Page size starts at 30 until doCollectData reads the objectsBlockCount preference.
     */
    RWProjectBrowserTabBeanImpl() {
        _pageSize = PREFERENCE_PAGE_SIZE_DEFAULT;
        folderLinksCache = new HashMap();
    }

    @Override
    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doCollectData");
        }

        // Data is collected only while the tab is open. The order matters: the root folder must
        // resolve _currentFolderID before the contents are searched, and the folder-link check
        // needs the _currentFolder that the contents step loads.
        if(isOpen()) {
            super.doCollectData();

            // Check for overridde to the page size
            Preferences prefs = getAppContext().getPreferences();
            if (prefs != null) {
                // A missing or non-numeric preference falls back to 30, the same value as the
                // default constant.
                _pageSize = HTTPHelper.fixInt(prefs.getValue(RWProjectBrowserTabBeanImpl.PREFERENCE_PAGE_SIZE), 30);
            }
            setConfiguredRootFolder();
            prepareTabContentsList();
            prepareObjBrowserFolderLinks();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doCollectData");
        }
    }

    @Override
    public boolean isAvailable() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isAvailable", "Property value", String.valueOf(true));
        }
        boolean returnValue = true;

        WebComponent bean = getTargetBean();
        // Only report targets are checked; any other target, including none, leaves the tab
        // available.
        if (bean instanceof ReportBean)  {
            boolean bCanModifyReportObjs = ((ReportBean)bean).isFeatureAvailable("modify-report-list"); //$NON-NLS-1$
            if (!bCanModifyReportObjs) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    @Override
    public boolean isCurrentEqualFolderLink() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isCurrentEqualFolderLink", "Property value", String.valueOf(_isCurrentEqualFolderLink));
        }
        return _isCurrentEqualFolderLink;
    }

    @Override
    public WebFolder getCurrentFolder() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentFolder", "Property value", _currentFolder);
        }
        return _currentFolder;
    }

    /**
     * Used to retrieve ObjectSource (used internally to retrieve folders, etc)
     *
     * @return ObjectSource used by this bean
     */
    @Override
    public WebObjectSource getObjectSource() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjectSource");
        }
        WebComponent bean = getTargetBean();
        WebObjectSource os = null;
        // Returns null when the target is not a WebBean, and callers then skip the search
        // entirely.
        if(bean instanceof WebBean) {
            os = getWebObjectsFactory((WebBean)bean).getObjectSource();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjectSource");
        }
        return os;
    }

    /**
     * Prepares the content of the objects to be displayed.
     */
    @Override
    public void prepareTabContentsList() {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "prepareTabContentsList");
        }
        // The search object is rebuilt on each call, so no block, flag or type settings carry over
        // from an earlier call.
        _searchObject = null;
        WebObjectSource os = getObjectSource();
        if (os != null) {
            _searchObject = os.getNewSearchObject();
        }

        if (_searchObject != null) {
            boolean bIsSearchString = _searchString != null && _searchString.length() > 0;
            boolean bIsSearchID = _searchID != null && _searchID.length() > 0;

            try {
                _searchObject.setAsync(false);
                    // Paging is 1-based: page 1 with size 30 begins at object 1, page 3 begins at
                    // (3-1)*30+1 = 61. A page of 0 would give a negative start; getCurrentPage and
                    // setCurrentPage raise values below 1 to 1, while doFlatState does not.
                    int beginAt = (_currentPage - 1) * _pageSize + 1;

                _searchObject.setBlockBegin(beginAt);
                    _searchObject.setBlockCount(_pageSize);
                // Sync on the object source to prevent multiple user threads
                // from getting folders at the same time.
                synchronized (os) {
                    // The folder is read with block begin 1 and count -1 so its full definition
                    // comes back regardless of the paging set on the search object; the block
                    // settings and the read happen under one lock because os is shared state.
                    os.setBlockBegin(1);
                    os.setBlockCount(-1);
                    os.setLevel(1);
                    _currentFolder = (WebFolder) os.getObject(_currentFolderID, 8, true);
                } // synchronized

                int oldFlags = _searchObject.getFlags();
                // Bits are OR-ed onto the existing flags, so any flags already set stay in place.
                int newFlags = oldFlags | 0x203;

                _searchObject.setFlags(newFlags);

                // A second attempt is made when the results of a previous search
                // cannot be retrieved, e.g. for an invalid search ID.
                for (int i = 0; i <= 1; ){
                    i++;
                    // If searching via previous search, re-use it
                    // Else create a new one for this browse
                    // Or if we have a string, always create a new search
                    if (bIsSearchID && !_newSearch){
                        _searchObject.setSearchID(_searchID);
                    }
                    else{
                        if (bIsSearchID){
                            // Purge the previous search
                            _searchObject.setSearchID(_searchID);

                            try{
                                _searchObject.purge();
                            }
                            catch (WebObjectsException e){
                                Log.logger.logp(Level.SEVERE, CLASS_NAME, "prepareTabContentsList", "Could not close search object (" + e.getMessage()+")", e);
                            }
                        }

                        if (bIsSearchString) {
                            String prefix = "*";
                            String searchRoot = _currentFolderID;
                            _searchObject.setSearchRoot(searchRoot);
                            initializeSearchTypeRestrictionList();
                            _searchObject.setAccessRights(1);
                            String strSearch = _searchString;
                            // A string wrapped in double quotes is taken literally without its
                            // quotes, so "abc" in quotes becomes abc and gets no wildcards. The
                            // length check keeps a lone quote character from being cut to an empty
                            // pattern.
                            if (strSearch.startsWith("\"") && strSearch.endsWith("\"") && strSearch.length() > 1) {
                                strSearch = strSearch.substring(1, strSearch.length() - 1);
                            } else if (strSearch.indexOf("*") < 0 && strSearch.indexOf("?") < 0) { // Wrap in wildcards
                                                                                                    // unless the string
                                                                                                    // already has one
                                strSearch = prefix + strSearch + prefix;
                            }

                            _searchObject.setNamePattern(strSearch);
                            _searchObject.setSearchFlags(2305);

                            _searchObject.submit(); // perform the search
                        }
                        else if (_currentFolderID != null) {
                            initializeSearchTypeRestrictionList();
                            _searchObject.setSearchRoot(_currentFolderID);
                            // Set access right to Browse
                            _searchObject.setAccessRights(1);
                            _searchObject.submit(); // perform the search
                        }
                    }

                    try{
                        _objectList = _searchObject.getResults(); // Get the list of objects
                        // Storing the returned ID lets a later request page through the same
                        // results without searching again; setSearchID also invalidates the
                        // children state.
                        setSearchID(_searchObject.getSearchID()); // keep record on the client

                        //No exception was thrown, exit for loop
                        i++;
                    }
                    catch (Exception e){
                        // we are going to be doing another iteration
                        // to purposely cause us to reprocess
                        bIsSearchID = false;
                    }

                } // for 2 iterations

            } catch (WebObjectsException err) {
                // A failure anywhere in setup, the folder read or a submit ends the whole method;
                // _currentFolder and _objectList keep whatever values they already had.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "prepareTabContentsList", err.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "prepareTabContentsList");
        }
    } // prepareTabContentsList()


    /**
     * Prepare the Object Browser FolderLinks contained folder links list for displaying as ObjectFilters.
     */
    private void prepareObjBrowserFolderLinks() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "prepareObjBrowserFolderLinks");
        }
        // This reuses the instance cached by setConfiguredRootFolder when it has already run.
        _objFolderLinks = getObjFolderLinksFromCache();

        if (_objFolderLinks != null) {
            String projectID = getProjectID();
            _folderLinks = _objFolderLinks.getFolderLinks(getContextID(), projectID);
        }

        // _isCurrentEqualFolderLink is only ever set to true here and never reset, so once set it
        // stays true for the life of the bean.
        if (_currentFolder != null && _folderLinks != null) {
            for (int i = 0; i < _folderLinks.size(); i++) {
                FolderLink folderLink = (FolderLink) _folderLinks.item(i);
                if (folderLink == null) {
                    continue;
                }
                try {
                    WebFolder folderLinkObj = getFolderLinkObject(folderLink);
                    if (folderLinkObj != null
                            && (folderLinkObj.getID()).equalsIgnoreCase(getCurrentFolderID())) {
                        _isCurrentEqualFolderLink = true;
                    }
                } catch (IllegalArgumentException iae) {
                    // A link whose folder cannot be resolved is skipped, so one bad link does not
                    // stop the check of the others.
                    continue;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "prepareObjBrowserFolderLinks");
        }
    }

    /**
     * Obtain the root folder ID of the object browser from the FolderLinks Configuration file.
     */
    private void setConfiguredRootFolder() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setConfiguredRootFolder");
        }
        WebObjectSource os = getObjectSource();

        _objFolderLinks = getObjFolderLinksFromCache();

        FolderLink rootFolderLink = null;
        if (_objFolderLinks != null)
        {
            rootFolderLink =  _objFolderLinks.getRootFolder(getContextID(), getProjectID());
        }
        try {
            // An empty folder ID means the browser opens at its root: the configured link ID when
            // there is one, otherwise the link's system folder, otherwise the project root.
            if (_currentFolderID == null || _currentFolderID.length() <= 0) {
                _isCurrentEqualRootFolder = true;

                // Initialize the current folder ID to the configured root folder
                if (rootFolderLink != null)
                {
                    if (rootFolderLink.getId() != null && rootFolderLink.getId().length() > 0)
                    {
                        _currentFolderID = rootFolderLink.getId();
                    }
                    else
                    {
                        // Fails with a NullPointerException if getObjectSource returned null; only
                        // WebObjectsException is caught below.
                        _currentFolderID = os.getFolderID(rootFolderLink.getSysFolderID());
                    }
                }
                else
                {
                    // initialize the current folder ID to the root of the project
                    _currentFolderID = os.getRoot().getID();
                }
            } else {
                // Verify whether the current folder ID is pointing to the root
                if (rootFolderLink != null) {
                    // Check if the _currentFolderID match the folder link ID.
                    if ( _currentFolderID.equalsIgnoreCase(rootFolderLink.getId())) {
                        _isCurrentEqualRootFolder = true;
                } else {

                    if (_currentFolderID.equalsIgnoreCase(os.getFolderID(rootFolderLink.getSysFolderID()))) {
                        _isCurrentEqualRootFolder = true;
                    }
                    }
                } else{
                        if (_currentFolderID.equalsIgnoreCase(os.getRoot().getID())) {
                            _isCurrentEqualRootFolder = true;
                        }
                }
            }
        } catch (WebObjectsException err) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setConfiguredRootFolder", err.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setConfiguredRootFolder");
        }
    }

    /**
     * Obtain the FolderLinks object list from the AppContext page manager or the cached copy of the object.
     *
     * @return The FolderLinks object list.
     */
    private ObjBrowserFolderLinks getObjFolderLinksFromCache()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjFolderLinksFromCache");
        }
        // The lookup runs once per bean. The page manager's list comes first, and the
        // configuration file cache is the fallback.
        if (_objFolderLinks == null)
        {
            if (getAppContext() != null && getAppContext().getPageManager() != null) {
                _objFolderLinks = getAppContext().getPageManager().getFolderLinkList();
            }
            if (_objFolderLinks == null)
            {
                // Use a copy of cached object during the Tab Bean creation.
                _objFolderLinks = getFolderLinksFromCache();
            }
        }


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjFolderLinksFromCache", _objFolderLinks);
        }
        return _objFolderLinks;
    }

    /**
     * Obtain the Folder Links object list from the cache.
     *
     * @return The Folder Links object list.
     */
    private ObjBrowserFolderLinks getFolderLinksFromCache()
    {
        String configPath = null;

        // The path comes from the objBrowserFolderLinksConfigFile parameter, with
        // objBrowserFolderLinks.xml as the default.
        configPath = ControllerHelper.resolveFilePathParameter(getAppContext(), "objBrowserFolderLinks.xml", "objBrowserFolderLinksConfigFile");

        ObjBrowserFolderLinks obFolderLinks = null;

        try
        {
            // A cache failure is logged and returns null, and callers then go on with no folder
            // links.
            obFolderLinks = (ObjBrowserFolderLinks) ConfigurationFilesCache.getConfiguration(configPath, ObjBrowserFolderLinks.class);
        }
        catch (CacheException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderLinksFromCache", "EXCEPTION",  e);
        }

        return obFolderLinks;
    }

    /**
     * Obtain the Project ID of the Object Browser.
     *
     * @return The current Project ID.
     */
    private String getProjectID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getProjectID");
        }
        // Stays empty when the context is not an AppContext or the session lookup fails.
        String projectID = "";

        BeanContext contextCurr = getBeanContext();
        if (contextCurr instanceof AppContext) {
            WebIServerSession session = ((AppContext) contextCurr).getAppSessionManager().getActiveSession();
            try {
                projectID = session.getProjectID();
            } catch (IllegalArgumentException iae) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", iae.getMessage(),  iae);
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", woe.getMessage(),  woe);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getProjectID", projectID);
        }
        return projectID;
    }

    /**
     * Obtain the List of objects from the Search Object.
     *
     * @return The object in WebFolder instance.
     */
    @Override
    public Object getContents() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContents", "Property value", _objectList);
    }
        return _objectList;
    }

    @Override
    public SimpleList getFolderLinks() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderLinks", "Property value", _folderLinks);
        }
        return _folderLinks;
    }
    
    /**
     * Get the type of contents that this objectbrowser holds (turn on or off rendering for different components. 
     * @return an non-negative integer interpreted by the objectbrowser and its transforms
     */
    @Override
    public int getContentsType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContentsType", "Property value", String.valueOf(1));
        }        
        // Always 1 for this bean.
        return 1;
    }

    /**
     * Get a MarkupOutput object to render this bean. The transform used to render this object
     * is the transform it's own transform instance is assigned.
     *
     * @return markup the markup output object
     */
    @Override
    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateOutput");
        }
        MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();

        try {
            TransformInstance itx = null;
            itx = getTransformInstance();
            // Output stays empty, with no error raised, when there is no transform or it declines
            // this bean; exceptions are logged too.
            if (itx != null && itx.getTransform().canTransform(this)) {
                markup.append(transform(itx));
            } else {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "No transform was found to use with RWProjectBrowserTab.");
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "Error while transforming RWProjectBrowserTab: " + e.getMessage() );
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateOutput", markup);
        }
        return markup;
    }

    /**
     * Gets the current folder id.
     *
     * @return the current folder id
     */
     @Override
    public String getCurrentFolderID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentFolderID", "Property value", _currentFolderID);
        }
        return _currentFolderID;
    }

    /**
     * Sets the current folder id.
     *
     * @param folderID the new current folder id
     */
     @Override
    public void setCurrentFolderID(String folderID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentFolderID", "Property value", folderID);
        }
        _currentFolderID = folderID;

        // Always invalidate children state whenever contents change
        invalidateChildrenState();
    }

    /**
     * Gets the current page.
     *
     * @return the current page
     */
     @Override
    public int getCurrentPage() {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentPage", "Property value", String.valueOf(_currentPage));
        }
        // Read access also clamps the stored page, so a page of 0 restored from state becomes 1
        // here.
        if (_currentPage < 1) {
            _currentPage = 1;
        }
        return _currentPage;
    }

    /**
     * Sets the current page.
     *
     * @param page the new current page
     */
     @Override
    public void setCurrentPage(int page) {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentPage", "Property value", String.valueOf(page));
        }
        if (page < 1) {
            _currentPage = 1;
        } else {
            _currentPage = page;
        }

        // Always invalidate children state whenever contents change
        invalidateChildrenState();
    }

    /**
     * Gets the search string.
     *
     * @return the search string
     */
     @Override
    public String getSearchString() {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSearchString", "Property value", _searchString);
        }
        return _searchString;
    }

    /**
     * Sets the search string.
     *
     * @param searchString the new search string
     */
     @Override
    public void setSearchString(String searchString) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSearchString", "Property value", searchString);
        }
        // Null is stored as an empty string, which later counts as having no search string.
        if (searchString == null) {
            _searchString = "";
        } else {
            _searchString = searchString;
        }

        // Always invalidate children state whenever contents change
        invalidateChildrenState();
    }

    /**
     * Gets the search id.
     *
     * @return the search id
     */
     @Override
    public String getSearchID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSearchID", "Property value", _searchID);
        }
        return _searchID;
    }

    /**
     * Sets the search id.
     *
     * @param searchID the new search id
     */
     @Override
    public void setSearchID(String searchID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSearchID", "Property value", searchID);
        }
        _searchID = searchID;

        // Always invalidate children state whenever contents change
        invalidateChildrenState();
    }

    /**
     * Sets this search to a new search. This basically re-inits the search.
     *
     * @param newSearch true if performing a new search
     */
     @Override
    public void setNewSearch(boolean newSearch) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setNewSearch", String.valueOf(newSearch));
        }
        _newSearch = newSearch;

        if (_newSearch) {
            // The old search is purged on the server before its ID is cleared, so nothing is left
            // open under an ID that is no longer tracked. A failed purge is logged and the reset
            // goes ahead anyway.
            if (getSearchID() != null && getSearchID().length() > 0) {
                if (getSearchID() != null && getSearchID().length() > 0){
                    // Fails with a NullPointerException if there is no object source.
                    _searchObject = this.getObjectSource().getNewSearchObject();
                    // Purge the previous search
                    _searchObject.setSearchID(getSearchID());

                    try{
                        _searchObject.purge();
                    }
                    catch (WebObjectsException e){
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setNewSearch", "Could not close search object (" + e.getMessage()+")", e);
                    }
                }
                setSearchID("");
            }
            setSearchString("");
            // Page 0 is stored as 1.
            setCurrentPage(0);

            // Always invalidate children state whenever contents change
            invalidateChildrenState();
        }
    }

    /**
     * Gets the page size of the object browser.
     *
     * @return the page size of the object browser
     */
     @Override
    public int getPageSize() {
        return _pageSize;
    }

    /**
     * Save or restore the bean's state
     */
    @Override
    protected void doFlatState(FlatStateSerializer stateHandler, int state, FlatStateTokenizer tokenizer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{stateHandler, String.valueOf(state), tokenizer});
        }

        super.doFlatState(stateHandler, state, tokenizer);
        // Write and read must stay in the same order and use the same types: folder ID, search ID,
        // search string, page. Any change to one side has to be matched on the other.
        if (stateHandler != null) {
              stateHandler.addStr(_currentFolderID);
              stateHandler.addStr(_searchID);
              stateHandler.addStr(_searchString);
              stateHandler.addInt(_currentPage);
        } else {
            _currentFolderID = tokenizer.nextStr();
            _searchID = tokenizer.nextStr();
            _searchString = tokenizer.nextStr();
            _currentPage = tokenizer.nextInt();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }

    /**
     * Ensure state is only saved when bean is open
     */
    @Override
    protected boolean isSaveStateEnabled() {
        boolean isEnabled = isOpen();
        if (getTabManager() != null) {
            // When there is a tab manager, its open state decides the result. This assumes
            // getParent is a TabManagerBean.
            isEnabled =  ((TabManagerBean) getParent()).isOpen();
        }
        return isEnabled;
    }
    
    /**
     * Set the search filter constraints.  
     */
    @Override
    public void setSearchFilterTypes(int[] filterTypes) {
        // The array is kept by reference, and it takes priority over the defaults computed in
        // initializeSearchTypeRestrictionList.
        _filterList = filterTypes;
    }
    
    /**
     * Obtain the current search filter constraints.  
     */
    @Override
    public int[] getSearchFilterTypes() {
        return _filterList;
    }

    /**
     * Used internally to initialize the search defintion with the search type restriction list.
     * Different list values are based on the behavior being used.
     */
    private void initializeSearchTypeRestrictionList(){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeSearchTypeRestrictionList");
        }
        Preferences prefs = null;

        if (getAppContext() != null) {
            prefs = getAppContext().getPreferences();
        }

        // Use preferences to set restricted list
        int objectFilter = 1;

        // Filter targets come first; the template preference applies only to targets that are not
        // RWBean.
        if (isTargetingFilter()) {
            objectFilter = 2;
        } else if (prefs != null && !(getTargetBean() instanceof RWBean)) {
            String templates = prefs.getValue("allowAddingOfTemplates");
            if (templates != null && templates.equals("1")) //$NON-NLS-1$
            {
                objectFilter = 3;
            }
        }

        if (_searchObject != null) {
            SimpleList filters = _searchObject.types();

            // Use pre specified filter values before calculating defaults
            if(_filterList == null) {
                // The computed default is stored in _filterList, so later calls reuse it even if
                // the preferences change afterwards.
                _filterList = getObjectFilter(objectFilter);                
            }

            if (_filterList != null && _filterList.length > 0) {
                // Types are replaced only when the list is non-empty; a null or empty list leaves
                // the search's own types as they are.
                filters.clear();
                for (int i = 0; i < _filterList.length; i++) {
                    filters.add(_filterList[i]);
                }

                if (getAppContext() != null && prefs != null && objectFilter == 2) {
                    // This reads only the system-level preference value.
                    String systemPref = prefs.getValueAt("useEmbeddedFilter", EnumPreferenceLevels.SYSTEM);
                    boolean useEmbFilter = false;
                    if (systemPref != null) {
                        useEmbFilter = systemPref.equals("1");
                    }
                    if (useEmbFilter) {
                        filters.add(256);
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeSearchTypeRestrictionList");
        }
    }

    /**
     * Obtain the context of the Object Browser instance, used by the FolderLinks.
     *
     * @return the contextID of the Object Browser.
     */
    @Override
    public int getContextID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContextID");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContextID", Integer.valueOf(_contextID));
        }
        return _contextID;
    }

    /**
     * Sets the context of the Object Browser instance, used by the FolderLinks.
     *
     * @param contextID - the context of the Object Browser instance.
     */
    @Override
    public void setContextID(int contextID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setContextID", Integer.valueOf(contextID));
        }
        _contextID = contextID;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setContextID");
        }
    }

    /**
     * Obtain the flag that shows whether the current folder is the root or not.
     *
     * @return true if the current folder is the root, otherwise false.
     */
    @Override
    public boolean isCurrentEqualRootFolder() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isCurrentEqualRootFolder", "Property value", String.valueOf(_isCurrentEqualRootFolder));
        }
        return _isCurrentEqualRootFolder;
    }

    /**
     * Obtain the object that is related to the current Folder Link.
     *
     * @return The WebFolder object that is representing the current folder link.
     */
    @Override
    public WebFolder getFolderLinkObject(FolderLink folderLink) {
        WebFolder webFolder = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderLinkObject", "ENTRY", folderLink);
        }

        String key = null;
        try {
            if (folderLink != null) {

                key = folderLink.getId();
                // Links without an ID are keyed by their system folder ID, so two links that
                // resolve to the same key share one cache entry.
                if (key == null || key.length() == 0) {
                    key = String.valueOf(folderLink.getSysFolderID());
                }

                // First try to get the folder link object from cache
                if (!folderLinksCache.containsKey(key)) {
                    webFolder = (WebFolder) folderLink.getWebFolderObject(getAppContext());
                    // A null result is cached as well, so a failed lookup is not retried for that
                    // key during the bean's life.
                    folderLinksCache.put(key, webFolder);
                }
            }
            // In case folderLink is null, return the webfolder from the cache
            return (webFolder = (WebFolder) folderLinksCache.get(key));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderLinkObject", "RETURN", webFolder);
            }
        }
    }

    @Override
    protected WebEventHandler newDefaultEventHandler() {
        return new RWProjectBrowserTabBeanEventHandler();
    }

} // RWProjectBrowserTabBeanImpl class
