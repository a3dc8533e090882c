/*
 * Polls a message instance for a status result made of per-table entries and turns it into a
 * block. When an extendable parameter is given, process configures and polls the instance, then
 * parses the returned XML with getObjectArrayFromXML into parallel attribute arrays.
 * createResultBlock joins those arrays into one table block per entry. A WebObjectsException whose
 * message carries such entries becomes the same kind of block instead of being rethrown, and an
 * instance whose status is 1 can be removed from the inbox afterwards.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;
import com.ralrerix.web.tasks.actions.utils.ActionsUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PollEmma Status <p>
 * poll an enhanced message instance's status <p>
 * <p>
 * <b>process</b>: polls the enhanced message instance specified by <code>messageID</code> 
 * using the wait time specified by <code>maxWait</code>.
 * <p>
 * Returns a message instance block
 */

public class PollEmmaStatusHandler  {

	public PollEmmaStatusHandler() {
	}

	public static Block process(WebObjectsFactory objFactory, 
						int reportType, 
						String messageID, 
						int objectType, 
						int maxWait, 
						int pollingFrequency, 
						boolean asynchronous,
						boolean autoDismiss,
						String extendableParameterString,
						String errorMsgPrefix) throws HandlerException {
						
		Block emmaStatusBlock = null;

		try {
			WebResultSetInstance resultSetInstance = ActionsUtils.getResultSetInstance(objFactory, messageID, objectType, reportType, true);
			
			resultSetInstance.setMaxWait(maxWait);
			resultSetInstance.setAsync(asynchronous);
			resultSetInstance.setPollingFrequency(pollingFrequency);					
			String xmlmessagetableinfo="";		
			// With an extendable parameter the block is built only for a WebReportInstance; any
			// other instance leaves emmaStatusBlock null.
			if (StringUtils.isNotEmpty(extendableParameterString)) {
				if (resultSetInstance instanceof WebReportInstance) {
					xmlmessagetableinfo = ((WebReportInstance) resultSetInstance).pollStatusOnly("<extendable_parameter>"+extendableParameterString+"</extendable_parameter>");

					emmaStatusBlock = createResultBlock(getObjectArrayFromXML(xmlmessagetableinfo, "did"),
														getObjectArrayFromXML(xmlmessagetableinfo, "status"), 
														getObjectArrayFromXML(xmlmessagetableinfo, "emsg"), 
														getObjectArrayFromXML(xmlmessagetableinfo, "errc"), 
														resultSetInstance.getStatus());
				}
			} else {
				resultSetInstance.pollStatusOnly();
				
				emmaStatusBlock = ActionsUtils.createMessageResultBlock(resultSetInstance, errorMsgPrefix);				
			}
			

			// remove the completed message from the inbox
			if (resultSetInstance.getStatus() == 1 && autoDismiss) {
				// Runs after either polling branch, so auto-dismiss applies to both; the message
				// ID is embedded into the inbox filter XML exactly as given.
				DSSXMLClassFactory.getServerSessionInstance().getInbox()
					.RemoveFromInbox(objFactory.getIServerSession().getSessionID(), "<if><fe mid=\"" + messageID + "\" /></if>", 8192);
			}
		}
		catch (WebObjectsException e) {
        	String errorString = e.getMessage(true);
        	// parse nested status elements into arrays
        	String [] didArray = getObjectArrayFromXML(errorString, "did");
        	String [] iStatusArray = getObjectArrayFromXML(errorString, "status");
        	String [] emsgArray = getObjectArrayFromXML(errorString, "emsg");
            String [] errcArray = getObjectArrayFromXML(errorString, "errc");

            // Only an error without any did entries is rethrown. A message longer than 4096
            // characters is cut: for example, 5000 characters become the first 4093 plus three
            // dots, exactly 4096.
            if (didArray == null || didArray.length <= 0) {
                if (e.getMessage().length() > 4096) {
                    throw new HandlerInternalException(e.getErrorCode(), e.getMessage().substring(0,4096-3) + "...");
                } else {
                    throw new HandlerInternalException(e);
                }
            }
            // The exception's error code is passed as the overall status of the block.
            emmaStatusBlock = createResultBlock(didArray,
            									iStatusArray, emsgArray, errcArray, e.getErrorCode());	
		
		} 
		catch (com.ralrerix.webapi.MSTRWebAPIException e){
			
		}

		return emmaStatusBlock;
	}
	
	/**
	 * Read data within elements inside ResultXML and put the data into an array of Strings
	 *
	 * @param resultXML result XML string
	 * @param rdAttribute attribute name to read from each element
	 * @return Array of String objects containing status data
	 */
	static public String[] getObjectArrayFromXML(String resultXML, String rdAttribute) {
		String [] statusArray = null;
		if (StringUtils.isEmpty(resultXML)) {
			return null;
		}
		try {
	        DOMSupport domSupport = DOMSupport.newInstance();
        	org.w3c.dom.Document statusResultDocument = null;
        	NodeList rdNodeList = null;
    	
				statusResultDocument = domSupport.parse(resultXML);
				// Entries are taken from the children of the root's first child node, and each one
				// is cast to Element, so every child at that level must be an element.
				rdNodeList = statusResultDocument.getDocumentElement().getChildNodes().item(0).getChildNodes();
		        int rdLength = rdNodeList.getLength();
		        statusArray = new String [rdLength];
		
				for (int i=0; i<rdLength; i++) {
					Element rdElement = (Element) rdNodeList.item(i);
					// DOM getAttribute returns an empty string for a missing attribute, so absent
					// values show up as empty strings in the array.
					if (rdElement.getAttribute(rdAttribute) != null) {
						statusArray[i] = rdElement.getAttribute(rdAttribute);
					} else {
						statusArray[i] = "";
					}
				}
			}
			catch (XMLSupportException e) {
    	}
    	
    	// Null is returned for empty input, or when parsing throws XMLSupportException before the
    	// array is created.
    	return statusArray;
    }
	
	public static Block createResultBlock(String [] didArray, 
										  String [] iStatusArray,
										  String [] emsgArray,
										  String [] errcArray,
										  int overallStatus) {
		BlockFactory blockFactory = BlockFactory.getInstance();
		Block statusResultBlock = blockFactory.newBlock();
		Block tableBlock;
		BlockList tableBlockList = blockFactory.newBlockList();
		// The overall status is set even when didArray is null; in that case the block has no
		// tables list.
		statusResultBlock.setOrCreateProperty("cubeStatus", "Integer", overallStatus);
		
		if (didArray != null) {

			for (int i=0; i<didArray.length; i++) {
				tableBlock = blockFactory.newBlock();
				tableBlock.setOrCreateProperty("tableid", "String", didArray[i]);
				// status is added whenever it is present in range, but emsg and errc are skipped
				// when empty. For example, emsg values {"", "x"} give only the second table an
				// emsg property.
				if (iStatusArray != null && i<iStatusArray.length) {
					tableBlock.setOrCreateProperty("status", "String", iStatusArray[i]);				
				}
				if (i<emsgArray.length && !"".equals(emsgArray[i])) {
					tableBlock.setOrCreateProperty("emsg", "String", emsgArray[i]);
				}
				if (i<errcArray.length && !"".equals(errcArray[i])) {
					tableBlock.setOrCreateProperty("errc", "String", errcArray[i]);
				}
				tableBlockList.add(tableBlock);
			}		
			statusResultBlock.setOrCreateProperty("tables", "List", tableBlockList);
		}
		return statusResultBlock;
	}

}
