/*
 * Creates or updates a subscription that schedules refreshes of an EMMA cube and its tables, then
 * returns the saved subscription's ID, name and trigger name as a block. processRequest reads and
 * parses the request parameters and calls process on a fresh instance inside
 * HandlerTaskUtils.execute. process validates the inputs, calls saveSubscription and builds the
 * result block. saveSubscription loads the content and trigger, fills in name, recipients and cube
 * options, then saves. The trigger comes from an explicit ID or from a short text pattern such as
 * "DAILY 7" or "WEEKLY 3 14", which the four pattern helpers parse.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionEMMACubeOptions;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * create or update incremental refresh schedule on emma cube
 *
 */
public class DISaveEMMASchedule extends AbstractAppTask{
    public static final String TASK_DESC = "save schedule on emma cube";

    /**
     * Each PARAM_NAME constant is the request key for the metadata field declared next to it. The
     * metadata is registered in the constructor and read back in processRequest.
     */
    private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
    protected TaskParameterMetadata subscriptionIDParam;
    private static final String PARAM_NAME_SUBSCIPTION_NAME = "subscriptionName";
    protected TaskParameterMetadata subscriptionNameParam;
    private static final String PARAM_NAME_CONTENT_ID = "contentID";
    protected TaskParameterMetadata contentIDParam;
    private static final String PARAM_NAME_TRIGGER_ID = "triggerID";
    protected TaskParameterMetadata triggerIDParam;
    private static final String PARAM_NAME_TRIGGER_PATTERN = "triggerPattern";
    protected TaskParameterMetadata triggerPatternParam;
    private static final String PARAM_NAME_TABLE_ID = "tableIDs";
    protected TaskParameterMetadata tableIDsParam;
    private static final String PARAM_NAME_REFRESH_TYPE = "refreshTypes";
    protected TaskParameterMetadata refreshTypesParam;
    private static final String PARAM_NAME_EXECUTE_ACTION = "executeActions";
    protected TaskParameterMetadata executeActionsParam;
    private static final String PARAM_NAME_ALL_REFRESH_TYPE = "allRefreshType";
    protected TaskParameterMetadata allRefreshTypeParam;
    private static final String PARAM_NAME_ALL_EXECUTE_ACTION = "allExecuteAction";
    protected TaskParameterMetadata allExecuteActionParam;
    private static final String PARAM_NAME_HAS_IRR = "hasIRR";
    protected TaskParameterMetadata hasIRRParam;
    private static final String PARAM_NAME_OLD_HAS_IRR = "oldHasIRR";
    protected TaskParameterMetadata oldHasIRRParam;
    private static final String PARAM_NAME_MESSAGE_ID = "msgid";
    private static final String PARAM_NAME_SEND_NOW = "sendNow";
    protected TaskParameterMetadata sendNowParam;

    public DISaveEMMASchedule(String desc) {
        super(desc);

        //session state
        addSessionStateParam(false, null);

        // Every parameter is optional here. Checks that need a combination of values, such as
        // trigger ID or pattern, are made in process instead of by checkForRequiredParameters.
        subscriptionIDParam = addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID, "", false, "", "guid", null);

        contentIDParam = addParameterMetadata(PARAM_NAME_CONTENT_ID, "", false, "", "string", null);

        triggerIDParam = addParameterMetadata(PARAM_NAME_TRIGGER_ID, "trigger Id",  false, null, "guid", null);
        
        triggerPatternParam = addParameterMetadata(PARAM_NAME_TRIGGER_PATTERN, "pattern for hidden time-based triggers in MD",
                false, null,  "string", null);

        subscriptionNameParam = addParameterMetadata(PARAM_NAME_SUBSCIPTION_NAME, "subscripiton name", false,
                null,  "string", null);

        tableIDsParam = addParameterMetadata(PARAM_NAME_TABLE_ID, "table IDs in EMMA cube",
                false, null, "string", null);

