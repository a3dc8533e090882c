/*
 * Applies threshold changes to a document instance held by an RWBean and sends the updated bean
 * state back. preCollectData restores the bean from the request and reads the node key, field key
 * and threshold counts into instance fields. It then builds a single delta XML: first the clearing
 * entries from buildDeltaClear (method 55), then one new entry (method 53) per threshold element
 * that TransactionThresholdHandler finds in the thresholds XML. The delta goes to the instance's
 * manipulator, and the applied result replaces the bean's instance. createResponse only works
 * after this, because it reads the bean that prepareBean put into the context.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebExpressionConditionTXNParser;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.tasks.AbstractResultSetResultsTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * preCollectData and createResponse are the hooks filled in here; the shared state between them is
 * the RWBean stored as the web component of the BeanTaskRequestContext.
 */
public class SetConditionalTransactionTask extends AbstractResultSetResultsTask {

    private final static String TASK_DESC = "Task for saving condition thresholds.";

    private final static String PARAM_NAME_THRESHOLDS = "thresholds";

    private final static String PARAM_DESC_THRESHOLDS = "thresholds of the target";

    private final static String PARAM_NAME_NODE_KEY = "nodeKey";

    private final static String PARAM_DESC_NODE_KEY = "Node Key for the object.";

    private final static String PARAM_NAME_FIELD_KEY = "fieldKey";

    private final static String PARAM_DESC_FIELD_KEY = "Field Key for the object.";

    private final static String PARAM_NAME_NODE_THRESHOLD_COUNT = "ntc";

    private final static String PARAM_DESC_NODE_THRESHOLD_COUNT = "count of thresholds in the node";

    private final static String PARAM_NAME_FIELD_THRESHOLD_COUNT = "ftc";

    private final static String PARAM_DESC_FIELD_THRESHOLD_COUNT = "count of thresholds in the field";

    private final static String PARAM_NAME_CONTROL_THRESHOLD_COUNT = "ctc";

    private final static String PARAM_DESC_CONTROL_THRESHOLD_COUNT = "count of thresholds in the control";

    private final static String RWB_NAME = "rwb";

    private TaskParameterMetadata thresholdsParam;

    private TaskParameterMetadata nodeKeyParam;

    private TaskParameterMetadata fieldKeyParam;

    private TaskParameterMetadata nodeThresholdCountParam;

    private TaskParameterMetadata fieldThresholdCountParam;

    private TaskParameterMetadata controlThresholdCountParam;

    /**
     * Written as rw_node_key on every clearing entry by buildDelta, so it must be set before
     * buildDeltaClear runs.
     */
    private String _nodeKey;

    private String _fieldKey;

    private int _nodeThresholdCount;

    private int _fieldThresholdCount;

    /**
     * Raw XML from the ctc parameter; when non-empty, it is parsed by
     * ControlTransactionThresholdCoutHandler to clear control-level thresholds.
     */
    private String _ctlThresholdCountXML;

    /**
     * SAX handler that turns each threshold element into an open rw_manipulation entry and turns
     * each exp element into filter XML placed inside that entry's threshold element.
     */
    private class TransactionThresholdHandler extends AbstractHandler {

        WebXMLBuilder builder;
        WebObjectsFactory factory;
        private SAXXMLStringDumper stringDumper;

        public TransactionThresholdHandler(WebXMLBuilder builder, WebObjectsFactory factory) {
            this.builder = builder;
            this.factory = factory;
        }

