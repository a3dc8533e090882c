/*
 * Row title cell with inline HTML styling taken from the shared helper, keyed by the cell's style
 * name; with no helper or no matching rule every added part is an empty string.
 */
package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.web.app.transforms.ReportGridCellRowTitleImpl;
import com.ralrerix.web.beans.MarkupOutput;

public class RowTitle extends ReportGridCellRowTitleImpl {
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
     * Each index selects one string: 0 attributes, 1 opening tags, 2 closing tags.
     */
    protected String getHtmlFormat(int which){
    	if(_htmlFormat == null && _helper != null)
    		_htmlFormat = _helper.getHTMLFormat(getStyle());
    	
    	if(_htmlFormat != null)
    	    return _htmlFormat[which];
    	return "";
    }
}