        refreshTypesParam = addParameterMetadata(PARAM_NAME_REFRESH_TYPE, "refresh type for each table",
                false, null, "string", null);
        
        executeActionsParam = addParameterMetadata(PARAM_NAME_EXECUTE_ACTION, "execute action for each table",
                false, null, "string", null);

        allRefreshTypeParam = addParameterMetadata(PARAM_NAME_ALL_REFRESH_TYPE, "all table's refresh type", 
                false, null,  "string", null);

        allExecuteActionParam = addParameterMetadata(PARAM_NAME_ALL_EXECUTE_ACTION, "all table's execute action",
                false, null, "string", null);

		// hasIRR and oldHasIRR are ints defaulting to 0. processRequest treats only the value 1 as
		// true.
		hasIRRParam = addParameterMetadata(PARAM_NAME_HAS_IRR, "whether to use an incremental refresh report instance", false, 0, "int", null);
		
        oldHasIRRParam = addParameterMetadata(PARAM_NAME_OLD_HAS_IRR, "old value of whether to use an incremental refresh report instance", false, 0, "int", null);

		msgIDParam = addParameterMetadata(PARAM_NAME_MESSAGE_ID,
                "incremental refresh report instance message id", false, null,
                "guid", null);

		// Defaults to false, so omitting sendNow saves the schedule without sending it
		// immediately.
		sendNowParam = addParameterMetadata(PARAM_NAME_SEND_NOW, "is send preview now", false, false,
				"boolean", null);
    }

    public DISaveEMMASchedule() {
        this(TASK_DESC);
    }

    public void processRequest(final TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {

        RequestKeys requestKeys = requestContext.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        final WebIServerSession theWebIServerSession = requestContext.getWebIServerSession("sessionState", null);
        final WebObjectsFactory factory = theWebIServerSession.getFactory();
        
        final String subsID = subscriptionIDParam.getValue(requestKeys);
        final String subsName = subscriptionNameParam.getValue(requestKeys);
        final String trgID = triggerIDParam.getValue(requestKeys);
        final String trgPattern = triggerPatternParam.getValue(requestKeys);
        final String contentID = contentIDParam.getValue(requestKeys);
        // The three per-table lists are read as arrays and are index-aligned: element i of
        // refreshTypes and executeActions applies to element i of tableIDs. process checks that
        // their lengths match.
        final List<String> tableIDs = Arrays.asList(tableIDsParam.getArrayValue(requestKeys));
        final List<String> refreshTypes = Arrays.asList(refreshTypesParam.getArrayValue(requestKeys));
        final List<String> actions = Arrays.asList(executeActionsParam.getArrayValue(requestKeys));
        final String allRefreshType = allRefreshTypeParam.getValue(requestKeys);
        final String allExecuteAction = allExecuteActionParam.getValue(requestKeys);
        // The value is parsed with Integer.parseInt, so 1 gives true, 0 or 2 gives false, and a
        // non-numeric value throws NumberFormatException.
        final boolean hasIRR = Integer.parseInt(hasIRRParam.getValue(requestKeys)) == 1;
        final boolean oldHasIRR = Integer.parseInt(oldHasIRRParam.getValue(requestKeys)) == 1;
        final String msgID = msgIDParam.getValue(requestKeys);
        final boolean isSendNow = sendNowParam.getBooleanValue(requestKeys);

        Block bkRoot = (Block)HandlerTaskUtils.execute(new HandlerCall<Block>() {
            @Override
            public Block execute() throws HandlerException, TaskException {
                // process runs on a new DISaveEMMASchedule instance. It uses only its arguments
                // and this class's private helpers, not the parameter metadata of the current
                // task.
                return new DISaveEMMASchedule().process(factory, subsID, subsName, trgID, trgPattern, contentID, tableIDs, refreshTypes, actions, allRefreshType, allExecuteAction, hasIRR, oldHasIRR, msgID, isSendNow);
            }
        });
        // process returns null when saveSubscription yields no subscription, and in that case no
        // root block is set.
        if (bkRoot != null) {
            requestContext.setRootBlock(bkRoot, taskOutput.getPrimaryContent(true));
        }
    }
    
    /**
     * Validates, saves and builds the result block. Request-shape problems surface as
     * TaskRequestMalformedException; WebObjectsException from the save is wrapped in
     * TaskInternalException.
     */
    public Block process(WebObjectsFactory factory, String subsID, String subsName, String trgID, String trgPattern, String contentID, List<String> tableIDs, List<String> refreshTypes, List<String> actions, String allRefreshType, String allExecuteAction, boolean hasIRR, boolean oldHasIRR, String msgID, boolean isSendNow) throws TaskRequestMalformedException, TaskException, TaskInternalException {
        Block bkRoot = null;
        // At least one way to find a trigger is required. An empty trigger ID is allowed only when
        // a pattern is given, and the reverse.
        if (StringUtils.isEmpty(trgID) && StringUtils.isEmpty(trgPattern))
            throw new TaskRequestMalformedException("No trigger ID and trigger Pattern parameter");

        // Example: tableIDs [a, b] with refreshTypes [1] fails here. Without this check
        // saveSubscription would index past the end of the shorter array.
        if (tableIDs.size() != refreshTypes.size() || tableIDs.size() != actions.size())
            throw new TaskRequestMalformedException("Invalid EMMA Cube Options");

        WebObjectsException saveException = null;
        WebIServerSession session = factory.getIServerSession();
        try {
        	// The lists are copied to arrays of exactly their size for saveSubscription. A
        	// TaskRequestMalformedException for a missing trigger passes straight through this
        	// try, since only WebObjectsException is caught.
        	WebSubscription webSubs = saveSubscription(session, subsID, subsName, contentID, trgID, trgPattern, tableIDs.toArray(new String[tableIDs.size()]), 
        			refreshTypes.toArray(new String[refreshTypes.size()]), actions.toArray(new String[actions.size()]),
        			allRefreshType, allExecuteAction, hasIRR, msgID, isSendNow, oldHasIRR);
            if (webSubs != null) {
                // The result is a block named "ROOT" with three String properties: the saved
                // subscription's ID, its name and its trigger's name.
                bkRoot = BlockFactory.getInstance().newBlock();
                bkRoot.setName("ROOT");
                bkRoot.setOrCreateProperty("subsID", "String", webSubs.getID());
                bkRoot.setOrCreateProperty("subsName", "String", webSubs.getName());
                bkRoot.setOrCreateProperty("trgName", "String", webSubs.getSubscriptionTrigger().getName());
            }
        } catch (WebObjectsException e) {
            // The exception is held and rethrown after the try, so any failure in saving or
            // reading the subscription reaches the caller as a TaskInternalException.
            saveException = e;
        }
        if (saveException != null) {
            throw new TaskInternalException(saveException);
        }
        return bkRoot;
    }
    
    /**
     * Creates or updates and saves an EMMA Cube incremental refresh subscription for
     * an EMMA Cube, and tables which should be refreshed.
     * 
     * @param session the WebIServerSession
     * @param subsID the object ID for a subscription to be modified, if this is null or empty
     * a new subscription is created
     * @param subsName the name for the subscription
     * @param contentID the object ID of the emma cube which will be scheduled
     * @param trgID the object ID for the time-based trigger be subscribed to
     * @param trgPattern the pattern for the time-based trigger, used when no trigger ID is given
     * @param tableIDs the IDs of the EMMA Cube's tables to schedule
     * @param refreshTypes the type of refresh for each table
     * @param actions the action to do to the data of each table
     * @param allRefreshType the type of refresh for all the tables
     * @param allExecuteAction is the action for all the tables
     * @param hasIRR whether to use an incremental refresh report instance
     * @param msgID the ID of the incremental refresh report instance to use
     * @param sendNow whether to send the subscription now
     * @param oldHasIRR the old value of whether to use an incremental refresh report instance
     * @return the saved subscription
     * @throws WebObjectsException
     * @throws TaskRequestMalformedException if the trigger cannot be found
     */
    public WebSubscription saveSubscription(WebIServerSession session, String subsID,
    		String subsName, String contentID, String trgID, String trgPattern, String[] tableIDs, String[] refreshTypes, String[] actions, String allRefreshType, String allExecuteAction, boolean hasIRR, String msgID, boolean sendNow, boolean oldHasIRR)
            throws WebObjectsException, TaskRequestMalformedException {
        WebObjectsFactory factory = session.getFactory();
        WebSubscriptionsSource subsSource = factory.getSubscriptionsSource();
        WebSubscription webSubs = null;
        WebSubscriptionEMMACubeOptions webObj = null;
        // The content is looked up with type code 3 through getObject, which temporarily changes
        // the object source flags. It is needed for the default name and, for a new subscription,
        // as the subscription's content.
        WebObjectInfo content = this.getObject(factory, contentID, 3);
        // A null trigger means neither the ID nor the pattern produced one, for example a
        // malformed or unknown pattern. The save is refused before any subscription object is
        // touched.
        WebSubscriptionTrigger subscriptionTrigger = getTriggerObject(session, trgID, trgPattern);
        if (subscriptionTrigger == null) {
            throw new TaskRequestMalformedException("Cannot find this trigger");
        }

        // A non-empty subsID loads that existing subscription for update and keeps its current
        // content. Otherwise a new object is created with the content looked up above.
        if (StringUtils.isNotEmpty(subsID)){
            webSubs = (WebSubscription)subsSource.getObject(subsID , 1018, true);
        } else {
            webSubs = (WebSubscription)subsSource.getNewObject(1018);
            webSubs.setContent(content);
        }

        if (StringUtils.isEmpty(subsName)) {
        	// With no name given, the default is "RefreshSchedule - " followed by the content's
        	// name and the current date-time formatted in the session's locale.
        	String fullName = "RefreshSchedule - " + content.getName() + FormatUtils.displayDateTime(
                    new Date(), LocaleInfo.convertLCIDToJavaLocale (session.getLocaleID()));
                webSubs.setName(fullName);
        } else {
        	webSubs.setName(subsName);
        }
        // The trigger and delivery mode are set on every save, so an update replaces whatever the
        // existing subscription had.
        webSubs.setTrigger(subscriptionTrigger);
        webSubs.setDeliveryMode(16);
        WebSubscriptionRecipientList recipientList = webSubs.getRecipients();
        // Clearing first means an update drops any earlier recipients. After this step the
        // subscription has exactly one recipient, the session's current user.
        recipientList.clear();

        // put the current user on the recipient list
        recipientList.add(session.getUserInfo().getID());
        
        // Set the Send Now option
        webSubs.setSendNow(sendNow);
        webObj = webSubs.getOrCreateEMMACubeOptions();
		// The cube options are cleared before being refilled, so table settings from an earlier
		// save that are absent from this request are removed rather than kept.
		webObj.clear();
        // refresh type and action for all the tables
        if (StringUtils.isNotEmpty(allRefreshType)) {
        	// The all-table refresh type and action are parsed as integers and set only when
        	// present. A non-numeric value throws NumberFormatException.
        	webObj.setAllLevelRefreshType(Integer.parseInt(allRefreshType));
        }
        if (StringUtils.isNotEmpty(allExecuteAction)) {
        	webObj.setAllLevelAction(Integer.parseInt(allExecuteAction));
        }
        
        // set the values for scheduling a refresh of some tables
        if (tableIDs.length > 0) {
            webObj = webSubs.getOrCreateEMMACubeOptions();

            // Each table gets its own refresh type and action from the same index. Example:
            // tableIDs [t1, t2], refreshTypes ["1", "2"], actions ["0", "3"] gives t1 refresh type
            // 1 with action 0, and t2 refresh type 2 with action 3.
            for (int i = 0; i < tableIDs.length; i++) {
   				webObj.setTableRefreshType(tableIDs[i], Integer.parseInt(refreshTypes[i]));
   				webObj.setTableAction(tableIDs[i], Integer.parseInt(actions[i]));
            }
        }

        // The IRR flag is set only when hasIRR is true. The message ID of an earlier instance is
        // attached only when it is non-empty; otherwise none is set.
        if (hasIRR) {
			webObj = webSubs.getOrCreateEMMACubeOptions();
			webObj.setIRRState(true);
			// is an earlier instance being used?
			if (StringUtils.isNotEmpty(msgID)) {
           		webObj.setMessageID(msgID);
			}
		}

		// The previous IRR setting is recorded separately from the new one, and only when it was
		// true.
		if (oldHasIRR) {
			webObj = webSubs.getOrCreateEMMACubeOptions();
			webObj.setOldIRRState(true);
		}

        // Nothing is persisted until this call. Every change above stays on the in-memory
        // subscription object until then.
        webSubs.save();
        return webSubs;
    }

    /**
     * A non-empty trigger ID takes precedence, and the pattern is ignored then. The pattern is
     * chosen by a case-insensitive prefix: "daily 7" and "DAILY 7" both reach getDailyTrigger. An
     * unrecognised prefix returns null.
     */
    private WebSubscriptionTrigger getTriggerObject(WebIServerSession webSession, String trgID, String trgPattern) throws WebObjectsException {
        WebSubscriptionTrigger webTrg = null;
        WebSubscriptionsSource subsSource = webSession.getFactory().getSubscriptionsSource();
        if (StringUtils.isNotEmpty(trgID))
            webTrg = (WebSubscriptionTrigger)getObject(webSession.getFactory(), trgID, 51);
        else if (StringUtils.isNotEmpty(trgPattern)) {
            if (trgPattern.toUpperCase().startsWith("DAILY")){
                webTrg = getDailyTrigger(subsSource, trgPattern);
            } else if (trgPattern.toUpperCase().startsWith("WEEKDAY")) {
                webTrg = getWeekdayTrigger(subsSource, trgPattern);
            } else if (trgPattern.toUpperCase().startsWith("WEEKLY")) {
                webTrg = getWeeklyTrigger(subsSource, trgPattern);
            } else if (trgPattern.toUpperCase().startsWith("MONTHLY")) {
                webTrg = getMonthlyTrigger(subsSource, trgPattern);
            }
        }
        return webTrg;
    }
    
    /**
     * Splits on the delimiter characters with StringTokenizer, so runs of delimiters count as one
     * and leading or trailing ones are dropped. Example: "WEEKLY  3 14" gives ["WEEKLY", "3",
     * "14"]. Null or "" gives an empty array.
     */
    private String[] getStringArrayValue(String value, String delim)
    {
        if (value == null || value.equals("")) {
            return new String[0];
        }

        StringTokenizer st = new StringTokenizer(value, delim);
		String[] res = new String[st.countTokens()];
		int i = 0;
        while (st.hasMoreTokens()) {
            res[i++] = st.nextToken();
        }
        return res;
    }

    /**
     * Expects exactly three tokens, the prefix, a day option and an hour. Only day option 0 or 1
     * is accepted, mapped to day 1 or day 15 of the month. Example: "MONTHLY 1 9" looks up the
     * trigger for day 15 at hour 9. Any other shape or value returns null.
     */
    private WebSubscriptionTrigger getMonthlyTrigger(WebSubscriptionsSource subsSource, String trgPattern) throws WebObjectsException {
        int dayOption = -1;
        int dayInMonth = -1;
        int hour = -1;
        String[] hiddenPatternParams = this.getStringArrayValue(trgPattern, " ");
        
        if (hiddenPatternParams.length != 3)
            return null;

        try{
            dayOption = Integer.parseInt(hiddenPatternParams[1]);
        } catch (NumberFormatException ex) {
            return null;
        }

        switch (dayOption) {
        case 0: dayInMonth=1; break;
        case 1: dayInMonth=15; break;
        default: return null;
        }

        try {
            hour = Integer.parseInt(hiddenPatternParams[2]);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (hour < 0 || hour > 23)
            return null;

        return subsSource.getTriggerByTimePatternMonthly(dayInMonth, hour);
    }

    /**
     * Expects three tokens, the prefix, a day index from 0 to 6 and an hour from 0 to 23. The
     * index maps to single-bit values: 0 to 2, 1 to 4, and so on up to 5 to 64, with 6 mapping to
     * 1. Example: "WEEKLY 3 14" looks up day value 16 at hour 14.
     */
    private WebSubscriptionTrigger getWeeklyTrigger(WebSubscriptionsSource subsSource, String trgPattern) throws WebObjectsException {
        int dayOfWeek = -1;
        int day = -1;
        int hour = -1;
        String[] hiddenPatternParams = this.getStringArrayValue(trgPattern, " ");

        if (hiddenPatternParams.length != 3)
            return null;

        try {
            dayOfWeek = Integer.parseInt(hiddenPatternParams[1]);
            hour = Integer.parseInt(hiddenPatternParams[2]);
        } catch (NumberFormatException ex) {
            return null;
        }
        // The hour range is checked before the day mapping, so an out-of-range hour returns null
        // whatever the day index is.
        if (hour < 0 || hour > 23)
            return null;

        switch (dayOfWeek) {
        case 0: day = 2; break;
        case 1: day = 4; break;
        case 2: day = 8; break;
        case 3: day = 16; break;
        case 4: day = 32; break;
        case 5: day = 64; break;
        case 6: day = 1; break;
        default: return null;
        }

        return subsSource.getTriggerByTimePatternWeekly(day, hour);
    }

    /**
     * Expects exactly two tokens, the prefix and an hour from 0 to 23. Example: "WEEKDAY 8" looks
     * up the weekday trigger at hour 8, while "WEEKDAY 24" or "WEEKDAY" alone returns null.
     */
    private WebSubscriptionTrigger getWeekdayTrigger(WebSubscriptionsSource subsSource, String trgPattern) throws WebObjectsException {
        int hour = -1;
        String[] hiddenPatternParams = this.getStringArrayValue(trgPattern, " ");
        
        if (hiddenPatternParams.length != 2)
            return null;
        try {
            hour = Integer.parseInt(hiddenPatternParams[1]);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (hour < 0 || hour > 23)
            return null;

        return subsSource.getTriggerByTimePatternWeekday(hour);
    }

    /**
     * Works like the weekday parser: "DAILY 7" looks up the daily trigger at hour 7. A missing or
     * extra token, a non-numeric hour or an hour outside 0 to 23 returns null.
     */
    private WebSubscriptionTrigger getDailyTrigger(WebSubscriptionsSource subsSource, String trgPattern) throws WebObjectsException {
        int hour = -1;
        String[] hiddenPatternParams = this.getStringArrayValue(trgPattern, " ");
        
        if (hiddenPatternParams.length != 2)
            return null;
        try{
            hour = Integer.parseInt(hiddenPatternParams[1]);
        } catch (NumberFormatException ex) {
            return null;
        }
        if (hour < 0 || hour > 23)
            return null;

        return subsSource.getTriggerByTimePatternDaily(hour);
    }

    /**
     * Fetches an object by ID and type code with the shared object source's flags set to 2, then
     * puts back the flags it found.
     */
    private WebObjectInfo getObject(WebObjectsFactory factory, String objectID, int type) throws WebObjectsException {
        WebObjectInfo obj = null;

        WebObjectSource sourceManager = factory.getObjectSource();

        // temporarily change the source flags for this lookup
        int flags = sourceManager.getFlags();
        sourceManager.setFlags(2);

        obj = sourceManager.getObject(objectID, type, true);
        // The earlier flags are restored so later users of the same object source see the setting
        // they had before this lookup.
        sourceManager.setFlags(flags);
        return obj;
    }
}
