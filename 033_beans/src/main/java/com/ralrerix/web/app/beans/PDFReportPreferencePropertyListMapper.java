/*
 * Builds the table of PDF export preferences that the parent mapper works with, keyed by
 * preference name. Each entry is a ReportProperty of a kind suited to its value, such as
 * localizable, boolean, read-only or preference-only. The save-options entry is added only when
 * request keys are present and the savePreferences checkbox is on.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;

public class PDFReportPreferencePropertyListMapper extends ReportPreferencePropertyListMapper {

    public PDFReportPreferencePropertyListMapper(ReportBean rb, RequestKeys rk) {
        super(rb, rk);
    }
    
    public PDFReportPreferencePropertyListMapper(ReportBean rb) {
        super(rb);
    }
    
    /**
     * Creates a new list on each call. Most entries use the "ExportPDFSettings" group as their
     * second argument, but ExpandAllPages uses "ExportProperties" and LongNames uses "Template
     * Formatting".
     */
    protected HashList<String, ReportProperty> createPropertyList() {
        HashList<String, ReportProperty> hl = new HashList<String, ReportProperty>();
        // The presence flag for the settings group comes from the parent's helper, not a plain
        // ReportProperty.
        hl.put("ReportPDFSettingsPresent", getPropsPresentReportProperty("ReportPDFSettingsPresent", "ExportPDFSettings"));
        // This entry has empty first and second arguments, unlike the other plain properties.
        hl.put("ExportSection", new ReportProperty("", "", "PDFExportSection"));
        hl.put("Orientation", new ReportProperty("Orientation", "ExportPDFSettings", "PDFPaperOrientationOption"));
        hl.put("PaperType", new PDFPaperSizeReportProperty("", "ExportPDFSettings", "PDFPaperSize"));
        hl.put("HeaderLeft", new ReportProperty("HeaderLeft", "ExportPDFSettings", "PDFHeaderLeftSection"));
        hl.put("HeaderCenter", new ReportProperty("HeaderCenter", "ExportPDFSettings", "PDFHeaderCenterSection"));
        hl.put("HeaderRight", new ReportProperty("HeaderRight", "ExportPDFSettings", "PDFHeaderRightSection"));
        hl.put("FooterLeft", new ReportProperty("FooterLeft", "ExportPDFSettings", "PDFFooterLeftSection"));
        hl.put("FooterCenter", new ReportProperty("FooterCenter", "ExportPDFSettings", "PDFFooterCenterSection"));
        hl.put("FooterRight", new ReportProperty("FooterRight", "ExportPDFSettings", "PDFFooterRightSection"));
        hl.put("MarginLeft", new LocalizableReportProperty("MarginLeft", "ExportPDFSettings", "PDFMarginSizeLeft"));
        hl.put("MarginRight", new LocalizableReportProperty("MarginRight", "ExportPDFSettings", "PDFMarginSizeRight"));
        hl.put("MarginTop", new LocalizableReportProperty("MarginTop", "ExportPDFSettings", "PDFMarginSizeTop"));
        hl.put("MarginBottom", new LocalizableReportProperty("MarginBottom", "ExportPDFSettings", "PDFMarginSizeBottom"));
        hl.put("MaxHeaderSize", new LocalizableReportProperty("MaxHeaderSize", "ExportPDFSettings", "PDFMaxHeaderSize"));
        hl.put("MaxFooterSize", new LocalizableReportProperty("MaxFooterSize", "ExportPDFSettings", "PDFMaxFooterSize"));
        hl.put("PrintCoverDetails", new BooleanReportProperty("PrintCoverDetails", "ExportPDFSettings", "PDFCoverPageFilterDetails"));
        hl.put("EmbedFonts", new BooleanReportProperty("EmbedFonts", "ExportPDFSettings", "PDFEmbedFonts"));
        hl.put("GridandGraph", new BooleanReportProperty("GridandGraph", "ExportPDFSettings", "PDFGridGraphSamePage"));
        hl.put("GraphFormat", new GraphFormatReportProperty("GraphFormat", "ExportPDFSettings", "PDFUseBMPGraphs"));
        hl.put("PrintQuality", new PrintQualityReportProperty("PrintQuality", "ExportPDFSettings", "PDFDraftQualityGraphs"));
        hl.put("Scaling", new PDFScalingReportProperty("Scaling", "ExportPDFSettings", "PDFScalingOption"));
        
        // The constructor without RequestKeys leaves _rk null, so lists built that way never
        // include PDFShowOptions.
        if (_rk != null) {
          if (OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences")) {
            hl.put("PDFShowOptions", getSavePreferencesProperty());
          }
        }
        
        hl.put("ReportHeader", new ReportProperty("ReportHeader", "ExportPDFSettings", "PDFReportHeader"));
        hl.put("CoverPageLocation", new ReportProperty("CoverPageLocation", "ExportPDFSettings", "PDFCoverPageLocation"));
        hl.put("CoverPageDetailsContents", new ReportProperty("CoverPageDetailsContents", "ExportPDFSettings", "PDFCoverPageDetailsContents"));
        hl.put("ExpandAllPages", new BooleanReportProperty("ExpandAllPages", "ExportProperties", "PDFExpandPageByFields"));
        // "Template Formatting" is one of the names PDFBeanImpl.setPropertySetFilter adds to
        // property set filter 4.
        hl.put("LongNames", new AttFormsReportProperty("LongNames", "Template Formatting", "showSubtitle"));
        hl.put("ScalePagesWide", new ReadOnlyReportProperty("ScalePagesWide", "ExportPDFSettings", "PDFFitToPagesWide"));
        hl.put("ScalePagesTall", new ReadOnlyReportProperty("ScalePagesTall", "ExportPDFSettings", "PDFFitToPagesTall"));
        hl.put("ScalePercentage", new ReadOnlyReportProperty("ScalePercentage", "ExportPDFSettings", "PDFShrinkFontPercentage"));
        // The casts choose the String constructor overload for the null arguments.
        hl.put("pdfPrint", new PreferenceOnlyReportProperty((String)null, (String)null, "pdfPrint"));
        return hl;
    }
    
    
    /**
     * Returns a preference-only property named PDFShowOptions whose value starts at "0";
     * createPropertyList puts it under the same key.
     */
    protected ReportProperty getSavePreferencesProperty() {
      ReportProperty rp = null;
      String saveProp = "PDFShowOptions";
      
      if (StringUtils.isNotEmpty(saveProp)) {
        rp = new PreferenceOnlyReportProperty((String)null, (String)null, saveProp);
        rp.setValue("0");    
      }    
      
      return rp;
    }
    
    
    /**
     * Returns the same name the save-options property is built with; keep the two in step when
     * renaming.
     */
    protected String getSavePreferencesPropertyName() {
      return "PDFShowOptions";  
    }
    

}
