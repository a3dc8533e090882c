/*
 * Starts a new report instance and returns its message ID to the client. The report is the one
 * named by the optional reportid parameter, or QB_REPORT_ID when that parameter is absent. The
 * constructor registers the session-state parameter and reportid. processRequest then reads them,
 * gets the report source from the session's factory, sets execution flags, creates the instance
 * and polls its status once. If a message ID came back, it is stored in a MSG_ID block that
 * becomes the root of the primary output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class CreateQBRepIns extends AbstractAppTask {

	
	/**
	 * Default report ID, used only when the request carries no reportid value.
	 */
	private static final String QB_REPORT_ID = "A61B85F4485D3B953003B195E58B5138";
	
	public static final String PARAM_REPORT_ID = "reportid";
	protected TaskParameterMetadata reportIDTaskParam;

	
	public CreateQBRepIns() {
		this("This task creates a report instance");
	}

	protected CreateQBRepIns(String desc) {
		super(desc);
		
		// store the session object name param
		addSessionStateParam(true, null);
		
		// Registered with false, and processRequest copes with a null value by falling back to
		// QB_REPORT_ID.
		reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "Report ID", false, null);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException 
	{
        	RequestKeys rk = context.getRequestKeys();
        	
		// Runs before any parameter is read or any session object is touched, so an incomplete
		// request fails early.
		checkForRequiredParameters(rk);
        	
        	WebIServerSession session = context.getWebIServerSession("sessionState", null);
        	WebObjectsFactory woFactory = session.getFactory();
        	WebReportSource reportSource = woFactory.getReportSource();
        	
        	String reportID = reportIDTaskParam.getValue(rk);
        	if (reportID == null)
        		reportID = QB_REPORT_ID;
        	
        	// Set on the source before getNewInstance so the new instance is created with these
        	// flags.
        	reportSource.setExecutionFlags(151519232);
        	
        	String messageID = null;
    		try {
    			// A WebObjectsException from creating the instance, reading its message ID or
    			// polling is rethrown as TaskException, so a failure in any of these writes no
    			// MSG_ID block.
    			WebReportInstance reportInstance = reportSource.getNewInstance(reportID);
    			
    			messageID = reportInstance.getMessageID();
    			
    			reportInstance.pollStatusOnly();
    			
    		} catch (WebObjectsException e) {
    			throw new TaskException(e);
    		} 
    		
    		// With a null message ID no root block is set, and the primary output gets no msgid
    		// property.
    		if (messageID != null) {
    			Block block = BlockFactory.getInstance().newBlock();
    			block.setName("MSG_ID");
    			block.setOrCreateProperty("msgid", "String", messageID);
    			context.setRootBlock(block, output.getPrimaryContent(true));
    		}
		
	}


}