        @Override
        protected void doStartElement(String nsURI, String localName, String rawName, AttributesXt atts)
                throws SAXException {
            String fieldKey;
            // nk, ix and thact are read with no default, while fk, ck and n fall back to an empty
            // string.
            if ("threshold".equals(localName)) {
                this.builder.addChild("rw_manipulation");
                this.builder.addValueTag("rw_manipulation_method", 53);
                this.builder.addValueTag("rw_tree_type", "1");
                this.builder.addValueTag("rw_node_key", atts.getStrValue("nk"));
                fieldKey = atts.getStrValue("fk", "");
                // Field and control key tags are written only when present, so a node-level
                // threshold carries rw_node_key alone.
                if (StringUtils.isNotEmpty(fieldKey)) {
                    this.builder.addValueTag("rw_field_key", fieldKey);
                }
                String ck = atts.getStrValue("ck", "");
                if (StringUtils.isNotEmpty(ck)) {
                    this.builder.addValueTag("rw_control_key", ck);
                }
                this.builder.addValueTag("flags", "1");
                this.builder.addChild("threshold");
                this.builder.addAttribute("ix", atts.getStrValue("ix"));
                this.builder.addAttribute("enabled", "1");
                this.builder.addChild("threshold_properties");
                this.builder.addValueTag("name", atts.getStrValue("n", ""));
                this.builder.addValueTag("thact", atts.getStrValue("thact"));
                // Closes only threshold_properties; threshold and rw_manipulation stay open so
                // that filter XML from a nested exp element lands inside threshold.
                this.builder.closeElement();
            } else {
                if ("exp".equals(localName)) {
                    // A new dumper is made for each exp element and seeded with its name and
                    // attributes; its text is read back when the element ends.
                    this.stringDumper = new SAXXMLStringDumper(parser);
                    this.stringDumper.addTopLevelNode(localName, atts);
                }
            }
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
            // Closes threshold and then rw_manipulation, the two elements left open by
            // doStartElement.
            if ("threshold".equals(localName)) {
                this.builder.closeElement();
                this.builder.closeElement();
            } else if ("exp".equals(localName)) {
                this.stringDumper.endTopLevelNode();
                // A new filter object receives the parsed expression, and its XML is appended as
                // raw XML under the still-open threshold element.
                WebFilter filter = (WebFilter) this.factory.getObjectSource().getNewObject(1, 256);
                WebExpressionConditionTXNParser expressionTXNParser = new WebExpressionConditionTXNParser(
                        this.factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED,
                        this.stringDumper.getString(), filter);
                // The captured exp text is parsed in SIMPLIFIED form into the filter before its
                // XML is read.
                expressionTXNParser.parse();
                this.builder.addRawXML(filter.getXML());
            }

        }

    }

    /**
     * Handles the ctc XML: for each ctl element it writes count clearing entries for that control.
     * For example, ctlKey="K1" with count="2" gives two buildDelta entries, each with
     * rw_control_key K1 and no field key.
     */
    private class ControlTransactionThresholdCoutHandler extends AbstractHandler {

        WebXMLBuilder builder;

        public ControlTransactionThresholdCoutHandler(WebXMLBuilder builder) {
            this.builder = builder;
        }

        @Override
        protected void doStartElement(String nsURI, String localName, String rawName, AttributesXt atts)
                throws SAXException {

            if ("ctl".equals(localName)) {
                String ctrlKey = atts.getStrValue("ctlKey", null);
                // A missing count defaults to 0, and the check below then skips the element.
                int count = atts.getIntValue("count", 0);

                if (StringUtils.isNotEmpty(ctrlKey) && count > 0) {

                    for (int i = 0; i < count; i++) {
                        SetConditionalTransactionTask.this.buildDelta(this.builder, "", ctrlKey);
                    }
                }
            }
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        }

    }

    public SetConditionalTransactionTask() {
        this("Task for saving condition thresholds.");
    }

    /**
     * Registers the session state and message ID parameters plus six task parameters: thresholds
     * and ctc as XML, nodeKey and fieldKey as strings, ntc and ftc as ints with a default of 0.
     */
    public SetConditionalTransactionTask(String taskDesc) {
        super(taskDesc);

        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        this.thresholdsParam = addParameterMetadata("thresholds", "thresholds of the target",
                true, null, "xml", null);

        this.nodeKeyParam = addParameterMetadata("nodeKey", "Node Key for the object.",
                false, "", "simplestring", null);
        this.fieldKeyParam = addParameterMetadata("fieldKey", "Field Key for the object.",
                false, "", "simplestring", null);

        this.nodeThresholdCountParam = addParameterMetadata("ntc", "count of thresholds in the node",
                true, Integer.valueOf(0), "int", null);
        this.fieldThresholdCountParam = addParameterMetadata("ftc", "count of thresholds in the field",
                true, Integer.valueOf(0), "int", null);
        this.controlThresholdCountParam = addParameterMetadata("ctc", "count of thresholds in the control",
                true, "", "xml", null);
    }

    /**
     * The other methods cast the context to BeanTaskRequestContext, so this override is what makes
     * those casts hold.
     */
    public TaskRequestContext newRequestContext() {
        return new BeanTaskRequestContext();
    }

    /**
     * Creates an RWBean bound to the session, stores it as the context's web component, then
     * restores its state from the request under the name rwb, the same name createResponse uses
     * for the saved state.
     */
    private void prepareBean(TaskRequestContext context, WebIServerSession session) {
        BeanTaskRequestContext beanContext = (BeanTaskRequestContext) context;
        RequestKeys params = beanContext.getRequestKeys();

        RWBean rwBean = (RWBean) BeanFactory.getInstance().newBean("RWBean");
        rwBean.setSessionInfo(session);

        beanContext.setWebComponent(rwBean);

        rwBean.restoreStateFromRequest(params, "rwb");

    }

