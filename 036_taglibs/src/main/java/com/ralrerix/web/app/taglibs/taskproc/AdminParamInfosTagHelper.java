package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.io.IOException;

/**
 * 
 * AdminParamInfosTagHelper is a helper which provide functionality to display parameter information of task
 * 
 */
public class AdminParamInfosTagHelper extends AdminDatasetTableTagHelper {
	
	/**
	 * Holds the name of the request parameter that carries the selected task, not the task itself.
	 */
	private String selectedTaskParamName;
	
	@Override
	public DatasetTable getDatasetTable() {
		
		String selectedTask = getSelectedTask();
		
		DatasetTable parameterInfoTbl = null;
		
		// With no selected task the table is null, so getContent shows only the description, with
		// no empty message.
		if (selectedTask != null && !selectedTask.equals("")) {
			
			parameterInfoTbl = new DatasetTable();
					
			DatasetTable.DatasetColumn parameterNameColumn = parameterInfoTbl.addColumn("Name");
			DatasetTable.DatasetColumn parameterRequiredColumn = parameterInfoTbl.addColumn("Required?");
			DatasetTable.DatasetColumn parameterDescrColumn = parameterInfoTbl.addColumn("Description");
			DatasetTable.DatasetColumn parameterDefaultValueColumn = parameterInfoTbl.addColumn("Default Value");

			parameterRequiredColumn.setAlign("center");
			
			// A TaskException keeps whatever rows were added so far. If it occurs before the first
			// row, the empty message is shown.
			try {
				Task task = tpaContext.getTaskFactory().newTask(selectedTask);
				// The task is created and initialised only to read its metadata.
				task.init(tpaContext.getContainerServices());

				TaskMetadata metadata = task.getMetadata();
				if (metadata != null) {
					
				    for(int i = 0 ; i < metadata.getParameterCount(); i ++) {
				        TaskParameterMetadata parameterMD = metadata.getParameterMetadata(i);
				        
				        String parameterName = parameterMD.getName();
				        String parameterRequired = parameterMD.isRequired()?"Yes":"No";
				        String parameterDefaultValue = parameterMD.getDefaultValue();
				        // Missing defaults and descriptions become empty cells rather than nulls.
				        if (parameterDefaultValue == null) parameterDefaultValue = "";
				        String parameterDescription = parameterMD.getDescription();
				        if (parameterDescription == null) parameterDescription = "";
			
				        DatasetTable.DatasetRow row = parameterInfoTbl.addRow();
				        
				        row.addColIndexValue(0, parameterName);
				        row.addColIndexValue(1, parameterRequired);
				        row.addColIndexValue(2, parameterDescription);
				        row.addColIndexValue(3, parameterDefaultValue);
				    }
					
					// Rows are ordered by parameter name.
					parameterNameColumn.sort(true, true);
				}
			}
			catch (TaskException e) {
				//the table is returned with the rows added so far
			}
		}
		
		return parameterInfoTbl;
	}
	
	@Override
	public MarkupOutput getContent() throws IOException {

		// The task description comes first, then the table or the empty message.
		MarkupOutput reponse = getTaskDescription(selectedTaskParamName);
		reponse.append(super.getContent());
		
		return reponse;
	}	

	/**
	 * get the task name from request parameter which specified by parameter task of the tag
	 * @return name of task
	 */
	public String getSelectedTask() {
		return tpaContext.getRequestKeys().getValue(selectedTaskParamName);
	}
	
	/**
	 * set the name of request parameter which used to specify the task
	 * @param selectedTaskParamName_ name of request parameter
	 */
	public void setSelectedTaskParamName(String selectedTaskParamName_) {
		selectedTaskParamName = selectedTaskParamName_;
	}
}
