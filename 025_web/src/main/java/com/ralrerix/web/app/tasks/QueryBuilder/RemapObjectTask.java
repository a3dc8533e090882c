/*
 * Remaps the columns of a report instance from a JSON array of mappings and reports the resulting
 * message ID back to the page. Each array element becomes an mpc element whose attributes hold the
 * keys it actually carries. If there is no table ID, the mappings go into a remap command sent
 * straight to the server session. Otherwise they go into a set_cube_mapping manipulation applied
 * to the report instance. When that manipulation yields a new message ID, the old inbox message is
 * removed.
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

/**
 * Subclasses can pass their own description through the protected constructor and override
 * buildJSONMapping, RemapObjectCommand or GetJSONObjectValue.
 */
public class RemapObjectTask extends AbstractAppTask
{

    /**
     * PARAM_TABLE_ID also serves as the attribute name that carries the table ID on
     * set_cube_mapping.
     */
    public static final String PARAM_MAPPINGS = "mpcs";
    public static final String PARAM_DOCUMENT_ID = "docid";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_LAST_UPDATE = "utm";
    public static final String PARAM_TABLE_ID = "tbid";
    /**
     * Holds the metadata returned by addParameterMetadata, so processRequest reads each value
     * through the same definition it registered.
     */
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata documentIDTaskParam;
    protected TaskParameterMetadata mappingsDeltaTaskParam;
    protected TaskParameterMetadata lastUpdateTaskParam;
    protected TaskParameterMetadata tableIDTaskParam;
    
    public RemapObjectTask() 
    {
        this("This task remaps objects by updating their alias,baseformtype,object type etc");
    }

    protected RemapObjectTask(String description) 
    {
        super(description);       
        // Registers the session-state parameter that processRequest later resolves under the name
        // "sessionState".
        addSessionStateParam(false, null);
        
        // Only the mappings delta and the message ID are required. The other three default to an
        // empty string, which the code treats as absent because it checks them with
        // StringUtils.isEmpty.
        this.mappingsDeltaTaskParam = addParameterMetadata(PARAM_MAPPINGS, "New mappings delta", true, null);
        this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
        this.documentIDTaskParam = addParameterMetadata(PARAM_DOCUMENT_ID, "Document Instance Message ID", false, "");
        this.lastUpdateTaskParam = addParameterMetadata(PARAM_LAST_UPDATE, "Whether this is the last update", false, "");
        this.tableIDTaskParam = addParameterMetadata(PARAM_TABLE_ID, "EMMA source table ID", false, "");
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) 
        throws TaskException
    {
        RequestKeys req = context.getRequestKeys();
        // Stops the request before any server work if mpcs or msgid is missing.
        checkForRequiredParameters(req);
        String msgId = getString(context.getWebIServerSession("sessionState", null), messageIDTaskParam.getValue(req),documentIDTaskParam.getValue(req), mappingsDeltaTaskParam.getValue(req),lastUpdateTaskParam.getValue(req),tableIDTaskParam.getValue(req));
        
        //since there's a possibility that the message ID has changed, send it back so we can update the UI
        if (msgId != null)
        {
	        // A non-null result is wrapped in a block named MSG_ID whose msgid property holds the
	        // string from getString, and this becomes the root block of the primary content. A
	        // null result writes nothing.
	        Block block = BlockFactory.getInstance().newBlock();
	        block.setName("MSG_ID");
	        block.setOrCreateProperty("msgid", "String", msgId);
	        context.setRootBlock(block, output.getPrimaryContent(true));
        }
        
      }
    
