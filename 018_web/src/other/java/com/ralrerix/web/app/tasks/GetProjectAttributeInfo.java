/*
 * Looks up an attribute by its required "id" parameter. It runs GetProjectAttributeInfoHandler
 * with the session's object factory to get XML, then converts that XML into the task output.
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

public class GetProjectAttributeInfo extends DIAbstractAppTask {
	private static final String TASK_DESC = "Task to get attribute forms include compound form information";
	private static final String PARAM_ID = "id";
	protected TaskParameterMetadata IDTaskParam;

	public GetProjectAttributeInfo(){
		this(TASK_DESC);		
	}
	
	public GetProjectAttributeInfo(String taskDesc) {
		super(taskDesc);
		addSessionStateParam(false, null);
		// The id parameter is required and typed as a guid, so checkForRequiredParameters rejects
		// any request without it.
		IDTaskParam = addParameterMetadata(PARAM_ID, "attribute ID", true, null, "guid", null);		
	}		
	
	@Override
	public void processRequest(final TaskRequestContext context, TaskOutput output) throws TaskException {
		final RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		// The session is resolved from the "sessionState" parameter registered in the constructor.
		final WebIServerSession session = context.getWebIServerSession("sessionState", null);
		final WebObjectsFactory factory = session.getFactory();
		final String objectID = IDTaskParam.getValue(requestKeys);
		// HandlerTaskUtils.execute runs the handler call. The anonymous class captures the factory
		// and the id as final locals.
		String xml = (String)HandlerTaskUtils.execute(new HandlerCall<String>() { //retrieve attribute info XML
			public String execute() throws HandlerException, TaskException {
				return GetProjectAttributeInfoHandler.process(factory, objectID);
			}
		});
		// A null or empty result writes nothing, leaving the output untouched.
		if (StringUtils.isNotEmpty(xml)) {
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
		}
	}
}
