package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

/**
 *
 * This provides ability to customize the header of a PDF report. It renders the UI for the preference for the header.<P>
 *
 * This extends AbstractHeaderFooterTransform, which is effectively <tt>abstract</tt>, and may contain utility methods.
 *
 *
 * @undocumented
 */
public class PreferencesPDFReportHeaderFooterTransform extends AbstractHeaderFooterTransform

{

    /**
     * This renders the UI for the Header in the Header section of PDF Report
     * @param pMarkupOutput 
     */

    public void renderPDFReportHeader(MarkupOutput pMarkupOutput) {
        String sectionForHeaderFooter = "PDFReportHeader";
        String propertyName = "ExportPDFSettings";
        String subPropertyName = "ReportHeader";
        // The current value of ExportPDFSettings/ReportHeader becomes the initial text of the text
        // area.
        String defaultValue = getHeaderFooterPropertyValue(sectionForHeaderFooter, propertyName, subPropertyName);
        
        // last parameter is true for a header
        renderHeaderFooterTextArea(pMarkupOutput, sectionForHeaderFooter, defaultValue, true);
    }



	/**
	 * Title of the PDF Report Header/Footer Transform
	 */
	@Override
	public String getTitle() {
		return getDescriptor(5162);
	}

}