    public String getString(WebIServerSession iserverSession, String messageId, String documentId, String mappingsDelta, String lastUpdate, String tableID) throws TaskException
    {
      JSONArray mappingJSON;
    	try {
			// The delta is parsed first, so malformed JSON fails as a TaskException before the
			// report instance is ever fetched.
			mappingJSON = new JSONArray(mappingsDelta);
		} catch (JSONException e1) {
			throw new TaskException(e1);
		}
        String msgId = null;
        try
        {
            WebObjectsFactory factory = iserverSession.getFactory();
          
            WebReportInstance reportInstance = factory.getReportSource().getInstance(messageId);
            // The instance status is refreshed before either branch uses the instance.
            reportInstance.pollStatusOnly();            
        	
            // With a null or empty table ID, the raw remap command is used, and the value returned
            // is that command's response text.
            if (StringUtils.isEmpty(tableID))
            {
            	String iServerSession = iserverSession.getSessionID(false);
            	msgId = RemapObjectCommand(iServerSession, messageId, documentId, lastUpdate, mappingJSON);
            }
            else
            {
		
				try
				{	
						
					WebReportManipulation manip = reportInstance.getReportManipulator();
					// The flags are set on the manipulator before applyChanges, so they apply to
					// this change.
					manip.setExecutionFlags(524288);
														
					// applyChanges returns the instance that results from the change, and its
					// message ID becomes the return value.
					WebReportInstance updatedReport = manip.applyChanges(this.getRemapManipulation(tableID, mappingJSON));
					msgId = updatedReport.getMessageID();
					updatedReport.pollStatusOnly();               	
					// The comparison ignores case, so "ABC" and "abc" count as the same ID and
					// nothing is removed. Any real change removes the old message, leaving only
					// the new instance in the inbox.
					if(messageId.compareToIgnoreCase(msgId)!=0)
					{
						factory.getInboxSource().removeInboxMessage(messageId);
					}
				}
		        catch (WebObjectsException e) {
		          throw new TaskException(e);
		        }
				catch(WebReportValidationException ex)
				{
					throw new TaskException(ex);
		        }
            }
    }
    catch (WebObjectsException e) 
    {
      throw new TaskException(e);
    }
    	return msgId;
    }
    /**
     * Builds the manipulation XML vss > vpr > report_manipulations > report_manipulation >
     * set_cube_mapping > cube_map > mpcs, and fills mpcs with one mpc element per mapping.
     */
    private String getRemapManipulation(String tableID, JSONArray mappingJSON) throws TaskException
    {

		XMLBuilder builder = new XMLBuilder();
	    builder.addChild("vss");
	    builder.addChild("vpr");
	    builder.addChild("report_manipulations");
	    builder.addChild("report_manipulation");
	    builder.addValueTag("report_manipulation_method", 119);
	    builder.addChild("set_cube_mapping");
	    builder.addAttribute(PARAM_TABLE_ID, tableID);
	    builder.addChild("cube_map");
	    builder.addChild("mpcs");

	    this.buildJSONMapping(builder, mappingJSON);

	    // These four closes step out of mpcs, cube_map, set_cube_mapping and report_manipulation,
	    // so accept_sql_manipulation ends up directly inside report_manipulations.
	    builder.closeElement();
	    builder.closeElement();
	    builder.closeElement();
	    builder.closeElement();
	    builder.addValueTag("accept_sql_manipulation", 1);
	    
	    builder.closeAll();
	    
	    return builder.toString();
    }
    /**
     * Appends one mpc element per array element to whatever element is currently open in the
     * builder, and closes each mpc again, so the caller's open element stays current. An empty
     * array adds nothing.
     */
    protected void buildJSONMapping(XMLBuilder builder, JSONArray mappingJSON) throws TaskException
    {
      String did = null;
      String alias = null;
      String bft = null;
      String ot = null;
      String cmf = null;
      String aid = null;
      String fid = null;
      String drvFlags;
      String geoRole;
      String shapeKey;
      int size = mappingJSON.length();
      for (int i = 0; i < size; i++) 
      {
          JSONObject mapping;
		try {
			// An element that is not a JSON object fails the cast with a ClassCastException, which
			// this code does not wrap.
			mapping = (JSONObject) mappingJSON.get(i);
		} catch (JSONException e) {
			throw new TaskException(e);
		}
          builder.addChild("mpc");        
          // Every variable is reassigned on each pass, so no value carries over from the previous
          // mapping. A key that is missing yields null, and its attribute is left off.
          did = this.GetJSONObjectValue("did", mapping);
          alias = this.GetJSONObjectValue("alias", mapping);
          bft = this.GetJSONObjectValue("bft", mapping);
          ot = this.GetJSONObjectValue("ot", mapping);
          cmf = this.GetJSONObjectValue("cmf", mapping);
          aid = this.GetJSONObjectValue("aid", mapping);
          fid = this.GetJSONObjectValue("fid", mapping);
          drvFlags = this.GetJSONObjectValue("drvflgs", mapping);
          geoRole = this.GetJSONObjectValue("georole", mapping);
          shapeKey = this.GetJSONObjectValue("shapekey", mapping);
          
          if (did != null)
          {
          	builder.addAttribute("did", did);
          }
          if (alias != null)
          {
          	builder.addAttribute("alias", alias);
          }
          if (bft != null)
          {
          	builder.addAttribute("bft", bft);
          }
          if (ot != null)
          {
          	builder.addAttribute("ot", ot);
          }
          if (cmf != null)
          {
          	builder.addAttribute("cmf", cmf);
          }
          // The aid and fid keys are written under different attribute names, oid and frmid.
          if (aid != null)
          {
          	builder.addAttribute("oid", aid);
          }
          if (fid != null)
          {
          	builder.addAttribute("frmid", fid);
          }
          if (drvFlags != null)
          {
          	builder.addAttribute("drvflgs", drvFlags);
          }
          if (geoRole != null)
          {
          	builder.addAttribute("georole", geoRole);
          }
          if (shapeKey != null)
          {
          	builder.addAttribute("shapekey", shapeKey);
          }
          // Closes this mpc so the next mapping becomes its sibling rather than its child.
          builder.closeElement();
      }
    }
    
