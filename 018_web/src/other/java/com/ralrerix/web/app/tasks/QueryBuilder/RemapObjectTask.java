/*
 * Applies a set of object remappings, sent as a JSON array, to an existing report instance and
 * returns the resulting message ID in a MSG_ID block under msgid. processRequest reads the five
 * request parameters and hands them to getString. getString parses the array and then picks one of
 * two paths by the tbid parameter. Without a table ID, RemapObjectCommand wraps the mappings in a
 * 'remap' server command. With one, getRemapManipulation wraps them in a cube-mapping manipulation
 * that the report manipulator applies. Both paths turn each JSON mapping into an 'mpc' element
 * through buildJSONMapping.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class RemapObjectTask extends AbstractAppTask {
	
	/**
	 * Request key for the JSON array of mapping objects.
	 */
	public static final String PARAM_MAPPINGS = "mpcs";	
	/**
	 * getString passes the docid value to RemapObjectCommand as the external model ID.
	 */
	public static final String PARAM_DOCUMENT_ID = "docid";
	public static final String PARAM_MESSAGE_ID = "msgid";

	/**
	 * utm is copied into the remap command's utm attribute, and a non-empty tbid selects the
	 * report manipulation path instead of that command.
	 */
	public static final String PARAM_LAST_UPDATE = "utm";
	public static final String PARAM_TABLE_ID = "tbid";
	
  /**
   * Constructor.
   *
   */
  public RemapObjectTask(){
    this("This task remaps objects by updating their alias,baseformtype,object type etc");
  }

  /**
   * Constructor.
   *
   * @param desc the task description
   */
  protected RemapObjectTask(final String desc){
    super(desc);

    // universal session state param:
    addSessionStateParam(false, null);

    // mpcs and msgid are required; docid, utm and tbid default to the empty string.
    mappingsDeltaTaskParam = addParameterMetadata(PARAM_MAPPINGS, "New mappings delta", true, null);
    messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
    documentIDTaskParam = addParameterMetadata(PARAM_DOCUMENT_ID, "Document Instance Message ID", false, "");
    lastUpdateTaskParam = addParameterMetadata(PARAM_LAST_UPDATE, "Whether this is the last update", false, "");
    tableIDTaskParam = addParameterMetadata(PARAM_TABLE_ID, "EMMA source table ID", false, "");
  }
  
  /**
   * @param rtx the request context
   *
   * @throws TaskException if a task execution error occurs
   */
  public void processRequest(final TaskRequestContext rtx, final TaskOutput out) throws TaskException {

    RequestKeys keys = rtx.getRequestKeys();
    checkForRequiredParameters(keys);
    // get the session state object out of the request
    WebIServerSession session = rtx.getWebIServerSession("sessionState", null);
    
    String messageID = this.messageIDTaskParam.getValue(keys);
    String documentID = this.documentIDTaskParam.getValue(keys);
    String mappingsDelta = this.mappingsDeltaTaskParam.getValue(keys);
    String isLastUpdate = this.lastUpdateTaskParam.getValue(keys);
    String tableID = this.tableIDTaskParam.getValue(keys);
    
    String newMessageID = getString(session, messageID, documentID, mappingsDelta, isLastUpdate, tableID);

    // Without a new message ID the task sets no root block.
    if(newMessageID != null){
    	Block root = BlockFactory.getInstance().newBlock();
    	root.setName("MSG_ID");
        root.setOrCreateProperty("msgid", "String", newMessageID);
        rtx.setRootBlock(root,out.getPrimaryContent(true));
    }
  }

  /**
   * Parses the mappings first, so malformed JSON fails as a TaskException before the report
   * instance is looked up. Example: mappingsDelta [{"did":"A1","alias":"Sales"}] with an empty
   * tableID goes to RemapObjectCommand, and the server's reply is returned as the new message ID.
   */
  public String getString(final WebIServerSession session,
		  String messageID, String documentID, String mappingsDelta, String isLastUpdate, String tableID) throws TaskException {
  	JSONArray mappings = null;
  	try {
  		mappings = new JSONArray(mappingsDelta);
  	} catch (JSONException jex) {
  		throw new TaskException(jex);
  	}
  	
	try {
		WebObjectsFactory objectsFactory = session.getFactory();
		
		// The source instance is looked up by the incoming message ID and polled before either
		// path runs.
		WebReportInstance sourceReportInstance = objectsFactory.getReportSource().getInstance(messageID);
		sourceReportInstance.pollStatusOnly();  
		String newMessageID;
		
		// An empty table ID, which is the parameter's default, selects the server remap command.
		if(StringUtils.isEmpty(tableID)){
			// no source table: remap through a server command
			newMessageID = RemapObjectCommand(session.getSessionID(false), messageID, documentID, isLastUpdate, mappings);
		}else{
			//EMMA
			WebReportInstance newReportInstance = null;
	        WebReportManipulation reportManipulator;
			try {
				reportManipulator = sourceReportInstance.getReportManipulator();
			} catch (WebObjectsException e) {
				throw new TaskException(e);
			}
			// Execution flags are set on the manipulator before the changes are applied.
			reportManipulator.setExecutionFlags(524288);
			// The cube-mapping XML built from the table ID and the mappings is applied, producing
			// a new report instance.
			newReportInstance = reportManipulator.applyChanges(getRemapManipulation(tableID, mappings));
            newMessageID = newReportInstance.getMessageID();
            newReportInstance.pollStatusOnly();  
            
            // Case-insensitive comparison: the old message is removed from the inbox only when the
            // new message ID differs from it, ignoring letter case.
            if(messageID.compareToIgnoreCase(newMessageID) != 0){
            	objectsFactory.getInboxSource().removeInboxMessage(messageID);
            }
            
		}
		// Both paths return here; a WebObjectsException or WebReportValidationException from
		// either path is rethrown as a TaskException.
		return newMessageID;
	} catch (WebObjectsException woe) {
		throw new TaskException(woe);
	} catch (WebReportValidationException wrve) {
		throw new TaskException(wrve);
	}
  }
  /**
   * Builds vss > vpr > report_manipulations > report_manipulation with method 119. Inside it goes
   * set_cube_mapping, which carries the table ID as tbid and holds cube_map > mpcs with one mpc
   * per mapping.
   */
  private String getRemapManipulation(final String fromCubeID, final JSONArray mappingsDeltaJSON) throws TaskException {
  		XMLBuilder xmlTool = new XMLBuilder();
  		xmlTool.addChild("vss");
  		xmlTool.addChild("vpr");
  		xmlTool.addChild("report_manipulations");
  		xmlTool.addChild("report_manipulation");
  		xmlTool.addValueTag("report_manipulation_method",119);
  		xmlTool.addChild("set_cube_mapping");
  		xmlTool.addAttribute("tbid",fromCubeID);
  		xmlTool.addChild("cube_map");
  		xmlTool.addChild("mpcs");
  		buildJSONMapping(xmlTool, mappingsDeltaJSON);
  		xmlTool.closeElement();//'mpcs'
  		
  		xmlTool.closeElement();//'cube_map'
  		xmlTool.closeElement();//'set_cube_mapping'
  		xmlTool.closeElement();//'report_manipulation'
  		
  		// After the four closeElement calls the open element is report_manipulations, so
  		// accept_sql_manipulation becomes a sibling of report_manipulation, not its child.
  		xmlTool.addValueTag("accept_sql_manipulation",1);
  		
  		// Closes report_manipulations, vpr and vss.
  		xmlTool.closeAll();
  		return xmlTool.toString();
  	}
  
  /**
   * Each array entry becomes one 'mpc' child of the element the caller left open; an empty array
   * adds nothing.
   */
  protected void buildJSONMapping(final XMLBuilder xmlTool, final JSONArray jMappings) throws TaskException {

      JSONObject mappingElement = null;
      int numMappings = 0;

      // Declared outside the loop, but all ten are reassigned on every pass, so no value carries
      // over from one mapping to the next.
      String mcDID = null, mcAlias = null, mcNewBFT = null, mcNewObjectType = null,
    		  mcNewCubeMapFlags = null, mcNewObjectID = null, mcNewFormID = null,
    		  mcDerivedElementFlags = null, mcGeoPoliticalRole = null, mcShapeKey = null;
      numMappings = jMappings.length();

      for (int i = 0; i < numMappings; i++) {

      	mappingElement = null;

          try {
      		// An entry that cannot be read becomes a TaskException, and the 'mpc' elements already
      		// written stay in the builder.
      		mappingElement = (JSONObject) jMappings.get(i);
          } catch (JSONException jex) {
          	throw new TaskException(jex);
          }
          
          xmlTool.addChild("mpc");

          // Fields that cannot be read come back null and are skipped below, so only present keys
          // become attributes.
          mcDID = GetJSONObjectValue("did", mappingElement);
          mcAlias = GetJSONObjectValue("alias", mappingElement);
          mcNewBFT = GetJSONObjectValue("bft", mappingElement);
          mcNewObjectType = GetJSONObjectValue("ot", mappingElement); 
          mcNewCubeMapFlags = GetJSONObjectValue("cmf", mappingElement);
          mcNewObjectID = GetJSONObjectValue("aid", mappingElement);
          mcNewFormID = GetJSONObjectValue("fid", mappingElement);

          mcDerivedElementFlags = GetJSONObjectValue("drvflgs", mappingElement);
          mcGeoPoliticalRole = GetJSONObjectValue("georole", mappingElement);
          mcShapeKey = GetJSONObjectValue("shapekey", mappingElement);

          if (mcDID != null) {
        	  xmlTool.addAttribute("did",mcDID);
          }
          if (mcAlias != null) {
        	  xmlTool.addAttribute("alias",mcAlias);
        }
          if (mcNewBFT != null) {
        	  xmlTool.addAttribute("bft",mcNewBFT);
          }
          if (mcNewObjectType != null) {
        	  xmlTool.addAttribute("ot",mcNewObjectType);
          }
          if (mcNewCubeMapFlags != null) {
        	  xmlTool.addAttribute("cmf",mcNewCubeMapFlags);
          }
          // JSON keys aid and fid are renamed to oid and frmid; the other eight keep their names.
          // Example: {"did":"X","fid":2} yields an mpc with did="X" and frmid="2".
          if (mcNewObjectID != null) {
        	  xmlTool.addAttribute("oid",mcNewObjectID);
          }
          if (mcNewFormID != null) {
        	  xmlTool.addAttribute("frmid",mcNewFormID);
          }

          if (mcDerivedElementFlags != null) {
        	  xmlTool.addAttribute("drvflgs",mcDerivedElementFlags);
          }
          if (mcGeoPoliticalRole != null) {
        	  xmlTool.addAttribute("georole",mcGeoPoliticalRole);
          }
          if (mcShapeKey != null) {
        	  xmlTool.addAttribute("shapekey",mcShapeKey);
          }
        // Closes this mpc so the next mapping starts a sibling.
        xmlTool.closeElement();
      }

  }
  /**
   * Older entry point that delegates with a null external model ID and a null last-update flag.
   */
  @Deprecated
  protected String RemapObjectCommand(final String sSession, final String sApriori, final JSONArray jMappings) throws TaskException {
	  return RemapObjectCommand(sSession, sApriori, null, null, jMappings);
  }
  /**
   * Builds a 'remap' command inside the st/sst/st/cmd envelope and sends it with the given session
   * ID. The server's reply is returned unchanged as the new message ID, and a send failure becomes
   * a TaskException.
   */
  protected String RemapObjectCommand(final String sSession, final String sApriori, final String sExternalModelId, final String isLastUpdate, final JSONArray jMappings) throws TaskException {

  	XMLBuilder xmlTool = new XMLBuilder();
  	
  	xmlTool.addChild("st");
  	xmlTool.addChild("sst");
  	xmlTool.addChild("st");
  	xmlTool.addChild("cmd");
  	xmlTool.addChild("remap");
  	XMLUtils.appendResolvedSessionId(sSession, xmlTool);
  	

  	// sApriori is the source report's message ID, carried as mid.
  	xmlTool.addAttribute("mid",sApriori);
  	// utm is written only when the flag is non-empty.
  	if(!StringUtils.isEmpty(isLastUpdate)){
  		xmlTool.addAttribute("utm",isLastUpdate);
  	}
  	xmlTool.addChild("map");
  	xmlTool.addChild("mpcs");
  	buildJSONMapping(xmlTool, jMappings);
  	xmlTool.closeElement();//'mpcs'
  	xmlTool.closeElement();//'map'
  	
	// idspaces is added after map is closed, so it is a sibling of map inside remap. It holds one
	// idspace with tp 1 and the external model ID as v.
	if(!StringUtils.isEmpty(sExternalModelId)){
		xmlTool.addChild("idspaces");
		xmlTool.addChild("idspace");
      	xmlTool.addAttribute("tp",1);
      	xmlTool.addAttribute("v",sExternalModelId);
		xmlTool.closeElement();//idspace
		xmlTool.closeElement();//idspaces
	}
	
	xmlTool.closeAll();
  	String sCmdXml = xmlTool.toString();

  	try {

          String result = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(sCmdXml,sSession, null,0,new IntWrapper(),new StringWrapper());

          return result;

      } catch (MSTRWebAPIException me) {
          throw new TaskException(me);
      }

  }

  
  /**
   * Helper method to read JSON fields with conversion to string.
   *
   * @param sFieldName the JSON object field value to extract.
   * @param jObject the JSON object to extract the field value from.
   * @return the string value of that field.
   */
  protected String GetJSONObjectValue(final String sFieldName, final JSONObject jObject) throws TaskException {

  	// Returns null when reading the field throws JSONException, which buildJSONMapping uses to
  	// leave the attribute out; other values are converted with toString.
  	String sValue = null;

  	try {
  		sValue = jObject.get(sFieldName).toString();
  	} catch (JSONException jex) {

  	}

  	return sValue;

  }

  
  /**
   * Parameter handles set by the constructor and read in processRequest.
   */
  protected TaskParameterMetadata messageIDTaskParam;
  protected TaskParameterMetadata documentIDTaskParam;
  protected TaskParameterMetadata mappingsDeltaTaskParam;
  protected TaskParameterMetadata lastUpdateTaskParam;
  protected TaskParameterMetadata tableIDTaskParam;
  
}
