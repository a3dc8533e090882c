/*
 * Fetches schedule lists from the schedule server and builds, restores and saves single schedules
 * for the session held by the factory. The listing methods build a "schf" filter XML and pass it,
 * with the paging fields blockBegin and blockCount, to GetSchedules2. They feed the returned XML
 * into a WebSchedulesImpl, then apply sortFlag and isAscending and sort it. Paging and sort
 * settings are instance state read on every fetch, so set them before calling a getter. Trigger
 * folders without a location or name come from a shared cache obtained on first use. The
 * package-level schedule and createNewSchedule methods validate a result set instance before
 * building a schedule from it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLScheduleServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.Attributes;

class WebScheduleSourceImpl implements WebScheduleSource {
    /**
     * Starts at 1 and is passed unchanged as the block start to every server fetch, including each
     * of the three runs in getSchedulesInMultipleRun.
     */
    private int blockBegin;
    /**
     * Starts at -1 and is passed on as is as the block count of every fetch; this class gives the
     * value no meaning of its own.
     */
    private int blockCount;
    /**
     * Backs getSortField and setSortField despite its name; defaults to 1 and is copied onto each
     * fetched list just before it is sorted.
     */
    private int sortFlag;
    /**
     * Defaults to false, so fetched lists are sorted with ascending set to false unless
     * setSortAscending(true) is called first.
     */
    private boolean isAscending;
    private WebObjectsFactory factory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebScheduleSourceImpl";
    /**
     * Null until the first getTriggers call that gives no folder location and no trigger name;
     * from then on it holds the instance returned by getInstance.
     */
    private WebIServerSubscriptionTriggerCache triggerCache;

    /**
     * The factory supplies the session used for session IDs, user IDs and display locale, so it
     * must have a live session before any fetch.
     */
    WebScheduleSourceImpl(WebObjectsFactory factory) {
        this.factory = factory;
        this.blockBegin = 1;
        this.blockCount = -1;
        this.sortFlag = 1;
        this.isAscending = false;
    }

    public int getBlockBegin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(this.blockBegin));
        }

        return this.blockBegin;
    }

    public void setBlockBegin(int bb) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value", String.valueOf(bb));
        }

        this.blockBegin = bb;
    }

    public int getBlockCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(this.blockCount));
        }

        return this.blockCount;
    }

    public void setBlockCount(int bc) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value", String.valueOf(bc));
        }

        this.blockCount = bc;
    }

    public int getSortField() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSortField", "Property value", String.valueOf(this.sortFlag));
        }

        return this.sortFlag;
    }

    public void setSortField(int sortField) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setSortField", "Property value", String.valueOf(sortField));
        }

        this.sortFlag = sortField;
    }

    public boolean isSortAscending() {
        return this.isAscending;
    }

    public void setSortAscending(boolean ascending) {
        this.isAscending = ascending;
    }

    /**
     * Returns schedules for all users, with definitions loaded, by merging the three filtered runs
     * of getSchedulesInMultipleRun.
     */
    public WebSchedules getSchedules() throws WebObjectsException {
        return this.getSchedulesInMultipleRun(true, false, null);
    }

    /**
     * Makes three separate server calls whose filters differ only in the sff code, 2, 4 and then
     * 8, and appends each non-empty reply to one list. A null or empty reply for a run is skipped
     * rather than treated as an error. Because every call reuses blockBegin and blockCount, paging
     * applies to each run on its own and not to the merged list. The loadDefinition flag reaches
     * only the parsing step; each server request asks for definitions.
     */
    private WebSchedules getSchedulesInMultipleRun(boolean loadDefinition, boolean userOnly, String userID) throws WebObjectsException {
        String webRepSchListXML = null;
        String docDefSchListXML = null;
        String subscriptionListXML = null;
        // With userOnly false and a null userID this yields a schf element with sff="2" and no uid
        // child, so the run is not limited to a user.
        String filterXML = this.getPlainFilterXML(userOnly, userID, 2);
        WebSchedules schs = new WebSchedulesImpl(this.factory);
        webRepSchListXML = this.getSchedulesFrmServer(true, filterXML);
        if (webRepSchListXML != null && webRepSchListXML.length() > 0) {
            ((WebSchedulesImpl)schs).populateUsingSchedulesXML(webRepSchListXML, loadDefinition);
        }

        filterXML = this.getPlainFilterXML(userOnly, userID, 4);
        docDefSchListXML = this.getSchedulesFrmServer(true, filterXML);
        if (docDefSchListXML != null && docDefSchListXML.length() > 0) {
            ((WebSchedulesImpl)schs).populateUsingSchedulesXML(docDefSchListXML, loadDefinition);
        }

        filterXML = this.getPlainFilterXML(userOnly, userID, 8);
        subscriptionListXML = this.getSchedulesFrmServer(true, filterXML);
        if (subscriptionListXML != null && subscriptionListXML.length() > 0) {
            ((WebSchedulesImpl)schs).populateUsingSchedulesXML(subscriptionListXML, loadDefinition);
        }

        // Sorting once after all three runs orders the merged results together instead of leaving
        // them grouped by run.
        schs.setSortField(this.sortFlag);
        schs.setSortAscending(this.isAscending);
        schs.sort();
        return schs;
    }

    /**
     * A null definition throws IllegalArgumentException. A definition of type 34 uses the
     * three-run fetch with its own ID as the uid filter; any other type goes through getFilterXML,
     * which throws for types it does not handle.
     */
    public WebSchedules getSchedules(WebObjectInfo definition) throws WebObjectsException {
        WebSchedules schedules = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebScheduleSourceImpl", "getSchedules", definition);
            }

            if (definition == null) {
                IllegalArgumentException wse = new IllegalArgumentException("Null Object Info passed");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getSchedules", "EXCEPTION", wse);
                throw wse;
            }

            if (definition.getType() == 34) {
                schedules = this.getSchedulesInMultipleRun(true, false, definition.getID());
            } else {
                schedules = this.getSchedules(true, false, definition, null);
            }

            return schedules;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebScheduleSourceImpl", "getSchedules", schedules);
            }

        }
    }

    /**
     * The filter is built before the try block, so an error from getFilterXML is thrown without
     * the entering and exiting log lines.
     */
    private WebSchedules getSchedules(boolean loadDefinition, boolean userOnly, WebObjectInfo definition, WebScheduleTrigger trigger) throws WebObjectsException {
        WebSchedulesImpl schs = null;
        String filterXML = this.getFilterXML(userOnly, definition, trigger);

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebScheduleSourceImpl", "getSchedules", new Object[]{String.valueOf(loadDefinition)});
            }

            schs = new WebSchedulesImpl(this.factory);
            String listXML = this.getSchedulesFrmServer(loadDefinition, filterXML);
            if (listXML != null && listXML.length() > 0) {
                // The definition and trigger are placed in the list's object cache only while the
                // XML is parsed, and the cache is cleared right after.
                schs.addToObjectCache(definition);
                schs.addToObjectCache(trigger);
                schs.populateUsingSchedulesXML(listXML, loadDefinition);
                schs.clearObjectCache();
            }

            // The sort is applied even when the server returned nothing, so an empty list is
            // returned rather than null.
            schs.setSortField(this.sortFlag);
            schs.setSortAscending(this.isAscending);
            schs.sort();
            return schs;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebScheduleSourceImpl", "getSchedules", schs);
            }

        }
    }

    /**
     * Asks for result flag 2 when definitions are wanted and 1 otherwise. The session ID is read
     * fresh from the factory on every call. Server API errors are rethrown wrapped in
     * WebObjectsException.
     */
    private String getSchedulesFrmServer(boolean loadDefinition, String securityFilter) throws WebObjectsException {
        int resultFlag = 2;
        if (!loadDefinition) {
            resultFlag = 1;
        }

        IDSSXMLScheduleServer schedServer = WebUtils.getScheduleServer();
        String listXML = null;

        try {
            listXML = schedServer.GetSchedules2(this.factory.getIServerSession().getSessionID(), securityFilter, resultFlag, this.blockBegin, this.blockCount);
            return listXML;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Passes null for the location and name, so this always takes the cached path of the overload
     * below.
     */
    public WebFolder getTriggers() throws WebObjectsException {
        return this.getTriggers(null, 0, null);
    }

    /**
     * StringUtils.isEmpty decides the path. When both the location and the name are empty, the
     * folder comes from the shared trigger cache keyed by the session and folderFlag is ignored.
     * Otherwise getFolder is called directly with all three values and the cache is bypassed.
     * Cache failures are rethrown as WebObjectsException.
     */
    public WebFolder getTriggers(String folderLocation, int folderFlag, String triggerName) throws WebObjectsException {
        if (StringUtils.isEmpty(folderLocation) && StringUtils.isEmpty(triggerName)) {
            if (this.triggerCache == null) {
                this.triggerCache = WebIServerSubscriptionTriggerCache.getInstance();
            }

            try {
                return (WebFolder)this.triggerCache.get(this.factory.getIServerSession());
            } catch (CacheException e) {
                throw new WebObjectsException(e);
            }
        } else {
            return WebIServerSubscriptionTriggerCache.getFolder(this.factory.getIServerSession(), folderLocation, folderFlag, triggerName);
        }
    }

    /**
     * Returns an empty list bound to the factory; nothing is fetched and the sort settings of this
     * source are not copied onto it.
     */
    public WebSchedules getNewSchedulesObject() {
        WebSchedules wss = new WebSchedulesImpl(this.factory);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewSchedulesObject", "Property value", wss);
        }

        return wss;
    }

    /**
     * Same three-run fetch as getSchedules(), but each filter carries the current session user's
     * ID as uid.
     */
    public WebSchedules getUserSchedules() throws WebObjectsException {
        WebSchedules schedules = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedules");
            }

            schedules = this.getSchedulesInMultipleRun(true, true, null);
            return schedules;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedules", schedules);
            }

        }
    }

    /**
     * Uses a single filtered query limited to the current user. Because userOnly is true,
     * getFilterXML throws for a type 34 definition. A null definition leaves only the uid filter.
     */
    public WebSchedules getUserSchedules(WebObjectInfo definition) throws WebObjectsException {
        return this.getSchedules(true, true, definition, null);
    }

    /**
     * Only one child is chosen from the definition type. Type 3 sets sff to 2 and adds rid, type
     * 55 sets sff to 4 and adds doid, and type 51 with no trigger adds the definition's ID as
     * tgid. Type 34 with userOnly false adds uid. Every other case throws a localized error,
     * including type 51 with a trigger and type 34 with userOnly. The trigger ID and then the
     * current user ID are appended after that. For example, userOnly true, a type 3 definition
     * with ID A and trigger T give schf sff="2" with rid A, tgid T and uid set to the session
     * user.
     */
    private String getFilterXML(boolean userOnly, WebObjectInfo definition, WebScheduleTrigger trigger) throws WebObjectsException {
        XMLBuilder xmlb = new XMLBuilder();
        xmlb.addChild("schf");
        if (definition != null) {
            int defType = definition.getType();
            if (defType == 3) {
                xmlb.addAttribute("sff", String.valueOf(2), true);
                xmlb.addChildMixed("rid").addText(definition.getID()).closeElements("rid", true);
            } else if (defType == 55) {
                xmlb.addAttribute("sff", String.valueOf(4), true);
                xmlb.addChildMixed("doid").addText(definition.getID()).closeElements("doid", true);
            } else if (defType == 51 && trigger == null) {
                xmlb.addChildMixed("tgid").addText(definition.getID()).closeElements("tgid", true);
            } else {
                if (defType != 34 || userOnly) {
                    WebObjectsException wse = new WebObjectsException(ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205103), -2147205103);
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getFilterXML", "EXCEPTION", wse);
                    throw wse;
                }

                xmlb.addChildMixed("uid").addText(definition.getID()).closeElements("uid", true);
            }

            if (trigger != null) {
                xmlb.addChildMixed("tgid").addText(trigger.getID()).closeElements("tgid", true);
            }
        }

        // When the definition is null, this uid is the only possible child, and with userOnly
        // false the filter is an empty schf element.
        if (userOnly) {
            xmlb.addChildMixed("uid").addText(this.factory.getIServerSession().getUserInfo().getID()).closeElements("uid", true);
        }

        xmlb.closeElements("schf", true);
        return xmlb.getBuffer().toString();
    }

    /**
     * The sff attribute is always written from filterCode. The current user's ID wins over usrid
     * when userOnly is set. For example, (false, "U1", 4) yields sff="4" with uid U1, while
     * (false, "", 4) yields sff="4" alone.
     */
    private String getPlainFilterXML(boolean userOnly, String usrid, int filterCode) throws WebObjectsException {
        XMLBuilder xmlb = new XMLBuilder();
        xmlb.addChild("schf");
        xmlb.addAttribute("sff", String.valueOf(filterCode), true);
        if (userOnly) {
            xmlb.addChildMixed("uid").addText(this.factory.getIServerSession().getUserInfo().getID()).closeElements("uid", true);
        } else if (usrid != null && usrid.length() > 0) {
            xmlb.addChildMixed("uid").addText(usrid).closeElements("uid", true);
        }

        xmlb.closeElements("schf", true);
        return xmlb.getBuffer().toString();
    }

    /**
     * Builds a schedule for the given target with no trigger; a null target throws
     * IllegalArgumentException, and the finally block logs the returned object or null.
     */
    public WebSchedule getNewScheduleObject(WebObjectInfo definition) {
        WebScheduleImpl object = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "ENTRY", definition);
        }

        try {
            if (definition == null) {
                IllegalArgumentException wse = new IllegalArgumentException("The Schedule target cannot be null");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "EXCEPTION", wse);
                throw wse;
            }

            object = new WebScheduleImpl(this.factory, false, definition, null, false);
            return object;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "RETURN", object);
            }

        }
    }

    /**
     * Same as the one-argument form but binds the trigger too; createNewScheduleObject reaches
     * WebScheduleImpl through this method, so it carries the same null-target check.
     */
    public WebSchedule getNewScheduleObject(WebObjectInfo definition, WebScheduleTrigger trigger) {
        WebScheduleImpl object = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "ENTRY", definition);
        }

        try {
            if (definition == null) {
                IllegalArgumentException wse = new IllegalArgumentException("The Schedule target cannot be null");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "EXCEPTION", wse);
                throw wse;
            }

            object = new WebScheduleImpl(this.factory, false, definition, trigger, false);
            return object;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getNewScheduleObject", "RETURN", object);
            }

        }
    }

    /**
     * Passes getOnlyExisting as false, so this overload always builds a new user schedule rather
     * than looking one up.
     */
    public WebSchedule getUserSchedule(WebObjectInfo definition, WebScheduleTrigger target) throws WebObjectsException {
        return this.getUserSchedule(definition, target, false);
    }

    /**
     * Both the definition and the trigger are required. With getOnlyExisting set, it queries the
     * current user's schedules filtered by both and returns the first one. Which one is first
     * depends on the sort settings and paging of this source. If none is found it throws
     * IllegalArgumentException. Otherwise it accepts only types 3 and 55 and builds a new schedule
     * with the last constructor flag set to true, where getNewScheduleObject passes false.
     */
    public WebSchedule getUserSchedule(WebObjectInfo definition, WebScheduleTrigger target, boolean getOnlyExisting) throws WebObjectsException {
        WebSchedule schedule = null;

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedule", "ENTRY", new Object[]{definition, target, String.valueOf(getOnlyExisting)});
            }

            if (definition == null || target == null) {
                IllegalArgumentException wse = new IllegalArgumentException("The Target object and Trigger cannot be null");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedule", "EXCEPTION", wse);
                throw wse;
            }

            if (getOnlyExisting) {
                WebSchedules schedules = this.getSchedules(true, true, definition, target);
                if (schedules.size() > 0) {
                    schedule = schedules.get(0);
                }

                if (schedule == null) {
                    IllegalArgumentException wse = new IllegalArgumentException("There is no existing User Schedule with the information passed");
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedule", "EXCEPTION", wse);
                    throw wse;
                }
            } else {
                if (definition.getType() != 3 && definition.getType() != 55) {
                    IllegalArgumentException wse = new IllegalArgumentException("The Target object can only be of type Report or Document Definition");
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedule", "EXCEPTION", wse);
                    throw wse;
                }

                schedule = new WebScheduleImpl(this.factory, false, definition, target, true);
            }

            return schedule;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "getUserSchedule", "RETURN", schedule);
            }

        }
    }

    /**
     * Starts from an empty schedule and lets it read the state string; a false result from
     * restoreState becomes IllegalArgumentException.
     */
    public WebSchedule restoreScheduleFromState(String state) {
        WebSchedule schedule = new WebScheduleImpl(this.factory, false, false, null);

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", "ENTRY", state);
            }

            if (!schedule.restoreState(state)) {
                IllegalArgumentException wse = new IllegalArgumentException("Invalid State String passed");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", "EXCEPTION", wse);
                throw wse;
            }

            return schedule;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", "RETURN", schedule);
            }

        }
    }

    /**
     * SAX counterpart of the method above: the schedule reads its state from the element passed in
     * through the parser driver and attributes, and a false result throws the same exception.
     */
    public WebSchedule restoreScheduleFromState(SAXSupport driver, String uri, String localName, String qName, Attributes attributes) {
        WebSchedule schedule = new WebScheduleImpl(this.factory, false, false, null);

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", new Object[]{driver});
            }

            if (!schedule.restoreState(driver, uri, localName, qName, attributes)) {
                IllegalArgumentException wse = new IllegalArgumentException("Invalid State String passed");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", "EXCEPTION", wse);
                throw wse;
            }

            return schedule;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebScheduleSourceImpl", "restoreScheduleFromState", schedule);
            }

        }
    }

    /**
     * The trigger is checked here, while the target definition is taken from the instance and
     * checked for null inside getNewScheduleObject.
     */
    private WebScheduleImpl createNewScheduleObject(WebResultSetInstanceImpl instance, WebScheduleTrigger target) throws WebObjectsException {
        if (target == null) {
            IllegalArgumentException wse = new IllegalArgumentException("Null Trigger Passed");
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "createNewScheduleObject", "EXCEPTION", wse);
            throw wse;
        } else {
            WebObjectInfo target1 = instance.getDefinitionObjectImpl();
            return (WebScheduleImpl)this.getNewScheduleObject(target1, target);
        }
    }

    /**
     * Builds and initializes a schedule from the populated instance after validation but does not
     * save it; compare schedule, which also saves.
     */
    WebSchedule createNewSchedule(WebResultSetInstanceImpl instance, WebScheduleTrigger target) throws WebObjectsException {
        WebResultSetInstanceImpl rsi = instance.getPopulatedInstance();
        this.validate(rsi, instance);
        WebScheduleImpl wsi = this.createNewScheduleObject(rsi, target);
        wsi.init(rsi);
        return wsi;
    }

    /**
     * Delegates with addToSearch false.
     */
    void schedule(WebResultSetInstanceImpl instance, WebScheduleTrigger target, boolean update, boolean hook) throws WebObjectsException {
        this.schedule(instance, target, update, hook, false);
    }

    /**
     * Validates the populated instance, creates and initializes the schedule, then saves it. The
     * delete and second save run only once, and any error from them propagates to the caller.
     */
    void schedule(WebResultSetInstanceImpl instance, WebScheduleTrigger target, boolean update, boolean hook, boolean addToSearch) throws WebObjectsException {
        WebResultSetInstanceImpl rsi = instance.getPopulatedInstance();
        this.validate(rsi, instance);
        WebScheduleImpl wsi = this.createNewScheduleObject(rsi, target);
        wsi.init(rsi, update, addToSearch);

        try {
            wsi.save();
        } catch (WebObjectsException e) {
            // On this server error, and when allowed, replace the stored schedule and save again
            if (e.getErrorCode() == -2147074340 && hook) {
                wsi.delete();
                wsi.save();
            } else {
                throw e;
            }
        }

    }

    /**
     * Checks the populated instance before a schedule is built from it. The status must be a
     * result status, or the instance is refused with a localized error, and then its message must
     * not be request type 2 or archived.
     */
    private void validate(WebResultSetInstanceImpl rsi, WebResultSetInstanceImpl toRegister) throws WebObjectsException {
        int status = rsi.getStatus();
        // The server is asked for a fresh status only when getPopulatedInstance returned the
        // caller's own instance; a different populated instance is judged by its stored status
        // alone.
        if (!rsi.isResultStatus(status) && rsi == toRegister) {
            status = rsi.getStatusFromServer();
        }

        if (!rsi.isResultStatus(status)) {
            // Format arguments for the error text: the literal 1 and the failing status, so a
            // status of 5 gives {"1", "5"}.
            String[] args = new String[]{String.valueOf(1), String.valueOf(status)};
            String errorMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205114, args);
            WebObjectsException wse = new WebObjectsException(errorMsg, -2147205114);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebScheduleSourceImpl", "validate", "EXCEPTION", wse);
            throw wse;
        } else {
            WebMessage msgIn = rsi.getMessageObject(true);
            // Both unsupported cases throw UnsupportedOperationException rather than
            // WebObjectsException, so callers catching only WebObjectsException will not catch
            // them.
            if (msgIn.getRequestType() == 2) {
                UnsupportedOperationException wse = new UnsupportedOperationException("Scheduling/Subscription for Dynamic Reports is not supported");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "validate", "EXCEPTION", wse);
                throw wse;
            } else if (msgIn.isArchivedMessage()) {
                UnsupportedOperationException wse = new UnsupportedOperationException("Scheduling/Subscription for Reports created from Archived message is not supported");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebScheduleSourceImpl", "validate", "EXCEPTION", wse);
                throw wse;
            }
        }
    }
}
