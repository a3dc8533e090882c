package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.InputTag;

/**
 * A transform for the Excel Header and Footer options.
 */
public class PreferencesExcelHeaderFooterTransform extends AbstractHeaderFooterTransform
{
	/**
	 * Render the header textArea
	 * @param content The output to write into
	 */
	
	public void renderExcelHeader(MarkupOutput content)
	{
		// The same string names the form field and is passed to the property lookup.
		String sourceTag = "excelReportHeader";
		renderHeaderFooterTextArea(content, sourceTag, getHeaderFooterPropertyValue(sourceTag, "ExportProperties", "ExcelReportHeader"), true);
	}
	
	/**
	 * Renders position options for excel header
	 * @param content The output stream to write into
	 */
	public void renderExcelHeaderLocation(MarkupOutput content)
	{
		// Three placement choices stored as "0" to "2" in the ExcelReportHeaderLocation property.
		String radioTag = "excelReportHeaderLocation";
		renderRadioButton(content, radioTag, "0", getDescriptor(5104));
		renderRadioButton(content, radioTag, "1", getDescriptor(5105));
		renderRadioButton(content, radioTag, "2", getDescriptor(5106));
	}
	
	/**
	 * Renders a pair of radiobutton + label, using the preference name as radio button name and the given title as its label
	 * The radio button will have an id attribute which in turn is referenced from the label created using renderPreferenceBodyText
	 * @param content The output stream to write into
	 * @param radioTag The name of the HTML attribute
	 * @param radioValue The value of the form attribute when submitted to the server
	 * @param radioLabelTitle The value to be displayed as a label for radio button 
	 */
	private void renderRadioButton(MarkupOutput content, String radioTag, String radioValue, String radioLabelTitle)
	{
		// Compared case-insensitively with the stored location, so only the matching button is
		// checked.
		InputTag radioButton = HTMLHelper.newInputRadio(radioTag, radioValue, radioValue.equalsIgnoreCase(getHeaderFooterPropertyValue(radioTag, "ExportProperties", "ExcelReportHeaderLocation")), newNamespaceEncoder());
		// The id is name plus value, e.g. "excelReportHeaderLocation_1", unique per button so each
		// label can point at its own radio.
		radioButton.setAttribute("id", radioTag + "_" + radioValue);
		radioButton.render(content);
		//To make label work with radiobuttons, we reference the id
		renderPreferenceBodyText(content, radioTag , radioLabelTitle,radioTag + "_" + radioValue);
		content.append("<br>");
	}
	
	/**
	 * Render the footer textArea
	 * @param content The output to write into
	 */
	
	public void renderExcelFooter(MarkupOutput content)
	{
		String sourceTag = "excelReportFooter";
		renderHeaderFooterTextArea(content, sourceTag, getHeaderFooterPropertyValue(sourceTag, "ExportProperties", "ExcelReportFooter"));
	}
	
	/**
	 * Properties count as present only when SettingsPresent reads "-1"; any other value, including
	 * null, yields false.
	 */
	@Override
	protected boolean checkPropertiesPresent(String propertySetName){
		//Make sure that there are already saved export settings
		String result = ReportTransformHelper.ReadReportSettings(getOptionsBean().getReportBean(), "ExportProperties", "SettingsPresent");
		if("-1".equals(result)) {			
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the page title
	 * @return the page title
	 */
	@Override
	public String getTitle()
	{
		return getDescriptor(5102);
	}


}
