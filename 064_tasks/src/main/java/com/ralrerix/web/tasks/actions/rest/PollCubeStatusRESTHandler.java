/*
 * Reports the execution status of a cube instance, with per-table detail, as a DatasetStatus. The
 * instance comes from ActionsUtils and is set up for asynchronous polling. When it is a
 * WebReportInstance, it is polled for status only, and the returned XML is turned into TableStatus
 * entries by getTableStatusFromXML. A status of 1 can also remove the message from the inbox. If
 * the server fails with an error whose text carries table status XML, that detail is returned with
 * status -1 instead of throwing.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;
import com.ralrerix.web.objects.dataimport.DatasetStatus;
import com.ralrerix.web.objects.dataimport.EnumTableStateExecutionStatus;
import com.ralrerix.web.objects.dataimport.TableStatus;
import com.ralrerix.web.tasks.actions.utils.ActionsUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * REST Handler to poll the status of a cube
 *
 */
public class PollCubeStatusRESTHandler {
    /**
     * Passed to setMaxWait on every polled instance; its unit is whatever that setter expects.
     */
    private static final int DEFAULT_MAX_WAIT = 60000;
    /**
     * Passed to setPollingFrequency on every polled instance, alongside DEFAULT_MAX_WAIT.
     */
    private static final int DEFAULT_POLLING_FREQUENCY = 500;

    /**
     * Convenience form that always asks for inbox removal once the status is 1.
     */
    public static DatasetStatus process(WebObjectsFactory factory, String instanceId)
            throws HandlerException {
        return process(factory, instanceId, true);
    }

    /**
     * removeFromInbox decides whether a status of 1 also deletes the instance's inbox message.
     */
    public static DatasetStatus process(WebObjectsFactory factory, String instanceId, boolean removeFromInbox)
            throws HandlerException {
        try {
            WebResultSetInstance instance = ActionsUtils.getResultSetInstance(factory,
                                                        instanceId,
                                                        -1,
                                                        3,
                                                        true);
            instance.setMaxWait(DEFAULT_MAX_WAIT);
            instance.setAsync(true);
            instance.setPollingFrequency(DEFAULT_POLLING_FREQUENCY);
            // xml stays null when the instance is not a WebReportInstance, so
            // getTableStatusFromXML returns null and the status carries no table list.
            String xml = null;
            if (instance instanceof WebReportInstance) {
                XMLBuilder builder = new XMLBuilder();
                builder.addChild("extendable_parameter");
                builder.addValueTag("result_flags_3", 2048);
                builder.closeElement();
                // pollStatusOnly receives the parameter XML built just above, and its returned XML
                // is parsed for table status further down.
                xml = ((WebReportInstance) instance).pollStatusOnly(builder.toString());
            }
            // The status is read after the poll call, and the DatasetStatus uses the instance's
            // message ID rather than the ID passed in.
            int status = instance.getStatus();
            DatasetStatus datastStatus = new DatasetStatus();
            datastStatus.setInstanceId(instance.getMessageID());
            datastStatus.setStatus(status);
            datastStatus.setTableStatus(getTableStatusFromXML(xml));

            // Removal only happens for status 1 with removeFromInbox true; the filter XML names
            // the message by the caller's instanceId within the current session.
            if (status == 1 && removeFromInbox) {
                DSSXMLClassFactory.getServerSessionInstance().getInbox()
                        .RemoveFromInbox(factory.getIServerSession().getSessionID(),
                        "<if><fe mid=\"" + instanceId + "\" /></if>", 8192);
            }
            return datastStatus;

        } catch (WebObjectsException e) {
            // The detailed error text is tried as table status XML; if it yields at least one
            // table, a status of -1 with the requested instanceId is returned instead of an
            // exception.
            List<TableStatus> ts = getTableStatusFromXML(e.getMessage(true));
            if (ts != null && ts.size() > 0) {
                DatasetStatus datastStatus = new DatasetStatus();
                datastStatus.setInstanceId(instanceId);
                datastStatus.setStatus(-1);
                datastStatus.setTableStatus(ts);
                return datastStatus;
            }
            // Long messages are cut to 4096 characters in total; for example, a 5000-character
            // message keeps its first 4093 characters plus "...", and the error code is kept.
            if (e.getMessage().length() > 4096) {
                throw new HandlerInternalException(e.getErrorCode(), e.getMessage().substring(0, 4093) + "...");
            } else {
                throw new HandlerInternalException(e);
            }
        } catch (MSTRWebAPIException e) {
            return null;
        }
    }

    /**
     *
     * @param xml result xml of cube
     * @return Get cube table status list from the xml
     *    Status tables Example
     *    <status tables="true" msg="" st="-1">
     *    <table did="66CA8540A8EF49CD1A1199B71791EBA5" names="Profit" emsg="message here" errc="-2147024431" height="1" width="1" />
     *    </status>
     */
    private static List<TableStatus> getTableStatusFromXML(String xml) {
        // Null or empty input returns null without parsing.
        if (StringUtils.isNotEmpty(xml)) {
            DOMSupport support = DOMSupport.newInstance();
            try {
                Document doc = support.parse(xml);
                Element source = doc.getDocumentElement();
                // Table entries are read from the children of the root element's first child node,
                // not from the root's own children.
                NodeList childs = source.getChildNodes().item(0).getChildNodes();
                Node workingNode;
                Element e;
                // parse node contents
                List<TableStatus> TableStatusList = new LinkedList<>();
                for (int i = 0; i < childs.getLength(); i++) {
                    workingNode = childs.item(i);
                    e = (Element) workingNode;
                    TableStatus ts = new TableStatus();
                    // Element.getAttribute returns an empty string for a missing attribute, so
                    // absent fields arrive as "" rather than null.
                    ts.setTableId(getAttribute(e, "did"));
                    // The status attribute text is converted through
                    // EnumTableStateExecutionStatus.strValueToEnum.
                    ts.setStatus(EnumTableStateExecutionStatus.strValueToEnum(getAttribute(e, "status")));
                    ts.setErrorMessage(getAttribute(e, "emsg"));
                    ts.setErrorCode(getAttribute(e, "errc"));
                    TableStatusList.add(ts);
                }
                return TableStatusList;
            } catch (XMLSupportException e) {
                //ignore exception
            }
        }
        return null;
    }

    /**
     * Returns null only when the element is null; otherwise it returns the DOM attribute value.
     */
    private static String getAttribute(Element e, String attrName) {
        String result = null;
        if (e != null) {
            result = e.getAttribute(attrName);
        }
        return result;
    }
}
