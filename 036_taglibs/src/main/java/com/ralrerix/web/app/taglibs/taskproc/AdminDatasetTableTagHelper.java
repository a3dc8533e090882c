package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>AdminDatasetTableTagHelper is an abstract class which offer functions to render a table from dataset</p>
 * <p>It's an abstract class so please rewrite the function getDatasetTable()</p>
 * 
 */
public abstract class AdminDatasetTableTagHelper extends AdminContextTagHelper {
	
	/*
	 * the message should be displayed when the table is empty
	 */
	private String emptyMessage;
	
	/**
	 * Renders a paragraph holding the description of the task named by request key rKeyName. Task
	 * ids are matched ignoring case, and only the first match is rendered. Output is empty when
	 * the key is missing or empty, the iterator is null, or nothing matches.
	 */
	protected MarkupOutput getTaskDescription(String rKeyName) throws IOException {
		
		
		MarkupOutput reponse = WebBeanFactory.getInstance().newMarkupOutput();
		
		Iterator<Map.Entry<String, String>> taskIter = tpaContext.getTaskIdDescriptionsIterator(tpaContext.getTaskIdIterator());
		
		String task = tpaContext.getRequestKeys().getValue(rKeyName);

		if (StringUtils.isNotEmpty(task) && taskIter != null) {
			
			while(taskIter.hasNext()) {
			
				Map.Entry<String, String> taskId = taskIter.next();
				
				if (task.equalsIgnoreCase(taskId.getKey())) {

					Tag pTag = getTagsFactory().newTag("p");
					pTag.addTextChild(" <b>Description:</b> " + taskId.getValue());
					
					pTag.render(reponse);
					break;
				}
				
			}
		}

		return reponse;
	}
	
	@Override
	public MarkupOutput getContent() throws IOException{

		DatasetTable datasetTable = getDatasetTable();
		
		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
		
		// A null table renders nothing, not even the empty message. A table with zero rows renders
		// only the empty message, if one is set.
		if (datasetTable == null) {
			return markupOutput;
		}
		else if (datasetTable.getRowSize() == 0) {
			String emptyMsg = getEmptyDatasetMsg();
			if (emptyMsg != null) {
				markupOutput.appendHtml(emptyMsg);
			}
			return markupOutput;
		}

		// Only a table with at least one row reaches AdminTable.
		AdminTable adminTable = new AdminTable();
		adminTable.setDatasetTable(datasetTable);
		
		return adminTable.getContent();
		
	}
	
	/**
	 * To use AdminTable, datasetTable must be provided
	 * Please rewrite this function to provide the datasetTable
	 * @return A {@link DatasetTable} object which contains all information
	 */
	public abstract DatasetTable getDatasetTable();
	
	/**
	 * Get the message which should be displayed when the table is empty
	 * @return message
	 */
	public String getEmptyDatasetMsg() {
		return emptyMessage;
	}

	/**
	 * set the message which should be displayed when the table is empty
	 * @param emptyDatasetMsg_ message
	 */
	public void setEmptyDatasetMsg(String emptyDatasetMsg_) {
		emptyMessage = emptyDatasetMsg_;
	}

}
