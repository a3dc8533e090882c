package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.OutlineExpansionState;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Map;

public class ReportOutlineModeExcelTransform extends AbstractReportOutlineModeExportTransform{

	// Don't include detailed format info in the CSS file
	protected FormalParameter addExcelFormatInfo = 
		addFormalParameter("addExcelFormatInfo",   //$NON-NLS-1$
						   4, 
						   Boolean.FALSE, 
						   "Determines whether to add the number formatting information for Excel." //$NON-NLS-1$
						   );
	
	/**
	 * Forces the text formatting for metric values.
	 */
	protected FormalParameter forceMetricValuesAsTextForExcel;

	/**
	 * Forces the metric headers and metric values for grid titles to be text instead of numbers.
	 */
	protected FormalParameter forceHeadersAndTitlesAsTextForExcel;

	protected FormalParameter addExcelOutlineInfo;

	private OutlineExpansionState _expansionState;
	

	
	public ReportOutlineModeExcelTransform() {
		setAnnotation(addExcelFormatInfo, FormalParameterAnnotation.USABLE);	
		
		forceMetricValuesAsTextForExcel = 
			addFormalParameter("forceMetricValuesAsTextForExcel", //$NON-NLS-1$
							   4, 
							   Boolean.FALSE, 
							   "Determines whether to force the metric values to be text for Excel." //$NON-NLS-1$
							   );
		setAnnotation(forceMetricValuesAsTextForExcel, FormalParameterAnnotation.USABLE);
		
		forceHeadersAndTitlesAsTextForExcel = 
			addFormalParameter("forceHeadersAndTitlesAsTextForExcel",  //$NON-NLS-1$
							   4, 
							   Boolean.FALSE, 
							   "Determines whether to force the headers and titles to be text for Excel." //$NON-NLS-1$
							   );
		setAnnotation(forceHeadersAndTitlesAsTextForExcel, FormalParameterAnnotation.USABLE);	
		
		// Outline info for each row
		addExcelOutlineInfo = 
			addFormalParameter("addExcelOutlineInfo",  //$NON-NLS-1$
			                   4,
			                   Boolean.FALSE, 
			                   "Determines whether to add properties to the report rows of outline reports to be displayed as outline mode in Exporting to Excel"); //$NON-NLS-1$
		setAnnotation(addExcelOutlineInfo, FormalParameterAnnotation.USABLE);	

		// Swaps in the Excel-specific grid class mapping in place of the inherited file.
		gridClassesConfFile.setValue("gridExcelClasses.properties");
	}
	

	/**
	 * Re-initializes the expansion state from the outline mode state,
	 * if one is set.
	 */
	@Override
	public void initializeProperties() {
		super.initializeProperties();

        // _expansionState is built only when outlineModeState is non-empty; isRowHidden relies on
        // the same check before it uses the state.
        if(getStringValue(outlineModeState).length() > 0) {
			_expansionState = new OutlineExpansionState(getStringValue(outlineModeState));	
		}
	}


	/**
	 * If Excel format info is requested, the CSS information comes back
	 * as a block.
	 */
	@Override
	protected String getCSSInformation(WebCSSHelper cssHelper) {
		String cssInfo = null;
		
		// Only with the flag set and a helper present is the CSS block 1 used; otherwise the
		// superclass decides, including when the helper is null.
		if(isTrue(addExcelFormatInfo) && 
		   (cssHelper != null)) {
		    cssInfo = cssHelper.getCSS(1);
		} else {
		    cssInfo = super.getCSSInformation(cssHelper);
		}
		
		return cssInfo;
	}

	/**
	 * Adds Excel outline attributes to the row, hiding collapsed rows.
	 */
	@Override
	protected void addApplicableAttributesRow(WebRow row, Map tagAttributes) {
		if(isRowHidden(row, getCurrentHeader())) {
			// A zero height keeps a collapsed row in the output but makes it invisible.
			tagAttributes.put("height", "0"); //$NON-NLS-1$ //$NON-NLS-2$		//make the row height 0, to hide it.
		}
		StringBuffer sbStyle = new StringBuffer();
		// Depth 1 gets no outline level; depth 3, for example, writes "mso-outline-level:2;".
		if(getCurrentHeader().getDepth() > 1) {
			sbStyle.append("mso-outline-level:").append(getCurrentHeader().getDepth()-1).append(";"); //$NON-NLS-1$ //$NON-NLS-2$  
		}
		if(isRowHidden(row, getCurrentHeader())) {
			sbStyle.append("display:none; style=mso-outline-parent:collapsed;");  //$NON-NLS-1$//$NON-NLS-2$
		}
		if(sbStyle.length() > 0) {
			tagAttributes.put("style", sbStyle.toString());  //$NON-NLS-1$
		}
	}

	/**
	 * Determines whether the row is hidden by a collapsed outline section.
	 */
	private boolean isRowHidden(WebRow row, WebHeader header) {
		boolean isRowHidden = false;
		
		//outlineModeState contains which rows are collapsed.
		if(outlineModeState.getValue().toString().length() > 0) {
			// Converts the row ordinal to an absolute index; with result-set start row 11 and
			// ordinal 1, it checks index 11.
			isRowHidden = _expansionState.isRowHidden(getResultSetStartRow()+row.getOrdinal()-1, header.getDepth(), header.getRowSpan());
		}
		return isRowHidden;
	}
}
