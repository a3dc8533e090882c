package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.RWViewLimitHelper;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportExportSettings;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Bean bound to a report instance. The instance is handed out wrapped in a ReportInstanceProxy, so
 * the manipulations made through it (drilling, paging, result flags, waiting and polling) are
 * reported back to this bean.
 */
class ReportBeanImpl extends AbstractResultSetBean implements ReportBean, Manipulatable {

    private static final String CLASSNAME = "com.ralrerix.web.beans.ReportBeanImpl";

    /* Expression bean types handled by getFilterBean */
    private static final int FILTER_BEAN_VIEW_FILTER = 1;
    private static final int FILTER_BEAN_REPORT_FILTER = 2;
    private static final int FILTER_BEAN_UNIT_LIMIT = 4;
    private static final int FILTER_BEAN_REPORT_LIMIT = 7;
    private static final int FILTER_BEAN_VIEW_LIMIT = 8;

    /* Limit summary flag selecting the view limits of a view instance */
    private static final int LIMIT_SUMMARY_VIEW = 0x200;
    /* Limit summary flag selecting the pre-aggregation (unit) limits */
    private static final int LIMIT_SUMMARY_UNIT = 1;

    /* XDA type of the source table of a report on an MDX cube */
    private static final int XDA_TYPE_MDX = 2;

    /* Result flag asking for the graph data */
    private static final int RESULT_FLAG_GRAPH = 0x2;
    /* Result flag asking for the grid data */
    private static final int RESULT_FLAG_GRID = 0x1;

    /* getReportPageInfo flag asking for a read-only page info */
    private static final int PAGE_INFO_READ_ONLY = 1;

    private static final int VIEW_MODE_GRID = 1;
    private static final int VIEW_MODE_GRAPH = 2;

    private static final int DEFAULT_RESULT_FLAGS = RESULT_FLAG_GRID;

    /* Source types accepted by initializeFromSource */
    private static final int SOURCE_TYPE_FILTER = 1;
    private static final int SOURCE_TYPE_TEMPLATE = 2;

    /* The instance, as handed out by this bean */
    ReportInstanceProxy _reportProxy;

    private int _viewMode = VIEW_MODE_GRID;
    private int _resultFlags = DEFAULT_RESULT_FLAGS;
    private int _executionMode = 1;
    private int _visualizationViewMode = -1;

    private String _filterID;
    private String _templateID;
    private String _sourceID;
    private int _sourceType;

    private String _graphBeanName;
    private WebEventHandler _viewEventHandler;
    private ReportViewBeanImpl _viewBean;

    private ReportPageInfo _pageInfo;

    /* Result settings staged while there is no instance; see ResultSettingsProxy.create */
    private WebResultSettings _resultSettings;

    private final Map<Integer, ExpressionBean> _filterBeans = new HashMap<Integer, ExpressionBean>();

    /* Message and state IDs the bean went through, for undo and redo */
    private final LinkedList<String[]> _undoStack = new LinkedList<String[]>();
    private final LinkedList<String[]> _redoStack = new LinkedList<String[]>();

    private boolean _applyChangesOnCollectData;
    private boolean _pendingChanges;
    private boolean _ignoreUserGridPrefs;
    private boolean _canReprompt = true;
    private boolean _viewModeSwitched;
    private boolean _saved;
    private boolean _hasReset;
    private String _saveFolderId;

    ReportBeanImpl() {
        super();
        init();
    }

    /**
     * @param enabled whether the bean starts enabled; page beans are created disabled
     */
    ReportBeanImpl(boolean enabled) {
        super(enabled);
        init();
    }

    /* ======================================================================
     * Report instance
     * ====================================================================== */

