/*
 * Sends a report instance a manipulation with method code 108 that carries an expression taken
 * from the request. processRequest looks up the instance by message ID, sets the manipulator's
 * execution and result flags, has ConvertToFreeFormSQLTaskManipulation build the XML and applies
 * it. On success it removes the old inbox message and answers with a MSG_ID block carrying the new
 * instance's message ID.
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

public class ConvertToFreeFormSQLTask extends AbstractAppTask  {

	/**
	 * Request parameter "msgid": Report Instance message ID
    */

	public static final String PARAM_MESSAGE_ID = "msgid";

    /**
     * Request parameter "exp": Expression definition
     */

	public static final String PARAM_EXPRESSION = "exp";
    
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata expressionDefTaskParam;
    
    public ConvertToFreeFormSQLTask(){
    	this("This task manipulates a report instance");
	}
	
    protected ConvertToFreeFormSQLTask(String s){
    	super(s);
	    addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        // Both msgid and exp are marked required, so the expression is expected to be present by
        // the time the XML is built.
        expressionDefTaskParam = addParameterMetadata(PARAM_EXPRESSION, "Expression definition", true, null);
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput output)throws TaskException{

        RequestKeys inputKeys = context.getRequestKeys();
        checkForRequiredParameters(inputKeys);
        
        WebIServerSession iserverSession = context.getWebIServerSession("sessionState", null);
        WebObjectsFactory factory = iserverSession.getFactory();
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance inst = null;
		WebReportManipulation manipulator = null;

		String messageID = messageIDTaskParam.getValue(inputKeys); 
        // The exp value is passed on unchanged to become the body of the exp element.
        String buildCSC = expressionDefTaskParam.getValue(inputKeys); 
        String responseMsgID = null;

        String xta = null;
        
        // Lookup and manipulator errors are rethrown as TaskException before the flags are set or
        // any XML is built.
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
        	xta = ConvertToFreeFormSQLTaskManipulation(buildCSC);
        }
        
        try
        {
            // The new message ID is captured first, and the old inbox message is removed only
            // after applyChanges and polling succeed, so a failure leaves it in place.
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
     * Wraps one report_manipulation in vss, vpr (with an empty vdx) and report_manipulations; it
     * holds method code 108 and an exp element whose text is the expression exactly as it arrived
     * in the request.
     */
    protected String ConvertToFreeFormSQLTaskManipulation(String exp)
	throws TaskException{
        XMLBuilder builder = new XMLBuilder();
                    builder.addChild("vss");
                    builder.addChild("vpr");
                    builder.addAttribute("vdx","");
                    builder.addChild("report_manipulations");
                    builder.addChild("report_manipulation");
                    builder.addChild("report_manipulation_method");
                    builder.addRawText("108");
                    builder.closeElement();
                    
                    builder.addChild("exp");
                    builder.addRawText(exp);
                    builder.closeElement();
                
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
