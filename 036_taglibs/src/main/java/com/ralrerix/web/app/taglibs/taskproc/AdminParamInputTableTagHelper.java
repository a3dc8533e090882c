package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.io.IOException;

/**
 * <p>AdminParamInputTableTagHelper is a helper which provides functionality to render the parameter input table for {@link AdminParamInputTableTag}</p>
 * 
 */
public class AdminParamInputTableTagHelper extends AdminDatasetTableTagHelper{
	
	/**
	 * Holds the name of the request parameter carrying the selected task, not the task itself.
	 */
	private String selectedTaskParamName;
	
	/**
	 * <p>Provides a table which contains information of the visible parameters of the task, with input fields for their values.</p>
	 * <p>The selected task is stored in a request parameter, e.g. taskName, and the request parameter name is specified in selectedTaskParamName</p>
	 * @see DatasetTable
	 * @see AdminTable
	 */
	@Override
	public DatasetTable getDatasetTable(){
		
		String selectedTask = getSelectedTask();
		
		DatasetTable parameterInfoTbl = null;
		
		// With no selected task the table is null, so only the description is rendered.
		if (selectedTask != null && !selectedTask.equals("")){
		
			parameterInfoTbl = new DatasetTable();
					
			DatasetTable.DatasetColumn parameterNameColumn = parameterInfoTbl.addColumn("Name");
			DatasetTable.DatasetColumn parameterRequiredColumn = parameterInfoTbl.addColumn("Required?");
			DatasetTable.DatasetColumn parameterValueColumn = parameterInfoTbl.addColumn("Value");
			DatasetTable.DatasetColumn parameterIncludeColumn = parameterInfoTbl.addColumn("Include?");
			DatasetTable.DatasetColumn parameterDefaultValueColumn = parameterInfoTbl.addColumn("Default Value");

			parameterRequiredColumn.setAlign("center");
			parameterIncludeColumn.setAlign("center");
			
			// A TaskException keeps whatever rows were added so far. If it occurs before any row,
			// the empty message is shown.
			try {
				Task task = tpaContext.getTaskFactory().newTask(selectedTask);
				task.init(tpaContext.getContainerServices());

				TaskMetadata metadata = task.getMetadata();
				if (metadata != null) {
					
				    for(int i = 0 ; i < metadata.getParameterCount(); i ++) {
				        TaskParameterMetadata md = metadata.getParameterMetadata(i);
				        // Parameters marked hidden get no row and no input fields.
				        if (!md.isHidden()) {
					        String name = md.getName();
					        String required = md.isRequired()?"Yes":"No";
					        // The input is prefilled from the request key with the same name as
					        // the parameter, so a resubmitted form keeps its values.
					        String value = tpaContext.getRequestKeys().getValue(name);
					        String defaultValue = md.getDefaultValue();
					        if (value == null) value = "";
					        if (defaultValue == null) defaultValue = "";
					        
					        // The checkbox for parameter "x" is named "chk_x". It is checked
					        // whenever that key is present in the request, whatever its value.
					        String checkBoxName = "chk_" + name;
					        String checkBoxValue = tpaContext.getRequestKeys().getValue(checkBoxName);

				        	String checkedString = "";
					        if (checkBoxValue != null) {
					        	checkedString = " checked";
					        }
	
							MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
							markupOutput.append("<input type=\"text\" name=\"");
							markupOutput.append(name);
							markupOutput.append("\" size=\"50\" value=\"");
							markupOutput.appendHtml(value);
							markupOutput.append("\">");
					        
					        String valueStr = markupOutput.getCopyAsString();
					        StringBuilder checkBoxText = new StringBuilder("<input type=\"checkbox\" ");
					        checkBoxText.append("name=\"").append(checkBoxName).append("\"").append(checkedString).append(">");
	
					        // Cell indexes follow the addColumn order: 0 Name, 1 Required?, 2
					        // Value, 3 Include?, 4 Default Value. Cells 2 and 3 hold input markup.
					        DatasetTable.DatasetRow row = parameterInfoTbl.addRow();
					        
					        row.addColIndexValue(0, name);
					        row.addColIndexValue(1, required);
					        row.addColIndexValue(2, valueStr);
					        row.addColIndexValue(3, checkBoxText.toString());
					        row.addColIndexValue(4, defaultValue);
				        }
				    }
					
					// Rows are ordered by the Required? column, not by name.
					parameterRequiredColumn.sort(false, false);
				}
			}
			catch (TaskException e) {
				//the table is returned with the rows added so far
			}
		}
		
		return parameterInfoTbl;
	}
	
	/**
	 * get the markup information for the JSP performs
	 * @return markup for the JSP
	 * @throws IOException throws when the system failed to write out markup
	 */
	@Override
	public MarkupOutput getContent() throws IOException {

		// The task description comes first, then the table or the empty message.
		MarkupOutput reponse = getTaskDescription(selectedTaskParamName);
		reponse.append(super.getContent());
		
		return reponse;
	}

	/**
	 * get the task name from request parameter which specified by parameter selectedTaskParamName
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
