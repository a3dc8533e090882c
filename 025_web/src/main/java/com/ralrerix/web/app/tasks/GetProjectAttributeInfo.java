/*
 * Returns the form information, including compound forms, for the attribute named by the id
 * parameter. The id is required and the session state is optional. The constructor registers both
 * parameters, and processRequest checks them before running GetProjectAttributeInfoHandler with
 * the session's object factory. The handler's XML result goes through the shared XML-to-JSON
 * converter into the task output. When the XML is null or empty, output is left untouched.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.GetProjectAttributeInfoHandler;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/*
 * uses handler instead of transaction blocks
 */
public class GetProjectAttributeInfo extends DIAbstractAppTask
{
    private static final String TASK_DESC = "Task to get attribute forms include compound form information";
    private static final String PARAM_ID = "id";
    protected TaskParameterMetadata IDTaskParam;    
    public GetProjectAttributeInfo(String desc)
    {
        super(desc);
        
        addSessionStateParam(false, null);
        // Marked required with type guid, so checkForRequiredParameters throws when id is absent
        // from the request.
        IDTaskParam = addParameterMetadata(PARAM_ID, "attribute ID", true, null, "guid", null);  

    }
    
    public GetProjectAttributeInfo()
    {
        this(TASK_DESC);
    }
    
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
    {
        final RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);  
        
        WebIServerSession session = context.getWebIServerSession( "sessionState", null);
        final WebObjectsFactory factory = session.getFactory();
        final String objectID = requestKeys.getValue(PARAM_ID);
        
        // The handler call is wrapped in a HandlerCall so HandlerTaskUtils.execute runs it;
        // factory and objectID are final so the anonymous class can capture them.
        String attrInfoXml = (String) HandlerTaskUtils.execute(new HandlerCall<String>()
            {
                @Override
                public String execute() throws HandlerException, TaskException
                {
                    return GetProjectAttributeInfoHandler.process(factory, objectID);
                }
            });
        
        // Nothing is written for a null or empty result, and no error is raised.
        if (StringUtils.isNotEmpty(attrInfoXml))
        {
            // convert xml to json and add it to output object
            XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, attrInfoXml);
        }
    }
}
