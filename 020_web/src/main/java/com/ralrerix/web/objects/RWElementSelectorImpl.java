/*
 * Implements a document selector control whose choices come from one source object, along with its
 * display forms, sorts, subtotals and captured data-source XML. Each change to these settings is
 * stored in a field and also recorded as a delta request: startDelta opens the request, tags are
 * added, and endDelta closes it. Changing the source detaches the targets, clears the current
 * elements, sends the new source, and then reattaches the targets. The data filter mode is
 * resolved in order from the source type, an explicit setting, the linked group-by controls, and
 * finally a document property. ElementCtlHandler parses the control's XML into the same fields
 * that buildTypeSpecific and buildStateOis later write back out.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.web.objects.rw.RWDICVisitor;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWSubtotals;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

class RWElementSelectorImpl extends RWGroupByControlImpl implements RWElementSelector {

    /**
     * ID given to the FormattingSelector property set when setIsInList has to create it because
     * the format definition lacks it.
     */
    private static final String PS_FORMATTING_SELECTOR_ID = "3AB272292AB0443A9A2CFA7F17C9A001";
    protected static final String PS_FORMATTING_SELECTOR_NAME = "FormattingSelector";
    protected static final String P_IS_IN_LIST_NAME = "Include";
    /**
     * Property ID assigned to the Include definition when setIsInList creates it.
     */
    private static final int P_IS_IN_LIST_ID = 9;
    private static final String P_METRIC_CONDITIONALITY_TYPE = "MetricConditionType";

    private WebObjectInfoImpl sourceObject;
    private RWSubtotalsImpl subtotals;

    /**
     * -1 means no explicit mode; setDataFilterMode never stores -1, and the value only counts when
     * the source type does not decide the mode.
     */
    private int explicitlySetDataFilterMode = -1; // is initially NOT SET
    /**
     * Polarity that the held current elements were built for; updateCurElements inverts them when
     * this differs from isInList().
     */
    private boolean isExpressionInList = true;

    private String dataSourcesXML;
    private String formDelimiter;

    /**
     * Overwritten by the parsed attribute_form_display_option text and by
     * setControlAttributeFormsDisplayType.
     */
    private int formDisplayType = 1;
    private WebAttributeFormsImpl forms = new WebAttributeFormsImpl(getRwDefImpl().getFactory());

    private RWControlSortsImpl sorts = new RWControlSortsImpl(this);

    RWElementSelectorImpl(String key, RWUnitDefImpl panelDefImpl) {
        super(1, key, panelDefImpl);
    }

    void setIsExpressionInList(boolean isExpressionInList) {
        this.isExpressionInList = isExpressionInList;
    }

    /**
     * Recomputes current elements when the stored polarity differs from the control's. Example
     * with all = {A, B, C, u;}: current {A} becomes {B, C}; current {} becomes {A, B, C, u;};
     * current {A, u;} becomes {u;}.
     */
    @Override
    protected void updateCurElements(RWGroupByElementsImpl allElements, RWGroupByElementsImpl curElements)
            throws WebObjectsException {
        // With either list missing, the current elements are left untouched.
        if (allElements == null || curElements == null)
            return;

        boolean isInList = this.isInList();
        if (isExpressionInList == isInList) {
            super.updateCurElements(allElements, curElements);
        } else {
            // current elements need to be inverted
            List curElementIds = new ArrayList();
            RWGroupByElement totalElem = null;

            int curElemCount = curElements.size();

            for (int i = 0; i < curElemCount; i++) {
                RWGroupByElement elem = curElements.get(i);
                String id = elem.getID();
                // The "u;" element is remembered; if it was current, the inverted result keeps
                // only that element.
                if (id.equals("u;")) {
                    totalElem = elem;
                }
                curElementIds.add(id);
            }

            // Current elements are cleared only after their IDs are copied, because the inversion
            // needs them.
            curElements.clear();

            if (totalElem == null) {
                int elemCount = allElements.size();
                for (int i = 0; i < elemCount; i++) {
                    RWGroupByElementImpl elem = (RWGroupByElementImpl) allElements.get(i);
                    String id = elem.getID();
                    if (!(curElementIds.contains(id))) {
                        RWGroupByElementImpl wrapperElement = null;
                        // "u;" is skipped unless no element was current; with an empty selection,
                        // every element is added, including "u;".
                        if (!(curElementIds.size() != 0 && "u;".equals(id)))
                            wrapperElement = (RWGroupByElementImpl) elem;

                        if (wrapperElement != null) {
                            wrapperElement.setCurrent(true);
                            // Elements are added back by type, ID and display name rather than as
                            // the element instance itself.
                            curElements.addElement(wrapperElement.getType(), wrapperElement.getID(),
                                    wrapperElement.getDisplayName());

                        }
                    }
                }
            } else {
                curElements.add(totalElem);
            }
        }

    }

    /**
     * The cast requires source to be a WebObjectInfoImpl when it is not null; an equal source
     * returns before anything is cleared or sent.
     */
    public void setSource(WebObjectInfo source) throws WebObjectsException {
        if (this.sourceObject != null && this.sourceObject.equals(source)) {
            return; // source is the same so no need to change it
        }
        this.sourceObject = (WebObjectInfoImpl) source;

        // Targets are detached while the source changes and reattached afterwards
        List removeParams = null;
        // Targets are detached only for a non-null source; clearing the source instead sends
        // removal requests for the group-by units further down.
        if (source != null) {
            removeParams = removeAllTargets();
        }

        getCurrentElementsImpl().clear();

        // Request 73 carries the control type and, if a source is set, its unit type and ID; with
        // a null source, only the type is sent.
        RWDelta delta = startDelta(73);
        delta.addValueTag("rw_control_type", this.getType());
        populateSourceDelta(delta);
        delta.endDelta();

        if (source == null) {
            removeGroupByUnits();
        }

        if (removeParams != null) {
            // We need to restore links
            restoreTargets(removeParams);
        }
    }

    /**
     * When the last link goes and the source is no longer in any data set, the source is dropped
     * through setSource(null).
     */
    @Override
    void removeTarget(Link link) {
        super.removeTarget(link);
        if (this.getTargetCount() == 0 && !isSourceValid()) {
            try {
                setSource(null);
            } catch (WebObjectsException e) {
            }
        }
    }

    /**
     * True when there is no source, or when any data set's working set or user metrics hold an
     * object with the source's ID. A checked exception gives false.
     */
    private boolean isSourceValid() {

        if (sourceObject == null)
            return true;

        RWDefinitionImpl rwDefImpl = getRwDefImpl();

        try {
            RWDataSets dataSets = rwDefImpl.getDataSets();
            int dsSize = dataSets.size();

            for (int i = 0; i < dsSize; i++) {
                RWDataSet dset = dataSets.get(i);
                // attributes from working set
                WebFolder ws = dset.getWorkingSet().getWorkingSetObjects();

                int wsize = ws.size();

                for (int j = 0; j < wsize; j++) {
                    if (ws.get(j).getID().equals(this.sourceObject.getID())) {
                        return true;
                    }
                }
                if (dset.getUserMetrics().get(sourceObject.getID()) != null)
                    return true;

            }

            return false;

        } catch (MSTRCheckedException e) {
            return false;
        }

    }

    /**
     * Sends one request 77 per link, from the last link to the first, each with the tree type and
     * the link's backend target key; the links list itself is not changed here.
     */
    void removeGroupByUnits() {
        RWDelta delta = getParentImpl().getRwDefImpl().getDelta();

        int size = this.links.size();

        for (int i = size - 1; i >= 0; i--) {
            GbLink link = (GbLink) this.links.get(i);
            delta.startDelta(77);
            delta.addValueTag("rw_tree_type", getParentImpl().getTreeType());
            delta.addValueTag("rw_node_key", link.getBackendTargetKey());
            delta.endDelta();
        }

    }

    public WebObjectInfo getSource() {

        return this.sourceObject;
    }

    @Override
    WebObjectInfoImpl getSourceImpl() {
        return this.sourceObject;
    }

    public String getDataSourcesXML() {
        return dataSourcesXML;
    }

    /**
     * The source and the data-source XML are shared with the other control. Subtotals are copied
     * into this control's own instance, so their later deltas start on this control.
     */
    @Override
    void copyContent(RWControlImpl otherCtrl) {
        super.copyContent(otherCtrl);
        RWElementSelectorImpl otherSelector = (RWElementSelectorImpl) otherCtrl;

        this.sourceObject = otherSelector.sourceObject;
        this.dataSourcesXML = otherSelector.dataSourcesXML;

        if (otherSelector.subtotals != null) {
            getSubtotalsImpl(); // realize local instance
            this.subtotals.copyContent(otherSelector.subtotals);
        }
    }

    /**
     * Compatible only with an element group-by whose source equals this control's source; with no
     * source, nothing is compatible.
     */
    boolean isCompatible(RWControlGroupByImpl groupByCtrl) {

        if (!groupByCtrl.isElementControlGroupBy()) {
            return false; // not even element control
        }

        if (sourceObject == null) {
            return false; // no source
        }

        return sourceObject.equals(groupByCtrl.getSource());
    }

    void setTuImpl(WebTemplateUnitImpl tu) {
        super.setTuImpl(tu);
        // The source is taken from the template unit's target and replaces any earlier source
        // without sending a delta.
        this.sourceObject = (WebObjectInfoImpl) tu.getOITarget();
    }

    void handleBody(SAXSupport parser, String localName, AttributesXt atts, WebObjectInfoImpl oiMap)
            throws SAXException {
        // The handler instance is not kept here.
        new ElementCtlHandler(parser, oiMap);
    }

    void populateAddDelta(RWDelta delta) {
        super.populateAddDelta(delta);
        populateSourceDelta(delta);
    }

    void populateGbDelta(RWDelta delta) {
        // Group-by unit type tag 1 is followed by the same source tags that setSource sends.
        delta.addValueTag("rw_group_by_unit_type", 1);

        populateSourceDelta(delta);
    }

    /**
     * Without a source, no unit tags are added, which is how a cleared source is sent.
     */
    private void populateSourceDelta(RWDelta delta) {
        if (sourceObject != null) {
            delta.addValueTag("unit_type", sourceObject.getType());
            delta.addValueTag("unit_id", sourceObject.getID());
        }

    }

    void setDataSourcesXML(String xml) {
        this.dataSourcesXML = xml;
    }

    /**
     * The source and each display form are registered as dependents in oiMap before the control
     * body is built.
     */
    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags) {

        super.buildStateOis(builder, oiMap, flags);

        if (this.sourceObject != null) {
            oiMap.addDependent(builder, this.sourceObject);
        }

        if (forms != null) {
            for (int i = 0, l = this.forms.size(); i < l; i++) {
                oiMap.addDependent(builder, (WebAttributeFormImpl) this.forms.get(i));
            }
        }

    }

    void buildTypeSpecific(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags) {
        super.buildTypeSpecific(builder, oiMap, flags);

        // The form display option and delimiter are written even when no source is set; the
        // delimiter may be null.
        builder.addValueTag("attribute_form_display_option", this.formDisplayType);
        builder.addValueTag("attribute_form_delimiter", this.formDelimiter);

        if (sourceObject != null) {// rwso
            // The rwso element wraps the source's object node and its long-form attribute forms,
            // which is the shape ElementCtlHandler reads back.
            builder.addChild("rwso");
            this.sourceObject.buildObjectNode(builder);
            if (forms != null) {
                forms.buildLongBody(builder);
            }
            builder.closeElement();
            if (subtotals != null) {
                subtotals.buildRwsbs(builder, oiMap, flags);
            }

        }

        if (subtotals != null) {
            subtotals.buildRwsbs(builder, oiMap, flags);
        }

        if (dataSourcesXML != null) {

            builder.addChild("dsrcs");

            // The stored string is inserted as raw XML without escaping.
            builder.addRawXML(dataSourcesXML);

            builder.closeElement();
        }


    }

    /**
     * Called for a data set that is being removed; the source is kept if any other data set's
     * working set contains it. The check uses identity to skip the removed set.
     */
    void onRemoveDataset(RWDataSet dataSet, RWControlDefImpl panelDef) {
        if (sourceObject == null)
            return;

        // We need to check for the source being on other datasets

        RWDataSetsImpl dataSets = getRwDefImpl().getDataSetsImpl();

        int size = dataSets.size();

        for (int i = 0; i < size; i++) {
            RWDataSetImpl set = dataSets.getImpl(i);

            if (set == dataSet)
                continue;

            if (set.getWorkingSetImpl().contains(this.sourceObject)) {
                return; // it's on another dataset
            }
        }

        // no other dataset has that attr so we can remove
        // source from control

        try {
            // The show-total flag is turned off before the source is cleared; a failure is
            // rethrown unchecked.
            RWSubtotals subtotals = getSubtotals();
            if (subtotals != null && subtotals.getShowTotal()) {
                subtotals.setShowTotal(false);
            }

            setSource(null);
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }

    }

    /**
     * After parsing, the current selection is cleared if no data set's working set or user metrics
     * hold the source. With no data sets at all, the source counts as found, so the selection
     * stays.
     */
    void onParsingEnd() {
        super.onParsingEnd();

        if (sourceObject == null) {
            return;
        }

        // clear current element selection if source is not on any dataset
        try {
            RWDataSets dataSets = this.getParentImpl().getRwDefImpl().getDataSets();
            boolean found = (dataSets.size() == 0);
            int size = dataSets.size();

            for (int i = 0; i < size; i++) {
                RWDataSet set = (RWDataSet) dataSets.get(i);
                WebFolder ws = set.getWorkingSet().getWorkingSetObjects();

                if (ws.contains(this.sourceObject)) {
                    found = true;
                    break;
                }
                if (set.getUserMetrics().get(sourceObject.getID()) != null) {
                    found = true;
                    break;
                }

            }

            if (!found) {
                getCurrentElementsImpl().clear();
            }

        } catch (WebObjectsException e) {

        }

    }

    public RWSubtotals getSubtotals() {
        return this.getSubtotalsImpl();
    }

    /**
     * Created lazily; the subclass starts its delta requests on this control and reads the
     * subtotal definitions from the document definition.
     */
    RWSubtotalsImpl getSubtotalsImpl() {
        final RWControlImpl ctl = this;
        if (this.subtotals == null) {

            this.subtotals = new RWSubtotalsImpl() {

                RWDelta stratDelta(int reqId) {
                    return ctl.startDelta(reqId);
                }

                RWSubtotalDefinitionsImpl getDefinitions() {
                    return ctl.getRwDefImpl().getSubtotalDefinitions();
                }

            };

        }

        return this.subtotals;
    }

    public boolean canUseSubtotals() {
        return true;
    }

    /**
     * A control-level mode wins. Without links, the document default is used. Otherwise the linked
     * modes are combined: [0, 0] gives 0, [1, 0] gives -1 (mixed), and [1] or any other mode gives
     * 1.
     */
    public int getDataFilterMode() {
        int modeFromCtl = getDataFilterModeFromControl();
        if (modeFromCtl != -1)
            return modeFromCtl;

        if (this.links.isEmpty())
            return getDefaultDataFilterModeFromDoc();

        boolean useNoTables = false;
        boolean useCurTables = false;
        // The loop stops early once both 0 and 1 have been seen, because the result is then fixed
        // at -1.
        for (int i = 0; i < this.links.size() && !(useNoTables && useCurTables); i++) {
            GbLink link = (GbLink) this.links.get(i);
            switch (link.cgb.getDataFilterMode()) {
            case 0:
                useNoTables = true;
                break;
            case 1:
                useCurTables = true;
                break;
            }
        }

        if (useNoTables && useCurTables)
            return -1;
        else if (useNoTables)
            return 0;
        else
            return 1;
    }

    /**
     * -1 is ignored; any other value is stored and pushed to every linked group-by control.
     */
    public void setDataFilterMode(int dataFilterMode) {
        if (dataFilterMode == -1)
            return;

        this.explicitlySetDataFilterMode = dataFilterMode;

        for (int i = 0; i < this.links.size(); i++) {
            GbLink link = (GbLink) this.links.get(i);
            RWControlGroupByImpl cgb = link.cgb;
            cgb.setDataFilterMode(dataFilterMode);
        }
    }

    /**
     * Returns -1 when neither the control nor the source decides the mode, unless forceResolve
     * asks for the document default.
     */
    protected int getDataFilterModeForNewTarget(boolean forceResolve) {
        int mode = getDataFilterModeFromControl();
        if (mode == -1 && forceResolve) {
            mode = getDefaultDataFilterModeFromDoc();
        }

        return mode;
    }

    /**
     * Source type 4 forces mode 1, and any other non-null type except 12 forces 0. For type 12 or
     * no source, the explicit setting applies, else -1.
     */
    private int getDataFilterModeFromControl() {

        WebObjectInfo source = getSourceImpl();
        if (source != null && source.getType() == 4) {
            return 1;
        }

        if (source != null && source.getType() != 12) {
            return 0;
        }

        if (this.explicitlySetDataFilterMode != -1)
            return this.explicitlySetDataFilterMode;
        else
            return -1;
    }

    /**
     * Reads SelectorBehavior from the document's RWDocumentProperties; if the lookup throws, the
     * mode defaults to 1.
     */
    private int getDefaultDataFilterModeFromDoc() {
        String value = null;
        try {
            value = getRwDefImpl().getRwInstanceImpl().getDocumentProperties()
                    .getItemByName("RWDocumentProperties").getItemByName("SelectorBehavior").getValue();

        } catch (WebObjectsException e) {
            // use default when the value is not found
            return 1;

        } catch (IllegalArgumentException e) {
            // use default when the value is not found
            return 1;

        }
        return Integer.valueOf(value).intValue();

    }

    public boolean isInList() throws WebObjectsException {
        RWFormatImpl fmt = this.getParentImpl().getFormatImpl();
        // The Include property of FormattingSelector holds the polarity and defaults to true when
        // unset.
        return fmt.getBoolValue(PS_FORMATTING_SELECTOR_NAME, P_IS_IN_LIST_NAME, true /* default value for isIn list */);
    }


    public void setIsInList(boolean list) throws WebObjectsException {

        // Nothing happens when the polarity is unchanged, so no delta is sent.
        if (list != isInList()) {
            RWFormatImpl fmt = this.getParentImpl().getFormatImpl();
            RWFormatDefImpl fmtDef = (RWFormatDefImpl) fmt.getDefImpl();
            // Need to generate property if it does not exist
            if (fmtDef.getPropDefImpl(PS_FORMATTING_SELECTOR_NAME, P_IS_IN_LIST_NAME) == null) {
                WebPropertyGroupImpl pg = fmtDef.getPropertySetsImpl();
                WebPropertySetImpl ps = pg.getItemByNameInternal(PS_FORMATTING_SELECTOR_NAME);
                if (ps == null) {
                    ps = new RWFormatPropertyGroupDefImpl.RWFormatPropertySetDefImpl(fmt.factory,
                            PS_FORMATTING_SELECTOR_ID, pg);
                    pg.add(ps);
                }

                WebFormatPropertyDefImpl pr = new RWFormatPropertyDefImpl(ps.factory, ps);
                pr.setName(P_IS_IN_LIST_NAME);
                pr.setIDImpl(P_IS_IN_LIST_ID);
                pr.setTypeImpl(11);
                pr.setDefaultValueImpl("-1");
                pr.setUseDefaultImpl(true);
                ps.add(pr);

            }

            fmt.setValue(PS_FORMATTING_SELECTOR_NAME, P_IS_IN_LIST_NAME, list);

            RWDelta delta = getRwDefImpl().getDelta();
            // Request 100 identifies the control by its tree type, node key and control key.
            delta.startDelta(100);
            delta.addValueTag("rw_tree_type", this.getParentImpl().getTreeType());
            delta.addValueTag("rw_node_key", this.getParentImpl().getControlNodeKey());
            delta.addValueTag("rw_control_key", this.getKey());
            delta.endDelta();

        }
    }

    /**
     * Sends request 63 with the given elements; if the polarity cannot be read, in-list (true) is
     * assumed.
     */
    void generateSetCurrentElementsDelta(List elements) {
        RWDelta delta = startDelta(63);

        boolean isIn = true;
        try {
            isIn = isInList();
        } catch (WebObjectsException e) {

        }

        setCurrentElementsOnDelta(delta, elements, isIn);
    }

    /**
     * The "nin" tag is added only for not-in-list. The delta must already be started, because this
     * method ends it.
     */
    static void setCurrentElementsOnDelta(RWDelta delta, List elements, boolean isIn) {
        if (!isIn)
            delta.addValueTag("nin", "1");

        addElementsToDelta(delta, elements);
        delta.endDelta();

    }

    public void setMetricConditionalityType(int metricCondType) throws WebObjectsException, IllegalArgumentException {

        RWFormatImpl fmt = this.getParentImpl().getFormatImpl();

        int condType = fmt.getIntValue(PS_FORMATTING_SELECTOR_NAME, P_METRIC_CONDITIONALITY_TYPE, 0);

        // The value is written and setUnsetStatus(1, 1) is called only when the type changes; an
        // unset value reads as 0.
        if (condType != metricCondType) {
            fmt.setValue(PS_FORMATTING_SELECTOR_NAME, P_METRIC_CONDITIONALITY_TYPE, metricCondType);
            setUnsetStatus(1, 1);
        }

    }

    public int getMetricConditionalityType() {
        RWFormatImpl fmt;
        try {
            fmt = this.getParentImpl().getFormatImpl();

            // A WebObjectsException is rethrown unchecked, so callers see no checked exception
            // here.
            return fmt.getIntValue(PS_FORMATTING_SELECTOR_NAME, P_METRIC_CONDITIONALITY_TYPE, 0);

        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }

    }

    public String getControlAttributeFormsDelimiter() {
        return formDelimiter;
    }

    /**
     * The field is updated before request 116 is sent, so the getter reflects the change even
     * though the delta has not been applied.
     */
    public void setControlAttributeFormsDelimiter(String delim) throws WebObjectsException {
        this.formDelimiter = delim;
        RWDelta delta = startDelta(116);
        setControlAttributeFormsDelimiterOnDelta(delta, delim);
    }

    public int getControlAttributeFormsDisplayType() {
        return formDisplayType;
    }

    public void setControlAttributeFormsDisplayType(int displayType) throws WebObjectsException {
        this.formDisplayType = displayType;
        RWDelta delta = this.startDelta(117);
        setControlAttributeFormsDisplayTypeOnDelta(delta, displayType);
    }

    public WebAttributeForms getControlAttributeForms() {
        return forms;
    }

    /**
     * The forms are replaced in list order, and request 118 carries their IDs in that same order.
     */
    public void setControlAttributeForms(List<WebAttributeForm> formsList) throws WebObjectsException {
        forms.clear();

        List<String> ids = new ArrayList<String>();

        for (WebAttributeForm form : formsList) {
            forms.add(form);
            ids.add(form.getID());
        }

        RWDelta delta = startDelta(118);
        setControlAttributeFormsOnDelta(delta, ids);

    }


    public WebSorts getSorts() {
        return sorts;
    }

    /**
     * These helpers add their tags and end a delta the caller has already started.
     */
    static void setControlAttributeFormsDelimiterOnDelta(RWDelta delta, String delim) {

        delta.addValueTag("attribute_form_delimiter", delim);
        delta.endDelta();
    }

    static void setControlAttributeFormsOnDelta(RWDelta delta, List<String> ids) throws WebObjectsException {

        delta.addChild("form_ids");
        for (String id : ids) {
            delta.addValueTag("form_id", id);
        }
        delta.endDelta();
    }

    static void setControlAttributeFormsDisplayTypeOnDelta(RWDelta delta, int displayTyoe) throws WebObjectsException {
        delta.addValueTag("attribute_form_display_option", displayTyoe);
        delta.endDelta();
    }

    /**
     * Parses the control's body. Depth-1 children go to sorts, subtotals or the data-source
     * capture. Elements nested in rwso set the source and the forms, and they never reach the
     * parent handler.
     */
    class ElementCtlHandler extends RWSelectorControlImpl.SelectorCtlHandler {

        private boolean inRwSource;
        private StringBuffer sb;
        private SAXXMLStringDumper sDumper;

        ElementCtlHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
            super(parser, oiMap);
        }

        public void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts)
                throws SAXException {
            if (depth == 1) {
                if ("sorts".equals(localName)) {
                    sorts.handleSorts(parser, _oiMap);
                } else if ("rwso".equals(localName)) {
                    inRwSource = true;
                    return;
                } else {
                    inRwSource = false;
                }

                if ("rwsbs".equals(localName)) {
                    getSubtotalsImpl().handleRwsbs(parser, atts);
                }

                if ("dsrcs".equals(localName)) {
                    // The dsrcs start tag is rebuilt from its attributes, written without
                    // escaping. Its content is then captured by a string dumper pushed onto the
                    // parser until the matching end tag.
                    sb = new StringBuffer(1024);
                    sb.append("<dsrcs ");
                    for (int i = 0; i < atts.getLength(); i++) {
                        sb.append(atts.getLocalName(i) + "=\"");
                        sb.append(atts.getValue(i) + "\" ");
                    }

                    sb.append(">");

                    sDumper = new SAXXMLStringDumper();
                    parser.pushContentHandler(sDumper);

                }

            } else if (inRwSource) {
                if ("at".equals(localName) || "f".equals(localName) || "con".equals(localName)
                        || "mt".equals(localName)) {
                    // The source is resolved by the rfd attribute among oiMap's dependents;
                    // without rfd, the source is unchanged.
                    String id = atts.getStrValue("rfd", null);
                    if (id != null) {
                        sourceObject = _oiMap.getDependent(id);
                    }
                } else if ("attribute_forms".equals(localName)) {
                    forms.handleLongEmbedded(parser, _oiMap);
                }

                return;
            }

            super.doStartElement(namespaceURI, localName, qName, atts);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
            if ("attribute_form_delimiter".equals(localName)) {
                formDelimiter = getText();
            } else if ("attribute_form_display_option".equals(localName)) {
                // The display option is parsed as a decimal int only when the element has text.
                if (getText() != null)
                    formDisplayType = Integer.parseInt(getText());
            } else if (depth == 1 && "dsrcs".equals(localName)) {
                // The captured content and the closing tag complete dataSourcesXML, and the
                // buffers are released for the next dsrcs element.
                if (sDumper != null) {
                    sb.append(sDumper.getString());
                    sb.append("</dsrcs>");
                    dataSourcesXML = sb.toString();
                    sDumper = null;
                    sb = null;
                }

            }

            super.doEndElement(namespaceURI, localName, qName);
        }
    }

    /**
     * Both accessors rebuild the list on each call; an index out of range throws from
     * ArrayList.get.
     */
    public int getDDICTargetCount() {
        return getDDICTargets().size();
    }

    public RWTransactionSelector getDDICTarget(int index) {
        return getDDICTargets().get(index);
    }

    /**
     * The data import columns this selector targets: the target keys that name the transaction
     * selector of a grid column rather than a unit, in the order of the targets.
     */
    private List<RWTransactionSelector> getDDICTargets() {
        List<RWTransactionSelector> result = new ArrayList<RWTransactionSelector>();
        String[] keys = getGroupByTargetKeys();
        if (keys == null || keys.length == 0) {
            return result;
        }
        // Selectors from every grid found by type 52 are keyed by their key, with later duplicates
        // replacing earlier ones; target keys without a selector are skipped. Example: keys [k1,
        // k2] with only k2 matching gives a one-element list.
        final Map<String, RWTransactionSelector> selectorsByKey = new HashMap<String, RWTransactionSelector>();
        RWDICVisitor collector = new RWDICVisitor() {
            public void onDIC(RWGridGraphDef gridDef, WebTemplateMetric metric, RWTransactionSelector selector) {
                selectorsByKey.put(selector.getKey(), selector);
            }

            public void onDIC(RWGridGraphDef gridDef, WebTemplateUnit unit, WebTemplateAttribute attribute,
                    WebAttributeForm form, RWTransactionSelector selector) {
                selectorsByKey.put(selector.getKey(), selector);
            }
        };
        RWUnitDef[] grids = getRwDefImpl().findUnitsByType(52);
        for (int i = 0; i < grids.length; i++) {
            ((RWGridGraphDef) grids[i]).iterateDIC(collector);
        }
        for (int i = 0; i < keys.length; i++) {
            RWTransactionSelector selector = selectorsByKey.get(keys[i]);
            if (selector != null) {
                result.add(selector);
            }
        }
        return result;
    }

    /**
     * The name the selector's source goes by in the document: its alias in the working set of the
     * first data set that holds it, else its own name; null without a source.
     */
    public String getAlias() {
        if (sourceObject == null) {
            return null;
        }
        try {
            RWDataSets dataSets = getRwDefImpl().getDataSets();
            for (int i = 0; i < dataSets.size(); i++) {
                WebWorkingSet workingSet = dataSets.get(i).getWorkingSet();
                WebFolder objects = workingSet.getWorkingSetObjects();
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j).getID().equals(sourceObject.getID())) {
                        String alias = workingSet.getAlias(objects.get(j));
                        // A null or empty alias does not end the search, so a later data set's
                        // alias can still be returned.
                        if (alias != null && alias.length() > 0) {
                            return alias;
                        }
                    }
                }
            }
        } catch (MSTRCheckedException e) {
            throw new MSTRUncheckedException(e);
        }
        return sourceObject.getName();
    }
}
