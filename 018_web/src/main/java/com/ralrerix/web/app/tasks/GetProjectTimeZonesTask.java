/*
 * Turns the children of a browsed folder into a JSON array and appends it to the task's primary
 * output. Each element holds the child's id under "did" and its name under "n". When the folder
 * has no children, nothing is written.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;

public class GetProjectTimeZonesTask extends FolderBrowseTask {
	protected void serializeResult(BeanTaskRequestContext context, TaskOutput output) throws TaskException {
		FolderBean webBean = (FolderBean)context.getWebBean();
		// An XML status of 4 is raised at once as a TaskException built from the bean's error
		// message and cause. This check sits outside the try, so the outer catch does not rewrap
		// it.
		if (webBean.getXMLStatus() == 4) {
			WebBeanError errorInfo = context.getWebBean().getErrorInfo();
			throw new TaskException(errorInfo.getErrorMessage(), errorInfo.getCause());
		}
		
		try {
			WebDisplayUnits childUnits = webBean.getFolderObject().getChildUnits();
			if (childUnits != null && !childUnits.isEmpty()) {
				try {
					JSONArray timezoneList = new JSONArray();
					for (int i = 0; i < childUnits.size(); i++) {
						WebObjectInfo objectInfo = (WebObjectInfo)childUnits.get(i);						
						JSONObject timezoneData = new JSONObject();
						timezoneData.put("did", objectInfo.getID());
						timezoneData.put("n", objectInfo.getName());
						timezoneList.put(timezoneData);
					}
					
					output.getPrimaryContent(true).append(timezoneList);
				} catch (Exception e) {
					throw new TaskInternalException(
							500, "GetProjectTimeZones task failed because of an error");
				}
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}
}
