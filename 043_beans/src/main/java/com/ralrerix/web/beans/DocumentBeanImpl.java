/*
 * Binds a bean to one document instance, which it gets from the document source by object name or
 * ID, by message, from a schedule or from a subscription, and hands out wrapped in a proxy. Every
 * path that gets an instance goes through setDocumentInstance. It pushes the bean's wait, polling
 * and view settings into the instance and drops the report beans, so they are rebuilt lazily from
 * the new instance. getDocumentInstance runs update only while the bean is stale, collectData
 * polls the instance status, and the report getters build child report beans on first use. Setting
 * changes clear the state cache, and the flat state records how to find the document again.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.WebDocReportInstances;
import com.ralrerix.web.objects.WebDocumentInstance;
import com.ralrerix.web.objects.WebDocumentSource;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Bean bound to a document instance. The reports of the document are handed out as report beans,
 * children of this bean, built once per document instance.
 */
class DocumentBeanImpl extends AbstractResultSetBean implements DocumentBean {

    private static final String CLASSNAME = "com.ralrerix.web.beans.DocumentBeanImpl";

    /* Report type covering both grid and graph reports */
    private static final int ALL_REPORTS = 0;

    /* Result flag of a report instance asking for the graph data */
    private static final int RESULT_FLAG_GRAPH = 0x2;
    /* Result flag of a report instance asking for the grid data */
    private static final int RESULT_FLAG_GRID = 0x1;

    /* The instance, as handed out by this bean */
    private DocumentInstanceProxy _documentProxy;
    /* The instance itself, which the proxy wraps */
    private WebDocumentInstance _documentInstance;

    /**
     * Starts at 1; every new instance receives this value in setDocumentInstance, and only
     * setViewModeImpl changes it.
     */
    private int _viewMode = 1;

    /* Report beans of the document, in the order of the document; null until first asked for */
    private List<ReportBeanImpl> _reports;

    DocumentBeanImpl() {
        super();
        init();
    }

    /* ======================================================================
     * Document instance
     * ====================================================================== */

    public WebDocumentInstance getDocumentInstance() throws WebBeanException {
        // update can return without a new instance (empty message ID, other change types), yet the
        // bean is still marked fresh, so the previous proxy, possibly null, is returned.
        if (isStale()) {
            update();
            setStale(false);
        }
        return _documentProxy;
    }

    public WebResultSetInstance getResultSetInstance() throws WebBeanException {
        return (WebResultSetInstance) getDocumentInstance();
    }

    /**
     * Unlike getResultSetInstance this never calls update, so it returns the current proxy as is:
     * null before the first instance, or out of date while stale.
     */
    WebResultSetInstance getResultsetInstanceImpl() {
        return (WebResultSetInstance) _documentProxy;
    }

