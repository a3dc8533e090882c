package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskMetadata;

import java.io.IOException;

/**
 * Generates the URL required to invoke the task processor to execute the currently selected task.
 * The context for determining the task, task environment parameters, and task parametere values
 * is obtained from the request keys collected by the last call for parameter metadata.
 * The URL contains the task ID, task environment parameters (indicator and qualfiers), and
 * each of the task parameters without which the task cannot be invoked.
 */
public class AdminTaskURLTagHelper extends AdminContextTagHelper {

	private String selectedTaskParamName;
	private boolean htmlEncode = false;
	private boolean includeBaseURL = false;
	private String selectedTaskEnvParamName;
	private String selectedTaskContentTypeParamName; 


	/**
	 * Get the selected task info.
	 */
	public MarkupOutput getContent() throws IOException
	{
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		//Build the task URL
		String selectedTaskId = getSelectedTask();
		// A missing task or environment yields empty output rather than a partial URL.
		if (selectedTaskId == null || selectedTaskId.equals("")) {
			return output;
		}
		String selectedTaskEnv = getSelectedTaskEnv();
		if (selectedTaskEnv == null || selectedTaskEnv.equals("")) {
			return output;
		}
		String taskProcessorURL = tpaContext.getExecutorBaseURL();

		// This is the only failure that produces visible text.
		if (taskProcessorURL == null || taskProcessorURL.equals("")) {
			output.append("No available task processor to invoke the selected task."); 
			return output;
		}
		String actionParams;
		Task task = null;
		String value, checkboxValue;
		TaskMetadata metadata;

		try
		{
			task = tpaContext.getTaskFactory().newTask(selectedTaskId);
			task.init(tpaContext.getContainerServices());

			StringBuffer paramsBuf = new StringBuffer();
			paramsBuf.append(taskProcessorURL);
			paramsBuf.append("?");
			paramsBuf.append("taskId");
			paramsBuf.append("=");
			// Every value is URL-encoded as UTF-8; parameter names are appended as they stand.
			paramsBuf.append(WebURLEncoder.encode(selectedTaskId, "UTF-8"));
			paramsBuf.append("&");
			paramsBuf.append("taskEnv");
			paramsBuf.append("=");
			paramsBuf.append(WebURLEncoder.encode(selectedTaskEnv, "UTF-8"));
			String selectedTaskContentType = getSelectedTaskContentType();
			if (selectedTaskContentType != null && !selectedTaskContentType.equals("")) {
				paramsBuf.append("&");
				paramsBuf.append("taskContentType");
				paramsBuf.append("=");
				paramsBuf.append(WebURLEncoder.encode(selectedTaskContentType, "UTF-8"));
			}

			metadata = task.getMetadata();
			if(metadata != null)
			{
				for(int i = 0; i < metadata.getParameterCount(); i++)
				{
					String key = metadata.getParameterMetadata(i).getName();
					value = tpaContext.getRequestKeys().getValue(key);
					// A parameter with no value is still sent, as an empty value, when its
					// checkbox is present.
					if( value == null) {
						value = "";
					}
					//we need to know if the checkbox is selected or not
					String checkboxKey = "chk_" + key;
					// Parameters are included only when a "chk_" key for them exists in the
					// request keys, whatever its value; an unchecked box sends no key at all.
					checkboxValue = tpaContext.getRequestKeys().getValue(checkboxKey);
					if(checkboxValue != null )
					{
						paramsBuf.append("&");
						paramsBuf.append(key);
						paramsBuf.append("=");
						paramsBuf.append(WebURLEncoder.encode(value, "UTF-8"));
					}
				}
				// Nothing is written when the metadata is null, not even the base path.
				if (includeBaseURL) {
					output.appendHtml(tpaContext.getApplicationPath());
				}
				actionParams = paramsBuf.toString();
				if(htmlEncode)
				{
					// When htmlEncode is true the URL is appended through appendHtml, otherwise
					// through append.
					output.appendHtml(actionParams);
				}
				else
				{
					output.append(actionParams);
				}
			}
		}
		catch(TaskException e)
		{
		}

		return output;
	}

	public void setSelectedTaskParamName(String selectedTaskParamName)
	{
		this.selectedTaskParamName = selectedTaskParamName;
	}

	public String getSelectedTask()
	{
		return tpaContext.getRequestKeys().getValue(selectedTaskParamName);
	}

	public void setSelectedTaskEnvParamName(String selectedTaskEnvParamName)
	{
		this.selectedTaskEnvParamName = selectedTaskEnvParamName;
	}

	public void setSelectedTaskContentTypeParamName(String selectedTaskContentTypeParamName)
	{
		this.selectedTaskContentTypeParamName = selectedTaskContentTypeParamName;
	}

	public String getSelectedTaskEnv()
	{
		return tpaContext.getRequestKeys().getValue(selectedTaskEnvParamName);
	}

	public String getSelectedTaskContentType()
	{
		return tpaContext.getRequestKeys().getValue(selectedTaskContentTypeParamName);
	}

	public void setHtmlEncode(boolean htmlEncode)
	{
		this.htmlEncode = htmlEncode;
	}

	public void setBaseURL(boolean includeBaseURL)
	{
		this.includeBaseURL = includeBaseURL;
	}

}
