package com.ralrerix.web.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectFilter;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;

import org.w3c.dom.Document;

/**
 * Bean over the contents of a folder: a system folder, a folder found by ID or name, the results
 * of a search, or a folder given directly (the suggested answers of a prompt). The contents are
 * fetched again whenever one of these changes; type restrictions keep only objects of the
 * listed types, and shortcuts can be replaced by their targets.
 */
class FolderBeanImpl extends AbstractObjectBean implements FolderBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.FolderBeanImpl"; //$NON-NLS-1$

    /**
     * Object type of a folder.
     */
    private static final int TYPE_FOLDER = 8;

    /**
     * No system folder chosen.
     */
    private static final int NO_SYS_FOLDER = -1;

    private int _sysFolder = NO_SYS_FOLDER;

    private WebSearch _search;

    private final SimpleListObj _typeRestrictions = new SimpleListObj();

    private boolean _dereferenceShortcuts = false;
    private boolean _blockBeginReset = false;
    private boolean _ignoreAccessDenialError = false;

    /**
     * Error code of an access denial (E_ACCESSDENIED).
     */
    private static final int ERR_ACCESS_DENIED = 0x80070005;

    private WebObjectFilter _filter;

    /**
     * The filter of the folder when first loaded, applied while no filter is set.
     */
    private WebObjectFilter _defaultFilter;

    public FolderBeanImpl()
    {
        super();
        _typeRestrictions.setObjectTypeAllowed(Integer.class);
        setObjectType(TYPE_FOLDER);
    }

    /**
     * A bean over a folder already loaded.
     */
    FolderBeanImpl(WebFolder folder)
    {
        this();
        setFolderContent(folder);
    }

    public int getType()
    {
        return 1;
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    /**
     * The folder handler with the events configured for it (browse, ...).
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return WebEventHandlerFactory.getInstance().newEventHandler(2);
    }

    public int getSysFolder() throws WebBeanException
    {
        return _sysFolder;
    }

    /**
     * Browses the system folder of the type; the folder is looked up when the data is collected.
     */
    public void setSysFolder(int sysFolder)
    {
        setStaleAndClean(CHANGE_BY_SYS_FOLDER);
        _sysFolder = sysFolder;
    }

    /**
     * Shows the folder given, without looking anything up.
     */
    void setFolderContent(WebFolder folder)
    {
        clean();
        if (folder != null)
        {
            setObjectInfo(folder);
        }
        setChangeBy(CHANGE_BY_RESERVED);
        setStale(false);
        _hasCollectedData = false;
    }

    /**
     * Shows the results of the search, submitted when the data is collected.
     */
    void setSearch(WebSearch search)
    {
        setStaleAndClean(CHANGE_BY_SEARCHING);
        _search = search;
    }

    public WebFolder getFolderObject() throws WebBeanException
    {
        return (WebFolder) getObjectInfo();
    }

    /**
     * @return the types of the objects kept; empty when every type is kept
     */
    public SimpleList getTypeRestrictions()
    {
        return _typeRestrictions;
    }

    public void setDereferenceShortcuts(boolean value)
    {
        if (value != _dereferenceShortcuts)
        {
            _dereferenceShortcuts = value;
            setStale(true);
        }
    }

    public boolean getDereferenceShortcuts()
    {
        return _dereferenceShortcuts;
    }

    /**
     * The search of the bean, created on first call: whoever asks for it is about to set its
     * criteria, so the bean then shows its results.
     */
    public WebSearch getSearchObject()
    {
        if (_search == null)
        {
            _search = getObjectSource().getNewSearchObject();
        }
        if (getChangeBy() != CHANGE_BY_SEARCHING)
        {
            setChangeBy(CHANGE_BY_SEARCHING);
            setStale(true);
        }
        return _search;
    }

    public boolean isSearchDefined()
    {
        return _search != null;
    }

    /**
     * Drops the pending search; the bean shows its folder again.
     *
     * @return false when there was no search to cancel
     */
    public boolean cancelRequest()
    {
        if (_search == null)
            return false;
        _search = null;
        setChangeBy(StringUtils.isNotEmpty(_objectID) ? CHANGE_BY_ID : (_sysFolder != NO_SYS_FOLDER ? CHANGE_BY_SYS_FOLDER : CHANGE_BY_RESERVED));
        _objectInfo = null;
        setStale(true);
        setXMLStatus(5);
        return true;
    }

    public void setFilter(WebObjectFilter filter)
    {
        _filter = filter;
        WebFolder folder = (WebFolder) _objectInfo;
        if (folder != null)
        {
            folder.setFilter(filter != null ? filter : _defaultFilter);
        }
        invalidateTransformCache();
    }

    public WebObjectFilter getFilter()
    {
        return _filter;
    }

    protected void clean()
    {
        super.clean();
        _search = null;
        _sysFolder = NO_SYS_FOLDER;
    }

    protected void reset()
    {
        super.reset();
        setObjectType(TYPE_FOLDER);
        _typeRestrictions.clear();
        _dereferenceShortcuts = false;
        _filter = null;
        _defaultFilter = null;
    }

    protected void doCollectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "doCollectData"); //$NON-NLS-1$
        }
        if (isStale())
        {
            setErrorInfo(null);
            update();
        }
        setXMLStatus(3);
    }

    /**
     * Looks up the folder as the last change asks: by system folder, ID or name, or by submitting
     * the search; then keeps the restricted types, replaces shortcuts and applies the filter.
     */
    protected void update() throws WebBeanException
    {
        try
        {
            WebFolder folder;
            switch (getChangeBy())
            {
            case CHANGE_BY_SYS_FOLDER:
                folder = fetchFolder(getObjectSource().getFolderID(_sysFolder));
                break;
            case CHANGE_BY_ID:
                folder = fetchFolder(_objectID);
                break;
            case CHANGE_BY_NAME:
                folder = (WebFolder) searchObject(_objectName, TYPE_FOLDER, false);
                if (folder == null)
                    throw new WebBeanException("The folder " + _objectName + " was not found.");
                folder = fetchFolder(folder.getID());
                break;
            case CHANGE_BY_SEARCHING:
                applyLocalSettings(_search);
                _search.submit();
                folder = _search.getResults();
                break;
            default:
                folder = (WebFolder) _objectInfo;
                if (folder == null && _sysFolder != NO_SYS_FOLDER)
                    folder = fetchFolder(getObjectSource().getFolderID(_sysFolder));
            }
            if (folder != null)
            {
                folder = restrict(folder);
                _defaultFilter = folder.getFilter();
                if (_filter != null)
                    folder.setFilter(_filter);
            }
            _objectInfo = folder;
            if (folder != null && getChangeBy() != CHANGE_BY_SEARCHING)
            {
                _objectID = folder.getID();
                _objectName = folder.getName();
            }
        }
        catch (WebObjectsException e)
        {
            if (!_ignoreAccessDenialError || e.getErrorCode() != ERR_ACCESS_DENIED)
                throw new WebBeanException(e);
            // a folder the user may not read is shown empty
            _objectInfo = null;
        }
        if (getChangeBy() != CHANGE_BY_SEARCHING)
            setChangeBy(CHANGE_BY_RESERVED);
        setStale(false);
    }

    private void applyLocalSettings(WebSearch search)
    {
        if (search.getBlockBegin() <= 0)
            search.setBlockBegin(getBlockBegin());
        if (search.getBlockCount() == 0)
            search.setBlockCount(getBlockCount());
    }

    private WebFolder fetchFolder(String id) throws WebObjectsException
    {
        if (StringUtils.isEmpty(id))
            return null;
        WebFolder folder = (WebFolder) findObject(id, TYPE_FOLDER);
        folder.setBlockBegin(getBlockBegin());
        folder.setBlockCount(getBlockCount());
        if (!folder.isPopulated())
            folder.populate();
        return folder;
    }

    /**
     * Keeps the objects of the restricted types and puts targets in place of shortcuts.
     */
    private WebFolder restrict(WebFolder folder)
    {
        if (_typeRestrictions.size() > 0)
        {
            int[] types = new int[_typeRestrictions.size()];
            for (int i = 0; i < types.length; i++)
            {
                types[i] = ((Integer) _typeRestrictions.item(i)).intValue();
            }
            folder = folder.findTypedObjects(types);
        }
        if (_dereferenceShortcuts && !folder.isReadOnly())
        {
            for (int i = 0; i < folder.size(); i++)
            {
                WebObjectInfo item = folder.get(i);
                if (item instanceof WebShortcut && ((WebShortcut) item).getTarget() != null)
                {
                    folder.remove(i);
                    folder.add(((WebShortcut) item).getTarget(), i);
                }
            }
        }
        return folder;
    }

    /**
     * The flat state: how the folder is found (system folder or ID), the block and the types kept.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            int sysFolder = tokenizer.nextInt();
            String id = tokenizer.nextStr();
            int blockBegin = tokenizer.nextInt();
            int blockCount = tokenizer.nextInt();
            int types = tokenizer.nextInt();
            _typeRestrictions.clear();
            for (int i = 0; i < types; i++)
            {
                _typeRestrictions.add(Integer.valueOf(tokenizer.nextInt()));
            }
            if (StringUtils.isNotEmpty(id))
                setObjectID(id);
            else if (sysFolder != NO_SYS_FOLDER)
                setSysFolder(sysFolder);
            setBlockBegin(blockBegin);
            setBlockCount(blockCount);
        }
        else
        {
            serializer.addInt(_sysFolder);
            serializer.addStr(_objectID);
            serializer.addInt(getBlockBegin());
            serializer.addInt(getBlockCount());
            serializer.addInt(_typeRestrictions.size());
            for (int i = 0; i < _typeRestrictions.size(); i++)
            {
                serializer.addInt(((Integer) _typeRestrictions.item(i)).intValue());
            }
        }
    }

    public boolean isBlockBeginReset() {
        return _blockBeginReset;
    }

    public void setBlockBeginReset(boolean reset) {
        _blockBeginReset = reset;
    }

    public void setIgnoreAccessDenialError(boolean ignoreAccessDenialError) {
        _ignoreAccessDenialError = ignoreAccessDenialError;
    }
}
