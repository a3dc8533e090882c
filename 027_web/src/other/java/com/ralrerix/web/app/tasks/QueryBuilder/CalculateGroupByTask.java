/*
 * Sends a report instance a manipulation with method code 105, optionally naming a position index.
 * processRequest looks up the instance by message ID, gets its manipulator, builds the XML with
 * CalculateGroupByTaskManipulation and applies it. It sets no execution or result flags, keeps
 * nothing from the instance applyChanges returns and writes no output block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class CalculateGroupByTask extends AbstractAppTask
{
    /**
     * Request parameter "param_index": position index
     */
	public static final String PARAM_INDEX = "param_index";

    /**
	 * Request parameter "param_messageid": Report Instance message ID
	 */
	public static final String PARAM_MESSAGE_ID = "param_messageid";

	public static final String XML_INDEX = "qi";
	 	
	protected TaskParameterMetadata indexIDTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;

	public CalculateGroupByTask()
	{
	  this("This task manipulates a report instance");
	}

	protected CalculateGroupByTask(String s)
	{
		super(s);
        addSessionStateParam(true, null);
        // Only the message ID is required; param_index may be absent.
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Position index", false, null);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output)
		throws TaskException
    {
		RequestKeys inputKeys = context.getRequestKeys();
		checkForRequiredParameters(inputKeys);
		WebIServerSession iserverSession = context.getWebIServerSession("sessionState", null);
		WebReportSource reportSrc = iserverSession.getFactory().getReportSource();
		WebReportInstance inst = null;
		WebReportManipulation manipulator = null;
		
		String index = indexIDTaskParam.getValue(inputKeys);
        String messageID = messageIDTaskParam.getValue(inputKeys);
        String xta = null;
        
        try
        {
            // Lookup and manipulator errors are rethrown as TaskException before any XML is built.
            inst = reportSrc.getInstance(messageID);
        }
        catch(WebObjectsException e)
        {
            throw new TaskException(e);
        }
	
        try
		{ 
        	manipulator = inst.getReportManipulator();
        }
        catch(WebObjectsException e)
        {
            throw new TaskException(e);
        }
    
        if (inst!=null)
        {
        	xta = CalculateGroupByTaskManipulation( inst, index);
        }
        
        try
        {
            // The returned instance is not kept, and nothing here removes the inbox message for
            // messageID.
            manipulator.applyChanges(xta); 
        } 
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }
        catch (WebReportValidationException wrve)
        {
            throw new TaskException(wrve);
        }
	}

    /**
     * The root element is report_manipulation itself, with no vss wrapper and no accept flags.
     * Index 3 yields the method element followed by qi qindex="3".
     */
    protected String CalculateGroupByTaskManipulation(WebReportInstance inst, String index)
	throws TaskException
	{
	  XMLBuilder builder = new XMLBuilder();
                    builder.addChild("report_manipulation");

                    builder.addChild("report_manipulation_method");
                    builder.addRawText("105");
                    builder.closeElement();

                    // Only null is tested, so an empty index still writes qi with qindex="".
                    if (index!=null)
                    {
	                    builder.addChild( "qi" );
	                    builder.addAttribute( "qindex", index );
	                    builder.closeElement();
                    }
                    
                    builder.closeAll();
                 
	                return builder.toString();
	 }

}
