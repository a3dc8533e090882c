package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ReportBean;

import java.util.HashMap;

/**
 * OptionsBean groups together those parts of the web reporting experience that
 * are geared towards controling the view of the report.
 */

public interface OptionsBean extends PreferencesBean {

	// {{DocumentationExclude

	/**
	 * Sets a boolean value indicating whether to show the advanced options
	 * 
	 * @param b
	 *            a boolean value indicating whether to show the advanced
	 *            options
	 */
	public void setShowAdvancedOptions(boolean b);

	/**
	 * Gets a boolean value indicating whether to show the advanced options
	 * 
	 * @return a boolean value indicating whether to show the advanced options
	 */
	public boolean getShowAdvancedOptions();

	// }}

	/**
	 * Gets a boolean value indicating whether to apply the new print options to
	 * the printable report
	 * 
	 * @return a boolean value indicating whether to apply the new print options
	 * to the printable report
	 */
	public boolean getUseForPrint();

	/**
	 * Sets a boolean value indicating whether to apply the new print options to
	 * the printable report
	 * 
	 * @param b
	 *            a boolean value indicating whether to apply the new print
	 *            options to the printable report
	 */
	public void setUseForPrint(boolean b);

	/**
	 * Gets a boolean value indicating whether to apply the newly set PDF
	 * options for export PDF.
	 * 
	 * @return a boolean value indicating whether to apply the newly set PDF
	 * options for export PDF.
	 */
	public boolean getUseForPDF();

	/**
	 * Sets a boolean value indicating whether to apply the newly set PDF
	 * options for export PDF.
	 * 
	 * @param b
	 *            a boolean value indicating whether to apply the newly set PDF
	 *            options for export PDF.
	 */
	public void setUseForPDF(boolean b);

	/**
	 * Whether the new options apply to the PDF print output.
	 */
	public boolean getUseForPDFPrint();

	public void setUseForPDFPrint(boolean b);

	/**
	 * Gets a boolean value indicating whether to apply the newly set export
	 * options
	 * 
	 * @return a boolean value indicating whether to apply the newly set export
	 * options
	 */
	public boolean getUseForExport();

	/**
	 * Sets a boolean value indicating whether to apply the newly set export
	 * options
	 * 
	 * @param b
	 *            a boolean value indicating whether to apply the newly set
	 *            export options
	 */
	public void setUseForExport(boolean b);

	/**
	 * Gets whether the header and/or footer has changed.
	 * 
	 * @return true if the header and/or footer value has changed
	 */

	@Deprecated
	public boolean getHeaderFooterChanged();

	/**
	 * Kept with its getter for callers that track header and footer changes.
	 */
	@Deprecated
	public void setHeaderFooterChanged(boolean b);

	/**
	 * Gets the name of Header & Footer section to be modified in popup options
	 * panel.
	 * 
	 * @return String value of Header & Footer section
	 */
	public String getHeaderFooterSectionName();

	/**
	 * Sets the name of Header & Footer section to be modified in popup options
	 * panel.
	 * 
	 * @param name
	 *            value of Header & Footer section to be set
	 */
	public void setHeaderFooterSectionName(String name);

	/**
	 * Gets the Value for Text on Left Panel of Header under 'Report Display'
	 * 
	 * @return String value of TextBox for Header on Left
	 */

	@Deprecated
	public String getHeaderLeftText();

	/**
	 * Sets the Value for Text on Left Panel of Header under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Header on Left
	 */

	@Deprecated
	public void setHeaderLeftText(String text);

	/**
	 * Gets the Value for Text on Center Panel of Header under 'Report Display'
	 * 
	 * @return String value of TextBox for Header on Center
	 */
	@Deprecated
	public String getHeaderCenterText();

	/**
	 * Sets the Value for Text on Center Panel of Header under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Header on Center
	 */
	@Deprecated
	public void setHeaderCenterText(String text);

	/**
	 * Gets the Value for Text on Right Panel of Header under 'Report Display'
	 * 
	 * @return String value of TextBox for Header on Right
	 */

	@Deprecated
	public String getHeaderRightText();

	/**
	 * Sets the Value for Text on Right Panel of Header under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Header on Right
	 */

	@Deprecated
	public void setHeaderRightText(String text);

