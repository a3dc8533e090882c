/*
 * Builds one XML manipulation that adds MDX cube entries to an existing table, applies it to the
 * report instance found by message ID, and returns a block holding the new message ID.
 * processRequest checks the required parameters and passes their four string values to process.
 * process opens the instance, sets execution flags and submits the XML built by
 * AddCubesManipulation. When applyChanges yields no message ID, process returns null and no output
 * block is set.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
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

public class AddMDXCubesTask extends QBAbstractAppTask
{
	public static final String PARAM_CUBES = "cubes";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_TABLE_ID = "tbid";
	public static final String PARAM_DBROLE_ID = "dbrid";
	
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata cubesTaskParam;
	protected TaskParameterMetadata tableIDTaskParam;
	protected TaskParameterMetadata dbroleIDTaskParam;
	
	public AddMDXCubesTask()
	{
		this("This task adds one or more MDX cubes into the EMMA table");
	}
	
	/**
	 * Registers the session state and four parameters, all required, so checkForRequiredParameters
	 * rejects a request that lacks any of them.
	 */
	protected AddMDXCubesTask(String taskDescription)
	{
		super(taskDescription);
		addSessionStateParam(false, null);
		this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		this.cubesTaskParam = addParameterMetadata(PARAM_CUBES, "JSON stringified MDX cubes' definition", true, null);
		this.tableIDTaskParam = addParameterMetadata(PARAM_TABLE_ID, "EMMA Table ID", true, null);
		this.dbroleIDTaskParam = addParameterMetadata(PARAM_DBROLE_ID, "DBRole ID", true, null);
    }
	
	public void processRequest(TaskRequestContext context, TaskOutput taskoutput) throws TaskException
	{
        RequestKeys keys = context.getRequestKeys();
	    checkForRequiredParameters(keys);
		WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
	    WebObjectsFactory webObjectSource = sessionState.getFactory();
	    // Values are passed as the raw strings from the request, without conversion.
	    Block rootBlock = process(webObjectSource,messageIDTaskParam.getValue(keys), cubesTaskParam.getValue(keys), tableIDTaskParam.getValue(keys),dbroleIDTaskParam.getValue(keys));
	    // A null block means applyChanges returned no message ID.
	    if (rootBlock != null)
	    {
	      context.setRootBlock(rootBlock, taskoutput.getPrimaryContent(true));
	    }
	}

    public Block process( WebObjectsFactory     webObjectSource,
                          String                messageIDString,
                          String                cubesString,
                          String                tbidString,
                          String 	            dbridString) throws TaskException
    {
    	WebReportSource	reportSource = webObjectSource.getReportSource();
   		WebReportManipulation manip = null;
		WebReportInstance rptInstance = null;
		
		// Fetching the instance, getting its manipulator and setting flags share one try, so any
		// WebObjectsException from them becomes a TaskException.
		try
		{
			rptInstance = reportSource.getInstance(messageIDString );
			manip = rptInstance.getReportManipulator();
			manip.setExecutionFlags(524288);
		}
		catch (WebObjectsException wobe)
		{
			throw(new TaskException(wobe));
		}

       	try
		{
          // The XML is built before submission, so a cubes JSON error surfaces as a TaskException
          // before applyChanges runs.
          String messageID = manip.applyChanges(AddCubesManipulation(cubesString, tbidString, dbridString), getRequestTimeout()).getMessageID();
          
          if (messageID != null)
          {
            Block rootBlock= BlockFactory.getInstance().newBlock();
            rootBlock.setName("MSG_ID");
            String messageID_str = "msgid";
         	rootBlock.setOrCreateProperty(messageID_str, "String", messageID);
            return rootBlock;
          }
		}
		catch (WebObjectsException wobe)
		{
			throw(new TaskException(wobe));
		}
		catch (WebReportValidationException wrve)
		{
			throw(new TaskException(wrve));
		}

        // Reached only when applyChanges returned a null message ID.
        return null;
    }   
   
    /**
     * Writes a single manipulation with method 118 whose idc/xcb pair names the table and DB role,
     * plus one cui element per cube. Each cube is read with getString for all seven keys, so a
     * missing key throws JSONException, which becomes a TaskException, unlike GetJSonObjectValue,
     * which yields null. The cube key rec is written under the attribute name as given in the
     * code.
     */
    protected String AddCubesManipulation(String cubesString, String tbidString, String dbridString) throws TaskException
    {
    	XMLBuilder builder = new XMLBuilder();
    	
    	// add essentials 
    	builder.addChild("vss");
    	builder.addChild("vpr");
    	builder.addAttribute("vdx", "");
    	builder.addChild("report_manipulations");
    	
    	
    	// add single manipulation
    	builder.addChild("report_manipulation");
    	builder.addValueTag("report_manipulation_method", 118);
    	
    	    // <idc/>
	    	builder.addChild("idc");
	    	builder.addAttribute("tbid", tbidString);
	    	
	    		// <xcb/>
	    		builder.addChild("xcb");
	    		builder.addAttribute("dbiid", dbridString);
	    		
	    		        try 
		    			{
		    				// An empty cubes array still produces an xcb element with no cui
		    				// children.
		    				JSONArray cubesArray = new JSONArray(cubesString);
		    				
		    				int cubesCount = cubesArray.length();
		    				for(int index=0; index<cubesCount; index++)
		    				{
		    					JSONObject cubeObject = (JSONObject)cubesArray.get(index);
		    				
		    					// <cui>
		    					builder.addChild("cui");
		    					builder.addAttribute("ctn", cubeObject.getString("ctn"));
		    					builder.addAttribute("tn", cubeObject.getString("tn"));	
		    					builder.addAttribute("n", cubeObject.getString("n"));
		    					builder.addAttribute("tp", cubeObject.getString("tp"));
		    					builder.addAttribute("des", cubeObject.getString("des"));
		    					builder.addAttribute("recurisve", cubeObject.getString("rec"));
		    					builder.addAttribute("mdxicflag", cubeObject.getString("mdxicflag"));
		    					
		    					// </cui>
		    					builder.closeElement();
		    		        }
		    			} 
		    			catch (JSONException e)
		    			{
		    				throw(new TaskException(e));
		    			}
	    		
    					// </xcb>
    					builder.closeElement();

    		// </idc>
    		builder.closeElement();
    	
    	// </report_manipulation>
    	builder.closeElement();

		// <accept_sql_manipulation/>
		builder.addChild("accept_sql_manipulation");
		// Both acceptance elements carry the text "1", as in the table-creation task's footer.
		builder.addRawText("1");
		
		//</accept_sql_manipulation>
		builder.closeElement();
		
		// <accept_partial_result/>
		builder.addChild("accept_partial_result");
		builder.addRawText("1");
		
		// close all remaining elements
    	builder.closeAll();
    	
    	return builder.toString();
    }    
    
    /**
     * Returns the value's toString for the key, or null when get throws JSONException.
     */
    protected String GetJSonObjectValue(String item, JSONObject jsonObject) throws TaskException
    {
		String value = null;
		try
		{
			value = jsonObject.get(item).toString();
		}
		catch (JSONException e)
		{
			// ignore
		}
    	
		return value;
    } 
}
