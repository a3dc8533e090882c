/*
 * Finds the DB role ID for an object through two "go" requests. The first fetches the object named
 * by the xdaid parameter as type 22 and takes the "did" of the first "ctg" element. The second
 * fetches that ID as type 24 and takes the "did" of the first "wh" element. If a role ID is found,
 * it is returned in a block named MSG_ID as the String property "dbr". Otherwise the task writes
 * no block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetXDASchemaDBRoleTask extends AbstractAppTask {
	public static final String PARAM_XDA_SCHEMA = "xdaid";
	
	protected TaskParameterMetadata xdaSchemaIDParam;

	
	// constructor
	public GetXDASchemaDBRoleTask() {
		this("This task gets the DBRole for the XDA schema.");
	}

	protected GetXDASchemaDBRoleTask(String description) {
		super(description);
		addSessionStateParam(true, null);
        // The schema ID is the only task-specific parameter and has no default.
        xdaSchemaIDParam = addParameterMetadata(PARAM_XDA_SCHEMA, "XDA Schema ID", true, null);
	}

	public void processRequest(TaskRequestContext inContext, TaskOutput inOutput) throws TaskException {
		// Check for required parameters
        RequestKeys keys = inContext.getRequestKeys(); 
        checkForRequiredParameters(keys);        
        WebIServerSession sessionState = inContext.getWebIServerSession("sessionState", null);
        String XMLData = null;
        String DBRole = null;
        
        try {
        	String sessionID = sessionState.getSessionID(false);
        	XMLData = getObject(sessionID, xdaSchemaIDParam.getValue(keys), 22);
        	
        	DOMSupport support = DOMSupport.newInstance();
        	Document doc = support.parse(XMLData);
        	Element documentElem = doc.getDocumentElement();
        	
        	// Goes down twice through item(0), from root to first child to its first child, then
        	// scans that node's children. Each level must start with an element node, or
        	// firstChild is null and getChildNodes throws.
        	NodeList kids = documentElem.getChildNodes();
        	Node firstChild = kids.item(0);
        	kids = firstChild.getChildNodes();
        	firstChild = kids.item(0);
        	kids = firstChild.getChildNodes();
        	
        	String strID = null;
        	for (int i=0; i < kids.getLength(); i++)
			{
				// The cast requires every scanned child to be an Element; a text or whitespace
				// node throws ClassCastException.
				Element property = (Element) kids.item(i);
				String propertyName = property.getNodeName();
				// compareTo == 0 is an exact name match. The break keeps the first "ctg" when
				// there are several.
				if (propertyName.compareTo("ctg") == 0) 
				{
					//get the id of the object that refers to the db role
					strID = property.getAttribute("did");
					break;
				}
			}
        	// Without a "ctg" entry the second request is skipped and DBRole stays null.
        	if (strID != null)
        	{
        		// The second response goes through the same two-level descent and element-only
        		// scan as the first.
        		XMLData = getObject(sessionID, strID, 24);
            	doc = support.parse(XMLData);
            	documentElem = doc.getDocumentElement();
            	kids = documentElem.getChildNodes();
            	firstChild = kids.item(0);
            	kids = firstChild.getChildNodes();
            	firstChild = kids.item(0);
            	kids = firstChild.getChildNodes();
            	
            	for (int i=0; i < kids.getLength(); i++)
    			{
    				Element property = (Element) kids.item(i);
    				String propertyName = property.getNodeName();
    				if (propertyName.compareTo("wh") == 0) 
    				{
    					//get db role id
    					DBRole = property.getAttribute("did");
    					break;
    				}
    			}
        	}
        	
			
		} catch (XMLSupportException e) {
			// A parse failure in either response is printed, not thrown. DBRole then stays null,
			// so no block is written.
			e.printStackTrace();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// The block is built only when a role ID was found; otherwise the primary content is left
		// unset.
		if (DBRole != null) 
		{
			Block aBlock = BlockFactory.getInstance().newBlock();
			aBlock.setName("MSG_ID");
			aBlock.setOrCreateProperty("dbr", "String", DBRole);
			inContext.setRootBlock(aBlock, inOutput.getPrimaryContent(true));
		}
	}
	

	/**
	 * Both lookups use this one request form. Only the object ID and the ot value (objType) change
	 * between calls; the other attributes are fixed.
	 */
	private String getObject(String strSessionID, String strObjectID, int objType) throws TaskException 
	{
		XMLBuilder build = basicXMLBbuilder();
		build.addChild("go");
		build.addAttribute("sid", strSessionID.substring(0,32)); // don't include version
		build.addAttribute("oid", strObjectID);
		build.addAttribute("xfg", 1);
		build.addAttribute("ot", objType);
		build.addAttribute("os", 3);
		build.addAttribute("lv", -1);
		build.addAttribute("bb", 1);
		build.addAttribute("bc", -1);
		build.closeAll();

		try {
		    return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(build.toString(), strSessionID,
					null, 0, new IntWrapper(), new StringWrapper());	    				    	
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	} // getObject

	private XMLBuilder basicXMLBbuilder() {
    	XMLBuilder build = new XMLBuilder();
    	build.addChild("st");
    	build.addChild("sst");
    	build.addChild("st");
    	build.addChild("cmd");
    	return build;
	}  // basicXMLbuilder
	
	/**
	 * Returns the value's toString for strName, or null when get throws JSONException, so callers
	 * must handle null.
	 */
	protected String GetJSonObjectValue(String strName, JSONObject xInput) throws TaskException {
		String strValue = null;

		try {
			strValue = xInput.get(strName).toString();
		} catch (JSONException e) {
		}
		return strValue;
	}
}
