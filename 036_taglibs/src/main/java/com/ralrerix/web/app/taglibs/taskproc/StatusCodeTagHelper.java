/*
 * Renders a task processor's status code for a tag, in a mode picked by attrName (set through
 * setAttrName). With no context it emits 200; with no name it emits the bare code; with
 * "HTTP_HEADER" it sets the response status and task headers through container services and emits
 * nothing; any other name yields name="code".
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

public class StatusCodeTagHelper extends ResponseContextTagHelper {

	public static final String HEADER_NAME_TASK = "X-MSTR";
	public static final String HEADER_NAME_TASK_FAILURE_MSG = "X-MSTR-TaskFailureMsg";
	public static final String HEADER_NAME_TASK_ERROR_CODE = "X-MSTR-TaskErrorCode";

	private String attrName;

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.StatusCodeTagHelper";

	@Override
	public MarkupOutput getContent() throws IOException {
		final String METHOD_NAME = "getContent";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		
		// No task context means there is no result to report, so the literal 200 is emitted.
		if (tprContext == null){
			output.append(Integer.valueOf(200));
			return output;
		}
		
		int statusCode = tprContext.getStatusCode();
		// A null or empty name leaves the code unwrapped, e.g. 404 is emitted as 404.
		if (attrName == null || attrName.equals("")) {
		} else if (attrName.equals("HTTP_HEADER")) {
			// Header=X-MSTR
			// SET the status code here
        	ContainerServices containerServices = tprContext.getContainerServices();
        	containerServices.setStatusCode(statusCode);
			containerServices.setHeaderValue(HEADER_NAME_TASK, "1");

			// Set the task failure description as header
			if (statusCode != 200) {
				String taskFailureMsg = tprContext.getErrorMessage();
				// Encode the error message in mime format
				if (!StringUtils.isEmpty(taskFailureMsg) && !StringUtils.hasAsciiChars(taskFailureMsg)) {
					taskFailureMsg = HTTPHelper.mimeEncode(taskFailureMsg);
				}
				// Remove the line breaks and trim it to 3000 characters
				taskFailureMsg = taskFailureMsg.replace("\n", "").replace("\r",
						"");
				// The limit is checked after line breaks are removed, so a 3005-character message
				// keeps its first 3000 characters.
				if (StringUtils.isNotEmpty(taskFailureMsg)
						&& taskFailureMsg.length() > 3000) {
					taskFailureMsg = taskFailureMsg.substring(0, 3000);
				}

				containerServices.setHeaderValue(HEADER_NAME_TASK_FAILURE_MSG,
						taskFailureMsg);
				
				// The error-code header is added only when the context reports one.
				if (tprContext.hasTaskErrorCode())
					containerServices.setHeaderValue(HEADER_NAME_TASK_ERROR_CODE, 
							String.valueOf(tprContext.getTaskErrorCode()));
			}

			// The output is empty here; the status travels in the response instead.
			return output;
		} else {
			// For name "status" and code 500 this builds status="500", with the closing quote
			// added after the code.
			output.appendHtml(attrName);
			output.append("=");
			output.append("\"");
		}

		output.append(Integer.valueOf(statusCode));

		if (attrName == null || attrName.equals("")) {
		} else {
			output.append("\"");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, output);
		}
		return output;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
}
