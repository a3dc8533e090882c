package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The following transform creates an Excel markup for a grid.
 */
public class ReportGridExcelTransform extends AbstractReportGridExportTransform {

	/**
	 * Determines whether the number formatting information for Excel is added
	 * to the cells.
	 */
	protected FormalParameter addExcelFormatInfo = addFormalParameter(
			"addExcelFormatInfo", 4, Boolean.FALSE,
			"Determines whether to add the number formatting information for Excel.");
	
	/**
	 * Both are null until the constructor creates them after super().
	 */
	protected FormalParameter forceMetricValuesAsTextForExcel;
	protected FormalParameter forceHeadersAndTitlesAsTextForExcel;

	/**
	 * Constructor
	 */
	public ReportGridExcelTransform() {

		// Call the parent constructor for the formal parameters defaults.
		super();
		// Field initializers have run by this point, so addExcelFormatInfo is already created.
		setAnnotation(addExcelFormatInfo, FormalParameterAnnotation.USABLE);
		
		// The cell classes look these flags up by name, so each name must match the string they
		// check.
		forceMetricValuesAsTextForExcel = addFormalParameter("forceMetricValuesAsTextForExcel",
				4, Boolean.FALSE,
				"Determines whether to force the metric values to be text for Excel.");		
		setAnnotation(forceMetricValuesAsTextForExcel, FormalParameterAnnotation.USABLE);
		
		forceHeadersAndTitlesAsTextForExcel = addFormalParameter("forceHeadersAndTitlesAsTextForExcel",
				4, Boolean.FALSE,
				"Determines whether to force the headers and titles to be text for Excel.");
		setAnnotation(forceHeadersAndTitlesAsTextForExcel, FormalParameterAnnotation.USABLE);

		// Use the Excel specific grid classes file.
		gridClassesConfFile.setValue("gridExcelClasses.properties");
	}

	@Override
	protected String getCSSInformation(WebCSSHelper cssHelper) {

		// With format info on and a helper available, CSS variant 1 is used. A null helper falls
		// back to the parent's CSS.
		if (isTrue(addExcelFormatInfo) && cssHelper != null) {
			return cssHelper.getCSS(1);
		}
		return super.getCSSInformation(cssHelper);

	}
}
