package com.ralrerix.web.app.taglibs.taskproc;

import java.util.Iterator;
import java.util.Map;

public class AdminTaskInfosTagHelper extends AdminDatasetTableTagHelper
{

	/**
	 * Gets a DatasetTable representing the data to displayed in columns.
	 * The dataset contains two columns:<br/>
	 *    taskId, Description
	 * There is one row for each task ID and description returned by the context,
	 * sorted by task ID.
	 */
	@Override
	public DatasetTable getDatasetTable()
	{
		DatasetTable table = new DatasetTable();
		DatasetTable.DatasetColumn[] columns = new DatasetTable.DatasetColumn[2];
		columns[0] = table.addColumn("taskId");
		columns[1] = table.addColumn("Description");
		DatasetTable.DatasetRow row;
		// When the context returns null, the table is still returned with both headers and no
		// rows.
		Iterator taskIdDescriptionsIterator = tpaContext.getTaskIdDescriptionsIterator(tpaContext.getTaskIdIterator());
		if(taskIdDescriptionsIterator != null)
		{
			while(taskIdDescriptionsIterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)taskIdDescriptionsIterator.next();
				row = table.addRow();
				row.addColIndexValue(0, entry.getKey());
				row.addColIndexValue(1, entry.getValue());
			}
			// Only the taskId column is sorted, which orders the rows by task ID.
			columns[0].sort(true, true);
		}
		return table;
	}

}
