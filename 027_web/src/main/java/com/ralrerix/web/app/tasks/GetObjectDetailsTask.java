/*
 * Loads one metadata object through the server session's object source, identified by a required
 * object ID and a numeric object type. It writes a small XML fragment holding the object's ID and
 * a rendered path element. Parsing and lookup problems become TaskInternalException with code 0
 * and a message quoting the input. A missing session is reported as a malformed request.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.utils.ObjectPathHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * 
 * A class represents the task of getting detailed infomation of object.
 * {@link AppTaskRequestContext}
 */
public class GetObjectDetailsTask extends AbstractAppTask {

	/*
	 * Task parameters.
	 */
	private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
	private final TaskParameterMetadata objectTypeParam;

	public GetObjectDetailsTask() {
		super("This task loads the objects' detailed infomation.");

		addSessionStateParam(true, null);

		// Add the object ID and object type parameters.
		this.objectIDParam = addParameterMetadata("objectID", "The object ID.", true, null);
		this.objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "The object type.", true, null);
	}
	
	/**
	 * Processes the GetObjectDetailsTask request.
	 * 
	 * @param context This task request context.
	 * @param output This output of this task.
	 * 
	 * @throws TaskRequestMalformedException
	 * @throws TaskInternalException 
	 */
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		// The cast requires the caller to supply an AppTaskRequestContext; its application context
		// is needed later to render the object path.
		AppTaskRequestContext appRequestContext = (AppTaskRequestContext) context;
		RequestKeys keys = appRequestContext.getRequestKeys();
		checkForRequiredParameters(keys);
		
		WebIServerSession sess = appRequestContext.getWebIServerSession(
				"sessionState", null);

		if (sess == null) {
			throw new TaskRequestMalformedException(
					"Unable to obtain I-Server session.");
		}
		
		String objectID = this.objectIDParam.getValue(keys);
		int objectType;
		try {
			// The type arrives as text and must parse as a decimal int; for example "abc" produces
			// the message Invalid object type value: "abc".
			objectType = Integer.parseInt(objectTypeParam.getValue(keys));
		} catch (NumberFormatException e) {
			throw new TaskInternalException(0, String.format("Invalid object type value: \"%s\".", objectTypeParam.getValue(keys)));
		}
		
		WebObjectsFactory factory = sess.getFactory();
		WebObjectInfo objectInfo = null;
		try {
			objectInfo = factory.getObjectSource().getObject(objectID, objectType);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		} catch (IllegalArgumentException e) {
			// The message echoes both inputs, with the type shown as the already parsed number.
			throw new TaskInternalException(0, String.format("The inputted parameter is not correct: objectID=\"%s\", objectType=\"%s\".", objectID, objectType));
		}

		MarkupOutput markupOutput = output.getPrimaryContent(true);

		// The fragment is an oi element with an id attribute and a nested path element; closeAll
		// closes both before the builder is appended to the output.
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("oi");
		
		xml.addAttribute("id", objectInfo.getID());
		
		xml.addChild("path");
		try {
			ObjectPathHelper.renderObjectPath(xml, objectInfo, appRequestContext.getAppContext());
		} catch (WebObjectsException e) {
		}
		xml.closeAll();

		markupOutput.append(xml);
	}
}
