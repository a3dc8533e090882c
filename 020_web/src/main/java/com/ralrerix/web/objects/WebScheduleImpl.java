package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLScheduleServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A schedule: the trigger it runs on and the request (one statement: a report, a document or a
 * cache command) it runs.
 * <p>
 * As the server gives it and as it is sent back on save, the schedule is an "scd" element with
 * the schedule ID ("sid"), the trigger ID ("tgid") and the user ID ("uid"); a save adds whether it
 * replaces the user's schedule of the same target and trigger ("upd") and whether the result is
 * added to the search ("srch"). Its child is the statement: "stmt" (with its type, "tp") for a
 * report or document, "cstm" for a cache command. Saved state wraps the statement in an "rq"
 * element carrying the statement type, and adds whether the schedule exists on the server ("ex")
 * and was read with details ("hd").
 */
class WebScheduleImpl extends AbstractPersistable implements WebSchedule {

    private static final String CLASSNAME = WebScheduleImpl.class.getName();

    static final String SCHEDULE_ELEMENT = "scd";
    static final String REQUEST_ELEMENT = "rq";
    static final String CONTENT_STATEMENT_ELEMENT = "stmt";
    static final String CACHE_STATEMENT_ELEMENT = "cstm";

    static final String STATE_INDEX_ID = "sid";
    static final String STATE_INDEX_TRIGGER = "tgid";
    static final String STATE_INDEX_USER = "uid";
    static final String STATE_INDEX_UPDATE = "upd";
    static final String STATE_INDEX_ADD_TO_SEARCH = "srch";
    static final String STATE_INDEX_EXISTING = "ex";
    static final String STATE_INDEX_DETAILS = "hd";
    static final String STATE_INDEX_STATEMENT_TYPE = "tp";

    /** setModified flag of a trigger change; statements mark their changes with 128. */
    static final int MODIFIED_TRIGGER = 1;

    WebObjectsFactory factory;

    /** The collection the schedule was read into or copied into; null for a standalone one. */
    private WebSchedulesImpl owner;

    private boolean hasDetails;

    private boolean existing;

    /** Whether a save replaces the user's schedule of the same target and trigger. */
    private boolean update;

    private boolean addToSearch;

    private String scheduleID;

    private String userID;

    private WebScheduleTrigger trigger;

    private WebStatementImpl statement;

    /** The changes (setModified flags) not yet saved. */
    private int modified;

    private final WebRequest request = new WebRequest() {
        public WebStatement getStatement() {
            return statement;
        }
    };

    private ScheduleLoader loader;

    /**
     * A new schedule of the definition (a report, a document, or a project for a cache command)
     * on the trigger, which may still be set later.
     */
    WebScheduleImpl(WebObjectsFactory factory, boolean hasDetails, WebObjectInfo definition, WebScheduleTrigger trigger,
            boolean update) {
        this(factory, hasDetails, false, null);
        this.trigger = trigger;
        this.update = update;
        switch (definition.getType()) {
        case 3:
            statement = newStatement(EnumWebStatementType.WebStatementTypeReport);
            ((WebContentStatementImpl) statement).target = definition;
            break;
        case 55:
            statement = newStatement(EnumWebStatementType.WebStatementTypeDocument);
            ((WebContentStatementImpl) statement).target = definition;
            break;
        case 32:
            statement = newStatement(EnumWebStatementType.WebStatementTypeCache);
            ((WebCacheStatementImpl) statement).setProjectInfo(definition);
            break;
        default:
            IllegalArgumentException e = new IllegalArgumentException(
                    "The Schedule target can only be a Report, Document or Project");
            Log.logger.logp(Level.WARNING, CLASSNAME, "WebScheduleImpl", "EXCEPTION", e);
            throw e;
        }
        modified = 0;
    }

    /**
     * A schedule whose trigger and statement are still to be read (from the server's XML or from
     * saved state) or copied.
     */
    WebScheduleImpl(WebObjectsFactory factory, boolean hasDetails, boolean existing, WebSchedulesImpl owner) {
        this.factory = factory;
        this.hasDetails = hasDetails;
        this.existing = existing;
        this.owner = owner;
    }

