/*
 * Writes the current user's privilege XML, taken from the factory of the session named by the
 * session-state parameter, straight into the markup output. A WebObjectsException while fetching
 * it is rethrown as a TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * This task returns user privileges XML string.
 */
public class GetUserPrivilegeXmlTask extends AbstractBaseTask {
	
    /**
     * The task description.
     */
    private static String TASK_DESC = "This task returns user privileges XML string.";

	/**
	 * Constructs a new <code>GetUserPrivilegeXmlTask</code>.
	 */
	public GetUserPrivilegeXmlTask() {
		super( TASK_DESC );
        // The session-state parameter is registered as optional.
        addSessionStateParam(false, null);
	}

	// methods
	/**
	 * @see com.ralrerix.web.tasks.GenericTask#processRequest(TaskRequestContext, MarkupOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext requestContext, MarkupOutput output) throws TaskException {
		checkForRequiredParameters(requestContext.getRequestKeys());
        
        WebIServerSession webIServerSession = requestContext.getWebIServerSession( 
                sessionStateParam.getName(), null);
		try {
			output.append(webIServerSession.getFactory().getUserPrivilegeXml());
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}
	}
}
