/*
 * Wraps a metric value cell's base markup with the HTML open and close tags mapped from its style
 * and appends the mapped attributes to its extra info; setCssHelper must be called before
 * rendering for any formatting to appear.
 */
package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.web.app.transforms.ReportGridCellMetricValueImpl;
import com.ralrerix.web.beans.MarkupOutput;

public class MetricValue extends ReportGridCellMetricValueImpl {
		String[] _htmlFormat = null;
		CssHTMLMappingHelper _helper = null;
		
		public void setCssHelper(CssHTMLMappingHelper helper) {
			_helper = helper;
	    }
		
		public void generatePostContent(MarkupOutput output){
			super.generatePostContent(output);
			output.append(getHtmlFormat(CssHTMLMappingHelper.CLOSE_TAGS));
		}
		
		public void generatePreContent(MarkupOutput output) {
			output.append(getHtmlFormat(CssHTMLMappingHelper.OPEN_TAGS));
	    	super.generatePreContent(output);
	    }
		
		public String getExtraInfo(){
			return super.getExtraInfo() + getHtmlFormat(CssHTMLMappingHelper.TAG_ATTRIBUTES);
		}
	    
	    /**
	     * Caches the helper's array after the first successful lookup; which must be 0, 1 or 2.
	     */
	    protected String getHtmlFormat(int which){
	    	if(_htmlFormat == null && _helper != null)
	    		_htmlFormat = _helper.getHTMLFormat(getStyle());
	    	
	    	if(_htmlFormat != null)
	    	    return _htmlFormat[which];
	    	return "";
	    }
	}
