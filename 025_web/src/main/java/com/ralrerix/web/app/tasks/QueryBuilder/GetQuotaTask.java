/*
 * Asks the server for cube usage quota by sending one XML command that carries the session ID and
 * an option value, then converts the XML reply into the task's output. processRequest reads the
 * option and the session and calls GetQuotaCommand. GetQuotaCommand nests its command element
 * inside the wrapper that basicXMLBbuilder opens, sends it, and returns the raw reply.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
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

public class GetQuotaTask extends QBAbstractAppTask {
    private static final String PARAM_NAME_OPTION = "op";

    protected TaskParameterMetadata messageIDTaskParam;
    private TaskParameterMetadata optionParam;

    /**
     * Only this constructor registers the session-state and option parameters. Subclasses that
     * call the protected one must register their own.
     */
    public GetQuotaTask() {
        this("This task gets the quota for the cube usage.");
        addSessionStateParam(false, null);
  		optionParam = addParameterMetadata(PARAM_NAME_OPTION, "TOption flag to indicate which objects are required.", false, Integer.valueOf(3));
    }

    protected GetQuotaTask(String desc) {
        super(desc);
    }

    public void processRequest(TaskRequestContext ctx, TaskOutput to) throws TaskException {

        RequestKeys reqKeys = ctx.getRequestKeys();
        // This block of code checks to make sure all required parameters have been passed in.
        checkForRequiredParameters(reqKeys);
        //preprocess
        WebIServerSession iserverSession = ctx.getWebIServerSession("sessionState", null);
        // The option parameter is registered with a default of 3.
        Integer option = optionParam.getIntValue(reqKeys);

        // run
        String xml = null;
        try  {
        	// The session ID is fetched with false and passed both into the command body and to
        	// sendXMLCommand.
        	xml = GetQuotaCommand(option, iserverSession.getSessionID(false));
        } catch (WebObjectsException  ex) {
    		throw new TaskException(ex);
    	}
        //Convert the result to json string from xml
		if (xml != null ) {
  			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(ctx, to, xml);
		}	
    }
    
    /**
     * The gudici element goes inside the cmd element that the wrapper leaves open. It carries the
     * resolved session ID and the option as the os attribute. closeAll then closes every open
     * element before the text is sent with the task's request timeout.
     */
    protected String GetQuotaCommand(Integer option, String sessionId) throws TaskException {
        
 	   XMLBuilder builder = basicXMLBbuilder();
 	   builder.addChild("gudici");
 	   XMLUtils.appendResolvedSessionId(sessionId,builder);
 	   builder.addAttribute("os", option.intValue());
 	   builder.closeAll();           

 	   try {
 		   // The IntWrapper and StringWrapper are fresh and are never read afterwards; only the
 		   // returned string is used.
 		   return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionId, null,
                   0, getRequestTimeout(), new IntWrapper(), new StringWrapper());
        } 
 	   catch (MSTRWebAPIException ex) 
 	   {
 		   throw new TaskException(ex);
 	   }
    }
    
    /**
     * Opens st, sst, st and cmd and leaves all four open, so the caller's next child lands inside
     * cmd.
     */
    private XMLBuilder basicXMLBbuilder(){
 	   XMLBuilder builder = new XMLBuilder();
 	   builder.addChild("st");
 	   builder.addChild("sst");
 	   builder.addChild("st");
 	   builder.addChild("cmd");
 	   return builder;
    }
}
