/*
 * Supplies AbstractSaveReportPropertiesAddOn, through the createPropertyList override, with the
 * print settings to save on a report instance. It maps keys to property objects in the
 * "WebPrintSettings" group. Paper size, localizable margin and header or footer sizes, and boolean
 * fit, cover and expand options each use their own subclass. A presence marker with a preset value
 * is always added first. A preference-only entry is added when the request's savePreferences
 * checkbox is on.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.OptionsHelper;

/**
 * This add on saves print properties on the report instance.
 */
@Deprecated()
public class PrintSaveReportPropertiesAddOn extends AbstractSaveReportPropertiesAddOn {
	/**
	 * Passed to the logger's entering and exiting calls so that trace records name this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.PrintSaveReportPropertiesAddOn";

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.addons.AbstractSaveReportPropertiesAddOn#createPropertyList()
	 */
	@Override
	protected HashList createPropertyList()
	{
		// A new list is built on each call, so the conditional preference entry reflects only the
		// current request's _rk.
		HashList list = new HashList();
		
		// The key "ReportPDFSettingsPresent" is reused here, but its property lies in the
		// "WebPrintSettings" group, as built by the helper below.
		list.put("ReportPDFSettingsPresent", this.getPropsPresentReportProperty());
				
		list.put("Orientation", new ReportProperty("Orientation", "WebPrintSettings", "printPaperOrientationOption"));
		// PaperType has an empty first argument and uses the print paper size subclass.
		list.put("PaperType", new PrintPaperSizeReportProperty("", "WebPrintSettings", "printPaperSize"));
		// Grid rows and columns per page and maximum rows and columns per page are kept as plain
		// ReportProperty values, with no numeric or localizing subclass.
		list.put("HtmlRows", new ReportProperty("HtmlRows", "WebPrintSettings", "printGridRowsPerPage"));
		list.put("HtmlColumns", new ReportProperty("HtmlColumns", "WebPrintSettings", "printGridColsPerPage"));
		list.put("Rows", new ReportProperty("Rows", "WebPrintSettings", "printMaxRowsPerPage"));
		list.put("Columns", new ReportProperty("Columns", "WebPrintSettings", "printMaxColsPerPage"));
		
		list.put("HeaderLeft", new ReportProperty("HeaderLeft", "WebPrintSettings", "printHeaderLeftSection"));
		list.put("HeaderCenter", new ReportProperty("HeaderCenter", "WebPrintSettings", "printHeaderCenterSection"));
		list.put("HeaderRight", new ReportProperty("HeaderRight", "WebPrintSettings", "printHeaderRightSection"));
		list.put("FooterLeft", new ReportProperty("FooterLeft", "WebPrintSettings", "printFooterLeftSection"));
		list.put("FooterCenter", new ReportProperty("FooterCenter", "WebPrintSettings", "printFooterCenterSection"));
		list.put("FooterRight", new ReportProperty("FooterRight", "WebPrintSettings", "printFooterRightSection"));
		
		// Margins and maximum header and footer sizes use LocalizableReportProperty, unlike the
		// plain text header and footer sections above.
		list.put("MarginLeft", new LocalizableReportProperty("MarginLeft", "WebPrintSettings", "printMarginSizeLeft"));
		list.put("MarginRight", new LocalizableReportProperty("MarginRight", "WebPrintSettings", "printMarginSizeRight"));
		list.put("MarginTop", new LocalizableReportProperty("MarginTop", "WebPrintSettings", "printMarginSizeTop"));
		list.put("MarginBottom", new LocalizableReportProperty("MarginBottom", "WebPrintSettings", "printMarginSizeBottom"));
		list.put("MaxHeaderSize", new LocalizableReportProperty("MaxHeaderSize", "WebPrintSettings", "printMaxHeaderSize"));
		list.put("MaxFooterSize", new LocalizableReportProperty("MaxFooterSize", "WebPrintSettings", "printMaxFooterSize"));
		
		// Scaling uses the plain ReportProperty here, and its percentage is saved as a separate
		// ScalePercentage entry.
		list.put("Scaling", new ReportProperty("Scaling", "WebPrintSettings", "printScalingOption"));
		list.put("ScalePercentage", new ReportProperty("ScalePercentage", "WebPrintSettings", "printShrinkFontPercentage"));
		
		list.put("PrintCoverDetails", new BooleanReportProperty("PrintCoverDetails", "WebPrintSettings", "printCoverPageFilterDetails"));		
		list.put("ExpandPageFields", new BooleanReportProperty("ExpandPageFields", "WebPrintSettings", "printExpandPagebyFields"));		
		
		// The two fit-to-page flags are stored as separate booleans for rows and columns.
		list.put("ScalePagesTall", new BooleanReportProperty("ScalePagesTall", "WebPrintSettings", "printFitRowsToPage"));
		list.put("ScalePagesWide", new BooleanReportProperty("ScalePagesWide", "WebPrintSettings", "printFitColsToPage"));
		list.put("GridandGraph", new BooleanReportProperty("GridandGraph", "WebPrintSettings", "printGridGraphSamePage"));
				
		// When the savePreferences checkbox does not read as checked, printShowOptionsOnPrint is
		// left out of the list entirely.
		if(OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences")) {
			list.put("printShowOptionsOnPrint", getSavePreferencesProperty());
		}
		
		return list;
	}
	
	/**
	 * Builds the marker with a null third argument and a fixed value of "-1", so its value does
	 * not come from the request.
	 */
	private ReportProperty getPropsPresentReportProperty() {
		ReportProperty property = new ReportProperty("ReportPDFSettingsPresent","WebPrintSettings", null);
		property.setValue("-1");		
		return property;
	}
	
	/**
	 * Uses PreferenceOnlyReportProperty with null first and second arguments, and presets the
	 * value to "0".
	 */
	private ReportProperty getSavePreferencesProperty() {
		ReportProperty property = new PreferenceOnlyReportProperty(null, null, "printShowOptionsOnPrint"); 
		property.setValue("0");
		return property;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
	 */
	@Override
	public String getAddOnDescription() {
		final String METHOD_NAME="getAddOnDescription";
		// The isLoggable guard means the entering and exiting calls are made only when FINE
		// logging is enabled.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		String description = "This add on works on the ReportBean on the printSaveReportProperties page. It saves all print properties on the report instance.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		}
		return description;
	}

}
