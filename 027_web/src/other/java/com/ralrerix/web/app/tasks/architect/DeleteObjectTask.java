/*
 * Deletes one metadata object, named by the objectid and objecttype request values, through the
 * session's object source. An empty objectid skips the delete and leaves the output untouched, and
 * a failed delete surfaces as TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DeleteObjectTask extends AbstractAppTask{
    public static final String PARAM_OBJECTID = "objectid";
    public static final String PARAM_OBJECTTYPE = "objecttype";
    protected TaskParameterMetadata objectIDTaskParam;
	protected TaskParameterMetadata objectTypeTaskParam;

	public DeleteObjectTask() {
		super("This task saves the object from the metadata");
		addSessionStateParam(true, null);
		objectIDTaskParam = addParameterMetadata(PARAM_OBJECTID, "The object id to be deleted", true, null);
		objectTypeTaskParam = addParameterMetadata(PARAM_OBJECTTYPE, "The object type to be deleted", true, null);

	}
	
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		AppTaskRequestContext ctx=(AppTaskRequestContext)context;
		RequestKeys rkeys = context.getRequestKeys();
		WebObjectSource wos = ctx.getWebIServerSession("sessionState", null).getFactory().getObjectSource();
		String oid;
    	int objecttype;
		oid = objectIDTaskParam.getValue(rkeys);
		// The type is read as an integer before the id check, so it is parsed even when no delete
		// follows.
		objecttype = objectTypeTaskParam.getIntValue(rkeys);
		if(! StringUtils.isEmpty(oid) )
		{

			try {
				wos.deleteObject(oid, objecttype);
			} catch (WebObjectsException exp) {
				throw new TaskException(exp);
			}
	    	// Reached only after a successful delete; the empty append adds no text, so the task
	    	// returns no data about the deleted object.
	    	output.getPrimaryContent(true).append("");
		}
	}
	
}
