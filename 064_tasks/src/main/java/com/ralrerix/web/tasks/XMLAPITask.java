package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.InputStream;

/**
 * This task forwards an XML command to the IServer and relays the response.
 */
public class XMLAPITask extends BinaryXMLAPITask {

        public XMLAPITask() {
                super("This task forwards an XML command to the IServer and relays the response.");
	    }

	protected void processXMLCommand(String szXMLCmd, String szUCSDataEncoding, RequestKeys requestKeys, InputStream xmlIn, long xmlInLen, MarkupOutput xmlOut) throws TaskException {
        // The default of 0 means no message ID is requested.
        int nResultFlags = resultFlags.getIntValue(requestKeys);
        // use the classfactory to get a ServerSession instance
        IntWrapper valueStatus = new IntWrapper();
        StringWrapper valueMessageID = null;
        		
        // result flag 1 requests the message ID as well
        if(nResultFlags == 1) {
        	valueMessageID = new StringWrapper();
        }

        String szXMLResp;
        		
        try {
        	szXMLResp = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(szXMLCmd, szUCSDataEncoding, xmlIn, xmlInLen, valueStatus, valueMessageID);
        } catch (MSTRWebAPIException e) {
        	// The wrapped API exception is kept as the cause.
        	throw new TaskException(e);
        }
        		
        // Construct the response message and append it to xmlOut.
        XMLBuilder xmlBuilder = new XMLBuilder();
        		
        xmlBuilder.addChild("xmlAPIResponse");
        // The status attribute is always written, even when the response text is empty.
        xmlBuilder.addAttribute("status", valueStatus.getInt());
        if(valueMessageID != null) {
        	xmlBuilder.addAttribute("mid", valueMessageID.getString());
        }
        if(StringUtils.isNotEmpty(szXMLResp)) {
        	// The response is inserted unescaped as the element's content, so it must already be
        	// well-formed XML.
        	xmlBuilder.addRawText(szXMLResp);
        }
        // Closes the xmlAPIResponse element so that toString produces a complete document.
        xmlBuilder.closeAll();
        		
        xmlOut.append(xmlBuilder.toString());
    }
	
    /**
     * Result flags parameter.
     */
	private static final String PARAM_NAME_RESULT_FLAGS = "resultFlags";
    
    /**
     * Taskparameter metadata of result flags.
     */
        private TaskParameterMetadata resultFlags =
                addParameterMetadata(PARAM_NAME_RESULT_FLAGS, "int specifying what information to return", false, Integer.valueOf(0), "int", null);
}
