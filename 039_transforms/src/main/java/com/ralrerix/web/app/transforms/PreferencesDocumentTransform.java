/*
 * Renders the document preferences section as HTML. transformBody builds one outer table with a
 * single cell and passes eight preference names, in a fixed order, to renderPreference.
 * renderPreference maps each name to its own render method. Each render method builds a nested
 * table with a label cell and a control cell (a combo box, a text input, or a checkbox with a
 * hidden input), pre-filled with the stored value from getPreference. The grid density, selection
 * style and Office export controls are written only when their feature flag is available;
 * otherwise they emit nothing.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;

/**
 * A transform for the document preferences
 */

@Deprecated
public class PreferencesDocumentTransform extends PreferencesGenericTransform  implements EnumWebPreferences {
	/**
	 * Passed as the source class to the logger's entering and exiting calls, so trace records name
	 * this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesDocumentTransform";

	@Override
	public void transformBody(MarkupOutput content) {
		// The FINE check avoids allocating the argument array when tracing is off.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformBody", new Object[]{content}) ;
		}

		// All eight preferences are written into this one cell, so the order of the calls below
		// sets the on-screen order, not the order of the branches in renderPreference.
		TableTag table = getTagsFactory().newTableTag();
		table.setCssClass("preferenceList");
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		renderPreference("dpiConversion", cell.getContent());
		renderPreference("gridDensity", cell.getContent());
		renderPreference("marqueeSelectionStyle", cell.getContent());
		renderPreference("documentWidthMode", cell.getContent());
		renderPreference("documentSectionHeightMode", cell.getContent()) ;
		renderPreference("documentExecMode", cell.getContent());
		renderPreference("officeExportRefresh", cell.getContent());
		renderPreference("floatingApplySelectorButton", cell.getContent());
		// The table is written to content only after every preference has filled the cell, so the
		// whole block is emitted at once.
		table.render(content);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformBody") ;
		}
	}
	
	/**
	 * The method to render individual preferences
	 * @param preferenceName
	 * @param output
	 */
	@Override
	@Deprecated
	public void renderPreference(String preferenceName, MarkupOutput output) {
		// A name matching no branch writes nothing, and a null name throws NullPointerException
		// from equals. Each branch writes its own nested table into output.
		if(preferenceName.equals("dpiConversion")) {
			renderDpiConversion(output) ;
		}
		else if(preferenceName.equals("gridDensity")) {
			renderGridDensity(output);	
		}
		else if(preferenceName.equals("marqueeSelectionStyle")) {
			renderSelectionStyle(output) ;
		}
		else if(preferenceName.equals("documentWidthMode")) {
			renderDocumentWidthMode(output) ;
		}
		else if (preferenceName.equals("documentSectionHeightMode")) {
			renderDocumentSectionHeightMode(output);
		}else if(preferenceName.equals("officeExportRefresh")) {
			renderOfficeExport(output);
		}
		else if(preferenceName.equals("floatingApplySelectorButton")) {
			renderFloatingApplySelectorButton(output);
			}
		else if(preferenceName.equals("documentExecMode")) {
			renderDocumentExecutionMode(output) ;
		}
	}

	public void renderSelectionStyle(MarkupOutput content) {
		// If the feature is unavailable, the method writes nothing and the preference is absent
		// from the page.
		if(isFeatureAvailable("documents-design-mode")) {
			// The first element of each pair is the value the form submits and the second is its
			// label. The stored preference picks which pair is preselected, e.g. a stored "1"
			// selects the second label.
			String[][] selectionOptions = { {"0", getDescriptor(3594)},
					{"1", getDescriptor(3595)} };
			TableTag table = getTagsFactory().newTableTag();
			RowTag row = table.addRow();
			CellTag cell = row.addCell();
			cell.setAttribute("valign", "top") ;
			renderPreferenceBodyText("marqueeSelectionStyle", getDescriptor(3596), cell.getContent()) ;

			cell = row.addCell();
			cell.setAttribute("valign", "top") ;
			// The combo box uses the preference name, so the submitted value maps back to the same
			// preference.
			HTMLHelper.generateComboBox(cell.getContent(), 0, "marqueeSelectionStyle", selectionOptions, getPreference("marqueeSelectionStyle"));
			table.render(content);
		}
	}
	
	public void renderDocumentWidthMode(MarkupOutput content) {
		// Width mode and section height mode offer the same two values and labels; only their
		// captions differ.
		String[][] selectionOptions = { {"0", getDescriptor(4531)},
				{"1", getDescriptor(2411)} };
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		renderPreferenceBodyText("documentWidthMode", getDescriptor(4679), cell.getContent()) ;

		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
			HTMLHelper.generateComboBox(cell.getContent(), 0, "documentWidthMode", selectionOptions, getPreference("documentWidthMode"));
			
		table.render(content);
	}
	
