package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Task that parses one filter expression per user or user group and sends the uid-to-expression
 * map to the cube's security filter update. It sets a MSG_ID block only when a message ID comes
 * back.
 */
public class DISetCubeSecurityFilterTask extends AbstractAppTask {
	
    // Filter task parameter metadata ID.
	public static final String PARAM_CUBE_ID = "cubeid";
    public static final String PARAM_FILTER_MAPPING = "filter";

    protected TaskParameterMetadata cubeIDTaskParam;
    protected TaskParameterMetadata filterTaskParam;
    
    public DISetCubeSecurityFilterTask()
    {
    	this("This task sets the security filter of the EMMA cube");
    }
    
	protected DISetCubeSecurityFilterTask(String taskDesc){		
		 super(taskDesc);
		 
		 // Parameter for webiserversession object. Used to accept the session states.
		 addSessionStateParam(false, null);
		 
		 // Parameter for cube ID. Used to point to which cube you are going to set filter on
		 cubeIDTaskParam = addParameterMetadata(
                 PARAM_CUBE_ID,
                 "Cube ID",
                 true,
                 "",
                 "guid",
                 null); 
		 
		// Parameter for filter mapping. Used to provide the mapping between user/user group and its filter
			filterTaskParam = addParameterMetadata(
	                 PARAM_FILTER_MAPPING,
	                 "Security filters for each user/user group",
	                 true,
	                 "",
	                 "string",
	                 null);
  	  
	}

	@Override
	public void processRequest(TaskRequestContext requestContext,
			TaskOutput taskOutput) throws TaskException {

	    RequestKeys requestKeys = requestContext.getRequestKeys();
	    
	    checkForRequiredParameters(requestKeys);
	    
	    // Retrieve the "sessionState" from task request context.
	    WebIServerSession webIServerSession = 
	    			requestContext.getWebIServerSession("sessionState", null);
	    
	    WebObjectsFactory factory =  webIServerSession.getFactory();
	    WebObjectSource objectSource = factory.getObjectSource();
	    
	    String cubeID=cubeIDTaskParam.getValue(requestKeys);
	    String filterMappings=filterTaskParam.getValue(requestKeys);
	    
	    
	    String msgID = "";
	    
	    //Parsing  the filter mappings JSON string into an array of JSON objects data structure
	    JSONArray filterJSONArray = null;
	    try {
	    	// A malformed mappings string fails the whole task here, before any session or cube
	    	// work is done.
	    	filterJSONArray = new JSONArray(filterMappings);
	    }catch (JSONException e){
	    	throw new TaskException(e);
	    }
	    
	    //Initialize WebSessionInstance
    	try {
			// Called for its side effect on the session. Any error is rethrown before filters are
			// parsed.
			webIServerSession.getSessionID(false);
		} catch (WebObjectsException e) {			
			throw new TaskException(e);
		}
    	
    	// Keyed by uid, so a uid that appears twice keeps only the filter of its last entry.
    	Map<String,WebExpression> filterMap=new HashMap<String,WebExpression>();
    	//Parsing each individual filter and assemble them as report filter object
    	int filterNum=filterJSONArray.length();
    	// An empty array leaves the map empty, and the update is still sent with no entries.
    	for(int i=0;i<filterNum;i++)
    	{
    		WebFilter emmaFilter=null; 
    		try	 {	
    			// Each element must be an object with "exp" and "uid". A missing key or non-object
    			// element aborts the whole request, and no partial map is sent.
    			JSONObject currentFilterWrapper=(JSONObject)filterJSONArray.get(i);
    			
    			// A fresh filter object per entry, so one entry's parsed expression never carries
    			// into the next.
    			emmaFilter=(WebFilter)objectSource.getNewObject(1, 256);
    		
    			WebExpressionParser expParser = new WebExpressionParser(factory,WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED , currentFilterWrapper.getString("exp"), emmaFilter);
    			expParser.parse();
    			
    			// The expression is read back from the filter after parsing, so the map holds the
    			// parsed form, not the raw "exp" text.
    			WebExpression filterExp=emmaFilter.getExpression();
    			String uid=currentFilterWrapper.getString("uid");
    			
    			    			
    			filterMap.put(uid, filterExp);
    		} catch (JSONException e)
    		{
    			throw new TaskException(e);
    		} catch (Exception e){
    			throw new TaskException(e);
    		}
    	}
    	
    	
		try {
			msgID = webIServerSession.getFactory().getObjectSource().updateCubeSecurityFilters(cubeID, filterMap);
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		}
		
      	
		// When the update returns null, no root block is set and the output stays empty.
		if (msgID != null)
		{
			Block rootBlock = BlockFactory.getInstance().newBlock();

			// Set the result name.
			rootBlock.setName("MSG_ID");

			// Set the message ID. The return message block will contain one property that is the message ID.
			rootBlock.setOrCreateProperty("msgid", "String", msgID);
			
			// Put the message ID block in the root block of this task request context. 
			requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
			
		}    	
    	
	}
	


}
