/*
 * Backs the threshold editor. It finds a thresholds container (a template metric or attribute, or
 * a unit of a document definition) from a string key. All editing happens on per-key copies of
 * that container's thresholds, held in _thresholdCopies. It sorts the thresholds into one shared
 * type, or -1 when they mix or overlap. applyChanges writes the copies back and resets, and
 * saveXMLState/StateHandler persist and rebuild the editing state as XML. The getters refresh
 * lazily: setCurrentContainerKey or a reset sets _isStale, and the next getContainer,
 * getThresholdsType or getThresholds call re-resolves the container and fetches its working copy.
 * isConditionalFormatting switches every lookup from the view template to the document definition
 * and its datasets.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.beans.ExpressionDisplayBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.ThresholdExpressionBeanContext;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateAttributes;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Default implementation of the ThresholdEditorBean interface.
 * 
 */
class ThresholdEditorBeanImpl extends AbstractViewBeanParserBean implements ThresholdEditorBean, ThresholdExpressionBeanContext {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ThresholdEditorBeanImpl";

    /**
     * Source key for a copy operation; addAttributes only writes it when _copyThresholdID is also
     * non-empty, and handleMainAttrs restores both.
     */
    private String _copyContainerKey;

    private String _copyThresholdID;

    /**
     * Key that selects the current container: a numeric template key, a metric or attribute ID, or
     * a unit key in conditional formatting mode. setContainerFromKey rewrites it to the resolved
     * container's ID.
     */
    private String _currentContainerKey;

    /**
     * Container resolved from _currentContainerKey. It is cached until setCurrentContainerKey
     * changes the key or resetChangesImpl clears it.
     */
    private WebThresholdsContainer _container;

    /**
     * When true, the next getContainer, getThresholdsType or getThresholds call re-resolves the
     * container, thresholds and type through getThresholdsFromContainer().
     */
    private boolean _isStale;

    /**
     * Result of determineThresholdType for _currentThresholds: -2 when there are no thresholds, -1
     * when they cannot share one type, otherwise the common type value.
     */
    private int _thresholdsType;

    /**
     * Working thresholds of the current container, normally the entry of _thresholdCopies for the
     * current key, so edits go to the copy until applyChanges.
     */
    private WebThresholds _currentThresholds;

    /**
     * ID of the threshold whose expression is being edited; any change resets the child
     * ThresholdExpressionBean.
     */
    private String _expressionEditorThresholdID;

    private boolean _showLabels = false;

    /**
     * Opaque string that is only stored, serialized and restored here.
     */
    private String _currentRangeBoundaries = "";

    // Cached lists of the metrics and attributes available to the editor.
    private ArrayList _metricsList = null;

    /**
     * Attribute list built on the first call to getAttributesListWithDataSetInfo and reused
     * afterwards; init does not clear it, nor _metricsList.
     */
    private ArrayList _attributesList = null;

    /**
     * Working copies keyed by container key. getThresholdsByKey fills it on demand and
     * StateHandler fills it on restore. applyChanges writes the entries back and resetChangesImpl
     * clears them.
     */
    private HashMap<String, WebThresholds> _thresholdCopies;

    /**
     * Setting it through setCurrentThresholdID also calls setChanged(true).
     */
    private String _currentThresholdID;

    /**
     * Pending or cached value of the AllowToggleThresholds property: null or empty means not read
     * yet; setAllowToggleThresholds stores "-1" or "0", and applyChanges writes a non-empty value
     * to the property.
     */
    private String _allowToggleThresholds;

    /**
     * Cached setting whether to automatically apply changes to thresholds without waiting for the Apply
     * button to be clicked. 1 - yes, 0 - no, -1 - not read yet
     */
    private int _autoApply = -1;

    /**
     * All field defaults come from init, which StateHandler and setActiveViewKey also call to
     * reset the bean.
     */
    public ThresholdEditorBeanImpl() {
        init();
    }

    /**
     * Resets the container, type, copies and pending toggle value and forces a refresh. It leaves
     * _currentContainerKey, _currentThresholds, _expressionEditorThresholdID, the display fields
     * and the cached lists as they are.
     */
    private void init() {

        _copyContainerKey = null;
        _copyThresholdID = null;
        _container = null;
        _isStale = true;
        // -2 is the same "no thresholds" value that determineThresholdType returns for null input.
        _thresholdsType = -2;
        _thresholdCopies = new HashMap<String, WebThresholds>();
        _allowToggleThresholds = null;
        setDefaultStateLevel(1);
    }

