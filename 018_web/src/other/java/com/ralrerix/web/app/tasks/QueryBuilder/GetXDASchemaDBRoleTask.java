/*
 * Resolves an XDA schema, given by the xdaid request parameter, to the warehouse ID of its logical
 * database and returns that ID in a MSG_ID block under the dbr property. processRequest makes two
 * server calls through getObject. The schema is fetched with object type 22, and the first 'ctg'
 * child of the reply supplies the logical database ID. That database is then fetched with object
 * type 24, and the first 'wh' child supplies the result. Both commands share the st/sst/st/cmd
 * envelope from basicXMLBbuilder and the session ID from the request's session state.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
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
import org.w3c.dom.NodeList;

/**
 * GetXDASchemaDBRoleTask executes QueryBuilder command to get the DBRole of
 * an XDA schema through its LogicalDatabase
 *
 */
public class GetXDASchemaDBRoleTask extends AbstractAppTask {
  /**
   * Request key under which the XDA schema ID is read; the constructor registers it as required.
   */
  public static final String PARAM_XDA_SCHEMA = "xdaid";

  protected TaskParameterMetadata xdaSchemaIDParam;

  public GetXDASchemaDBRoleTask () {
    this("This task gets the DBRole for the XDA schema.");
  }

  protected GetXDASchemaDBRoleTask(final String desc){
    super(desc);

    // universal session state param:
    addSessionStateParam(false, null);
    this.xdaSchemaIDParam = addParameterMetadata(PARAM_XDA_SCHEMA, "XDA Schema ID", true, null);
    
  }

  public void processRequest(final TaskRequestContext rtx, final TaskOutput output) throws TaskException {

    RequestKeys keys = rtx.getRequestKeys();
    // Runs before the schema ID is read or any server call is made.
    checkForRequiredParameters(keys);

    // get the session state object out of the request
    WebIServerSession session = rtx.getWebIServerSession("sessionState",null);
    String resultXML = null;
 
    try {
    	String sessionID = session.getSessionID(false);
    	String xdaSchemaID = this.xdaSchemaIDParam.getValue(keys);
    	resultXML = getObject(sessionID, xdaSchemaID, 22);
    	DOMSupport domParser = DOMSupport.newInstance();
    	Document doc = domParser.parse(resultXML);
    	Element root = doc.getDocumentElement();
    	// Scans only the children of the first child of the first child of the root element.
    	NodeList nl = root.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
    	String logicaldatabaseID = null;
    	Element currentNode = null;
		for(int i = 0; i < nl.getLength(); i++){
    		currentNode = (Element)nl.item(i);
    		// The first exact, case-sensitive match on 'ctg' wins, and its 'did' attribute is the
    		// logical database ID.
    		if(currentNode.getNodeName().compareTo("ctg") == 0){
    			logicaldatabaseID = currentNode.getAttribute("did");
    			break;
    		}
		}
		// Without a 'ctg' child no second call is made.
		if(logicaldatabaseID != null){
			resultXML = getObject(sessionID, logicaldatabaseID, 24);
	    	doc = domParser.parse(resultXML);
	    	root = doc.getDocumentElement();
	    	nl = root.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
	    	// Reset so that a reply with no 'wh' child leaves nothing to output.
	    	resultXML = null;
			for(int i = 0; i < nl.getLength(); i++){
	    		currentNode = (Element)nl.item(i);
	    		if(currentNode.getNodeName().compareTo("wh") == 0){
	    			// The 'did' of the first 'wh' child is the value the task returns.
	    			resultXML = currentNode.getAttribute("did");
	    			break;
	    		}
			}
		}
    	
    } catch (XMLSupportException e) {

    } catch (WebObjectsException e) {
    	throw new TaskException(e);
    }
    // Unlike GetSingleDBRole, the found 'wh' ID is written out unchanged rather than passed
    // through another parser.
    if(resultXML != null){
    	Block root = BlockFactory.getInstance().newBlock();
    	root.setName("MSG_ID");
    	String value = resultXML;
        root.setOrCreateProperty("dbr", "String", value);
        rtx.setRootBlock(root,output.getPrimaryContent(true));
    }
  }
  
  /**
   * Sends one 'go' command for the object ID and type and returns the server's raw XML reply; a
   * send failure becomes a TaskException.
   */
  private String getObject(final String sessionID, final String resultID, final int obj_type) throws TaskException {
  	String resultXML = null;
  	XMLBuilder xmlTool = basicXMLBbuilder();
	xmlTool.addChild("go");
  	XMLUtils.appendResolvedSessionId(sessionID, xmlTool);
	xmlTool.addAttribute("oid", resultID);
	xmlTool.addAttribute("xfg", 0x0001);
	xmlTool.addAttribute("ot", obj_type);
	xmlTool.addAttribute("os", 3);
	xmlTool.addAttribute("lv", -1);
	xmlTool.addAttribute("bb", 1);
	xmlTool.addAttribute("bc", -1);
	// Closes 'go' and the four envelope elements opened by basicXMLBbuilder.
	xmlTool.closeAll();
    String xmlCmd = xmlTool.toString();
    try {
    	resultXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlCmd, sessionID, null, 0, new IntWrapper(), new StringWrapper());
    } catch (MSTRWebAPIException e) {
    	throw new TaskException(e);
    }
    return resultXML;
  }

  /**
   * Opens st, sst, st and cmd without closing them, so getObject's 'go' element lands inside cmd.
   */
  private XMLBuilder basicXMLBbuilder(){
	  XMLBuilder xmlBldr = new XMLBuilder();
	  xmlBldr.addChild("st");
	  xmlBldr.addChild("sst");
	  xmlBldr.addChild("st");
	  xmlBldr.addChild("cmd");
	  return xmlBldr;
  }

  /**
   * Helper method to read JSON fields with conversion to string.
   *
   * @param sFieldName the JSON object field value to extract.
   * @param jObject the JSON object to extract the field value from.
   * @return the string value of that field.
   */
  protected String GetJSonObjectValue(final String sFieldName, final JSONObject jObject) throws TaskException {

  	// A field that cannot be read yields null instead of an exception; other values are turned
  	// into text with toString.
  	String sValue = null;

  	try {
  		sValue = jObject.get(sFieldName).toString();
  	} catch (JSONException jex) {

  	}

  	return sValue;

  }
}
