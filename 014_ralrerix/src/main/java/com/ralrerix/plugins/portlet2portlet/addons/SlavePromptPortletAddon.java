/*
 * On portlet requests, those carrying "mstrwid", this add-on runs after data collection and saves
 * four session attributes: the message ID, object ID, name and session ID of the report, document
 * or RW instance just answered. Execute events that carry "promptsAnswerXML", and the
 * send-as-filter event, capture a fresh message ID. Executing the same object again without
 * answers leaves the saved values as they were. A non-portlet request, an unknown event, or
 * executing a different object clears all four to empty strings.
 */
package com.ralrerix.plugins.portlet2portlet.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.addons.AbstractAppAddOn;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;

public class SlavePromptPortletAddon extends AbstractAppAddOn {
    public String getAddOnDescription() {
        return "This addon applies previous prompt answers for non-answer prompts";
    }

    public void postCollectData(PageComponent pageBean) {
        RequestKeys reqs = pageBean.getAppContext().getRequestKeys();
        ContainerServices cs = pageBean.getAppContext().getContainerServices();

        // Stays empty unless an answer or send-as-filter branch reads a message ID; empty means
        // nothing is stored below.
        String mID = "";

        WebComponent child = null;
        if (!isPortlet(reqs)) {
            clearOldMessageId(cs);
            return;
        }

        // A missing or non-numeric event value becomes 0, which falls to the default branch and
        // clears the saved state.
        int eventID = getEventID(reqs);

        try {
            switch (eventID) {
                case 2048001:
                // Both event codes use the child of type 1024 as an RWBean; with prompt answers
                // its message ID is captured, otherwise state survives only when the same object
                // runs again.
                case 3135: {
                    child = pageBean.getChildByType(1024);
                    if (isSendPromptAnswer(reqs)) {
                        if (child != null)
                            mID = ((RWBean) child).getRWInstance().getMessageID();
                        break;
                    }
                    if (!isExecuteSameObject(child, cs)) {
                        clearOldMessageId(cs);
                        return;
                    }

                    break;
                }
                // Same pattern as above, using the child of type 2 as a ReportBean.
                case 4001: {
                    child = pageBean.getChildByType(2);
                    if (isSendPromptAnswer(reqs)) {
                        if (child != null)
                            mID = ((ReportBean) child).getReportInstance().getMessageID();
                        break;
                    }
                    if (!isExecuteSameObject(child, cs)) {
                        clearOldMessageId(cs);
                        return;
                    }

                    break;
                }
                // Same pattern again, using the child of type 8 as a DocumentBean.
                case 32001: {
                    child = pageBean.getChildByType(8);
                    if (isSendPromptAnswer(reqs)) {
                        if (child != null)
                            mID = ((DocumentBean) child).getDocumentInstance().getMessageID();
                        break;
                    }
                    if (!isExecuteSameObject(child, cs)) {
                        clearOldMessageId(cs);
                        return;
                    }

                    break;
                }
                // Only an "events" value that passes isSendAsFilter captures the report's message
                // ID; any other request with this event clears the saved state.
                case 6010: {
                    if (isSendAsFilter(reqs)) {
                        child = pageBean.getChildByType(2);
                        if (child != null)
                            mID = ((ReportBean) child).getReportInstance().getMessageID();
                        break;
                    }
                    clearOldMessageId(cs);
                    return;
                }
                default: {
                    clearOldMessageId(cs);
                    return;
                }
            }

            // ID and name are saved only for an ObjectBean child. If reading the session info
            // fails, "oldSession" keeps its previous value while the other three are updated.
            if (StringUtils.isNotEmpty(mID)) {
                cs.setSessionAttribute("oldMessageId", mID);
                if ((child instanceof ObjectBean)) {
                    ObjectBean obean = (ObjectBean) child;
                    cs.setSessionAttribute("oldObjId", obean.getObjectID());
                    cs.setSessionAttribute("oldObjName", obean.getObjectName());
                    try {
                        cs.setSessionAttribute("oldSession", obean.getSessionInfo().getSessionID());
                    } catch (WebObjectsException e) {
                    }
                }
            }
        } catch (WebBeanException e) {
            // A WebBeanException while reading an instance is printed; attributes written before
            // the failure remain.
            e.printStackTrace();
        }
    }

    /**
     * Values are set to empty strings rather than removed; isExecuteSameObject treats empty values
     * as no match.
     */
    private void clearOldMessageId(ContainerServices cs)
    {
        cs.setSessionAttribute("oldObjId", "");
        cs.setSessionAttribute("oldMessageId", "");
        cs.setSessionAttribute("oldObjName", "");
        cs.setSessionAttribute("oldSession", "");
    }

    /**
     * Any parse failure, including a missing key, is swallowed and yields 0.
     */
    private int getEventID(RequestKeys reqs) {
        int eventID = 0;
        try {
            eventID = Integer.parseInt(reqs.getValue(GenericWebEvent.URL_EVENT_NAME));
        } catch (Exception e) {
        }
        return eventID;
    }

    private boolean isPortlet(RequestKeys reqs) {
        return reqs.getValueCount("mstrwid") > 0;
    }

    private boolean isSendPromptAnswer(RequestKeys reqs) {
        return reqs.getValueCount("promptsAnswerXML") > 0;
    }

    /**
     * The value must start with "-6001" and contain both ".6020" and ".6010" in any order. For
     * example, "-6001.6020.6010" gives true, and "6010.6020" gives false.
     */
    private boolean isSendAsFilter(RequestKeys reqs) {
        String val = reqs.getValue("events");
        if (val == null)
            return false;
        if ((val.startsWith("-6001")) && (val.contains(".6020"))
                && (val.contains(".6010")))
        {
            return true;
        }
        return false;
    }

    /**
     * A case-insensitive match on either ID or name is enough: IDs that differ but names "Sales"
     * and "SALES" give true. A null or non-ObjectBean component gives false, and a
     * WebBeanException partway through returns whatever matched so far.
     */
    private boolean isExecuteSameObject(WebComponent wb, ContainerServices cs) {
        boolean flags = false;
        try {
            if ((wb instanceof ObjectBean)) {
                ObjectBean b = (ObjectBean) wb;
                String oID = b.getObjectID();
                String oldID = (String) cs.getSessionAttribute("oldObjId");
                if ((StringUtils.isNotEmpty(oID)) && (StringUtils.isNotEmpty(oldID)) &&
                        (oID.equalsIgnoreCase(oldID))) {
                    flags = true;
                }
                oID = b.getObjectName();
                oldID = (String) cs.getSessionAttribute("oldObjName");
                if ((StringUtils.isNotEmpty(oID)) && (StringUtils.isNotEmpty(oldID)) &&
                        (oID.equalsIgnoreCase(oldID))) {
                    flags = true;
                }
            }
        } catch (WebBeanException e) {
        }
        return flags;
    }
}
