/*
 * Request handler for execute events of reports (4001) and documents (2048001, 32001). On portlet
 * requests it adjusts prompt-mode keys and may add a saved message ID to the request. Every path,
 * including requests without an event, ends in handleDefaultRequest, so this class only changes
 * the request keys before the default handling.
 */
package com.ralrerix.plugins.portlet2portlet.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.EnumDocumentBeanEvents;
import com.ralrerix.web.beans.EnumRWBeanEvents;
import com.ralrerix.web.beans.EnumReportBeanEvents;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class CustomEventHandler extends AggregatedEventHandler
        implements EnumReportBeanEvents, EnumRWBeanEvents, EnumDocumentBeanEvents
{
    /**
     * Overwritten on each processRequest call and shared across calls on the same handler
     * instance.
     */
    WebEvent event;
    /**
     * processRequest passes literal strings equal to these constants rather than the fields
     * themselves.
     */
    final String reportMsg = "msgID";
    final String docMsg = "messageID";
    final String reportId = "reportID";
    final String docId = "documentID";

    final String reportName = "reportName";
    final String docName = "documentName";

    public boolean processRequest(RequestKeys reqs)
            throws WebException
    {
        this.event = getWebEvent(reqs);
        if (this.event == null) {
            return handleDefaultRequest(reqs);
        }
        switch (this.event.getID()) {
            case 4001:
                return handleExecuteEvent(reqs, "msgID", "reportID", "reportName");
            case 2048001:
            case 32001:
                return handleExecuteEvent(reqs, "messageID", "documentID", "documentName");
        }

        return handleDefaultRequest(reqs);
    }

    /**
     * msgKey, idKey and nameKey choose the report or document key names that the saved values are
     * compared with and written to.
     */
    private boolean handleExecuteEvent(RequestKeys reqs, String msgKey, String idKey, String nameKey) throws WebException {
        if (!isPortlet(reqs)) {
            return handleDefaultRequest(reqs);
        }

        String pMode = reqs.getValue("portletPromptMode");
        // In prompt mode "1", promptAnswerMode "1" is added only when none of the three keys is
        // present. portletHistoryList is removed only after that check, so its presence still
        // blocks the addition.
        if ((pMode != null) && (pMode.equals("1"))) {
            if ((reqs.getValue("promptAnswerMode") == null) && (reqs.getValue("historyList") == null) &&
                    (reqs.getValue("portletHistoryList") == null)) {
                reqs.add("promptAnswerMode", "1");
            }

            if (reqs.getValue("portletHistoryList") != null) {
                reqs.remove("portletHistoryList");
            }
        }

        String oldID = reqs.getValue("oldObjId");

        String oldMID = reqs.getValue("oldMessageId");

        String oldName = reqs.getValue("oldObjName");

        WebComponent wbean = getWebComponent();
        // Stays null when the component is not a WebBean or the session lookup throws.
        String s = null;
        if ((wbean instanceof WebBean)) {
            try {
                s = ((WebBean) wbean).getSessionInfo().getSessionID();
            }
            catch (Exception e)
            {
            }
        }

        // The saved message ID is used only if the session matches and a saved ID or name is
        // present. The saved message ID must be non-empty, and the saved ID or saved name must
        // equal the request's value, ignoring case. For example, saved name "Sales" against
        // reportName "sales" passes even when the IDs differ.
        if ((!StringUtils.isEqual(s, reqs.getValue("oldSession"))) || 
                ((StringUtils.isEmpty(oldID)) && (StringUtils.isEmpty(oldName))) || 
                (StringUtils.isEmpty(oldMID)) ||
                ((oldID == null || !oldID.equalsIgnoreCase(reqs.getValue(idKey))) && (oldName == null || !oldName.equalsIgnoreCase(reqs.getValue(nameKey)))))
        {
            return handleDefaultRequest(reqs);
        }
        
        // The saved message ID goes under msgKey before default handling, so that handling sees it
        // among the request keys.
        reqs.add(msgKey, oldMID);
        
        return handleDefaultRequest(reqs);
    }

    private boolean isPortlet(RequestKeys reqs)
    {
        return reqs.getValueCount("mstrwid") > 0;
    }
}
