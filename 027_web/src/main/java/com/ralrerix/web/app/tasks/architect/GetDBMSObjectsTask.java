/*
 * Reuses GetDBMSTask to fetch the DBMS objects, then passes its XML reply through the converter
 * from XMLJSONFactory into this task's output; the only parameter is the required session state.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.GetDBMSTask;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetDBMSObjectsTask extends AbstractAppTask {
	
	public GetDBMSObjectsTask() {
		super("This task searches for all the DBMS objects available in the session object");
	    addSessionStateParam(true, null);		
	}
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		GetDBMSTask dbmsgr = new GetDBMSTask();
		// The inner task writes into this scratch buffer instead of the real output, so its XML
		// can be read back as a string and converted.
		MarkupOutput tmpmo = WebBeanFactory.getInstance().newMarkupOutput();
		dbmsgr.processRequest(context, tmpmo);
		String xmltmp= tmpmo.getCopyAsString();
		XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xmltmp);

	}
}
