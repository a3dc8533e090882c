/*
 * Renders the user procedure folder under WEB-INF as outline markup and appends it to the task's
 * primary content. It resolves the folder's real path through the FileLoader singleton and passes
 * that folder to the IPAWebCMOutlineJSBuilder singleton, with the flag set to true.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.ipa.IPAWebCMOutlineJSBuilder;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;

public class GetIPAWebCMUserProcedureTask extends AbstractAppTask {

	private static final String TASK_DESC = "This will get web command manager user procedure";

	public static final String USER_PROCEDURE = "WEB-INF/ipawebcmprocedures/User_Procedures";

	public GetIPAWebCMUserProcedureTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		IPAWebCMOutlineJSBuilder webCMJSBuilder = IPAWebCMOutlineJSBuilder.getInstance();
		// Get outline markup
		StringBuilder sb = new StringBuilder();

		// The path is relative to the web application, so FileLoader turns it into a file-system
		// path before a File can be built from it.
		String procedure_folder = FileLoader.getInstance().getRealPath(
				USER_PROCEDURE);
		File f = new File(procedure_folder);
		
		try {
			// The tree is built in full into the local buffer before anything is appended, so a
			// failure while building appends nothing. Any exception is rethrown as a TaskException
			// whose message is the exception's toString.
			webCMJSBuilder.buildTree(sb, f, true);
			output.getPrimaryContent(true).append(sb.toString());
		} catch (Exception e) {
			throw new TaskException(e.toString());
		}

	}

}
