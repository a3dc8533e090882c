package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the statements of a schedule that execute a content (a report, type 1, or a document,
 * type 2): the target object, its execution flags, the prompt answers the schedule was saved
 * with, and the result-set instance the statement was made from or last refreshed to. What is
 * particular to the kind of content is left to the subclass through the "Specific" hooks.
 *
 * <p>As read from the server (see {@link #doStart}), the statement element carries the target
 * ("did"), the execution flags ("ef"), whether the message is reused ("rm") and whether the
 * content is sent to mobile ("mb"); its "pa" child holds the prompt answers. Saved state uses
 * the same names plus "hp", the properties populated.</p>
 */
abstract class WebContentStatementImpl extends WebStatementImpl implements WebContentStatement {

    private static final String CLASSNAME = WebContentStatementImpl.class.getName();

    static final String STATE_INDEX_TARGET = "did";
    static final String STATE_INDEX_EXECUTION_FLAGS = "ef";
    static final String STATE_INDEX_REUSE_MESSAGE = "rm";
    static final String STATE_INDEX_MOBILE = "mb";
    static final String STATE_INDEX_POPULATED = "hp";
    static final String STATE_PROMPT_ANSWER = "pa";

    /** The report or document the statement executes. */
    WebObjectInfo target;

    int executionFlags;

    /** The prompt answers (XML) the schedule was saved with; empty when none. */
    String originalAnswerXML = "";

    private boolean reuseMessage;

    private boolean mobileEnabled;

    /** The properties (bits) known to be populated. */
    private int populated;

    private WebResultSetInstance targetResultSetInstance;

    private StatementLoader loader;

    WebContentStatementImpl(WebObjectsFactory factory, WebSchedule parent) {
        super(factory, parent);
    }

    // ------------------------------------------------------------------------------------------
    // What the kinds of content define
    // ------------------------------------------------------------------------------------------

    /** Takes the target, its flags and answers from the instance a new schedule is made for. */
    abstract void init(WebResultSetInstanceImpl result) throws WebObjectsException;

    /** Reads a child element of the statement as the server gives it. */
    abstract void handleSpecificNode(SAXSupport support, String name, AttributesXt attrs) throws Exception;

    /** Reads the attributes of the statement element of saved state. */
    abstract void restoreSpecificState(Attributes attr) throws WebObjectsException;

    /** Writes (tok null) or reads the tokens of the flat state after the common ones. */
    abstract boolean doSpecificFlatState(FlatStateSerializer state, FlatStateTokenizer tok);

    /** Adds attributes to the statement element of saved state. */
    abstract void saveSpecificAttrs(XMLBuilder builder, int detail);

    /** Adds children to the statement element of saved state. */
    abstract void saveSpecificNode(XMLBuilder b, int detail);

    /** Reads a child element of the statement element of saved state. */
    abstract void handleSpecificRestoreNode(SAXSupport support, String name, AttributesXt attrs) throws Exception;

    /** Executes the target anew with the saved prompt answers. */
    abstract WebResultSetInstance getNewResultSetInstance() throws WebObjectsException;

    // ------------------------------------------------------------------------------------------
    // WebContentStatement
    // ------------------------------------------------------------------------------------------

    public WebObjectInfo getTarget() {
        return target;
    }

    String getTargetID() {
        return (target == null) ? null : target.getID();
    }

    /**
     * The message of the result-set instance of the statement, or null when it has none.
     */
    public String getMessageID() {
        return (targetResultSetInstance == null) ? null : targetResultSetInstance.getMessageID();
    }

    public boolean getReuseMessage() {
        return reuseMessage;
    }

    public void setReuseMessage(boolean reuseMessage) {
        this.reuseMessage = reuseMessage;
        parentSchedule.setModified(128);
    }

    public int getExecutionFlags() {
        return executionFlags;
    }

    public void setExecutionFlags(int flags) {
        this.executionFlags = flags;
        parentSchedule.setModified(128);
    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    public void setMobileEnabled(boolean flag) {
        this.mobileEnabled = flag;
        parentSchedule.setModified(128);
    }

    /**
     * Whether the schedule carries prompt answers of its own.
     */
    public boolean hasPromptPersonalization() throws WebObjectsException {
        return StringUtils.isNotEmpty(originalAnswerXML);
    }

    /**
     * The prompts of the result-set instance of the statement, which is executed anew with the
     * saved answers when the statement has none yet.
     */
    public WebPrompts getPrompts() throws WebObjectsException {
        if (targetResultSetInstance == null) {
            setTargetResultSetInstance(getNewResultSetInstance());
        }
        return (targetResultSetInstance == null) ? null : targetResultSetInstance.getPrompts();
    }

    /**
     * Resolved when the target has no prompts, or all of them are closed (answered).
     */
    public boolean isResolved() throws WebObjectsException {
        WebPrompts prompts = getPrompts();
        if (prompts != null) {
            for (int i = 0; i < prompts.size(); i++) {
                if (!prompts.get(i).isClosed()) {
                    return false;
                }
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Shared by the schedule and the sources
    // ------------------------------------------------------------------------------------------

    /**
     * The prompt answers the schedule was saved with.
     */
    String getPromptAnswer() {
        return originalAnswerXML;
    }

    /**
     * The prompt answers to execute with: those of the result-set instance when it was
     * re-prompted, else the saved ones.
     */
    String getCurrentPromptAnswer() throws WebObjectsException {
        if (targetResultSetInstance != null && targetResultSetInstance.isPrompted()) {
            WebPrompts prompts = targetResultSetInstance.getPrompts();
            if (prompts != null && !prompts.isEmpty()) {
                return prompts.getAnswerXML();
            }
        }
        return originalAnswerXML;
    }

    void setTargetResultSetInstance(WebResultSetInstance instance) {
        this.targetResultSetInstance = instance;
    }

    WebResultSetInstance getTargetResultSetInstance() {
        return targetResultSetInstance;
    }

    boolean isPopulated(int property) {
        return (populated & property) == property;
    }

    void setPopulated(int property) {
        populated |= property;
    }

    // ------------------------------------------------------------------------------------------
    // Reading from the server
    // ------------------------------------------------------------------------------------------

    /**
     * Reads the statement element the schedule met, and its children.
     */
    void doStart(SAXSupport support, String name, AttributesXt attr) throws Exception {
        if (loader == null) {
            loader = new StatementLoader(support);
        } else {
            support.pushContentHandler(loader);
        }
        loader.doStartElement(null, name, null, attr);
    }

    /**
     * A content statement needs a target.
     */
    void validate() throws WebObjectsException {
        if (target == null) {
            WebObjectsException e = new WebObjectsException("The schedule has no target to execute.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validate", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * The target type of the kind of statement: a report for type 1, a document for type 2.
     */
    int getTargetType() {
        return (type == 2) ? 55 : 3;
    }

    private class StatementLoader extends AbstractHandler {

        PromptAnswerDumper dumper;

        StatementLoader(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (dumper != null) {
                dumper.start(localName, attrs);
            } else if (depth == 0) {
                readCommonAttributes(attrs);
                restoreSpecificState(attrs);
            } else if (STATE_PROMPT_ANSWER.equals(localName)) {
                dumper = new PromptAnswerDumper();
            } else {
                handleSpecificNode(parser, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (dumper != null) {
                if (STATE_PROMPT_ANSWER.equals(localName) && dumper.depth == 0) {
                    originalAnswerXML = dumper.toString();
                    dumper = null;
                } else {
                    dumper.end(localName);
                }
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            if (dumper != null) {
                dumper.text(new String(ch, start, length));
            }
            super.characters(ch, start, length);
        }
    }

    /**
     * Reads the attributes the statement element has in both the server's XML and saved state.
     */
    private void readCommonAttributes(AttributesXt attrs) throws Exception {
        String targetID = attrs.getValue(STATE_INDEX_TARGET);
        if (StringUtils.isNotEmpty(targetID)) {
            if (parentSchedule.getOwner() != null && parentSchedule.getOwner().containsInObjectCache(targetID)) {
                target = parentSchedule.getOwner().getFromObjectCache(targetID);
            } else {
                target = getObjectWithMinInfo(targetID, getTargetType(), true);
                if (parentSchedule.getOwner() != null) {
                    parentSchedule.getOwner().addToObjectCache(target);
                }
            }
        }
        executionFlags = attrs.getIntValue(STATE_INDEX_EXECUTION_FLAGS, executionFlags);
        reuseMessage = attrs.getBoolValue(STATE_INDEX_REUSE_MESSAGE, reuseMessage);
        mobileEnabled = attrs.getBoolValue(STATE_INDEX_MOBILE, mobileEnabled);
        populated |= attrs.getIntValue(STATE_INDEX_POPULATED, 0);
    }

    /**
     * Copies the content of a "pa" element, which holds the prompt answers as XML, back to text.
     */
    private static final class PromptAnswerDumper {
        private final XMLBuilder builder = new XMLBuilder();
        int depth = 0;

        void start(String name, AttributesXt attrs) {
            builder.addChild(name);
            for (int i = 0; i < attrs.getLength(); i++) {
                builder.addAttribute(attrs.getLocalName(i), attrs.getValue(i));
            }
            depth++;
        }

        void text(String text) {
            if (depth > 0) {
                builder.addText(text);
            }
        }

        void end(String name) {
            builder.closeElement();
            depth--;
        }

        public String toString() {
            return builder.toString();
        }
    }

    // ------------------------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------------------------

    /**
     * Copies the common settings to a statement of the same kind; the result-set instance is
     * shared.
     */
    void copy(WebStatementImpl statement) {
        if (statement instanceof WebContentStatementImpl) {
            WebContentStatementImpl copy = (WebContentStatementImpl) statement;
            copy.target = target;
            copy.executionFlags = executionFlags;
            copy.originalAnswerXML = originalAnswerXML;
            copy.reuseMessage = reuseMessage;
            copy.mobileEnabled = mobileEnabled;
            copy.populated = populated;
            copy.targetResultSetInstance = targetResultSetInstance;
        }
    }

    /**
     * Writes the statement element: the common attributes, the kind's attributes, the prompt
     * answers and the kind's children.
     */
    void saveState(XMLBuilder builder, int detail) {
        builder.addChild("stmt");
        builder.addAttribute("tp", String.valueOf(type));
        if (target != null) {
            builder.addAttribute(STATE_INDEX_TARGET, target.getID());
        }
        builder.addAttribute(STATE_INDEX_EXECUTION_FLAGS, String.valueOf(executionFlags));
        builder.addAttribute(STATE_INDEX_REUSE_MESSAGE, reuseMessage ? "1" : "0");
        builder.addAttribute(STATE_INDEX_MOBILE, mobileEnabled ? "1" : "0");
        saveSpecificAttrs(builder, detail);
        if (StringUtils.isNotEmpty(originalAnswerXML)) {
            builder.addChild(STATE_PROMPT_ANSWER);
            builder.addRawXML(originalAnswerXML);
            builder.closeElement();
        }
        saveSpecificNode(builder, detail);
        builder.closeElement();
    }

    boolean restoreState(SAXSupport support) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "restoreState", "ENTRY", support);
        }
        new StateHandler(support);
        return true;
    }

    /**
     * Restores saved state: the statement loader's prompt-answer handling, with the saved state's
     * own root and nodes.
     */
    private class StateHandler extends StatementLoader {

        StateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (dumper != null) {
                dumper.start(localName, attrs);
            } else if ("stmt".equals(localName)) {
                readCommonAttributes(attrs);
                restoreSpecificState(attrs);
            } else if (STATE_PROMPT_ANSWER.equals(localName)) {
                dumper = new PromptAnswerDumper();
            } else {
                handleSpecificRestoreNode(parser, localName, attrs);
            }
        }
    }

    /**
     * Writes (tokenizer null) or reads, in this order: execution flags, reuse, mobile, prompt
     * answers, then the kind's tokens.
     */
    boolean doFlatState(FlatStateSerializer serializer, FlatStateTokenizer tokenizer) {
        if (tokenizer != null) {
            executionFlags = tokenizer.nextInt();
            reuseMessage = tokenizer.nextBoolean();
            mobileEnabled = tokenizer.nextBoolean();
            String answer = tokenizer.nextStr();
            originalAnswerXML = (answer == null) ? "" : answer;
        } else {
            serializer.addInt(executionFlags);
            serializer.addBoolean(reuseMessage);
            serializer.addBoolean(mobileEnabled);
            serializer.addStr(originalAnswerXML);
        }
        return doSpecificFlatState(serializer, tokenizer);
    }

    public String toString() {
        return super.toString() + " Target=" + getTargetID();
    }
}
