package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;

/**
 * Statement whose target is a report: besides the common settings it keeps the view mode the
 * report is shown in ("vm") and the view settings (manipulations) it is executed with ("vss"),
 * and the message of its last result ("tmid").
 */
class WebReportStatementImpl extends WebContentStatementImpl implements WebReportStatement {

    static final String STATE_INDEX_VIEW_MODE = "vm";
    static final String STATE_INDEX_VIEW_SETTINGS = "vss";
    static final String STATE_INDEX_TARGET_MESSAGE_ID = "tmid";

    private int reportViewMode = 1;

    private String viewSettings = "";

    WebReportStatementImpl(WebObjectsFactory factory, WebSchedule schedule) {
        super(factory, schedule);
        this.type = 1;
    }

    public int getReportViewMode() {
        return reportViewMode;
    }

    public void setReportViewMode(int viewMode) {
        this.reportViewMode = viewMode;
        parentSchedule.setModified(128);
    }

    /**
     * The view settings (manipulations, as XML) the report is executed with; empty for none.
     */
    String getViewSettings() {
        return viewSettings;
    }

    /**
     * Takes the report and its prompt answers from the instance the schedule is made for.
     */
    void init(WebResultSetInstanceImpl result) throws WebObjectsException {
        setTargetResultSetInstance(result);
        this.target = result.getDefinitionObjectImpl();
        if (result.isPrompted()) {
            WebPrompts prompts = result.getPrompts();
            if (prompts != null) {
                this.originalAnswerXML = prompts.getAnswerXML();
            }
        }
    }

    public void reprompt() throws WebObjectsException {
        WebReportInstance instance = (WebReportInstance) getTargetResultSetInstance();
        if (instance != null) {
            setTargetResultSetInstance(instance.getReportManipulator().refresh(true));
        }
    }

    void handleSpecificNode(SAXSupport support, String name, AttributesXt attrs) throws Exception {
    }

    void restoreSpecificState(Attributes attr) throws WebObjectsException {
        String mode = attr.getValue(STATE_INDEX_VIEW_MODE);
        if (StringUtils.isNotEmpty(mode)) {
            try {
                reportViewMode = Integer.parseInt(mode);
            } catch (NumberFormatException e) {
                // not a view mode: the current one stays
            }
        }
        String settings = attr.getValue(STATE_INDEX_VIEW_SETTINGS);
        if (settings != null) {
            viewSettings = settings;
        }
        String msgID = attr.getValue(STATE_INDEX_TARGET_MESSAGE_ID);
        if (StringUtils.isNotEmpty(msgID)) {
            setTargetResultSetInstance(this.factory.getReportSource().getInstance(msgID));
        }
    }

    /**
     * Reads and writes, in this order: view mode, view settings, message of the last result.
     */
    boolean doSpecificFlatState(FlatStateSerializer state, FlatStateTokenizer tok) {
        if (tok != null) {
            reportViewMode = tok.nextInt();
            String settings = tok.nextStr();
            viewSettings = (settings == null) ? "" : settings;
            String msgID = tok.nextStr();
            if (StringUtils.isNotEmpty(msgID)) {
                try {
                    setTargetResultSetInstance(this.factory.getReportSource().getInstance(msgID));
                } catch (WebObjectsException e) {
                    return false;
                }
            }
        } else {
            state.addInt(reportViewMode);
            state.addStr(viewSettings);
            state.addStr(getMessageID());
        }
        return true;
    }

    void saveSpecificAttrs(XMLBuilder builder, int detail) {
        builder.addAttribute(STATE_INDEX_VIEW_MODE, String.valueOf(reportViewMode));
        if (StringUtils.isNotEmpty(viewSettings)) {
            builder.addAttribute(STATE_INDEX_VIEW_SETTINGS, viewSettings);
        }
        if (getMessageID() != null) {
            builder.addAttribute(STATE_INDEX_TARGET_MESSAGE_ID, getMessageID());
        }
    }

    void saveSpecificNode(XMLBuilder b, int detail) {
    }

    void handleSpecificRestoreNode(SAXSupport support, String name, AttributesXt attrs) throws Exception {
    }

    void copy(WebStatementImpl statement) {
        super.copy(statement);
        if (statement instanceof WebReportStatementImpl) {
            ((WebReportStatementImpl) statement).reportViewMode = reportViewMode;
            ((WebReportStatementImpl) statement).viewSettings = viewSettings;
        }
    }

    /**
     * Executes the report with the saved prompt answers and execution flags. The report source
     * is shared from the factory, so its answer and flags are put back afterwards, even when the
     * execution fails.
     */
    WebResultSetInstance getNewResultSetInstance() throws WebObjectsException {
        WebReportSource source = this.factory.getReportSource();
        int flags = source.getExecutionFlags();
        try {
            source.setPromptAnswer(this.originalAnswerXML == null ? "" : this.originalAnswerXML);
            source.setExecutionFlags(this.executionFlags);
            return source.getNewInstance(this.target.getID());
        } finally {
            source.setExecutionFlags(flags);
            source.setPromptAnswer("");
        }
    }
}