    public void preCollectData(TaskRequestContext context, TaskOutput output)
            throws TaskException {

        try {
            RequestKeys params = context.getRequestKeys();

            WebIServerSession session = context.getWebIServerSession("sessionState", null);
            // This exception is caught below and turned into a TaskException that carries only its
            // message.
            if (session == null) {
                throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
            }

            WebObjectsFactory factory = session.getFactory();
            prepareBean(context, session);

            RWBean rwbean = (RWBean) ((BeanTaskRequestContext) context).getWebComponent();
            RWManipulation manipulation = rwbean.getRWInstance().getRWManipulator();

            // Keys and counts go into fields because buildDelta and buildDeltaClear read them from
            // there, not from the request.
            this._nodeKey = this.nodeKeyParam.getValue(params);
            this._fieldKey = this.fieldKeyParam.getValue(params);

            this._nodeThresholdCount = this.nodeThresholdCountParam.getIntValue(params);
            this._fieldThresholdCount = this.fieldThresholdCountParam.getIntValue(params);
            this._ctlThresholdCountXML = this.controlThresholdCountParam.getValue(params);

            WebXMLBuilder builder = new WebXMLBuilder();

            // Clearing entries are written first, so every removal comes before any new threshold
            // in the delta.
            buildDeltaClear(builder);

            TransactionThresholdHandler handler = new TransactionThresholdHandler(builder, factory);

            String xml = this.thresholdsParam.getValue(params);
            // Each threshold element adds an open entry to the same builder; the SAX callbacks
            // close these entries before the buffer is read.
            SAXSupport.getInstance().parse(xml, handler);

            // The whole buffer, clearing and new entries together, is passed as one delta.
            manipulation.addDeltaXML(builder.getBuffer().toString());

            // applyChanges returns the updated instance, and it replaces the bean's instance so
            // that createResponse saves the new state.
            rwbean.setRWInstance(manipulation.applyChanges());

        } catch (Exception e) {
            // Any failure, including XML parse errors and expression parsing, surfaces as a
            // TaskException with the original message.
            throw new TaskException(e.getMessage());
        }
    }

    /**
     * Example: with ntc=2, ftc=1 and fieldKey "F", this writes two entries with only the node key,
     * then one entry with field key F, then any entries the ctc XML produces.
     */
    private void buildDeltaClear(WebXMLBuilder builder) throws SAXException {
        for (int i = 0; i < this._nodeThresholdCount; i++) {
            buildDelta(builder, "", "");
        }

        for (int i = 0; i < this._fieldThresholdCount; i++) {
            buildDelta(builder, this._fieldKey, "");
        }

        if (StringUtils.isNotEmpty(this._ctlThresholdCountXML)) {
            SAXSupport.getInstance().parse(this._ctlThresholdCountXML,
                    new ControlTransactionThresholdCoutHandler(builder));
        }
    }

    /**
     * Writes one complete clearing entry (method 55) for the current node key, with optional field
     * and control keys. Its threshold element always has ix 1, and both elements are closed before
     * returning.
     */
    private void buildDelta(WebXMLBuilder builder, String fk, String ctlkey) {
        builder.addChild("rw_manipulation");
        builder.addValueTag("rw_manipulation_method", 55);
        builder.addValueTag("rw_tree_type", "1");
        builder.addValueTag("rw_node_key", this._nodeKey);
        if (StringUtils.isNotEmpty(fk)) {
            builder.addValueTag("rw_field_key", fk);
        }
        if (StringUtils.isNotEmpty(ctlkey)) {
            builder.addValueTag("rw_control_key", ctlkey);
        }
        builder.addValueTag("flags", "1");
        builder.addChild("threshold");
        builder.addAttribute("ix", 1);
        builder.closeElement();
        builder.closeElement();
    }

    /**
     * Status starts at -1 and is returned as the GetExecutionResultsEx call leaves it. The call
     * receives both the msgID argument and the message ID request parameter.
     */
    protected int getStatus(RequestKeys params, String msgID)
            throws MSTRWebAPIException {

        IntWrapper status = new IntWrapper(-1);
        DSSXMLClassFactory.getServerSessionInstance().getDocumentServer()
                .GetExecutionResultsEx(msgID, msgIDParam.getValue(params),
                33554432, 0, "", status);
        return status.getInt();
    }

    /**
     * Saves the bean's state, modified by preCollectData, into a root block under rwb and writes
     * it to the primary content; it always returns true.
     */
    protected boolean createResponse(TaskRequestContext context, TaskOutput output)
            throws MSTRWebAPIException, TaskException, WebObjectsException {
        BeanTaskRequestContext beanContext = (BeanTaskRequestContext) context;
        RWBean rwBean = (RWBean) beanContext.getWebComponent();
        String state = rwBean.saveState(0);

        Block rootBlock = BlockFactory.getInstance().newBlock();
        rootBlock.put("rwb", state);

        context.setRootBlock(rootBlock, output.getPrimaryContent(true));

        return true;
    }

}
