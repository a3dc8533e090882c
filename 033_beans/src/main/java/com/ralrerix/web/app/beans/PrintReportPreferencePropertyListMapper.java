package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;

/**
 * <code>PrintReportPreferencePropertyListMapper</code> is responsible for maintaining 
 * a HashList of properties to be set for the PDF print preferences
 * 
 *
 */
public class PrintReportPreferencePropertyListMapper extends	ReportPreferencePropertyListMapper {

	public PrintReportPreferencePropertyListMapper(ReportBean reportBean, RequestKeys rk)
	{
		super(reportBean, rk);
	}
	
	public PrintReportPreferencePropertyListMapper(ReportBean reportBean)
	{
		super(reportBean);
	}
	/**
	 * Creates a HashList of all of the properties to set for PDF Print Preferences
	 */
	protected HashList<String, ReportProperty> createPropertyList()
	{
		HashList propList = new HashList();
		
		// Each entry's key matches the name given as the property's first argument, so a key and
		// its property name agree; PaperType is the one entry built with an empty name.
		propList.put("ReportPDFSettingsPresent", getPropsPresentReportProperty("ReportPDFSettingsPresent", "WebPrintSettings"));
		propList.put("Orientation", new ReportProperty("Orientation", "WebPrintSettings", "printPaperOrientationOption"));
		// PaperType is keyed as "PaperType" here, but its property is created with an empty name,
		// unlike every other entry.
		propList.put("PaperType", new PrintPaperSizeReportProperty("", "WebPrintSettings", "printPaperSize"));

		propList.put("HtmlRows", new ReportProperty("HtmlRows", "WebPrintSettings", "printGridRowsPerPage"));						
		propList.put("HtmlColumns", new ReportProperty("HtmlColumns", "WebPrintSettings", "printGridColsPerPage"));
		propList.put("Rows", new ReportProperty("Rows", "WebPrintSettings", "printMaxRowsPerPage"));						
		propList.put("Columns", new ReportProperty("Columns", "WebPrintSettings", "printMaxColsPerPage"));
		
		propList.put("HeaderLeft", new ReportProperty("HeaderLeft", "WebPrintSettings", "printHeaderLeftSection"));
		propList.put("HeaderCenter", new ReportProperty("HeaderCenter", "WebPrintSettings", "printHeaderCenterSection"));
		propList.put("HeaderRight", new ReportProperty("HeaderRight", "WebPrintSettings", "printHeaderRightSection"));
		
		propList.put("FooterLeft", new ReportProperty("FooterLeft", "WebPrintSettings", "printFooterLeftSection"));
		propList.put("FooterCenter", new ReportProperty("FooterCenter", "WebPrintSettings", "printFooterCenterSection"));
		propList.put("FooterRight", new ReportProperty("FooterRight", "WebPrintSettings", "printFooterRightSection"));
		
		// Margins and the maximum header and footer sizes are the only LocalizableReportProperty
		// entries; the rest are plain or boolean.
		propList.put("MarginLeft", new LocalizableReportProperty("MarginLeft", "WebPrintSettings", "printMarginSizeLeft"));
		propList.put("MarginRight", new LocalizableReportProperty("MarginRight", "WebPrintSettings", "printMarginSizeRight"));
		propList.put("MarginTop", new LocalizableReportProperty("MarginTop", "WebPrintSettings", "printMarginSizeTop"));
		propList.put("MarginBottom", new LocalizableReportProperty("MarginBottom", "WebPrintSettings", "printMarginSizeBottom"));
		
		propList.put("MaxHeaderSize", new LocalizableReportProperty("MaxHeaderSize", "WebPrintSettings", "printMaxHeaderSize"));
		propList.put("MaxFooterSize", new LocalizableReportProperty("MaxFooterSize", "WebPrintSettings", "printMaxFooterSize"));
		
		propList.put("Scaling", new ReportProperty("Scaling", "WebPrintSettings", "printScalingOption"));
		propList.put("ScalePercentage", new ReportProperty("ScalePercentage", "WebPrintSettings", "printShrinkFontPercentage"));
		
		// The on/off print options are held as BooleanReportProperty.
		propList.put("PrintCoverDetails", new BooleanReportProperty("PrintCoverDetails", "WebPrintSettings", "printCoverPageFilterDetails"));						
		propList.put("ExpandPageFields", new BooleanReportProperty("ExpandPageFields", "WebPrintSettings", "printExpandPagebyFields"));
		
		propList.put("ScalePagesTall", new BooleanReportProperty("ScalePagesTall", "WebPrintSettings", "printFitRowsToPage"));
		propList.put("ScalePagesWide", new BooleanReportProperty("ScalePagesWide", "WebPrintSettings", "printFitColsToPage"));
		
		propList.put("GridandGraph", new BooleanReportProperty("GridandGraph", "WebPrintSettings", "printGridGraphSamePage"));		
		
		// Without request keys the save-preferences entry is never added, so the list holds only
		// the print settings above.
		if(_rk != null)
		{
			if(OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences"))
			{
				// Added only when the "savePreferences" checkbox is set. The key equals the
				// property name built in getSavePreferencesProperty.
				propList.put("printShowOptionsOnPrint", getSavePreferencesProperty());
			}
		}
		
		return propList;
	}
	
	/**
	 * Override this method to change the property name- only called for mapper which need to handle save preferences
	 */
	protected ReportProperty getSavePreferencesProperty()
	{
		ReportProperty rp = null;
		String propertyName = "printShowOptionsOnPrint";		
		
		if(StringUtils.isNotEmpty(propertyName))
		{
			rp = new PreferenceOnlyReportProperty(null, null, propertyName);
			
			// write the save preference property to "0" - if we don't updated this property internally,
			// we don't want the next doInit (a la save as) of the last known value to be seen as something that needs
			// to be saved
			rp.setValue("0");
		}
		
		return rp;
	}
	
	/**
	 * Override this method to change the property name- only called for mapper which need to handle save preferences
	 */
	protected String getSavePreferencesPropertyName()
	{
		// This returns the same name used as the key in createPropertyList.
		return "printShowOptionsOnPrint";
	}


}
