/*
 * Adds a table to a report instance's query by sending it an XML manipulation request and
 * answering with the message ID of the instance that results. processRequest reads the request
 * parameters, looks up the instance by message ID, gets its manipulator, has
 * AddTableTaskManipulation build the XML and applies it. GetObjectValue reads single column
 * properties out of the JSON column list while that XML is built. The builder calls form a strict
 * open and close sequence, so each addChild must be matched by a closeElement or by the final
 * closeAll.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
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
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class AddTableTask extends AbstractAppTask  {
    
    /**
     * Request parameter "qindex": position index
     */

	public static final String PARAM_INDEX = "qindex";
    
    /**
     * Request parameter "tbid": The Table ID to add back
     */

	public static final String PARAM_TABLEID = "tbid";
    
    /**
     * Request parameter "tbn": Table name
     */

	public static final String PARAM_TABLENAME = "tbn";
    
	/**
     * Request parameter "clns": Table columns
     */

	public static final String PARAM_COLUMNS = "clns";

	/**
     * Request parameter "ns": namespace
     */

	public static final String PARAM_NAMESPACE = "ns";

	/**
     * Request parameter "alias": Table alias
     */

	public static final String PARAM_ALIAS = "alias";
		
	/**
     * Request parameter "msgid": Report Instance message ID
     */

	public static final String PARAM_MESSAGE_ID = "msgid";
    
	/**
	 * Element name under which the position index and table ID are written; the builder below
	 * writes the same literal.
	 */
	public static final String XML_INDEX = "qi";

    /**
     * Metadata handles created once in the constructor and used in processRequest to read each
     * parameter's value from the request keys.
     */
    protected TaskParameterMetadata indexIDTaskParam;
    protected TaskParameterMetadata tableIDTaskParam;
    protected TaskParameterMetadata tableNameTaskParam;
    protected TaskParameterMetadata namespaceTaskParam;
    protected TaskParameterMetadata columnsTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata aliasTaskParam;
    
    public AddTableTask(){
    	this("This task manipulates a report instance");
	}
	
    /**
     * Registers the session state parameter and seven request parameters; only msgid and tbn are
     * marked required, so the other five may be absent.
     */
    protected AddTableTask(String s){
    	super(s);
	    addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Position index", false, null);
        tableIDTaskParam = addParameterMetadata(PARAM_TABLEID, "The Table ID to add back", false, null);
        tableNameTaskParam = addParameterMetadata(PARAM_TABLENAME, "Table name", true, null);
        namespaceTaskParam = addParameterMetadata(PARAM_NAMESPACE, "Table namespace", false, null);
        columnsTaskParam = addParameterMetadata(PARAM_COLUMNS, "Table columns", false, null);
        aliasTaskParam = addParameterMetadata(PARAM_ALIAS, "Table alias", false, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output)throws TaskException{

        RequestKeys inputKeys = context.getRequestKeys();
        // The required-parameter check runs before the session or the instance is looked up.
        checkForRequiredParameters(inputKeys);
        
        // The factory from this session supplies both the report source used now and the inbox
        // used after the change is applied.
        WebIServerSession iserverSession = context.getWebIServerSession("sessionState", null);
        WebObjectsFactory factory = iserverSession.getFactory();
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance inst = null;
		WebReportManipulation manipulator = null;

		// Optional values may be null or empty; AddTableTaskManipulation leaves out each XML part
		// whose gating value is empty.
		String index = indexIDTaskParam.getValue(inputKeys);
		String tableID = tableIDTaskParam.getValue(inputKeys);
		String columns = columnsTaskParam.getValue(inputKeys);
		String tableName = tableNameTaskParam.getValue(inputKeys);
		String namespace = namespaceTaskParam.getValue(inputKeys);
        String messageID = messageIDTaskParam.getValue(inputKeys);
        String alias = aliasTaskParam.getValue(inputKeys);
        String responseMsgID = null;
        String xta = null;
        
        // A WebObjectsException from the lookup or from getReportManipulator is wrapped in a
        // TaskException, ending the request before anything is changed.
        try{
            inst =  reportSrc.getInstance(messageID);
        }
        catch(WebObjectsException e){
            throw new TaskException(e);
        }
	
        try{ 
        	manipulator = inst.getReportManipulator();
        }
        catch(WebObjectsException e){
            throw new TaskException(e);
        }
    
        // Both flags are set on the manipulator before applyChanges is called on it; the values
        // are passed as given.
        manipulator.setExecutionFlags(65536);
		manipulator.setResultFlags(131072); 
		
		
        if (inst!=null)
        {
        	xta = AddTableTaskManipulation( inst, index, tableID, tableName, namespace, alias, columns );
        }
                
        try
        {
            // The new instance's message ID is read first because it becomes the response, and the
            // old inbox message is removed only after applyChanges and polling succeed, so a
            // failure leaves the original message in the inbox.
            WebReportInstance newinst = manipulator.applyChanges(xta);
            responseMsgID = newinst.getMessageID();
            newinst.pollStatusOnly();
            
            factory.getInboxSource().removeInboxMessage(messageID);
        } 
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }
        catch (WebReportValidationException wrve)
        {
            throw new TaskException(wrve);
        }
		
        // The answer is a block named MSG_ID with a String property msgid holding the new message
        // ID, set as the root of the primary output.
        if( responseMsgID != null )
        {                            	      		
		  	Block newInstance = BlockFactory.getInstance().newBlock();
		  	
			newInstance.setName("MSG_ID");
			newInstance.setOrCreateProperty("msgid", "String", responseMsgID);
      
			context.setRootBlock(newInstance, output.getPrimaryContent(true)); 
        }
           
	}

    /**
     * Wraps one report_manipulation with method code 95 in vss, vpr (with an empty vdx) and
     * report_manipulations, then adds optional qi, sqlti and ti children. For example index 2,
     * alias T1, table name ORDERS and no columns give qi qindex="2", sqlti alias="T1" and ti
     * tbn="ORDERS" with ns set to the namespace.
     */
    protected String AddTableTaskManipulation(WebReportInstance inst, String index, String tableID, String tableName, String namespace, String alias, String columns)
	throws TaskException{
		
    XMLBuilder builder = new XMLBuilder();
                    builder.addChild("vss");
                    builder.addChild("vpr");
                    builder.addAttribute("vdx","");

                    builder.addChild("report_manipulations");
                    builder.addChild("report_manipulation");

                    builder.addChild("report_manipulation_method");
                    builder.addRawText("95");
                    builder.closeElement();

                    // qi is written when either the index or the table ID is non-empty and carries
                    // only the attributes that are non-empty; with both empty the element is left
                    // out.
                    if (!StringUtils.isEmpty(index) || !StringUtils.isEmpty(tableID))
        			{
        				builder.addChild( "qi");
        				if (!StringUtils.isEmpty(index))
        				{
	        				builder.addAttribute( "qindex", index );
	        			}
	        			if ( !StringUtils.isEmpty(tableID) )
	        			{
	        				builder.addAttribute( "tbid", tableID );	        				
	        			}
        				builder.closeElement();
        			}

        			if ( !StringUtils.isEmpty(alias) )
        			{
	        			builder.addChild( "sqlti" );
	        			builder.addAttribute("alias", alias);
	        			builder.closeElement();	        			
	        		}
	                    
        			// Only tableName gates this element, so the ns attribute is added whatever
        			// namespace holds.
        			if ( !StringUtils.isEmpty(tableName) )
        			{
	        			builder.addChild( "ti" );
	        			builder.addAttribute("tbn", tableName);
	        			builder.addAttribute("ns", namespace);

	        			// columns must be a JSON array of objects; for
	        			// [{"cln":"ID","dtps":10,"dtsc":0,"dttp":5}] the loop writes clis holding
	        			// cli cln="ID" with a dt child of prec="10", scl="0" and tp="5". Text that
	        			// does not parse is rethrown as a TaskException.
	        			if ( !StringUtils.isEmpty(columns) )
	        			{
		        			// Parse of string simulates JavaScript and uses JSON to do the same
		        			JSONArray data = null;
		        			try {
		            			data = new JSONArray(columns);
		        			} catch (JSONException jsone) {
		        				throw new TaskException (jsone);
		        			}
		        			JSONObject objEntry;
		        			builder.addChild("clis");
		        			int length = data.length();
		        			for (int iLff = 0; iLff < length; iLff++)
		        			{
		        				try {
			        				// Each array entry must be a JSON object, since the cast
			        				// throws a ClassCastException otherwise.
			        				objEntry = (JSONObject)data.get(iLff);
			        			} catch (JSONException jsone) {
			        				throw new TaskException (jsone);
			        			}

		        				builder.addChild("cli");
		        				builder.addAttribute("cln", GetObjectValue ( "cln", objEntry)  );

		        				builder.addChild("dt");
		        				builder.addAttribute ("prec", GetObjectValue ( "dtps", objEntry) );
		        				builder.addAttribute ("scl" , GetObjectValue ( "dtsc", objEntry) );
		        				builder.addAttribute ("tp"  , GetObjectValue ( "dttp", objEntry) );
		        				builder.closeElement();

		        				builder.closeElement();
		        			}

		        			builder.closeElement();
	        			}

		                builder.closeElement();
	        		}

	                // Ends report_manipulation, so the two accept flags that follow sit beside it
	                // inside report_manipulations.
	                builder.closeElement();
	                    
                    builder.addChild("accept_sql_manipulation");
                    builder.addRawText("1");
                    builder.closeElement();

                    builder.addChild("accept_partial_result");
                    builder.addRawText("1");
                    
                    // closeAll ends accept_partial_result together with every wrapper element
                    // still open.
                    builder.closeAll();
                 
	                return builder.toString();
	 }
 	 /**
 	  * Returns the named property of a column entry as text through toString, so a number such as
 	  * 10 becomes "10"; a JSONException from the lookup is caught and leaves the result null.
 	  */
 	 protected String GetObjectValue (String sName, JSONObject objParent) throws TaskException
	{
		String sReturn = null;

		try {
			sReturn = objParent.get(sName).toString();
		} catch (JSONException jsone) {}

		return sReturn;
	}
	 
}
