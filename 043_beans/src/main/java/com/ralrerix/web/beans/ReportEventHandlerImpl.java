package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Iterator;

/**
 * ReportEventHandlerImpl handles the events targeted at a ReportBean: executing a report (by
 * message, ID or name), cancelling, refreshing and resetting it. Other events go to the object
 * event handler.
 */
class ReportEventHandlerImpl extends ObjectEventHandlerImpl
    implements EnumReportBeanEvents
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.ReportEventHandlerImpl";

    /* Event IDs */
    private static final int EVENT_EXECUTE = 4001;

    /* Argument IDs of the execute event */
    private static final int ARG_REPORT_ID = 1001;
    private static final int ARG_REPORT_NAME = 1004;
    private static final int ARG_VIEW_MODE = 4115;
    private static final int ARG_MESSAGE_ID = 4117;
    private static final int ARG_STATE_ID = 4118;

    private ReportBean _rb;
    private RequestKeys _keys;
    private WebEvent _event;

    /**
     * Handler type 4 matches the 4xxx event IDs handled in processRequest.
     */
    ReportEventHandlerImpl()
    {
        super();
        setHandlerType(4);
    }

    /**
     * The events of handler type 4 are read from the configuration on first use, also for a
     * handler made only to look up an event (the subscriptions build their links from 4001).
     */
    public WebEvent getWebEvent(int eventID)
    {
        if (!isInitialized())
            initEvents(4);
        return super.getWebEvent(eventID);
    }

    /**
     * Sets the save to inbox flag on a result set whose prompts are answered in advance when the
     * user asked for executed results to be added to the history list.
     */
    static void setSaveToInboxFlagForPreAnswerPrompts(ResultSetBean bean)
    {
        if (bean == null || !PreferencesMgr.getInstance().isConfigured())
            return;
        try
        {
            Preferences prefs = PreferencesMgr.getInstance().getUserPreferences((WebIServerSession) bean.getSessionInfo());
            if (prefs != null && "1".equals(prefs.getValue("inboxMode")) && bean.isFeatureAvailable("auto-add-history-list"))
            {
                bean.setSaveToInbox(true);
            }
        }
        catch (PreferencesException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setSaveToInboxFlagForPreAnswerPrompts", "EXCEPTION", e);
        }
    }

    public boolean processRequest(RequestKeys keys) throws WebException
    {
        boolean didHandle = false;
        try
        {
            if (keys == null)
            {
                WebException e = new WebException("Null RequestKeys object.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
                throw e;
            }
            _rb = (ReportBean) getWebComponent();
            if (_rb == null)
            {
                WebException e = new WebException("Null ReportBean this event handler attached");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
                throw e;
            }
            setObjectBean(_rb);
            _keys = keys;
            _event = getWebEvent(_keys);
            // the view events (handler type 4096) go to the view of the report
            if (_event == null)
                return _rb.getViewBean().handleRequest(keys);

            switch (_event.getID())
            {
            case EVENT_EXECUTE:
                didHandle = handleExecuteReport();
                break;
            case REPORT_EVENT_CANCEL_REQUEST:
                didHandle = _rb.cancelRequest();
                break;
            case REPORT_EVENT_CANCEL_REPROMPT_REQUEST:
                didHandle = handleCancelRepromptRequest();
                break;
            case REPORT_EVENT_REFRESH:
                _rb.refresh();
                didHandle = true;
                break;
            case REPORT_EVENT_RESET:
                didHandle = handleReset();
                break;
            default:
                didHandle = super.processRequest(keys);
                break;
            }
        }
        catch (WebObjectsException e)
        {
            throw new WebException(e);
        }
        catch (WebBeanException e)
        {
            throw new WebException(e);
        }
        return didHandle;
    }

    private String getArgVal(int id)
    {
        return _keys.getValue(_event.getArgumentName(id));
    }

    /**
     * A message ID wins over a report ID, and a report ID over a report name; the state ID and the
     * view mode are optional.
     */
    private boolean handleExecuteReport() throws WebException, WebBeanException
    {
        String msgID = getArgVal(ARG_MESSAGE_ID);
        String reportID = getArgVal(ARG_REPORT_ID);
        String reportName = getArgVal(ARG_REPORT_NAME);
        if (StringUtils.isNotEmpty(msgID))
        {
            _rb.setMessageID(msgID);
            String stateID = getArgVal(ARG_STATE_ID);
            if (StringUtils.isNotEmpty(stateID))
                _rb.setStateID(parseInt(stateID, "state ID"));
        }
        else if (StringUtils.isNotEmpty(reportID))
        {
            _rb.setObjectID(reportID);
        }
        else if (StringUtils.isNotEmpty(reportName))
        {
            _rb.setObjectName(reportName);
        }
        else
        {
            WebException e = new WebException("Please specify a valid report ID, report name or a message ID.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "handleExecuteReport", "EXCEPTION", e);
            throw e;
        }

        String viewMode = getArgVal(ARG_VIEW_MODE);
        if (StringUtils.isNotEmpty(viewMode))
            _rb.setViewMode(parseInt(viewMode, "view mode"));

        setSaveToInboxFlagForPreAnswerPrompts(_rb);
        return WebBeanUtils.AnswerPromptsInAdvance(_rb.getPromptsBean(), _keys, _event);
    }

    private int parseInt(String value, String what) throws WebException
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            WebException we = new WebException("Illegal " + what + " " + value, e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "parseInt", "EXCEPTION", we);
            throw we;
        }
    }

    /**
     * While the report waits for prompt answers, reprompting is cancelled on its metadata prompts
     * sources; a report with results has nothing to cancel.
     */
    private boolean handleCancelRepromptRequest() throws WebObjectsException, WebBeanException
    {
        WebReportInstance instance = _rb.getReportInstance();
        if (instance == null)
            return false;
        int status = instance.getStatus();
        switch (status)
        {
        case 1:
        case 21:
            return true;
        case 2:
            PromptsBean prBean = _rb.getPromptsBean();
            Iterator sources = prBean.getPromptsSources();
            while (sources.hasNext())
            {
                PromptsSource ps = (PromptsSource) sources.next();
                if (ps.getType() == 1)
                {
                    MetadataPromptsSourceImpl mps = (MetadataPromptsSourceImpl) ps;
                    WebResultSetInstance rsi = mps.getResultSetInstance();
                    if (rsi == null)
                    {
                        WebBeanException wbe = new WebBeanException("No WebResultSetInstance in the MetadataPromptsSource.");
                        Log.logger.logp(Level.WARNING, CLASSNAME, "handleCancelRepromptRequest", "EXCEPTION", wbe);
                        throw wbe;
                    }
                    rsi.CancelReprompt();
                    prBean.setStale(true);
                    mps.setLoaded(false);
                    ((AbstractWebBean) _rb).setXMLStatus(5);
                }
            }
            return true;
        default:
            return false;
        }
    }

    /**
     * Puts the report back as it was before the manipulations of the user.
     */
    private boolean handleReset() throws WebObjectsException, WebBeanException
    {
        WebReportInstance instance = _rb.getReportInstance();
        if (instance == null)
            return false;
        instance.getReportManipulator().resetChanges();
        _rb.clearUndoAndRedo();
        _rb.setHasReset(true);
        return true;
    }
}