	/**
	 * Gets the Value for Text on Left Panel of Footer under 'Report Display'
	 * 
	 * @return String value of TextBox for Footer on Left
	 */
	@Deprecated
	public String getFooterLeftText();

	/**
	 * Sets the Value for Text on Left Panel of Footer under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Footer on Left
	 */
	@Deprecated
	public void setFooterLeftText(String text);

	/**
	 * Gets the Value for Text on Center Panel of Footer under 'Report Display'
	 * 
	 * @return String value of TextBox for Footer on Center
	 */
	@Deprecated
	public String getFooterCenterText();

	/**
	 * Sets the Value for Text on Center Panel of Footer under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Footer on Center
	 */
	@Deprecated
	public void setFooterCenterText(String text);

	/**
	 * Gets the Value for Text on Right Panel of Footer under 'Report Display'
	 * 
	 * @return String value of TextBox for Footer on Right
	 */
	@Deprecated
	public String getFooterRightText();

	/**
	 * Sets the Value for Text on Right Panel of Footer under 'Report Display'
	 * 
	 * @param text
	 *            value of TextBox for Footer on Right
	 */
	@Deprecated
	public void setFooterRightText(String text);

	/**
	 * Gets a boolean value indicating whether to show the options page in the
	 * export/print dialog
	 * 
	 * @return A boolean value indicating whether to show the options page in
	 * the export/print dialog
	 */
	public boolean getShowOptions();

	/**
	 * Sets a boolean value indicating whether to show the options page in the
	 * export/print dialog
	 * 
	 * @param b
	 *            A boolean value indicating whether to show the options page in
	 *            the export/print dialog
	 */
	public void setShowOptions(boolean b);

	/**
	 * Gets the parent report for this bean
	 * 
	 * @return the Web Report Bean
	 */
	public ReportBean getReportBean();

	/**
	 * Gets the bean to set download file properties after export
	 * 
	 * @return the bean used to set download file properties
	 */

	public DirectExportBean getDirectExportBean();

	/**
	 * Declared again here with Override; it adds nothing to the inherited contract.
	 */
	@Override
	public int getType();

	/**
	 * Returns the value of the DontPrompt checkbox on the page.
	 * 
	 * @return the value of the DontPrompt checkbox
	 */
	public String getDontPromptAgain();

	/**
	 * Sets the value of the DontPrompt flag.
	 * 
	 * @param dontPrompt
	 *            the value of the DontPrompt checkbox
	 */
	public void setDontPromptAgain(String dontPrompt);

	/**
	 * To check if a template has a header-footer defined in it.
	 * 
	 * @return A boolean that is "true" if a header-footer is set in the template, "false" if not.
	 */
	public boolean getIsProjectHeaderFooter();

	/**
	 * To set if there is header-footer set in this project or not.
	 * 
	 * @param projHeaderFooter True to set if project has a header-footer, false otherwise.
	 */
	public void setIsProjectHeaderFooter(boolean projHeaderFooter);

	/**
	 * Gets the "prefix" String that starts a macro in a header-footer segment.
	 * 
	 * @return The String prefix of a macro.
	 */
	public String getHeaderFooterMacroPrefix();

	/**
	 * Gets the "suffix" String that ends a macro in a header-footer segment.
	 * 
	 * @return The String suffix of a macro.
	 */
	public String getHeaderFooterMacroSuffix();

	/**
	 * To get the whole value of a Header/Footer segment.
	 * 
	 * @param sectionName One of the Header or Footer segments of the page.
	 * @return the value for one of the segments.
	 */
	public String getHeaderFooterPropValue(String sectionName);

	/**
	 * To set a segment values for Header-Footer of the page.
	 * 
	 * @param sectionName
	 * @param sectionValue
	 */
	public void setHeaderFooterPropValue(String sectionName, String sectionValue);

	/**
	 * Checks if a Template is using Header-Footer or not.
	 * @return True if using header-footer, false otherwise.
	 */
	public boolean useForHeaderFooter();

	/**
	 * Get the HashMap holding the Header-Footer segments & their values.
	 * 
	 * @return the HashMap holding the set Header & Footer segments for the project.
	 */
	public HashMap<String, String> getHeaderFooterProps();

}
