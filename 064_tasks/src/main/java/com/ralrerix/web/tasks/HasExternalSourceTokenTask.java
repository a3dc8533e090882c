/*
 * Asks the server's object server for information about one external source, identified by a
 * source ID and a source type, using the session from the sessionState parameter. processRequest
 * checks the required parameters, reads both values and makes the call. The call's result is not
 * used and nothing is appended to the output, so the request reports only through exceptions.
 * Errors from either API reach the caller wrapped in a TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * The task is used to check whether the user has token to access specified external source.
 * 
 * The following parameters MUST be passed to this task:
 * sessionState	
 * sourceID
 * sourceType	
 */
public class HasExternalSourceTokenTask extends AbstractBaseTask {
    
    private static final String PARAM_NAME_SOURCE_ID = "sourceID";
    private static final String PARAM_NAME_SOURCE_TYPE = "sourceType";
    
    private TaskParameterMetadata sourceIDTaskParam;
    private TaskParameterMetadata sourceTypeTaskParam;
    
    public HasExternalSourceTokenTask() {
        super("The task checks whether token into for external source exists.");
        this.sourceIDTaskParam	 	 	 = addParameterMetadata(PARAM_NAME_SOURCE_ID,	 "Souece ID of external source that will be sent as \"srcid\" in XML command",    true, null);
        this.sourceTypeTaskParam	 	 = addParameterMetadata(PARAM_NAME_SOURCE_TYPE,	 "Source type of external source that will be sent as \"srct\" in XML command",    true, Integer.valueOf(0));
    }
    
    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput markupOuput)
        throws TaskException {
        
        RequestKeys requestKeys = context.getRequestKeys();
        // Runs before any value is read, so a missing sourceID or sourceType fails here and never
        // reaches the server.
        checkForRequiredParameters(requestKeys);
        
        String sourceID = this.sourceIDTaskParam.getValue(requestKeys);
        int sourceType = this.sourceTypeTaskParam.getIntValue(requestKeys);
        
        try {
            // The literal 6 is passed through as given, next to the session ID taken from the
            // sessionState session.
            DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                .getExternalSourceInfo(context.getWebIServerSession("sessionState", null).getSessionID(), 6, sourceID, sourceType);
        } catch (MSTRWebAPIException e) {
            throw new TaskInternalException(e);
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
    }
}
