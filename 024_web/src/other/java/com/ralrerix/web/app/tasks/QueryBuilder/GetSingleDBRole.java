/*
 * Resolves a DB role ID to the warehouse it belongs to, then returns role data for that warehouse.
 * processRequest fetches the role object's XML with getObject and takes the did of its first "ctg"
 * child. It fetches that object and takes the did of its first "wh" child. That ID goes to
 * SchemaManipulationParser.GetDBRoles, and the result is set as the root block. getObject puts a
 * "go" command inside the envelope from basicXMLBbuilder and sends it with the caller's session
 * ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.SchemaManipulationParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSingleDBRole extends AbstractAppTask {

    public static final String PARAM_DBRole_ID = "dbrId";
    
    protected TaskParameterMetadata dbRoleIDParam;

    public GetSingleDBRole() {
        this("This task gets the DBRole for a logical database.");
    }

    protected GetSingleDBRole(String desc) {
        super(desc);
        addSessionStateParam(false, null);
        // processRequest reads the role ID from the request keys through this metadata.
        dbRoleIDParam = addParameterMetadata(PARAM_DBRole_ID, "DBRole ID", true, null);
    }

    @Override
    public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        // The session is taken from the request under the name "sessionState".
        WebIServerSession sessionState = taskRequestContext.getWebIServerSession("sessionState", null);
        String whId = null;
        try{
               
        	// need to get dbrole ref
        	String sessionId = sessionState.getSessionID(false);
				String dbRoleJsonStr = getObject(sessionId, dbRoleIDParam.getValue(requestKeys), 29);//DBROLE TYPE=29

				DOMSupport dOMSupport = DOMSupport.newInstance();
				Document ddDoc = dOMSupport.parse(dbRoleJsonStr);
				String catalogId = null;
				// The scan covers the children of the root's first grandchild, and each one is
				// cast to Element.
				NodeList dbRoleJsonDocNodeList = ddDoc.getDocumentElement()
						.getChildNodes().item(0).getChildNodes().item(0)
						.getChildNodes();
				// Only the first "ctg" child counts; if none is found, catalogId stays null and
				// the second lookup is skipped.
				for (int i = 0; i < dbRoleJsonDocNodeList.getLength(); i++) {
					Element elem = (Element) dbRoleJsonDocNodeList.item(i);
					// compareTo equal to 0 is an exact, case-sensitive name match.
					if (elem.getNodeName().compareTo("ctg") == 0){
						catalogId = elem.getAttribute("did");
						break;
					}
				}
				if (catalogId != null) {

				// The response string and parser are reused for the second object, and its XML is
				// walked the same way.
				dbRoleJsonStr = getObject(sessionId, catalogId, 24);//WAREHOUSE CATALOG TYPE=24
				ddDoc = dOMSupport.parse(dbRoleJsonStr);
				dbRoleJsonDocNodeList = ddDoc.getDocumentElement()
				   		.getChildNodes().item(0).getChildNodes().item(0)
						.getChildNodes();
				
				// The did of the first "wh" child becomes the warehouse ID.
				for (int i = 0; i < dbRoleJsonDocNodeList.getLength(); i++) {
					Element elem = (Element) dbRoleJsonDocNodeList.item(i);
					if (elem.getNodeName().compareTo("wh") == 0){
						whId = elem.getAttribute("did");
						break;
					}
				}}
				
	   	} catch(XMLSupportException e){
	   		// A parse failure is only printed, so whId stays null and the task ends without a root
	   		// block.
	   		e.printStackTrace();
	   	} catch (WebObjectsException e) {
			throw(new TaskException(e));
		}

        // A root block is set only when both lookups found an ID.
        if (whId != null) {
            Block rb = BlockFactory.getInstance().newBlock();
            rb.setName("MSG_ID");
            // The warehouse ID is passed along with six empty strings.
            rb.setOrCreateProperty("dbr", "String", SchemaManipulationParser.GetDBRoles(whId, "", "", "", "", "", ""));
            taskRequestContext.setRootBlock(rb, taskOutput.getPrimaryContent(true));
        }
    }

	/**
	 * common code to call the get XML object API and returns the results as a String
	 */
	private String getObject(String dSSSessionId, String objectId, int objectType) throws TaskException {
		
		//building the web API XML call 
		XMLBuilder pxmlb = basicXMLBbuilder();
		// The command is added inside the envelope, and its attributes carry the session, the
		// object ID, the requested type and fixed request options.
		pxmlb.addChild("go");
		XMLUtils.appendResolvedSessionId(dSSSessionId, pxmlb);
		pxmlb.addAttribute("oid", objectId);
		pxmlb.addAttribute("xfg", 0x801);
		pxmlb.addAttribute("ot", objectType);
		pxmlb.addAttribute("os",3);
		pxmlb.addAttribute("lv",-1);
		pxmlb.addAttribute("bb",1);
		pxmlb.addAttribute("bc",-1);
		// closeAll ends every open element before the builder is turned into a string.
		pxmlb.closeAll();

		// The raw response string is returned, and the IntWrapper and StringWrapper out-values are
		// dropped.
		try {
			//send the command to the server
    		return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(pxmlb.toString(), dSSSessionId, null, 0, new IntWrapper(), new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		
	}
	
	/**
	 * basic webapi xml envelope shared by all the commands.
	 */
	private XMLBuilder basicXMLBbuilder() {
		// Each call builds a new builder, so commands never share state.
		XMLBuilder xmlb = new XMLBuilder();
		xmlb.addChild("st");
		xmlb.addChild("sst");
		xmlb.addChild("st");
		xmlb.addChild("cmd");
		return xmlb;
	}
	
	protected String GetJSonObjectValue(String key, JSONObject obj)
			throws TaskException {
		String jsonArrayValue = null;
		// get the String that was encoded in the JSON object.
		try {
			// The value is converted with toString, so a number or nested object comes back as
			// text.
			jsonArrayValue = obj.get(key).toString();
		} catch (JSONException e) {
			// a missing key yields null
		}
		
		return jsonArrayValue;
	}
	
}
