/*
 * Declares a resize editor's options visibility toggle, its default header and grid widths, and
 * its current grid widths.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebGridWidths;

public interface ResizeEditorBean extends ViewBeanParserBean, ReportFrameElement 
{

	public boolean isOptionsVisible();
	public void setOptionsVisible(boolean visible);	
	
	public int getDefaultHeaderWidth();
	public int getDefaultGridWidth();
	public WebGridWidths getGridWidths();
}
