/*
 * Applies transaction mapping settings from an XML request parameter to a report document instance
 * on the server. The constructor registers the task's parameters. preCollectData finds the
 * instance by message ID and passes it to saveTransactions. saveTransactions runs the nested SAX
 * parser, which fills its own fields and a list of mapping units. It then either removes the
 * transaction report or adds it and updates it. For each unit it sets or removes transaction info
 * on a field or grid object and queues control deltas, and it ends with one applyChanges call.
 * createResponse writes nothing, so the task's effect is the change to the instance.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.tasks.AbstractResultSetResultsTask;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

public class SaveRWTransactions extends AbstractResultSetResultsTask
{
    private static final String PARAM_NAME_IS_EDIT_EXISTING_TX_PROPERTY = "isEditExistingTXProperty";
    private static final String PARAM_NAME_RW_TRANSACTIONS_INFO_XML = "rwTransactionInfoXML";
    private static final String PARAM_DESC_IS_EDIT_EXISTING_TX_PROPERTY = "Tell it is editing the existing transaction properties or associate a unit with a transaction report";
    private static final String PARAM_DESC_RW_TRANSACTIONS_INFO_XML = "rwTransactionInfoXML";
    private TaskParameterMetadata rwTransactionInfoXMLParam;
    /**
     * Both parameters are registered as required in the constructor and are read only by
     * saveTransactions.
     */
    private TaskParameterMetadata isEditExistingTXPropertyParam;

    public SaveRWTransactions() { this("This Task generates the content for the Transaction Editor in Web."); }

    /**
     * Session state is optional and the message ID is required, along with both transaction
     * parameters. Max wait and polling frequency are optional.
     */
    public SaveRWTransactions(String description)
    {
        super(description);
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        this.rwTransactionInfoXMLParam = addParameterMetadata("rwTransactionInfoXML", "rwTransactionInfoXML", true, null);
        this.isEditExistingTXPropertyParam = addParameterMetadata("isEditExistingTXProperty", "Tell it is editing the existing transaction properties or associate a unit with a transaction report", true, null);

        addMaxWaitParam(false);
        addPollingFrequencyParam(false);
    }

    /**
     * All the work happens here, before any data is collected. A missing session is reported as a
     * malformed request, and any MSTRCheckedException from the lookup or the save is wrapped in a
     * TaskException.
     */
    protected void preCollectData(TaskRequestContext context, TaskOutput output) throws TaskException
    {
        try
        {
            RequestKeys requestKeys = context.getRequestKeys();

            WebIServerSession session = context.getWebIServerSession("sessionState", null);

            if (session == null) {
                throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
            }

            // The instance for the request's message ID is cast to RWInstance, so saveTransactions
            // always works on a report document manipulator.
            saveTransactions(context, requestKeys, (RWInstance)AnswerPromptsTask.getResultSetInstance(session.getFactory(), this.msgIDParam.getValue(requestKeys), -1, 55, false));
        }
        catch (MSTRCheckedException e) {
            throw new TaskException(e);
        }
    }

    /**
     * Reads the two parameters and parses the XML into header values and mapping units. It then
     * queues direct manipulations and delta XML on one RWManipulation object. None of these take
     * effect until applyChanges at the end.
     */
    private void saveTransactions(TaskRequestContext context, RequestKeys requestKeys, RWInstance rwInstance)
            throws WebObjectsException, MSTRWebAPIException, TaskException
    {
        boolean isEditExisting = this.isEditExistingTXPropertyParam.getBooleanValue(requestKeys);
        String txInfoXML = this.rwTransactionInfoXMLParam.getValue(requestKeys);

        // The parser gets the session's object factory because ddic elements resolve their source
        // and data set objects while parsing.
        RWTransactionsParser parser = new RWTransactionsParser(txInfoXML, context.getWebIServerSession("sessionState", null).getFactory());
        try
        {
            parser.parse();
        }
        catch (Exception e) {
            throw new TaskRequestMalformedException(e.getMessage());
        }
        String keyContext = parser.getKeyContext();
        int txChangeType = parser.getTxChangeType();
        int txAutoRecordNumber = parser.getTxAutoRecordNumber();
        int nodeType = parser.getNodeType();
        String txRptId = parser.getTxRptId();
        boolean autoReCalculate = parser.isAutoReCalculate();
        boolean showChangeIndication = parser.isShowChangeIndication();
        List txUnits = parser.getTXUnits();

        RWManipulation rwManipulation = rwInstance.getRWManipulator();

        // An empty transaction report ID means the transaction report is being removed
        if (StringUtils.isEmpty(txRptId))
        {
            rwManipulation.removeTransactionReport(keyContext, false);
        }
        else
        {
            // When editing existing properties, the report is already attached, so only the
            // settings below are changed.
            if (!isEditExisting) {
                rwManipulation.addTransactionReport(keyContext, txRptId, 3, false);
            }

            // Property index 3 of the FormattingTransactions set receives the string "-1" when
            // change indication is on and "0" when it is off.
            rwManipulation.addDeltaXML(buildChangeRWNodeFormatDelta(keyContext, "FormattingTransactions", 3, showChangeIndication ? "-1" : "0"));

            rwManipulation.setAutomaticTransactionRecordNumber(keyContext, txAutoRecordNumber, false);

            // Change type and the auto-refresh template property are set only for node type 52.
            // That is also the type whose units are mapped on grid objects below.
            if (nodeType == 52)
            {
                rwManipulation.setTransactionChangeType(keyContext, txChangeType, false);

                rwManipulation.addDeltaXML(buildChangeTemplatePropertyDelta(keyContext, autoReCalculate ? -1 : 0));
            }

            // units stays null when the XML had no tscObjs element, and then no mappings are
            // touched.
            if ((txUnits != null) && (!txUnits.isEmpty()))
            {
                Iterator iterator = txUnits.iterator();

                // A column index of -1 removes the transaction mapping
                if (nodeType == 51)
                {
                    while (iterator.hasNext())
                    {
                        RWTransactionMappingUnit unit = (RWTransactionMappingUnit)iterator.next();
                        // tix defaults to -1 when the attribute is absent, so a unit without a
                        // column index removes its mapping instead of setting one.
                        if (unit.getColumnIndex() == -1)
                        {
                            rwManipulation.removeTransactionInfoOnField(keyContext, unit.getTransactableFieldKey(), false);
                        }
                        else
                        {
                            rwManipulation.setTransactionInfoOnField(keyContext, unit.getTransactableFieldKey(), unit.getColumnIndex(), unit.getTransactionFlags(), unit.getInputControlKey(), unit.getInputControlProperties(), false);

                            // Control deltas are added right after the mapping is set, and only
                            // for units with nonzero flags (see addDDICToDelta).
                            addDDICToDelta(rwManipulation, keyContext, unit);
                        }

                    }

                }
                else if (nodeType == 52)
                {
                    while (iterator.hasNext())
                    {
                        RWTransactionMappingUnit unit = (RWTransactionMappingUnit)iterator.next();
                        if (unit.getColumnIndex() == -1)
                        {
                            // Grid-object mappings are identified by object ID, object type and
                            // form ID, where field mappings use only the field key.
                            rwManipulation.removeTransactionInfoOnGridObject(keyContext, unit.getTransactableObjectID(), unit.getObjectType(), unit.getTransactableFormId(), false);
                        }
                        else
                        {
                            rwManipulation.setTransactionInfoOnGridObject(keyContext, unit.getTransactableObjectID(), unit.getObjectType(), unit.getTransactableFormId(), unit.getColumnIndex(), unit.getTransactionFlags(), unit.getInputControlKey(), unit.getInputControlProperties(), false);

                            addDDICToDelta(rwManipulation, keyContext, unit);
                        }

                    }

                }

            }

        }

        // Runs once after every manipulation and delta above has been queued, including on the
        // removal path.
        rwManipulation.applyChanges();
    }

    /**
     * Produces no output; returning true with nothing written is all this task's response does.
     */
    protected boolean createResponse(TaskRequestContext context, TaskOutput output)
            throws MSTRWebAPIException, TaskException, WebObjectsException
    {
        return true;
    }

    /**
     * Asks the document server for the execution status of the request's message. The wrapper
     * starts at -1, so the method returns whatever value the server call writes into it.
     */
    protected int getStatus(RequestKeys requestKeys, String sessionID)
            throws MSTRWebAPIException
    {
        IntWrapper statusWrapper = new IntWrapper(-1);

        DSSXMLClassFactory.getServerSessionInstance().getDocumentServer().GetExecutionResultsEx(sessionID, this.msgIDParam.getValue(requestKeys), 33554432, 0, "", statusWrapper);

        return statusWrapper.getInt();
    }

    /**
     * Builds a report manipulation delta that marks the AutoRefreshAfterDataChange property dirty
     * and sets it to value. The caller passes -1 when auto-recalculate is on and 0 when it is off.
     */
    private String buildChangeTemplatePropertyDelta(String keyContext, int value)
    {
        WebXMLBuilder builder = getDeltaBuilderWithTreeNode(19, keyContext);

        builder.addChild("report_manipulation");

        builder.addValueTag("report_manipulation_method", 38);

        builder.addChild("properties_xml");
        builder.addChild("prs");
        builder.addAttribute("did", "C7A5EDE21AB511D4B9B200C04F2233EA");
        builder.addAttribute("n", "GeneralTemplateProperties");
        builder.addAttribute("dirty", 1);
        builder.addChild("pr");

        builder.addAttribute("n", "AutoRefreshAfterDataChange");
        builder.addAttribute("dt", 11);
        builder.addAttribute("pdv", -1);
        builder.addAttribute("pri", 18);
        builder.addAttribute("pru", 0);
        builder.addAttribute("dirty", 1);
        builder.addAttribute("v", value);

        // closeAll ends every element still open, from the property up to rw_manipulation, before
        // the XML is turned into a string.
        builder.closeAll();
        return builder.toString();
    }

    /**
     * Builds a format delta for the node named by keyContext that sets a single property, picked
     * by index, inside the named property set.
     */
    private String buildChangeRWNodeFormatDelta(String keyContext, String propertySetName, int propertyIndex, String value)
    {
        WebXMLBuilder builder = getDeltaBuilderWithTreeNode(7, keyContext);

        builder.addValueTag("rw_format_type", 1);
        builder.addChild("rwfmt");
        builder.addAttribute("ver", 0);
        builder.addChild("prs");
        builder.addAttribute("n", propertySetName);
        builder.addChild("pr");
        builder.addAttribute("pri", propertyIndex);
        builder.addAttribute("v", value);

        builder.closeAll();
        return builder.toString();
    }

    /**
     * When source is null the unit tags are omitted, and the delta carries only the tree node and
     * control key.
     */
    private String buildChangeControlSourceDelta(String keyContext, WebObjectInfo source, String controlKey)
    {
        WebXMLBuilder builder = getDeltaBuilderWithTreeNode(73, keyContext);

        builder.addValueTag("rw_control_type", 1);

        if (source != null) {
            builder.addValueTag("unit_id", source.getID());
            builder.addValueTag("unit_type", source.getType());
        }

        builder.addValueTag("rw_control_key", controlKey);

        builder.closeAll();
        return builder.toString();
    }

    /**
     * Same shape as the control source delta but with method 124. A null dataSet leaves out the
     * data set ID and type.
     */
    private String buildChangeControlDataSourceDelta(String keyContext, WebObjectInfo dataSet, String controlKey)
    {
        WebXMLBuilder builder = getDeltaBuilderWithTreeNode(124, keyContext);
        if (dataSet != null) {
            builder.addValueTag("rw_data_set_id", dataSet.getID());
            builder.addValueTag("rw_data_set_type", dataSet.getType());
        }

        builder.addValueTag("rw_control_key", controlKey);

        builder.closeAll();
        return builder.toString();
    }

    /**
     * The method code comes from the caller: addDDICToDelta uses 125 for the writeback form and
     * 161 for the match form. A null formID gives a delta with only the node and control key.
     */
    private String buildChangeFormDelta(String keyContext, String formID, String controlKey, int method)
    {
        WebXMLBuilder builder = getDeltaBuilderWithTreeNode(method, keyContext);

        if (formID != null) {
            builder.addValueTag("form_id", formID);
        }

        builder.addValueTag("rw_control_key", controlKey);

        builder.closeAll();
        return builder.toString();
    }

    /**
     * Builds one or two concatenated deltas. For example, displayFormID null or "1" gives option 1
     * and a single method-117 delta. Any other ID, such as "7", gives option 4 plus a second
     * method-118 delta listing that form under form_ids.
     */
    private String buildChangeDisplayFormDelta(String keyContext, String displayFormID, String controlKey)
    {
        // Form "1" or no form uses the default display option; any other form is set explicitly
        int displayOption = (displayFormID == null) || ("1".equals(displayFormID)) ? 1 : 4;

        WebXMLBuilder builder = getDeltaBuilderWithTreeNodeControl(117, keyContext, controlKey);

        builder.addValueTag("attribute_form_display_option", displayOption);

        builder.closeAll();
        String delta = builder.toString();

        if (displayOption == 4) {
            builder = getDeltaBuilderWithTreeNodeControl(118, keyContext, controlKey);

            builder.addChild("form_ids");

            builder.addValueTag("form_id", displayFormID);

            builder.closeAll();

            delta = delta + builder.toString();
        }

        return delta;
    }

    /**
     * An empty list produces a single method-69 delta with no target. Otherwise each target gets
     * its own method-67 delta, so targets [a, b] give two deltas appended in list order.
     */
    private String buildChangeTargetsDelta(String keyContext, List<String> targets, String controlKey)
    {
        if (targets.isEmpty()) {
            return getDeltaBuilderWithTreeNodeControl(69, keyContext, controlKey).closeAll().toString();
        }

        StringBuilder result = new StringBuilder();

        for (String target : targets) {
            WebXMLBuilder builder = getDeltaBuilderWithTreeNodeControl(67, keyContext, controlKey);

            builder.addValueTag("target_key", target);

            result.append(builder.closeAll().toString());
        }

        return result.toString();
    }

    /**
     * Adds the control key after the tree node tags, so every control-level delta names both the
     * node and the control.
     */
    private WebXMLBuilder getDeltaBuilderWithTreeNodeControl(int method, String keyContext, String controlKey)
    {
        return (WebXMLBuilder)getDeltaBuilderWithTreeNode(method, keyContext).addValueTag("rw_control_key", controlKey);
    }

    /**
     * keyContext is expected as tree type, separator, node key. For example "T" + U+001E + "K"
     * yields rw_tree_type T and rw_node_key K. With fewer than two parts no tree tags are written,
     * and any parts after the second are ignored.
     */
    private WebXMLBuilder getDeltaBuilderWithTreeNode(int method, String keyContext) {
        WebXMLBuilder builder = getDeltaBuilder(method);
        // The key context holds the tree type and the node key
        String[] parts = keyContext.split("\u001E");

        if (parts.length >= 2) {
            builder.addValueTag("rw_tree_type", parts[0]);
            builder.addValueTag("rw_node_key", parts[1]);
        }

        return builder;
    }

    /**
     * Opens rw_manipulation and leaves it open, so callers can add tags inside it before closeAll.
     */
    private WebXMLBuilder getDeltaBuilder(int method) {
        WebXMLBuilder builder = new WebXMLBuilder();
        builder.addChild("rw_manipulation");
        builder.addValueTag("rw_manipulation_method", method);
        return builder;
    }

    /**
     * flags are nonzero only when the unit was editable, so read-only units get no control deltas.
     * The six deltas are queued in a fixed order: data set, source, writeback form, match form,
     * display form, then targets.
     */
    private void addDDICToDelta(RWManipulation manipulation, String keyContext, RWTransactionMappingUnit unit) throws WebObjectsException {
        if (unit.getTransactionFlags() > 0)
        {
            manipulation.addDeltaXML(buildChangeControlDataSourceDelta(keyContext, unit.dataSource, unit.getInputControlKey()));

            manipulation.addDeltaXML(buildChangeControlSourceDelta(keyContext, unit.sourceObject, unit.getInputControlKey()));

            manipulation.addDeltaXML(buildChangeFormDelta(keyContext, unit.writebackFormID, unit.getInputControlKey(), 125));

            manipulation.addDeltaXML(buildChangeFormDelta(keyContext, unit.matchFormID, unit.getInputControlKey(), 161));

            manipulation.addDeltaXML(buildChangeDisplayFormDelta(keyContext, unit.displayFormID, unit.getInputControlKey()));

            manipulation.addDeltaXML(buildChangeTargetsDelta(keyContext, unit.targets, unit.getInputControlKey()));
        }
    }

    /**
     * Holds one tscObj element's mapping. The ddic fields (sources, form IDs, targets) have no
     * accessors and are read and written directly by the outer class and the handler.
     */
    private static class RWTransactionMappingUnit {
        private int transactionFlags;
        private int columnIndex;
        private int objectType;
        private String tscObjID;
        private String tscFormId;
        private String tscFieldKey;
        private String inputControlProperties;
        private String inputControlKey;
        private WebObjectInfo sourceObject;
        private WebObjectInfo dataSource;
        private String writebackFormID;
        private String matchFormID;
        private String displayFormID;
        /**
         * Starts as an empty list, so buildChangeTargetsDelta always gets a list even when the
         * unit had no ddic element or no tks attribute.
         */
        private List<String> targets = new ArrayList();

        int getColumnIndex() { return this.columnIndex; }

        void setColumnIndex(int columnIndex)
        {
            this.columnIndex = columnIndex;
        }

        int getTransactionFlags() {
            return this.transactionFlags;
        }

        void setTransactionFlags(int transactionFlags) {
            this.transactionFlags = transactionFlags;
        }

        int getObjectType() {
            return this.objectType;
        }

        String getTransactableObjectID() {
            return this.tscObjID;
        }

        String getTransactableFormId() {
            return this.tscFormId;
        }

        String getTransactableFieldKey() {
            return this.tscFieldKey;
        }

        String getInputControlProperties() {
            return this.inputControlProperties;
        }

        String getInputControlKey() {
            return this.inputControlKey;
        }

        void setObjectType(int objectType) {
            this.objectType = objectType;
        }

        void setTransactableObjectID(String tscObjID) {
            this.tscObjID = tscObjID;
        }

        void setTransactableFormId(String tscFormId) {
            this.tscFormId = tscFormId;
        }

        void setTransactableFieldKey(String tscFieldKey) {
            this.tscFieldKey = tscFieldKey;
        }

        void setInputControlProperties(String inputControlProperties) {
            this.inputControlProperties = inputControlProperties;
        }

        void setInputControlKey(String inputControlKey) {
            this.inputControlKey = inputControlKey;
        }
    }

    /**
     * An inner class, so its handler can write its fields through the enclosing parser instance.
     * The getters reflect the XML only after parse has returned normally.
     */
    private class RWTransactionsParser
    {
        private String rwTXInfoXML;
        private List<SaveRWTransactions.RWTransactionMappingUnit> units;
        private String keyContext;
        private int nodeType;
        private String txRptId;
        private int txChangeType;
        private int txAutoRecordNumber;
        private boolean autoReCalculate;
        private boolean showChangeIndication;
        private WebObjectsFactory factory;

        public boolean isShowChangeIndication()
        {
            return this.showChangeIndication;
        }

        public boolean isAutoReCalculate() {
            return this.autoReCalculate;
        }

        RWTransactionsParser(String rwTXInfoXML, WebObjectsFactory factory)
        {
            this.rwTXInfoXML = rwTXInfoXML;
            this.factory = factory;
        }

        public String getKeyContext() {
            return this.keyContext;
        }

        public int getNodeType() {
            return this.nodeType;
        }

        public String getTxRptId() {
            return this.txRptId;
        }

        public int getTxChangeType() {
            return this.txChangeType;
        }

        public int getTxAutoRecordNumber() {
            return this.txAutoRecordNumber;
        }

        public List<SaveRWTransactions.RWTransactionMappingUnit> getTXUnits() {
            return this.units;
        }

        /**
         * Runs the handler over the whole string synchronously, so the fields are filled when the
         * call returns.
         */
        public void parse() throws XMLSupportRuntimeException, SAXException {
            SAXSupport.getInstance().parse(this.rwTXInfoXML, new RWTransactionInfoHandler(this));
        }

        /**
         * Dispatches on element depth. rwTxs is expected at depth 1, tscObjs at 2, each tscObj at
         * 3, ctl at 4, and pr or ddic at 5. The parent field and the outer-instance reference
         * point to the same parser.
         */
        private class RWTransactionInfoHandler extends AbstractHandler {
            private SaveRWTransactions.RWTransactionMappingUnit unit;
            private SAXXMLStringDumper stringDumper = null;
            private SaveRWTransactions.RWTransactionsParser parent;

            RWTransactionInfoHandler(SaveRWTransactions.RWTransactionsParser parent)
            {
                this.parent = parent;
            }

            protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                    throws SAXException
            {
                switch (this.depth)
                {
                    case 1:
                        if (localName.equals("rwTxs"))
                        {
                            // Each "|" in keyCtx becomes character 036 octal, which is U+001E.
                            // That is the separator getDeltaBuilderWithTreeNode splits on.
                            SaveRWTransactions.RWTransactionsParser.this.keyContext = attributes.getValue("keyCtx").replace("|", String.valueOf('\036'));

                            SaveRWTransactions.RWTransactionsParser.this.txRptId = attributes.getValue("txRptId");

                            // With an empty report ID the other header attributes are never read,
                            // which matches saveTransactions taking the removal path.
                            if (StringUtils.isNotEmpty(SaveRWTransactions.RWTransactionsParser.this.txRptId)) {
                                SaveRWTransactions.RWTransactionsParser.this.txChangeType = attributes.getIntValue("ctp");

                                SaveRWTransactions.RWTransactionsParser.this.nodeType = attributes.getIntValue("tp");

                                SaveRWTransactions.RWTransactionsParser.this.autoReCalculate = attributes.getBoolValue("arc");

                                SaveRWTransactions.RWTransactionsParser.this.txAutoRecordNumber = attributes.getIntValue("arn");

                                // sci is the only header attribute given a default, so it may be
                                // missing; the other header attributes are read without one.
                                SaveRWTransactions.RWTransactionsParser.this.showChangeIndication = attributes.getBoolValue("sci", false);
                            }
                        }
                        break;
                    case 2:
                        if (localName.equals("tscObjs")) {
                            // The list is created only when this element appears, and a second
                            // tscObjs element would replace it.
                            SaveRWTransactions.RWTransactionsParser.this.units = new ArrayList();
                        }
                        break;
                    case 3:
                        if (localName.equals("tscObj"))
                        {
                            this.unit = new SaveRWTransactions.RWTransactionMappingUnit();

                            // The unit is added to the list before its attributes are set, and it
                            // stays current for the nested ctl, pr and ddic elements.
                            SaveRWTransactions.RWTransactionsParser.this.units.add(this.unit);

                            this.unit.setTransactableObjectID(attributes.getValue("did"));

                            this.unit.setTransactableFieldKey(attributes.getValue("key"));

                            this.unit.setTransactableFormId(attributes.getValue("fid"));

                            // Both tix and tp default to -1 when absent.
                            this.unit.setColumnIndex(attributes.getIntValue("tix", -1));

                            this.unit.setObjectType(attributes.getIntValue("tp", -1));

                            int flags = 0;

                            // Editable sets the lowest bit; required is only considered for editable units
                            if (attributes.getIntValue("edt", 0) > 0) {
                                flags |= 1;
                                if (attributes.getIntValue("req", 0) > 0) {
                                    flags |= 0x10000000;
                                }
                            }
                            this.unit.setTransactionFlags(flags);
                        }
                        break;
                    case 4:
                        if (localName.equals("ctl"))
                        {
                            // The control key is set on the most recently started tscObj unit.
                            this.unit.setInputControlKey(attributes.getValue("ctlKey"));
                        }break;
                    case 5:
                        if (localName.equals("pr"))
                        {
                            // Capture the raw property XML of the input control
                            this.stringDumper = new SAXXMLStringDumper();
                            this.stringDumper.addTopLevelNode("pr", attributes);
                            // Subsequent parse events go to the dumper, which records the pr
                            // element's content as text. The matching end tag at depth 5 is
                            // handled in doEndElement.
                            this.parser.pushContentHandler(this.stringDumper);
                        }
                        else if (localName.equals("ddic"))
                        {
                            String sourceID = attributes.getValue("csid");
                            // Missing type attributes fall back to 12 for the source and 3 for the
                            // data set.
                            int sourceType = attributes.getIntValue("cst", 12);

                            String dataSetID = attributes.getValue("dsid");
                            int dataSetType = attributes.getIntValue("dst", 3);
                            try
                            {
                                this.unit.sourceObject = this.parent.factory.getObjectSource().getObject(sourceID, sourceType, false);

                                this.unit.dataSource = this.parent.factory.getObjectSource().getObject(dataSetID, dataSetType, false);
                            }
                            catch (WebObjectsException e)
                            {
                                // Both objects are cleared and the lookup error is rethrown as a
                                // SAXException, which stops the parse and reaches saveTransactions
                                // as a malformed request.
                                this.unit.sourceObject = (this.unit.dataSource = null);
                                throw new SAXException(e);
                            }

                            this.unit.writebackFormID = attributes.getValue("wfid");

                            this.unit.displayFormID = attributes.getValue("dfid");

                            this.unit.matchFormID = attributes.getValue("mfid");

                            // tks is a comma-separated list. For example "a,b" adds two targets,
                            // and StringTokenizer skips empty tokens, so "a,,b" also adds two.
                            String targetKeys = attributes.getValue("tks");
                            if (targetKeys != null)
                            {
                                StringTokenizer tokenizer = new StringTokenizer(targetKeys, ",");
                                while (tokenizer.hasMoreElements())
                                    this.unit.targets.add(tokenizer.nextToken());
                            }
                        }
                        break;
                }
            }

            /**
             * Only the depth-5 pr end tag matters here; every other end tag is ignored.
             */
            protected void doEndElement(String uri, String localName, String qName)
                    throws Exception
            {
                if ((this.depth == 5) && (localName.equals("pr")))
                {
                    this.stringDumper.endTopLevelNode();

                    // Wraps the captured property XML in a cp element, so the string passed to the
                    // mapping call always has a single root.
                    this.unit.setInputControlProperties("<cp>" + this.stringDumper.getString() + "</cp>");
                }
            }
        }
    }
}
