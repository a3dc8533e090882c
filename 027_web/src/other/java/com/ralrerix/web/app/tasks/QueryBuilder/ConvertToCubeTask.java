/*
 * Sends a report instance a manipulation with method code 110, optionally carrying a refresh
 * option in a cube element. processRequest looks up the instance by message ID, sets the
 * manipulator's execution and result flags, has convertReportTaskManipulation build the XML and
 * applies it. On success it removes the old inbox message and answers with a MSG_ID block carrying
 * the new instance's message ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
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

public class ConvertToCubeTask extends AbstractAppTask  {

	/**
	 * Request parameter "msgid": Report Instance message ID
    */

	public static final String PARAM_MESSAGE_ID = "msgid";

    /**
     * Request parameter "crb": Refresh Option
     */

	public static final String PARAM_REFRESH_OPTION = "crb";
        
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata refreshOptionTaskParam;
    
    public ConvertToCubeTask(){
    	this("This task converts a Report into a cube");
	}
	
    protected ConvertToCubeTask(String s){
    	super(s);
	    addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        // crb may be absent, in which case no cube element is written.
        refreshOptionTaskParam = addParameterMetadata(PARAM_REFRESH_OPTION, "Cube Refresh Option", false, null);
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput output)throws TaskException{

        RequestKeys inputKeys = context.getRequestKeys();
        checkForRequiredParameters(inputKeys);
        // get IServer session from session state repository 
        WebIServerSession iserverSession = context.getWebIServerSession("sessionState", null);
        WebObjectsFactory factory = iserverSession.getFactory();
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance inst = null;
		WebReportManipulation manipulator = null;

		String messageID = messageIDTaskParam.getValue(inputKeys); 
        String refreshOption = refreshOptionTaskParam.getValue(inputKeys); 
        String responseMsgID = null;

        String xta = null;
        
        // Either lookup failure ends the request as a TaskException before the flags are set.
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
        
        if (inst!=null){
        	xta = convertReportTaskManipulation(messageID, refreshOption);  
        }
        
        try
        {
            // The new message ID is captured before the old message is removed, and the removal
            // happens only if applyChanges and polling succeed.
            WebReportInstance newinst = manipulator.applyChanges(xta);
            responseMsgID = newinst.getMessageID();
            newinst.pollStatusOnly();
            
            factory.getInboxSource().removeInboxMessage(messageID);
        } 
        catch (WebObjectsException e){
        	throw new TaskException(e);
        }
        catch (WebReportValidationException wrve)
        {
            throw new TaskException(wrve);
        }
		
        // The answer is a block named MSG_ID whose msgid property holds the new message ID, set as
        // the root of the primary output.
        if( responseMsgID != null )
        {                            	      		
		  	Block newInstance = BlockFactory.getInstance().newBlock();
		  	
			newInstance.setName("MSG_ID");
			newInstance.setOrCreateProperty("msgid", "String", responseMsgID);
      
			context.setRootBlock(newInstance, output.getPrimaryContent(true)); 
        }
	}
	    
    /**
     * Wraps one report_manipulation in vss, vpr (with an empty vdx) and report_manipulations; with
     * refreshBehaviour "1" that element holds method code 110 followed by cube crb="1".
     */
    protected String convertReportTaskManipulation(String messageID, String refreshBehaviour)throws TaskException{
        XMLBuilder builder = new XMLBuilder();
                    builder.addChild("vss");
                    builder.addChild("vpr");
                    builder.addAttribute("vdx","");
                    builder.addChild("report_manipulations");
                    builder.addChild("report_manipulation");
                    builder.addChild("report_manipulation_method");
                    builder.addRawText("110");
                    builder.closeElement();
                    
                    // Only null is tested, so an empty value still writes cube with crb="".
                    if(refreshBehaviour!=null){ 
	                    builder.addChild("cube");
	                    builder.addAttribute("crb", refreshBehaviour);	                    
		                builder.closeElement();
	                }
	                // Ends report_manipulation so the accept flags sit beside it; closeAll then
	                // ends accept_partial_result and the wrappers.
	                builder.closeElement();
	                
	                builder.addChild("accept_sql_manipulation");
	                builder.addRawText("1");
	                builder.closeElement();

	                builder.addChild("accept_partial_result");
	                builder.addRawText("1");
                    
                    builder.closeAll();
                 
	                return builder.toString();
	}    
}
