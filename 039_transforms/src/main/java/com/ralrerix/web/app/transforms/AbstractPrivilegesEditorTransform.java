/*
 * Renders a privilege legend: a div with a bold label, followed by a table whose rows come from
 * two hooks. generatePrivilegesOrigin adds nothing here. generatePrivilegeTypes adds one row and
 * hands it to generateNotAppLegend, which is also empty here, so subclasses fill both.
 * renderPrivilegeLegendCell writes a styled span and a line break into a cell's output.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.admin.users.WebPrivilegeEntry;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * Generates HTML for Privilege Editor
 */

public abstract class AbstractPrivilegesEditorTransform extends
		AbstractAppTransform {

	//defines what privileges are Server Level
	protected static final int[] SERVER_LEVEL_PRIVILEGES = { 2, 7, 121, 183, 145,
			146, 109, 264, 269, 147, 58, 150, 148, 50, 151, 152, 153, 154, 57,
			155, 174, 53, 56, 157, 165, 168, 198, 293, 294, 298, 299, 300, 303,
			307, 308, 309, 310, 311};
	
	public AbstractPrivilegesEditorTransform() {
		super();
	}
	
	public void renderPrivilegeLegend(MarkupOutput output) {
		Tag divPrivLegend = getTagsFactory().newDivTag();
		divPrivLegend.setId("divPrivilegeLegend");
		
		//legend label
		Tag lblPrivKey = getTagsFactory().newTag("label");		
		lblPrivKey.addTextChild(getDescriptor(6033));
		lblPrivKey.setStyle("font-weight:bold");
		divPrivLegend.addChild(lblPrivKey);	
		
		TableTag tableLegendEntries = getTagsFactory().newTableTag();						
		
		generatePrivilegesOrigin(tableLegendEntries);
		
		generatePrivilegeTypes(tableLegendEntries);
		// The table is rendered into the div's content after the label was added, so the rows
		// appear below the label.
		tableLegendEntries.render(divPrivLegend.getContent());	
		
		divPrivLegend.render(output);
	}
	
	protected void generatePrivilegesOrigin(TableTag tableLegendEntries) {
		//implemented in child class
	}
	
	protected void generateNotAppLegend(RowTag rowNotAssigned) {
			//implemented in child class		
	}

	protected void generatePrivilegeTypes(TableTag tableLegendEntries) {
		RowTag rowErrorMsg = tableLegendEntries.addRow();	
		// This leading cell stays empty; generateNotAppLegend gets the row and can add cells after
		// it.
		rowErrorMsg.addCell();
		generateNotAppLegend(rowErrorMsg);
	}
	
	/*
	 * the output should belong to the appropriate cell of the table
	 */
	protected void renderPrivilegeLegendCell(MarkupOutput output, String text, String cssclass) {		
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass(cssclass);
		span.addTextChild(text);
		span.render(output);
		getTagsFactory().newTag("br").render(output);		
	}
	
	/*
	 * method needed in child classes
	 */
	protected String getPrivilegeName(WebPrivilegeEntry privEntry) {			
		// Appending "" turns a null name into the text "null" instead of returning null.
		return privEntry.getName() + "";
	}
	
}
