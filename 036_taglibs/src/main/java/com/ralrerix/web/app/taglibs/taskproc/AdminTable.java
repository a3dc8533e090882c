package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Displays the results of a 'search for tasks' operation using different
 * data sources for the same presentation tag.
 */
public class AdminTable {
	/**
	 * Must be set before getContent is called, since getContent reads it without a null check.
	 */
	private DatasetTable datasetTable = null;

	public DatasetTable getDatasetTable() {
		return datasetTable;
	}

	public void setDatasetTable(DatasetTable datasetTable) {
		this.datasetTable = datasetTable;
	}
	
	/**
	 * Renders the markup for the table tag.
	 */
	public MarkupOutput getContent() {
		
		MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();
		DatasetTable.DatasetColumn column;
		DatasetTable.DatasetRow row;
		Tag rowTag;
		Tag colTag;
		// Starts true, so the first body row gets css class "odd", then rows alternate: rows 0, 1,
		// 2 get odd, even, odd.
		boolean oddRow = true;
		String class_name;

		//output the table tag
		Tag table = getTagsFactory().newTag("table");		
		
		//output the header row for all columns
		Tag thead = getTagsFactory().newTag("thead");
		table.addChild(thead);
		rowTag = getTagsFactory().newTag("tr");
		thead.addChild(rowTag);
		for(int i = 0; i < datasetTable.getColumnSize(); i++)
		{
			column = datasetTable.getColumn(i);
			colTag = getTagsFactory().newTag("th");
			rowTag.addChild(colTag);
			
			if (column.getHeaderStyle() != null)
			{
				colTag.setAttribute("style", column.getHeaderStyle());
			}
			colTag.addTextChild(column.getHeaderName());
		}
		
		//output the table body rows for all data.
		Tag tbody = getTagsFactory().newTag("tbody");
		table.addChild(tbody);
		for(int j = 0; j < datasetTable.getRowSize(); j++)
		{
			row = datasetTable.getRow(j);
			
			// Create a row
			if (oddRow) class_name = "odd";
			else class_name = "even";
			rowTag = getTagsFactory().newTag("tr");
			tbody.addChild(rowTag);
			rowTag.setCssClass(class_name);
			
			for(int i = 0; i < datasetTable.getColumnSize(); i++)
			{
				column = datasetTable.getColumn(i);
				colTag = getTagsFactory().newTag("td");
				rowTag.addChild(colTag);
				
				if (column.getValueStyle() != null)
				{
					colTag.setAttribute("style", column.getValueStyle());
				}
				if (column.getAlign() != null) {
					colTag.setAttribute("align", column.getAlign());
				}
				// A null cell value leaves an empty td, so the row keeps one cell per column.
				if (row.getColumnValue(column) != null)
				{
					//For TaskInfos table - highlight default value
					if (column.getHeaderName().equalsIgnoreCase("Default Value")) {
						Tag divTag = getTagsFactory().newDivTag();
						divTag.setCssClass("mstrTaskDefaultValue");
						divTag.addTextChild((String) row.getColumnValue(column));
						colTag.addChild(divTag);
					} else {
						// Values are cast to String, so a cell holding any other type throws
						// ClassCastException.
						colTag.addTextChild((String) row.getColumnValue(column));
					}
				}
			}
			oddRow = !oddRow;
		}
		table.render(content);
		return content;
	}
	
	
	/**
	 * Obtains a reference to the current tags factory used to obtain
	 * tag objects for rendering; from the singleton instance of the TagsFactory class.
	 */
	private TagsFactory getTagsFactory(){
		return TagsFactory.getInstance();
	}

}
