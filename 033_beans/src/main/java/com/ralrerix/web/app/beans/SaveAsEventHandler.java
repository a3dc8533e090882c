/*
 * Handles the requests of a save-as dialog. It lets the user browse to a target folder, saves a
 * report or a report-writer document under a new name, and then sends the user on to a follow-up
 * action. processRequest maps the request's event ID to a branch. Folder events only steer the
 * child FolderBean and update the SaveAsBean. Submit events fetch the parent folder, build a
 * bitmask of save flags from request arguments, call saveAs on the document instance and record
 * the outcome on the SaveAsBean. processSaveAsOrigin then reads the origin stored by the 26004
 * branch and, after a successful save, fills in another event and dispatches it through the root
 * bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewDisplayModeHelper;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

/**
 * Event handler bound to a SaveAsBean. It inherits folder browsing from
 * FolderObjectExplorerEventHandler and passes any event ID it does not recognise to that parent
 * class.
 */
class SaveAsEventHandler extends FolderObjectExplorerEventHandler implements
        EnumSaveAsEvents {

    /**
     * Fully qualified name passed to every entering, exiting and logp call, so that log records
     * identify this handler.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SaveAsEventHandler";

    /**
     * Constructor for SaveAsEventHandler
     */
    SaveAsEventHandler() {
        // The same number 26 is also passed to initEvents as one of the two event categories it
        // registers.
        this.setHandlerType(26);
    }

    /**
     * Typed view of the wrapping component, assigned in setWebComponent. processRequest and every
     * helper read and write the save-as state through it, so it is null until setWebComponent has
     * run.
     */
    private SaveAsBean _saveAsBean;

    /**
     * Set the wrapping web component to SaveAsBean
     * @param component The wrapping web component (SaveAsBean) of this event
     *            handler.
     */
    public void setWebComponent(WebComponent component) {
        // The isLoggable guard avoids building the argument array when FINE logging is off; the
        // same pattern guards every entering and exiting call below.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                    new Object[] { component });
        }

        // The parent class keeps its own reference to the component. The cast that follows throws
        // ClassCastException for anything that is not a SaveAsBean, which is the type
        // getSupportedWebComponentType reports.
        super.setWebComponent(component);
        this._saveAsBean = (SaveAsBean) component;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    /**
     * Process the handled events for save as object and Folder object selection
     */
    public boolean processRequest(RequestKeys requestKeys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest",
                    new Object[] { requestKeys });
        }

        // Stays false unless a branch sets it, and is the value returned to the caller.
        boolean handled = false;
        // The folder browser is a child of the SaveAsBean; the folder branches steer it either by
        // system folder number or by object ID.
        FolderBean folderBean = (FolderBean) this._saveAsBean
                .getChildByClass(FolderBean.class);
        String saveAsTarget = null;
        GenericWebEvent saveAsEvent = null;
        String promptKey = null;

        int eventId = getEventID(requestKeys);
        // An ID of 0xffffffff, which is -1 as an int, skips the switch entirely, and the method
        // then returns false.
        if (eventId != 0xffffffff) {
            switch (eventId) {
                case 26001:
                    // object type and system folder to show in the folder browser
                    saveAsEvent = (GenericWebEvent) getWebEvent(26001);
                    // Event 26001 carries the object type to save under argument name 26001 and a
                    // system folder number under 26002.
                    saveAsTarget = requestKeys.getValue(saveAsEvent
                            .getArgumentName(26001));
                    _saveAsBean.setSaveAsObjectType(saveAsTarget);
                    saveAsTarget = requestKeys.getValue(saveAsEvent
                            .getArgumentName(26002));
                    _saveAsBean.setSaveAsFolder(saveAsTarget);
                    // The folder value must be a decimal integer. Integer.parseInt throws
                    // NumberFormatException on null or non-numeric text, and that exception leaves
                    // this method.
                    folderBean.setSysFolder(Integer.parseInt(_saveAsBean
                            .getSaveAsFolder()));

                    // Check if there is a destination folder explicitly
                    // supplied, which could be a special folder id (like
                    // recently visited, or a regular folder id.) If so, it
                    // should take effect.
                    String destinationFolderID = requestKeys
                            .getValue(saveAsEvent
                                    .getArgumentName(26015));
                    // An absent or empty 26015 value keeps the system folder chosen above. A
                    // non-empty one replaces the browser's object ID and also becomes the
                    // SaveAsBean's default folder.
                    if (destinationFolderID != null
                            && destinationFolderID.length() > 0) {
                        folderBean.setObjectID(destinationFolderID);
                        _saveAsBean.setDefaultSaveAsFolder(destinationFolderID);
                    }
                    handled = true;
                    break;
                case 26002:
                case 26006:
                    // Both events share this branch: 26002 picks a system folder by number, and
                    // 26006 reports a folder chosen inside the browser.
                    saveAsEvent = (GenericWebEvent) getWebEvent(eventId);
                    String sharedReportsFolderID = null;

                    // inner folder selection changed - should change path
                    if (eventId == 26006) {
                        String parentFolderID = requestKeys
                                .getValue(saveAsEvent
                                        .getArgumentName(26015));
                        if (parentFolderID != null) {
                            // if this is the root id which has two parts,
                            // ignore it
                            if (parentFolderID.indexOf("|") < 0) {
                                sharedReportsFolderID = parentFolderID;
                            }
                        }
                    }

                    // Taken for every 26002 event, and for 26006 only when its parent ID was
                    // non-null and had no '|'. In that 26006 case the parent ID itself is used as
                    // the folder number.
                    if (eventId == 26002
                            || sharedReportsFolderID != null) {
                        saveAsTarget = sharedReportsFolderID;
                        if (saveAsTarget == null) {
                            // For a 26002 event the number comes from argument 26002 instead.
                            saveAsTarget = requestKeys.getValue(saveAsEvent
                                    .getArgumentName(26002));
                        }

                        _saveAsBean.setSaveAsFolder(saveAsTarget);

                        String targetID = "";
                        // Parsed as an int, so the folder value must be numeric here too;
                        // otherwise NumberFormatException propagates out of processRequest.
                        int target = Integer.parseInt(saveAsTarget);

                        // system folder 7 may be redirected by the user's
                        // shared reports folder preference
                        if (target == 7) {
                            // The cast expects the bean context to be an AppContext. A null
                            // context or null preferences leave targetID as the empty string,
                            // which leads to the system-folder fallback.
                            AppContext appContext = (AppContext) _saveAsBean
                                    .getBeanContext();
                            if (appContext != null) {
                                Preferences preferences = appContext
                                        .getPreferences();
                                if (preferences != null) {
                                    targetID = preferences
                                            .getValue("sharedReportsFolderID");
                                }
                            }

                            // Example: target 7 with a stored preference of "ABC" opens that
                            // folder by object ID "ABC". With no preference, or an empty one, the
                            // browser falls back to system folder 7.
                            if (targetID == null || targetID.length() <= 0) {
                                folderBean.setSysFolder(Integer
                                        .parseInt(_saveAsBean.getSaveAsFolder()));
                            } else {
                                folderBean.setObjectID(targetID);
                            }
                        } else {
                            folderBean.setSysFolder(Integer.parseInt(_saveAsBean
                                    .getSaveAsFolder()));
                        }
                    } else {
                        // Reached only by 26006 when the parent ID was null or contained '|'. The
                        // value is read again and its first character dropped, so a five-character
                        // value becomes its last four characters. A null or empty value reaches
                        // setObjectID unchanged.
                        saveAsTarget = requestKeys.getValue(saveAsEvent
                                .getArgumentName(26015));
                        if (saveAsTarget != null && saveAsTarget.length() > 0) {
                            saveAsTarget = saveAsTarget.substring(1);
                        }
                        folderBean.setObjectID(saveAsTarget);
                    }

                    handled = true;
                    break;

                case 26003:
                    // The submit event supplies the argument names that handleSaveAsEvent reads
                    // from the request.
                    GenericWebEvent objectSubmitEvent = (GenericWebEvent) getWebEvent(26003);

                    // Check if the context of this saveAs event is a report.
                    // --------------------------------------------------------------------------
                    // If we are in a report, get and set all the appropriate
                    // arguments for the saveAs event. That is the name of the
                    // new object, a new description, the previous description,
                    // the check events, flags etc
                    // --------------------------------------------------------------------------
                    if (_saveAsBean.getTargetBean() != null
                            && _saveAsBean.getTargetBean() instanceof ReportBean) {
                        // Only a ReportBean target is saved here; any other target, including
                        // null, leaves handled false.
                        handled = handleSaveAsEvent((ReportBean) _saveAsBean
                                .getTargetBean(), objectSubmitEvent,
                                requestKeys);
                    } else {
                        handled = false;
                    }
                    break;

                case 26004:
                    ReportBean RB = null;
                    RWBean reportBean = null;
                    // This event both re-answers prompts and records where the dialog was opened
                    // from. The stored origin and path are read later by processSaveAsOrigin.
                    GenericWebEvent promptAnswerEvent = (GenericWebEvent) getWebEvent(26004);
                    promptKey = promptAnswerEvent
                            .getArgumentName(26013);
                    String promptResaved = requestKeys.getValue(promptKey);
                    // Only the exact text "true" triggers re-answering. Any other value, or none,
                    // goes straight to recording the origin arguments below.
                    if (promptResaved != null && promptResaved.equals("true")) {
                        if (_saveAsBean.getTargetBean() instanceof ReportBean) {
                            // If this is a prompted report, then its state can
                            // be changed
                            // in saveAs. So we call answer prompt here, bu
                            // without a prompt key.
                            RB = _saveAsBean.getReportBean();
                            // Event 4028 is looked up on the report bean and submitted to that
                            // same bean directly.
                            GenericWebEvent genericWebEvent = (GenericWebEvent) RB
                                    .getWebEvent(4028);
                            if (genericWebEvent != null) {
                                // The request keys are built from the event itself with the value
                                // 352, the same form used for every internal dispatch in this
                                // handler.
                                StringRequestKeys stringRequestKeys = new StringRequestKeys(
                                        genericWebEvent,
                                        352);
                                RB
                                        .handleRequest(stringRequestKeys);
                            }
                        } else if (_saveAsBean.getTargetBean() instanceof RWBean) {
                            // IF this is a prompted RW, then its state can be
                            // changed in saveAs.
                            // So we call answer prompt here, but without a
                            // prompt key
                            reportBean = (RWBean) _saveAsBean.getTargetBean();
                            // A report-writer target uses event 2048014 instead, and acts only
                            // when the document is prompted.
                            GenericWebEvent genericWebEvent = (GenericWebEvent) reportBean
                                    .getWebEvent(2048014);
                            if (genericWebEvent != null) {
                                StringRequestKeys stringRequestKeys = new StringRequestKeys(
                                        genericWebEvent,
                                        352);
                                try {
                                    // If it is not prompted, do nothing
                                    if (reportBean.isPrompted() == true) {
                                        // Execution mode is switched to 2 for the request and to 5
                                        // afterwards. If handleRequest throws, control jumps to
                                        // the catch block and the switch to 5 does not happen.
                                        reportBean
                                                .setExecutionMode(2);

                                        reportBean
                                                .handleRequest(stringRequestKeys);

                                        reportBean
                                                .setExecutionMode(5);
                                    }
                                } catch (WebBeanException webBeanException) {
                                    // A WebBeanException from the prompt check or the request is
                                    // logged as SEVERE and rethrown wrapped in a WebAppException,
                                    // which ends processRequest.
                                    WebAppException webAppException = new WebAppException(
                                            "error occurred when retrieving the prompted information"
                                                    + webBeanException
                                                            .getMessage(),
                                            webBeanException);
                                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                                            "processRequest", "EXCEPTION",
                                            webAppException);
                                    throw webAppException;
                                }
                            }
                        } else {
                            // A target of any other type, including null, is logged and the method
                            // returns false at once. The origin arguments below are then not
                            // recorded and no exiting record is logged.
                            Log.logger
                                    .logp(Level.SEVERE, CLASS_NAME,
                                            "processRequest",
                                            "Event could not be handled");
                            return false;
                        }
                    }

                    // Check for the special case of where to "go" after a
                    // successful save.
                    // For example: when going from --> modify template
                    // (go to report in RW)
                    // or --> modify filter (go to report)
                    // or --> modify prompt answer (go to report)
                    promptKey = promptAnswerEvent.getArgumentName(26007);
                    saveAsTarget = requestKeys.getValue(promptKey);
                    // Argument 26007 is stored as the parent folder ID even when the request lacks
                    // it and the value is null.
                    _saveAsBean.setParentFolderID(saveAsTarget);

                    promptKey = promptAnswerEvent.getArgumentName(26011);
                    String promptKeyValue = requestKeys.getValue(promptKey);
                    // Origin and origin path are stored only when non-empty, so an earlier value
                    // on the SaveAsBean survives a request that omits them.
                    if (promptKeyValue != null && promptKeyValue.length() > 0) {
                        _saveAsBean.setSaveAsOrigin(promptKeyValue);
                    }

                    promptKey = promptAnswerEvent.getArgumentName(26028);
                    String originPathValue = requestKeys.getValue(promptKey);
                    if (originPathValue != null && originPathValue.length() > 0) {
                        _saveAsBean.setSaveAsOriginPath(originPathValue);
                    }

                    promptKey = promptAnswerEvent.getArgumentName(26027);
                    String designModeValue = requestKeys.getValue(promptKey);
                    // The design-mode and from-prompt flags are overwritten on each pass through
                    // here. A missing value, or anything other than "true" in any letter case,
                    // stores false.
                    if (designModeValue != null && designModeValue.equalsIgnoreCase("true")) {
                        _saveAsBean.setIsFromDesignMode(true);
                    } else{
                        _saveAsBean.setIsFromDesignMode(false);
                    }

                    promptKey = promptAnswerEvent.getArgumentName(26029);
                    String fromReport = requestKeys.getValue(promptKey);
                    if (fromReport != null && fromReport.equalsIgnoreCase("true")) {
                        _saveAsBean.setIsFromPrompt(true);
                    } else{
                        _saveAsBean.setIsFromPrompt(false);
                    }

                    // If we are in a report writer context, we get and set the
                    // appropriate
                    // arguments
                    // and call a new handler
                    break;

                case 26005:
                    // Report-writer counterpart of 26003: only an RWBean target is saved, and
                    // otherwise handled stays false.
                    GenericWebEvent rwObjectSubmit = (GenericWebEvent) getWebEvent(26005);

                    if (_saveAsBean.getTargetBean() != null
                            && _saveAsBean.getTargetBean() instanceof RWBean) {
                        handled = handleReportWriterSaveAsEvent((RWBean) _saveAsBean
                                .getTargetBean(), rwObjectSubmit, requestKeys);
                    } else {
                        handled = false;
                    }
                    break;

                default:
                    // Any other ID is handled by FolderObjectExplorerEventHandler, and its result
                    // becomes this method's result.
                    handled = super.processRequest(requestKeys);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(CLASS_NAME, "processRequest", String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Handle the Save As event in a report context
     * 
     * @param bean
     * @param objectSubmitEvent
     * @param requestKeys
     * @return boolean indicating success or not
     * @throws WebException
     */
    private boolean handleSaveAsEvent(ReportBean bean,
            WebEvent objectSubmitEvent, RequestKeys requestKeys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSaveAsEvent", new Object[] {
                    bean, objectSubmitEvent, requestKeys });
        }

        // Retrieve the target folder for the Save operation.
        // The folder id must be passed with every "objectsubmit" request.
        String folderID = requestKeys.getValue(objectSubmitEvent
                .getArgumentName(26007));
        // Only null is rejected here; an empty folder ID still goes on to the object source
        // lookup.
        if (folderID == null) {
            WebAppException webAppException = new WebAppException(
                    "Null parent folder id.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent",
                    "EXCEPTION", webAppException);
            throw webAppException;
        }

        WebFolder parentFolder = null;

        try {
            // getWebObjectsFactory throws IllegalStateException when the bean has no session info,
            // and that exception is not caught here.
            WebObjectSource webObjectSource = getWebObjectsFactory(bean)
                    .getObjectSource();
            // setFlags and getObject run under one lock on the object source, so no other code
            // locking the same object can change its flags between the two calls.
            synchronized (webObjectSource) {
                webObjectSource.setFlags(bean.getFlags());
                // The object is requested with type 8 and cast to WebFolder.
                parentFolder = (WebFolder) webObjectSource.getObject(folderID,
                        8);
            }
        } catch (WebObjectsException webObjectsException) {
            WebAppException webAppException = new WebAppException(
                    "Can not retrieve the parent folder based on its object id: "
                            + webObjectsException.getMessage(),
                    webObjectsException);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent",
                    "EXCEPTION", webAppException);
            throw webAppException;
        }

        String name = requestKeys.getValue(objectSubmitEvent
                .getArgumentName(26003));

        // The name is trimmed before the check, so a name of only spaces counts as missing, and
        // the trimmed form is the one that gets saved.
        if (name != null) {
            name = name.trim();
        }

        if (name == null || name.length() == 0) {
            // The message is paired with error code -35. This failure is thrown without a log
            // record, unlike the other failures in this method.
            WebAppException webAppException = new WebAppException(
                    "You must type a report name.", -35);
            // If the user does not provide a name for the report then throw a
            // WebAppException indicating this.
            throw webAppException;
        }

        String description = requestKeys.getValue(objectSubmitEvent
                .getArgumentName(26004));

        // A missing description is saved as the empty string.
        if (description == null) {
            description = "";
        }

        // Obtain the document instance that will be saved
        WebReportInstance tDocInstance = null;
        try {
            // A failure to get the instance is only logged. tDocInstance then stays null, so no
            // flags or display mode are applied and the save below is skipped.
            tDocInstance = bean.getReportInstance();
        } catch (WebBeanException webBeanException) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent",
                    webBeanException.getMessage(), webBeanException);
        }

        // Get the saveAs flags.
        WebPropertySet tPropertySet = null;
        // Defaults to "1" when the property set or the item cannot be read. Its value matters in
        // getSaveAsFlags, where "1" or "2" adds 65536, and in the error handling below, where only
        // "2" counts.
        String reportSaveAs8iWarning = "1";
        AppContext tAppContext = this._saveAsBean.getAppContext();
        // The project properties come from the application's active session, not from the report
        // bean's session used for the folder lookup.
        WebIServerSession tISSession = tAppContext.getAppSessionManager().getActiveSession();
        try {
            tPropertySet = tISSession.getFactory().getProjectSource().getProjectProperties("DefaultProjectProperties");
        } catch (WebObjectsException webObjectsException) {
            String tErrMsg = "Error in retrieving property set: DefaultProjectProperties";
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent", tErrMsg, webObjectsException);
        }

        if (tPropertySet != null) {
            try {
                // Only IllegalArgumentException is caught here; in that case the default of "1" is
                // kept.
                reportSaveAs8iWarning = tPropertySet.getItemByName("ReportSaveAs8iWarning").getValue();
            } catch (IllegalArgumentException iae) {
                String tErrMsg = "Error in retrieving property ReportSaveAs8iWarning"
                        + " from property set DefaultProjectProperties";
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent", tErrMsg, iae);
            }
        }

        // Besides returning the mask, getSaveAsFlags writes it onto tDocInstance and may set the
        // duplicate and modified state on the SaveAsBean.
        int flags = this.getSaveAsFlags(bean, objectSubmitEvent, tDocInstance,
                requestKeys, reportSaveAs8iWarning);

        // Apply the requested save-as display mode
        String saveAsViewModeStr = requestKeys.getValue(objectSubmitEvent.getArgumentName(26006));
        // The display mode is applied only when both the argument and the instance exist.
        // Non-numeric text logs a warning, and the display mode is then not set.
        if (saveAsViewModeStr != null && tDocInstance != null) {
            try {
                tDocInstance.setSaveAsDisplayMode(Integer.parseInt(saveAsViewModeStr));
            } catch (NumberFormatException e) {
                Log.logger
                        .logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "handleSaveAsEvent",
                                "While reading the SaveAs display mode, there is a NumberFormatException for: "
                                        + saveAsViewModeStr);
            }
        }

        /*
         * Override the name conflict action and perform it depending upon the
         * user selection
         */
        int saveAsType;

        // saveAsType follows the flag bits. 0x400 (1024, added for object type "1") gives 1, 0x800
        // (2048, added for type "2") gives 2, and anything else gives 3. Only the error handling
        // below reads it.
        if ((flags & 0x400) != 0) {
            saveAsType = 1;
        } else if((flags & 0x800) != 0) {
            saveAsType = 2;
        } else {
            saveAsType = 3;
        }

        // doSaveAs: Calling instance's saveAs method.
        try {
            if (tDocInstance != null) {

                // On success the new object's ID and display name are recorded for the follow-up
                // navigation. If saveAs returns null, only the typed name is recorded and the
                // stored ID is left as it was.
                WebObjectInfo webObjectInfo = tDocInstance.saveAs(
                        parentFolder, name, description);

                if (null != webObjectInfo) {
                    this._saveAsBean.setSaveAsNewReportID(webObjectInfo.getID());
                    this._saveAsBean.setSaveAsNewReportName(webObjectInfo.getDisplayName());
                } else {
                    this._saveAsBean.setSaveAsNewReportName(name);
                }
                // A successful save clears the duplicate, 8i-warning and modified state that
                // earlier attempts or getSaveAsFlags may have set.
                _saveAsBean.setSaveAsObjectSaved(true);
                _saveAsBean.setSaveAsObjectDuplicate(false);
                _saveAsBean.setSaveAs8iWarning(false);
                _saveAsBean.setSaveAsObjectModified(false);
            }
        } catch (WebObjectsException e) {
            // Four error codes become dialog state instead of an exception. -2147205042 counts as
            // saved when saveAsType is 1 or 2, -2147217373 marks a duplicate, -2147216857 marks a
            // duplicate with the 8i warning unless the property is "2", and -2147217360 marks a
            // modified object. Any other code, including -2147216857 with property "2", is logged
            // and rethrown.
            if (e.getErrorCode() == -2147205042
                    && saveAsType != 3) {
                _saveAsBean.setSaveAsObjectSaved(true);
                _saveAsBean.setSaveAsObjectDuplicate(false);
                _saveAsBean.setSaveAsObjectModified(false);
                _saveAsBean.setSaveAsNewReportName(name);
            } else if (e.getErrorCode() == -2147217373) {
                _saveAsBean.setSaveAsObjectDuplicate(true);
            } else if (e.getErrorCode() == -2147216857
                    && !("2".equals(reportSaveAs8iWarning))) {
                _saveAsBean.setSaveAsObjectDuplicate(true);
                _saveAsBean.setSaveAs8iWarning(true);
            } else if (e.getErrorCode() == -2147217360) {
                _saveAsBean.setSaveAsObjectModified(true);
            } else {
                _saveAsBean.setSaveAsObjectDuplicate(false);
                _saveAsBean.setSaveAsObjectModified(false);
                WebAppException webAppException = new WebAppException(e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveAsEvent",
                        "EXCEPTION", webAppException);
                throw webAppException;
            }
        }

        // Runs after every outcome that did not throw. processSaveAsOrigin itself acts only when
        // the SaveAsBean reports the object as saved.
        processSaveAsOrigin(bean, saveAsViewModeStr);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleSaveAsEvent", String
                    .valueOf(true));
        }
        // Returns true whether or not the object was saved; the outcome is carried by the
        // SaveAsBean's state.
        return true;
    }

    /**
     * saveAs when called from RW
     * 
     * @param bean
     * @param rwObjectSubmitEvent
     * @param requestKeys
     * @return false without request keys or event, true otherwise
     * @throws WebException
     */
    private boolean handleReportWriterSaveAsEvent(RWBean bean,
            WebEvent rwObjectSubmitEvent, RequestKeys requestKeys)

    throws WebException {

        // The finally block writes the exiting log record on every exit path, including the early
        // false returns and thrown exceptions.
        try {

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME,
                        "handleReportWriterSaveAsEvent", new Object[] { bean,
                                rwObjectSubmitEvent, requestKeys });
            }

            // A null request or null event returns false before any state changes.
            if (requestKeys == null) {
                return false;
            }
            if (rwObjectSubmitEvent == null) {
                return false;
            }

            // The flags are built from three request arguments. Example: save type "2",
            // name-conflict value "1" and no index value give 2 + 1 + 8 = 11.
            int flags = 0;

            // Retrieve the target folder for the Save operation.
            // The folder id must be passed with every "objectsubmit" request.
            String folderID = requestKeys.getValue(rwObjectSubmitEvent
                    .getArgumentName(26007));
            if (folderID == null) {
                WebAppException webAppException = new WebAppException(
                        "Null parent folder id.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "handleReportWriterSaveAsEvent", "EXCEPTION",
                        webAppException);
                throw webAppException;
            }

            WebFolder parentFolder = null;

            try {
                // Same locked set-flags-then-lookup sequence as in handleSaveAsEvent, using this
                // bean's session and flags.
                WebObjectSource webObjectSource = getWebObjectsFactory(bean)
                        .getObjectSource();
                synchronized (webObjectSource) {
                    webObjectSource.setFlags(bean.getFlags());
                    parentFolder = (WebFolder) webObjectSource.getObject(
                            folderID,
                            8);
                }
            } catch (WebObjectsException webObjectsException) {
                WebAppException webAppException = new WebAppException(
                        "Can not retrieve the parent folder based on its object id: "
                                + webObjectsException.getMessage(),
                        webObjectsException);
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "handleReportWriterSaveAsEvent", "EXCEPTION",
                        webAppException);
                throw webAppException;
            }

            String name = requestKeys.getValue(rwObjectSubmitEvent
                    .getArgumentName(26003));

            if (name != null) {
                name = name.trim();
            }

            // A blank or missing name is rejected with code -35, as in handleSaveAsEvent.
            if (name == null || name.length() == 0) {
                WebAppException webAppException = new WebAppException(
                        "You must type a report name.", -35);
                // If the user does not provide a name for
                // the report then
                // throw a
                // WebAppException indicating this.
                throw webAppException;
            }

            String description = requestKeys.getValue(rwObjectSubmitEvent
                    .getArgumentName(26004));

            if (description == null) {
                description = "";
            }

            // Obtain the document instance that will be saved
            RWInstance rwInstance = null;
            try {
                // A failure is only logged. With a null instance neither the flags nor the save
                // are applied, but the method still goes on to set the execution mode and process
                // the origin.
                rwInstance = bean.getRWInstance();
            } catch (WebBeanException webBeanException) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "handleReportWriterSaveAsEvent", webBeanException
                                .getMessage(), webBeanException);
            }

            String saveAs = requestKeys
                    .getValue(rwObjectSubmitEvent
                            .getArgumentName(26005));

            if (saveAs != null) {

                // Save type "1" adds 4, "2" adds 2 and "3" adds nothing; any other value, or none,
                // also adds nothing.
                if (saveAs.equalsIgnoreCase("1")) {
                    flags = flags + 4;
                } else if (saveAs.equalsIgnoreCase("2")) {
                    flags = flags + 2;
                } else if (saveAs.equalsIgnoreCase("3")) {
                    flags = flags + 0;
                }

            }

            String NC = requestKeys.getValue(rwObjectSubmitEvent
                    .getArgumentName(26009));
            if (NC != null) {
                // Argument 26009 adds 1 only for the value "1".
                if (NC.equalsIgnoreCase("1")) {
                    flags = flags + 1;
                }

            }

            String indexValue = requestKeys.getValue(rwObjectSubmitEvent
                    .getArgumentName(26030));
            // 8 is added unless the index argument is exactly "1", so a missing argument sets it.
            if (!("1".equals(indexValue))) {
                flags = flags + 8;
            }

            if (rwInstance != null) {
                // Rollup all save flag values to the document instance
                rwInstance.setSaveAsFlags(flags);
            }

            // doSaveAs
            try {
                if (rwInstance != null) {

                    // The returned info supplies the new ID and display name that
                    // processSaveAsOrigin later passes on.
                    WebObjectInfo webObjectInfo = rwInstance.saveAs(
                            parentFolder, name, description);
                    this._saveAsBean.setSaveAsNewReportID(webObjectInfo.getID());
                    this._saveAsBean.setSaveAsNewReportName(webObjectInfo
                            .getDisplayName());
                    _saveAsBean.setSaveAsObjectSaved(true);
                    _saveAsBean.setSaveAsObjectDuplicate(false);
                    _saveAsBean.setSaveAsObjectModified(false);
                }
            } catch (WebObjectsException e) {

                // Only codes -2147217373 (duplicate) and -2147217360 (modified) become dialog
                // state here. Every other code, including the two the report path also tolerates,
                // is logged and rethrown.
                if (e.getErrorCode() == -2147217373) {
                    _saveAsBean.setSaveAsObjectDuplicate(true);
                } else if (e.getErrorCode() == -2147217360) {
                    _saveAsBean.setSaveAsObjectModified(true);
                } else {
                    WebAppException webAppException = new WebAppException(e);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "handleReportWriterSaveAsEvent", "EXCEPTION",
                            webAppException);
                    throw webAppException;
                }
            }

            // Execution mode 2 is set after every outcome that did not throw, including duplicate
            // and modified results, before the origin is processed.
            bean.setExecutionMode(2);

            // No view mode is passed, so origin "7" never sets argument 4115 for report-writer
            // documents.
            processSaveAsOrigin(bean, null);

            return true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME,
                        "handleReportWriterSaveAsEvent", String.valueOf(true));
            }
        }
    }
    
    /*
     * Based on the save as origin, call the XML API command appropriately
     */
    private void processSaveAsOrigin(ObjectBean bean, String viewMode) throws WebException {
        
        // Each branch requires the object to be saved, and getSaveAsOrigin must return non-null
        // text because equals is called on it directly. Origins "1", "2", "3", "4", "5", "6" and
        // "10" select events 3036, 3037, 3128, 3074, 3076, 3134 and 3174 on the bean and pass them
        // to setEventArguments. If the bean has no such event, nothing happens.
        if (this._saveAsBean.getSaveAsOrigin().equals("2") && this._saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3037);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if (this._saveAsBean.getSaveAsOrigin().equals("1") && this._saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3036);

            if (event != null) {
                this.setEventArguments(bean, event);
            }

        } else if (_saveAsBean.getSaveAsOrigin().equals("4") && _saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3074);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if (_saveAsBean.getSaveAsOrigin().equals("5") && _saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3076);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if (_saveAsBean.getSaveAsOrigin().equals("3") && _saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3128);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if (_saveAsBean.getSaveAsOrigin().equals("6") && _saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3134);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if ((_saveAsBean.getSaveAsOrigin().equals("8") 
                            || _saveAsBean.getSaveAsOrigin().equals("9"))
                            && _saveAsBean.getSaveAsObjectSaved()) {
            // Origins "8" and "9" combine two events. Event 4001 comes from the SaveAsBean and
            // carries the new report ID and a view mode derived from the bean's object info. Event
            // 5010 comes from the bean itself.
            WebEvent event = this._saveAsBean.getWebEvent(4001);

            if (event != null){
                try {
                    event.setArgumentValue(1001, 
                            _saveAsBean.getSaveAsNewReportID());
                    event.setArgumentValue(4115, 
                            String.valueOf(getReportViewMode(getWebComponent(), bean.getObjectInfo())));
                } catch (WebBeanException wbex) {

                }

            }
                
            WebEvent event1 = bean.getWebEvent(5010);
            if (event1 != null) {
                // The source path is the stored origin path with ".5010" appended; for example, a
                // path of "a.b" becomes "a.b.5010".
                event1.setSourcePath(_saveAsBean.getSaveAsOriginPath() + "." + 5010);
                // Origin "9" switches the editor argument from "alertsEditor" to
                // "mobileAlertsEditor"; argument 5017 is always set to "true".
                String editor = "alertsEditor";
                if (this._saveAsBean.getSaveAsOrigin().equals("9")) {
                    editor = "mobileAlertsEditor";
                }
                if (event1 != null) {
                    event1.setArgumentValue(5018, editor);
                    event1.setArgumentValue(5017, "true");
                }
            }
            
            // both events are submitted together through a multiple-actions event
            WebEvent multipleEvent = this._saveAsBean.getWebEvent(1024001);

            // The events are added to the container only when it is a GenericMultipleEvents, and
            // each event that is null is left out.
            if (multipleEvent != null && multipleEvent instanceof GenericMultipleEvents) {
                if (event != null) {
                    ((GenericMultipleEvents) multipleEvent).addEvent(event);
                }
                if (event1 != null) {
                    ((GenericMultipleEvents) multipleEvent).addEvent(event1);
                }
            }
            
            StringRequestKeys workEventKeys = new StringRequestKeys(multipleEvent, 352);
            
            // The XML status is set to 3 before the root bean handles the combined request, as in
            // every other dispatching branch.
            this._saveAsBean.setXMLStatus(3);
            
            bean.getRoot().handleRequest(workEventKeys);

            return;
        } else if (_saveAsBean.getSaveAsOrigin().equals("7") && _saveAsBean.getSaveAsObjectSaved()) {
            // Origin "7" reuses event 2048001. The new ID goes in argument 2048001, the fixed
            // values 1 and 3 go in 2048092 and 2048009, and when a display mode was supplied its
            // view-mode equivalent goes in 4115.
            WebEvent event = bean.getWebEvent(2048001);

            if (event != null) {
                event.setArgumentValue(2048001, _saveAsBean.getSaveAsNewReportID());
                event.setArgumentValue(2048092, String.valueOf(1));
                event.setArgumentValue(2048009, String.valueOf(3));
                if (viewMode != null) {
                    // viewMode must be numeric here. parseInt throws NumberFormatException
                    // otherwise, whereas handleSaveAsEvent only logged a warning for the same
                    // text.
                    event.setArgumentValue(4115,
                        String.valueOf(ViewDisplayModeHelper.display2ViewMode(Integer.parseInt(viewMode))));
                }
            }

            StringRequestKeys workEventKeys = new StringRequestKeys(event, 352);
            this._saveAsBean.setXMLStatus(3);
            bean.getRoot().handleRequest(workEventKeys);
        } else if (_saveAsBean.getSaveAsOrigin().equals("10") && _saveAsBean.getSaveAsObjectSaved()) {
            WebEvent event = bean.getWebEvent(3174);

            if (event != null) {
                this.setEventArguments(bean, event);
            }
        } else if (_saveAsBean.getSaveAsOrigin().equals("11")
                && _saveAsBean.getSaveAsObjectSaved()) {
            // Origin "11" picks the event by bean type. Report-writer beans use their event 3135
            // with argument 2048001. Report beans use the application component's event 4001 with
            // argument 1001 and an optional view mode.
            WebEvent event = null;
            if (bean instanceof RWBean) {
                event = bean.getWebEvent(3135);
                if (event != null){
                    event.setArgumentValue(2048001,
                        _saveAsBean.getSaveAsNewReportID());
                }
            } else if (bean instanceof ReportBean) {
                event = getAppComponent().getWebEvent(4001);
                if (event != null){
                    event.setArgumentValue(1001,
                        _saveAsBean.getSaveAsNewReportID());
                    if (viewMode != null){
                        event.setArgumentValue(4115,
                            String.valueOf(ViewDisplayModeHelper.display2ViewMode(Integer.parseInt(viewMode))));
                    }
                }
            }

            StringRequestKeys workEventKeys = new StringRequestKeys(event, 352);
            // The extra key "oe" with the value "SharingEditor" is added to the request before
            // dispatch.
            workEventKeys.addKey("oe", "SharingEditor");
            this._saveAsBean.setXMLStatus(3);
            bean.getRoot().handleRequest(workEventKeys);
        }
    }

    /**
     * Return the report view mode for the given object
     * 
     * @param webComponent
     * @param webObjectInfo
     * @return the report view mode
     */
    private int getReportViewMode(WebComponent webComponent, WebObjectInfo webObjectInfo) {
        // Defaults to 1; only an object of subtype 774 changes it, to 3.
        int viewMode = 1;
        // objects of subtype 774 use view mode 3
        if (webObjectInfo.getSubType() == 774) {
            viewMode = 3;
        }
        return viewMode;
    }
    
    /*
     * Sets the new object's ID and type on the event and submits it to the
     * root bean
     */
    private void setEventArguments(ObjectBean bean, WebEvent event) throws WebException {

        // Argument 3001 receives the new report ID recorded after saveAs, and 3007 receives the
        // bean's numeric object type as text.
        event.setArgumentValue(3001, this._saveAsBean.getSaveAsNewReportID());
        event.setArgumentValue(3007, String.valueOf(bean.getObjectType()));
                
        StringRequestKeys workEventKeys = new StringRequestKeys(event, 352);
        
        // The key subscribeFromSaveAs=1 travels in the request alongside the event's own keys.
        workEventKeys.addKey("subscribeFromSaveAs", "1");
        
        this._saveAsBean.setXMLStatus(3);
        
        // The request is handled starting at the root of the bean tree, not at bean itself.
        bean.getRoot().handleRequest(workEventKeys);
    }

    /**
     * Returns the WebObjectsFactory associated with the given WebBean.
     * @param bean The WebBean
     * @return the WebObjectsFactory associated with the given WebBean.
     */
    private WebObjectsFactory getWebObjectsFactory(WebBean bean) {
        WebSessionInfo sessionInfo = bean.getSessionInfo();

        // A bean without session info fails with IllegalStateException. The returned factory
        // itself is not checked for null.
        if (sessionInfo == null) {
            throw new IllegalStateException("Null IServer session info.");
        }
        WebObjectsFactory factory = sessionInfo.getFactory();

        return factory;
    }

    /**
     * @return The web component type that this event handler works with.
     */
    public Class getSupportedWebComponentType() {
        // Reports SaveAsBean as the component type, matching the cast in setWebComponent.
        return SaveAsBean.class;
    }

    /**
     * This method computes the saveas flags
     * @param bean
     * @param objectSubmit
     * @param tDocInstance
     * @param requestKeys
     * @param reportSaveAs8iWarning
     * @return int indicating the flags
     */
    private int getSaveAsFlags(ReportBean bean,
            WebEvent objectSubmit, WebReportInstance tDocInstance,
            RequestKeys requestKeys, String reportSaveAs8iWarning) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSaveAsFlags", new Object[] {
                    bean, tDocInstance, objectSubmit, requestKeys });
        }

        // Worked example: object type "3", filter choice "2", view filter choice "1", answers
        // retained, moved filter and moved template kept but not removed template, no duplicate,
        // warning "1", no index value. That gives 8192 + 4 = 8196, then + 64 = 8260, then (8260 &
        // ~0x40) + 256 = 8452, then + 65536 = 73988, then + 131072 = 205060.
        int flags = 0;
        String value;

        // <RETAIN VIEW FILTER/PROMPT FLAGS> modes:

        // get the user's selection for retaining view filter
        String viewFilterProptSelection = requestKeys.getValue(objectSubmit
                .getArgumentName(26019));

        // get the user's selection for retaining filter
        String filterProptSelection = requestKeys.getValue(objectSubmit
                .getArgumentName(26018));

        // get the user's selection for retaining view template
        String viewDataTemplateSelection = requestKeys.getValue(objectSubmit
                .getArgumentName(26024));

        // get user's selection for retaining existing prompt answers or not
        String grid_retainExistingAnswers = requestKeys.getValue(objectSubmit
                .getArgumentName(26020));

        // Retaining prompt answers defaults to true. It is turned off only when argument 26020 is
        // non-empty and not exactly "1".
        boolean retainExistingPromptAnswers = true;
        if (StringUtils.isNotEmpty(grid_retainExistingAnswers)) {
            retainExistingPromptAnswers = "1"
                    .equals(requestKeys.getValue(objectSubmit
                            .getArgumentName(26020)));
        }

        // get the user's selection for saving keep moved filter
        boolean keepMovedFilterSelection = "1".equals(requestKeys
                .getValue(objectSubmit.getArgumentName(26021)));

        // get the user's selection for saving keep moved data template
        boolean keepMovedTemplateSelection = "1".equals(requestKeys
                .getValue(objectSubmit.getArgumentName(26022)));

        // get the user's selectio for saving keep removed data template
        boolean keepRemovedTemplateSelection = "1".equals(requestKeys
                .getValue(objectSubmit
                        .getArgumentName(26023)));
        
        // Template choice "0" takes the raw integer from argument 26005 as the whole filter and
        // template part of the mask. A missing or non-numeric value throws NumberFormatException,
        // which handleSaveAsEvent does not catch.
        if ("0".equals(viewDataTemplateSelection)) {
            // none was selected
            flags = Integer.parseInt(requestKeys.getValue(objectSubmit.getArgumentName(26005)));
        } else {
            // Otherwise the object type stored by event 26001 selects the bits, and the filter
            // bits are added only when the filter choice is "2". Type "3" can add 8192, 2, 16384,
            // 4096 or 2 + 16384. Type "1" adds 1024 and can add 8192 or 2. Type "2" adds 2048 and
            // can add 16384.
            if (this._saveAsBean.getSaveAsObjectType() != null
                    && this._saveAsBean.getSaveAsObjectType().equalsIgnoreCase(
                            String.valueOf(3))) {
                if ("2".equals(filterProptSelection)) {
                    if ("1".equals(viewFilterProptSelection)) {
                        if (retainExistingPromptAnswers == true) {
                            flags = flags + 8192;
                        } else {
                            flags = flags + 2;
                        }
                    } else if ("2".equals(viewFilterProptSelection)) {
                        flags = flags + 16384;
                    } else if ("3".equals(viewFilterProptSelection)) {
                        if (retainExistingPromptAnswers == true) {
                            // that is "don't commit any of existing filter and
                            // retain
                            // existing prompt answers"
                            flags = flags + 4096;
                        } else {
                            // that is "don't commit any of existing filter and
                            // don't
                            // retain existing prompt answers"
                            flags = flags + 2 + 16384;
                        }
                    }
                    // The keep-moved-filter checkbox counts only for the exact value "1"; it adds
                    // 4 in each object type's branch, and only under filter choice "2".
                    if (keepMovedFilterSelection == true) {
                        flags = flags + 4;
                    }
                }
            } else if (this._saveAsBean.getSaveAsObjectType() != null
                    && this._saveAsBean.getSaveAsObjectType().equalsIgnoreCase(
                            String.valueOf(1))) {
                // 1024 is the 0x400 bit that handleSaveAsEvent turns into saveAsType 1.
                flags = flags + 1024;
                if ("2".equals(filterProptSelection)) {
                    if ("1".equals(viewFilterProptSelection)) {
                        if (retainExistingPromptAnswers == true) {

                            flags = flags + 8192;
                        } else {
                            flags = flags + 2;
                           
                        }
                    }
                    if (keepMovedFilterSelection == true) {
                        flags = flags + 4;
                    }
                }
            } else if (this._saveAsBean.getSaveAsObjectType() != null
                    && this._saveAsBean.getSaveAsObjectType().equalsIgnoreCase(
                            String.valueOf(2))) {
                // 2048 is the 0x800 bit that handleSaveAsEvent turns into saveAsType 2.
                flags = flags + 2048;
                if ("2".equals(filterProptSelection)) {
                    if ("2".equals(viewFilterProptSelection)) {
                        flags = flags + 16384;
                    }
                    if (keepMovedFilterSelection == true) {
                        flags = flags + 4;
                    }
                }
            }

            if (this._saveAsBean.getSaveAsObjectType().equalsIgnoreCase(
                    String.valueOf(3))) {
                // Type "3" first adds 64, and the two template checkboxes, each counted only for
                // "1", then adjust it. Both set clears 64, moved-only swaps 64 for 256,
                // removed-only swaps it for 512, and neither keeps 64. Example: 8196 + 64 = 8260,
                // and with moved-only (8260 & ~0x40) + 256 = 8452.
                flags = flags + 64;
                
                if (keepRemovedTemplateSelection == true && keepMovedTemplateSelection == true) {
                    flags = flags & ~0x40;
                } else if (keepRemovedTemplateSelection == false
                        && keepMovedTemplateSelection == true) {
                    flags = (flags & ~0x40) + 256;
                } else if (keepMovedTemplateSelection == false
                        && keepRemovedTemplateSelection == true) {
                    flags = (flags & ~0x40) + 512;
                }
            }

        }

        // </RETAIN VIEW FILTER/PROMPT FLAGS> modes:

        String useDocumentDuplicate = requestKeys.getValue(objectSubmit
                .getArgumentName(26009));

        String simulationMode = requestKeys.getValue(objectSubmit
                .getArgumentName(26010));
        // The duplicate choice "1" adds 32 and marks the SaveAsBean as duplicate. Only without
        // that choice does a warning setting of "1" or "2" add 65536.
        if (useDocumentDuplicate != null
                && useDocumentDuplicate.equalsIgnoreCase("1")) {
            flags = flags + 32;
            _saveAsBean.setSaveAsObjectDuplicate(true);
        } else if ("1".equals(reportSaveAs8iWarning)
                || "2".equals(reportSaveAs8iWarning)) {
            flags = flags + 65536;
        }

        // Simulation mode "1" marks the object as modified. Then a present linked-objects argument
        // adds 128, or else a present embed argument adds 64. Each counts by presence alone,
        // whatever its value.
        if (simulationMode != null && simulationMode.equalsIgnoreCase("1")) {
            _saveAsBean.setSaveAsObjectModified(true);
            String saveLinked = requestKeys.getValue(objectSubmit
                    .getArgumentName(26026));
            String saveEmbed = requestKeys.getValue(objectSubmit
                    .getArgumentName(26025));

            if (saveLinked != null) {
                flags = flags + 128;
                _saveAsBean.setSaveAsChangeLinkedObjects(true);
            } else if (saveEmbed != null) {
                flags = flags + 64;
                _saveAsBean.setSaveAsEmbedModifiedObjects(true);
            }
        }

        String indexValue = requestKeys.getValue(objectSubmit
                .getArgumentName(26030));
        // As in the report-writer path, an index bit (131072 here) is added unless the argument is
        // exactly "1".
        if (!("1".equals(indexValue))) {
            flags = flags + 131072;
        }

        // Rollup all save flag values to the document instance
        if (tDocInstance != null) {
            // The finished mask is written to the instance here, and the caller receives the same
            // value to derive saveAsType.
            tDocInstance.setSaveAsFlags(flags);
        }

        AppContext appContext = _saveAsBean.getAppContext();
        boolean promptedFlag = false;
        try {
            // A failure of the prompt check is logged and leaves promptedFlag false; the wrapped
            // exception is not thrown.
            promptedFlag = bean.isPrompted();
        } catch (WebBeanException webBeanException) {
            WebAppException webAppException = new WebAppException(
                    "Error thrown while checking if the report is prompted."
                            + webBeanException.getMessage(),
                    webBeanException);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSaveAsFlags",
                    "EXCEPTION", webAppException);
        }

        try {
            if (appContext != null) {
                Preferences preferences = appContext.getPreferences();
                if (preferences != null) {
                    // For a prompted report, the raw 26020 value, or "0" when absent, is stored as
                    // the saveAsKeepFilterManipulations preference.
                    if (promptedFlag == true) {
                        String retainPassFlag = ((value = requestKeys
                                .getValue(objectSubmit
                                        .getArgumentName(26020))) == null) ? "0"
                                : value;
                        preferences
                                .setValue(
                                        "saveAsKeepFilterManipulations",
                                        retainPassFlag);
                    }

                    // Type "3" also stores the removed- and moved-template checkbox values, each
                    // "0" when absent, as preferences.
                    if (this._saveAsBean.getSaveAsObjectType()
                            .equalsIgnoreCase(
                                    String
                                            .valueOf(3))) {
                        String keepFilterTemplateShortcuts = ((value = requestKeys
                                .getValue(objectSubmit
                                        .getArgumentName(26023))) == null) ? "0"
                                : value;
                        String keepTemplateShortcuts = ((value = requestKeys
                                .getValue(objectSubmit
                                        .getArgumentName(26022))) == null) ? "0"
                                : value;
                        preferences
                                .setValue(
                                        "saveAsKeepFilterShortcuts",
                                        keepFilterTemplateShortcuts);
                        preferences.setValue(
                                "saveAsKeepTemplateShortcuts",
                                keepTemplateShortcuts);
                    }
                }
            }
        } catch (PreferencesException prefException) {
            // A failure to write preferences is logged but does not stop the save; the computed
            // flags are still returned.
            WebAppException webAppException = new WebAppException(
                    "Error thrown while setting preferences."
                            + prefException.getMessage(), prefException);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSaveAsFlags",
                    "EXCEPTION", webAppException);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSaveAsFlags", String
                    .valueOf(flags));
        }
        return flags;
    }

    /*
     * Initializes the event categories handled by this handler.
     */
    protected void initEvents() {
        // Runs once: after initialization, later calls return at once. The two overload calls
        // register event categories 98 and 26.
        if (isInitialized()) {
            return;
        }

        initEvents(98);
        initEvents(26);
    }

}