    /**
     * Passes null for both the document ID and utm, so neither the utm attribute nor idspaces is
     * written.
     */
    protected String RemapObjectCommand(String sessionID, String messageID, JSONArray mappingJSON)
 	        throws TaskException
 	{
 		return RemapObjectCommand(sessionID, messageID, null, null, mappingJSON);
 	}
    
    /**
     * Builds st > sst > st > cmd > remap, with the mappings under map > mpcs. It then sends the
     * command on the given session and returns the raw response.
     */
    protected String RemapObjectCommand(String sessionID, String messageID, String documentID, String utm, JSONArray mappingJSON)
	    throws TaskException
	{
        XMLBuilder tb = new XMLBuilder();
        tb.addChild("st");
        tb.addChild("sst");
        tb.addChild("st");
        tb.addChild("cmd");
        tb.addChild("remap");

		// The session ID, mid and optional utm attributes all go onto the remap element.
		XMLUtils.appendResolvedSessionId(sessionID, tb);
		tb.addAttribute("mid", messageID);
		if (!StringUtils.isEmpty(utm)) {
		  tb.addAttribute("utm", utm);
		}
		tb.addChild("map");
		tb.addChild("mpcs");

		

		buildJSONMapping(tb, mappingJSON);
		
		// These two closes leave mpcs and map, so idspaces becomes a child of remap next to map.
		tb.closeElement();
		tb.closeElement();
		
		if (!StringUtils.isEmpty(documentID)) {
		  tb.addChild("idspaces");
		  tb.addChild("idspace");
		  tb.addAttribute("tp", 1);
		  tb.addAttribute("v", documentID);
		  tb.closeElement();
		  tb.closeElement();
		}            

		tb.closeAll();

		try {
			// The command runs on the same session ID it carries. An API failure is rethrown as a
			// TaskException.
			String xmlMessage = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(tb.toString(), sessionID,
					null, 0L, new IntWrapper(), new StringWrapper());

			return xmlMessage;
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	}
    /**
     * Returns the value's toString, so a JSON number 3 becomes "3". Any JSONException from the
     * lookup is swallowed and yields null, which callers read as "not supplied".
     */
    protected String GetJSONObjectValue(String key, JSONObject obj) throws TaskException
    {
    	String value = null;

    	try 
    	{
			value = obj.get(key).toString();
		} catch (JSONException e) {
			// do nothing, this is an optional field
		}
    	
    	return value;
    }
}