    public WebReportInstance getReportInstance() throws WebBeanException {
        if (isStale()) {
            update();
            setStale(false);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getReportInstance", "Property value", _reportProxy);
        return _reportProxy;
    }

    public WebResultSetInstance getResultSetInstance() throws WebBeanException {
        return getReportInstance();
    }

    WebResultSetInstance getResultsetInstanceImpl() {
        return _reportProxy;
    }

    public void setReportInstance(WebReportInstance instance) {
        setReportInstance(instance, false);
    }

    /**
     * Installs an instance produced by a manipulation of this bean's report.
     *
     * @param instance the new instance; a ReportInstanceProxy is rebound to this bean
     * @param newReport true when the instance is another report (drilled, filtered on selections,
     *            tabular): the page info and the expression beans of the old one are dropped
     * @return the instance as handed out by this bean
     */
    WebReportInstance setReportInstance(WebReportInstance instance, boolean newReport) {
        if (instance == null) {
            return null;
        }
        if (_reportProxy != null && _reportProxy.getInstance() != instance && instance != _reportProxy) {
            pushUndo();
        }
        if (instance instanceof ReportInstanceProxy) {
            _reportProxy = (ReportInstanceProxy) instance;
            _reportProxy.setOwner(this);
        } else {
            _reportProxy = new ReportInstanceProxy(instance, this);
        }
        WebReportInstance wri = _reportProxy.getInstance();
        wri.setMaxWait(_maxWait);
        wri.setAsync(_maxWait == 0);
        wri.setPollingFrequency(_pollingFrequency);
        wri.setExecutionMode(_executionMode);
        _reportProxy.setResultFlagsImpl(_resultFlags);

        _msgID = wri.getMessageID();
        _stateID = wri.getStateID();
        setChangeBy(CHANGE_BY_REPORT_INSTANCE);
        if (newReport) {
            _pageInfo = null;
            resetFilterBeans();
            _objectInfo = null;
        }
        setStale(false);
        _hasCollectedData = false;
        clearStateCache(1);
        return _reportProxy;
    }

    /**
     * Builds a new instance for the current change: by name, object ID, message, template, filter
     * or source. An instance set directly is kept.
     */
    protected void update() throws WebBeanException {
        WebReportInstance instance = null;
        try {
            WebReportSource source = getWebObjectsFactory().getReportSource();
            source.setExecutionFlags(getExecutionFlags());
            source.setResultFlags(adjustResultFlags(_resultFlags));
            switch (getChangeBy()) {
            case CHANGE_BY_NAME:
                _objectInfo = searchObject(getObjectName(), getObjectType());
                if (_objectInfo == null)
                    throw new WebBeanException("Could not locate object: " + getObjectName());
                _objectID = _objectInfo.getID();
                instance = newInstance(source, _objectID);
                break;
            case CHANGE_BY_ID:
            case CHANGE_BY_TEMPLATE:
            case CHANGE_BY_FILTER:
                instance = newInstance(source, _objectID);
                break;
            case CHANGE_BY_MESSAGE_ID:
            case CHANGE_BY_STATE_ID:
                if (StringUtils.isEmpty(_msgID))
                    return;
                instance = (_stateID >= 0) ? source.getInstance(_msgID, _stateID) : source.getInstance(_msgID);
                break;
            case CHANGE_BY_SOURCE:
                if (_sourceType == SOURCE_TYPE_TEMPLATE)
                    instance = source.getNewInstanceFT(null, _sourceID);
                else
                    instance = source.getNewInstance(_sourceID);
                break;
            default:
                return;
            }
        } catch (WebObjectsException e) {
            // A failure with save-to-inbox on is not retried with the flag still on.
            if (e.getErrorCode() == -2147206497 && getSaveToInbox()) {
                setSaveToInbox(false);
            }
            throw new WebBeanException(e);
        }
        installInstance(instance);
    }

    /**
     * A new instance of the report: with the template or filter set on the bean when there is one.
     */
    private WebReportInstance newInstance(WebReportSource source, String reportID) throws WebObjectsException {
        if (StringUtils.isNotEmpty(_templateID) || StringUtils.isNotEmpty(_filterID)) {
            // getNewInstanceFT builds the report from the template (or the report) and the filter
            return source.getNewInstanceFT(StringUtils.isNotEmpty(_templateID) ? _templateID : reportID, _filterID);
        }
        return source.getNewInstance(reportID);
    }

    /**
     * Installs an instance built by update() without taking an undo step.
     */
    private void installInstance(WebReportInstance instance) {
        if (instance == null)
            return;
        _reportProxy = null;
        int changeBy = getChangeBy();
        setReportInstance(instance, false);
        setChangeBy(changeBy);
    }

    WebMessage getMessage() throws WebBeanException {
        try {
            return (_reportProxy == null) ? null : _reportProxy.getMessage();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public WebReportData getReportData() throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return null;
        internalCollectData(false);
        try {
            return instance.getResults();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public WebGraph getWebGraph() throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return null;
        try {
            return instance.getGraphObject();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public boolean isDrilled() throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        return instance != null && instance.isDrilled();
    }

    public boolean isPrompted(boolean disableFilter) throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return false;
        try {
            return instance.isPrompted(disableFilter);
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    /* ======================================================================
     * Message, state and identity
     * ====================================================================== */

    /**
     * The report object: found by name or ID, or else the object the message of the instance was
     * executed from (the message read from the server when the instance has not read it yet).
     */
    public WebObjectInfo getObjectInfo() throws WebBeanException {
        if (isStale())
            getReportInstance();
        if (_objectInfo == null) {
            try {
                String id = _objectID;
                if (StringUtils.isEmpty(id) && _reportProxy != null) {
                    WebMessage message = _reportProxy.getMessage(true);
                    id = (message == null) ? null : message.getObjectID();
                }
                if (StringUtils.isNotEmpty(id))
                    _objectInfo = getWebObjectsFactory().getObjectSource().getObject(id, 3, true);
            } catch (WebObjectsException e) {
                throw new WebBeanException(e);
            }
        }
        return _objectInfo;
    }

    public String getMessageID() throws WebBeanException {
        if (_msgID == null && isStale() && getChangeBy() != CHANGE_BY_MESSAGE_ID) {
            getReportInstance();
        }
        return _msgID;
    }

    public int getStateID() throws WebBeanException {
        return _stateID;
    }

    public void setStateID(int stateID) {
        if (stateID != _stateID) {
            String msgID = _msgID;
            setStaleAndClean(CHANGE_BY_STATE_ID);
            _msgID = msgID;
            _stateID = stateID;
        }
    }

    public void setFilterID(String ID) {
        String objectID = _objectID;
        setStaleAndClean(CHANGE_BY_FILTER);
        _objectID = objectID;
        _filterID = ID;
    }

    public void setTemplateID(String ID) {
        String objectID = _objectID;
        setStaleAndClean(CHANGE_BY_TEMPLATE);
        _objectID = objectID;
        _templateID = ID;
    }

    /**
     * Builds the report from a source object: a template (type 2) or any object a new report
     * instance can be executed from.
     */
    public void initializeFromSource(String source, int type) {
        setStaleAndClean(CHANGE_BY_SOURCE);
        _sourceID = source;
        _sourceType = type;
        if (type == SOURCE_TYPE_FILTER) {
            _filterID = source;
        }
    }

    public String getSourceId() {
        return _sourceID;
    }

    public void initializeFromSchedule(WebSchedule schedule) throws WebBeanException {
        try {
            installFromMessage(getWebObjectsFactory().getReportSource().getInstanceFromSchedule(schedule));
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public void initializeFromSubscription(WebSubscription subscription) throws WebBeanException {
        try {
            installFromMessage(getWebObjectsFactory().getReportSource().getInstanceFromSubscription(subscription));
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    private void installFromMessage(WebReportInstance instance) {
        _reportProxy = null;
        setReportInstance(instance, true);
    }

    /** The object a report bean holds is a report (type 3), the type its name search asks for. */
    public int getObjectType() {
        return 3;
    }

    protected void clean() {
        super.clean();
        _reportProxy = null;
        _hasCollectedData = false;
        resetFilterBeans();
    }

    protected void reset() {
        super.reset();
        _msgID = null;
        _stateID = -1;
        _filterID = null;
        _templateID = null;
        _sourceID = null;
        _pageInfo = null;
        clearUndoAndRedo();
    }

    /**
     * @return the bean type WebBeanFactory.newWebBean creates this bean for
     */
    public int getType() {
        return 2;
    }

    /* ======================================================================
     * Waiting, polling and expiration
     * ====================================================================== */

    public int getMaxWait() {
        return (_reportProxy != null) ? _reportProxy.getMaxWait() : _maxWait;
    }

    public void setMaxWait(int maxWait) {
        setMaxWait(maxWait, true);
    }

    /**
     * @param updateInstance false when the call comes from the instance proxy, which already
     *            holds the value
     */
    void setMaxWait(int maxWait, boolean updateInstance) {
        if (maxWait != _maxWait) {
            clearStateCache(0);
            _maxWait = maxWait;
        }
        if (updateInstance && _reportProxy != null) {
            _reportProxy.setMaxWait(maxWait, false);
        }
    }

    public int getPollingFrequency() {
        return (_reportProxy != null) ? _reportProxy.getPollingFrequency() : _pollingFrequency;
    }

    public void setPollingFrequency(int frequency) {
        setPollingFrequency(frequency, true);
    }

    void setPollingFrequency(int frequency, boolean updateInstance) {
        if (frequency != _pollingFrequency) {
            clearStateCache(0);
            _pollingFrequency = frequency;
        }
        if (updateInstance && _reportProxy != null) {
            _reportProxy.setPollingFrequency(frequency, false);
        }
    }

    public int getExpiration() {
        return _expirationTime;
    }

    public void setExpiration(int expiration) {
        if (expiration != _expirationTime) {
            _expirationTime = expiration;
            clearStateCache(0);
        }
    }

    /* ======================================================================
     * Flags and modes
     * ====================================================================== */

    public int getResultFlags() {
        return _resultFlags;
    }

    public void setResultFlags(int flags) {
        if (_reportProxy != null) {
            // the proxy calls back setResultFlagsImpl
            _reportProxy.setResultFlags(flags);
        } else {
            setResultFlagsImpl(flags);
        }
    }

    /**
     * Stores the flags without passing them to the instance.
     */
    void setResultFlagsImpl(int flags) {
        if (flags != _resultFlags) {
            _resultFlags = flags;
            clearStateCache(1);
        }
    }

    /**
     * The flags the instance is given: the data of the current view mode is always asked for.
     */
    int adjustResultFlags(int flags) {
        if (_viewMode == VIEW_MODE_GRAPH)
            return flags | RESULT_FLAG_GRAPH;
        if (_viewMode == VIEW_MODE_GRID)
            return flags | RESULT_FLAG_GRID;
        return flags | RESULT_FLAG_GRID | RESULT_FLAG_GRAPH;
    }

    public int getViewMode() {
        return _viewMode;
    }

    public void setViewMode(int viewmode) {
        if (viewmode == _viewMode)
            return;
        _viewMode = viewmode;
        _viewModeSwitched = true;
        if (_reportProxy != null) {
            _reportProxy.setResultFlagsImpl(_resultFlags);
            _hasCollectedData = false;
        }
        clearStateCache(1);
    }

    public int getVisualizationViewMode() throws WebBeanException {
        return _visualizationViewMode;
    }

    public void setVisualizationViewMode(int viewMode) throws WebBeanException {
        _visualizationViewMode = viewMode;
        clearStateCache(1);
    }

    public int getExecutionMode() {
        return _executionMode;
    }

    public WebFeatures getFeaturesManager() {
        if (_features == null)
            _features = new ReportBeanFeaturesImpl(this);
        return _features;
    }

    public void setExecutionMode(int executionMode) {
        _executionMode = executionMode;
        if (_reportProxy != null)
            _reportProxy.setExecutionMode(executionMode);
    }

    public boolean isViewModeSwitched() {
        return _viewModeSwitched;
    }

    public void setViewModeSwitched(boolean b) {
        _viewModeSwitched = b;
    }

    /* ======================================================================
     * Result settings and page info
     * ====================================================================== */

    public WebResultSettings getResultSettings() throws WebBeanException {
        if (_reportProxy != null)
            return _reportProxy.getResultSettings();
        if (_resultSettings == null)
            _resultSettings = ResultSettingsProxy.create(null, this);
        return _resultSettings;
    }

    /**
     * The settings staged while the bean had no instance; null once they were given to one.
     */
    WebResultSettings getResultSettingsImpl() {
        return _resultSettings;
    }

    void clearResultSettings() {
        _resultSettings = null;
    }

    /**
     * @return the export settings of the instance, null while the bean has none
     */
    public WebReportExportSettings getExportSettings() {
        return (_reportProxy != null) ? _reportProxy.getExportSettings() : null;
    }

    public ReportPageInfo getReportPageInfo() {
        if (_pageInfo == null)
            _pageInfo = new ReportPageInfoImpl(this);
        return _pageInfo;
    }

    /**
     * @param flags 1 for a read-only view of the current result window; any other value for the
     *            page info of the bean, which accepts setters
     */
    public ReportPageInfo getReportPageInfo(int flags) {
        if (flags == PAGE_INFO_READ_ONLY)
            return new ReadOnlyPageInfoImpl(this);
        return getReportPageInfo();
    }

    void setReportPageInfo(ReportPageInfo pageInfo) {
        _pageInfo = pageInfo;
    }

    /* ======================================================================
     * Expression beans
     * ====================================================================== */

    public ExpressionBean getViewFilterBean() {
        return getFilterBean(FILTER_BEAN_VIEW_FILTER);
    }

    public ExpressionBean getReportFilterBean() {
        return getFilterBean(FILTER_BEAN_REPORT_FILTER);
    }

    public ExpressionBean getViewLimitBean() {
        return getFilterBean(FILTER_BEAN_VIEW_LIMIT);
    }

    public ExpressionBean getUnitLimitBean() {
        return getFilterBean(FILTER_BEAN_UNIT_LIMIT);
    }

    public boolean isFilterSupported(int filterBeanType) {
        switch (filterBeanType) {
        case FILTER_BEAN_VIEW_FILTER:
        case FILTER_BEAN_REPORT_FILTER:
        case FILTER_BEAN_VIEW_LIMIT:
        case FILTER_BEAN_UNIT_LIMIT:
            return !isMdxReport();
        case FILTER_BEAN_REPORT_LIMIT:
            return isMdxReport();
        default:
            return false;
        }
    }

    /**
     * The expression bean of the type, created once and kept as a child of this bean.
     *
     * @return null for a type this report does not support
     */
    public ExpressionBean getFilterBean(int filterBeanType) {
        Integer key = Integer.valueOf(filterBeanType);
        ExpressionBean bean = _filterBeans.get(key);
        if (bean != null)
            return bean;
        if (!isFilterSupported(filterBeanType))
            return null;
        ExpressionBeanImpl newBean;
        switch (filterBeanType) {
        case FILTER_BEAN_VIEW_FILTER:
            newBean = new ViewFilterExpressionBean(getSessionInfo(), this);
            break;
        case FILTER_BEAN_REPORT_FILTER:
            newBean = new ReportFilterExpressionBeanImpl(getSessionInfo(), this);
            break;
        case FILTER_BEAN_VIEW_LIMIT:
            newBean = new ViewLimitExpressionBean(getSessionInfo(), this, FILTER_BEAN_VIEW_LIMIT, LIMIT_SUMMARY_VIEW);
            break;
        case FILTER_BEAN_UNIT_LIMIT:
            newBean = new SubsetUnitLimitBeanImpl(getSessionInfo(), this, FILTER_BEAN_UNIT_LIMIT, LIMIT_SUMMARY_UNIT);
            break;
        default:
            newBean = new MDXReportLimitBeanImpl(getSessionInfo(), this);
            break;
        }
        newBean.setName(getName() + "_fb" + filterBeanType);
        newBean.setParent(this);
        _filterBeans.put(key, newBean);
        return newBean;
    }

    private void resetFilterBeans() {
        for (ExpressionBean bean : _filterBeans.values()) {
            removeChild(bean.getName());
        }
        _filterBeans.clear();
    }

    public boolean isMdxReport() {
        try {
            WebReportInstance instance = getReportInstance();
            return instance != null && instance.getXdaType() == XDA_TYPE_MDX;
        } catch (WebBeanException e) {
            return false;
        } catch (WebObjectsException e) {
            return false;
        }
    }

    /**
     * A subset report is one executed against an intelligent cube.
     */
    public boolean isSubsetReport() {
        try {
            WebReportInstance instance = getReportInstance();
            return instance != null && _reportProxy.getInstance().getSourceCube() != null;
        } catch (WebBeanException e) {
            return false;
        }
    }

    /**
     * A subset report not saved yet still carries the ID of its cube.
     */
    public boolean isNewlyCreatedSubsetReport(String ID) {
        if (StringUtils.isEmpty(ID) || !isSubsetReport())
            return false;
        WebObjectInfo cube = _reportProxy.getInstance().getSourceCube();
        return ID.equalsIgnoreCase(cube.getID());
    }

    /* ======================================================================
     * Applying changes
     * ====================================================================== */

    public void setApplyChangesOnCollectData(boolean applyChangesOnCollectData) {
        _applyChangesOnCollectData = applyChangesOnCollectData;
        if (!applyChangesOnCollectData && _pendingChanges)
            _pendingChanges = false;
    }

    /**
     * Drops the changes held back, as a manipulation replaced the instance.
     */
    void clearApplyChangesOnCollectData() {
        _applyChangesOnCollectData = false;
        _pendingChanges = false;
    }

    /**
     * Applies the filter beans' changes and the changes of the instance's template (the view
     * events') on the server, which gives the bean a new instance of the report, and marks the
     * data to be collected again.
     */
    public void applyChanges() throws WebBeanException {
        for (ExpressionBean bean : _filterBeans.values()) {
            if (bean.isModified())
                bean.acceptChange();
        }
        WebReportInstance instance = getReportInstance();
        try {
            if (instance != null && instance.getReportManipulator().isInstanceModified())
                instance.getReportManipulator().applyChanges();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        } catch (WebReportValidationException e) {
            throw new WebBeanException(e);
        }
        _pendingChanges = false;
        _hasCollectedData = false;
        clearStateCache(1);
    }

    /* ======================================================================
     * Undo and redo
     * ====================================================================== */

    private void pushUndo() {
        if (StringUtils.isEmpty(_msgID))
            return;
        _undoStack.addLast(new String[] { _msgID, String.valueOf(_stateID) });
        _redoStack.clear();
    }

    public boolean canUndo() {
        return !_undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !_redoStack.isEmpty();
    }

    public boolean getHasUndo() {
        return canUndo();
    }

    public void clearUndoAndRedo() {
        _undoStack.clear();
        _redoStack.clear();
    }

    public void undo() throws WebBeanException {
        if (!canUndo())
            throw new WebBeanException("Nothing to undo");
        _redoStack.addLast(new String[] { _msgID, String.valueOf(_stateID) });
        goToState(_undoStack.removeLast());
    }

    public void redo() throws WebBeanException {
        if (!canRedo())
            throw new WebBeanException("Nothing to redo");
        _undoStack.addLast(new String[] { _msgID, String.valueOf(_stateID) });
        goToState(_redoStack.removeLast());
    }

    private void goToState(String[] state) {
        setStaleAndClean(CHANGE_BY_STATE_ID);
        _msgID = state[0];
        _stateID = Integer.parseInt(state[1]);
        _pageInfo = null;
    }

    public void refresh() throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "refresh", "ENTRY");
        if (StringUtils.isEmpty(getMessageID()))
            return;
        super.refresh(false);
        try {
            WebReportInstance instance = getWebObjectsFactory().getReportSource().refresh(getMessageID());
            _reportProxy = null;
            setReportInstance(instance, false);
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    /* ======================================================================
     * Saving
     * ====================================================================== */

    public void directSave() throws WebBeanException {
        directSave(null);
    }

    public void directSave(String objectId) throws WebBeanException {
        directSave(objectId, 0);
    }

    /**
     * Saves the report: over the report itself, or into the save folder under a new name when the
     * bean has none yet.
     */
    public void directSave(String objectId, int formFlags) throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            throw new WebBeanException("No report to save");
        try {
            WebObjectInfo saved;
            if (StringUtils.isNotEmpty(_saveFolderId) && (StringUtils.isEmpty(objectId) || isNewlyCreatedSubsetReport(objectId))) {
                WebFolder folder = (WebFolder) getWebObjectsFactory().getObjectSource().getObject(_saveFolderId, 8);
                instance.setSaveAsFlags(formFlags);
                saved = instance.saveAs(folder, getObjectName());
                if (saved != null)
                    _objectID = saved.getID();
            } else {
                WebReportInstance newInstance = instance.directSave(formFlags);
                if (newInstance != null)
                    setReportInstance(newInstance, false);
                if (StringUtils.isNotEmpty(objectId))
                    _objectID = objectId;
            }
            _saved = true;
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public String getSaveFolderId() {
        return _saveFolderId;
    }

    public void setSaveFolderId(String folderId) {
        _saveFolderId = folderId;
    }

    public void setSaved(boolean b) {
        _saved = b;
    }

    public boolean getSaved() {
        return _saved;
    }

    public void setHasReset(boolean b) {
        _hasReset = b;
    }

    public boolean getHasReset() {
        return _hasReset;
    }

    public void populateObject(WebObjectInfo o) throws WebBeanException {
        try {
            if (o != null && !o.isPopulated())
                o.populate();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    /* ======================================================================
     * Preferences of the bean
     * ====================================================================== */

    public boolean getIgnoreUserGridPrefs() {
        return _ignoreUserGridPrefs;
    }

    public void setIgnoreUserGridPrefs(boolean noUserPrefs) {
        _ignoreUserGridPrefs = noUserPrefs;
    }

    public void setCanRePrompt(boolean b) {
        _canReprompt = b;
    }

    public boolean getCanReprompt() {
        return _canReprompt;
    }

    public void setGraphBeanName(String graphBeanName) {
        _graphBeanName = graphBeanName;
    }

    public String getGraphBeanName() {
        return _graphBeanName;
    }

    public void setViewEventHandler(WebEventHandler handler) {
        _viewEventHandler = handler;
    }

    public WebEventHandler getViewEventHandler() {
        return _viewEventHandler;
    }

    void setAutoStyle(String elementName, String styleID, boolean overwriteExisting)
            throws WebObjectsException, WebBeanException, WebReportValidationException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return;
        if (StringUtils.isNotEmpty(styleID))
            instance.getReportManipulator().applyStyleByID(styleID);
        else
            instance.getReportManipulator().applyStyleByName(elementName);
    }

    /* ======================================================================
     * Data and output
     * ====================================================================== */

    /**
     * Polls the instance: results give status 3, prompts 6, errors 4, anything else is still
     * running (2).
     */
    protected void doCollectData() throws WebBeanException {
        setErrorInfo(null);
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return;
        if (_applyChangesOnCollectData && _pendingChanges)
            applyChanges();
        try {
            int status = instance.pollStatus();
            switch (status) {
            case 1:
            case 21:
                onRepromptSuccessAdjustHistoryList();
                setXMLStatus(3);
                break;
            case 2:
                setXMLStatus(6);
                getPromptsBean().collectData();
                break;
            case 3:
                setXMLStatus(4);
                break;
            default:
                setXMLStatus(2);
                break;
            }
            _displayName = getDisplayName();
        } catch (WebObjectsException e) {
            setErrorInfo(new WebBeanErrorImpl(e));
            setXMLStatus(4);
            throw new WebBeanException(e.getMessage(), e.getErrorCode(), e);
        }
    }

    public Document getDocument() throws WebBeanException {
        WebReportInstance instance = getReportInstance();
        if (instance == null)
            return null;
        internalCollectData(false);
        try {
            String xml = instance.getResultsAsXML();
            return (xml == null) ? null : DOMSupport.newInstance().parse(xml);
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        } catch (XMLSupportException e) {
            throw new WebBeanException(e);
        }
    }

    /**
     * The flat state: how the report is found (message and state, or object), the view and
     * result settings and the waiting settings.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer) {
        if (tokenizer != null) {
            String msgID = tokenizer.nextStr();
            int stateID = tokenizer.nextInt();
            String objectID = tokenizer.nextStr();
            int viewMode = tokenizer.nextInt();
            int resultFlags = tokenizer.nextInt();
            int executionFlags = tokenizer.nextInt();
            int executionMode = tokenizer.nextInt();
            int maxWait = tokenizer.nextInt();
            int pollingFrequency = tokenizer.nextInt();
            int visualizationViewMode = tokenizer.nextInt();
            if (StringUtils.isNotEmpty(msgID)) {
                setMessageID(msgID);
                _stateID = stateID;
            } else if (StringUtils.isNotEmpty(objectID)) {
                setObjectID(objectID);
            }
            _viewMode = viewMode;
            _resultFlags = resultFlags;
            _executionFlags = executionFlags;
            _executionMode = executionMode;
            _maxWait = maxWait;
            _pollingFrequency = pollingFrequency;
            _visualizationViewMode = visualizationViewMode;
        } else {
            serializer.addStr(_msgID);
            serializer.addInt(_stateID);
            serializer.addStr(_objectID);
            serializer.addInt(_viewMode);
            serializer.addInt(_resultFlags);
            serializer.addInt(_executionFlags);
            serializer.addInt(_executionMode);
            serializer.addInt(_maxWait);
            serializer.addInt(_pollingFrequency);
            serializer.addInt(_visualizationViewMode);
        }
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new ReportEventHandlerImpl();
    }

    /**
     * The view of the report, made on first use with a copy of the view event handler when one
     * is set, else a view handler of its own.
     */
    public ViewBean getViewBean() throws WebBeanException {
        if (_viewBean == null) {
            WebEventHandler handler = (_viewEventHandler instanceof GenericEventHandler)
                    ? (WebEventHandler) ((GenericEventHandler) _viewEventHandler).clone()
                    : new ViewEventHandlerImpl();
            _viewBean = new ReportViewBeanImpl(this, handler);
        }
        return _viewBean;
    }

    /* ======================================================================
     * Expression beans on the views of the report
     * ====================================================================== */

    /**
     * Edits the view filter of the report: the filter of its working set.
     */
    private static class ViewFilterExpressionBean extends ReportFilterExpressionBeanImpl {

        ViewFilterExpressionBean(com.ralrerix.web.objects.WebSessionInfo sessionInfo, ReportBean reportBean) {
            super(sessionInfo, reportBean);
        }

        public int getExpressionBeanType() {
            return FILTER_BEAN_VIEW_FILTER;
        }

        WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException {
            WebReportInstance instance = getRb().getReportInstance();
            if (instance == null)
                return null;
            WebFilter filter = instance.getWorkingSet().getFilter();
            return filter == null ? null : filter.getExpression();
        }
    }

    /**
     * Edits limits of the report's view given by type and summary flags (the view limits, type 8),
     * a limit summary of the instance; unit limits have SubsetUnitLimitBeanImpl.
     */
    private static class ViewLimitExpressionBean extends AbstractLimitExpressionBean {

        private final int _type;
        private final int _summaryFlags;

        ViewLimitExpressionBean(com.ralrerix.web.objects.WebSessionInfo sessionInfo, ReportBean reportBean, int type, int summaryFlags) {
            super(sessionInfo, reportBean);
            _type = type;
            _summaryFlags = summaryFlags;
        }

        public int getExpressionBeanType() {
            return _type;
        }

        WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException {
            WebReportInstance instance = getRb().getReportInstance();
            return instance == null ? null : instance.getLimitSummary(_summaryFlags);
        }

        void setExpressionHelper(WebExpression exp) throws WebBeanException {
            exp.setExpressionHelper(new RWViewLimitHelper(resolveProxy(), exp));
        }
    }
}
