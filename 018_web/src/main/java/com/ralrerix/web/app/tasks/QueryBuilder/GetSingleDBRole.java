/*
 * Looks up a DBRole by the dbrId request parameter, follows it to its logical database and then to
 * that database's warehouse, and returns the result in a MSG_ID block under the dbr property.
 * processRequest makes two server round trips through getObject. getObject puts a 'go' command
 * inside the st/sst/st/cmd envelope from basicXMLBbuilder and sends it with the request's session
 * ID. Each reply is parsed with DOMSupport and scanned by element name: the first 'ctg' child
 * gives the next ID to fetch, and the first 'wh' child gives the value handed to
 * SchemaManipulationParser.GetDBRoles.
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

/**
 * GetSingleDBRole executes QueryBuilder command to get the specified DBRole for
 * a LogicalDatabase
 *
 *
 */
public class GetSingleDBRole extends AbstractAppTask {

  public GetSingleDBRole () {
    this("This task gets the DBRole for a logical database.");
  }

  protected GetSingleDBRole(final String desc){
    super(desc);

    // universal session state param:
    addSessionStateParam(false, null);
    
    // unique parameters for this class (required set true):
    this.dbRoleIDParam = addParameterMetadata(PARAM_DBRole_ID, "DBRole ID", true, null);
  }

  public void processRequest(TaskRequestContext rtx, TaskOutput output) throws TaskException {

    RequestKeys keys = rtx.getRequestKeys();
    // Runs before any parameter value is read or any command is sent to the server.
    checkForRequiredParameters(keys);

    // get the session state object out of the request
    WebIServerSession session = rtx.getWebIServerSession("sessionState",null);
    String resultXML = null;
    try {
    	String sessionID = session.getSessionID(false);
    	String dbroleID = this.dbRoleIDParam.getValue(keys);
    	// First round trip: the DBRole ID is sent with object type 29, and resultXML receives the
    	// raw reply.
    	resultXML = getObject(sessionID, dbroleID, 29);
    	DOMSupport domParser = DOMSupport.newInstance();
    	Document doc = domParser.parse(resultXML);
    	Element root = doc.getDocumentElement();
    	// Only the children of the first child of the first child of the root element are scanned;
    	// siblings and deeper elements are not searched.
    	NodeList nl = root.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
    	String logicaldatabaseID = null;
    	Element currentNode = null;
		for(int i = 0; i < nl.getLength(); i++){
    		currentNode = (Element)nl.item(i);
    		// Exact, case-sensitive name match. Only the first 'ctg' child is used, and its 'did'
    		// attribute becomes the logical database ID.
    		if(currentNode.getNodeName().compareTo("ctg") == 0){
    			logicaldatabaseID = currentNode.getAttribute("did");
    			break;
    		}
		}
		// With no 'ctg' child the second lookup is skipped.
		if(logicaldatabaseID != null){
			// Second round trip: the logical database is fetched with object type 24, and its
			// reply is navigated the same way as the first.
			resultXML = getObject(sessionID, logicaldatabaseID, 24);
	    	doc = domParser.parse(resultXML);
	    	root = doc.getDocumentElement();
	    	nl = root.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
	    	// Cleared so that, if no 'wh' child follows, resultXML stays null and no output block
	    	// is produced.
	    	resultXML = null;
			for(int i = 0; i < nl.getLength(); i++){
	    		currentNode = (Element)nl.item(i);
	    		if(currentNode.getNodeName().compareTo("wh") == 0){
	    			resultXML = currentNode.getAttribute("did");
	    			break;
	    		}
			}
		}
    	
    } catch (XMLSupportException e) {
    } catch (WebObjectsException e) {
    	throw new TaskException(e);
    }
    
    // Only a found ID yields output; otherwise the task sets no root block.
    if(resultXML != null){
    	Block root = BlockFactory.getInstance().newBlock();
    	root.setName("MSG_ID");
    	// The warehouse ID is passed to SchemaManipulationParser.GetDBRoles with six empty
    	// strings, and the returned string becomes the dbr property.
    	String value = SchemaManipulationParser.GetDBRoles(resultXML, "", "", "", "", "", "");
        root.setOrCreateProperty("dbr", "String", value);
        rtx.setRootBlock(root,output.getPrimaryContent(true));
    }
  }
  
  /**
   * Builds and sends one 'go' command for the given object ID and type and returns the raw reply
   * XML; a MSTRWebAPIException from the send is rethrown as a TaskException.
   */
  private String getObject(String sessionID, String resultID, int obj_type) throws TaskException {
  	String resultXML = null;
  	XMLBuilder xmlTool = basicXMLBbuilder();
	xmlTool.addChild("go");
  	XMLUtils.appendResolvedSessionId(sessionID, xmlTool);
	xmlTool.addAttribute("oid", resultID);
	xmlTool.addAttribute("xfg", 0x0801);
	xmlTool.addAttribute("ot", obj_type);
	xmlTool.addAttribute("os", 3);
	xmlTool.addAttribute("lv", -1);
	xmlTool.addAttribute("bb", 1);
	xmlTool.addAttribute("bc", -1);
	// Closes every element still open, including the four opened by basicXMLBbuilder, so toString
	// yields a complete document.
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
   * Opens st, sst, st and cmd and leaves them open, so the caller's next addChild nests inside
   * cmd.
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

  	// Returns null when reading the field throws JSONException; any other value is converted with
  	// toString, so a number comes back as its text.
  	String sValue = null;

  	try {
  		sValue = jObject.get(sFieldName).toString();
  	} catch (JSONException jex) {

  	}

  	return sValue;

  }

  /**
   * Request key under which the DBRole ID is read.
   */
  public static final String PARAM_DBRole_ID = "dbrId";

  protected TaskParameterMetadata dbRoleIDParam;

}