    /**
     * Refreshes lazily. While _isStale is set, it first resolves the container and its working
     * thresholds, and only then returns the cached _container, which may be null if no key
     * resolved.
     */
    public WebThresholdsContainer getContainer() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContainer", "ENTRY");
        }

        try {
            if (_isStale) {
                getThresholdsFromContainer();
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getContainer", "RETURN", _container);
            }
        }

        return _container;
    }

    /**
     * Same lazy refresh as getContainer, so the returned type always matches the thresholds that
     * getThresholds would return.
     */
    public int getThresholdsType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsType", "ENTRY");
        }

        try {
            if (_isStale) {
                getThresholdsFromContainer();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsType", "RETURN", String.valueOf(_thresholdsType));
            }
        }

        return _thresholdsType;
    }

    /**
     * Order matters here. setContainerFromKey runs first so that _currentContainerKey holds the
     * container's ID before the working copy is fetched under it. When no container resolves,
     * _currentThresholds keeps its previous value. _isStale is cleared even then, so nothing is
     * retried until the key changes or a reset happens.
     */
    private void getThresholdsFromContainer() {
        setContainerFromKey();
        if (_container != null) {
            _currentThresholds = getThresholdsByKey(_currentContainerKey);
        }

        _thresholdsType = determineThresholdType(_currentThresholds);
        _isStale = false;
    }

    /**
     * With a cached container it only back-fills a missing key from it. Otherwise it resolves the
     * container from the key and replaces the key with the container's own ID, so later copy-map
     * lookups use that form.
     */
    private void setContainerFromKey() {
        if (_currentContainerKey == null && _container != null) {
            _currentContainerKey = _container.getID();
        }
        if (_container != null) {
            return;
        }

        _container = getContainerFromKey(_currentContainerKey);
        if (_container != null) {
            _currentContainerKey = _container.getID();
        }
    }

    /**
     * Resolves a key to a container without touching the bean's fields, except that an empty key
     * makes getCurrentContainerKey pick and store a default. A numeric key is looked up as a
     * template metric key, then as a template attribute key. Any other key is matched against
     * metric IDs and falls back to the first metric. Attributes are searched only when that still
     * leaves nothing, for example when there are no metrics. Exceptions are logged and give null.
     */
    public WebThresholdsContainer getContainerFromKey(String key) {
        WebThresholdsContainer container = null;
        try {
            // get the proper container
            if (isConditionalFormatting()) {
                // for Redwood, use rw.def.findUnit(key)
                container = (WebThresholdsContainer) ((RWBean) this.getTargetBean()).getRWInstance().getDefinition().findUnit(key);
            } else {

                WebTemplateMetrics tempMetrics = getTemplateMetrics();

                WebTemplateAttributes tempAtts = getTemplateAttributes();
                if (StringUtils.isEmpty(key)) {
                    key = getCurrentContainerKey();
                }
                try {
                    // A numeric key such as "3" takes this path. A key such as an object ID string
                    // throws NumberFormatException and falls to the ID search below.
                    int id = Integer.parseInt(key);
                    if (tempMetrics != null && tempMetrics.containsKey(id)) {
                        container = tempMetrics.getItemByKey(id);
                    }
                    if (container == null) {
                        container = tempAtts.getItemByKey(id);
                    }
                } catch (NumberFormatException nfe) {
                    // Example: with three template metrics and a key that matches none of their
                    // IDs, the first metric is returned and the attributes are never examined.
                    if (tempMetrics != null && tempMetrics.size() > 0) {
                        for (int i = 0; i < tempMetrics.size(); i++) {
                            WebTemplateMetric tMetric = tempMetrics.get(i);
                            if (key.equals(tMetric.getMetric().getID())) {
                                container = tMetric;
                                break;
                            }
                        }
                        if (container == null) {
                            // Just select the first one.
                            container = tempMetrics.get(0);
                        }
                    }
                    if (container == null && tempAtts.size() > 0) {
                        for (int i = 0; i < tempAtts.size(); i++) {
                            WebTemplateAttribute tAtt = tempAtts.get(i);
                            if (key.equals(tAtt.getAttributeInfo().getID())) {
                                container = tAtt;
                                break;
                            }
                        }
                        // Just select the first one.
                        if (container == null) {
                            container = tempAtts.get(0);
                        }
                    }
                }
            }
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContainerFromKey", ex.getLocalizedMessage());
        } catch (WebBeanException wbx) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContainerFromKey", wbx.getLocalizedMessage());
        }

        return container;
    }

    /**
     * When the target is an RWBean and the editor is open outside conditional formatting, this
     * turns on threshold details in the grid/graph settings before the template metrics are read,
     * so the metrics carry threshold data.
     */
    @Override
    public WebTemplateMetrics getTemplateMetrics() throws WebObjectsException, WebBeanException {
        if (this.getTargetBean() instanceof RWBean && isOpen() && !isConditionalFormatting()) {
            ((RWBean) this.getTargetBean()).getRWInstance().getGridGraphSettings().setIncludeThresholdDetails(true);
        }
        return this.getViewBean().getViewInstance().getTemplate().getTemplateMetrics();
    }

    /**
     * Same grid/graph settings side effect as getTemplateMetrics, then returns the template's
     * attribute collection.
     */
    @Override
    public WebTemplateAttributes getTemplateAttributes() throws WebObjectsException, WebBeanException {
        if (this.getTargetBean() instanceof RWBean && isOpen() && !isConditionalFormatting()) {
            ((RWBean) this.getTargetBean()).getRWInstance().getGridGraphSettings().setIncludeThresholdDetails(true);
        }
        return this.getViewBean().getViewInstance().getTemplate().getTemplateAttributesCollection();
    }

    /**
     * Walks the thresholds in list order, comparing each one with the last non-between threshold
     * kept in prevThresh. It returns -1 as soon as the thresholds mix targets or types. Types 1–3
     * (percentile) and 4–6 (rank) combine only with the same type value, and type 7 only with
     * other 7s. Between types 3 and 6 are compared with the previous threshold but never become
     * prevThresh or the result. A type outside those groups can only stand alone, because a second
     * one fails the isRank(prevThresh) test. A surviving result must also pass the overlap check.
     */
    private int determineThresholdType(WebThresholds thresholds) {
        WebThreshold prevThresh = null;

        int returnValue = -2;
        if (thresholds == null) {
            return returnValue;
        }

        for (int i = 0; i < thresholds.size(); i++) {
            WebThreshold thresh = thresholds.get(i);

            // A missing target on either threshold also counts as a different target, and this
            // test applies to between thresholds too.
            if (prevThresh != null && (thresh.getTarget() == null || prevThresh.getTarget() == null || !thresh.getTarget().getID().equalsIgnoreCase(prevThresh.getTarget().getID()))) {
                // thresholds on different targets cannot share one type
                returnValue = -1;
                break;
            } else if (thresh.getThresholdType() == -1) {
                returnValue = -1;
                break;
            } else if (thresh.getThresholdType() == 7) {
                // Example: types 7, 7 give 7, but types 1, 7 give -1. A type 7 followed by a
                // non-between threshold also gives -1, because neither isPercentile nor isRank
                // accepts the previous 7.
                if ((prevThresh != null) && (prevThresh.getThresholdType() != 7)) {
                    returnValue = -1;
                    break;
                }
                returnValue = 7;

            } else if (isPercentile(thresh)) {
                // Example: types 1, 1 pass here, while types 1, 2 or a rank before a percentile
                // give -1.
                if (prevThresh != null && !isBetween(thresh)) {
                    if (isPercentile(prevThresh) && thresh.getThresholdType() == prevThresh.getThresholdType()) {
                        // same kind and type as the previous threshold
                    } else {
                        returnValue = -1;
                        break;
                    }
                }

                // Because of the continue, prevThresh also keeps pointing at the last non-between
                // threshold. Example: a single threshold of type 3 never sets returnValue, so the
                // result stays -2.
                if (isBetween(thresh)) {
                    // a between threshold keeps the current type and is not compared with the next one
                    continue;
                }
                returnValue = thresh.getThresholdType();

            } else { // rank and any other type
                // Example: types 4, 4 keep 4; types 4, 5 give -1; types 0, 0 give -1, since
                // isRank(prevThresh) is false for type 0.
                if (prevThresh != null && !isBetween(thresh)) {
                    if (isRank(prevThresh) && thresh.getThresholdType() == prevThresh.getThresholdType()) {
                        // same kind and type as the previous threshold
                    } else {
                        returnValue = -1;
                        break;
                    }
                }

                if (isBetween(thresh)) {
                    // a between threshold keeps the current type and is not compared with the next one
                    continue;
                }
                returnValue = thresh.getThresholdType();
            }

            prevThresh = thresh;
        }

        //all thresholds are continuous?
        if (returnValue != -1) {
            // Also runs when the result is still -2 (empty input or only between thresholds). An
            // empty list passes, so empty thresholds give -2.
            if (!isThreshodsContinuous(thresholds, returnValue)) {
                returnValue = -1;
            }
        }

        return returnValue;
    }

    /**
     * Checks that no two ranges overlap after sorting a separate list by floor, then ceiling; the
     * WebThresholds order itself is untouched. Touching ranges pass: [0,10] then [10,20] compares
     * 10 > 10, which is false. [0,15] then [10,20] fails because 15 > 10. Gaps such as [0,5] then
     * [10,20] also pass.
     */
    private boolean isThreshodsContinuous(WebThresholds thresholds, int type) {
        //sort the threshlds by floor, ceiling
        ArrayList tmp = new ArrayList();
        for (int i = 0; i < thresholds.size(); i++) {
            tmp.add(thresholds.get(i));
        }
        Collections.sort(tmp, new ThresholdComparator());

        //check if it is overlap
        WebThreshold prev = null;
        for (int i = 0; i < tmp.size(); i++) {
            WebThreshold cur = (WebThreshold) tmp.get(i);
            if (prev != null) {
                if (prev.getCeiling() > cur.getFloor()) {
                    return false;
                }
            }

            prev = cur;
        }

        return true;

    }

    /**
     * Classifies the thresholds of any container key without changing _thresholdsType. As a side
     * effect, getThresholdsByKey creates and caches a working copy for that key if none exists.
     */
    public int getThresholdsType(String containerKey) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsType", "ENTRY", containerKey);
        }

        int thresholdsType = -2;
        try {
            // get the proper thresholds
            WebThresholds thresholds = getThresholdsByKey(containerKey);

            if (thresholds != null) {
                thresholdsType = determineThresholdType(thresholds);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsType", "RETURN", String.valueOf(thresholdsType));
            }
        }

        return thresholdsType;
    }

    /**
     * is percentile true in case the threshold based on percentile.
     * 
     * @param thresh
     * @return true if the threshold type is one of the percentile types
     */
    private boolean isPercentile(WebThreshold thresh) {
        // Any type other than the percentile types 1–3, the rank types 4–6 and 7 goes to the
        // catch-all branch of determineThresholdType.
        return thresh.getThresholdType() == 3
                || thresh.getThresholdType() == 1
                || thresh.getThresholdType() == 2;
    }

    /**
     * is rank true in case the threshold based on rank.
     * 
     * @param thresh
     * @return true if the threshold type is one of the rank types
     */
    private boolean isRank(WebThreshold thresh) {
        return thresh.getThresholdType() == 6
                || thresh.getThresholdType() == 4
                || thresh.getThresholdType() == 5;
    }

    /**
     * isBetween true in case the threshold type is _between.
     * 
     * @param thresh
     * @return true if the threshold type is the rank or percentile between type
     * 
     */
    private boolean isBetween(WebThreshold thresh) {
        // One between type from each group: 3 among the percentile types and 6 among the rank
        // types.
        return (thresh.getThresholdType() == 6)
                || (thresh.getThresholdType() == 3);
    }

    /**
     * Accessor method for the thresholds of the current container.
     * 
     * @return The thresholds of the current container.
     */
    public WebThresholds getThresholds() {
        // After the usual lazy refresh, a null working copy with a resolved container falls back
        // to reading the container's thresholds directly through getThresholdsFromContainer; that
        // result does not go into _thresholdCopies.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholds", "ENTRY");
        }

        try {

            if (_isStale) {
                getThresholdsFromContainer();
            }

            if (_currentThresholds == null && _container != null) {
                _currentThresholds = getThresholdsFromContainer(_container);
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholds", "RETURN", _currentThresholds);
            }
        }

        return _currentThresholds;
    }

    /**
     * Get the list of metrics that are used in this grid
     * 
     */

    public Enumeration getMetricsList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricsList", "ENTRY");
        }
        try {
            // The dataset list is created only to satisfy the call and then discarded.
            ArrayList dataSets = new ArrayList();
            return getMetricsListWithDataSetInfo(dataSets);

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricsList", "RETURN");
            }
        }

    }

    @Override
    public Enumeration getMetricsListWithDataSetInfo(List dataSets) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricsListWithDataSetInfo", "ENTRY");
        }
        Enumeration retVal = null;
        try {
            // Get the list of metrics for the datacube
            if (_metricsList == null) {
                _metricsList = new ArrayList();
                try {
                    if (!isConditionalFormatting()) {
                        WebTemplateMetrics t = getTemplateMetrics();
                        for (int i = 0; i < t.size(); i++) {
                            WebTemplateMetric m = t.get(i);
                            _metricsList.add(m);
                        }
                    } else {
                        // The cast holds because isConditionalFormatting is true only for an
                        // RWBean target.
                        RWBean bean = (RWBean) getTargetBean();

                        if (bean != null) {
                            RWDataSets dataSetCollection = bean.getRWInstance().getDefinition().getDataSets();

                            for (int j = 0; j < dataSetCollection.size(); j++) {
                                RWDataSet set = dataSetCollection.get(j);
                                WebWorkingSet workingSet = set.getWorkingSet();
                                // A dataset without a working set contributes nothing.
                                if (workingSet != null) {
                                    WebFolder collection = workingSet.getWorkingSetObjects();
                                    for (int i = 0; i < collection.size(); i++) {
                                        if (collection.get(i).getType() == 4
                                                || collection.get(i).getType() == 7) {
                                            _metricsList.add(collection.get(i));
                                            dataSets.add(set.getSourceObject());
                                        }
                                    }
                                }

                            }
                        }
                    }

                } catch (WebObjectsException ex) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMetricsListWithDataSetInfo", ex.getLocalizedMessage());
                } catch (WebBeanException wbx) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMetricsListWithDataSetInfo", wbx.getLocalizedMessage());
                }
            }

            retVal = Collections.enumeration(_metricsList);
            return retVal;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricsListWithDataSetInfo", "RETURN", retVal);
            }
        }

    }

    /**
     * Get the list of attributes that are used in this grid
     * 
     */

    public Enumeration getAttributesList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricsList", "ENTRY");
        }

        try {
            // The dataset list is discarded; only the cached attribute enumeration is returned.
            ArrayList dataSets = new ArrayList();
            return getAttributesListWithDataSetInfo(dataSets);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getAttributesList", "RETURN");
            }

        }

    }

    /**
     * Get the list of attributes that are used in this grid
     *
     * @param dataSets receives, for each attribute found in a document dataset, the source object of that dataset,
     *            at the same index as the attribute in the returned enumeration.
     */
    public Enumeration getAttributesListWithDataSetInfo(List dataSets) {
        // Works like getMetricsListWithDataSetInfo, but in conditional formatting mode it takes
        // working-set objects of type 12 and caches them in _attributesList. Again, dataSets is
        // filled only on the first build.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getAttributesListWithDataSetInfo", "ENTRY");
        }
        Enumeration retVal = null;
        try {
            // Get the list of attributes for the datacube
            if (_attributesList == null) {
                _attributesList = new ArrayList();
                try {
                    if (!isConditionalFormatting()) {
                        WebTemplateAttributes af = getTemplateAttributes();
                        Enumeration ef = af.elements();
                        while (ef.hasMoreElements()) {
                            _attributesList.add(ef.nextElement());
                        }
                    } else {
                        RWBean bean = (RWBean) getTargetBean();
                        if (bean != null) {
                            RWDataSets dataSetCollection = bean.getRWInstance().getDefinition().getDataSets();

                            for (int j = 0; j < dataSetCollection.size(); j++) {
                                RWDataSet set = dataSetCollection.get(j);
                                WebWorkingSet workingSet = set.getWorkingSet();
                                if (workingSet != null) {
                                    WebFolder collection = workingSet.getWorkingSetObjects();
                                    for (int i = 0; i < collection.size(); i++) {
                                        if (collection.get(i).getType() == 12) {
                                            _attributesList.add(collection.get(i));
                                            dataSets.add(set.getSourceObject());
                                        }
                                    }
                                }

                            }
                        }
                    }

                } catch (WebObjectsException ex) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttributesListWithDataSetInfo", ex.getLocalizedMessage());
                } catch (WebBeanException wbx) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttributesListWithDataSetInfo", wbx.getLocalizedMessage());
                }
            }

            retVal = Collections.enumeration(_attributesList);
            return retVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getAttributesListWithDataSetInfo", "RETURN", retVal);
            }
        }

    }

    /**
     * Property accessor.
     */
    public void setAutoApply(boolean value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAutoApply", "Property value", String.valueOf(value));
        }
        getAppContext().getBrowserSettings().setValue("thap", (value) ? "1" : "0");
    }

    /**
     * Property accessor.
     */
    public boolean getAutoApply() {
        // Reads the "thap" browser setting once and caches it as 1 or 0 in _autoApply; any stored
        // value other than "1" counts as off. Later calls use the cache.
        if (_autoApply != 0 && _autoApply != 1) {
            _autoApply = getAppContext().getBrowserSettings().getValue("thap").equals("1") ? 1 : 0;
            return _autoApply == 1;
        } else {
            return _autoApply == 1;
        }
    }

    /**
     * Property accessor.
     */
    public void setShowLabels(boolean value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowLabels", "Property value", String.valueOf(value));
        }
        _showLabels = value;
    }

    /**
     * Property accessor.
     */
    public boolean getShowLabels() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowLabels", "Property value", String.valueOf(_showLabels));
        }
        return _showLabels;
    }

    /**
     * Property accessor.
     */
    public void setCurrentRangeBoundaries(String rangeBoundaries) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentRangeBoundaries", "Property value", rangeBoundaries);
        }
        _currentRangeBoundaries = rangeBoundaries;
    }

    /**
     * Property accessor.
     */
    public String getCurrentRangeBoundaries() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentRangeBoundaries", "Property value", _currentRangeBoundaries);
        }

        return _currentRangeBoundaries;
    }

    /**
     * Only ReportBean targets get the flag, which asks the report to apply the changes on its next
     * data collection. Other target types are left alone.
     */
    private void applyChangesOnViewBean() {
        WebComponent viewBean = getTargetBean();
        if (viewBean != null) {
            if (viewBean instanceof ReportBean) {
                ((ReportBean) viewBean).setApplyChangesOnCollectData(true);
            }
        }
    }

    /**
     * Writes every working copy back to its container. A copy is skipped when it is unmodified and
     * still has the same number of thresholds as the container. Each written metric is also set to
     * show thresholds. Next it writes a pending AllowToggleThresholds value, flags a ReportBean
     * target, and finally discards all copies and cached state. Errors on the property write are
     * only logged, so the reset still runs.
     */
    public void applyChanges() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "applyChanges", "ENTRY");
        }

        try {
            if (_thresholdCopies != null) {
                for (String secondaryKey : _thresholdCopies.keySet()) {
                    WebThresholds thresholds = _thresholdCopies.get(secondaryKey);

                    WebThresholdsContainer container = getContainerFromKey(secondaryKey);
                    if (!thresholds.isModified()) {//primitive check, prevents us from re-applying unchanged copies
                        if (thresholds.size() == getThresholdsFromContainer(container).size()) {
                            continue;
                        }
                    }

                    if (container != null) {
                        // populate copies the working set into the container's own thresholds, so
                        // the edits take effect here and not earlier.
                        getThresholdsFromContainer(container).populate(thresholds);

                        setShowThresholdsOnContainer(container);
                    }
                }
            }

            try {
                if (!StringUtils.isEmpty(_allowToggleThresholds)) {
                    WebProperty allowToggleThresholds = getAllowToggleThresholdsProperty();
                    if (allowToggleThresholds != null) {
                        allowToggleThresholds.setValue(_allowToggleThresholds);
                    }
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "applyChanges", e.getMessage(), e);
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "applyChanges", wbe.getMessage(), wbe);
            }

            applyChangesOnViewBean();

            // The reset clears the copies so the next access re-copies from the containers that
            // were just updated.
            resetChangesImpl();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "applyChanges", "RETURN");
            }
        }
    }

    /**
     * Only template metrics get the show flag; attributes and document units are left unchanged.
     */
    void setShowThresholdsOnContainer(WebThresholdsContainer container) {

        if (container instanceof WebTemplateMetric) {
            ((WebTemplateMetric) container).setShowThresholds(true);
        }
    }

    /**
     * Throws away all edits without writing them. The current key is kept, so the next access
     * copies fresh thresholds from the same container.
     */
    public void resetChanges() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "resetChanges", "ENTRY");
        }

        resetChangesImpl();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "resetChanges", "RETURN");
        }
    }

    /**
     * Unlike resetChanges, this clears only the map. _container, _currentThresholds and _isStale
     * keep their values, so _currentThresholds can still hold a copy that is no longer in the map
     * until the next refresh.
     */
    public void clearThresholdCopies() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "clearThresholdCopies", "ENTRY");
        }

        _thresholdCopies.clear();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "clearThresholdCopies", "RETURN");
        }
    }

    /**
     * Setting _isStale makes the next getter re-resolve from _currentContainerKey, which is
     * deliberately kept.
     */
    private void resetChangesImpl() {
        _thresholdCopies.clear();
        _container = null;
        _currentThresholds = null;
        _expressionEditorThresholdID = null;
        _isStale = true;
    }

    void setCopyContainerKey(String key) {
        _copyContainerKey = key;
    }

    public String getCopyContainerKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCopyContainerKey", "Property value", _copyContainerKey);
        }

        return _copyContainerKey;
    }

    public String getCopyThresholdID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCopyThresholdID", "Property value", _copyThresholdID);
        }
        return _copyThresholdID;
    }

    void setCopyThresholdID(String ID) {
        _copyThresholdID = ID;
    }

    /**
     * Property accessor.
     */
    public void setExpressionEditorThresholdID(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setExpressionEditorThresholdID", "Property value", value);
        }

        if (_expressionEditorThresholdID == null || value == null || !_expressionEditorThresholdID.equals(value)) {
            _expressionEditorThresholdID = value;
            getExpressionEditorBean().reset();
        }
    }

    /**
     * Property accessor.
     */
    public String getExpressionEditorThresholdID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getExpressionEditorThresholdID", "Property value", _expressionEditorThresholdID);
        }
        return _expressionEditorThresholdID;
    }

    /**
     * Property accessor.
     */
    public ExpressionDisplayBean getDisplayExpressionBean() {
        // Finds the display bean among this bean's children by class.
        ExpressionDisplayBean returnValue = (ExpressionDisplayBean) getChildByClass(ExpressionDisplayBean.class);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDisplayExpressionBean", "Property value", returnValue);
        }

        return returnValue;
    }

    /**
     * Property accessor.
     */
    public ThresholdExpressionBean getExpressionEditorBean() {
        // Finds the child expression editor by class. setExpressionEditorThresholdID and
        // doCollectData reset it through this accessor.
        ThresholdExpressionBean returnValue = (ThresholdExpressionBean) getChildByClass(ThresholdExpressionBean.class);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getExpressionEditorBean", "Property value", returnValue);
        }

        return returnValue;
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new ThresholdEditorEventHandler();
    }

    /**
     * Accessor for the original expression, which was set to the selected threshold
     * 
     * @return WebExpression: The original expression
     */
    public WebExpression getOriginalExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getOriginalExpression", "ENTRY");
        }
        WebExpression retVal = null;
        try {
            WebThresholds thresholds = getThresholds();
            if (thresholds != null) {
                WebThreshold scThr = thresholds.get(_expressionEditorThresholdID);
                if (scThr != null) {
                    retVal = scThr.getExpression();
                }
            }
            return retVal;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getOriginalExpression", "RETURN", retVal);
            }
        }
    }

    /**
     * Calls getContainer, so it may trigger the lazy refresh; a container type of -1 is what marks
     * the report case here.
     */
    private boolean isReportThreshold() {
        return getContainer().getType() == -1;

    }

    /**
     * Property accessor.
     */
    public WebWorkingSet getWorkingSet() {
        // The working set comes from the target type. A ReportBean gives its report instance's
        // set. An RWBean gives the view instance's set only in the report-threshold case, and null
        // otherwise. A SubscriptionBean gives its report content's set. Exceptions are logged and
        // return null.
        try {
            if (this.getTargetBean() instanceof ReportBean) {
                return ((ReportBean) this.getTargetBean()).getReportInstance().getWorkingSet();
            } else if (this.getTargetBean() instanceof RWBean) {
                if (isReportThreshold()) {
                    // when We are working with RW graph reports
                    return this.getViewBean().getViewInstance().getWorkingSet();
                } else {
                    return null;
                }//else RW Definition threshold should not have working set
            } else if (this.getTargetBean() instanceof SubscriptionBean) {
                return ((WebSubscriptionContentReport) ((SubscriptionBean) this.getTargetBean()).getSubscription().getContent()).getWorkingSet();
            }
            return null;
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWorkingSet", ex.getLocalizedMessage());
            return null;
        } catch (WebBeanException wbx) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWorkingSet", wbx.getLocalizedMessage());
            return null;
        }
    }

    /**
     * get the data set of the specified gridgraph threshold definition
     * 
     * @return the RWDataSet the grid/graph of the active view is defined on, or null if there is none
     */
    public RWDataSet getDataSet() {
        // Returns the dataset of the grid/graph unit named by the active view key, found anywhere
        // in the document definition. Any other target, a missing instance or definition, or a
        // unit that is not a grid/graph gives null.
        try {
            // handle GridGraphs
            if (this.getTargetBean() == null || !(this.getTargetBean() instanceof RWBean)) {
                return null;
            }

            RWBean ggb = (RWBean) this.getTargetBean();
            if (ggb == null) {
                return null;
            }

            RWInstance gg = ggb.getRWInstance();
            if (gg == null) {
                return null;
            }

            RWDefinition rw_def = gg.getDefinition();

            if (rw_def == null) {
                return null;
            }

            RWUnitDef rw_unit = rw_def.findUnitAnywhere(getActiveViewKey());
            if (rw_unit == null || !(rw_unit instanceof RWGridGraphDef)) {
                return null;
            } else {
                return ((RWGridGraphDef) rw_unit).getDataSet();
            }
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDataSet", ex.getLocalizedMessage());
            return null;
        } catch (WebBeanException wbx) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDataSet", wbx.getLocalizedMessage());
            return null;
        }

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public boolean isEditor() {
        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
        }
        return true;
    }

    /**
     * A new key, or null on either side, marks the bean stale and drops the container and the
     * expression editor threshold. _thresholdCopies is kept, so unapplied edits on other
     * containers survive switching between them.
     */
    public void setCurrentContainerKey(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentContainerKey", "Property value", value);
        }
        if (value == null || _currentContainerKey == null || !_currentContainerKey.equals(value)) {
            _currentContainerKey = value;
            _isStale = true;
            _container = null;
            _expressionEditorThresholdID = null;
        }
    }

    /**
     * True when the target is an RWBean and no active view key is set. In that mode containers are
     * units of the document definition, and the metric and attribute lists come from dataset
     * working sets.
     */
    public boolean isConditionalFormatting() {
        return this.getTargetBean() instanceof RWBean && StringUtils.isEmpty(this.getActiveViewKey());
    }

    /**
     * Outside conditional formatting, an empty key is filled with a default and stored. The first
     * template metric's key is passed through adjustCurrentContainerKey, and the first attribute's
     * key is used only if that leaves null. Errors are logged and the current, possibly null, key
     * is returned.
     */
    public String getCurrentContainerKey() {
        try {
            if (!isConditionalFormatting() && StringUtils.isEmpty(_currentContainerKey)) {
                WebTemplateMetrics tempMetrics = getTemplateMetrics();
                if (tempMetrics.size() > 0) {
                    _currentContainerKey = adjustCurrentContainerKey(tempMetrics, String.valueOf(tempMetrics.get(0).getKey()));
                }
                if (_currentContainerKey == null) {
                    WebTemplateAttributes tempAtts = getTemplateAttributes();
                    if (tempAtts.size() > 0) {
                        _currentContainerKey = String.valueOf(tempAtts.get(0).getKey());
                    }
                }
            }
        } catch (WebObjectsException wox) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCurrentContainerKey", wox.getLocalizedMessage());
        } catch (WebBeanException wbx) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCurrentContainerKey", wbx.getLocalizedMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentContainerKey", "Property value", _currentContainerKey);
        }
        return _currentContainerKey;
    }

    /**
     * Implements any special handling of the current container key for subclasses. In the default implementation this
     * simply returns the current container key.
     * 
     * @param tempMetrics
     * @param currentContainerKey
     * @return a new container key, which reflects the specified one plus any item-specific changes.
     */
    protected String adjustCurrentContainerKey(WebTemplateMetrics tempMetrics, String currentContainerKey) {
        return currentContainerKey;
    }

    @Override
    public void setActiveViewKey(String viewKey) {
        // if the viewKey has changed then this bean needs to regenerate it's data as it
        // is based on the target bean.
        if (!viewKey.equals(getActiveViewKey())) {
            // init runs while getActiveViewKey still returns the old key. It drops copies and the
            // cached container, which were taken from the previous view, before super records the
            // new key.
            init();
        }

        super.setActiveViewKey(viewKey);
    }

    public void saveXMLState(XMLStateSerializer serializer, int level) {
        // Writes a "tb" element carrying the editor attributes. If any copies exist, a
        // "threshold_states" element follows with one "ti" per modified copy, holding its key and
        // the copy's own state XML. Unmodified copies are left out, and restoring recreates them
        // from their containers on demand. The "threshold_states" element is written even when no
        // copy is modified.
        serializer.addChild("tb");
        addAttributes(serializer);
        if (_thresholdCopies != null && _thresholdCopies.size() > 0) {
            serializer.addChild("threshold_states");
            for (String key : _thresholdCopies.keySet()) {
                WebThresholds thresholds = _thresholdCopies.get(key);
                if (thresholds.isModified()) {
                    serializer.addChild("ti");
                    serializer.addAttribute("key", key);

                    //store the thresholds
                    serializer.addRawXML(thresholds.saveState(1));
                    serializer.closeElement();
                }
            }
            serializer.closeElements("threshold_states", true);
        }
        serializer.closeElements("tb", true);
    }

    /**
     * Every attribute written here is read back by handleMainAttrs under the same name. isOpen is
     * written only for dialogs, matching the read side.
     */
    void addAttributes(XMLStateSerializer serializer) {
        serializer.addAttribute("lf", getLeft());
        serializer.addAttribute("tp", getTop());
        serializer.addAttribute("isModal", isModal() ? "1" : "0");
        serializer.addAttribute("isDialog", isDialog() ? "1" : "0");
        if (isDialog()) {
            serializer.addAttribute("isOpen", isOpen() ? "1" : "0");
        }
        serializer.addAttribute("activeViewKey", getActiveViewKey());
        if (StringUtils.isNotEmpty(_currentContainerKey)) {
            serializer.addAttribute("currentContainerKey", _currentContainerKey);
        }
        if (StringUtils.isNotEmpty(_copyContainerKey) && StringUtils.isNotEmpty(_copyThresholdID)) {
            serializer.addAttribute("copyContainerKey", _copyContainerKey);
            serializer.addAttribute("copyThresholdID", _copyThresholdID);
        }
        if (StringUtils.isNotEmpty(_currentRangeBoundaries)) {
            serializer.addAttribute("currentRangeBoundaries", _currentRangeBoundaries);
        }
        if (_currentThresholdID != null) {
            serializer.addAttribute("currentThresholdID", _currentThresholdID);
        }
        if (_expressionEditorThresholdID != null) {
            serializer.addAttribute("expressionEditorThresholdID", _expressionEditorThresholdID);
        }
        serializer.addAttribute("showLabels", _showLabels ? "1" : "0");
        if (!StringUtils.isEmpty(_allowToggleThresholds)) {
            serializer.addAttribute("allowToggleThresholds", _allowToggleThresholds);
        }
    }

    /**
     * Each handler's constructor calls init, so restoring always starts from a freshly reset bean.
     */
    public AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    public String getCurrentThresholdID() {
        return _currentThresholdID;
    }

    public void setCurrentThresholdID(String ID) {
        _currentThresholdID = ID;
        setChanged(true);
    }

    /**
     * Fixed at 1, matching the level init passes to setDefaultStateLevel.
     */
    @Override
    public int getDefaultStateLevel() {
        return 1;
    }

    /**
     * Restores what saveXMLState wrote, keyed on element depth. "tb" at depth 1 restores the
     * editor attributes, which must come before any "ti" because they set the active view key that
     * getContainerFromKey relies on. "threshold_states" at depth 2 enables copy handling, and "ti"
     * at depth 3 rebuilds one working copy.
     */
    private class StateHandler extends AbstractHandler {
        /**
         * Set only inside a threshold_states element, so a "ti" found elsewhere is ignored.
         */
        private boolean isHandlingThresholds = false;

        private String thresholdKey = null;

        StateHandler() {
            ThresholdEditorBeanImpl.this.init(); // resets the bean, including its state level, before restoring
        }

        protected void doStartElement(String namespaceURI, String local, String qName, AttributesXt attributesXt) throws Exception {

            if (depth == 1 && "tb".equals(local)) {
                handleMainAttrs(attributesXt);
            } else if (depth == 2 && "threshold_states".equals(local)) {
                isHandlingThresholds = true;
            } else if (depth == 3 && "ti".equals(local) && isHandlingThresholds) {
                thresholdKey = attributesXt.getValue("key");
                WebThresholdsContainer container = getContainerFromKey(thresholdKey);
                // The copy is created from the container's current thresholds and put in the map
                // first; restoreState then overwrites it with the saved edits, and the copy reads
                // its own subtree from the parser.
                WebThresholds thresholds = getThresholdsFromContainer(container).createCopy();
                _thresholdCopies.put(thresholdKey, thresholds);

                thresholds.restoreState(parser, namespaceURI, local, qName, attributesXt);
                thresholdKey = null;
            }
        }

        protected void doEndElement(String namespaceURI, String local, String qName) throws Exception {

            // Leaving threshold_states stops any later "ti" from being treated as a threshold
            // copy.
            if (depth == 2 && "threshold_states".equals(local)) {
                isHandlingThresholds = false;
            } else if (depth == 3 && "ti".equals("local") && isHandlingThresholds) {
                thresholdKey = null;
            }
        }

    }

    @Override
    public WebThresholds getThresholdsByKey(String key) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsByKey", "ENTRY");
        }

        WebThresholds thresholds = null;

        try {
            if (_thresholdCopies.containsKey(key)) {
                thresholds = _thresholdCopies.get(key);
            } else {
                WebThresholds origThresholds = getThresholdsFromContainer(getContainerFromKey(key));
                if (origThresholds != null) {
                    thresholds = origThresholds.createCopy();
                    createThresholdIfEmpty(thresholds);
                    _thresholdCopies.put(key, thresholds);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getThresholdsByKey", "RETURN", thresholds);
            }
        }

        return thresholds;
    }

    /**
     * Hook for subclasses to create a default threshold item when no thresholds exist. Does nothing by default.
     * 
     * @param thresholds The thresholds to associate with the created threshold item.
     */
    void createThresholdIfEmpty(WebThresholds thresholds) {
    }

    /**
     * Every read of a container's own thresholds goes through this package-level method, so
     * subclasses can change where they come from.
     */
    WebThresholds getThresholdsFromContainer(WebThresholdsContainer container) {
        return container.getThresholds();
    }

    /**
     * In conditional formatting mode the property comes from the document's "RWDocumentProperties"
     * set. Otherwise it comes from the "Template Formatting" set: property set 4 of a ReportBean's
     * report instance, or the template property sets of the view for an RWBean. Null when any
     * level is missing.
     */
    private WebProperty getAllowToggleThresholdsProperty() throws WebObjectsException, WebBeanException {

        WebPropertyGroup props = null;
        if (isConditionalFormatting()) {
            props = ((RWBean) getTargetBean()).getRWInstance().getDocumentProperties();
            if (props != null) {
                WebPropertySet rwDocProps = props.getItemByName("RWDocumentProperties");
                if (rwDocProps != null) {
                    return rwDocProps.getItemByName("AllowToggleThresholds");
                }
            }
        } else {
            if (getTargetBean() instanceof ReportBean) {
                props = ((ReportBean) getTargetBean()).getReportInstance().getPropertySets(4);
            } else if (getTargetBean() instanceof RWBean) {
                props = getViewBean().getViewInstance().getTemplatePropertySets();
            }
            if (props != null) {
                WebPropertySet templateFormattingSet = props.getItemByName("Template Formatting");
                if (templateFormattingSet != null) {
                    return templateFormattingSet.getItemByName("AllowToggleThresholds");
                }
            }
        }

        return null;
    }

    @Override
    public void setAllowToggleThresholds(boolean allow) throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAllowToggleThresholds", "ENTRY", String.valueOf(allow));
        }
        _allowToggleThresholds = allow ? "-1" : "0";
    }

    @Override
    public boolean getAllowToggleThresholds() throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getAllowToggleThresholds", "ENTRY", "");
        }

        try {
            if (StringUtils.isEmpty(_allowToggleThresholds)) {
                WebProperty p = getAllowToggleThresholdsProperty();
                if (p != null) {
                    _allowToggleThresholds = p.getValue();
                }
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAllowToggleThresholds", e.getMessage(), e);
            throw new WebBeanException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getAllowToggleThresholds", "RETURN");
            }
        }

        return !"0".equals(_allowToggleThresholds);
    }

    @Override
    public WebFeatures getFeaturesManager() {
        // The features object is created on first use and then reused.
        if (_features == null) {
            _features = new ThresholdEditorBeanFeaturesImpl(this);
        }
        return _features;
    }

    /**
     * Goes through setActiveViewKey and setCurrentContainerKey rather than the fields, so a
     * changed view re-runs init and the container is marked stale. Missing optional attributes
     * become null, including _currentRangeBoundaries, which otherwise defaults to an empty string.
     */
    void handleMainAttrs(AttributesXt attributesXt) throws SAXSupportException {
        setLeft(attributesXt.getIntValue("lf", getLeft()));
        setTop(attributesXt.getIntValue("tp", getTop()));
        this.setIsModal(attributesXt.getBoolValue("isModal"));
        this.setIsDialog(attributesXt.getBoolValue("isDialog"));
        // setIsDialog runs first so isOpen is read only for dialogs, just as addAttributes writes
        // it only for dialogs.
        if (this.isDialog()) {
            this.setIsOpen(attributesXt.getBoolValue("isOpen"));
        }
        this.setActiveViewKey(attributesXt.getStrValue("activeViewKey", this.getActiveViewKey()));
        setCurrentContainerKey(attributesXt.getStrValue("currentContainerKey", null));
        _copyContainerKey = attributesXt.getStrValue("copyContainerKey", null);
        _copyThresholdID = attributesXt.getStrValue("copyThresholdID", null);
        _currentThresholdID = attributesXt.getStrValue("currentThresholdID", null);
        _currentRangeBoundaries = attributesXt.getStrValue("currentRangeBoundaries", null);
        _expressionEditorThresholdID = attributesXt.getStrValue("expressionEditorThresholdID", null);
        _showLabels = attributesXt.getBoolValue("showLabels");
        _allowToggleThresholds = attributesXt.getStrValue("allowToggleThresholds", null);
    }

    @Override
    public void doCollectData() {
        // On the first collection after the editor opens, the expression editor is reset before
        // the normal collection runs.
        if (this.hasJustOpened() && getExpressionEditorBean() != null) {
            getExpressionEditorBean().reset();
        }
        super.doCollectData();
    }

    /**
     * Orders thresholds by ascending floor, then ascending ceiling. For example, [0,10] sorts
     * before [0,20], which sorts before [5,6]. Any pair that is not two WebThresholds compares as
     * equal.
     */
    private static class ThresholdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            WebThreshold th1 = null;
            WebThreshold th2 = null;
            if (o1 instanceof WebThreshold && o2 instanceof WebThreshold) {
                th1 = (WebThreshold) o1;
                th2 = (WebThreshold) o2;

                double floor1 = th1.getFloor();
                double ceiling1 = th1.getCeiling();
                double floor2 = th2.getFloor();
                double ceiling2 = th2.getCeiling();

                if (floor1 > floor2) {
                    return 1;
                } else if (floor1 < floor2) {
                    return -1;
                } else {
                    //floor1 == floor2
                    if (ceiling1 > ceiling2) {
                        return 1;
                    } else if (ceiling1 < ceiling2) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            } else {
                return 0;
            }

        }
    }

}
