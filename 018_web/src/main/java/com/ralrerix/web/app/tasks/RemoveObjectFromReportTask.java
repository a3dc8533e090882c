/*
 * Removes one object from the working set of a report instance. The constructor declares an
 * optional session state parameter, a required message ID and a required object ID. processRequest
 * checks that the required parameters are present and finds the report instance by message ID
 * through the session's factory. It then fetches the object by ID and removes it from that
 * instance's working set.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class RemoveObjectFromReportTask extends AbstractAppTask {
	private TaskParameterMetadata metricIDParam;

	public RemoveObjectFromReportTask() {
		super("Remove an object from a report instance's working set");
		addSessionStateParam(false, null);
		addMessageIDParam(true, null);
		// Required; processRequest reads it as the ID of the unit to remove.
		this.objectIDParam = addParameterMetadata("objectID", "The object ID that corresponds to a metric or an attribute in the workingset", true, null, "simplestring", null);
	}
	
	public void processRequest(TaskRequestContext context, TaskOutput response)
    throws TaskException {
		RequestKeys rk = context.getRequestKeys();
		checkForRequiredParameters(rk);
		try {
			String msgID = this.msgIDParam.getValue(rk);
			WebIServerSession session = context.getWebIServerSession(this.sessionStateParam.getName(), null);
			WebObjectsFactory factory = session.getFactory();
			WebReportInstance reportInstance = factory.getReportSource().getInstance(msgID);
			WebWorkingSet workingSet = reportInstance.getWorkingSet();
			WebObjectSource objectSource = factory.getObjectSource();
			String objectID = objectIDParam.getValue(rk);
			WebObjectInfo webObjectInfo = objectSource.getObject(objectID, 4);
			workingSet.removeUnit(webObjectInfo);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}
	}
}
