package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.platform.ParameterBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>The <code>com.ralrerix.web.app.transforms.ReportTimelineVisualizationTransform</code> 
 * contains necessary attributes and methods to draw a timeline visualization.</p>
 */
public class ReportTimelineVisualizationTransform extends
AbstractReportDataVisualizationTransform {

	/**
	 * <p>Renders the layout for the timeline; throws an exception if no layout
	 * file is defined for this transform.</p>
	 *
	 * @param	out
	 *			tag-based transform markup
	 */
	public void renderVisualization(MarkupOutput out) {
		// renderLayout returning false means no layout file exists, so rendering stops with a
		// runtime exception.
		if (!renderLayout(out)) throw new WebAppRuntimeException("No layout file defined for this transform");
	}

	public void renderShell(MarkupOutput out) {
		// check status codes
		checkStatus(out); 
	}
	
	// render the report xml url for the data portion of the timeline
	public void renderReportTimelineXmlUrl(MarkupOutput out) {
		
		// timestamp keeps the URL unique
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		
		// This is a 17-digit timestamp to the millisecond. Calls within the same millisecond
		// produce the same URL.
		String uniqueID = dateFormat.format(date);

		// The leading "&" expects the base URL to already carry a query string. The extra key
		// "<timestamp>=1" only makes the URL differ per call.
		out.append(getURLForCustomReportXML() + "&" + uniqueID + "=1");
		
	}
	
	protected ParameterBuilder getBaseURL(boolean isMobile) {
		return VisualizationsHelper.getBaseURL(isMobile, getAppContext(), (WebBean) this._bean, false);
	}

}
