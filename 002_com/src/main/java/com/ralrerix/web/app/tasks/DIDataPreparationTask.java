/*
 * Sends a data-preparation command for chosen tables of an existing report instance directly to
 * the server session, then echoes the message ID back as the response body. processRequest checks
 * the required msgid and tables parameters, splits the comma-separated table list and takes the
 * session from the sessionState parameter. getDIDataPreparationTaskXML then builds a nested
 * command holding the session ID, the message ID and one tb element per table. sendXMLCommand
 * delivers that command with the task's request timeout. Failures from either the session lookup
 * or the send are rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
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

/**
 * This task is used to prepare the data for multiple tables in the EMMA cube
 */
public class DIDataPreparationTask extends DIAbstractAppTask {

    private static final String TASK_DESC = "This task prepares the data for multiple tables in the EMMA cube";

    // parameters name
    public static final String PARAM_MSG_ID = "msgid";
    public static final String PARAM_TABLES = "tables"; // id1, id2, id3, id4
    
    // parameters
    protected TaskParameterMetadata msgidTaskParam;
    protected TaskParameterMetadata tablesTaskParam;

    public DIDataPreparationTask(){
        this(TASK_DESC);
    }

    public DIDataPreparationTask(String name){
        super(name);
        addSessionStateParam(false, null);        
        
        msgidTaskParam = addParameterMetadata(PARAM_MSG_ID,
                "the messageid of the emma cube report instance",
                true, null, "guid", null);
        
        tablesTaskParam = addParameterMetadata(PARAM_TABLES,
                "the table ids in the emma cube report instance",
                true, null, "string", null);        
    }
    
    @Override
	public void processRequest(TaskRequestContext reqCtx, TaskOutput taskOut) throws TaskException {
    	RequestKeys reqKeys = reqCtx.getRequestKeys();
    	checkForRequiredParameters(reqKeys);
    	
    	String msgid = msgidTaskParam.getValue(reqKeys);
        // Table IDs arrive as one comma-separated string; for "A,B" the loop in
        // getDIDataPreparationTaskXML emits two tb elements, in that order.
        String[] tablesArray = StringUtils.split(tablesTaskParam.getValue(reqKeys), ",");        
        WebIServerSession wsess = reqCtx.getWebIServerSession("sessionState", null);
        	
        try {
					String sessionid = wsess.getSessionID(false);
					// The IntWrapper and StringWrapper are fresh out-holders whose contents are
					// never read here, so success is judged only by the call not throwing.
					DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(getDIDataPreparationTaskXML(msgid, sessionid, tablesArray), sessionid, null, 0L, getRequestTimeout(), new IntWrapper(), new StringWrapper());
					
					// The response is the same msgid that came in, not an ID produced by the
					// server.
					taskOut.getPrimaryContent(true).append(msgid);
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }        
    }

    private String getDIDataPreparationTaskXML(String msgid, String sessionID, String[] tables) throws TaskException {
        XMLBuilder xmlBuilder = new XMLBuilder();
        // open st tag
        xmlBuilder.addChild("st");
        xmlBuilder.addChild("sst");
        
        xmlBuilder.addChild("st");
        xmlBuilder.addChild("cmd");
        xmlBuilder.addChild("stdp");
        // Only the first 32 characters of the session ID are sent; an ID shorter than that makes
        // substring throw StringIndexOutOfBoundsException, which is not converted to a
        // TaskException.
        xmlBuilder.addAttribute("sid", sessionID.substring(0, 32));
        xmlBuilder.addAttribute("mid", msgid);
        xmlBuilder.addAttribute("os", 0);
        
        xmlBuilder.addChild("extendable_parameter");
        
        // tables to prepare
        xmlBuilder.addChild("ts");
        for(int i = 0; i < tables.length; i++)
        {
            xmlBuilder.addChild("tb");
            xmlBuilder.addAttribute("did", tables[i]);
            xmlBuilder.addAttribute("os", 0);
            xmlBuilder.closeElement();  	
        }
        
        xmlBuilder.closeAll(); // close everything and eventually return string representation of complete XML tree
        return xmlBuilder.toString();    	
    }
    
}