    // ------------------------------------------------------------------------------------------
    // Set-up and collaboration with the statements and the collection
    // ------------------------------------------------------------------------------------------

    /**
     * Takes the target, flags and answers of the statement from the instance the schedule is
     * made for.
     */
    void init(WebResultSetInstanceImpl rsi) throws WebObjectsException {
        if (!(statement instanceof WebContentStatementImpl)) {
            WebObjectsException e = new WebObjectsException("Only a report or document schedule can be made from a result");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "init", "EXCEPTION", e);
            throw e;
        }
        ((WebContentStatementImpl) statement).init(rsi);
        setModified(128);
    }

    void init(WebResultSetInstanceImpl rsi, boolean update, boolean addToSearch) throws WebObjectsException {
        init(rsi);
        this.update = update;
        this.addToSearch = addToSearch;
    }

    boolean hasDetails() {
        return hasDetails;
    }

    /**
     * Copies the trigger, the statement (into a new statement of the same kind) and the save
     * options into 'schedule'. The copy is a new schedule: the ID is not copied.
     */
    void copy(WebScheduleImpl schedule) {
        schedule.trigger = trigger;
        schedule.update = update;
        schedule.addToSearch = addToSearch;
        schedule.userID = userID;
        if (statement != null) {
            schedule.statement = schedule.newStatement(statement.getStatementType());
            statement.copy(schedule.statement);
        }
        schedule.modified = MODIFIED_TRIGGER | 128;
    }

    void setModified(int flag) {
        modified |= flag;
    }

    WebSchedulesImpl getOwner() {
        return owner;
    }

    String getScheduleID() {
        return scheduleID;
    }

    private WebStatementImpl newStatement(int type) {
        switch (type) {
        case EnumWebStatementType.WebStatementTypeReport:
            return new WebReportStatementImpl(factory, this);
        case EnumWebStatementType.WebStatementTypeDocument:
            return new WebDocumentStatementImpl(factory, this);
        case EnumWebStatementType.WebStatementTypeCache:
            return new WebCacheStatementImpl(factory, this);
        default:
            throw new IllegalArgumentException("Unknown statement type " + type);
        }
    }

    /**
     * The trigger of the ID: from the collection's object cache when it holds it, else from the
     * object source (and then cached).
     */
    private WebScheduleTrigger getTriggerObject(String id) throws WebObjectsException {
        if (owner != null && owner.containsInObjectCache(id)) {
            return (WebScheduleTrigger) owner.getFromObjectCache(id);
        }
        WebObjectInfo info = factory.getObjectSource().getObject(id, 51, true);
        if (owner != null) {
            owner.addToObjectCache(info);
        }
        return (WebScheduleTrigger) info;
    }

    // ------------------------------------------------------------------------------------------
    // WebSchedule
    // ------------------------------------------------------------------------------------------

    public WebScheduleTrigger getTrigger() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTrigger", "Property value", trigger);
        }
        return trigger;
    }

    public void setTrigger(WebScheduleTrigger trig) throws IllegalArgumentException {
        if (trig == null) {
            IllegalArgumentException e = new IllegalArgumentException("The Schedule trigger cannot be null");
            Log.logger.logp(Level.WARNING, CLASSNAME, "setTrigger", "EXCEPTION", e);
            throw e;
        }
        this.trigger = trig;
        setModified(MODIFIED_TRIGGER);
    }

    public WebRequest getRequest() {
        return request;
    }

    public boolean isExisting() {
        return existing;
    }

    /**
     * The messages of the user's inbox that this schedule delivered.
     */
    public WebMessages getInboxMessages() throws WebObjectsException {
        WebMessagesImpl result = new WebMessagesImpl(factory);
        if (scheduleID == null) {
            return result;
        }
        Enumeration messages = factory.getInboxSource().getInboxMessages().elements();
        while (messages.hasMoreElements()) {
            WebMessage message = (WebMessage) messages.nextElement();
            if (scheduleID.equals(message.getScheduleReferenceID())) {
                result.addMessage(message);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // EditableObject
    // ------------------------------------------------------------------------------------------

    public void save() throws WebObjectsException {
        save(true);
    }

    /**
     * A schedule has no name or description, so this is the same as save().
     */
    public void save(String newName, String newDesc) throws WebObjectsException {
        save(true);
    }

    /**
     * Checks the schedule, and when isAtomic sends it to the server unless it is saved there
     * already with no changes since. A schedule not sent stays modified for the next atomic save.
     */
    public void save(boolean isAtomic) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "save", new Object[] { String.valueOf(isAtomic) });
        }
        try {
            validate();
            if (!isAtomic || (existing && modified == 0)) {
                return;
            }
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("scds");
            buildScheduleXML(builder);
            builder.closeAll();
            IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
            try {
                scheduleServer.Schedule(factory.getIServerSession().getSessionID(), builder.getBuffer().toString());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            existing = true;
            modified = 0;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "save");
            }
        }
    }

    /**
     * Unschedules the schedule on the server.
     */
    public void delete() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "delete");
        }
        try {
            XMLBuilder builder = new XMLBuilder();
            builder.addChild("scds");
            buildUnscheduleXML(builder);
            builder.closeAll();
            IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
            try {
                scheduleServer.Unschedule(factory.getIServerSession().getSessionID(), builder.getBuffer().toString());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
            existing = false;
            scheduleID = null;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "delete");
            }
        }
    }

    private void validate() throws WebObjectsException {
        if (trigger == null || statement == null) {
            WebObjectsException e = new WebObjectsException("The schedule needs a trigger and a target to be saved.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validate", "EXCEPTION", e);
            throw e;
        }
        if (statement instanceof WebContentStatementImpl) {
            ((WebContentStatementImpl) statement).validate();
        } else if (statement instanceof WebCacheStatementImpl) {
            ((WebCacheStatementImpl) statement).validate();
        }
    }

    private String getUserID() throws WebObjectsException {
        return (userID != null) ? userID : factory.getIServerSession().getUserInfo().getID();
    }

    // ------------------------------------------------------------------------------------------
    // The server's XML
    // ------------------------------------------------------------------------------------------

    /**
     * Adds the "scd" element the server schedules this schedule from.
     */
    void buildScheduleXML(XMLBuilder builder) throws WebObjectsException {
        builder.addChild(SCHEDULE_ELEMENT);
        if (scheduleID != null) {
            builder.addAttribute(STATE_INDEX_ID, scheduleID);
        }
        builder.addAttribute(STATE_INDEX_TRIGGER, trigger.getID());
        builder.addAttribute(STATE_INDEX_USER, getUserID());
        builder.addAttribute(STATE_INDEX_UPDATE, update ? "1" : "0");
        builder.addAttribute(STATE_INDEX_ADD_TO_SEARCH, addToSearch ? "1" : "0");
        if (statement instanceof WebCacheStatementImpl) {
            WebCacheStatementImpl cache = (WebCacheStatementImpl) statement;
            builder.addChild(CACHE_STATEMENT_ELEMENT);
            if (cache.targetProject != null) {
                builder.addAttribute("pgd", cache.targetProject.getID());
            }
            if (cache.targetReport != null) {
                builder.addAttribute("did", cache.targetReport.getID());
            }
            builder.addAttribute(WebCacheStatementImpl.STATE_INDEX_CACHE_OPTIONS, cache.cacheOptions);
            builder.addAttribute(WebCacheStatementImpl.STATE_INDEX_CACHE_COMMAND, cache.cacheCommand);
            builder.closeElement();
        } else {
            statement.saveState(builder, 0);
        }
        builder.closeElement();
    }

    /**
     * Adds the "scd" element that unschedules this schedule: by its ID when it has one, and by
     * trigger, user and target, so that a schedule not read from the server is found too.
     */
    void buildUnscheduleXML(XMLBuilder builder) throws WebObjectsException {
        builder.addChild(SCHEDULE_ELEMENT);
        if (scheduleID != null) {
            builder.addAttribute(STATE_INDEX_ID, scheduleID);
        }
        if (trigger != null) {
            builder.addAttribute(STATE_INDEX_TRIGGER, trigger.getID());
        }
        builder.addAttribute(STATE_INDEX_USER, getUserID());
        String targetID = null;
        if (statement instanceof WebContentStatementImpl) {
            targetID = ((WebContentStatementImpl) statement).getTargetID();
        } else if (statement instanceof WebCacheStatementImpl && ((WebCacheStatementImpl) statement).targetProject != null) {
            targetID = ((WebCacheStatementImpl) statement).targetProject.getID();
        }
        if (targetID != null) {
            builder.addAttribute(WebContentStatementImpl.STATE_INDEX_TARGET, targetID);
        }
        builder.closeElement();
    }

    /**
     * Reads the "scd" element the collection met, and its statement.
     */
    void doStart(SAXSupport support, String name, AttributesXt attr) throws Exception {
        if (loader == null) {
            loader = new ScheduleLoader(support);
        } else {
            support.pushContentHandler(loader);
        }
        loader.doStartElement(null, name, null, attr);
    }

    /**
     * Reads the attributes of the "scd" element, in the server's XML and in saved state.
     */
    private void readScheduleAttributes(AttributesXt attrs) throws Exception {
        String id = attrs.getValue(STATE_INDEX_ID);
        if (StringUtils.isNotEmpty(id)) {
            scheduleID = id;
        }
        String triggerID = attrs.getValue(STATE_INDEX_TRIGGER);
        if (StringUtils.isNotEmpty(triggerID)) {
            trigger = getTriggerObject(triggerID);
        }
        String user = attrs.getValue(STATE_INDEX_USER);
        if (StringUtils.isNotEmpty(user)) {
            userID = user;
        }
        update = attrs.getBoolValue(STATE_INDEX_UPDATE, update);
        addToSearch = attrs.getBoolValue(STATE_INDEX_ADD_TO_SEARCH, addToSearch);
    }

    private class ScheduleLoader extends AbstractHandler {

        ScheduleLoader(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (depth == 0) {
                readScheduleAttributes(attrs);
            } else if (depth == 1 && CONTENT_STATEMENT_ELEMENT.equals(localName)) {
                statement = newStatement(attrs.getIntValue(STATE_INDEX_STATEMENT_TYPE,
                        EnumWebStatementType.WebStatementTypeReport));
                ((WebContentStatementImpl) statement).doStart(parser, localName, attrs);
            } else if (depth == 1 && CACHE_STATEMENT_ELEMENT.equals(localName)) {
                statement = newStatement(EnumWebStatementType.WebStatementTypeCache);
                ((WebCacheStatementImpl) statement).doStart(parser, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (depth == 0) {
                modified = 0;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------------------------

    /**
     * A state that can't be read (an object it names can't be had, or its tokens don't fit)
     * gives false.
     */
    public boolean restoreState(String state) {
        try {
            return super.restoreState(state);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "EXCEPTION", e);
            return false;
        }
    }

    /**
     * Called at the "scd" start element of the schedule's state: reads its attributes and takes
     * over the rest of the element.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes) {
        try {
            new StateHandler(parser);
            readStateAttributes(new AttributesXt(localName, attributes));
            return true;
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "restoreState", "EXCEPTION", e);
            return false;
        }
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    /**
     * Writes the "scd" element: the schedule's attributes, then the statement in an "rq" element
     * that carries its type.
     */
    protected void saveXMLState(XMLStateSerializer serializer, int stateLevel) {
        serializer.addChild(SCHEDULE_ELEMENT);
        if (scheduleID != null) {
            serializer.addAttribute(STATE_INDEX_ID, scheduleID);
        }
        if (trigger != null) {
            serializer.addAttribute(STATE_INDEX_TRIGGER, trigger.getID());
        }
        if (userID != null) {
            serializer.addAttribute(STATE_INDEX_USER, userID);
        }
        serializer.addAttribute(STATE_INDEX_UPDATE, update ? "1" : "0");
        serializer.addAttribute(STATE_INDEX_ADD_TO_SEARCH, addToSearch ? "1" : "0");
        serializer.addAttribute(STATE_INDEX_EXISTING, existing ? "1" : "0");
        serializer.addAttribute(STATE_INDEX_DETAILS, hasDetails ? "1" : "0");
        if (statement != null) {
            serializer.addChild(REQUEST_ELEMENT);
            serializer.addAttribute(STATE_INDEX_STATEMENT_TYPE, statement.getStatementType());
            if (statement instanceof WebCacheStatementImpl) {
                WebCacheStatementImpl cache = (WebCacheStatementImpl) statement;
                serializer.addChild(CACHE_STATEMENT_ELEMENT);
                serializer.addAttribute(WebCacheStatementImpl.STATE_INDEX_CACHE_COMMAND, cache.cacheCommand);
                serializer.addAttribute(WebCacheStatementImpl.STATE_INDEX_CACHE_OPTIONS, cache.cacheOptions);
                if (cache.targetProject != null) {
                    serializer.addAttribute(WebCacheStatementImpl.STATE_INDEX_TARGET_PROJECT, cache.targetProject.getID());
                }
                if (cache.targetReport != null) {
                    serializer.addAttribute(WebCacheStatementImpl.STATE_INDEX_TARGET_REPORT, cache.targetReport.getID());
                }
                serializer.closeElement();
            } else {
                statement.saveState(serializer, stateLevel);
            }
            serializer.closeElement();
        }
        serializer.closeElement();
    }

    private void readStateAttributes(AttributesXt attrs) throws Exception {
        readScheduleAttributes(attrs);
        existing = attrs.getBoolValue(STATE_INDEX_EXISTING, existing);
        hasDetails = attrs.getBoolValue(STATE_INDEX_DETAILS, hasDetails);
    }

    /**
     * Reads what saveXMLState wrote, whether it was pushed at the "scd" element or parses the
     * state from its root.
     */
    private class StateHandler extends AbstractHandler {

        StateHandler() {
        }

        StateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (SCHEDULE_ELEMENT.equals(localName)) {
                readStateAttributes(attrs);
            } else if (REQUEST_ELEMENT.equals(localName)) {
                statement = newStatement(attrs.getIntValue(STATE_INDEX_STATEMENT_TYPE));
                statement.restoreState(parser);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (SCHEDULE_ELEMENT.equals(localName)) {
                modified = 0;
            }
        }
    }

    /**
     * Writes (tokenizer null) or reads, in this order: ID, trigger ID, user ID, existing,
     * details, update, add to search, statement type (0 for none), and for a report or document
     * the target ID, then the statement's own tokens.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer) {
        if (tokenizer == null) {
            serializer.addStr(scheduleID);
            serializer.addStr((trigger == null) ? null : trigger.getID());
            serializer.addStr(userID);
            serializer.addBoolean(existing);
            serializer.addBoolean(hasDetails);
            serializer.addBoolean(update);
            serializer.addBoolean(addToSearch);
            serializer.addInt((statement == null) ? 0 : statement.getStatementType());
            if (statement instanceof WebContentStatementImpl) {
                serializer.addStr(((WebContentStatementImpl) statement).getTargetID());
            }
            if (statement != null) {
                statement.doFlatState(serializer, null);
            }
            return;
        }
        try {
            scheduleID = tokenizer.nextStr();
            String triggerID = tokenizer.nextStr();
            trigger = StringUtils.isNotEmpty(triggerID) ? getTriggerObject(triggerID) : null;
            userID = tokenizer.nextStr();
            existing = tokenizer.nextBoolean();
            hasDetails = tokenizer.nextBoolean();
            update = tokenizer.nextBoolean();
            addToSearch = tokenizer.nextBoolean();
            int type = tokenizer.nextInt();
            statement = (type == 0) ? null : newStatement(type);
            if (statement instanceof WebContentStatementImpl) {
                String targetID = tokenizer.nextStr();
                if (StringUtils.isNotEmpty(targetID)) {
                    WebContentStatementImpl content = (WebContentStatementImpl) statement;
                    content.target = content.getObjectWithMinInfo(targetID, content.getTargetType());
                }
            }
            if (statement != null && !statement.doFlatState(null, tokenizer)) {
                throw new IllegalArgumentException("The statement of the schedule state could not be restored");
            }
            modified = 0;
        } catch (WebObjectsException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("ID=").append(scheduleID);
        str.append(" Trigger=").append((trigger == null) ? null : trigger.getID());
        str.append(" Existing=").append(existing);
        str.append(" Request=").append(statement);
        return str.toString();
    }
}