	public void renderDocumentSectionHeightMode(MarkupOutput content) {
		String[][] selectionOptions = { {"0", getDescriptor(4531)},
				{"1", getDescriptor(2411)} };
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		renderPreferenceBodyText("documentSectionHeightMode", getDescriptor(4678), cell.getContent()) ;
		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
			HTMLHelper.generateComboBox(cell.getContent(), 0, "documentSectionHeightMode", selectionOptions, getPreference("documentSectionHeightMode"));

		table.render(content);
	}
	
	
	public void renderDpiConversion(MarkupOutput output) {
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		renderPreferenceBodyText("dpiConversion", getDescriptor(3032), cell.getContent()) ;
		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		// The text input is pre-filled with the current conversion value and given the
		// standard-text CSS class before it is rendered into the second cell.
		InputTag tag = HTMLHelper.newInputText("dpiConversion", getPreference("dpiConversion"), "6", "6", newNamespaceEncoder());
		tag.setCssClass("standard-text");
		tag.render(cell.getContent());
		table.render(output);
	}
	
	public void renderFloatingApplySelectorButton(MarkupOutput output){
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top");
		// The box is checked only when the stored value is exactly "1"; any other value, including
		// null, leaves it unchecked.
		cell.addChild(HTMLHelper.newInputCheck("floatingApplySelectorButton", "1",
				"1".equals(getPreference("floatingApplySelectorButton")), newNamespaceEncoder()));
		// Browsers submit nothing for an unchecked checkbox, so this hidden field with the same
		// name makes sure a "0" still reaches the server.
		cell.addChild(HTMLHelper.newInputHidden("floatingApplySelectorButton", "0", newNamespaceEncoder()));
		cell.addTextChild(" ");
		renderPreferenceBodyText("floatingApplySelectorButton",
										getDescriptor(5032),
										cell.getContent());
		
		// The second cell is added empty; the label and checkbox both sit in the first cell.
		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		table.render(output);
	}
	
	public void renderOfficeExport(MarkupOutput output) {
		// Written only when the useOffice feature is available; otherwise nothing is output.
		if(isFeatureAvailable("useOffice")) {
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top");
		cell.addChild(HTMLHelper.newInputCheck("officeExportRefresh", "1",
				"1".equals(getPreference("officeExportRefresh")), newNamespaceEncoder()));
		cell.addChild(HTMLHelper.newInputHidden("officeExportRefresh", "0", newNamespaceEncoder()));
		cell.addTextChild(" ");
		renderPreferenceBodyText("officeExportRefresh", getDescriptor(3735), cell.getContent());
		
		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		table.render(output);
		}
	}
	
	public void renderDocumentExecutionMode(MarkupOutput content) {
		// Unlike the other combos, these labels are fixed literals rather than descriptors.
		String[][] selectionOptions = { {"0", "HTML"},
				{"1", "PDF"} };
		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag cell = row.addCell();
		cell.setAttribute("valign", "top") ;
		renderPreferenceBodyText("gridDensity", getDescriptor(4392), cell.getContent()) ;

		cell = row.addCell();
		cell.setAttribute("valign", "top") ;
			HTMLHelper.generateComboBox(cell.getContent(), 0, "documentExecMode", selectionOptions, getPreference("documentExecMode"));
			
		table.render(content);
	}
	
	/**
	 * Render grid density options
	 * @param content
	 */
	public void renderGridDensity(MarkupOutput content) {
		if(isFeatureAvailable("documents-design-mode")) {
			// Three density levels are offered, submitted as "0", "1" and "2"; a stored value of
			// "2" preselects the third label.
			String[][] selectionOptions = { {"0", getDescriptor(3056)},
					{"1", getDescriptor(3057)},
					{"2", getDescriptor(3058)} };
			TableTag table = getTagsFactory().newTableTag();
			RowTag row = table.addRow();
			CellTag cell = row.addCell();
			cell.setAttribute("valign", "top") ;
			renderPreferenceBodyText("gridDensity", getDescriptor(3055), cell.getContent()) ;

			cell = row.addCell();
			cell.setAttribute("valign", "top") ;
			HTMLHelper.generateComboBox(cell.getContent(), 0, "gridDensity", selectionOptions, getPreference("gridDensity"));
			table.render(content);
		}
	}
	
}