    /**
     * Builds the instance for the current change: a new execution of the document (by name or
     * ID) or the instance of a message.
     */
    protected void update() throws WebBeanException {
        WebDocumentInstance instance;
        try {
            WebDocumentSource source = getWebObjectsFactory().getDocumentSource();
            source.setExecutionFlags(getExecutionFlags());
            switch (getChangeBy()) {
            case CHANGE_BY_NAME:
                // A name lookup also stores the found object info and ID, so the flat state and
                // later ID-based changes use the resolved ID.
                _objectInfo = searchObject(getObjectName(), getObjectType());
                if (_objectInfo == null)
                    throw new WebBeanException("Could not locate object: " + getObjectName());
                _objectID = _objectInfo.getID();
                instance = source.getNewInstance(_objectID);
                break;
            case CHANGE_BY_ID:
                instance = source.getNewInstance(_objectID);
                break;
            case CHANGE_BY_MESSAGE_ID:
            case CHANGE_BY_STATE_ID:
                // Without a message ID there is nothing to reopen; the current instance is kept as
                // it is.
                if (StringUtils.isEmpty(_msgID))
                    return;
                instance = source.getInstance(_msgID);
                break;
            default:
                // Any other change type leaves the instance unchanged.
                return;
            }
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
        setDocumentInstance(instance);
    }

    private void setDocumentInstance(WebDocumentInstance instance) {
        // A null instance from the source is ignored, keeping the current proxy, IDs and report
        // beans.
        if (instance == null)
            return;
        _documentInstance = instance;
        _documentProxy = new DocumentInstanceProxy(instance, this);
        WebResultSetInstance rsi = (WebResultSetInstance) instance;
        rsi.setMaxWait(_maxWait);
        // A max wait of 0 makes the instance asynchronous; any other value is the wait passed to
        // it. setMaxWait applies the same rule.
        rsi.setAsync(_maxWait == 0);
        rsi.setPollingFrequency(_pollingFrequency);
        instance.setViewMode(_viewMode);
        // The message and state IDs are taken from the new instance, so refresh and the flat state
        // refer to it; reports and the collected-data flag are reset so they are rebuilt for this
        // instance.
        _msgID = rsi.getMessageID();
        _stateID = instance.getStateID();
        _reports = null;
        _hasCollectedData = false;
    }

    WebMessage getMessage() throws WebBeanException {
        try {
            // No proxy means no instance yet, so there is no message either.
            return (_documentProxy == null) ? null : (WebMessage) _documentProxy.getMessage();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public String getMessageID() throws WebBeanException {
        return _msgID;
    }

    public int getStateID() throws WebBeanException {
        return _stateID;
    }

    public void setStateID(int stateID) {
        if (stateID != _stateID) {
            // The message ID is saved before setStaleAndClean and restored after it, so the next
            // update can reopen this message by CHANGE_BY_STATE_ID.
            String msgID = _msgID;
            setStaleAndClean(CHANGE_BY_STATE_ID);
            _msgID = msgID;
            _stateID = stateID;
        }
    }

    public void initializeFromSchedule(WebSchedule schedule) throws WebBeanException {
        try {
            setDocumentInstance(getWebObjectsFactory().getDocumentSource().getInstanceFromSchedule(schedule));
            // The instance comes straight from the schedule, so the bean is marked fresh;
            // otherwise getDocumentInstance would replace it through update.
            setStale(false);
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public void initializeFromSubscription(WebSubscription subscription) throws WebBeanException {
        try {
            setDocumentInstance(getWebObjectsFactory().getDocumentSource().getInstanceFromSubscription(subscription));
            setStale(false);
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public void refresh() throws WebBeanException {
        // A bean that never ran has no message to refresh.
        if (StringUtils.isEmpty(_msgID))
            return;
        // The base refresh runs first; then the source returns a refreshed instance for the same
        // message, which replaces the current one.
        super.refresh(false);
        try {
            setDocumentInstance(getWebObjectsFactory().getDocumentSource().refresh(_msgID));
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    protected void clean() {
        super.clean();
        // Dropping the instance also removes the report beans from the children, since they belong
        // to the old instance.
        _documentProxy = null;
        _documentInstance = null;
        removeReports();
    }

    /**
     * @return the bean type WebBeanFactory.newWebBean creates this bean for
     */
    public int getType() {
        return 8;
    }

    /** The object a document bean holds is a document (type 55), the type its name search asks for. */
    public int getObjectType() {
        return 55;
    }

    /* ======================================================================
     * Waiting, polling and expiration
     * ====================================================================== */

    public int getMaxWait() {
        return _maxWait;
    }

    public void setMaxWait(int maxWait) {
        setMaxWait(maxWait, true);
    }

    /**
     * @param updateInstance false when the call comes from the instance proxy, which already
     *            holds the value
     */
    void setMaxWait(int maxWait, boolean updateInstance) {
        // The state cache is cleared only when the value changes, but the instance is updated
        // whenever there is one, even with an unchanged value.
        if (maxWait != _maxWait) {
            clearStateCache(0);
            _maxWait = maxWait;
        }
        if (updateInstance && _documentProxy != null) {
            // Writes go to the wrapped instance, not the proxy, so the call does not come back
            // through the proxy.
            WebResultSetInstance instance = (WebResultSetInstance) _documentInstance;
            instance.setMaxWait(maxWait);
            instance.setAsync(maxWait == 0);
        }
    }

    public int getPollingFrequency() {
        return _pollingFrequency;
    }

    public void setPollingFrequency(int frequency) {
        setPollingFrequency(frequency, true);
    }

    void setPollingFrequency(int frequency, boolean updateInstance) {
        // Same pattern as setMaxWait: the cache is cleared only on a change, and the instance is
        // updated whenever a proxy exists.
        if (frequency != _pollingFrequency) {
            clearStateCache(0);
            _pollingFrequency = frequency;
        }
        if (updateInstance && _documentProxy != null) {
            ((WebResultSetInstance) _documentInstance).setPollingFrequency(frequency);
        }
    }

    public int getExpiration() {
        return _expirationTime;
    }

    public void setExpiration(int expiration) {
        // Expiration is only stored; nothing pushes it into the instance.
        if (expiration != _expirationTime) {
            _expirationTime = expiration;
            clearStateCache(0);
        }
    }

    /* ======================================================================
     * View mode
     * ====================================================================== */

    public int getViewMode() {
        return _viewMode;
    }

    public void setViewMode(int viewMode) {
        if (_documentProxy != null) {
            // the proxy calls back setViewModeImpl
            _documentProxy.setViewMode(viewMode);
        } else {
            setViewModeImpl(viewMode);
        }
    }

    /**
     * Stores the view mode without passing it to the instance.
     */
    void setViewModeImpl(int viewMode) {
        // Unchanged values leave the state cache alone.
        if (viewMode != _viewMode) {
            _viewMode = viewMode;
            clearStateCache(1);
        }
    }

    /* ======================================================================
     * Reports of the document
     * ====================================================================== */

    public int getCount() throws WebBeanException {
        // Counts grid and graph reports together, building the report beans if needed.
        return getReportList(ALL_REPORTS).size();
    }

    public int getCount(int reportType) throws WebBeanException, IllegalArgumentException {
        return getReportList(checkReportType(reportType)).size();
    }

    public ReportBean getReport(int index) throws WebBeanException, IndexOutOfBoundsException {
        // Index errors come from List.get on the cached list.
        return getReportList(ALL_REPORTS).get(index);
    }

    public ReportBean getReport(int reportType, int index) throws WebBeanException, IllegalArgumentException,
            IndexOutOfBoundsException {
        return getReportList(checkReportType(reportType)).get(index);
    }

    public Iterator getReports() throws WebBeanException {
        return getReportList(ALL_REPORTS).iterator();
    }

    public Iterator getReports(int reportType) throws WebBeanException, IllegalArgumentException {
        return getReportList(checkReportType(reportType)).iterator();
    }

    private int checkReportType(int reportType) {
        // ALL_REPORTS is rejected here, so the typed overloads accept only GRID_REPORTS or
        // GRAPH_REPORTS.
        if (reportType != GRID_REPORTS && reportType != GRAPH_REPORTS)
            throw new IllegalArgumentException("Invalid report type: " + reportType);
        return reportType;
    }

    /**
     * The report beans of the given type: a report showing only the graph is a graph report, any
     * other a grid report.
     */
    private List<ReportBeanImpl> getReportList(int reportType) throws WebBeanException {
        // Built on first use and cached until setDocumentInstance or clean drops the list.
        if (_reports == null)
            _reports = buildReports();
        if (reportType == ALL_REPORTS)
            return _reports;
        // Each filtered call builds a new list. A report with view mode 2 is a graph report: for
        // GRAPH_REPORTS, true == graph keeps those; for GRID_REPORTS, false == graph keeps all the
        // others.
        List<ReportBeanImpl> result = new ArrayList<ReportBeanImpl>();
        for (ReportBeanImpl rb : _reports) {
            boolean graph = rb.getViewMode() == 2;
            if ((reportType == GRAPH_REPORTS) == graph)
                result.add(rb);
        }
        return result;
    }

    private List<ReportBeanImpl> buildReports() throws WebBeanException {
        List<ReportBeanImpl> reports = new ArrayList<ReportBeanImpl>();
        // getDocumentInstance may run update first; without an instance the list is empty.
        WebDocumentInstance instance = getDocumentInstance();
        if (instance == null)
            return reports;
        // Data is collected before the report instances are read from the document instance.
        internalCollectData(false);
        try {
            WebDocReportInstances instances = instance.getDocReportInstances();
            for (int i = 0; i < instances.size(); i++) {
                WebReportInstance wri = instances.get(i);
                ReportBeanImpl rb = new ReportBeanImpl();
                // Children are named after this bean plus the position, e.g. bean "doc" gives
                // "doc_r0", "doc_r1"; removeReports removes them by these names.
                rb.setName(getName() + "_r" + i);
                rb.setSessionInfo(getSessionInfo());
                rb.setParent(this);
                int flags = wri.getResultFlags();
                // Only a graph bit without the grid bit sets view mode 2, e.g. flags 2 gives a
                // graph report, while flags 1 or 3 keep the default and count as grid reports.
                if ((flags & RESULT_FLAG_GRAPH) != 0 && (flags & RESULT_FLAG_GRID) == 0)
                    rb.setViewMode(2);
                rb.setReportInstance(wri, true);
                reports.add(rb);
            }
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
        return reports;
    }

    private void removeReports() {
        if (_reports != null) {
            for (ReportBeanImpl rb : _reports) {
                // Each report bean is removed from the children by the name it was given in
                // buildReports.
                removeChild(rb.getName());
            }
            _reports = null;
        }
    }

    void setAutoStyle(String elementName, String styleID, boolean overwriteExisting) {
        // documents carry their own styles; there is no automatic style to apply
    }

    /* ======================================================================
     * Data and output
     * ====================================================================== */

    /**
     * Collects the data, waiting for the results when asked to: the instance is polled until it
     * leaves the running states or the maximum wait is over.
     */
    public void collectData(boolean waitForResults) throws WebBeanException {
        if (!waitForResults) {
            collectData();
            return;
        }
        // The deadline is fixed before the first poll, e.g. maxWait 5000 with frequency 500 allows
        // about ten more polls after the first; with maxWait 0 the deadline has already passed, so
        // only one collect runs.
        int maxWait = _maxWait;
        long end = System.currentTimeMillis() + maxWait;
        collectData();
        // Loops only while the status is still running (2) and time remains.
        while (getXMLStatus() == 2 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(_pollingFrequency);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops, leaving the last collected
                // status in place.
                Thread.currentThread().interrupt();
                break;
            }
            collectData();
        }
    }

    /**
     * Polls the instance: results give status 3, prompts 6, errors 4, anything else is still
     * running (2).
     */
    protected void doCollectData() throws WebBeanException {
        // Error info is reset on each poll, so only the latest poll's error remains.
        setErrorInfo(null);
        WebDocumentInstance instance = getDocumentInstance();
        if (instance == null)
            return;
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
                // On prompts the prompts bean also collects its data.
                getPromptsBean().collectData();
                break;
            case 3:
                setXMLStatus(4);
                break;
            default:
                setXMLStatus(2);
                break;
            }
        } catch (WebObjectsException e) {
            // Error info and the failed status are set before rethrowing, so the bean shows the
            // failure even when the caller catches the exception.
            setErrorInfo(new WebBeanErrorImpl(e));
            setXMLStatus(4);
            throw new WebBeanException(e.getMessage(), e.getErrorCode(), e);
        }
    }

    public String getResult() throws WebBeanException {
        WebDocumentInstance instance = getDocumentInstance();
        if (instance == null)
            return null;
        // Results are read only after data is collected.
        internalCollectData(false);
        try {
            return instance.getResults();
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    public Document getDocument() throws WebBeanException {
        String xml = getResult();
        try {
            // A null result gives a null document without parsing.
            return (xml == null) ? null : DOMSupport.newInstance().parse(xml);
        } catch (XMLSupportException e) {
            throw new WebBeanException(e);
        }
    }

    /**
     * The flat state: how the document is found (message and state, or object) and the view and
     * waiting settings.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer) {
        if (tokenizer != null) {
            // Fields are read in the order they are written below. A non-empty message ID wins
            // over the object ID, e.g. an empty message and object ID "A1" go through setObjectID;
            // the settings are assigned directly, without clearing the state cache.
            String msgID = tokenizer.nextStr();
            int stateID = tokenizer.nextInt();
            String objectID = tokenizer.nextStr();
            int viewMode = tokenizer.nextInt();
            int executionFlags = tokenizer.nextInt();
            int maxWait = tokenizer.nextInt();
            int pollingFrequency = tokenizer.nextInt();
            if (StringUtils.isNotEmpty(msgID)) {
                setMessageID(msgID);
                _stateID = stateID;
            } else if (StringUtils.isNotEmpty(objectID)) {
                setObjectID(objectID);
            }
            _viewMode = viewMode;
            _executionFlags = executionFlags;
            _maxWait = maxWait;
            _pollingFrequency = pollingFrequency;
        } else {
            // The write order must match the read order above.
            serializer.addStr(_msgID);
            serializer.addInt(_stateID);
            serializer.addStr(_objectID);
            serializer.addInt(_viewMode);
            serializer.addInt(_executionFlags);
            serializer.addInt(_maxWait);
            serializer.addInt(_pollingFrequency);
        }
    }

    protected WebEventHandler newDefaultEventHandler() {
        // Document events are handled by DocumentEventHandlerImpl unless another handler is set.
        return new DocumentEventHandlerImpl();
    }
}
