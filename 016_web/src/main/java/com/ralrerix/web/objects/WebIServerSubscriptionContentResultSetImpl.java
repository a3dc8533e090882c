/*
 * Represents subscription content that is backed by a result set instance, for subclasses that
 * supply how a new instance is built and how one is rebuilt from a message. The instance is
 * created lazily by getResultSetInstance and cached in a field. A non-empty msgID, which comes
 * from the "mid" attribute or from setResultSetInstance, makes it come from the existing message
 * instead of a new one. Prompt handling builds on that instance: getPrompts waits for a result or
 * prompt status, isPersonalized caches whether prompts exist, and getCurrentPromptAnswer prefers
 * the stored promptAnswer. Format filtering and the XML attributes also read the instance's status
 * and IDs, so most public calls can create the instance as a side effect.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.preferences.PreferencesMgr;

import org.xml.sax.SAXException;

abstract class WebIServerSubscriptionContentResultSetImpl extends
        WebIServerSubscriptionContentImpl implements SubscriptionContentHost {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentResultSetImpl";
    /**
     * Cached instance, null until getResultSetInstance first builds it or setResultSetInstance
     * stores one; getMainPromptAnswer and addContentInstanceAttributes test the field directly so
     * that they do not trigger creation.
     */
    private WebResultSetInstanceImpl resultSetInstance;
    protected String promptAnswer;
    protected WebSubscriptionPromptHelperImpl subPromptHelper = new WebSubscriptionPromptHelperImpl();
    /**
     * MAYBE means not yet known: isPersonalized resolves it once by fetching prompts, and
     * loadFromAttributes can set it directly or reset it to MAYBE.
     */
    private EnumTriStateIndicator isPersonalized = EnumTriStateIndicator.MAYBE;
    /**
     * When this holds text, the instance is rebuilt from the existing message rather than created
     * anew.
     */
    protected String msgID;
    /**
     * Only setKeepAnswersOpen sets this; getFixedPromptAnswer then passes the stored answer
     * through the helper's fixPromptAnswer.
     */
    private boolean setKeepPromptsOpen = false;
    private String deltaXML = "";
    private String contentInstanceId = "";
    private int contentDataType = 0;
    private String contentPGuid = "";

    WebIServerSubscriptionContentResultSetImpl(WebObjectsFactory factory,
            String xml, WebSubscription sub) {
        super(factory, xml, sub);
    }

    WebIServerSubscriptionContentResultSetImpl(WebObjectsFactory factory,
            WebObjectInfo info, WebSubscription sub) {
        super(factory, info, sub);
    }

    /**
     * Returns true at once for a result status and false at once for a prompt status. Any other
     * status is checked once more, this time in synchronous mode with the large max wait. A prompt
     * on that re-check also calls pollStatus before returning false, and any other non-result
     * status returns false.
     */
    public boolean isResolved() throws WebObjectsException {
        WebResultSetInstanceImpl inst = getResultSetInstance();
        int status = inst.getStatus();
        if (inst.isResultStatus(status)) {
            return true;
        }
        if (inst.isPromptStatus(status)) {
            return false;
        }
        // Synchronous mode and max wait are set before checkStatus so that the re-check runs with
        // them.
        inst.setAsync(false);
        inst.setMaxWait(25000000);
        status = inst.checkStatus();
        if (inst.isPromptStatus(status)) {
            inst.pollStatus();
            return false;
        } else {
            return inst.isResultStatus(status);
        }
    }

    abstract WebResultSetInstanceImpl getNewResultSetInstance()
            throws WebObjectsException;

    abstract WebResultSetInstanceImpl getInstanceFromMessage(boolean doCancel)
            throws WebObjectsException;

    abstract void setResultFlagsOnInstanceFromMessage()
            throws WebObjectsException;

    @Override
    boolean isInstanceFromExistingMessage() throws WebObjectsException {
        // msgID is set from the "mid" attribute or by setResultSetInstance; null or empty means a
        // new instance is built.
        return StringUtils.isNotEmpty(msgID);
    }

    WebResultSetInstanceImpl getResultSetInstance() throws WebObjectsException {
        // Defaults doCancel to true; the flag only reaches getInstanceFromMessage.
        return getResultSetInstance(true);
    }

    /**
     * Builds the instance at most once. After that, the cached one is returned and doCancel is
     * ignored, so the flag only matters on the first call.
     */
    WebResultSetInstanceImpl getResultSetInstance(boolean doCancel)
            throws WebObjectsException {
        if (resultSetInstance == null) {
            if (isInstanceFromExistingMessage()) {
                resultSetInstance = getInstanceFromMessage(doCancel);
            } else {
                try {
                    resultSetInstance = getNewResultSetInstance();
                } catch (WebObjectsException e) {
                    // on this error, clear the stored prompt answer so the
                    // content is treated as prompted again
                    if (e.getErrorCode() == -2147212503
                            && this.promptAnswer != null
                            && this.promptAnswer.length() > 0) {
                        setPromptAnswer("");
                    }
                    throw e;
                }
            }
        }
        return resultSetInstance;
    }

    /**
     * sets the result set instance and records its message ID.
     *
     * @param iSInstanceImpl
     */
    void setResultSetInstance(WebResultSetInstanceImpl iSInstanceImpl) {
        // Passing null clears the cache but keeps the old msgID, so the next lookup still takes
        // the message path when msgID has text.
        this.resultSetInstance = iSInstanceImpl;
        if (iSInstanceImpl != null) {
            msgID = iSInstanceImpl.getMessageID();
        }
    }

    /**
     * For a message-based instance, doCancel is false and the result flags are copied from the
     * message. If the status is neither result nor prompt, it waits synchronously via pollStatus.
     * It returns the prompts only when the instance is prompted, and null for a result without
     * prompts. Any other final status is logged and thrown as an exception with code -2147205114.
     */
    public WebPrompts getPrompts() throws WebObjectsException {
        WebResultSetInstance inst;
        boolean doCancel = !isInstanceFromExistingMessage();
        inst = this.getResultSetInstance(doCancel);
        int status = inst.getStatus();
        if (!doCancel) {
            // Runs after the instance is obtained, and only on the message path.
            setResultFlagsOnInstanceFromMessage();
        }
        if (inst.isResultOrPromptStatus(status)) {
        } else {
            inst.setAsync(false);
            inst.setMaxWait(25000000);
            status = inst.pollStatus();
        }
        if (inst.isResultOrPromptStatus(status)) {
            if (inst.isPrompted()) {
                return inst.getPrompts();
            }
        } else {
            // The formatted message gets the literal "1" and the final status value.
            String[] params = { String.valueOf(1), String.valueOf(status) };
            String errorMsg = ErrorMsgLib.getAndFormatString(_factory
                    .getIServerSession().getDisplayLocale(),
                    -2147205114, params);
            WebObjectsException woe = new WebObjectsException(errorMsg,
                    -2147205114);
            Log.logger
                    .logp(Level.SEVERE, CLASSNAME, "getPrompts", "EXCEPTION",
                            woe);
            throw woe;
        }
        // Reached when the status is result or prompt but the instance reports no prompts.
        return null;

    }

    /**
     * gets the prompt answer that should be used in the prompt block on save.
     *
     * @return the answer
     */
    protected String getFixedPromptAnswer() throws WebObjectsException {
        // Returns empty unless an answer is stored and the helper's version check passes for the
        // current session. In that case it returns the answer either as fixed by the helper or as
        // stored, depending on setKeepPromptsOpen.
        String result = "";
        if (StringUtils.isNotEmpty(promptAnswer)
                && subPromptHelper.is751ServerVersion(_factory
                        .getIServerSession())) {
            if (setKeepPromptsOpen) {
                result = subPromptHelper.fixPromptAnswer(promptAnswer);
            } else {
                result = promptAnswer;
            }
        }
        return result;
    }

    /**
     * returns the stored prompt answer when no instance exists yet, otherwise
     * the short answer XML of the instance prompts.
     *
     * @return the prompt answer
     */
    protected String getMainPromptAnswer() throws WebObjectsException {
        if (resultSetInstance == null) {
            return this.promptAnswer; // not getting promptanswer from
                                      // resultSetInstance, since it is null
        } else {
            return ((WebPromptsImpl) this.getPrompts())
                    .getShortAnswerXMLEx(false, true);
        }
    }

    @Override
    public boolean isPersonalized() throws WebObjectsException {
        boolean flag;
        // Resolved once: the content counts as personalized exactly when getPrompts returns
        // non-null, and later calls reuse the cached value without calling getPrompts.
        if (isPersonalized == EnumTriStateIndicator.MAYBE) {
            WebPrompts pmts;
            pmts = getPrompts();
            isPersonalized = EnumTriStateIndicator.mapFromBoolean(pmts != null);
        }
        flag = isPersonalized.mapToBoolean();

        return flag;
    }

    @Override
    void loadFromAttributes(AttributesXt attr) throws SAXException {
        // "1" means true, any other non-empty value means false, and an absent or empty value
        // resets to MAYBE so the next isPersonalized asks the instance.
        if (StringUtils.isNotEmpty(attr.getValue("is_personalization"))) {
            isPersonalized = EnumTriStateIndicator.mapFromBoolean("1"
                    .equals(attr.getValue("is_personalization")));
        } else {
            isPersonalized = EnumTriStateIndicator.MAYBE;
        }
        // Overwritten even when the attribute is missing; a null then makes
        // isInstanceFromExistingMessage false.
        msgID = attr.getValue("mid");
        loadFromAttributesMCS(attr);
    }

    // load addition attribute for MCS
    @Override
    void loadFromAttributesMCS(AttributesXt attr) throws SAXException {
        // Each field changes only when its attribute has text; otherwise the earlier value is
        // kept.
        if (StringUtils.isNotEmpty(attr.getValue("cnid"))) {
            contentInstanceId = attr.getValue("cnid");
        }
        if (StringUtils.isNotEmpty(attr.getValue("pid"))) {
            contentPGuid = attr.getValue("pid");
        }
        if (StringUtils.isNotEmpty(attr.getValue("dt"))) {
            String val = attr.getValue("dt");
            // "dt" must be decimal integer text; anything else throws NumberFormatException from
            // the Integer constructor.
            contentDataType = new Integer(val);
        }
    }

    // record the content instance id
    void setContentInstanceId(String id) {
        contentInstanceId = id;
    }

    // return the recorded content instance id
    String getContentInstanceId() {
        return contentInstanceId;
    }

    /**
     * internal method that stores the prompt answer
     *
     * @param answer
     *            the result answer
     */
    @Override
    void setPromptAnswer(String answer) {
        promptAnswer = answer;
    }

    @Override
    void addAttributes(WebXMLBuilder worker) throws WebObjectsException {

    }

    @Override
    void addContentInstanceAttributes(WebXMLBuilder worker)
            throws WebObjectsException {
        // only added once an instance has been created
        if (resultSetInstance != null) {
            // Because the field was non-null, getResultSetInstance returns the cached instance
            // here and creates nothing.
            worker.addAttribute("mid", getResultSetInstance()
                    .getMessageID());
            worker.addAttribute("stid", getResultSetInstance()
                    .getStateID());
        }
    }

    /**
     * true if the status of the instance is 1 or 21
     *
     * @return
     */
    boolean isStatusReady() throws WebObjectsException {
        // Creates the instance if none exists yet.
        int status = getResultSetInstance().getStatus();
        return (status == 1 || status == 21);
    }

    /**
     * adds the extended parameters from the subclass to the XML
     *
     * @param worker
     */
    abstract void addExtParameter(WebXMLBuilder worker);

    /**
     * for result instances the answers to the prompt. we first use the stored
     * promptAnswer and if it is empty, build the answer from the prompts.
     *
     * @return the current XML block that was used
     */
    @Override
    public String getCurrentPromptAnswer() throws WebObjectsException {
        // Non-personalized content always yields an empty string. A stored answer is used as is.
        // Otherwise the answer XML is built from the prompts; with no prompts or zero prompts it
        // stays empty.
        String result = "";
        if (isPersonalized()) {
            if (StringUtils.isNotEmpty(promptAnswer)) {
                result = promptAnswer;
            } else {
                WebPrompts prompts = getPrompts();
                if (prompts != null && prompts.size() > 0) {
                    boolean[] closedState = new boolean[prompts.size()];
                    for (int index = 0; index < prompts.size(); index++) {
                        WebPrompt prompt = prompts.get(index);
                        if (prompt.isClosed()) {
                            closedState[index] = true;
                        } else {
                            closedState[index] = false;
                        }
                    }
                    // Every prompt is opened for building the XML, and the saved flags are then
                    // used to re-close those that were closed. For example, states [true, false,
                    // true] end with prompts 0 and 2 closed again and prompt 1 open.
                    prompts.setClosed(false);
                    result = prompts.getShortAnswerXML();
                    for (int index = 0; index < prompts.size(); index++) {
                        WebPrompt prompt = prompts.get(index);
                        if (closedState[index]) {
                            prompt.setClosed(true);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * gets the specific formats and settings associated with the actual object
     *
     * @param addTo
     */
    abstract void handleExportSettings(SAXSupport addTo);

    // Filter formats that is not supported
    @Override
    SimpleList filterAvailableFormats(SimpleList formats)
            throws WebObjectsException {
        // A null list gives null; otherwise a new list is returned and the input is left
        // unchanged.
        if (formats == null) {
            return null;
        }
        SimpleList newFormats = new SimpleListImpl();

        for (int i = 0; i < formats.size(); ++i) {
            WebSubscriptionContentFormat format = (WebSubscriptionContentFormat) formats
                    .item(i);
            // isStatusReady is evaluated per format and creates the instance on its first call. A
            // ready status checks each format against the target's view media settings. A prompt
            // status does so only when a target exists, and an unknown status checks with null
            // settings.
            if (this.isStatusReady()) {
                WebViewMediaSettings settings = getTarget()
                        .getViewMediaSettings();
                if (isFormatSupported(format.getType(), settings, getTarget())) {
                    newFormats.add(format);
                }
            } else {
                // status is prompt or unknown
                if (getResultSetInstance() != null
                        && getResultSetInstance().isPromptStatus(
                                getResultSetInstance().getStatus())) {
                    // status is prompt
                    if (getTarget() != null
                            && isFormatSupported(format.getType(),
                                    getTarget().getViewMediaSettings(),
                                    getTarget())) {
                        newFormats.add(format);
                    }
                } else {
                    // status is unknown
                    if (isFormatSupported(format.getType(), null, getTarget())) {
                        newFormats.add(format);
                    }
                }
            }
        }
        return newFormats;
    }

    protected boolean isExcelFormat() {
        return getFormat() != null
                && getFormat().getType() == 3;
    }

    protected int getExcelVersion() {
        // Stays 1 when preferences are not configured. It is also 1 when reading or parsing the
        // preference throws, for example when the value is missing or not numeric, in which case a
        // warning is logged.
        int excelVer = 1;
        try {
            PreferencesMgr pm = PreferencesMgr.getInstance();
            if (pm.isConfigured()) {
                excelVer = Integer.parseInt(pm
                        .getUserPreferences(_factory.getIServerSession())
                        .getValue("exportExcelVersion"));
            }
        } catch (Exception e) {
            Log.logger
                    .logp(Level.WARNING,
                            CLASSNAME,
                            "getExcelVersion",
                            "Error while obtaining excel version from preference: ",
                            e);
        }
        return excelVer;
    }

    public void setKeepAnswersOpen() throws WebObjectsException {
        setKeepPromptsOpen = true;
    }

    @Override
    public void removeMessage() throws WebObjectsException {
        // Only a message-based instance is removed from the inbox; this may create the instance
        // through getResultSetInstance.
        if (this.isInstanceFromExistingMessage()) {
            getResultSetInstance().getMessageObject(false).removeFromInbox();
        }
    }

    /**
     * The value is stored as given and returned unchanged by getDeltaXML, which starts as an empty
     * string.
     */
    void setDeltaXML(String deltaXML) {
        this.deltaXML = deltaXML;
    }

    @Override
    public String getDeltaXML() throws WebObjectsException {
        return deltaXML;
    }
}
