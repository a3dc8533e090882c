/*
 * Wraps the result-set execution instance behind one subscription content item and answers
 * questions about its prompts, personalization, readiness and deliverable formats. The instance is
 * created lazily by getResultSetInstance. It is loaded from an existing message when msgID is
 * non-empty, which loadFromAttributes or setResultSetInstance can cause, and is otherwise built as
 * a new instance; both paths go through abstract methods that subclasses supply. When isResolved
 * or getPrompts finds the instance at neither a result nor a prompt status, they switch it to
 * synchronous waiting. isPersonalized caches its answer in a tri-state field until
 * loadFromAttributes resets it.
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

abstract class WebIServerSubscriptionContentResultSetImpl extends WebIServerSubscriptionContentImpl implements SubscriptionContentHost {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentResultSetImpl";
    /**
     * Cached execution instance; it is null until first requested and is then reused by every
     * status, prompt and format check.
     */
    private WebResultSetInstanceImpl resultSetInstance;
    /**
     * Prompt answer given through setPromptAnswer; when non-empty it wins over answers read back
     * from the prompts in getCurrentPromptAnswer.
     */
    protected String promptAnswer;
    protected WebSubscriptionPromptHelperImpl subPromptHelper;
    /**
     * MAYBE means not yet known; isPersonalized resolves it from the prompts, while
     * loadFromAttributes may set it directly.
     */
    private EnumTriStateIndicator isPersonalized;
    /**
     * Message id; a non-empty value makes the instance be loaded from that existing message
     * instead of being created anew.
     */
    protected String msgID;
    /**
     * Set only by setKeepAnswersOpen; it decides whether getFixedPromptAnswer passes the answer
     * through the helper's fixPromptAnswer.
     */
    private boolean setKeepPromptsOpen;
    /**
     * Starts as an empty string, so getDeltaXML returns text even before setDeltaXML is called.
     */
    private String deltaXML;

    /**
     * Both constructors give the same starting state: a new prompt helper, personalization
     * unknown, prompts not kept open and empty delta XML.
     */
    WebIServerSubscriptionContentResultSetImpl(WebObjectsFactory factory, String id, WebSubscription subscription) {
        super(factory, id, subscription);
        subPromptHelper = new WebSubscriptionPromptHelperImpl();
        isPersonalized = EnumTriStateIndicator.MAYBE;
        setKeepPromptsOpen = false;
        deltaXML = "";
    }

    WebIServerSubscriptionContentResultSetImpl(WebObjectsFactory factory, WebObjectInfo info, WebSubscription subscription) {
        super(factory, info, subscription);
        subPromptHelper = new WebSubscriptionPromptHelperImpl();
        isPersonalized = EnumTriStateIndicator.MAYBE;
        setKeepPromptsOpen = false;
        deltaXML = "";
    }

    /**
     * Returns true at once on a result status and false on a prompt status. Any other status leads
     * to one synchronous check. If that check reaches a prompt status, the status is polled again
     * and false is returned; otherwise the answer is whether it reached a result status.
     */
    public boolean isResolved() throws WebObjectsException {
        WebResultSetInstanceImpl rsi = getResultSetInstance();
        int status = rsi.getStatus();
        if (rsi.isResultStatus(status))
            return true;
        if (rsi.isPromptStatus(status))
            return false;
        // Wait synchronously for the execution to reach a result or prompt state
        rsi.setAsync(false);
        rsi.setMaxWait(25000000);
        status = rsi.checkStatus();
        if (rsi.isPromptStatus(status)) {
            rsi.pollStatus();
            return false;
        }
        return rsi.isResultStatus(status);
    }

    abstract WebResultSetInstanceImpl getNewResultSetInstance() throws WebObjectsException;

    abstract WebResultSetInstanceImpl getInstanceFromMessage(boolean flag) throws WebObjectsException;

    abstract void setResultFlagsOnInstanceFromMessage() throws WebObjectsException;

    /**
     * This choice drives whether getResultSetInstance loads from a message or builds a new
     * instance; both a null and an empty msgID give false.
     */
    boolean isInstanceFromExistingMessage()
        throws WebObjectsException
    {
        return StringUtils.isNotEmpty(msgID);
    }

    WebResultSetInstanceImpl getResultSetInstance() throws WebObjectsException {
        return getResultSetInstance(true);
    }

    /**
     * Creates the instance only on the first call and returns the cached one afterwards. The flag
     * is ignored once an instance exists, and it is only passed on when the instance comes from an
     * existing message.
     */
    WebResultSetInstanceImpl getResultSetInstance(boolean getInstanceFromMessage) throws WebObjectsException {
        if (resultSetInstance == null)
            if (isInstanceFromExistingMessage())
                resultSetInstance = getInstanceFromMessage(getInstanceFromMessage);
            else
                resultSetInstance = getNewResultSetInstance();
        
        return resultSetInstance;
    }

    /**
     * Also copies the instance's message id into msgID, so later calls treat the content as
     * message-backed; passing null clears the instance but leaves msgID unchanged.
     */
    void setResultSetInstance(WebResultSetInstanceImpl rsi) {
        resultSetInstance = rsi;
        if (resultSetInstance != null)
            msgID = resultSetInstance.getMessageID();
            
    }

    /**
     * The flag is false only when a message id exists, so message-backed content uses
     * getInstanceFromMessage(false) and then has its result flags set by the subclass. A status
     * that is neither result nor prompt gets one synchronous poll; if it still fits neither, an
     * exception is logged and thrown. Returns the prompts only when the instance is prompted, else
     * null.
     */
    public WebPrompts getPrompts() throws WebObjectsException {
        boolean getInstanceFromMessage = !(isInstanceFromExistingMessage());
        WebResultSetInstance rsi = getResultSetInstance(getInstanceFromMessage);
        int status = rsi.getStatus();
        if (!getInstanceFromMessage)
            setResultFlagsOnInstanceFromMessage();
        if (!rsi.isResultOrPromptStatus(status)) {
            rsi.setAsync(false);
            rsi.setMaxWait(25000000);
            status = rsi.pollStatus();
        }
        if (!rsi.isResultOrPromptStatus(status)) {
            // The message arguments are the literal 1 and the status actually reached, formatted
            // for the session's display locale.
            String args[] = {
                String.valueOf(1), String.valueOf(status)
            };
            String errMsg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147205114, args);
            WebObjectsException e = new WebObjectsException(errMsg, -2147205114);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSubscriptionContentResultSetImpl", "getPrompts", "EXCEPTION", e);
            throw e;
        }
        if (rsi.isPrompted())
            return rsi.getPrompts();
        else
            return null;
    }

    /**
     * Returns an empty string unless a prompt answer is set and the helper's server version check
     * on the session passes. In that case the answer goes through fixPromptAnswer only after
     * setKeepAnswersOpen has been called, and is returned unchanged otherwise.
     */
    protected String getFixedPromptAnswer() throws WebObjectsException    {
        String pa = "";
        if (StringUtils.isNotEmpty(promptAnswer)   && subPromptHelper.is751ServerVersion(_factory.getIServerSession())){
            if (setKeepPromptsOpen)
                pa = subPromptHelper.fixPromptAnswer(promptAnswer);
            else
                pa = promptAnswer;
        }
        return pa;
    }

    /**
     * Without an instance the stored prompt answer is returned as is; once an instance exists, the
     * answer is rebuilt from the prompts' short answer XML, and the cast requires getPrompts to
     * return a WebPromptsImpl.
     */
    protected String getMainPromptAnswer() throws WebObjectsException    {
        String pa = promptAnswer;
        if (resultSetInstance != null)   {
            WebPrompts prompts = getPrompts();
            pa = ((WebPromptsImpl)prompts).getShortAnswerXMLEx(false, true);
        }
        return pa;
    }

    /**
     * Content counts as personalized when getPrompts returns prompts. The first call while the
     * value is MAYBE runs getPrompts, which may wait on execution, and stores the result so later
     * calls skip that step.
     */
    public boolean isPersonalized() throws WebObjectsException    {
        if(isPersonalized == EnumTriStateIndicator.MAYBE)
            isPersonalized = EnumTriStateIndicator.mapFromBoolean(getPrompts() != null);
        return isPersonalized.mapToBoolean();
    }

    /**
     * A missing or empty is_personalization attribute resets the cached flag to MAYBE; otherwise
     * only "1" means true, so "0" or "yes" give false. msgID is replaced by whatever the mid
     * attribute holds.
     */
    void loadFromAttributes(AttributesXt xa) throws SAXException    {
        if (StringUtils.isNotEmpty(xa.getValue("is_personalization")))
            isPersonalized = EnumTriStateIndicator.mapFromBoolean("1".equals(xa.getValue("is_personalization")));
        else
            isPersonalized = EnumTriStateIndicator.MAYBE;
        msgID = xa.getValue("mid");
    }

    void setPromptAnswer(String promptAnswer)    {
        this.promptAnswer = promptAnswer;
    }

    void addAttributes(WebXMLBuilder builder) throws WebObjectsException    {
    }

    /**
     * Writes message and state ids only when an instance already exists, so serializing never
     * causes one to be created.
     */
    void addContentInstanceAttributes(WebXMLBuilder builder) throws WebObjectsException    {
        if (resultSetInstance != null)   {
            builder.addAttribute("mid", getResultSetInstance().getMessageID());
            builder.addAttribute("stid", getResultSetInstance().getStateID());
        }
    }

    /**
     * Ready means the status is exactly 1 or 21; any other value, prompt statuses included, gives
     * false. Calling this creates the instance if none exists yet.
     */
    boolean isStatusReady() throws WebObjectsException {
        boolean status = false;
        int iStatus = getResultSetInstance().getStatus();
        if ((iStatus == 1) || (iStatus == 21))
            status = true;
        return status;
    }

    abstract void addExtParameter(WebXMLBuilder webxmlbuilder);

    /**
     * Returns an empty string for content that is not personalized. An explicit prompt answer
     * wins. Otherwise the answer XML is read from the prompts after opening all of them, and each
     * prompt that was closed before is closed again, so the call leaves every prompt's closed
     * state as it found it.
     */
    public String getCurrentPromptAnswer()
        throws WebObjectsException
    {
        String res = "";
        if (isPersonalized())
            if (StringUtils.isNotEmpty(promptAnswer))
                res = promptAnswer;
            else
            {
                WebPrompts prompts = getPrompts();
                if (prompts != null && prompts.size() > 0)
                {
                    // Records each prompt's closed state before setClosed(false) opens them all,
                    // so the loop below can restore it.
                    boolean wasClosedFlags[] = new boolean[prompts.size()];
                    for (int i = 0; i < prompts.size(); i++)
                        if (prompts.get(i).isClosed())
                            wasClosedFlags[i] = true;
                        else
                            wasClosedFlags[i] = false;

                    prompts.setClosed(false);
                    res = prompts.getShortAnswerXML();
                    for (int i = 0; i < prompts.size(); i++)
                    {
                        WebPrompt prompt = prompts.get(i);
                        if (wasClosedFlags[i])
                            prompt.setClosed(true);
                    }

                }
            }
        return res;
    }

    abstract void handleExportSettings(SAXSupport saxsupport);

    /**
     * Returns null for a null list. When the status is ready, each format is checked against the
     * instance's view media settings. At a prompt status it is checked against the target's
     * settings, provided a target exists. Otherwise it is checked with no settings. For example, a
     * prompted instance with no target drops every format.
     */
    SimpleList filterAvailableFormats(SimpleList list) throws WebObjectsException    {
        if (list == null)
            return null;
        SimpleList formats = new SimpleListImpl();
        for (int idx = 0; idx < list.size(); idx++)   {
            WebSubscriptionContentFormat format = (WebSubscriptionContentFormat)list.item(idx);
            if (isStatusReady())   {
                WebViewMediaSettings viewMediaSettings = getResultSetInstance().getViewMediaSettings();
                if (isFormatSupported(format.getType(), viewMediaSettings, getTarget()))
                    formats.add(format);
                continue;
            }
            if (getResultSetInstance() != null && getResultSetInstance().isPromptStatus(getResultSetInstance().getStatus()))   {
                if (getTarget() != null && isFormatSupported(format.getType(), getTarget().getViewMediaSettings(), getTarget()))
                    formats.add(format);
                continue;
            }
            if (isFormatSupported(format.getType(), null, getTarget()))
                formats.add(format);
        }

        return formats;
    }

    /**
     * True only when a format is set and its type equals 3.
     */
    protected boolean isExcelFormat()    {
        return !(getFormat() == null || getFormat().getType() != 3);
    }

    /**
     * Defaults to 1 and keeps that value when preferences are not configured, or when reading or
     * parsing the exportExcelVersion user preference throws; such a failure is logged as a warning
     * and not passed on.
     */
    protected int getExcelVersion()    {
        int excelVersion = 1;
        try    {
            PreferencesMgr pm = PreferencesMgr.getInstance();
            if (pm.isConfigured())
                excelVersion = Integer.parseInt(pm.getUserPreferences(_factory.getIServerSession()).getValue("exportExcelVersion"));
        }
        catch (Exception e)  {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebIServerSubscriptionContentResultSetImpl", "getExcelVersion", "Error while obtaining excel version from preference: ", e);
        }
        return excelVersion;
    }

    /**
     * Only sets the flag; it takes effect the next time getFixedPromptAnswer runs.
     */
    public void setKeepAnswersOpen() throws WebObjectsException    {
        setKeepPromptsOpen = true;
    }

    /**
     * Does nothing for content that is not tied to a message; otherwise it removes that message
     * from the inbox through the instance's message object.
     */
    public void removeMessage() throws WebObjectsException    {
        if (isInstanceFromExistingMessage())
            getResultSetInstance()
                .getMessageObject(false)
                .removeFromInbox();
    }

    void setDeltaXML(String xml)    {
        deltaXML = xml;
    }

    public String getDeltaXML() throws WebObjectsException    {
        return deltaXML;
    }

}
