/*
 * Supplies AbstractSaveReportPropertiesAddOn, through the createPropertyList override, with the
 * PDF export settings to save on a report instance. Each list key maps to a property object built
 * from three strings, most of them in the "ExportPDFSettings" group. Typed subclasses cover
 * booleans, localizable sizes, paper size, graph format, print quality and scaling. Two private
 * helpers build entries whose values are preset in code. One of those entries is added only when
 * the request's savePreferences checkbox is on.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.OptionsHelper;

/**
 * This add on saves some PDF properties on the report instance.
 */
@Deprecated()
public class PDFSaveReportPropertiesAddOn extends AbstractSaveReportPropertiesAddOn {
	/**
	 * Passed to the logger's entering and exiting calls so that trace records name this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.PDFSaveReportPropertiesAddOn";
	
		
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.addons.AbstractSaveReportPropertiesAddOn#createPropertyList()
	 */
	@Override
	protected HashList createPropertyList() {
		// A new list is built on each call, so an entry added conditionally for one request does
		// not carry over to the next.
		HashList list = new HashList();
		
		// This marker entry goes in first, with its value already set to "-1" by
		// getPropsPresentReportProperty.
		list.put("ReportPDFSettingsPresent", this.getPropsPresentReportProperty());
		// Unlike the other entries, this one has empty first and second arguments and carries only
		// the name "PDFExportSection".
		list.put("ExportSection", new ReportProperty("", "", "PDFExportSection"));
		list.put("Orientation", new ReportProperty("Orientation", "ExportPDFSettings", "PDFPaperOrientationOption"));
		// PaperType is the one "ExportPDFSettings" entry with an empty first argument, and it uses
		// the paper size subclass.
		list.put("PaperType", new PDFPaperSizeReportProperty("", "ExportPDFSettings", "PDFPaperSize"));
		list.put("HeaderLeft", new ReportProperty("HeaderLeft", "ExportPDFSettings", "PDFHeaderLeftSection"));
		list.put("HeaderCenter", new ReportProperty("HeaderCenter", "ExportPDFSettings", "PDFHeaderCenterSection"));
		list.put("HeaderRight", new ReportProperty("HeaderRight", "ExportPDFSettings", "PDFHeaderRightSection"));
		list.put("FooterLeft", new ReportProperty("FooterLeft", "ExportPDFSettings", "PDFFooterLeftSection"));
		list.put("FooterCenter", new ReportProperty("FooterCenter", "ExportPDFSettings", "PDFFooterCenterSection"));
		list.put("FooterRight", new ReportProperty("FooterRight", "ExportPDFSettings", "PDFFooterRightSection"));
		// Margins and maximum header and footer sizes use LocalizableReportProperty, while the
		// header and footer text sections above use the plain ReportProperty.
		list.put("MarginLeft", new LocalizableReportProperty("MarginLeft", "ExportPDFSettings", "PDFMarginSizeLeft"));
		list.put("MarginRight", new LocalizableReportProperty("MarginRight", "ExportPDFSettings", "PDFMarginSizeRight"));
		list.put("MarginTop", new LocalizableReportProperty("MarginTop", "ExportPDFSettings", "PDFMarginSizeTop"));
		list.put("MarginBottom", new LocalizableReportProperty("MarginBottom", "ExportPDFSettings", "PDFMarginSizeBottom"));
		list.put("MaxHeaderSize", new LocalizableReportProperty("MaxHeaderSize", "ExportPDFSettings", "PDFMaxHeaderSize"));
		list.put("MaxFooterSize", new LocalizableReportProperty("MaxFooterSize", "ExportPDFSettings", "PDFMaxFooterSize"));
		// The three on/off settings use BooleanReportProperty, and the graph and scaling options
		// that follow use their own subclasses.
		list.put("PrintCoverDetails", new BooleanReportProperty("PrintCoverDetails", "ExportPDFSettings", "PDFCoverPageFilterDetails"));
		list.put("EmbedFonts", new BooleanReportProperty("EmbedFonts", "ExportPDFSettings", "PDFEmbedFonts"));
		list.put("GridandGraph", new BooleanReportProperty("GridandGraph", "ExportPDFSettings", "PDFGridGraphSamePage"));
		list.put("GraphFormat", new GraphFormatReportProperty("GraphFormat", "ExportPDFSettings", "PDFUseBMPGraphs"));
		list.put("PrintQuality", new PrintQualityReportProperty("PrintQuality", "ExportPDFSettings", "PDFDraftQualityGraphs"));
		list.put("Scaling", new PDFScalingReportProperty("Scaling", "ExportPDFSettings", "PDFScalingOption"));

		// _rk comes from the base class. When the savePreferences checkbox does not read as
		// checked, PDFShowOptions is left out of the list entirely.
		if(OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences")) {
			list.put("PDFShowOptions", getSavePreferencesProperty());
		}
		// ExpandAllPages is the only entry here in the "ExportProperties" group rather than
		// "ExportPDFSettings".
		list.put("ExpandAllPages", new BooleanReportProperty("ExpandAllPages", "ExportProperties", "PDFExpandPageByFields"));

		//this is the short names/long names option on export
		list.put("LongNames",  new AttFormsReportProperty("LongNames", "Template Formatting", "showSubtitle"));
		
		return list;
	}

	/**
	 * Builds the marker entry with a null third argument and a fixed value of "-1", so its value
	 * does not come from the request.
	 */
	private ReportProperty getPropsPresentReportProperty() {
		ReportProperty property = new ReportProperty("ReportPDFSettingsPresent", "ExportPDFSettings",null);
		property.setValue("-1");		
		return property;
	}


	/**
	 * Uses PreferenceOnlyReportProperty with null first and second arguments, and presets the
	 * value to "0".
	 */
	private ReportProperty getSavePreferencesProperty() {
		ReportProperty property = new PreferenceOnlyReportProperty(null, null, "PDFShowOptions"); 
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
		
		String description = "This add on works on the ReportBean on the pdfSaveReportProperties page. It saves all PDF properties on the report instance";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		}
		return description;
	}

}
