/*
 * Keeps a document definition's data sets in an ordered, keyed list, fills it from parsed "rwdss"
 * XML, and writes it back as state XML. Removing or clearing data sets records rw_manipulation
 * deltas on the definition's RWDelta and repairs the default data set property kept in layout or
 * content section formats. The default data set is resolved lazily and cached: first the format
 * property of the current layout (in multi-layout) or the content section, then the backend index
 * read from "dfix", then the first data set. A joined data set is held apart from the list, so it
 * is counted in state output but not in size, lookups or deltas. Aggregate views gather user
 * metrics, element objects and attributes from every listed data set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItems;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.objects.rw.RWUserDEObjects;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWDataSetsImpl implements RWDataSets {
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWDataSetsImpl";

    /**
     * Holds RWDataSetImpl entries reachable by index and by key, in parse order; the joined data
     * set is never added here.
     */
    private KeyedList dataSets = new KeyedList();

    RWDefinitionImpl rwDef;

    /**
     * Zero-based index of the backend default, while the XML attribute is one-based: "dfix" 3
     * gives 2 here, and buildStateBody writes 2 + 1 back. A negative value means no backend
     * default.
     */
    private int defaultIx;

    /**
     * Cache filled by getDefaultImpl on first use and replaced by setDefaultImpl.
     */
    private RWDataSetImpl defaultDataset;

    /**
     * Created on first call to getAllItems and reused afterwards.
     */
    private RWDataSetItems items;

    /**
     * Created on first call to getAllUserMetrics and reused, so it holds the metrics present at
     * that moment.
     */
    private MyUserMetrics userMetrics;

    /**
     * Set by DataSetsHandler when a parsed data set reports isJoined.
     */
    private RWDataSetImpl joinedDataSet;

    RWDataSetsImpl(RWDefinitionImpl rwDef) {
        this.rwDef = rwDef;
    }

    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size",
                            "Property value", String.valueOf(dataSets.size()));
        }

        return dataSets.size();
    }

    public RWDataSet get(int ix) {
        RWDataSet ds = (RWDataSet)dataSets.get(ix);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "Property value", ds);
        }

        return ds;
    }

    RWDataSetImpl getImpl(int ix) {
        return (RWDataSetImpl)dataSets.get(ix);
    }

    public RWDataSet getByKey(String id) {
        RWDataSet ds = (RWDataSet)dataSets.get(id);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getByKey", "Property value",
                            new Object[] { id, ds });
        }

        return ds;
    }

    public boolean containsKey(String id) {
        boolean res = dataSets.containsKey(id);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "containsKey",
                            "Property value", new Object[] { id,
                                                             String.valueOf(res)
                            });
        }

        return res;
    }

    /**
     * Returns false both for an unknown id and for a data set that units in the definition still
     * belong to.
     */
    public boolean canRemove(String datasetId) throws IllegalArgumentException {
        boolean result = false;

        RWDataSetImpl dataset = (RWDataSetImpl)dataSets.get(datasetId);

        if (dataset != null) {
            result = !rwDef.hasUnitsBelongingTo(dataset);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "canRemove", "Property value",
                            String.valueOf(result));
        }

        return result;
    }

    public RWDataSet remove(String datasetId) throws WebObjectsException {
        return remove(datasetId, false);
    }

    /**
     * Steps run in a fixed order: validate the id, check for referring units unless force is set,
     * notify the definition while the data set is still listed, remove it, repair defaults, then
     * record a delta. An unknown id throws IllegalArgumentException before anything changes.
     */
    public RWDataSet remove(String datasetId, boolean force)
                                                            throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "remove", datasetId);
        }

        RWDataSetImpl dataset = null;

        try {
            dataset = (RWDataSetImpl)dataSets.get(datasetId);

            if (dataset == null) {
                throw new IllegalArgumentException("Wrong dataset id " + datasetId);
            }

            if (!force && rwDef.hasUnitsBelongingTo(dataset)) {
                throw new WebObjectsException("There are fields referring "
                                              + "to this data set");
            }
            rwDef.onRemoveDataSet(dataset);
            dataset = (RWDataSetImpl)dataSets.removeByKey(datasetId);
            // fixDefaultDatasets uses getImpl(0) as the replacement, so it needs at least one
            // remaining data set; with none left, every default property is emptied instead.
            if (this.dataSets.size() > 0) {
                fixDefaultDatasets(dataset);
            } else {
                // last DataSet is removed
                clearAllDefaults();
            }

            // rw_manipulation delta removing the data set
            RWDelta delta = this.rwDef.getDelta();
            // Manipulation method 2 carries the removed source object's ID and type, read from the
            // already removed instance.
            delta.startDelta(2);
            delta.addValueTag("rw_data_set_id", dataset.getSourceObject().getID());
            delta.addValueTag("rw_data_set_type", dataset.getSourceObject().getType());
            delta.endDelta();

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "remove", dataset);
            }
        }

        return dataset;
    }

    /**
     * Empties the list and every default property, then records manipulation method 3, which has
     * no value tags.
     */
    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "clear");
        }

        try {
            this.dataSets.clear();
            clearAllDefaults();

            // rw_manipulation delta removing all data sets
            RWDelta delta = rwDef.getDelta();
            delta.startDelta(3).endDelta();

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "clear");
            }
        }
    }

    public RWDataSet getDefault() {
        return getDefaultImpl();
    }

    /**
     * Resolves only when nothing is cached and the list is non-empty, so an empty list yields
     * null. Example: if the content section's DefaultDatasetID matches no source object ID and
     * dfix was 2, defaultIx is 1 and the second data set becomes the cached default.
     */
    RWDataSetImpl getDefaultImpl() {
        if (defaultDataset == null && size() > 0) {
            defaultDataset = getWebDefaultDataset();
            if (defaultDataset == null) {
                defaultDataset = getBackendDefaultDataset();
            }
            if (defaultDataset == null) {
                defaultDataset = getImpl(0);
            }
        }
        return defaultDataset;
    }

    /**
     * Does nothing when there is no default or the id already names it. Otherwise the id must be a
     * key in the list or an IllegalArgumentException is thrown. The return value is the default
     * after the call.
     */
    public RWDataSet setDefault(String datasetId) {
        RWDataSetImpl prevDs = getDefaultImpl();
        if ((prevDs != null) && StringUtils.isNotEqual(datasetId, prevDs.getId())) {
            RWDataSetImpl ds = (RWDataSetImpl)getByKey(datasetId);
            if (ds != null) {
                setDefaultImpl(ds);
                rwDef.onSetDefaultDataSet(ds);
            } else {
                throw new IllegalArgumentException("Data set with ID " +
                                                   datasetId + " not found.");
            }
        }
        return defaultDataset;
    }

    /**
     * Updates the cache and writes the source object ID into the same format that
     * setDefaultDatasetProperty(String) selects.
     */
    private void setDefaultImpl(RWDataSetImpl ds) throws IllegalArgumentException,
                                                         IllegalArgumentException {
        defaultDataset = ds;
        setDefaultDatasetProperty(ds.getSourceObject().getID());
    }

    private RWDataSetImpl getWebDefaultDataset() {
        RWDataSetImpl dataset = null;
        // In multi-layout the current layout's property wins; the content section is the fallback
        // when the layout has no matching value.
        if (this.rwDef.isMultiLayout()) {
            dataset = getWebDefaultDataset(this.rwDef.getCurrentLayout());
        }
        if (dataset == null) {
            dataset = getWebDefaultDataset(this.rwDef.getContentSection());
        }
        return dataset;
    }

    /**
     * Compares the stored property with each data set's source object ID in list order and stops
     * at the first match; a null unit or an empty property gives null.
     */
    private RWDataSetImpl getWebDefaultDataset(RWUnitDef unitDef) {
        RWDataSetImpl dataset = null;
        if (unitDef != null) {
            String datasetId = getDefaultDatasetProperty(unitDef);
            if (StringUtils.isNotEmpty(datasetId)) {
                for (int i = 0, sz = size(); i < sz; i++) {
                    RWDataSetImpl ds = getImpl(i);
                    if (datasetId.equals(ds.getSourceObject().getID())) {
                        dataset = ds;
                        break;
                    }
                }
            }
        }
        return dataset;
    }

    /**
     * Returns null when the FormattingLayout/DefaultDatasetID property is absent or reading it
     * throws.
     */
    String getDefaultDatasetProperty(RWUnitDef unitDef) {
        String val = null;
        WebFormat format = unitDef.getFormat();
        if (format.hasProperty("FormattingLayout", "DefaultDatasetID")) {
            try {
                val = format.getValue("FormattingLayout", "DefaultDatasetID");
            } catch (WebObjectsException e) {
                // do nothing
            }
        }
        return val;
    }

    private RWDataSetImpl getBackendDefaultDataset() {
        if (defaultIx >= 0) {
            return getImpl(defaultIx);
        }
        return null;
    }

    /**
     * Chooses the same unit that getWebDefaultDataset tries first: the current layout in
     * multi-layout, otherwise the content section.
     */
    void setDefaultDatasetProperty(String id) throws IllegalArgumentException,
                                              IllegalArgumentException {
        RWSectionDef unitDef = null;
        if (this.rwDef.isMultiLayout()) {
            unitDef = rwDef.getCurrentLayout();
        } else {
            unitDef = this.rwDef.getContentSection();
        }
        setDefaultDatasetProperty(unitDef, id);
    }

    /**
     * Wraps a WebObjectsException from the format as an IllegalArgumentException carrying the same
     * message.
     */
    void setDefaultDatasetProperty(RWUnitDef unitDef, String id)
                                                        throws IllegalArgumentException,
                                                               IllegalArgumentException {
        try {
            WebFormat format = unitDef.getFormat();
            format.setValue("FormattingLayout", "DefaultDatasetID", id);
        } catch (WebObjectsException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Runs after a removal with the removed data set. In multi-layout every layout whose property
     * names the removed source ID is repointed to the first remaining data set. The current layout
     * goes through setDefaultImpl, which also updates the cache. Other layouts get delta 87 before
     * their property changes. Without multi-layout, only a cached default equal to the removed one
     * is replaced.
     */
    private void fixDefaultDatasets(RWDataSetImpl documentDataSet) {
        if (this.rwDef.isMultiLayout()) {
            String datasetId = documentDataSet.getSourceObject().getID();
            String nextId = this.get(0).getSourceObject().getID();
            RWLayoutSectionDef currentLayout = rwDef.getCurrentLayout();
            for (int ix = 0, sz = rwDef.getLayoutCount(); ix < sz; ix++) {
                RWLayoutSectionDefImpl layout = rwDef.getLayoutImpl(ix);
                if (datasetId.equals(getDefaultDatasetProperty(layout))) {
                    if (layout == currentLayout) {
                        setDefaultImpl(getImpl(0));
                    } else {
                        generateRemoveGroupBysDelta(layout);
                        setDefaultDatasetProperty(layout, nextId);
                    }
                }
            }
        } else {
            if (documentDataSet == defaultDataset) {
                setDefaultImpl(getImpl(0));
            }
        }
    }

    /**
     * Empties the property on every layout, recording delta 87 for each, and then on the content
     * section, which is done in both modes.
     */
    private void clearAllDefaults() {
        if (this.rwDef.isMultiLayout()) {
            for (int ix = 0, sz = rwDef.getLayoutCount(); ix < sz; ix++) {
                RWLayoutSectionDefImpl layout = rwDef.getLayoutImpl(ix);
                generateRemoveGroupBysDelta(layout);
                setDefaultDatasetProperty(layout, "");
            }
        }
        setDefaultDatasetProperty(rwDef.getContentSection(), "");
    }

    /**
     * Records manipulation 87 on the unit's own delta, the type this class uses whenever a
     * layout's default data set is dropped or changed.
     */
    void generateRemoveGroupBysDelta(RWUnitDefImpl unitDef) {
        unitDef.startDelta(87).endDelta();
    }

    RWDefinitionImpl getRwDefinitionImpl() {
        return rwDef;
    }

    RWInstanceImpl getRwInstanceImpl() {
        return rwDef.getRwInstanceImpl();
    }

    public RWDataSet getJoinedDataSet() {
        return this.joinedDataSet;
    }

    RWDataSetImpl getJoinedDataSetImpl() {
        return this.joinedDataSet;
    }

    /**
     * Looks the id up in each listed data set's working set in order and returns the first
     * non-empty alias, or null. The joined data set is not searched.
     */
    public String getItemAlias(String id) throws WebObjectsException {
        for (int i = 0, count = size(); i < count; i++) {
            WebWorkingSetImpl workingSet = getImpl(i).getWorkingSetImpl();
            WebObjectInfoImpl item = workingSet.getObjectInfoInWorkingSet(id);
            if (item != null) {
                String alias = workingSet.getAlias(item);
                if (alias != null && alias.length() > 0) {
                    return alias;
                }
            }
        }
        return null;
    }

    /**
     * Empties the list before parsing. The handler is constructed but not stored; its element
     * callbacks fill dataSets and joinedDataSet.
     */
    void handle(SAXSupport parser, String eleName, Attributes attributes)
                                                                         throws SAXException {
        dataSets.clear();
        // rwdss element handling
        this.defaultIx = SAXSupport.getIntAttribute("rwdss",
                                                    attributes,
                                                    "dfix",
                                                    1) - 1;
        // datasets processing
        new DataSetsHandler(parser, getRwInstanceImpl().getDependentContainer());

        return;
    }

    /**
     * Writes object infos for listed data sets first and the joined data set last, the same order
     * buildStateBody uses.
     */
    void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl parent, int level) {
        for (int i = 0, sz = size(); i < sz; i++) {
            getImpl(i).buildStateOis(xml, parent, level);
        }
        if (this.joinedDataSet != null) {
            this.joinedDataSet.buildStateOis(xml, parent, level);
        }
        return;
    }

    /**
     * Writes nothing for an empty list, even when a joined data set exists. "dfix" is written
     * one-based and only for a non-negative index, so defaultIx 0 becomes dfix="1".
     */
    void buildStateBody(WebXMLBuilder xml, WebObjectInfoImpl parent, int level) {
        if (size() == 0) {
            return;
        }
        xml.addChild("rwdss");
        if (this.defaultIx >= 0) {
            xml.addAttribute("dfix", this.defaultIx + 1);
        }
        for (int i = 0, sz = size(); i < sz; i++) {
            getImpl(i).buildStateBody(xml, parent, level);
        }
        if (this.joinedDataSet != null) {
            this.joinedDataSet.buildStateBody(xml, parent, level);
        }
        xml.closeElement();
        return;
    }

    /**
     * Only listed data sets add deltas; the joined data set is skipped.
     */
    void addDeltas(boolean force) {
        for (int i = 0, sz = dataSets.size(); i < sz; i++) {
            getImpl(i).addDeltas(force);
        }
        return;
    }

    public RWDataSetItems getAllItems() throws WebObjectsException {
        if (this.items == null) {
            this.items = new RWDataSetItemsImpl(this);
        }
        return this.items;
    }

    public RWUserMetrics getAllUserMetrics() throws WebObjectsException {
        if (this.userMetrics == null) {
            this.userMetrics = new MyUserMetrics(this);
        }
        return this.userMetrics;
    }

    /**
     * Built anew on each call from the current data sets; data sets without element objects are
     * skipped.
     */
    public RWUserDEObjects getAllUserDEObjects() throws WebObjectsException {
        AllUserDEObjects all = new AllUserDEObjects();
        for (int i = 0, dsSz = size(); i < dsSz; i++) {
            RWUserDEObjects deObjects = getImpl(i).getUserDEObjects();
            for (int j = 0, deSz = deObjects != null ? deObjects.size() : 0; j < deSz; j++) {
                all.objects.add(deObjects.get(j));
            }
        }
        return all;
    }

    /**
     * Built anew on each call into a collection constructed with a null owner; data sets without
     * attributes are skipped.
     */
    public RWUserAttributes getAllUserAttributes() throws WebObjectsException {
        RWUserAttributesImpl all = new RWUserAttributesImpl(null);
        for (int i = 0, dsSz = size(); i < dsSz; i++) {
            RWUserAttributes attributes = getImpl(i).getUserAttributes();
            for (int j = 0, attSz = attributes != null ? attributes.size() : 0; j < attSz; j++) {
                all.objects.add(attributes.get(j));
            }
        }
        return all;
    }

    /**
     * The user-defined element objects of all data sets; they stay owned by their own data sets.
     */
    private static class AllUserDEObjects extends RWUserDEObjectsImpl {

        AllUserDEObjects() {
            super(null);
        }

        public RWUserDEObject remove(String id) throws WebObjectsException {
            throw new UnsupportedOperationException("Cannot remove object "
                                                    + "from this collection");
        }
    }

    /**
     * Copies each data set's metrics once, in construction, and refuses removal because the
     * metrics stay owned by their data sets.
     */
    private static class MyUserMetrics extends RWUserMetricsImpl {

        MyUserMetrics(RWDataSetsImpl datasets) {
            super(null);
            for (int i = 0, dsSz = datasets.size(); i < dsSz; i++) {
                RWUserMetrics usrMet = datasets.getImpl(i).getUserMetrics();
                for (int j = 0, metSz = usrMet.size(); j < metSz; j++) {
                    RWUserMetricImpl metric = (RWUserMetricImpl)usrMet.get(j);
                    this.metrics.add(metric);
                }
            }
        }

        public RWUserMetric remove(String id) throws WebObjectsException {
            throw new UnsupportedOperationException("Cannot remove object "
                                                    + "from this collection");
        }

    }

    /**
     * Acts only at depth 1. A "rwds" start creates a data set and lets it parse its own element;
     * the matching end files it.
     */
    private class DataSetsHandler extends WebAbstractHandler {

        RWDataSetImpl dataSet;

        public DataSetsHandler(SAXSupport parser, WebObjectInfoImpl parent) {
            super(parser, parent);
        }


        protected void doStartElement(String uri, String localName, String qname,
                                      AttributesXt attributes)
                                                                     throws SAXException {
            if (this.depth == 1 && "rwds".equals(localName)) {
                dataSet = new RWDataSetImpl(RWDataSetsImpl.this);
                dataSet.handle(parser, localName, attributes);
            }
            return;
        }

        protected void doEndElement(String uri, String localName, String qname)
                                                                               throws SAXException {
            // The field is cleared after filing so a later end element at depth 1 without a new
            // "rwds" start adds nothing twice.
            if (this.depth == 1 && dataSet != null) {
                if (dataSet.isJoined()) {
                    joinedDataSet = dataSet;
                } else {
                    dataSets.add(dataSet);
                }
                dataSet = null;
            }
        }

    }
}
