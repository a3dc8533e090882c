/*
 * Adds inline HTML formatting to a grid cell, looked up by the cell's style name in the shared
 * CssHTMLMappingHelper: opening tags before the base pre-content, closing tags after the base
 * post-content, and tag attributes after the base extra info.
 */
package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.web.app.transforms.ReportGridCellColHeaderImpl;
import com.ralrerix.web.beans.MarkupOutput;

public class ColHeader extends ReportGridCellColHeaderImpl{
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
     * Fetches the array once and caches it; with no helper or no matching style it returns an
     * empty string.
     */
    protected String getHtmlFormat(int which){
    	if(_htmlFormat == null && _helper != null)
    		_htmlFormat = _helper.getHTMLFormat(getStyle());
    	
    	if(_htmlFormat != null)
    	    return _htmlFormat[which];
    	return "";
    }
}
