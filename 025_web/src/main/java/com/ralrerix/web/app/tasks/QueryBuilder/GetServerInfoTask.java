/*
 * Sends a get_platform_info XML command to the server over the caller's session and hands the XML
 * reply to the shared XML-to-JSON converter, which fills the task output. processRequest validates
 * the request and obtains the session ID. GetServerInfoCommand wraps the command in the
 * st/sst/st/cmd envelope from basicXMLBbuilder and posts it. A null reply leaves the output
 * untouched.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetServerInfoTask extends AbstractAppTask { 
    
     
    public GetServerInfoTask()
    {
        this("This task gets the IServer information e.g. windows/linux.");
    }
    
    protected GetServerInfoTask (String description) { 
        super(description);
        // Registers the session-state parameter; processRequest reads it back under the key
        // "sessionState".
        addSessionStateParam(false, null);
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException { 
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        // The session is looked up under the same "sessionState" key the constructor registered.
        WebIServerSession session = (WebIServerSession)context.getWebIServerSession("sessionState", null);
        
        String result = null;
        try { 
            String sessionID = session.getSessionID(false);  
            // A WebObjectsException from the session lookup becomes a TaskException. Transport
            // errors are wrapped inside GetServerInfoCommand instead.
            result = GetServerInfoCommand(sessionID); 
        } catch(WebObjectsException e) { 
            throw new TaskException(e);
        } 
        
        // The converter receives the raw server XML and writes the converted form into taskOutput
        // through the request context.
        if(result != null) { 
            XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, taskOutput, result);      
        }
    }
    
    protected String GetServerInfoCommand(String sessionID) throws TaskException {
        // The builder comes back still open inside the innermost cmd element, so get_platform_info
        // nests under cmd.
        XMLBuilder builder = basicXMLBbuilder(); 
        builder.addChild("get_platform_info");
        // The session ID is attached to the get_platform_info element while it is still the open
        // element, before closeAll seals the tree.
        XMLUtils.appendResolvedSessionId(sessionID, builder);
        // Closes every open element so toString yields a complete document rather than a fragment.
        builder.closeAll();
        
        String result = null;
        try {
            // The two fresh wrapper objects receive output values that are never read. Only the
            // returned XML string is used.
            result = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionID, null, 0L, new IntWrapper(), new StringWrapper());
        } catch(MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        
        return result;
    }
    
    /**
     * Builds the four-level envelope st > sst > st > cmd and leaves it open, so the caller adds
     * the actual command inside cmd.
     */
    private XMLBuilder basicXMLBbuilder()
    {
        XMLBuilder builder = new XMLBuilder();  
        builder.addChild("st"); 
        builder.addChild("sst");
        builder.addChild("st");
        builder.addChild("cmd");
        return builder;
    }
}
