/*
 * Polls a dataset instance without blocking and packs its overall status and per-table load states
 * into a DatasetStatus. process fetches the result set instance, sets up asynchronous polling and,
 * for report instances, asks for status only along with table-state XML. getTableStatusFromXML
 * turns that XML, or the detailed text of a server error, into TableStatus entries, reading
 * attributes through getAttribute. A completed instance is removed from the inbox, and a server
 * error that carries table states is returned as a failed status instead of being thrown.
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PollCubeStatusRESTHandler {
	private static final int DEFAULT_MAX_WAIT = 60 * 1000;  // wait up to 60 seconds (expressed in ms)
	private static final int DEFAULT_POLLING_FREQUENCY = 500; // wait 500 milliseconds between each polling request

	public static DatasetStatus process(WebObjectsFactory wof, String instanceID) throws HandlerException {
		try {
			WebResultSetInstance sr = ActionsUtils.getResultSetInstance(wof, instanceID, -1, 3, true);
			sr.setMaxWait(DEFAULT_MAX_WAIT);
			sr.setAsync(true);
			sr.setPollingFrequency(DEFAULT_POLLING_FREQUENCY);			
			// response stays null when the instance is not a WebReportInstance, so the table
			// status list set below is null in that case.
			String response = null;
			if(sr instanceof WebReportInstance) {
				// request the per-table state information along with the status
				XMLBuilder stateInfo = new XMLBuilder();
				stateInfo.addChild("extendable_parameter");
				stateInfo.addValueTag("result_flags_3", 0x800);
				stateInfo.closeElement();
				response = ((WebReportInstance)sr).pollStatusOnly(stateInfo.toString());
			}
			
			int statusCode = sr.getStatus();
			DatasetStatus status = new DatasetStatus();
			// On success the ID comes from the instance's message ID, while the error path below
			// uses the caller's instanceID.
			status.setInstanceId(sr.getMessageID());
			status.setStatus(statusCode);
			status.setTableStatus(getTableStatusFromXML(response));
			
			if (statusCode == 1) {
				// the cube is loaded -> remove the instance from ME Cache
				DSSXMLClassFactory.getServerSessionInstance().getInbox().RemoveFromInbox(wof.getIServerSession().getSessionID(), "<if><fe mid=\"" + instanceID + "\" /></if>", 8192);
			}
			return status;
		} catch (WebObjectsException e) {
			// check if an error code indicates that the failure of data load is related to some tables
			List<TableStatus> tablesStatus = getTableStatusFromXML(e.getMessage(true));
			if(tablesStatus != null && tablesStatus.size() > 0) {
				DatasetStatus status = new DatasetStatus();
				status.setInstanceId(instanceID);
				// -1 reports the failed load as a result, with the per-table errors attached.
				status.setStatus(-1);
				status.setTableStatus(tablesStatus);
				return status;
			} else {
				// truncate overly long error messages
				if (e.getMessage().length() > 4096) {
					// For example, a 5000-character message keeps its first 4093 characters plus
					// "...", which is exactly 4096.
					throw new HandlerInternalException(e.getErrorCode(), e.getMessage().substring(0, 4096 - 3) + "...");
				} else {
					throw new HandlerInternalException(e);
				}
			}
		} catch (MSTRWebAPIException e) { 
			// An API-level failure gives null rather than a DatasetStatus, so callers must handle
			// a null result.
			return null;
		}
	}
	
	/**
	 * Returns null for null or empty input or for a parse failure, and an empty list when the
	 * table node has no children.
	 */
	private static List<TableStatus> getTableStatusFromXML(String response) {
		if(StringUtils.isNotEmpty(response)) {
			try {
				DOMSupport ds = DOMSupport.newInstance();
				Element resultflags = ds.parse(response).getDocumentElement();
				// Only the first child of the root is read, and each of its children is taken to
				// be one table element.
				Node tableStates = resultflags.getChildNodes().item(0);
				
				NodeList tables = tableStates.getChildNodes();
				
				List<TableStatus> tableStatuses = new LinkedList<TableStatus>();
				
				for (int idx = 0; idx < tables.getLength(); idx++) {
					Element table = (Element)tables.item(idx);
					TableStatus tableStatus = new TableStatus();
					
					tableStatus.setTableId(getAttribute(table, "did"));
					// The status attribute text is mapped to the enum through strValueToEnum.
					tableStatus.setStatus(EnumTableStateExecutionStatus.strValueToEnum(getAttribute(table, "status")));
					tableStatus.setErrorMessage(getAttribute(table, "emsg"));
					tableStatus.setErrorCode(getAttribute(table, "errc"));
					tableStatuses.add(tableStatus);
				}
				return tableStatuses;
			} catch (XMLSupportException e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null only for a null element; otherwise it returns the DOM value, which is an empty
	 * string when the attribute is absent.
	 */
	private static String getAttribute(Element e, String name) {
		String value = null;
		if(e != null) {
			value = e.getAttribute(name);
		}
		return value;
	}
}
