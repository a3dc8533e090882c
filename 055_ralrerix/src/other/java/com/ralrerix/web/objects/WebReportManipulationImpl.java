/*
 * Collects pending edits to a report instance into a manipulation XML document, sends it to the
 * report server and turns the reply into the next report instance. Most edit methods start from
 * buildDeltaXMLDoc, which takes the owner instance's manipulation XML and adds modified graph
 * properties and the two accept options. Each edit method then appends one report_manipulation
 * element holding a numeric method code and its arguments. applyChanges(Document) serializes the
 * result and calls ReBuildReportEx with the session, message and state IDs, flags, result window,
 * style and report properties. It then checks the reply for a rejection and wraps the returned
 * message ID in a new instance. requiresNewInstance sends the same kind of request with a fixed
 * execution flag and reads back only the manipulation type, while the flags, the lazily built
 * property objects and the last reply's type and level are state shared by both server calls.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class WebReportManipulationImpl implements WebReportManipulation
{
    /**
     * The instance whose message ID, state ID, style and manipulation XML feed both server
     * requests; removeBaseUnit with add false edits its working set and template directly.
     */
    private WebReportInstanceImpl ownerInstance;
    private WebObjectsFactory factory;
    private boolean acceptSQLManipulation;
    private boolean acceptPartialResults;
    /**
     * Sent unchanged by applyChanges. setExecutionFlags clears the 0x10000000 bit (268435456),
     * which is the value requiresNewInstance passes in its place; the starting value 384 (0x180)
     * does not have that bit.
     */
    private int executionFlags;
    /**
     * Starts at -2147483616, which is 0x80000020; setResultFlags ORs in 0x20, so that bit stays
     * set whatever a caller passes. Both server calls send this value.
     */
    private int resultFlags;
    /**
     * Null until getReportProperties is first called; while null, both server calls send an empty
     * string in its place.
     */
    private WebProperties webProperties;
    /**
     * Created on the first getGraphProperties call; buildDeltaXMLDoc adds a graph manipulation
     * only when this exists and reports itself modified.
     */
    private WebGraphPropertiesImpl graphProperties;
    /**
     * Written by processResultXML from each parsed server reply and reset to 0 when the reply
     * lacks the value or it is not a number; getManipulationType returns the last such value.
     */
    private int manipulationType;
    private int validationLevel;
    private DOMSupport domSupport;
    private static final int defaultResultFlags = 276824192;
    /**
     * Null until getResultWindow is first called; while null, both server calls send an empty
     * string for the result window.
     */
    private WebResultWindowImpl resultWindow;
    /**
     * Timed by init/finish around several public entry points, and by startAPICall/endAPICall
     * around the ReBuildReportEx call in applyChanges(Document).
     */
    private WebObjectsPerfManager perfManager;
    
    /**
     * Starts with both accept options on and with no result window, report properties or graph
     * properties; those are built later on demand, and type and level start at 0.
     */
    WebReportManipulationImpl(final WebObjectsFactory factory, final WebReportInstanceImpl ownerInstance) {
        this.ownerInstance = ownerInstance;
        this.factory = factory;
        this.acceptSQLManipulation = true;
        this.acceptPartialResults = true;
        this.executionFlags = 384;
        this.resultFlags = -2147483616;
        this.resultWindow = null;
        this.webProperties = null;
        this.graphProperties = null;
        this.manipulationType = 0;
        this.validationLevel = 0;
        this.domSupport = DOMSupport.newInstance();
        this.perfManager = new WebObjectsPerfManager();
    }
    
    @Override
    public boolean getAcceptSQLManipulation() {
        return this.acceptSQLManipulation;
    }
    
    @Override
    public void setAcceptSQLManipulation(final boolean acceptSQLManipulation) {
        this.acceptSQLManipulation = acceptSQLManipulation;
    }
    
    @Override
    public boolean getAcceptPartialResults() {
        return this.acceptPartialResults;
    }
    
    @Override
    public void setAcceptPartialResults(final boolean acceptPartialResults) {
        this.acceptPartialResults = acceptPartialResults;
    }
    
    @Override
    public int getExecutionFlags() {
        return this.executionFlags;
    }
    
    @Override
    public void setExecutionFlags(final int executionFlags) {
        // Clears the 0x10000000 bit: for example 0x10000180 is stored as 0x180 (384), while 384
        // itself is stored unchanged.
        this.executionFlags = (executionFlags & 0xEFFFFFFF);
    }
    
    @Override
    public WebProperties getReportProperties() {
        // Built once; later calls return the same object, so changes made through it are sent with
        // the next server call.
        if (this.webProperties == null) {
            this.webProperties = new WebPropertiesImpl(this.factory);
        }
        return this.webProperties;
    }
    
    @Override
    public boolean isInstanceModified() throws WebObjectsException {
        return this.ownerInstance.isModified();
    }
    
    @Override
    public WebResultWindow getResultWindow() {
        // Built once and then reused, so a window configured through the returned object is the
        // one serialized into the next request.
        if (this.resultWindow == null) {
            this.resultWindow = new WebResultWindowImpl(this.factory);
        }
        return this.resultWindow;
    }
    
    /**
     * Starts from the owner's manipulation XML, with vpropsOnly passed through, and finds its
     * manipulations node. Graph changes are appended first, then the accept options. If
     * returnNullIfBlank is set and the node has no children after the graph step, null is
     * returned, so the accept options alone never make a delta non-blank. Without a manipulations
     * node the document is returned untouched.
     */
    private Document buildDeltaXMLDoc(final boolean returnNullIfBlank, final boolean vpropsOnly) throws WebObjectsException {
        Document manipulationDoc = this.ownerInstance.getReportManipulationXML(false, vpropsOnly);
        Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationDoc.getDocumentElement());
        if (manipulationsNode != null) {
            // Added before the blank check, so modified graph properties alone are enough to make
            // the delta non-blank.
            if (this.graphProperties != null && this.graphProperties.isModified()) {
                // Method code 29 with a graph_properties_xml element, which generateGraphXML fills
                // after the element is already attached to the document.
                final Node manipulationNode = manipulationDoc.createElement("report_manipulation");
                final Node methodNode = manipulationDoc.createElement("report_manipulation_method");
                methodNode.appendChild(manipulationDoc.createTextNode(String.valueOf(29)));
                final Element graphXMLElement = manipulationDoc.createElement("graph_properties_xml");
                manipulationsNode.appendChild(manipulationNode);
                manipulationNode.appendChild(methodNode);
                manipulationNode.appendChild(graphXMLElement);
                this.graphProperties.generateGraphXML(graphXMLElement, manipulationDoc);
            }
            // Example: with no pending edits and unmodified graph properties the node is empty, so
            // applyChanges() sends an empty string and getDeltaXML returns an empty string.
            if (returnNullIfBlank && !manipulationsNode.hasChildNodes()) {
                manipulationDoc = null;
            }
            else {
                Text option = null;
                // Each option is written as text 1 or 0 after any existing manipulations; edit
                // methods that append their own manipulation afterwards place it after these two
                // elements.
                final Element acceptPartialResultNode = manipulationDoc.createElement("accept_partial_result");
                if (this.acceptPartialResults) {
                    option = manipulationDoc.createTextNode("1");
                }
                else {
                    option = manipulationDoc.createTextNode("0");
                }
                acceptPartialResultNode.appendChild(option);
                manipulationsNode.appendChild(acceptPartialResultNode);
                final Element acceptSQLNode = manipulationDoc.createElement("accept_sql_manipulation");
                if (this.acceptSQLManipulation) {
                    option = manipulationDoc.createTextNode("1");
                }
                else {
                    option = manipulationDoc.createTextNode("0");
                }
                acceptSQLNode.appendChild(option);
                manipulationsNode.appendChild(acceptSQLNode);
            }
            return manipulationDoc;
        }
        return manipulationDoc;
    }
    
    /**
     * Used with true by applyChanges() and getDeltaXML, which want null for a blank delta, and
     * with false by edit methods, which need a document to append to.
     */
    private Document buildDeltaXMLDoc(final boolean returnNullIfBlank) throws WebObjectsException {
        return this.buildDeltaXMLDoc(returnNullIfBlank, false);
    }
    
    @Override
    public WebReportInstance applyChanges() throws WebObjectsException, WebReportValidationException {
        this.perfManager.init("WebReportManipulation.applyChanges");
        try {
            final Document doc = this.buildDeltaXMLDoc(true);
            return this.applyChanges(doc);
        }
        finally {
            this.perfManager.finish();
        }
    }
    
    /**
     * Common tail of every apply path: it sends the document, checks the reply for a rejection and
     * builds the instance for the new report state. A null document is sent as an empty string and
     * never asks for a new state ID.
     */
    WebReportInstance applyChanges(final Document manipulationDoc) throws WebObjectsException, WebReportValidationException {
        boolean requiresNewStateID = false;
        String xmlData;
        if (manipulationDoc == null) {
            xmlData = "";
        }
        else {
            // Read from the document before it is serialized; it decides below whether the state
            // ID is bumped when the message ID stays the same.
            requiresNewStateID = WebUtils.requiresNewStateID(manipulationDoc);
            xmlData = this.domSupport.serialize(manipulationDoc);
        }
        final IntWrapper status = new IntWrapper();
        final StringWrapper newMessageID = new StringWrapper();
        final IDSSXMLReportServer rpt = WebUtils.getReportServer();
        String exportXML = "";
        String result;
        try {
            this.perfManager.startAPICall();
            // The server fills newMessageID and status through the wrappers; a null result window
            // or report properties object is sent as an empty string.
            result = rpt.ReBuildReportEx(this.factory.getIServerSession().getSessionID(), this.ownerInstance.getMessageID(), this.executionFlags, this.resultFlags, xmlData, (this.resultWindow == null) ? "" : this.resultWindow.getXML(), this.ownerInstance.getStyleXSL(), (this.webProperties == null) ? "" : this.webProperties.getXML(), this.ownerInstance.getStateID(), newMessageID, status);
        }
        catch (MSTRWebAPIException pe) {
            // Rewrapped with the API exception's message and error code, so callers see only
            // WebObjectsException.
            throw new WebObjectsException(((Throwable)pe).getMessage(), pe.getErrorCode());
        }
        finally {
            // endAPICall runs in finally, so the API timing closes even when the call throws.
            this.perfManager.endAPICall();
        }
        Node resultDoc = null;
        try {
            // If the reply cannot be parsed, resultDoc stays null and processResultXML returns at
            // once, leaving manipulationType and validationLevel from the previous reply.
            resultDoc = this.domSupport.parse(result);
        }
        catch (XMLSupportException ex) {}
        // With failing enabled, a nonzero reject code throws WebReportValidationException here,
        // before any new instance is built.
        this.processResultXML((Document)resultDoc, true);
        WebReportInstanceImpl newInstance;
        // The same message ID means the server kept the report message: the state ID goes up by
        // one only when it is non-negative and the document asked for it, so 3 becomes 4 while -1
        // stays -1. A different message ID starts a fresh instance at state 0.
        if (newMessageID.getString().equals(this.ownerInstance.getMessageID())) {
            int newStateID = this.ownerInstance.getStateID();
            if (newStateID >= 0 && requiresNewStateID) {
                ++newStateID;
            }
            newInstance = this.ownerInstance.createNewInstance(this.factory, this.ownerInstance.getMessageID(), newStateID);
        }
        else {
            newInstance = this.ownerInstance.createNewInstance(this.factory, newMessageID.getString(), 0);
        }
        // Polling frequency, max wait and async mode are carried over from the owner, and the
        // status is the value the server returned.
        newInstance.setPollingFrequency(this.ownerInstance.getPollingFrequency());
        newInstance.setMaxWait(this.ownerInstance.getMaxWait());
        newInstance.setAsync(this.ownerInstance.isAsync());
        newInstance.setStatus(status.getInt());
        return newInstance;
    }
    
    @Override
    public WebReportInstance applyChanges(final String deltaXML) throws WebObjectsException, WebReportValidationException {
        this.perfManager.init("WebReportManipulation.applyChanges");
        try {
            if (deltaXML == null || deltaXML.length() == 0) {
                return this.applyChanges();
            }
            try {
                final Document doc = this.domSupport.parse(deltaXML);
                return this.applyChanges(doc);
            }
            catch (XMLSupportException pe) {
                // Unparseable input becomes a WebObjectsException with the fixed code -2147205070
                // and the parser's message.
                throw new WebObjectsException(((Throwable)pe).getMessage(), -2147205070);
            }
        }
        finally {
            this.perfManager.finish();
        }
    }
    
    /**
     * Reads the manipulation type, validation level, reject code and reject description from the
     * reply. Only direct children of an apply_delta_xml_result root are read; any other root
     * leaves all four null, so both fields drop to 0 and nothing is thrown. A repeated child
     * overwrites the earlier one, so the last occurrence counts.
     */
    private void processResultXML(final Document resultDoc, final boolean failOnValidationError) throws WebReportValidationException {
        if (resultDoc == null) {
            return;
        }
        Node manipTypeNode = null;
        Node validationLevelNode = null;
        Node errorCodeNode = null;
        Node errorDescNode = null;
        final Element root = resultDoc.getDocumentElement();
        final String rootName = root.getNodeName();
        if ("apply_delta_xml_result".equals(rootName)) {
            final NodeList childNodes = root.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); ++i) {
                final Node child = childNodes.item(i);
                final String childName = child.getNodeName();
                if ("manipulation_type".equals(childName)) {
                    // The first child is taken as the text holder; an empty element gives a null
                    // node, which is treated the same as a missing element.
                    manipTypeNode = child.getFirstChild();
                }
                else if ("validation_level".equals(childName)) {
                    validationLevelNode = child.getFirstChild();
                }
                else if ("reject_error_code".equals(childName)) {
                    errorCodeNode = child.getFirstChild();
                }
                else {
                    if (!"reject_error_description".equals(childName)) {
                        continue;
                    }
                    errorDescNode = child.getFirstChild();
                }
            }
        }
        // Missing or non-numeric values become 0; for example, the text abc gives a manipulation
        // type of 0.
        if (manipTypeNode == null) {
            this.manipulationType = 0;
        }
        else {
            try {
                this.manipulationType = Integer.parseInt(manipTypeNode.getNodeValue());
            }
            catch (NumberFormatException e) {
                this.manipulationType = 0;
            }
        }
        if (validationLevelNode == null) {
            this.validationLevel = 0;
        }
        else {
            try {
                this.validationLevel = Integer.parseInt(validationLevelNode.getNodeValue());
            }
            catch (NumberFormatException e2) {
                this.validationLevel = 0;
            }
        }
        // Checked only when failing is requested. A code of 0 or a non-numeric code counts as no
        // rejection; for example, reject_error_code 5 throws with the description text and code 5.
        if (failOnValidationError && errorCodeNode != null) {
            int errorCode;
            try {
                errorCode = Integer.parseInt(errorCodeNode.getNodeValue());
            }
            catch (NumberFormatException e3) {
                errorCode = 0;
            }
            if (errorCode != 0) {
                throw new WebReportValidationException(errorDescNode.getNodeValue(), errorCode);
            }
        }
    }
    
    @Override
    public boolean requiresNewInstance() throws WebObjectsException {
        final Document doc = this.buildDeltaXMLDoc(false);
        final String xmlData = this.domSupport.serialize(doc);
        final IntWrapper status = new IntWrapper();
        final StringWrapper newMessageID = new StringWrapper();
        boolean requiresNewInstance = false;
        final IDSSXMLReportServer rpt = WebUtils.getReportServer();
        String exportXML = "";
        String result;
        try {
            result = rpt.ReBuildReportEx(this.factory.getIServerSession().getSessionID(), this.ownerInstance.getMessageID(), 268435456, this.resultFlags, xmlData, (this.resultWindow == null) ? "" : this.resultWindow.getXML(), this.ownerInstance.getStyleXSL(), (this.webProperties == null) ? "" : this.webProperties.getXML(), this.ownerInstance.getStateID(), newMessageID, status);
            exportXML = null;
        }
        catch (MSTRWebAPIException pe) {
            throw new WebObjectsException(((Throwable)pe).getMessage(), pe.getErrorCode());
        }
        Node resultDoc = null;
        try {
            // A missing or unparseable reply leaves manipulationType as the earlier call set it,
            // so the answer below then reflects that earlier reply.
            resultDoc = this.domSupport.parse(result);
        }
        catch (XMLSupportException ex) {}
        try {
            // Runs with failing disabled, so a reject code is not checked; the catch only
            // satisfies the checked exception.
            this.processResultXML((Document)resultDoc, false);
        }
        catch (WebReportValidationException ex2) {}
        if (this.manipulationType == 4) {
            requiresNewInstance = true;
        }
        return requiresNewInstance;
    }
    
    @Override
    public int getManipulationType() {
        return this.manipulationType;
    }
    
    @Override
    public int getValidationLevel() {
        return this.validationLevel;
    }
    
    @Override
    public WebGraphProperties getGraphProperties() {
        // Built once and reused, so changes made through the returned object are seen by
        // buildDeltaXMLDoc through isModified.
        if (this.graphProperties == null) {
            this.graphProperties = new WebGraphPropertiesImpl(this.factory);
        }
        return this.graphProperties;
    }
    
    @Override
    public WebPercentToTotalMetric getNewPercentToTotalMetric(final WebMetric baseMetric) throws IllegalArgumentException, WebObjectsException {
        // Builds the metric object bound to the owner instance; adding it to the report takes a
        // separate addPercentToTotalMetric call.
        return new WebPercentToTotalMetricImpl(this.factory, baseMetric, this.ownerInstance);
    }
    
    @Override
    public WebRankMetric getNewRankMetric(final WebMetric baseMetric) throws IllegalArgumentException, WebObjectsException {
        return new WebRankMetricImpl(this.factory, baseMetric, this.ownerInstance);
    }
    
    @Override
    public WebTransformationMetric getNewTransformationMetric(final WebMetric baseMetric, final WebObjectInfo transformationRole) throws IllegalArgumentException, WebObjectsException {
        if (transformationRole == null) {
            throw new IllegalArgumentException("The transformation role cannot be null.");
        }
        if (transformationRole.getType() != 43 || transformationRole.getSubType() != 11009) {
            throw new IllegalArgumentException("The transformation role does not have the correct type.");
        }
        return new WebTransformationMetricImpl(this.factory, baseMetric, transformationRole, this.ownerInstance);
    }
    
    @Override
    public WebReportInstance addDerivedMetric(final String formula, final int axisPosition) throws WebObjectsException, WebReportValidationException {
        // Passes an empty display name, so no unit_display_name element is written.
        return this.addDerivedMetric(formula, axisPosition, "");
    }
    
    @Override
    public WebReportInstance addDerivedMetric(final String formula, final int axisPosition, final String displayName) throws WebObjectsException, WebReportValidationException {
        // returnNullIfBlank is false because a document is needed to append to even when nothing
        // else is pending; the other edit methods follow the same pattern.
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(17)));
            manipulationNode.appendChild(methodNode);
            final Node formulaNode = manipulationXML.createElement("derived_metric_formula");
            formulaNode.appendChild(manipulationXML.createTextNode(formula));
            manipulationNode.appendChild(formulaNode);
            final Node pos = manipulationXML.createElement("unit_position");
            pos.appendChild(manipulationXML.createTextNode(String.valueOf(axisPosition)));
            manipulationNode.appendChild(pos);
            if (displayName.length() > 0) {
                final Node name = manipulationXML.createElement("unit_display_name");
                name.appendChild(manipulationXML.createTextNode(displayName));
                manipulationNode.appendChild(name);
            }
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public void setResultFlags(final int resultFlags) {
        // Example: passing 0 stores 0x20 (32); passing 0x80000000 stores 0x80000020, which is the
        // constructor's value.
        this.resultFlags = (resultFlags | 0x20);
    }
    
    @Override
    public int getResultFlags() {
        return this.resultFlags;
    }
    
    @Override
    public WebReportInstance convertIntoDerivedMetric(final WebMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (metric == null) {
            throw new IllegalArgumentException("The metric cannot be null.");
        }
        final WebTemplate t = this.ownerInstance.getTemplate();
        final WebTemplateMetrics tm = t.getTemplateMetrics();
        if (!tm.contains(metric)) {
            throw new IllegalArgumentException("The metric does not exist in the template.");
        }
        // The template key from keyOf fetches the template metric whose derived flag is tested.
        final int index = tm.keyOf(metric);
        final WebTemplateMetric tmMetric = tm.getItemByKey(index);
        if (tmMetric.isDerived()) {
            throw new IllegalArgumentException("The given metric is already derived.");
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(19)));
            manipulationNode.appendChild(methodNode);
            final Node pos = manipulationXML.createElement("metric_id");
            pos.appendChild(manipulationXML.createTextNode(metric.getID()));
            manipulationNode.appendChild(pos);
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance addPercentToTotalMetric(final WebPercentToTotalMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (metric == null) {
            throw new IllegalArgumentException("Cannot add a null percent to total metric.");
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(23)));
            manipulationNode.appendChild(methodNode);
            // A derived base metric is sent by name as metric_name, and any other base metric by
            // ID as metric_id; the rank and transformation methods below choose the same way.
            if (((WebPercentToTotalMetricImpl)metric).isBaseMetricDerived()) {
                final String baseMetricName = ((WebPercentToTotalMetricImpl)metric).getName();
                final Node baseMetricNameNode = manipulationXML.createElement("metric_name");
                baseMetricNameNode.appendChild(manipulationXML.createTextNode(baseMetricName));
                manipulationNode.appendChild(baseMetricNameNode);
            }
            else {
                final String baseMetricID = ((WebPercentToTotalMetricImpl)metric).getID();
                final Node baseMetricIDNode = manipulationXML.createElement("metric_id");
                baseMetricIDNode.appendChild(manipulationXML.createTextNode(baseMetricID));
                manipulationNode.appendChild(baseMetricIDNode);
            }
            final Node sourceAxesNode = manipulationXML.createElement("axes_bitmap");
            sourceAxesNode.appendChild(manipulationXML.createTextNode(String.valueOf(metric.getAxesBitMap())));
            manipulationNode.appendChild(sourceAxesNode);
            // Units are written as flat pairs: two units give unit_id, unit_type, unit_id,
            // unit_type under one axes_units element, and a null or empty list writes no element.
            final SimpleList sourceAxes = metric.getAxesUnits();
            if (sourceAxes != null && sourceAxes.size() > 0) {
                final Node axesUnitsNode = manipulationXML.createElement("axes_units");
                manipulationNode.appendChild(axesUnitsNode);
                for (int i = 0; i < sourceAxes.size(); ++i) {
                    final WebObjectInfo oi = (WebObjectInfo)sourceAxes.item(i);
                    Node unitIDNode = manipulationXML.createElement("unit_id");
                    unitIDNode.appendChild(manipulationXML.createTextNode(oi.getID()));
                    axesUnitsNode.appendChild(unitIDNode);
                    unitIDNode = manipulationXML.createElement("unit_type");
                    unitIDNode.appendChild(manipulationXML.createTextNode(String.valueOf(oi.getType())));
                    axesUnitsNode.appendChild(unitIDNode);
                }
            }
            // Same pair layout under units_collection for the metric's own units, again skipped
            // when the list is null or empty.
            final SimpleList sourceUnits = metric.getUnits();
            if (sourceUnits != null && sourceUnits.size() > 0) {
                final Node unitsNode = manipulationXML.createElement("units_collection");
                manipulationNode.appendChild(unitsNode);
                for (int j = 0; j < sourceUnits.size(); ++j) {
                    final WebObjectInfo oj = (WebObjectInfo)sourceUnits.item(j);
                    Node unitIDNode2 = manipulationXML.createElement("unit_id");
                    unitIDNode2.appendChild(manipulationXML.createTextNode(oj.getID()));
                    unitsNode.appendChild(unitIDNode2);
                    unitIDNode2 = manipulationXML.createElement("unit_type");
                    unitIDNode2.appendChild(manipulationXML.createTextNode(String.valueOf(oj.getType())));
                    unitsNode.appendChild(unitIDNode2);
                }
            }
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance addRankMetric(final WebRankMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (metric == null) {
            throw new IllegalArgumentException("Cannot add a null rank metric.");
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(24)));
            manipulationNode.appendChild(methodNode);
            if (((WebRankMetricImpl)metric).isBaseMetricDerived()) {
                final String baseMetricName = ((WebRankMetricImpl)metric).getName();
                final Node baseMetricNameNode = manipulationXML.createElement("metric_name");
                baseMetricNameNode.appendChild(manipulationXML.createTextNode(baseMetricName));
                manipulationNode.appendChild(baseMetricNameNode);
            }
            else {
                final String baseMetricID = ((WebRankMetricImpl)metric).getID();
                final Node baseMetricIDNode = manipulationXML.createElement("metric_id");
                baseMetricIDNode.appendChild(manipulationXML.createTextNode(baseMetricID));
                manipulationNode.appendChild(baseMetricIDNode);
            }
            final Node ascendingNode = manipulationXML.createElement("is_ascending");
            Text ascending = null;
            if (metric.isAscending()) {
                ascending = manipulationXML.createTextNode("1");
            }
            else {
                ascending = manipulationXML.createTextNode("0");
            }
            ascendingNode.appendChild(ascending);
            manipulationNode.appendChild(ascendingNode);
            // The break-by unit is optional; without one, no unit_id or unit_type is written.
            final WebObjectInfo oi = metric.getBreakByUnit();
            if (oi != null) {
                final String id = oi.getID();
                final Node unitIDNode = manipulationXML.createElement("unit_id");
                unitIDNode.appendChild(manipulationXML.createTextNode(id));
                manipulationNode.appendChild(unitIDNode);
                final String type = String.valueOf(oi.getType());
                final Node unitTypeNode = manipulationXML.createElement("unit_type");
                unitTypeNode.appendChild(manipulationXML.createTextNode(type));
                manipulationNode.appendChild(unitTypeNode);
            }
            final Node dynamicNode = manipulationXML.createElement("is_dynamic");
            Text dynamic = null;
            if (metric.isDynamic()) {
                dynamic = manipulationXML.createTextNode("1");
            }
            else {
                dynamic = manipulationXML.createTextNode("0");
            }
            dynamicNode.appendChild(dynamic);
            manipulationNode.appendChild(dynamicNode);
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance addTransformationMetric(final WebTransformationMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (metric == null) {
            throw new IllegalArgumentException("Cannot add a null transformation metric.");
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(25)));
            manipulationNode.appendChild(methodNode);
            if (((WebTransformationMetricImpl)metric).isBaseMetricDerived()) {
                final String baseMetricName = ((WebTransformationMetricImpl)metric).getName();
                final Node baseMetricNameNode = manipulationXML.createElement("metric_name");
                baseMetricNameNode.appendChild(manipulationXML.createTextNode(baseMetricName));
                manipulationNode.appendChild(baseMetricNameNode);
            }
            else {
                final String baseMetricID = ((WebTransformationMetricImpl)metric).getID();
                final Node baseMetricIDNode = manipulationXML.createElement("metric_id");
                baseMetricIDNode.appendChild(manipulationXML.createTextNode(baseMetricID));
                manipulationNode.appendChild(baseMetricIDNode);
            }
            final String transformID = metric.getTransformationRole().getID();
            final Node transformIDNode = manipulationXML.createElement("transformation_id");
            transformIDNode.appendChild(manipulationXML.createTextNode(transformID));
            manipulationNode.appendChild(transformIDNode);
            final Node formulaTypeNode = manipulationXML.createElement("formula_type");
            formulaTypeNode.appendChild(manipulationXML.createTextNode(String.valueOf(metric.getFormulaType())));
            manipulationNode.appendChild(formulaTypeNode);
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public String getDeltaXML() throws WebObjectsException {
        final Document deltaXML = this.buildDeltaXMLDoc(true);
        if (deltaXML == null) {
            return "";
        }
        return this.domSupport.serialize(deltaXML);
    }
    
    /**
     * With add false the unit is removed locally from the working-set folder and from the template
     * or its metrics, then recorded in the template delta, and the same owner instance is returned
     * without calling applyChanges. With add true a code-4 manipulation naming the unit is
     * appended to the pending delta and applied, returning a new instance.
     */
    WebReportInstance removeBaseUnit(final WebObjectInfo baseUnit, final boolean add) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (baseUnit == null) {
            throw new IllegalArgumentException("Cannot remove a null base unit.");
        }
        final WebWorkingSetImpl workingSet = (WebWorkingSetImpl)this.ownerInstance.getWorkingSet();
        // Looked up before the branch; only the add path uses it, to choose between naming the
        // unit by metric name or by ID.
        final WebObjectInfoImpl baseUnitImpl = workingSet.getObjectInfoInWorkingSet(baseUnit);
        if (!add) {
            final WebTemplateImpl baseTemplateImpl = (WebTemplateImpl)this.ownerInstance.getTemplate();
            final WebTemplateDelta templateDelta = baseTemplateImpl.getTemplateDelta();
            // A unit used as a shortcut in the view filter cannot be removed; the exception
            // message names the unit.
            if (((WebFilterImpl)this.ownerInstance.getFilter()).hasShortcutObject(baseUnit)) {
                throw new IllegalArgumentException(new StringBuffer().append("The requested object ").append(baseUnit.getName()).append(" cannot be removed from the report because it is being used in the View Filter.").toString());
            }
            final WebFolderImpl wsfolder = this.ownerInstance.getWorkingSetFolder();
            // The folder is read-only the rest of the time; it is opened only for the remove and
            // locked again right after.
            wsfolder.setReadOnly(false);
            wsfolder.remove(baseUnit);
            wsfolder.setReadOnly(true);
            // Type 4 units are handled through the template metrics; other units are removed from
            // the template only when it contains them.
            if (baseUnit.getType() == 4) {
                if (baseTemplateImpl.hasMetrics()) {
                    final WebTemplateMetrics tm = baseTemplateImpl.getTemplateMetrics();
                    final WebTemplateUnit tu = tm.getTemplateUnit();
                    final WebElement el = tu.getCurrentElement();
                    String id = null;
                    if (el != null) {
                        id = el.getElementID();
                        // Characters 3 to 34 of the current element ID of the metrics unit are
                        // compared with the unit's ID; on a match the current element status is
                        // set to 1.
                        id = id.substring(3, 35);
                        if (id != null && id.equals(baseUnit.getID())) {
                            tu.setCurrentElementStatus(1);
                        }
                    }
                    // If keyOf throws, index stays -1 and the metrics are left unchanged.
                    int index = -1;
                    try {
                        index = tm.keyOf(baseUnit);
                    }
                    catch (IllegalArgumentException ex) {}
                    if (index > 0) {
                        tm.removeItemByKey(index);
                    }
                }
            }
            else if (baseTemplateImpl.contains(baseUnit)) {
                baseTemplateImpl.remove(baseUnit);
            }
            // The removal is recorded in the template delta by ID and type instead of being sent
            // now.
            templateDelta.appendRemoveBaseUnit(baseUnit.getID(), baseUnit.getType());
            return this.ownerInstance;
        }
        // From here on add is true: the change is sent to the server at once instead of being
        // recorded locally.
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(4)));
            manipulationNode.appendChild(methodNode);
            // A unit that the working set marks as a derived metric is named by metric_name;
            // anything else, including a unit not found in the working set, is named by unit_id.
            if (baseUnitImpl != null && baseUnitImpl.getWorkingSetInfo().isDerivedMetric()) {
                WebUtils.addTextOptionToNode(manipulationXML, manipulationNode, "metric_name", baseUnitImpl.getName());
            }
            else {
                final String id2 = baseUnit.getID();
                final Node unitIDNode = manipulationXML.createElement("unit_id");
                unitIDNode.appendChild(manipulationXML.createTextNode(id2));
                manipulationNode.appendChild(unitIDNode);
            }
            final int type = baseUnit.getType();
            final Node unitTypeNode = manipulationXML.createElement("unit_type");
            unitTypeNode.appendChild(manipulationXML.createTextNode(String.valueOf(type)));
            manipulationNode.appendChild(unitTypeNode);
            // For a type 4 unit that matches the metrics unit's current element (the same 3 to 34
            // slice as above), one code-9 manipulation with no element is added. Then one code-9
            // manipulation is added per current element of every unit not of type 3 on axes 1 to
            // 3. For example, selected elements on one row unit and one page unit give three extra
            // manipulations.
            if (baseUnit.getType() == 4) {
                final WebTemplate baseTemplateImpl2 = this.ownerInstance.getTemplate();
                if (baseTemplateImpl2.hasMetrics()) {
                    final WebTemplateMetrics tm2 = baseTemplateImpl2.getTemplateMetrics();
                    final WebTemplateUnit tu2 = tm2.getTemplateUnit();
                    final WebElement el2 = tu2.getCurrentElement();
                    String id3 = null;
                    if (el2 != null) {
                        id3 = el2.getElementID();
                        id3 = id3.substring(3, 35);
                        if (id3 != null && id3.equals(baseUnit.getID())) {
                            final Element manseNode = manipulationXML.createElement("report_manipulation");
                            manipulationsNode.appendChild(manseNode);
                            WebUtils.addTextOptionToNode(manipulationXML, manseNode, "report_manipulation_method", String.valueOf(9));
                            for (int z = 1; z <= 3; ++z) {
                                final WebAxis myAxis = baseTemplateImpl2.getAxis(z);
                                for (int x = 0; x < myAxis.size(); ++x) {
                                    final WebTemplateUnit temp = myAxis.get(x);
                                    if (temp.getUnitType() != 3) {
                                        final WebElement e = temp.getCurrentElement();
                                        if (e != null) {
                                            final Element actualNode = manipulationXML.createElement("report_manipulation");
                                            manipulationsNode.appendChild(actualNode);
                                            WebUtils.addTextOptionToNode(manipulationXML, actualNode, "report_manipulation_method", String.valueOf(9));
                                            WebUtils.addTextOptionToNode(manipulationXML, actualNode, "element_id", e.getElementID());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance applyStyleByName(final String styleName) throws WebObjectsException, WebReportValidationException {
        this.perfManager.init("WebReportInstance.applyStyleByName");
        try {
            if (styleName == null || styleName.length() == 0) {
                throw new IllegalArgumentException("Style name is null or empty string.");
            }
            final Document manipulationXML = this.buildDeltaXMLDoc(false);
            final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
            if (manipulationsNode != null) {
                final Node manipulationNode = manipulationXML.createElement("report_manipulation");
                manipulationsNode.appendChild(manipulationNode);
                final Node methodNode = manipulationXML.createElement("report_manipulation_method");
                methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(36)));
                manipulationNode.appendChild(methodNode);
                final Node styleNameNode = manipulationXML.createElement("style_name");
                styleNameNode.appendChild(manipulationXML.createTextNode(styleName));
                manipulationNode.appendChild(styleNameNode);
            }
            return this.applyChanges(manipulationXML);
        }
        finally {
            this.perfManager.finish();
        }
    }
    
    @Override
    public WebReportInstance applyStyleByID(final String styleID) throws WebObjectsException, WebReportValidationException {
        this.perfManager.init("WebReportManipulation.applyStyleByID");
        try {
            if (styleID == null || styleID.length() == 0) {
                throw new IllegalArgumentException("Style id is null or empty string.");
            }
            final Document manipulationXML = this.buildDeltaXMLDoc(false);
            final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
            if (manipulationsNode != null) {
                final Node manipulationNode = manipulationXML.createElement("report_manipulation");
                manipulationsNode.appendChild(manipulationNode);
                final Node methodNode = manipulationXML.createElement("report_manipulation_method");
                methodNode.appendChild(manipulationXML.createTextNode(String.valueOf(37)));
                manipulationNode.appendChild(methodNode);
                final Node styleIDNode = manipulationXML.createElement("style_id");
                styleIDNode.appendChild(manipulationXML.createTextNode(styleID));
                manipulationNode.appendChild(styleIDNode);
            }
            return this.applyChanges(manipulationXML);
        }
        finally {
            this.perfManager.finish();
        }
    }
    
    @Override
    public WebReportInstance showAllThresholds(final boolean visible) throws WebObjectsException, WebReportValidationException {
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final WebTemplate t = this.ownerInstance.getTemplate();
            final WebTemplateMetrics tmc = t.getTemplateMetrics();
            for (int i = 0; i < tmc.size(); ++i) {
                final WebTemplateMetric twm = tmc.get(i);
                WebObjectInfo metric = null;
                try {
                    metric = twm.getMetric();
                }
                catch (UnsupportedOperationException uoe) {
                    continue;
                }
                final Node manipulationNode = manipulationXML.createElement("report_manipulation");
                manipulationsNode.appendChild(manipulationNode);
                final Node methodNode = manipulationXML.createElement("report_manipulation_method");
                Text option = null;
                if (visible) {
                    option = manipulationXML.createTextNode(String.valueOf(34));
                }
                else {
                    option = manipulationXML.createTextNode(String.valueOf(35));
                }
                methodNode.appendChild(option);
                manipulationNode.appendChild(methodNode);
                Node opNode = manipulationXML.createElement("metric_id");
                opNode.appendChild(manipulationXML.createTextNode(metric.getID()));
                manipulationNode.appendChild(opNode);
            }
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance showAllThresholds(final boolean visible, final WebMetric metric) throws IllegalArgumentException, WebObjectsException, WebReportValidationException {
        if (metric == null) {
            throw new IllegalArgumentException("parameter metric is null.");
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false);
        final Node manipulationsNode = WebTemplateDelta.findManipulationsNode(manipulationXML.getDocumentElement());
        if (manipulationsNode != null) {
            final Node manipulationNode = manipulationXML.createElement("report_manipulation");
            manipulationsNode.appendChild(manipulationNode);
            final Node methodNode = manipulationXML.createElement("report_manipulation_method");
            Text option = null;
            if (visible) {
                option = manipulationXML.createTextNode(String.valueOf(34));
            }
            else {
                option = manipulationXML.createTextNode(String.valueOf(35));
            }
            methodNode.appendChild(option);
            manipulationNode.appendChild(methodNode);
            final String metricID = metric.getID();
            final Node opNode = manipulationXML.createElement("metric_id");
            opNode.appendChild(manipulationXML.createTextNode(metricID));
            manipulationNode.appendChild(opNode);
        }
        return this.applyChanges(manipulationXML);
    }
    
    @Override
    public WebReportInstance resetChanges() {
        return this.ownerInstance.createInstanceCancelManipulations();
    }
    
    @Override
    public WebReportInstance pivotPageUnitsToRow() throws WebObjectsException, WebReportValidationException {
        final WebTemplateImpl t = (WebTemplateImpl)this.ownerInstance.getTemplate();
        final WebAxis pageAxis = t.getAxis(3);
        if (pageAxis.isEmpty()) {
            return this.ownerInstance;
        }
        final Document manipulationXML = this.buildDeltaXMLDoc(false, true);
        final Node vprsNode = this.domSupport.selectSingleNode(manipulationXML, "/vss/vpr/report_manipulations");
        final WebSortsImpl rowSorts = (WebSortsImpl)t.getAxis(1).getSorts();
        // Sorts are edited on the collection returned by createTmpSortsCollection rather than on
        // rowSorts, and only that collection's delta is written below.
        final WebSortsImpl rowSortCopy = rowSorts.createTmpSortsCollection();
        final int size = pageAxis.size();
        final ArrayList pivotUnits = new ArrayList();
        for (int i = 0; i < size; ++i) {
            final WebTemplateUnit temp = pageAxis.get(i);
            final Element manseNode = manipulationXML.createElement("report_manipulation");
            vprsNode.appendChild(manseNode);
            WebUtils.addTextOptionToNode(manipulationXML, manseNode, "report_manipulation_method", String.valueOf(7));
            WebObjectInfo oi = null;
            // Only dimension, attribute, custom group and consolidation units (types 2, 1, 4, 5)
            // yield an object info. Other units still get a code-7 pivot manipulation, but without
            // unit_id or unit_type, and they are not added to pivotUnits.
            switch (temp.getUnitType()) {
                case 2: {
                    oi = ((WebTemplateDimension)temp.getTarget()).getDimensionInfo();
                    break;
                }
                case 1: {
                    oi = ((WebTemplateAttribute)temp.getTarget()).getAttributeInfo();
                    break;
                }
                case 4: {
                    oi = ((WebTemplateCustomGroup)temp.getTarget()).getCustomGroupInfo();
                    break;
                }
                case 5: {
                    oi = ((WebTemplateConsolidation)temp.getTarget()).getConsolidationInfo();
                    break;
                }
            }
            if (oi != null) {
                pivotUnits.add(oi);
                WebUtils.addTextOptionToNode(manipulationXML, manseNode, "unit_id", oi.getID());
                WebUtils.addTextOptionToNode(manipulationXML, manseNode, "unit_type", String.valueOf(oi.getType()));
            }
            WebUtils.addTextOptionToNode(manipulationXML, manseNode, "axis_name", "1");
            // Positions start at 1 and follow page order, so page units A and B go to row
            // positions 1 and 2.
            WebUtils.addTextOptionToNode(manipulationXML, manseNode, "unit_position", String.valueOf(1 + i));
        }
        // Walks backward so that removing an item does not shift the indexes still to visit.
        // Default sorts of the four listed types and form sorts that target a pivoted unit are
        // dropped, so old sorts on those units do not remain beside the new ones.
        for (int i = rowSortCopy.size() - 1; i >= 0; --i) {
            final WebSort sort = rowSortCopy.get(i);
            if ((sort.getSortType() == 3 || sort.getSortType() == 10 || sort.getSortType() == 11 || sort.getSortType() == 9) && pivotUnits.contains(((WebDefaultSort)sort).getTarget())) {
                rowSortCopy.remove(i);
            }
            else {
                if (sort.getSortType() != 2 || !pivotUnits.contains(((WebFormSort)sort).getTarget())) {
                    continue;
                }
                rowSortCopy.remove(i);
            }
        }
        for (int i = pivotUnits.size() - 1; i >= 0; --i) {
            final WebObjectInfo oi2 = (WebObjectInfo)pivotUnits.get(i);
            int sortType = -1;
            // Each object type maps to one of the four default sort types removed in the loop
            // above.
            switch (oi2.getType()) {
                case 1: {
                    sortType = 11;
                    break;
                }
                case 12: {
                    sortType = 3;
                    break;
                }
                case 14: {
                    sortType = 9;
                    break;
                }
                case 47: {
                    sortType = 10;
                    break;
                }
            }
            // Sorts are added in reverse and each is moved to position 1, so the final order
            // matches page order: for A and B, B is placed first, then A goes to position 1 and
            // pushes B to 2.
            final WebDefaultSort sort2 = (WebDefaultSort)rowSortCopy.add(sortType);
            sort2.setTarget(oi2);
            rowSortCopy.move(sort2.getPosition(), 1);
        }
        // The edited sort collection writes its changes into the same manipulations node after the
        // pivots, and everything is applied together.
        rowSortCopy.appendDelta(manipulationXML, vprsNode);
        return this.applyChanges(manipulationXML);
    }
}
