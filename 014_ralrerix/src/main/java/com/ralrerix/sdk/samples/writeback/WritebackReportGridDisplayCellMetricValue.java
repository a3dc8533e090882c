package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.app.transforms.ReportGridCellMetricValueImpl;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;

/**
 * Grid cell that shows a writeback control in place of the metric value when the metric is
 * writeback-enabled.
 */
public class WritebackReportGridDisplayCellMetricValue extends
		ReportGridCellMetricValueImpl {

	/** compose HTML string for inner text of table cell */
	private String generateCellHtml() {

		WebMetricHeader hdr = null;
		
		// Step 1.  Make sure that the current cell is a metric, and that it is a 
		// raw metric. (If it is a derived metric, it should not be writeback-able!)
		if (getWebRowValue() == null
				|| getWebRowValue().getType() != 1) {
			return null;
		}
			
		hdr = initializeWriteBack(getViewBean(), getWebRowValue());
		// No metric header in the column path or in the row headers means the cell is not
		// writeback-able.
		if (hdr == null) {
			return null;
		}
		
		String metricGuid = hdr.getWebMetric().getID();
		WritebackInfoBean wBean = WritebackUtils.getWritebackInfoBean(getViewBean().getRoot());
		
		// Step 2.  Check to see that the current cell is writeback-enabled
		if (wBean.getMetricById(metricGuid) == null
				|| !wBean.isWritebackEnabled()) {
			return null;
		}
		
		// Step 3. Grab the appropriate writeback style, and have it 
		// compose the HTML
		if (!getViewBean().isFeatureAvailable(
				"quicklinks-refresh")
				&& !getViewBean().isFeatureAvailable(
						"reexecute")) {
			// Without refresh or re-execute the edited value could not be shown, so a placeholder
			// is rendered.
			return " -- ";
		}

		// The handler must be registered on the view bean, otherwise the control would post an
		// unhandled event.
		if (getViewBean().getWebEvent(4601) == null) {
			return "[Evt not found]";
		}

		return WritebackStyleFactory.newInstance().getWritebackStyle(
				wBean.getMetricById(metricGuid).getStyle()).generateHtml(
				getWebRowValue(), wBean.getMetricById(metricGuid));
	}
	
	private WebMetricHeader initializeWriteBack(ViewBean viewBean, WebRowValue wrv) {
		
		WebMetricHeader hdr = null;
		hdr = findMetricHeaderinCols(wrv.getColumnHeader());
		if (hdr == null) {
			// Metrics on rows are found by scanning the row's headers for the first type 4 header.
			hdr = findMetricHeaderinRows(wrv.getContainer());
		}
		
		return hdr;
	}
	
	private WebMetricHeader findMetricHeaderinRows(WebRow wrvr) {
		
		WebHeaders rowHeaders = wrvr.getHeaderElements();
		WebHeader rowHdr = null;
		for(int i=0; i < rowHeaders.size(); i++){
			rowHdr = rowHeaders.get(i);
			if( rowHdr.getHeaderType() == 4){
				return (WebMetricHeader)rowHdr;
			}
		}
		
		return null;
	}

	/**
	 * Get the metric header of a column header or its parents, if any
	 * @param whdr
	 * @return the metric header, or null
	 */
	private WebMetricHeader findMetricHeaderinCols(WebHeader whdr) {
		
		// Walks up the parents recursively until a metric header is found or the root is reached.
		if(whdr.getHeaderType() == 4 && whdr instanceof WebMetricHeader){ 
			// Found the metric!
			return (WebMetricHeader)whdr;
		} else {
			WebHeader tmp = whdr.getParent();
			if (tmp == null) {
				return null;
			}
			WebMetricHeader wmhTmp = findMetricHeaderinCols(tmp);
			if(wmhTmp != null){
				return wmhTmp;
			}
		}
		return null;
	}
	
	/** Override so we can output the writeback HTML as the innerText for the cell */
	@Override
	protected void generateInnerHTML(MarkupOutput markupOutput) {
		String cellHtml = generateCellHtml();
		// Null or empty falls back to the normal value rendering.
		if (cellHtml != null && cellHtml.length() > 0) {
			markupOutput.append(cellHtml);
		} else {
			super.generateInnerHTML(markupOutput);
		}
	}

}
