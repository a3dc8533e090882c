package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Manipulator for report/document (RW) instances. Collects deltas and applies them through document rebuilds.
 */
class RWManipulationImpl extends WebResultSetManipulationImpl implements RWManipulation
{
    private static final String CLASSNAME = RWManipulationImpl.class.getName();
    private RWInstanceImpl rwInstance;

    private String deltaXml;
    private static final String TAG_MANIPULATIONS = "rw_manipulations";

    private RWDelta manipulatorDelta;

    RWManipulationImpl(WebObjectsFactory factory, RWInstanceImpl rwInstance)
    {
        super(factory, rwInstance);
        this.rwInstance = rwInstance;
        setExecutionFlags(4);
    }

    RWInstanceImpl getInstanceImpl()
    {
        return this.rwInstance;
    }

    RWInstanceImpl applyChanges(RWSettings settings)
            throws WebObjectsException
    {
        // The clipboard is told first so it can fold its pending cut/paste work into the
        // definition delta before that delta is read.
        RWDefinitionImpl definitionImpl = this.rwInstance.getDefinitionImpl();
        if (definitionImpl != null && definitionImpl.getClipboardImpl() != null)
        {
            definitionImpl.getClipboardImpl().onApplyChanges();
        }

        // The combined delta is kept so getLastDelta can return what was sent; building it also
        // clears the definition's pending delta state as getDeltaXML(false) arranges.
        this.deltaXml = this.getDeltaXML();

        int executionFlags = settings.getExecutionFlags();

        int resultFlags = settings.getResultFlags();

        IntWrapper historyEntry = new IntWrapper();

        IDSSXMLDocumentServer ds = WebUtils.getDocumentServer();
        String context = "";
        StringWrapper result = new StringWrapper();

        String sessionID = this.rwInstance.getFactory().getIServerSession().getSessionID();
        try
        {
            // An empty delta skips the server call entirely, so applying with no pending changes
            // only resets the instance.
            if ((this.deltaXml != null) && (this.deltaXml.length() > 0))
            {
                ds.ReBuildDocument(sessionID, this.rwInstance.getMessageID(), executionFlags, resultFlags,
                        this.deltaXml, -1, context, getInstanceImpl().getExtParamsForRebuild(), result, historyEntry);
            }
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        finally
        {
            // The instance is reset with whatever the rebuild returned even when the call failed
            // or no delta was sent; with no rebuild the result string is whatever an unset wrapper
            // holds.
            this.rwInstance.resetAfterRebuild(result.getString());
        }
        return this.rwInstance;
    }

    /**
     * Applies all currently held manipulator changes to this Report's or Document's data source.
     */
    public RWInstance applyChanges()
            throws WebObjectsException
    {
        final String methodName = "applyChanges";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, methodName);
        }
        try
        {
            return this.rwInstance = applyChanges(getInstanceImpl().getResultSettings());
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, methodName, this.rwInstance);
            }
        }
    }

    /**
     * Marks the instance so the changes are applied even with no deltas, then applies them; a
     * failure is rethrown unchecked.
     */
    public RWInstance forceApplyChanges()
    {
        getInstanceImpl().forceApplyChanges();
        try
        {
            return applyChanges();
        }
        catch (WebObjectsException e)
        {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Apply just the execution flags from the passed in settings. All other settings are ignored.
     * Used to optimize the rebuild if all we want to do is execute the report or document.
     * 
     * @param settings
     * @throws WebObjectsException
     */
    RWInstance applyExecutionFlagsChange(RWSettings settings)
            throws WebObjectsException
    {
        int executionFlags = settings.getExecutionFlags();
        int resultFlags = settings.getResultFlags();
        IntWrapper historyEntry = new IntWrapper();
        IDSSXMLDocumentServer ds = WebUtils.getDocumentServer();
        String context = "";
        StringWrapper result = new StringWrapper();
        String sessionID = this.rwInstance.getFactory().getIServerSession().getSessionID();
        try
        {
            // An empty delta string asks the server to re-execute with the new flags without
            // applying any manipulation.
            ds.ReBuildDocument(sessionID, this.rwInstance.getMessageID(), executionFlags, resultFlags,
                    "", -1, context, getInstanceImpl().getExtParamsForRebuild(), result, historyEntry);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        // Unlike applyChanges, the reset happens only after a successful call; a server failure
        // leaves the instance as it was.
        this.rwInstance.resetAfterRebuild(result.getString());
        return this.rwInstance;
    }

    /**
     * Undoes all modifications held by the Manipulator.
     */
    public void discardChanges()
    {
        // Building with queryOK true is done only for its side effect of consuming the pending
        // deltas; the returned XML is dropped.
        getDeltaXML(true);
        if (getInstanceImpl().getDefinitionImpl() != null)
            getInstanceImpl().getDefinitionImpl().getDelta().reset();
    }

    /**
     * Always returns false.
     */
    public boolean requiresNewInstance()
            throws WebObjectsException
    {
        return false;
    }

    /**
     * Retrieves a String containing all XML deltas of this Manipulator object.
     */
    public String getDeltaXML()
    {
        return getDeltaXML(false);
    }

    /**
     * Return true if any manipulation deltas
     * 
     * @return boolean
     */
    boolean hasDeltas()
    {
        return ((this.manipulatorDelta != null) && (this.manipulatorDelta.hasDeltas()));
    }

    /**
     * Wraps definition, instance and manipulator deltas, in that order, in one rw_manipulations
     * element; returns the empty string when all three are empty, never null.
     */
    String getDeltaXML(boolean queryOK)
    {
        String result = "";

        RWDefinitionImpl definitionImpl = this.rwInstance.getDefinitionImpl();

        StringBuffer defDelta = new StringBuffer();

        if (definitionImpl != null)
        {
            defDelta = definitionImpl.getDeltaXmlBuf(queryOK);
        }

        StringBuffer instDelta = this.rwInstance.getDeltaXmlBuf();

        StringBuffer manipulatorDeltaBuf = null;
        int manipulatorLength = 0;

        if (this.manipulatorDelta != null)
        {
            manipulatorDeltaBuf = this.manipulatorDelta.getBuffer();
            manipulatorLength = manipulatorDeltaBuf.length();
        }

        // An empty wrapper is never produced; applyChanges relies on the empty string to skip the
        // rebuild.
        if ((defDelta.length() > 0) || (instDelta.length() > 0) || (manipulatorLength > 0))
        {
            // Capacity covers the three parts plus the opening and closing tag names and their
            // brackets, so the buffer needs no growth.
            StringBuffer deltaBuffer = new StringBuffer(defDelta.length() + instDelta.length()
                    + manipulatorLength + TAG_MANIPULATIONS.length() * 2 + 10);
            deltaBuffer.append('<').append(TAG_MANIPULATIONS).append('>');
            deltaBuffer.append(defDelta);
            deltaBuffer.append(instDelta);

            if (manipulatorDeltaBuf != null)
                deltaBuffer.append(manipulatorDeltaBuf);

            deltaBuffer.append("</").append(TAG_MANIPULATIONS).append('>');
            result = deltaBuffer.toString();
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaXML", "Property value", result);
        }
        return result;
    }

    /**
     * Creates a derived metric and adds it to the report at the unitKey position.
     * 
     * @param unitKey
     *            The identification associated with the Metrics to modify.
     * 
     * @param formula
     *            The formula of the derived metric.
     * 
     * @param position
     *            The position at which to place the derived metric.
     * 
     * @param derivedMetricName
     *            The name of the derived metric.
     * 
     * @return RWInstance Newly manipulated RWInstance.
     */
    public RWInstance addDerivedMetricToTemplate(String unitKey, String formula, int position,
            String derivedMetricName) throws WebObjectsException
    {
        return addDerivedMetricToTemplate(unitKey, formula, position, derivedMetricName, null);
    }

    /**
     * Creates a derived metric and adds it to the report at the unitKey position.
     * 
     * @param unitKey
     *            The identification associated with the Metrics to modify.
     * 
     * @param formula
     *            The formula of the derived metric.
     * 
     * @param position
     *            The position at which to place the derived metric.
     * 
     * @param derivedMetricName
     *            The name of the derived metric.
     * 
     * @param aggregateFromBase
     *            Set the optional aggregateFromBase property. When NULL, the property is not added to the delta at all.
     * 
     * @return RWInstance Newly manipulated RWInstance.
     */
    public RWInstance addDerivedMetricToTemplate(String unitKey, String formula, int position,
            String derivedMetricName, Boolean aggregateFromBase) throws WebObjectsException
    {
        RWInstance result = null;

        final String CALLED_METHOD_NAME = "addDerivedMetricToTemplate";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, CALLED_METHOD_NAME, new Object[]
            { unitKey, formula, String.valueOf(position), derivedMetricName });
        }
        try
        {
            int methodCode;
            WebXMLBuilder xb = new WebXMLBuilder();

            methodCode = 17;

            xb.addChild("report_manipulation");

            xb.addChild("report_manipulation_method");

            xb.addText(String.valueOf(methodCode));

            xb.closeElement();

            xb.addChild("derived_metric_formula");
            xb.addText(formula);
            xb.closeElement();

            // Optional property: when null, it is not added to the delta at all.
            if (aggregateFromBase != null)
            {
                xb.addChild("aggregate_from_base");
                xb.addText(String.valueOf(WebUtils.convertBooleanToInt(aggregateFromBase.booleanValue())));
                xb.closeElement();
            }

            // derivedMetricName must not be null; an empty name omits the name tag.
            if (derivedMetricName.length() > 0)
            {
                xb.addChild("name");
                xb.addText(derivedMetricName);
                xb.closeElement();
            }

            xb.addChild("unit_position");
            xb.addText(String.valueOf(position));
            xb.closeElement();

            xb.closeElements("report_manipulation", true);

            // The delta goes to the grid's template delta, not the manipulator delta, so it is
            // picked up through the instance delta at apply time.
            RWGridGraphDefImpl gridGraphDef = (RWGridGraphDefImpl) getDefinition().findUnitImpl(unitKey);
            ((WebTemplateImpl) gridGraphDef.getViewInstance().getTemplate()).getTemplateDelta()
                    .appendStr(xb.getBuffer());

            result = applyChanges();
            return result;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, CALLED_METHOD_NAME, result);
            }
        }
    }

    /**
     * Creates a derived metric in the specified data set.
     * 
     * @param dataSetID
     *            ID of the data set to modify.
     * 
     * @param formula
     *            The formula of the derived metric.
     * 
     * @param derivedMetricName
     *            The name of the derived metric.
     * 
     * @param aggregateFromBase
     *            Set to false if the derived metric will always be aggregated at the defined level.
     * 
     * @return RWInstance Newly manipulated RWInstance.
     */
    public RWInstance addDerivedMetricToDataSet(String dataSetID, String formula, String derivedMetricName,
            boolean aggregateFromBase) throws WebObjectsException
    {
        RWInstance result = null;
        final String CALLED_METHOD_NAME = "addDerivedMetricToDataSet";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, CALLED_METHOD_NAME, new Object[]
            { dataSetID, formula, derivedMetricName });
        }
        try
        {
            RWDataSet ds = getDefinition().getDataSetsImpl().getByKey(dataSetID);
            // Validated before anything is written so a bad ID leaves no half-built delta.
            if (ds == null)
            {
                throw new IllegalArgumentException("Wrong data set ID " + dataSetID);
            }
            RWDelta delta = getMyDelta();
            delta.startDelta(40);
            delta.addValueTag("rw_data_set_id", dataSetID);
            delta.addValueTag("rw_data_set_type", ds.getSourceObject().getType());
            delta.addValueTag("derived_metric_formula", formula);
            delta.addValueTag("name", derivedMetricName);
            delta.addValueTag("aggregate_from_base", aggregateFromBase ? "1" : "0");
            delta.endDelta();
            result = applyChanges();
            return result;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, CALLED_METHOD_NAME, result);
            }
        }
    }

    public RWInstance changeDerivedMetric(String derivedMetricKey, String ownerDataSet, String formula,
            String derivedMetricName) throws WebObjectsException
    {
        RWInstance result = null;
        final String CALLED_METHOD_NAME = "changeDerivedMetric";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, CALLED_METHOD_NAME, new Object[]
            { derivedMetricKey, ownerDataSet, formula, derivedMetricName });
        }
        try
        {
            RWDataSet dataSet;
            if (!StringUtils.isEmpty(ownerDataSet))
            {
                dataSet = getDefinition().getDataSets().getByKey(ownerDataSet);
                if (dataSet == null)
                {
                    throw new IllegalArgumentException("Data set ID '" + ownerDataSet
                            + "' does not correspond to any associated data " + "set");
                }
            }
            else
            {
                // With no owner data set given, the metric is looked up in the default data set.
                dataSet = getDefinition().getDataSets().getDefault();
            }
            RWUserMetric userMetric = dataSet.getUserMetrics().get(derivedMetricKey);
            if (userMetric == null)
            {
                throw new IllegalArgumentException("Could not find derived metric with key '" + derivedMetricKey
                        + "'");
            }
            // Empty formula or name leaves that property unchanged.
            if (!StringUtils.isEmpty(formula))
            {
                userMetric.setFormula(formula);
            }
            if (!StringUtils.isEmpty(derivedMetricName))
            {
                userMetric.setName(derivedMetricName);
            }
            result = applyChanges();
            return result;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, CALLED_METHOD_NAME, result);
            }
        }
    }

    /**
     * Adds the specified data set to the end of the data set list and does not set the default.
     * 
     * @param objectID
     *            ID of the data set to add.
     * 
     * @param objectType
     *            Type of the data set to add
     * 
     * @return RWInstance Newly manipulated RWInstance.
     */
    public RWInstance addDataSet(String objectID, int objectType) throws WebObjectsException
    {
        return addDataSet(objectID, objectType, false);
    }

    /**
     * Adds the specified data sets to the end of the data set list. A default is picked if the data set list is empty before adding datasets
     * 
     * @param objectID
     *            ID of the data set to add
     * 
     * @param objectType
     *            Type of the data set to add
     * 
     * @param makeDefault
     *            True, will make the dataset the default. The default node will have the new dataset on it.
     * 
     * @return RWInstance The resulting manipulated RWInstance
     */
    public RWInstance addDataSet(String[] objectID, int objectType, boolean makeDefault)
            throws WebObjectsException
    {
        RWInstance res = null;
        RWInstance appliedRes = null;
        // Remembered so the finally block can restore the flags after the per-data-set rebuilds
        // change them.
        int initialExecutionFlags = rwInstance.getResultSettings().getExecutionFlags();

        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addDataSet", new Object[]
                { objectID, String.valueOf(objectType) });
            }

            RWDefinitionImpl defn = getDefinition();
            int currDsCount = defn.getDataSetsImpl().size();

            // A single data set takes the ordinary path and is made default when the list was
            // empty.
            if (objectID.length == 1)
            {
                res = addDataSetImpl(objectID[0], objectType, (currDsCount == 0 || makeDefault), true);
            }
            else
            {
                // Check if data sets are legal to add
                for (int j = 0; j < objectID.length; j++)
                {
                    checkDataSet(objectID[j], objectType, defn);
                }

                RWDelta delta;
                // these deltas will be applied the way manipulation changes are applied normally
                for (int i = 0; i < objectID.length; i++)
                {
                    // deal with the definition
                    defn = getDefinition();
                    delta = defn.getDelta();
                    generateAddDatasetDelta(objectID[i], objectType, defn, delta);

                    // Only the first added data set can become the default.
                    if (i == 0 && (currDsCount == 0 || makeDefault))
                    {
                        // add dsid as default attribute to the default template node
                        defn.getDataSetsImpl().setDefaultDatasetProperty(objectID[i]);
                    }
                    // Each data set is applied by its own rebuild with an extra flag bit set, and
                    // the instance status is polled before the next one.
                    rwInstance.getResultSettings().setExecutionFlags(initialExecutionFlags | 0x20000);
                    res = applyChanges();

                    rwInstance.pollStatus();
                }
            }
            appliedRes = res;
        }
        finally
        {
            // If execution flags changed as a side effect of adding multiple datasets, rebuild the report
            // to put them back to the way they were.
            if (rwInstance.getResultSettings().getExecutionFlags() != initialExecutionFlags)
            {
                rwInstance.getResultSettings().setExecutionFlags(initialExecutionFlags);
                res = applyExecutionFlagsChange(rwInstance.getResultSettings());
            }

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addDataSet", res);
            }
        }

        // The result of the restoring rebuild is logged but the caller gets the result of the last
        // add.
        return appliedRes;
    }

    /**
     * Adds the specified data set to the end of the data set list
     * 
     * @param objectID
     *            ID of the data set to add
     * 
     * @param objectType
     *            Type of the data set to add
     * 
     * @param makeDefault
     *            True, will make the dataset the default. The default node will have the new dataset on it.
     * 
     * @return RWInstance The resulting manipulated RWInstance
     */
    public RWInstance addDataSet(String objectID, int objectType, boolean makeDefault) throws WebObjectsException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addDataSet", new Object[]
                { objectID, String.valueOf(objectType) });
            }
            addDataSetImpl(objectID, objectType, makeDefault, true);
            res = applyChanges();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addDataSet", res);
            }
        }
        return res;
    }

    /**
     * Adds the specified dataset and template to the grid or grid graph
     * 
     * @param objectID
     *            ID of the data set to add
     * @param objectType
     *            Type of the data set to add
     * @param key
     *            Key associated with the grid or graph to populate
     * @param populateOption
     *            Parameter used to indicate whether to populate all grid/graphs in the layout with the new dataset (template) or only the specified one.
     * @return RWInstance The resulting manipulated RWInstance
     */
    public RWInstance addDataSetAndTemplate(String objectID, int objectType, String key, int populateOption)
            throws WebObjectsException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addDataSetAndTemplate", new Object[]
                { objectID, String.valueOf(objectType), key, String.valueOf(populateOption) });
            }
            // Applying is postponed so the data set add and the template population go to the
            // server in one rebuild.
            addDataSetImpl(objectID, objectType, false, false); // postpone applying changes
            res = populateTemplateFromDataSet(objectID, objectType, key, populateOption); // apply changes
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addDataSetAndTemplate", res);
            }
        }
        return res;
    }

    /**
     * Adds the specified dataset to the grid or grid graph template
     * 
     * @param objectID
     *            ID of the data set to add
     * @param objectType
     *            Type of the data set to add
     * @param key
     *            Key associated with the grid or graph to populate
     * @param populateOption
     *            Parameter used to indicate whether to populate all grid/graphs in the layout with the new dataset (template) or only the specified one.
     * @return RWInstance The resulting manipulated RWInstance
     * @throws WebObjectsException
     */
    public RWInstance populateTemplateFromDataSet(String objectID, int objectType, String key, int populateOption)
            throws WebObjectsException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "populateTemplateFromDataSet", new Object[]
                { objectID, String.valueOf(objectType), key, String.valueOf(populateOption) });
            }
            RWGridGraphDefImpl gg = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            RWViewInstanceImpl vi = gg.getViewInstanceImpl();
            // An empty delta added with the template-replacement flag is sent ahead of the
            // populate delta.
            RWDelta removeTemplateDelta = new RWDelta();
            removeTemplateDelta.startDelta(0);
            vi.addDelta(removeTemplateDelta, true);
            RWDelta delta = gg.startDelta(80);
            delta.addValueTag("rw_template_node_populate_option", populateOption);
            delta.addValueTag("rw_data_set_id", objectID);
            delta.addValueTag("rw_data_set_type", objectType);
            delta.endDelta();
            res = applyChanges();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "populateTemplateFromDataSet", res);
            }
        }
        return res;
    }

    public RWInstance addDataSetImpl(String objectID, int objectType, boolean makeDefault, boolean doApply)
            throws WebObjectsException
    {
        RWInstance res = null;

        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addDataSetImpl", new Object[]
                { objectID, String.valueOf(objectType) });
            }

            RWDefinitionImpl defn = getDefinition();
            RWDelta delta;

            // Check if data set is legal to add
            checkDataSet(objectID, objectType, defn);

            delta = defn.getDelta();
            generateAddDatasetDelta(objectID, objectType, defn, delta);

            if (makeDefault)
            {
                // add dsid as default attribute to the default template node
                defn.getDataSetsImpl().setDefaultDatasetProperty(objectID);
            }

            if (doApply)
            {
                // apply the changes
                res = applyChanges();
            }
            else
            {
                res = rwInstance;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addDataSetImpl", res);
            }
        }

        return res;
    }

    private void generateAddDatasetDelta(String objectID, int objectType, RWDefinitionImpl defn, RWDelta delta)
    {
        delta.startDelta(1);
        delta.addValueTag("rw_data_set_id", objectID);
        delta.addValueTag("rw_data_set_type", objectType);
        // The group-by element source flag is set only when the definition holds exactly one data
        // set.
        delta.addValueTag("rw_group_by_element_source", (defn.getDataSets().size() == 1) ? "1" : "0");
        delta.addValueTag("rw_inner_join", "1");
        delta.endDelta();
    }

    private void checkDataSet(String objectID, int objectType, RWDefinitionImpl defn)
            throws WebObjectsException
    {
        WebObjectInfoImpl dataSetInfo = (WebObjectInfoImpl) defn.getFactory().getObjectSource().getObject(objectID,
                objectType);
        // Only objects of type 3 are accepted as data sets; anything else is rejected before a
        // delta is written.
        if (dataSetInfo.getType() != 3)
        {
            throw new IllegalArgumentException("Wrong data set object type " + dataSetInfo.getType());
        }
    }

    /**
     * Drill by grid or graph on selected elements
     * 
     * @param key
     *            grid/graph or tree key
     * @param elementIds
     *            A String array of element ids that correspond to the absolute position in the elements' collection. (Not the index in the current view).
     * @param template
     *            optional template used to override the template that is associated with the grid/graph
     * @return RWInstance this manipulated instance
     * @throws WebObjectsException
     */
    public RWInstance drill(String key, String[] elementIds, Map template) throws WebObjectsException
    {
        // With the preference on, the drill is queued as a manipulation delta and nothing is sent
        // until applyChanges; otherwise the server drills at once.
        if (useManipulatorForDrill())
        {
            Map drillParams = new HashMap();
            String xml = WebDrillPathImpl.getDrillXML(key, elementIds, template, null, factory, drillParams);
            generateDrillDelta(xml, (String) drillParams.get("rw_node_key"), (String) drillParams.get("rw_tree_type"), (String) drillParams.get("slice_id"));
            return this.rwInstance;
        }
        else
        {
            String drillXML = WebDrillPathImpl.getDrillXML(key, elementIds, template, null, factory);
            return doDrill(drillXML);
        }
    }

    /**
     * Drill on elements given a node key.
     * 
     * @param elementIds
     *            List of element ids of the element that belong to the node that are to be filtered on.
     * 
     * @param template
     *            The template that is to be used for the drilling operation path definition.
     * 
     * @param nodeKey
     *            The node key for whose elements are used for the drilling operation.
     * 
     * @return the manipulated instance
     * 
     * @throws WebObjectsException
     */
    public RWInstance filterOnSelections(String[] elementIds, Map template, String nodeKey)
            throws WebObjectsException
    {
        RWGridGraphDefImpl grid = (RWGridGraphDefImpl) rwInstance.getDefinition().findUnitAnywhere(nodeKey);
        String treeKey = grid.getTreeType();
        // The grid's tree type must be a numeric string, or parsing throws.
        String drillXML = WebDrillPathImpl.getFilterOnSelectionsXML(elementIds, template, nodeKey, Integer
                .parseInt(treeKey));
        if (useManipulatorForDrill())
        {
            String SLICE_ID = null;
            if (template != null && template.containsKey("slice_id"))
            {
                SLICE_ID = String.valueOf(template.get("slice_id"));
            }
            generateDrillDelta(drillXML, nodeKey, treeKey, SLICE_ID);
            return this.rwInstance;
        }
        else
        {
            return doDrill(drillXML);
        }
    }

    private RWInstance doDrill(String drillXML)
            throws WebObjectsException
    {
        StringWrapper drillResult = new StringWrapper();
        IDSSXMLDocumentServer ds = WebUtils.getDocumentServer();

        try
        {
            ds.Drill(this.factory.getIServerSession().getSessionID(), this.rwInstance.getMessageID(),
                    drillXML, -1, 1, drillResult);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }

        this.rwInstance.resetAfterDrill(drillResult.getString());
        return this.rwInstance;
    }

    private void generateDrillDelta(String drillXML, String nodeKey, String treeType, String SliceID)
    {
        RWDelta manipDelta = getMyDelta();
        manipDelta.startDelta(130);
        manipDelta.addValueTag("rw_tree_type", treeType);
        manipDelta.addValueTag("rw_node_key", nodeKey);
        if (!StringUtils.isEmpty(SliceID))
        {
            manipDelta.addValueTag("slice_id", SliceID);
        }
        manipDelta.addChild("drl");
        manipDelta.addAttribute("dopt", 1);
        manipDelta.addRawXML(drillXML);
        manipDelta.closeElement();
        manipDelta.endDelta();
    }

    public boolean useManipulatorForDrill()
    {
        try
        {
            String useRWManipulationForDrillVal = rwInstance.getUserPreferences().getValue(
                    "UseRWManipulationForDrill");
            // Only the value "1" enables manipulator drilling; a missing preference or a lookup
            // failure means the direct drill.
            return "1".equalsIgnoreCase(useRWManipulationForDrillVal);
        }
        catch (WebObjectsException webex)
        {
            return false;
        }
    }

    /**
     * Apply a style to a grid graph or panel using the style id.
     * 
     * @param key
     *            grid or graph key
     * @param styleId
     *            style id
     * @throws WebObjectsException
     * @throws WebReportValidationException
     */
    public RWInstance applyStyleByID(String key, String styleId) throws WebObjectsException, WebReportValidationException
    {
        final String METH_NAME = "applyStyleByID";
        Object res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, METH_NAME, new Object[]
                { key, styleId });
            }
            if (styleId == null || styleId.length() == 0)
            {
                IllegalArgumentException iae = new IllegalArgumentException("Style id is null or empty string.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, METH_NAME, "EXCEPTION", iae);
                throw iae;
            }
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            gridGraph.addApplyStyleDelta(styleId);
            this.rwInstance.forceApplyChanges();
            return this.rwInstance;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, METH_NAME, res);
            }
        }
    }

    /**
     * Remove unit from report.
     * 
     * @param unitKeyToRemove
     * @return removed unit
     */
    public RWUnitDef removeUnit(String unitKeyToRemove)
            throws WebObjectsException
    {
        RWDefinitionImpl definition = getDefinition();
        RWUnitDef target = definition.findUnit(unitKeyToRemove);
        if (target != null)
        {
            target.getParent().removeChildByKey(unitKeyToRemove);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "removeUnit", "Property value", new Object[]
            { unitKeyToRemove, target });
        }
        return target;
    }

    /**
     * Move unit to the specified section before the specified unit
     * 
     * @param unitKeyToMove
     *            key of the unit to be moved
     * @param targetSectionKey
     *            the section where the unit is to be moved to
     * @param beforeUnitKey
     *            null or empty indicate moving to the end;
     * @return moved unit
     */
    public RWUnitDef moveUnit(String unitKeyToMove, String targetSectionKey, String beforeUnitKey)
            throws WebObjectsException
    {
        RWDefinitionImpl definition = getDefinition();
        RWUnitDefImpl unitToMove = definition.findUnitImpl(unitKeyToMove);
        RWSectionDefImpl targetSectionDef = (RWSectionDefImpl) definition.findUnitImpl(targetSectionKey);

        return moveUnitImpl(unitToMove, targetSectionDef, beforeUnitKey);
    }

    RWUnitDefImpl moveUnitImpl(RWUnitDefImpl target, RWSectionDefImpl targetSection, String beforeUnitKey)
            throws WebObjectsException
    {
        RWSectionDefImpl originalSection = target.getParentImpl();
        // A unit moved into its own section changes nothing unless it is a panel whose position
        // really changes.
        if ((targetSection != originalSection) || (movingWithinParent(target, beforeUnitKey)))
        {
            target.getParentImpl().internalMoveChild(target.getKey(), targetSection, beforeUnitKey);
            target.generateMoveDelta(originalSection, targetSection);
        }
        return target;
    }

    /**
     * Checks whether a panel is being moved to a different place within its parent section.
     * Units other than panels never generate a delta when staying in the same parent.
     * 
     * @param unit
     * @param beforeUnitKey
     * @return true if we should generate a delta for this change
     */
    private boolean movingWithinParent(RWUnitDefImpl unit, String beforeUnitKey)
    {
        if (!(unit instanceof RWPanelDefImpl))
        {
            return false;
        }

        // Moving before the next sibling, or to the end when already last, keeps the same order,
        // so no delta is needed.
        RWUnitDef neighbour = unit.nextSibling();

        if (StringUtils.isEmpty(beforeUnitKey))
        {
            // move to the end of the parent, true if the unit is not already last
            return neighbour != null;
        }
        else
        {
            // moving ahead of another unit; true unless that unit is already our next sibling
            return (neighbour == null || !neighbour.getKey().equals(beforeUnitKey));
        }

    }

    /**
     * copy unit to the specified section before the specified unit
     * 
     * @param unitKeyToCopy
     *            key of the unit to be copied
     * @param newKeyOfCopy
     *            the new key to be assigned to the copied unit
     * @param targetSectionKey
     *            the section where the unit is to be copied to
     * @param beforeUnitKey
     *            null or empty indicate copying to the end;
     * @return copied unit
     */
    public RWUnitDef copyUnit(String unitKeyToCopy, String newKeyOfCopy, String targetSectionKey,
            String beforeUnitKey) throws WebObjectsException
    {
        RWDefinitionImpl definition = getDefinition();
        RWUnitDefImpl unitToCopy = definition.findUnitImpl(unitKeyToCopy);
        RWSectionDefImpl targetSectionDef = (RWSectionDefImpl) definition.findUnitImpl(targetSectionKey);

        return unitToCopy.copyUnitImpl(newKeyOfCopy, targetSectionDef, beforeUnitKey, false);
    }

    /**
     * Sets the ExecutionFlags.
     * 
     * @param executionFlags
     *            Execution Flags.
     */
    public void setExecutionFlags(int executionFlags)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", String
                    .valueOf(executionFlags));
        }
        this.executionFlags = executionFlags;
    }

    /**
     * Sets the result flags
     * 
     * @param resultFlags
     *            result flags
     */
    public void setResultFlags(int resultFlags)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setResultFlags", "Property value", String
                    .valueOf(resultFlags));
        }
        this.resultFlags = resultFlags;
    }

    /**
     * Copies selected objects into the clipboard of the definition.
     * 
     * @param keys
     *            Identifications associated with the objects to be copied to the clipboard.
     */
    public void copyToClipboard(String[] keys)
            throws WebObjectsException
    {
        getClipboardImpl().copy(keys, this);
    }

    /**
     * Cuts selected objects into the clipboard of the definition.
     * 
     * @param keys
     *            Identifications associated with the objects to be cut.
     */
    public void cutToClipboard(String[] keys)
            throws WebObjectsException
    {
        getClipboardImpl().cut(keys, this);
    }

    /**
     * Pastes the selected objects from clipboard to the specified target unit.
     * 
     * @param targetKey
     *            the key of the target unit into which to paste selected objects
     * @param keys
     *            Identifications associated with the objects in the clipboard to paste.
     * @return newly pasted units
     * @throws WebObjectsException
     */
    public RWUnitDef[] pasteFromClipboard(String targetKey, String[] keys)
            throws WebObjectsException
    {
        return getClipboardImpl().paste(targetKey, keys, this);
    }

    private RWClipboardImpl getClipboardImpl()
            throws WebObjectsException
    {
        return getDefinition().getClipboardImpl();
    }

    /**
     * add a new grid from the specified data in a template section
     * 
     * @param dataSetID
     *            the id of the dataset that the grid will use
     * @param key
     *            the key of the new grid
     * @param sectionKey
     *            the key of the section that the grid is to be placed in
     * @param name
     *            the new grid's name
     * @param left
     *            left position
     * @param top
     *            top position
     * @param width
     *            width size
     * @param height
     *            height size
     * @param zIndex
     *            zIndex of the placement
     * @param displayMode
     *            display mode, -1 leaves it unchanged
     * @return this modified instance
     * @throws WebObjectsException
     */
    public RWInstance addTemplateFromDataSet(String dataSetID, String key, String sectionKey, String name,
            String left, String top, String width, String height, String zIndex, int displayMode)
            throws WebObjectsException
    {
        return addTemplateFromDataSet(dataSetID, key, sectionKey, name, left, top, width, height, zIndex,
                displayMode, false, null);
    }

    /**
     * add a new grid from the specified data in a template section
     * 
     * @param dataSetID
     *            the id of the dataset that the grid will use
     * @param key
     *            the key of the new grid
     * @param sectionKey
     *            the key of the section that the grid is to be placed in
     * @param name
     *            the new grid's name
     * @param left
     *            left position
     * @param top
     *            top position
     * @param width
     *            width size
     * @param height
     *            height size
     * @param zIndex
     *            zIndex of the placement
     * @param displayMode
     *            display mode, -1 leaves it unchanged
     * @param linked
     *            True to create a linked grid. False creates a grid based on the template
     * @param styleId
     *            style to apply to the new grid, ignored if empty
     * @return this modified instance
     * @throws WebObjectsException
     */
    public RWInstance addTemplateFromDataSet(String dataSetID, String key, String sectionKey, String name,
            String left, String top, String width, String height, String zIndex, int displayMode,
            boolean linked, String styleId)
            throws WebObjectsException
    {
        return addTemplateFromDataSet(dataSetID, key, sectionKey, name, left, top, width, height, zIndex,
                displayMode, linked, styleId, false);
    }

    /**
     * add a new grid from the specified data in a template section
     * 
     * @param dataSetID
     *            the id of the dataset that the grid will use; cut to 32 characters
     * @param key
     *            the key of the new grid
     * @param sectionKey
     *            the key of the section that the grid is to be placed in
     * @param name
     *            the new grid's name
     * @param left
     *            left position
     * @param top
     *            top position
     * @param width
     *            width size
     * @param height
     *            height size
     * @param zIndex
     *            zIndex of the placement
     * @param displayMode
     *            display mode, -1 leaves it unchanged
     * @param linked
     *            True to create a linked grid. False creates a grid based on the template
     * @param styleId
     *            style to apply to the new grid, ignored if empty
     * @param flushFormat
     *            true to flush the format changes of the new grid before applying changes
     * @return this modified instance
     * @throws WebObjectsException
     */
    public RWInstance addTemplateFromDataSet(String dataSetID, String key, String sectionKey, String name,
            String left, String top, String width, String height, String zIndex, int displayMode,
            boolean linked, String styleId, boolean flushFormat) throws WebObjectsException
    {
        // Data set IDs longer than 32 characters are cut to the first 32 before lookup.
        if (dataSetID != null && dataSetID.length() > 32)
        {
            dataSetID = dataSetID.substring(0, 32);
        }
        RWDefinitionImpl defn = getDefinition();
        RWSectionDefImpl parent = (RWSectionDefImpl) defn.findUnitImpl(sectionKey);

        // The anonymous subclass picks the add action code sent for the new grid: 59 for a linked
        // grid, 39 otherwise.
        RWGridGraphDefImpl ggd = new RWGridGraphDefImpl(key, defn)
        {
            @Override
            int getAddActionCode()
            {
                if (linked)
                {
                    return 59;
                }
                return 39;
            }
        };

        // The grid is attached to the section before the data set lookup, so an unknown data set
        // ID throws with the grid already added to the in-memory section.
        parent.internalAddChild(ggd, null);
        RWDataSet impl = defn.getDataSets().getByKey(dataSetID);
        if (impl == null)
        {
            throw new IllegalArgumentException("The dataSetID provided is incorrect (" + dataSetID + ")");
        }
        ggd.internalSetDataSet(impl);
        ggd.onAdd();
        WebFormat format = ggd.getFormat();
        if (displayMode != -1)
        {
            ggd.setDisplayMode(displayMode);
        }
        format.setIfNotEmpty("FormattingAppearance", "Name", name);
        format.setIfNotEmpty("FormattingPosition", "Top", top);
        format.setIfNotEmpty("FormattingPosition", "Left", left);
        format.setIfNotEmpty("FormattingSize", "Width", width);
        format.setIfNotEmpty("FormattingSize", "Height", height);
        format.setIfNotEmpty("FormattingOrder", "ZIndex", zIndex);

        if (flushFormat)
        {
            ggd.flushFormatChanges(true);
        }

        // The style is sent as a report manipulation nested in the node delta, after the grid's
        // add and format deltas.
        if (StringUtils.isNotEmpty(styleId))
        {
            RWDelta delta = defn.getDelta().startDelta(19);
            delta.addValueTag("rw_tree_type", parent.getTreeType());
            delta.addValueTag("rw_node_key", key);
            delta.addChild("report_manipulation");
            delta.addValueTag("report_manipulation_method", String.valueOf(37));
            delta.addValueTag("style_id", styleId);
            delta.closeElement();
            delta.endDelta();
        }

        return applyChanges();
    }

    /**
     * Set the current element of a group by subscribing the keyObjectID and apply the changes.
     * 
     * @param key
     *            grid key or derived element key
     * @param keyObjectID
     *            attribute, form or derived element ID
     * @throws WebObjectsException
     */

    public RWInstance setCurrentGroupByElement(String key, String keyObjectID)
            throws WebObjectsException
    {
        return setCurrentGroupByElement(key, keyObjectID, true);
    }

    /**
     * Set the current element of a group by subscribing the keyObjectID.
     * 
     * @param key
     *            grid key or derived element key
     * @param keyObjectID
     *            attribute, form or derived element ID
     * @param doApply
     *            true to apply the changes, false to only add the delta
     * @throws WebObjectsException
     */
    public RWInstance setCurrentGroupByElement(String key, String keyObjectID, boolean doApply)
            throws WebObjectsException
    {
        return commonSetCurrentGroupBy("rw_tree_type", "1",
                "rw_node_key", key, keyObjectID,
                44, 0, doApply);

    }

    public RWInstance setCurrentGroupByElement(String key, String keyObjectID, int flags, boolean doApply)
            throws WebObjectsException
    {
        return commonSetCurrentGroupBy("rw_tree_type", "1",
                "rw_node_key", key, keyObjectID,
                44, flags, doApply);
    }

    public RWInstance setCurrentGroupByElementByUnitID(String keyObjectID, int keyObjectType, String dataSetID,
            boolean doApply) throws WebObjectsException
    {
        return commonSetCurrentGroupBy("unit_id", keyObjectID,
                "unit_type", String.valueOf(keyObjectType), dataSetID,
                98, 0, doApply);
    }

    /**
     * @param tagKey1
     * @param value1
     * @param tagKey2
     * @param value2
     * @param elementID
     * @param DELTA_CODE
     * @param flags
     * @param doApply
     * @return the instance, after applying changes if doApply is true
     * @throws WebObjectsException
     */
    private RWInstance commonSetCurrentGroupBy(String tagKey1, String value1, String tagKey2, String value2,
            String elementID, final int DELTA_CODE, int flags, boolean doApply)
            throws WebObjectsException
    {
        RWDelta delta = getMyDelta();
        delta.startDelta(DELTA_CODE);
        delta.addValueTag(tagKey1, value1);
        delta.addValueTag(tagKey2, value2);
        delta.addValueTag("element_status", 3);
        // Flags of zero or less are left out of the delta.
        if (flags > 0)
        {
            delta.addValueTag("flags", flags);
        }
        delta.addValueTag("element_id", elementID);
        delta.endDelta();

        // When rebuilding, the instance gets reset before the XML of the element
        // collections is processed, so the incremental fetch position is lost.
        // Mark the incremental fetch as unavailable.
        this.rwInstance.resetIncrFetchPosition();

        return (doApply) ? applyChanges() : this.rwInstance;
    }

    /**
     * Set the next or previous element of a group by as the current one and apply the changes.
     * 
     * @param direction
     *            indicates which element to fetch next or previous in the group by list
     * @throws WebObjectsException
     */
    public RWInstance setNextCurrentGroupByElement(int direction)
            throws WebObjectsException
    {
        RWDelta delta = getMyDelta();
        delta.startDelta(45);
        delta.addValueTag("rw_current_element_action", direction);
        delta.endDelta();

        return applyChanges();
    }

    /**
     * Get the definition that an instance is holding.
     * 
     * @return RWD definition
     * @throws WebObjectsException
     */
    private RWDefinitionImpl getDefinition()
            throws WebObjectsException
    {
        return (RWDefinitionImpl) this.rwInstance.getDefinition();
    }

    /**
     * Return last manip delta
     * 
     * @return String
     */
    String getLastDelta()
    {
        return this.deltaXml;
    }

    /**
     * Show or hide all thresholds of the metrics in a document grid or graph
     * 
     * @param key
     *            Key associated grid or Graph
     * @param showAll
     *            true to show, false to hide
     * @return RWInstance This manipulated RWInstance
     */

    public RWInstance showAllThresholds(String key, boolean showAll) throws WebObjectsException
    {
        final String METH_NAME = "showAllThresholds";
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, METH_NAME, new Object[]
                { key, String.valueOf(showAll) });
            }
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            WebTemplateImpl template = (WebTemplateImpl) gridGraph.getViewInstance().getTemplate();
            WebXMLBuilder xb = new WebXMLBuilder();
            WebTemplateMetrics templateMetrics = template.getTemplateMetrics();
            for (int i = 0; i < templateMetrics.size(); i++)
            {
                WebMetric metric;
                try
                {
                    metric = templateMetrics.get(i).getMetric();
                }
                catch (UnsupportedOperationException unsupportedOp)
                {
                    continue;
                }

                xb.addChild("report_manipulation");

                xb.addChild("report_manipulation_method");

                if (showAll)
                    xb.addText(String.valueOf(34));
                else
                    xb.addText(String.valueOf(35));

                xb.closeElement();

                xb.addChild("metric_id");
                xb.addText(metric.getID());
                xb.closeElement();

                xb.closeElement();

            }
            template.getTemplateDelta().appendStr(xb.getBuffer());

            res = applyChanges();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, METH_NAME, res);
            }
        }
        return res;
    }

    /**
     * Get a new percent to total metric. This new percent to total object is an unlinked calculation object.
     * 
     * @param key
     *            key associated with the grid or graph needing the new percent to total
     * @param incomingMetric
     *            Metric that this object will get its base metric from
     * @return percent to total metric unassociated percent to total metric
     * @exception IllegalArgumentException
     */
    public WebPercentToTotalMetric getNewPercentToTotalMetric(String key, WebMetric incomingMetric)
            throws IllegalArgumentException, WebObjectsException
    {
        WebPercentToTotalMetricImpl res = null;
        final String METH_NAME = "getNewPercentToTotalMetric";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, METH_NAME, "ENTRY", incomingMetric);
        }
        try
        {
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            res = new WebPercentToTotalMetricImpl(this.factory, incomingMetric, gridGraph
                    .getViewInstanceImpl());
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, METH_NAME, "RETURN", res);
            }
        }
    }

    /**
     * Get a new rank metric.
     * 
     * @param key
     *            key associated with the grid or graph
     * @param incomingMetric
     *            Metric that this object will get its base metric from
     * @return rank metric unassociated rank metric
     * @exception IllegalArgumentException
     */
    public WebRankMetric getNewRankMetric(String key, WebMetric incomingMetric)
            throws IllegalArgumentException, WebObjectsException
    {
        WebRankMetricImpl res = null;
        final String METH_NAME = "getNewRankMetric";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, METH_NAME, "ENTRY", incomingMetric);
        }
        try
        {
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            res = new WebRankMetricImpl(this.factory, incomingMetric, gridGraph.getViewInstanceImpl());
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, METH_NAME, "RETURN", res);
            }
        }

    }

    /**
     * Add a new percent to total metric to the grid
     * 
     * @param incomingPctToTotalMetric
     *            null not allowed
     * @return Instance This manipulated instance
     * @exception IllegalArgumentException
     */
    public RWInstance addPercentToTotalMetric(String keyOfGridOrGraph, WebPercentToTotalMetric incomingPctToTotalMetric)
            throws IllegalArgumentException, WebObjectsException
    {
        RWInstance res = null;
        final String METH_NAME = "addPercentToTotalMetric";
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, METH_NAME, new Object[]
                { incomingPctToTotalMetric });
            }

            if (incomingPctToTotalMetric == null)
            {
                IllegalArgumentException iae = new IllegalArgumentException(
                        "Cannot add a null percent to total metric.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, METH_NAME, "EXCEPTION", iae);
                throw iae;
            }
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(
                    keyOfGridOrGraph);
            gridGraph.addPercentToTotalMetricDelta(incomingPctToTotalMetric);
            res = applyChanges();
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, METH_NAME, res);
            }
        }
    }

    /**
     * Add a new Rank metric to the grid
     * 
     * @param key
     *            Grid or Graph key
     * @param incomingRankMetric
     *            null not allowed
     * @return Instance This manipulated instance
     * @exception IllegalArgumentException
     */
    public RWInstance addRankMetric(String key, WebRankMetric incomingRankMetric)
            throws IllegalArgumentException, WebObjectsException
    {
        RWInstance res = null;
        final String METH_NAME = "addRankMetric";
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, METH_NAME, new Object[]
                { incomingRankMetric });
            }

            if (incomingRankMetric == null)
            {
                IllegalArgumentException iae = new IllegalArgumentException("Cannot add a null rank metric.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, METH_NAME, "EXCEPTION", iae);
                throw iae;
            }
            RWGridGraphDefImpl gridGraph = (RWGridGraphDefImpl) getDefinition().findUnitImpl(key);
            gridGraph.addRankMetricDelta(incomingRankMetric);
            res = applyChanges();
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, METH_NAME, res);
            }
        }
    }

    /**
     * Refresh the report (gets the latest data from warehouse).
     * 
     * @param repromptFlow
     *            a boolean value which lets the apis know if the refresh function call is occurring as a result of a prompt re-answering sequence.
     */
    public RWInstance refresh(boolean repromptFlow)
            throws WebObjectsException
    {
        return refresh(repromptFlow, false);
    }

    public RWInstance refresh(boolean repromptFlow, boolean noCache) throws WebObjectsException
    {
        return refresh(repromptFlow, noCache, false);
    }

    public RWInstance refresh(String promptXml) throws WebObjectsException
    {
        boolean repromptFlow = true;
        boolean noCache = false;
        boolean updateResultset = false;

        return refresh(repromptFlow, noCache, updateResultset, promptXml);
    }

    public RWInstance refresh(boolean repromptFlow, boolean noCache, boolean updateResultset)
            throws WebObjectsException
    {
        return refresh(repromptFlow, noCache, updateResultset, null);
    }

    private RWInstance refresh(boolean repromptFlow, boolean noCache, boolean updateFlag, String XMLPromptDelta)
            throws WebObjectsException
    {
        RWInstance result = null;
        final String CALLED_METHOD_NAME = "refresh";

        try
        {
            boolean inputPrompt = true;

            // inputPrompt is false only for a plain refresh that neither skips the cache nor
            // updates the result set.
            if (!noCache && !updateFlag)
            {
                inputPrompt = false;
            }

            IntWrapper promptCountWrapper = new IntWrapper();
            String startAnsweredPrompts = "";
            String instanceID = this.rwInstance.getMessageID();
            String xmlPromptDelta = null;

            IDSSXMLDocumentServer ds = WebUtils.getDocumentServer();

            boolean checkPrompts = true;

            // If the XMLPromptDelta has a value then use it, otherwise read the answered prompts of the instance.
            if (!StringUtils.isEmpty(XMLPromptDelta))
            {
                checkPrompts = false;
                xmlPromptDelta = XMLPromptDelta;
            }

            if (checkPrompts)
            {
                try
                {
                    StringWrapper xmlWrapper = new StringWrapper();
                    if (ds.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), instanceID,
                            xmlWrapper, CommonDocumentSourceImpl.getPromptExtParams()))
                    {
                        startAnsweredPrompts = xmlWrapper.getString();
                    }
                }
                catch (Exception ingore)
                {
                    // Any failure is treated as having no answered prompts.
                    startAnsweredPrompts = "";
                }

                xmlPromptDelta = startAnsweredPrompts;

                // Reprompting reopens the answered prompts so the server asks for them again.
                if (repromptFlow && !StringUtils.isEmpty(startAnsweredPrompts))
                    xmlPromptDelta = reOpenPrompts(startAnsweredPrompts, this.rwInstance
                            .getMessageObject(false), promptCountWrapper);
            }

            // Use the ep in the rwinst object to set the executionFlags.
            WebIServerSessionImpl session = (WebIServerSessionImpl) this.factory.getIServerSession();
            // Adds 32768 to this manipulator's flags and keeps only the two bits 0x30000 from the
            // instance flags; for example own flags 4 with instance flags 0x20005 give 0x8004 |
            // 0x20000 = 0x28004.
            int execFlags = (this.executionFlags + 32768)
                    | (this.rwInstance.getResultSettings().getExecutionFlags() & 0x30000);

            // Reprompting or refreshing with cache allowed adds the prompt-related execution flags.
            if (repromptFlow || !inputPrompt)
            {
                execFlags = execFlags | 0x4000;

                if (repromptFlow)
                    execFlags = execFlags | 0x400000;
            }
            
            if (noCache)
            {
                execFlags = execFlags | 1;
            }

            WebXMLBuilder xb = new WebXMLBuilder();
            session.addWebServerExtParam(xb);

            // Construct the view settings part of the refresh
            String viewSettings = getViewSettings();

            try
            {
                IntWrapper historyEntry = new IntWrapper();
                ds.Refresh(this.factory.getIServerSession().getSessionID(), instanceID, execFlags, this.resultFlags,
                        xmlPromptDelta, viewSettings, xb.getBuffer().toString(), this.rwInstance.getStyleXSL(),
                        historyEntry);
            }
            catch (MSTRWebAPIException e)
            {
                throw new WebObjectsException(e);
            }

            // The instance is reset without a result string, unlike after a rebuild.
            this.rwInstance.resetAfterRebuild();

            this.rwInstance.isRefreshRepromptCalled = repromptFlow;

            return this.rwInstance;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, CALLED_METHOD_NAME, result);
            }
        }
    }

    /**
     * Gets view settings from the pending deltas, which are consumed.
     * 
     * @return an XML string, empty if there are no deltas
     */
    private String getViewSettings()
    {
        String vsr = "";

        String opFound = getDeltaXML(true);

        if (!StringUtils.isEmpty(opFound))
        {
            WebXMLBuilder vss = new WebXMLBuilder();
            vss.addChild("vss");
            vss.addChild("vpr");

            vss.addRawXML(opFound);

            vss.closeElements("vss", true);
            vsr = vss.getBuffer().toString();
        }

        return vsr;
    }

    /**
     * Populates prompts from the answer XML, reopens them and returns their XML.
     */
    private String reOpenPrompts(String promptAnswersXML, WebMessageImpl messageObj, IntWrapper promptCount) throws WebObjectsException
    {
        WebPromptsImpl prompts = new WebPromptsImpl(factory, messageObj);
        prompts.populate(promptAnswersXML);

        // This ensure that prompts that have passed empty will also send the
        // answers again.
        prompts.setClosed(false);

        promptCount.setInt(prompts.size());

        return prompts.getXML();
    }

    /**
     * Refresh the report (gets the latest data from warehouse).
     */
    public RWInstance refresh() throws WebObjectsException
    {
        return refresh(false);
    }

    /**
     * Sets the current elements of a selector control and applies the changes if requested.
     */
    public RWInstance setCurrentControlElements(String controlKey, List currentElements, boolean doApply)
            throws WebObjectsException
    {
        return setCurrentControlElements(controlKey, currentElements, true, doApply);
    }

    /**
     * Sets the current elements of a selector control. Keys containing the separator character are
     * handled as tree type, node key and control key.
     */
    public RWInstance setCurrentControlElements(String controlKey, List currentElements, boolean clearPrevious,
            boolean doApply)
            throws WebObjectsException
    {
        // A key holding the separator is a tree type, node key and control key triple; a plain key
        // names a control on the loaded definition.
        if (controlKey.indexOf("\u001e") > -1)
        {
            RWElementSelectorImpl.setCurrentElementsOnDelta(startControlManipulationDelta(controlKey,
                    63, doApply), currentElements, clearPrevious);
        }
        else
        {
            this.getDefinition().getControlImpl(controlKey).generateSetCurrentElementsDelta(currentElements);
        }
        return (doApply) ? applyChanges() : this.rwInstance;
    }

    /**
     * Apply action to the graph control
     * 
     * @param controlKey
     * @param sliceID
     * @param X
     * @param Y
     * @return RWInstance
     * @throws WebObjectsException
     */
    public RWInstance applyGraphControlAction(String controlKey, int sliceID, int X, int Y) throws WebObjectsException
    {
        if (controlKey.indexOf("\u001e") > -1)
        {
            // The key must hold at least two separated parts, or the array access throws.
            String[] keys = controlKey.split("\u001e");
            String treeType = keys[0];
            String nodeKey = keys[1];


            RWDelta delta = getMyDelta();
            delta.startDelta(75);
            delta.addValueTag("rw_tree_type", treeType);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addValueTag("slice_id", String.valueOf(sliceID));
            delta.addValueTag("x_coordinate", String.valueOf(X));
            delta.addValueTag("y_coordinate", String.valueOf(Y));
            delta.addValueTag("dots_per_inch", rwInstance.getDpiPreferenceValue());
            delta.endDelta();
        }
        else
        {
            RWGridGraphDefImpl grapher = (RWGridGraphDefImpl) this.getDefinition().findUnit(controlKey);
            if (grapher == null)
            {
                throw new IllegalArgumentException("Could not find grid graph object with key: " + controlKey);
            }
            grapher.generateControlActionDelta(sliceID, X, Y);
        }
        return applyChanges();
    }

    /**
     * Adds a make-tabular delta to the definition and applies the changes.
     * 
     * @return RWInstance the manipulated instance
     */
    public RWInstance makeTabular() throws WebObjectsException
    {
        RWDelta delta = getDefinition().getDelta();
        delta.startDelta(79);
        delta.endDelta();
        return applyChanges();
    }

    /**
     * Set the currently visible panel of a panel stack.
     * 
     * @param unitKey
     *        The key of the panel stack
     * 
     * @param panelKey
     *        The key of the panel
     */
    public void setCurrentPanel(String unitKey, String panelKey)
    {
        this.getInstanceImpl().getRWDeferredManipulatorImpl(true).setCurrentPanel(unitKey, panelKey);
    }

    /**
     * Set the display mode for a unit
     * 
     * @param unitKey
     *            The unit's key
     * 
     * @param displayMode
     *            The desired display mode.
     */
    public void setDisplayMode(String unitKey, int displayMode)
    {
        this.getInstanceImpl().getRWDeferredManipulatorImpl(true).setDisplayMode(unitKey, displayMode);
    }

    /**
     * Move, copy or add a copy of a template unit to a different location on the template
     * 
     * @param unitKey
     *            The key of the unit or template unit to be moved, copied or added
     * 
     * @param targetKey
     *            The key of the target template unit.
     * 
     * @param axis
     *            The axis on which the unit should be placed.
     * 
     * @param position
     *            The position on the axis where the unit should be located.
     * 
     * @param flags
     *            Unit move flags, 0 for none.
     */
    public void pivotTemplateUnit(String unitKey, String targetKey, int axis, int position, int flags)
    {
        this.getInstanceImpl().getRWDeferredManipulatorImpl(true).pivotTemplateUnit(unitKey, targetKey, axis,
                position, flags);
    }

    /**
     * Adds an attribute form to the template of a grid or graph.
     * 
     * @param parentID
     *        The key of the grid or graph associated with the template to which the attribute is added.
     * 
     * @param attributeID
     *        The ID of the attribute to be added to the template.
     * 
     * @param formID
     *        The ID of the form to be added to the template.
     * 
     * @param position
     *        The position at which the attribute is added.
     */
    public void addAttributeForm(String parentID, String attributeID, String formID, int position)
    {
        this.getInstanceImpl().getRWDeferredManipulatorImpl(true).addAttributeForm(parentID, attributeID, formID,
                position);
    }

    /**
     * Adds a metric to the template of a grid or graph.
     * 
     * @param parentID
     *        The key of the grid or graph associated with the template to which the metric is added.
     * 
     * @param metricID
     *        The ID of the metric to be added to the template.
     * 
     * @param formID
     *        The ID of the form.
     * 
     * @param axis
     *        Axis on which the metric is added.
     * 
     * @param position
     *        Position on the axis where the metric is placed.
     */
    public void addMetric(String parentID, String metricID, String formID, int axis, int position)
    {
        this.getInstanceImpl().getRWDeferredManipulatorImpl(true).addMetric(parentID, metricID, formID, axis,
                position);
    }

    /**
     * Add a new layout
     * 
     * @param layoutKey
     *            the new layout's key
     * @param beforeLayout
     *            key of the layout that the new one is placed relative to, ignored if empty
     * @param layoutName
     *            the new layout's name, ignored if empty
     * @return manipulated instance
     * @throws WebObjectsException
     */
    public RWInstance addLayout(String layoutKey, String beforeLayout, String layoutName) throws WebObjectsException
    {
        RWInstanceImpl res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addLayout", layoutKey);
            }

            RWDefinitionImpl defn = getDefinition();
            String dsID = null;

            int dsCount = defn.getDataSetsImpl().size();
            if (dsCount > 0)
            {
                // For a single-layout document the content section's default data set is
                // remembered so it can move onto the first layout after the new layout is added.
                if (!defn.isMultiLayout())
                {
                    // remember the default data set id of the content section
                    dsID = defn.getDataSetsImpl().getDefaultDatasetProperty(defn.getContentSection());
                }
            }

            RWDelta delta = defn.getDelta();
            delta.startDelta(50);
            delta.addValueTag("rwng", layoutKey);

            if (!StringUtils.isEmpty(beforeLayout))
            {
                // The server index is one more than the zero-based layout position.
                delta.addValueTag("index", getLayoutIndex(beforeLayout) + 1);
            }
            delta.endDelta();

            generateGenericSetCurLayoutDelta("rw_node_key", layoutKey);
            generateSetLayoutNameDelta(layoutKey, layoutName, delta);

            res = (RWInstanceImpl) applyChanges();
            // The current layout key is set on the instance after the rebuild, which would
            // otherwise not reflect the new layout.
            res.setCurrentLayoutKey(layoutKey);

            RWDefinitionImpl definitionImpl = (RWDefinitionImpl) res.getDefinition();
            RWDataSetsImpl dsDSI = definitionImpl.getDataSetsImpl();
            if (!StringUtils.isEmpty(dsID))
            {
                dsDSI.setDefaultDatasetProperty(definitionImpl.getLayout(0), dsID);
                // The content section default is cleared once the first layout carries it.
                dsDSI.setDefaultDatasetProperty(definitionImpl.getContentSection(), "");
            }
            if (dsDSI.size() > 0)
            {
                // the first dataset becomes the default of the current layout
                dsDSI.setDefaultDatasetProperty(definitionImpl.getCurrentLayout(), dsDSI.get(0).getSourceObject().getID());
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addLayout", res);
            }
        }
        return res;
    }

    private void generateSetLayoutNameDelta(String layoutKey, String layoutName, RWDelta delta)
    {
        if (StringUtils.isEmpty(layoutName))
        {
            return;
        }
        delta.startDelta(7);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", layoutKey);
        delta.addChild("rwfmt");
        delta.addChild("prs");
        delta.addAttribute("n", "FormattingAppearance");
        delta.addChild("pr");
        delta.addAttribute("pri", 1);
        delta.addAttribute("v", layoutName);
        delta.closeElement();
        delta.closeElement();
        delta.addChild("prs");
        delta.addAttribute("n", "FormattingView");
        delta.addChild("pr");
        delta.addAttribute("pri", 3);
        delta.addAttribute("v", layoutName);
        delta.closeElement();
        delta.closeElement();
        delta.closeElement();
        delta.endDelta();
    }

    private int getLayoutIndex(String key)
            throws WebObjectsException
    {
        RWDefinitionImpl defn = getDefinition();
        RWLayoutSectionDef layoutDef = null;
        int found = -1;
        int n = defn.getLayoutCount();
        for (int i = 0; i < n; i++)
        {
            layoutDef = defn.getLayout(i);
            if (key.equals(layoutDef.getKey()))
            {
                found = i;
                break;
            }
        }
        if (found == -1)
        {
            throw new IllegalArgumentException("The unit with key " + key + " is not a layout");
        }
        return found;
    }

    /**
     * Move the layout to the position of the specified layout. If the beforeKey is "" or null, no index is sent.
     * 
     * @param key
     * @param beforeKey
     * @throws WebObjectsException
     */
    public RWInstance moveLayout(String key, String beforeKey)
            throws WebObjectsException
    {
        RWInstanceImpl res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "moveLayout", key);
            }
            RWUnitDefImpl unit = getDefinition().findUnitImpl(key);
            if (!(unit instanceof RWLayoutSectionDef))
            {
                throw new MSTRUncheckedException("Unit with key " + key + " is not a layout.");
            }
            RWDelta delta = unit.startDelta(30);

            delta.addValueTag("rw_node_key_parent", unit.getParentImpl().getNodeKey());

            if (!StringUtils.isEmpty(beforeKey))
            {
                int fmt;
                fmt = getLayoutIndex(beforeKey);
                int idx = getLayoutIndex(key);
                // when the target layout comes before the moved one, shift the index by one
                if (fmt < idx)
                {
                    fmt++;
                }
                delta.addValueTag("index", fmt);
            }
            delta.endDelta();
            unit.getParentImpl().internalMoveChild(unit.getKey(), unit.getParentImpl(), beforeKey);
            res = rwInstance;
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "moveLayout", res);
            }
        }
    }

    /**
     * remove the layout
     * 
     * @param key
     *            layout key
     */
    public RWInstance removeLayout(String key)
            throws WebObjectsException
    {
        RWInstance res = getInstanceImpl();
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "removeLayout", key);
            }
            RWDefinitionImpl defnI = getDefinition();
            // At least one layout must remain.
            if (defnI.getLayoutCount() < 2)
            {
                throw new MSTRUncheckedException("Can not remove last layout.");
            }
            RWUnitDefImpl layout = defnI.findUnitImpl(key);
            if (!(layout instanceof RWLayoutSectionDef))
            {
                throw new MSTRUncheckedException("Unit with key " + key + " is not a layout.");
            }
            String resetCurrent = null;
            if (((RWLayoutSectionDef) layout).isCurrent())
            {
                // Removing the current layout makes the next one current when it was first,
                // otherwise the previous one.
                int idx = getLayoutIndex(key);
                // The current layout is removed, so another one becomes current.
                if (idx == 0)
                {
                    // go to next one
                    resetCurrent = defnI.getLayout(1).getKey();
                }
                else
                {
                    // go to previous one
                    resetCurrent = defnI.getLayout(idx - 1).getKey();
                }
            }
            layout.getParentImpl().internalRemoveChildByKey(key);
            layout.generateRemoveDelta();

            // Changes are applied only when the current layout changed; otherwise the removal
            // stays pending.
            if (resetCurrent != null)
            {
                res = applyChanges();
                res.setCurrentLayoutKey(resetCurrent);
            }
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "removeLayout", res);
            }
        }
    }

    /**
     * remove the layout
     * 
     * @param key
     *            layout key
     * @param doApply
     *            true to apply the changes
     */
    public RWInstance removeLayout(String key, boolean doApply)
            throws WebObjectsException
    {
        RWInstanceImpl res = getInstanceImpl();
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "removeLayout", key);
            }

            // With no loaded definition, or when applying, the removal goes as a manipulator
            // delta; otherwise it is done on the definition, which records its own delta.
            if (res.getDefinitionImpl() == null || doApply)
            {
                RWDelta delta = getMyDelta();
                delta.startDelta(5);
                delta.addValueTag("rw_tree_type", 1);
                delta.addValueTag("rw_node_key", key);
                delta.endDelta();
            }
            else
            {
                // The definition is already loaded, so remove the layout from the definition.
                res.getDefinitionImpl().findUnit(key).getParent().removeChildByKey(key);
            }
            if (doApply)
            {
                res = (RWInstanceImpl) applyChanges();
            }
            return res;

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "removeLayout", res);
            }
        }

    }

    /**
     * set the currently visible layout
     * 
     * @param key
     *            the layout group key
     */
    public RWInstance setCurrentLayout(String key)
            throws WebObjectsException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setCurrentLayout", key);
            }
            generateGenericSetCurLayoutDelta("rw_node_key", key);
            res = applyChanges();
            res.setCurrentLayoutKey(key);
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setCurrentLayout", res);
            }
        }
    }

    /**
     * set the current layout
     * 
     * @param index
     * @param doApply
     * @return the instance if doApply is true, otherwise null
     * @throws WebObjectsException
     */
    public RWInstance setCurrentLayout(int index, boolean doApply)
            throws WebObjectsException
    {
        // Returns null when doApply is false.
        RWInstance res = null;
        generateGenericSetCurLayoutDelta("index", String.valueOf(index));
        if (doApply)
        {
            res = applyChanges();
        }
        return res;
    }

    private void generateGenericSetCurLayoutDelta(String tag, String value)
    {
        RWDelta delta = getMyDelta();
        delta.startDelta(51);
        delta.addValueTag(tag, value);
        delta.endDelta();
        // Switching layouts drops the incremental fetch state of the instance.
        this.rwInstance.resetIncrFetch();
    }

    /**
     * Creates the manipulator delta lazily; it persists across calls until consumed.
     */
    private RWDelta getMyDelta()
    {
        if (this.manipulatorDelta == null)
        {
            this.manipulatorDelta = new RWDelta();
        }
        return this.manipulatorDelta;
    }

    /**
     * Sets the read-only state of a grid's view instance and applies the changes if that state changed.
     * 
     * @param gridKey
     * @param dataSetID
     * @param linkToDataSet
     *            passed as the read-only state of the view instance
     * @return A manipulated RWInstance
     * @throws WebObjectsException
     */
    public RWInstance changeTemplateLinkToDataSet(String gridKey, String dataSetID, boolean linkToDataSet)
            throws WebObjectsException
    {
        RWInstance res = rwInstance;

        RWUnitDef unit = getDefinition().findUnit(gridKey);

        // Only units of type 52 are accepted.
        if (unit.getType() != 52)
        {
            throw new WebObjectsException(
                    "The key passed in does not correspond to a GRIDGRAPH unit");
        }
        RWViewInstanceImpl impl = (RWViewInstanceImpl) ((RWGridGraphDef) unit).getViewInstance();

        // Applies only when setReadOnly reports a change; otherwise the instance is returned
        // untouched.
        if (impl.setReadOnly(linkToDataSet))
        {
            res = applyChanges();
        }
        return res;
    }

    /**
     * Import an existing document into the current document
     * 
     * @param docID
     *            the source document id
     * @param before
     *            key of the layout that gives the position in the layout list; if null or "", no position is sent.
     * @param importOptions
     *            specify whether all rwd info of the document should be added or not.
     * @return the manipulated instance
     * @throws WebObjectsException
     */
    public RWInstance importDocument(String docID, String before, boolean importOptions)
            throws WebObjectsException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "importDocument", docID);
            }
            RWDelta delta = getDefinition().getDelta();
            delta.startDelta(52);
            delta.addValueTag("doid", docID);

            int index = -1;
            {
                if (!StringUtils.isEmpty(before))
                {
                    index = getLayoutIndex(before);
                    delta.addValueTag("index", index + 1);
                }
            }

            delta.addValueTag("import_rwd_options", (importOptions) ? 1 : 0);
            delta.endDelta();
            res = applyChanges();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "importDocument", res);
            }
        }

        return res;
    }

    /**
     * Adds a new group by quick list to a report/document
     * 
     * @param reportGridKey
     *            The key of the grid that you want to add the group to
     * @param groupName
     *            The name of the new group
     * @param attributeID
     *            The id of the group by attribute that you want to create the group in
     * @param lineCount
     *            The depth of the new group
     * @param elementOrdinals
     *            the collection of element ordinals
     * @param sliceID
     *            slice id, ignored if empty
     * @throws WebObjectsException
     */

    public RWInstance addQuickListGroup(String reportGridKey, String groupName, String attributeID,
            int lineCount, int[] elementOrdinals, String sliceID)
            throws WebObjectsException, WebReportValidationException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addQuickListGroup", new Object[]
                { reportGridKey, groupName, attributeID, String.valueOf(lineCount), elementOrdinals });
            }
            res = addQuickDE(reportGridKey, 77, groupName, attributeID,
                    lineCount, elementOrdinals, -1, sliceID);
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addQuickListGroup", res);
            }
        }
    }

    /**
     * Adds a new group by quick calculation to a report/document
     * 
     * @param reportGridKey
     *            The key of the grid that you want to add the group to
     * 
     * @param groupName
     *            The alias name of the new group
     * 
     * @param attributeID
     *            The id of the group by attribute that you want to create the group in
     * 
     * @param groupByDepth
     *            The depth of the new group
     * 
     * @param elementIndices
     *            The ordinals of the elements to be included in each collection.
     * 
     * @param functionType
     *            the function to be used at the calculation.
     * 
     * @param sliceID
     *            slice id, ignored if empty
     * 
     * @throws WebObjectsException
     */
    public RWInstance addQuickCalculationGroup(String reportGridKey, String groupName, String attributeID,
            int groupByDepth, int[] elementIndices, int functionType, String sliceID)
            throws WebObjectsException, WebReportValidationException
    {
        RWInstance res = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "addQuickCalculationGroup", new Object[]
                { reportGridKey, groupName, attributeID, String.valueOf(groupByDepth), elementIndices });
            }
            res = addQuickDE(reportGridKey, 78, groupName,
                    attributeID, groupByDepth, elementIndices, functionType, sliceID);
            return res;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "addQuickCalculationGroup", res);
            }
        }
    }

    private RWInstance addQuickDE(String reportGridKey, int groupType, String groupName, String attributeID,
            int lineCount, int[] elementOrdinals, int function, String sliceID)
            throws WebReportValidationException, WebObjectsException, XMLBuilderException
    {
        // set up the report
        RWGridGraphDefImpl gridGraphDef = (RWGridGraphDefImpl) getDefinition().findUnitImpl(reportGridKey);
        WebTemplateImpl template = (WebTemplateImpl) gridGraphDef.getViewInstance().getTemplate();
        WebAttribute attribute = (WebAttribute) gridGraphDef.getViewInstance().getWorkingSet().getObject(
                attributeID, 12);
        WebTemplateUnit unit = (WebTemplateUnit) template.getTemplateUnit(attribute);
        WebDerivedElements derivedElements = ((WebTemplateAttribute) unit.getTarget()).getDerivedElements();

        // New groups go at the end of the derived elements, but before a trailing type 4 element;
        // for example three elements with the last of type 4 give position 3, not 4.
        int position = derivedElements.size() + 1;
        // Account for the residue element being at the end of the position list
        // on the server
        if (derivedElements.size() > 0)
            if (derivedElements.get(derivedElements.size() - 1).getElementType() == 4)
                position--;
        WebTemplateDelta td = template.getTemplateDelta();
        td.startDelta(groupType);
        td.addValueTag("position", position);
        td.addValueTag("attribute_id", attributeID);
        td.addValueTag("consolidation_element_id", GUID_Generator.getGUID());
        td.addValueTag("name", groupName);
        td.addValueTag("depth", lineCount);

        if (StringUtils.isNotEmpty(sliceID))
        {
            td.addValueTag("slice_id", sliceID);
        }
        td.addStr("<element_ordinals_collection>");
        for (int i = 0; i < elementOrdinals.length; i++)
        {
            td.addValueTag("ordinal", elementOrdinals[i]);
        }
        td.addStr("</element_ordinals_collection>");

        if (function >= 0)
        {
            td.addValueTag("function_type", function);
        }

        td.endDelta();

        // The first group also adds the residue element
        if (derivedElements.size() == 0)
        {
            addResidueElement(attribute, td);
        }

        return applyChanges();
    }

    private void addResidueElement(WebAttribute attribute, WebTemplateDelta td) throws WebObjectsException
    {
        WebDerivedElement wde = new WebDerivedElementImpl(this.factory,
                4, attribute);

        int id = 69;

        // add the attribute to the delta
        int position = 2;
        td.startDelta(id);
        td.addValueTag("consolidation_element_id", wde.getID());
        td.addValueTag("attribute_id", attribute.getID());
        td.addValueTag("position", position);

        td.addStr(((WebDerivedElementImpl) wde).getDeltaXml());
        td.endDelta();
    }

    /**
     * Duplicates panel stacks.
     * 
     * @param sourcePanels
     *            source panel unit keys
     * @param destinationPanelNames
     *            destination panel names array
     * @param offset
     *            offset added to the top and left positions of the new panel stacks
     * @return the manipulated instance
     * @throws WebObjectsException
     */
    public RWInstance duplicatePanelStacks(String[] sourcePanels, String[] destinationPanelNames, float offset)
            throws WebObjectsException
    {
        RWDefinitionImpl defn = getDefinition();
        for (int i = 0; i < sourcePanels.length; i++)
        {
            RWUnitDefImpl sourcePanel = defn.findUnitImpl(sourcePanels[i]);
            RWUnitDefImpl sourcePanelAdded = sourcePanel;

            sourcePanelAdded.addDeltas(true);
            RWDelta delta = sourcePanelAdded.startDelta(91);
            // the destination panel stack will be put into the same section
            delta.addValueTag("rw_tree_type_dest", sourcePanelAdded.getTreeType());
            delta.addValueTag("rw_node_key_parent", sourcePanelAdded.getParentImpl()
                    .getKey());
            float top = sourcePanelAdded.getFormatImpl().getFloatValue("FormattingPosition", "Top");
            float left = sourcePanelAdded.getFormatImpl().getFloatValue("FormattingPosition", "Left");
            // add the offset to both positions
            top = top + offset;
            left = left + offset;
            delta.addValueTag("rw_top", top);
            delta.addValueTag("rw_left", left);
            delta.addValueTag("rw_zindex", sourcePanelAdded.getParentImpl()
                    .nextZindex());
            delta.addValueTag("rw_panelstack_name", destinationPanelNames[i]);
            delta.endDelta();
        }
        return applyChanges();
    }

    /**
     * Duplicates a panel.
     * 
     * @param toCopy
     *            source panel unit
     * @param destinationPanelName
     *            destination panel name, ignored if empty
     * @return the newly manipulated instance
     * @throws WebObjectsException
     */
    public RWInstance duplicatePanel(RWUnitDef toCopy, String destinationPanelName)
            throws WebObjectsException
    {
        RWUnitDefImpl panel = (RWUnitDefImpl) toCopy;
        RWUnitDefImpl panelAdded = panel;
        panelAdded.addDeltas(true);
        RWSectionDefImpl container = (RWSectionDefImpl) panel.getParent();
        int index = container.indexOf(panel);
        // The panel's zero-based index plus two places the copy right after the source in the
        // server's one-based order; for example index 0 sends 2.
        index = index + 2;

        RWDelta delta = panel.startDelta(90);
        // the destination panel will be put into the same section
        delta.addValueTag("rw_tree_type_dest", container.getTreeType());
        delta.addValueTag("rw_node_key_parent", container.getKey());
        if (!StringUtils.isEmpty(destinationPanelName))
        {
            delta.addValueTag("rw_panel_name", destinationPanelName);
        }
        delta.addValueTag("index", index);
        delta.endDelta();
        return applyChanges();
    }

    /**
     * Create and return a default instance of a type that extends WebSortConfig.
     * 
     * @param sortType
     *            The type of the web sort object required.
     * @return A web sort config object.
     */
    public WebSortConfig getNewSortConfig(int sortType)
    {
        WebSortConfigImpl res = null;
        // Only sort types 2, 4 and 5 are supported; any other throws.
        switch (sortType)
        {
        case 2:
            res = new WebFormSortConfigImpl();
            break;

        case 4:
            res = new WebMetricSortConfigImpl();
            break;

        case 5:
            res = new WebMetricHierarchicalSortConfigImpl();
            break;

        default:
            throw new UnsupportedOperationException("Only " + "Attribute,"
                    + " Metric and HierarchicalMetric" + " sorts are supported currently");
        }

        return res;
    }

    /**
     * Sort the results by the value depicted in the WebSortConfig.
     * 
     * @param key
     *            The report or grid key
     * @param treeType
     *            the tree type of the key
     * @param sortAllAxes
     *            if true an axis change manipulation is added for the axis of the sort
     * @param wsc
     *            A sort definition for which attribute, metric or hierarchical sort will be sent to the instance rebuild
     * @param doApply
     * @return The new instance
     * @throws WebObjectsException
     */
    public RWInstance sortGrid(String key, int treeType, boolean sortAllAxes, WebSortConfig wsc, boolean doApply)
            throws WebObjectsException
    {
        RWDelta delta = getMyDelta();
        WebSortConfigImpl webSortConfig = (WebSortConfigImpl) wsc;
        delta.startDelta(19);
        delta.addValueTag("rw_tree_type", treeType);
        delta.addValueTag("rw_node_key", key);
        if (sortAllAxes)
        {
            delta.addChild("report_manipulation");
            delta.addValueTag("report_manipulation_method", 27);
            delta.addValueTag("axis_name", wsc.getAxis());
            delta.closeElements("report_manipulation", true);
        }
        webSortConfig.generateDelta(delta);
        delta.endDelta();

        return (doApply) ? applyChanges() : this.rwInstance;
    }

    /**
     * Sets the current element status of a control to unset.
     * 
     * @param controlKey
     *            The control key
     * @return rwinstance.
     */
    public RWInstance setControlCurrentElementStatusToUnset(String controlKey, boolean applyDelta)
            throws WebObjectsException
    {
        // A plain key is padded with two empty entries so the deferred manipulator sees the same
        // tree type, node key, control key layout as a separated key.
        if (!controlKey.contains("\u001e"))
        {
            List keys = new ArrayList(3);
            keys.add("");
            keys.add("");
            keys.add(controlKey);
            getInstanceImpl().getDefinition();
            ((RWDeferredManipulationImpl) getInstanceImpl().getRWDeferredManipulatorImpl(true)).setControlCurrentElementStatusToUnsetOnDefinition(keys);
        }
        else
        {
            getInstanceImpl().getRWDeferredManipulatorImpl(true).setControlCurrentElementStatusToUnset(controlKey);
        }
        return (applyDelta) ? applyChanges() : this.rwInstance;
    }

    /**
     * Sets the unset status handling of a control.
     * 
     * @param controlKey
     *            The control key
     * @param lasso_highlight_handling
     *            The highlight handling
     * @param polygon_unset_handling
     *            The unset handling
     * @return rwinstance.
     */
    public RWInstance setControlUnsetStatus(String controlKey, int lasso_highlight_handling,
            int polygon_unset_handling, boolean applyDelta)
            throws WebObjectsException
    {
        if (!controlKey.contains("\u001e"))
        {
            List keys = new ArrayList(5);
            keys.add("");
            keys.add("");
            keys.add(controlKey);
            keys.add(String.valueOf(lasso_highlight_handling));
            keys.add(String.valueOf(polygon_unset_handling));

            getInstanceImpl().getDefinition();
            ((RWDeferredManipulationImpl) getInstanceImpl().getRWDeferredManipulatorImpl(true)).setControlUnsetStatusOnDefinition(keys);
        }
        else
        {
            getInstanceImpl().getRWDeferredManipulatorImpl(true).setControlUnsetStatus(controlKey, lasso_highlight_handling,
                    polygon_unset_handling);
        }

        return (applyDelta) ? applyChanges() : this.rwInstance;
    }

    /**
     * Starts a control delta on the manipulator delta, or on the definition delta if the definition is loaded and
     * makeDelta is false, and adds the tree type, node key and control key taken from the separated control key.
     */
    private RWDelta startControlManipulationDelta(final String controlKey, final int DELTA_CODE, boolean makeDelta)
            throws WebObjectsException
    {
        String[] keys = controlKey.split("\u001e");
        String treeKey = keys[0];
        String nodeKey = keys[1];
        String controlKeyNoArgs = keys[2];

        final RWDelta delta;
        // Without a loaded definition the manipulator delta is the only place the delta can go.
        if (makeDelta || this.rwInstance.getDefinitionImpl() == null)
        {
            delta = getMyDelta();
        }
        else
        {
            delta = rwInstance.getDefinitionImpl().getDelta();
        }

        delta.startDelta(DELTA_CODE);

        delta.addValueTag("rw_tree_type", treeKey);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", controlKeyNoArgs);

        return delta;
    }

    /*
     * Appends raw delta XML to the manipulator delta.
     */
    public void addDeltaXML(String delta)
            throws WebObjectsException
    {
        getMyDelta().getBuffer().append(delta);
    }

    public RWInstance setGridViewFilter(String gridKey, String viewFilterXML) throws WebObjectsException, WebException
    {
        RWUnitDefImpl unit = (RWUnitDefImpl) rwInstance.getDefinition().findUnit(gridKey);
        if (!(unit instanceof RWGridGraphDef))
        {
            throw new WebException("Invalid unit key passed in. The key does not correspond to a grid");
        }
        unit.startDelta(49).addRawXML(viewFilterXML);
        unit.endDelta();
        return applyChanges();
    }

    /**
     * Replaces a data set of the document.
     * 
     * @param oldDataSetId
     *            The old data set id, ignored if empty
     * @param newDataSetId
     *            The new data set id
     * @param oldDataSetType
     *            The type of the old data set
     * @param newDataSetType
     *            The type of the new data set
     * @return rwinstance.
     */
    public RWInstance replaceDataSet(String oldDataSetId, String newDataSetId, int oldDataSetType, int newDataSetType)
            throws WebObjectsException
    {
        RWInstance result = null;
        final String CALLED_METHOD_NAME = "replaceDataSet";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(RWManipulationImpl.CLASSNAME, CALLED_METHOD_NAME, new Object[]
            { oldDataSetId, newDataSetId, oldDataSetType, newDataSetType });
        }

        try
        {
            RWDefinitionImpl defn = getDefinition();
            // Check if new data set is legal to add
            checkDataSet(newDataSetId, newDataSetType, defn);

            RWDelta delta = defn.getDelta();
            delta.startDelta(97);
            if (oldDataSetId != null && !StringUtils.isEmpty(oldDataSetId))
            {
                delta.addValueTag("rw_old_data_set_id", oldDataSetId);
                delta.addValueTag("rw_old_data_set_type", oldDataSetType);
            }
            delta.addValueTag("rw_new_data_set_id", newDataSetId);
            delta.addValueTag("rw_new_data_set_type", newDataSetType);
            delta.endDelta();

            result = applyChanges();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, CALLED_METHOD_NAME, result);
            }
        }
        return result;
    }

    /**
     * 
     * @param controlKey
     * @param selectorPoint
     * @param expression
     * @param applyChanges
     * @return RWInstance Newly manipulated RWInstance.
     * @throws WebObjectsException
     */
    public RWInstance setControlExpression(String controlKey, int selectorPoint, WebExpression expression,
            boolean applyChanges)
            throws WebObjectsException
    {
        if (!controlKey.contains("\u001e"))
        {
            List keys = new ArrayList(5);
            keys.add("");
            keys.add("");
            keys.add(controlKey);
            keys.add(String.valueOf(selectorPoint));

            List expressions = new ArrayList(1);
            expressions.add(expression);

            getInstanceImpl().getDefinition();
            ((RWDeferredManipulationImpl) getInstanceImpl().getRWDeferredManipulatorImpl(true)).setControlExpressionOnDefinition(keys, expressions);
        }
        else
        {
            getInstanceImpl().getRWDeferredManipulatorImpl(true).setControlExpression(controlKey, selectorPoint, expression);
        }
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param controlKey
     * @param actionTypes
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance setAvailableActionTypesForControl(String controlKey, int actionTypes, boolean applyChanges)
            throws WebObjectsException
    {
        rwInstance.getRWDeferredManipulatorImpl(true).setControlActionsOrSubseqActions(controlKey, actionTypes, 105);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param controlKey
     * @param subActionType
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance setControlSubsquentAction(String controlKey, int subActionType, boolean applyChanges)
            throws WebObjectsException
    {
        rwInstance.getRWDeferredManipulatorImpl(true).setControlActionsOrSubseqActions(controlKey, subActionType, 107);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param controlKey
     * @param subActionType
     * @param objectID
     * @param objectType
     * @param objName
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance setControlSubsquentActionObject(String controlKey, int subActionType, String objectID,
            int objectType, String objName, boolean applyChanges)
            throws WebObjectsException
    {
        rwInstance.getRWDeferredManipulatorImpl(true).setControlSubsequentActionObject(controlKey, subActionType, objectID, objectType,
                objName);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param controlKey
     * @param displayText
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance setControlDisplayText(String controlKey, String displayText, boolean applyChanges)
            throws WebObjectsException
    {
        rwInstance.getRWDeferredManipulatorImpl(true).setControlDisplayText(controlKey, displayText);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param controlKey
     * @param displayMessage
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance setControlSubsquentDisplayMessage(String controlKey, String displayMessage,
            boolean applyChanges)
            throws WebObjectsException
    {
        rwInstance.getRWDeferredManipulatorImpl(true).setControlSubsequentDisplayMessage(controlKey, displayMessage);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setTransactionInfoOnField(String unitKey, String formatPropertyKey, int columns, int flags,
            String controlKey, String formatXml, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 106;
        RWDelta delta = getDelta();

        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);

        delta.addValueTag("rw_field_key", formatPropertyKey);
        delta.addValueTag("column", columns);
        delta.addValueTag("flags", flags);
        delta.addValueTag("format_xml", formatXml);
        delta.addValueTag("rw_control_key", controlKey);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setTransactionInfoOnGridObject(String unitKey, String unitId, int unitType, String formId,
            int columns, int flags, String controlKey, String formatXml, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 91;
        RWDelta delta = getDelta();

        delta.startDelta(19);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", DELTA_CODE);

        delta.addValueTag("unit_id", unitId);

        delta.addValueTag("unit_type", unitType);

        if (StringUtils.isNotEmpty(formId))
        {
            delta.addValueTag("form_id", formId);
        }

        delta.addValueTag("column", columns);
        delta.addValueTag("flags", flags);
        delta.addValueTag("format_xml", formatXml);
        delta.addValueTag("rw_control_key", controlKey);

        delta.closeElements("report_manipulation", true);

        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * Removes the transaction information set on a field.
     * 
     * @param unitKey
     * @param formatPropertyKey
     * @param applyChanges
     * @return rwinstance.
     * @throws WebObjectsException
     */
    public RWInstance removeTransactionInfoOnField(String unitKey, String formatPropertyKey, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 113;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);
        delta.addValueTag("rw_field_key", formatPropertyKey);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance removeTransactionInfoOnGridObject(String unitKey, String unitId, int unitType,
            String formId, boolean applyChanges)
            throws WebObjectsException
    {

        final int DELTA_CODE = 92;

        RWDelta delta = getDelta();

        delta.startDelta(19);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", DELTA_CODE);

        delta.addValueTag("unit_id", unitId);

        delta.addValueTag("unit_type", unitType);

        if (StringUtils.isNotEmpty(formId))
        {
            delta.addValueTag("form_id", formId);
        }

        delta.closeElements("report_manipulation", true);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance addTransactionReport(String unitKey, String transactionReportId,
            int transactionReportType, boolean applyChanges)
            throws WebObjectsException
    {
        generateDeltaForSetTransactionReport(unitKey, transactionReportId, transactionReportType);

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance removeTransactionReport(String unitKey, boolean applyChanges)
            throws WebObjectsException
    {
        // Removing means setting the transaction report with no ID, which sends the delta without
        // report tags.
        return addTransactionReport(unitKey, null, 0, applyChanges);
    }

    /**
     * @param unitKey
     * @param transactionReportId
     * @param transactionReportType
     * @throws WebObjectsException
     */
    private void generateDeltaForSetTransactionReport(String unitKey, String transactionReportId,
            int transactionReportType)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(104);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);

        if (StringUtils.isNotEmpty(transactionReportId))
        {
            delta.addValueTag("rw_transaction_report_id", transactionReportId);
            delta.addValueTag("rw_transaction_report_type", transactionReportType);
        }

        delta.endDelta();
    }

    /**
     * Either unit key for a grid or control key for a selector needs to be passed in. A key without the separator is
     * looked up as a unit and its key context is used if the unit is found.
     * 
     * @param unitOrControlKey
     * @param delta
     * @throws WebObjectsException
     */
    private void addTreeTypeAndNodeKeyToDelta(String unitOrControlKey, RWDelta delta)
            throws WebObjectsException
    {
        String treeType = null;
        String nodeKey = null;
        String controlKey = null;
        // A plain key defaults to tree type -1 with the key as node key, unless the unit is found,
        // in which case its key context is parsed instead.
        if (unitOrControlKey.indexOf("\u001e") < 0)
        {
            treeType = "-1";
            nodeKey = unitOrControlKey;
            RWUnitDef targetUnitDef = getDefinition().findUnit(unitOrControlKey);
            if (targetUnitDef != null)
            {
                unitOrControlKey = targetUnitDef.getKeyContext();
            }
        }
        if (unitOrControlKey.indexOf("\u001e") != -1)
        {
            String[] tokens = unitOrControlKey.split("\u001e");
            treeType = tokens[0];
            nodeKey = tokens[1];
            // A third part is present only for control keys and is sent as the control key.
            if (tokens.length >= 3)
            {
                controlKey = tokens[2];
            }
        }
        delta.addValueTag("rw_tree_type", treeType);
        delta.addValueTag("rw_node_key", nodeKey);

        if (controlKey != null)
        {
            delta.addValueTag("rw_control_key", controlKey);
        }
    }

    public RWInstance setTransactionChangeType(String unitKeyOrControlKey, int changeType, boolean applyChanges)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();

        delta.startDelta(110);

        addTreeTypeAndNodeKeyToDelta(unitKeyOrControlKey, delta);
        delta.addValueTag("ctp", changeType);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setAutomaticTransactionRecordNumber(String unitKeyOrControlKey, int autoRecordNumber,
            boolean applyChanges)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(151);

        addTreeTypeAndNodeKeyToDelta(unitKeyOrControlKey, delta);
        delta.addValueTag("atrn", autoRecordNumber);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance updateTransactionData(String updates, boolean applyChanges)
            throws WebObjectsException
    {
        RWDeferredManipulationImpl def = getInstanceImpl().getRWDeferredManipulatorImpl(true);
        def.addTransactionChanges(updates);
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * Add raw XML strings of transaction changes.
     * 
     * @param xml
     *            - XML
     */
    static void addTransactionChangesToDelta(RWDelta delta, String xml, Locale loc) throws SAXException
    {

        ChangeHandler ch = new ChangeHandler(loc, delta);
        SAXSupport sax = SAXSupport.getInstance();
        sax.parse(xml, ch);
    }

    /**
     * SAX handler that turns transaction change XML into deltas: grid and column attributes are
     * remembered and prefixed to each update, field updates stand alone, and control updates first
     * emit a current-elements delta.
     */
    private static class ChangeHandler extends AbstractHandler
    {
        private Locale loc;
        private RWDelta delta;

        private static final String GRID = "gr";

        private static final String COLUMN_INFO = "cli";
        private static final String RWFIELD = "rwf";
        private static final String COLUMNS = "columns";
        private static final String UPDATE = "updt";
        private static final String DATATYPE = "dt";
        private static final String VALUE = "value";
        private static final String MARK = "mark";

        private static final String CONTROL_KEY = "rw_control_key";
        private static final String RW_TREE_TYPE = "rw_tree_type";
        private static final String RW_NODE_KEY = "rw_node_key";
        private static final String ELEMENT_ID = "element_id";

        private String gridXML;
        private String gridTreeTypeAndNodeKey;
        private String columnXML;
        private XMLBuilder xb = new XMLBuilder();

        ChangeHandler(Locale loc, RWDelta delta)
        {
            super();
            this.loc = loc;
            this.delta = delta;
        }

        /**
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String,
         *      com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String namespaceURI, String localName, String rawName, AttributesXt att)
                throws Exception
        {
            if (GRID.equals(localName))
            {
                gridXML = getValueTags(att);
                gridTreeTypeAndNodeKey = getTreeTypeAndNodeKey(att);
            }
            else if (COLUMN_INFO.equals(localName))
            {
                // reset xml and add att to it
                columnXML = getValueTags(att);
            }
            else if (UPDATE.equals(localName))
            {
                // build _ao delta
                addCurrentElementTagsAndResetXB(att);
                String ao = getValueTags(att);
                // An update before any grid or column element concatenates the text "null", since
                // both fields start unset.
                ao = gridXML + columnXML + ao;
                addUpdate(ao);
            }
            else if (RWFIELD.equals(localName))
            {
                // A field update is not inside a grid, so the remembered grid tree type and node
                // key must not apply.
                gridTreeTypeAndNodeKey = null;
                // build _ao delta
                addCurrentElementTagsAndResetXB(att);
                String ao = getValueTags(att);
                addUpdate(ao);
            }
            else if (MARK.equals(localName))
            {
                // build _ao delta
                String ao = gridXML + getValueTags(att);
                addUpdate(ao);
            }
        }

        /**
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String namespaceURI, String localName, String rawName)
                throws Exception
        {
        }

        private void addUpdate(String ao)
        {
            addXMLToDelta(ao, 109);
        }

        private void addXMLToDelta(String xml, int deltaCode)
        {
            this.delta.startDelta(deltaCode);
            this.delta.addRawXML(xml);
            this.delta.endDelta();
        }

        private void addCurrentElementTagsAndResetXB(AttributesXt att)
        {
            String controlKey = att.getValue(CONTROL_KEY);

            // Only attributes with a control key produce the current-elements delta.
            if (controlKey == null)
            {
                return;
            }

            // these tags are required only for a control
            if (gridTreeTypeAndNodeKey != null)
            {
                xb.addRawXML(gridTreeTypeAndNodeKey);
            }
            else
            {
                addTreeTypeAndNodeKeyToXB(att);
            }
            addValueTagFromAttributes(att, CONTROL_KEY);
            xb.addChild("element_ids_collection");
            addValueTagFromAttributes(att, ELEMENT_ID);
            xb.closeElement();

            addXMLToDelta(getStringAndResetXB(), 63);

        }

        private String getValueTags(AttributesXt att)
                throws SAXException, WebObjectsException
        {
            // The shared builder is reset first, so any partial content from another caller is
            // lost.
            xb.reset();

            int type = -1;
            String value = null;
            int len = att.getLength();
            for (int i = 0; i < len; i++)
            {
                String localName = att.getLocalName(i);
                if (COLUMNS.equals(localName))
                {
                    xb.addRawXML(att.getValue(localName));
                }
                else if (DATATYPE.equals(localName))
                {
                    type = att.getIntValue(localName);
                }
                else if (VALUE.equals(localName))
                {
                    value = att.getValue(localName);
                }
                else if (ELEMENT_ID.equals(localName))
                {
                    // element ids are added separately for controls
                    ;
                }
                else
                {
                    String attValue = att.getValue(localName);
                    xb.addValueTag(localName, attValue);
                }
            }

            // A value is written only together with a data type; controls keep the raw value,
            // others are parsed for the server using the locale, and an empty value is sent
            // unparsed.
            if ((value != null) && (type != -1))
            {
                String rawValue = value; // default

                // values of controls are always raw and not formatted
                if (att.getValue(CONTROL_KEY) == null)
                {
                    // now convert value into raw string.
                    try
                    {
                        if (value.length() > 0)
                        {
                            rawValue = FormatUtils.parseInputForIServer(value, type, loc);
                        }
                    }
                    catch (ParseException e)
                    {
                        throw new WebObjectsException(e);
                    }
                }

                xb.addValueTag(VALUE, rawValue);
            }

            return getStringAndResetXB();
        }

        private String getTreeTypeAndNodeKey(AttributesXt att)
        {
            addTreeTypeAndNodeKeyToXB(att);
            return getStringAndResetXB();

        }

        private void addTreeTypeAndNodeKeyToXB(AttributesXt att)
        {
            addValueTagFromAttributes(att, RW_TREE_TYPE);
            addValueTagFromAttributes(att, RW_NODE_KEY);
        }

        private void addValueTagFromAttributes(AttributesXt att, String key)
        {
            String value = att.getValue(key);
            if (value != null)
            {
                xb.addValueTag(key, value);
            }
        }

        private String getStringAndResetXB()
        {
            String res = xb.toString();
            xb.reset();
            return res;
        }

    }

    /**
     * @param unitKey
     * @param flags
     * @param applyChanges
     * @return rwinstance.
     */
    public RWInstance performActionOnActionSelector(String unitKey, int flags, boolean applyChanges)
            throws WebObjectsException
    {

        final int DELTA_CODE = 108;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(unitKey, delta);
        delta.addValueTag("flags", flags);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param name
     * @param scrollX
     * @param scrollY
     * @param styleDefinition
     * @param orientation
     * @param index
     * @return rwinstance.
     */
    public RWInstance addDocumentView(String name, int scrollX, int scrollY, int styleDefinition, int orientation,
            int index, boolean applyChanges)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(119);
        delta.addValueTag("name", name);
        delta.addValueTag("srx", scrollX);
        delta.addValueTag("sry", scrollY);
        delta.addValueTag("sd", styleDefinition);
        delta.addValueTag("ori", orientation);
        // Views are sent one-based; index 0 becomes 1.
        delta.addValueTag("index", index + 1);

        delta.endDelta();
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param name
     * @param scrollX
     * @param scrollY
     * @param styleDefinition
     * @param orientation
     * @param index
     * @return rwinstance.
     */
    public RWInstance editDocumentView(String name, int scrollX, int scrollY, int styleDefinition, int orientation,
            int index, boolean applyChanges)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(122);
        delta.addValueTag("name", name);
        delta.addValueTag("srx", scrollX);
        delta.addValueTag("sry", scrollY);
        delta.addValueTag("sd", styleDefinition);
        delta.addValueTag("ori", orientation);
        delta.addValueTag("index", index + 1);
        delta.endDelta();
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param index
     * @return rwinstance.
     */
    public RWInstance removeDocumentView(int index, boolean applyDelta)
            throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(120);
        delta.addValueTag("index", index + 1);
        delta.endDelta();
        return (applyDelta) ? applyChanges() : this.rwInstance;
    }

    /**
     * @param index
     * @return rwinstance.
     */
    public RWInstance setCurrentDocumentView(int index, boolean applyDelta)
            throws WebObjectsException
    {
        RWDefinitionImpl defn = getDefinition();
        if (defn.getDocumentViews() != null)
        {
            defn.getDocumentViews().setCurrentIndex(index);
        }
        RWDelta delta = getDelta();
        delta.startDelta(121);
        delta.addValueTag("index", index + 1);
        delta.endDelta();
        return (applyDelta) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setControlAttributeForms(String controlKey, List<String> formIds, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 118;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(controlKey, delta);

        RWElementSelectorImpl.setControlAttributeFormsOnDelta(delta, formIds);

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setControlAttributeFormsDelimeter(String controlKey, String delimeter, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 116;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(controlKey, delta);

        RWElementSelectorImpl.setControlAttributeFormsDelimiterOnDelta(delta, delimeter);

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance setControlAttributeFormsDisplayType(String controlKey, int displayType, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 117;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);
        addTreeTypeAndNodeKeyToDelta(controlKey, delta);

        RWElementSelectorImpl.setControlAttributeFormsDisplayTypeOnDelta(delta, displayType);

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance addControlSort(String controlKey, int sortType, boolean isAscending,
            int subtotalPosition, String unitId, int unitType, String formID, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 10;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);

        addTreeTypeAndNodeKeyToDelta(controlKey, delta);

        delta.addValueTag("sort_type", sortType);

        delta.addValueTag("is_ascending", (isAscending) ? "1" : "0");

        delta.addValueTag("subtotals_position", String.valueOf(subtotalPosition));

        delta.addValueTag("unit_id", unitId);

        delta.addValueTag("unit_type", String.valueOf(unitType));

        if (formID != null && !formID.isEmpty())
        {
            delta.addValueTag("form_id", formID);
        }

        delta.endDelta();
        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance clearControlSorts(String controlKey, boolean applyChanges)
            throws WebObjectsException
    {
        final int DELTA_CODE = 29;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);

        addTreeTypeAndNodeKeyToDelta(controlKey, delta);
        delta.endDelta();

        return (applyChanges) ? applyChanges() : this.rwInstance;
    }

    public RWInstance addShortcutMetric(String dsetKey, String dsetModelType, String targetItemKey,
            String treeType, int metricsMode, int metricsOperation,
            List<WebObjectInfo> selectedMetrics)
            throws WebObjectsException
    {

        final int DELTA_CODE = 115;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);

        delta.addValueTag("rw_data_set_id", dsetKey);

        // dsetModelType must be an integer string or this throws NumberFormatException.
        delta.addValueTag("rw_data_set_type", Integer.valueOf(dsetModelType).intValue());

        delta.addValueTag("function_type", metricsMode);

        if (metricsOperation >= 0)
        {
            delta.addValueTag("function_type_2", metricsOperation);
        }

        delta.addChild("fprms");
        if (selectedMetrics != null && !selectedMetrics.isEmpty())
        {
            for (WebObjectInfo iterable_element : selectedMetrics)
            {
                delta.addChild("fprm");
                delta.addValueTag("unit_id", iterable_element.getID());
                delta.addValueTag("unit_type", iterable_element.getType());
                delta.closeElement();
            }
        }
        delta.closeElement();

        delta.addChild("auxiliary_parameter");
        delta.addValueTag("unit_position", "1");
        delta.closeElement();

        if (StringUtils.isNotEmpty(targetItemKey))
        {
            delta.addValueTag("rw_node_key", targetItemKey);
        }
        if (StringUtils.isNotEmpty(treeType))
        {
            delta.addValueTag("rw_tree_type", treeType);
        }

        delta.endDelta();

        return applyChanges();
    }

    public RWInstance applyAttributeRemapping(String sourceDatasetKey, int sourceType,
            String targetDatasetKey, int targetDatasetType, String sourceAttrID, String targetAttrID)
            throws WebObjectsException
    {
        final int DELTA_CODE = 149;
        RWDelta delta = getDelta();
        delta.startDelta(DELTA_CODE);

        RWDataSetsImpl dsDSI = getDefinition().getDataSetsImpl();

        RWDataSet wds = dsDSI.getByKey(targetDatasetKey);
        // A target data set that is not yet remappable gets the flag set to make it remappable.
        if (wds != null && !wds.isRemappable())
        {
            //making the dataset remappable
            delta.addValueTag("flags", "1");
        }
        delta.addValueTag("source_data_set_id", sourceDatasetKey);
        delta.addValueTag("source_data_set_type", sourceType);

        if (StringUtils.isNotEmpty(targetDatasetKey))
        {
            delta.addValueTag("target_data_set_id", targetDatasetKey);
            delta.addValueTag("target_data_set_type", targetDatasetType);
        }

        delta.addChild("idps");
        delta.addChild("idp");
        delta.addAttribute("id1", sourceAttrID);
        delta.addAttribute("id2", targetAttrID);

        delta.endDelta();

        return applyChanges();
    }

    /**
     * Resets selections for the given unit or control, or for the whole report/document if no key is given.
     * 
     * @param key
     *            The key for a grid graph or control key for a selector.
     */
    public RWInstance resetSelections(String key) throws WebObjectsException
    {
        RWDelta delta = getDelta();
        delta.startDelta(169);
        if (StringUtils.isNotEmpty(key))
        {
            addTreeTypeAndNodeKeyToDelta(key, delta);
        }
        delta.endDelta();
        return applyChanges();
    }

    /**
     * Returns the definition's delta if the definition is loaded, otherwise the manipulator delta.
     */
    private RWDelta getDelta()
    {
        // Deltas go to the definition when it is loaded so they are merged with its other changes;
        // otherwise they wait on the manipulator delta.
        return (this.rwInstance.getDefinitionImpl() != null) ? this.rwInstance.getDefinitionImpl()
                .getDelta() : getMyDelta();
    }

    /**
     * Rebuilds the document at the given state, with no manipulation: the server returns the
     * document as it was in that state (-1 rebuilds the current one).
     */
    private RWInstance rebuildAtState(int stateID)
            throws WebObjectsException
    {
        RWSettings settings = getInstanceImpl().getResultSettings();
        IntWrapper historyEntry = new IntWrapper();
        StringWrapper result = new StringWrapper();
        String sessionID = this.rwInstance.getFactory().getIServerSession().getSessionID();
        try
        {
            WebUtils.getDocumentServer().ReBuildDocument(sessionID, this.rwInstance.getMessageID(),
                    settings.getExecutionFlags(), settings.getResultFlags(), "", stateID, "",
                    getInstanceImpl().getExtParamsForRebuild(), result, historyEntry);
        }
        catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        this.rwInstance.resetAfterRebuild(result.getString());
        return this.rwInstance;
    }

    /**
     * Takes the document back to the given state.
     */
    public RWInstance undo(int steps)
            throws WebObjectsException
    {
        return rebuildAtState(steps);
    }

    /**
     * Takes the document forward again to the given state.
     */
    public RWInstance redo(int steps)
            throws WebObjectsException
    {
        return rebuildAtState(steps);
    }

    /**
     * Drops the pending changes and takes the document back to the given state.
     */
    public RWInstance cancel(int steps)
            throws WebObjectsException
    {
        discardChanges();
        return rebuildAtState(steps);
    }

    // The members below are declared by RWManipulation but used nowhere in this program, and the
    // server manipulation each stands for is not known here.

    public RWInstance importDocument(String CubeID, String userFolder, int pivotMember) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.importDocument is not available");
    }

    public RWInstance refresh(boolean dropAllPromptAnswers, boolean keepExistingLayouts, boolean resolveForTransaction, int RequestType) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.refresh is not available");
    }

    public RWInstance addDataSet(String[] objectIDType, int objectSubType, boolean expandAll, boolean genAggregateMetrics) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addDataSet is not available");
    }

    public RWInstance addDerivedAttributeToDataSet(String dataSetID, String derivedAttributeTokenStream, String derivedAttributeName, Integer derivedAttributesParentStyle, Boolean isFullAttributeControlSelected) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addDerivedAttributeToDataSet is not available");
    }

    public RWInstance addDerivedAttributeToTemplate(String templateID, String derivedAttributeTokenStream, int derivedAttributeAxis, int derivedAttributeIndex, String derivedAttributeName, Integer derivedAttributesParentStyle, Boolean isFullAttributeControlSelected) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addDerivedAttributeToTemplate is not available");
    }

    public RWInstance addDerivedMetricToDataSet(String metricName, String dataSetID, String formulaText,boolean showSubTotal, boolean genSQLIfNeeded) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addDerivedMetricToDataSet is not available");
    }

    public RWInstance addDerivedMetricToTemplate(String metricName, String formulaText, int showSubTotal, String key, Boolean autoAddOnTop, Boolean createAndAddOnly) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addDerivedMetricToTemplate is not available");
    }

    public RWInstance addFormToDerivedAttribute(String derivedAttributeKey, String formName, String formCategory, String attributeForms, Integer parentStyle, String xmlText, Integer saveText, boolean genSQLIfNeeded) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.addFormToDerivedAttribute is not available");
    }

    public RWInstance advSort(String bFactoryDefID, int targetInstanceIndex, boolean genSQLIfNeeded, WebSortConfig sortConfig, boolean keepUserApplyForSubsequentSQL, boolean keepSortConfigForDrillAndPivot) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.advSort is not available");
    }

    public RWInstance applyAttributeLinking(boolean removeLink, String docUnitREFKey, String viewFilterXML, String targetDocumentID, String prompts) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.applyAttributeLinking is not available");
    }

    public RWInstance applySegment(String segmentKey, String vrDefKey, boolean isRefreshInCurrentLayout) throws WebObjectsException, WebException
    {
        throw new UnsupportedOperationException("RWManipulation.applySegment is not available");
    }

    public RWInstance applyTheme(String themeKey, boolean cancel) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.applyTheme is not available");
    }

    public RWInstance applyThemeOnNode(String themeKey, RWUnitDef themeObj, boolean cancel, boolean ForceGridMigrate) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.applyThemeOnNode is not available");
    }

    public RWInstance changeDerivedAttributeName(String derivedAttributeKey, String derivedAttributeTokenStream, String derivedAttributeName) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.changeDerivedAttributeName is not available");
    }

    public RWInstance changeDerivedMetric(String derivedMetricRWInstance_Key, String derivedMetricName, String derivedMetricFormula, String autoAddOnTop, Boolean createOnly, Boolean addOnly) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.changeDerivedMetric is not available");
    }

    public void changeUnitName(String folderID, String Name, int subtotalID, String name)
    {
        throw new UnsupportedOperationException("RWManipulation.changeUnitName is not available");
    }

    public RWInstance clearAllSorts(String bFactoryDefID, int targetInstanceIndex) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.clearAllSorts is not available");
    }

    public RWInstance performActionOnActionSelector(String actionSelectorXML, boolean saveChange) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.performActionOnActionSelector is not available");
    }

    public RWInstance removeFormFromDerivedAttribute(String derivedAttributeKey, String elementIDOrName, String dropFormRawValue) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.removeFormFromDerivedAttribute is not available");
    }

    public RWInstance removeThemeOnNode(RWUnitDef rwObj, boolean cancel) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.removeThemeOnNode is not available");
    }

    public RWInstance replaceDataSet(String _InstanceID, String dataSetID, int replaceMode, int objectComparisonMode, boolean keepOldParentFolder) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.replaceDataSet is not available");
    }

    public RWInstance replaceDataSetKeepDerivedObjects(String _InstanceID, String dataSetID, boolean keepDerivedObjects, boolean exactOnly) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.replaceDataSetKeepDerivedObjects is not available");
    }

    public RWInstance replaceDataSetReplaceMap(String _InstanceID, String dataSetID, boolean keepDerivedObjects, HashMap<String, String> replaceMap, boolean exactOnly) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.replaceDataSetReplaceMap is not available");
    }

    public RWInstance setControlTexts(String controlKey, List<String> textFieldXMLDef, boolean saveChange) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.setControlTexts is not available");
    }

    public RWInstance setTemplateUnitProperties(String templateKey, int templateUnitType, String templateUnitValue, int templateUnitBehavior, boolean createOnly) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.setTemplateUnitProperties is not available");
    }

    public void showSubtotals(String unitID, String templateID, int subtotalID, String xAttrID, boolean showSubtotal)
    {
        throw new UnsupportedOperationException("RWManipulation.showSubtotals is not available");
    }

    public RWInstance toggleDataServeMode(String sectionKey, int keyValue, int dmValue) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.toggleDataServeMode is not available");
    }

    public RWInstance updateDerivedAttributeForm(String derivedAttributeKey, String derivedAttributeForm, String derivedAttributeFormName, String derivedAttributeFormCategory, String attributeForms, Integer appliedFormProperties, Boolean isFullAttributeControlSelected, Boolean isGeneratedForm) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.updateDerivedAttributeForm is not available");
    }

    public void updateTemplateUnits(String sourceX, String targetY, int sourceBehavior, int sourceAxis, int targetAxis, int position)
    {
        throw new UnsupportedOperationException("RWManipulation.updateTemplateUnits is not available");
    }

    public String validateExpression(String expression, boolean addFilterDefReference, int exprvalidationOption, int expressionValidationType) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.validateExpression is not available");
    }

    public String validateLocalTransactionExpression(WebTokenStream tokens, String strb, String controlKey) throws WebObjectsException
    {
        throw new UnsupportedOperationException("RWManipulation.validateLocalTransactionExpression is not available");
    }
}
