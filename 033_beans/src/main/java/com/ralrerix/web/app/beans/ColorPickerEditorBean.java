/*
 * Declares a bean contract for an editor that holds three string properties: an active bone ID, an
 * active control ID and a current color.
 */
package com.ralrerix.web.app.beans;

public interface ColorPickerEditorBean extends ViewBeanParserBean, ReportFrameElement{
	public void setActiveBoneID(String boneID);
	public String getActiveBoneID();
	public void setActiveControlID(String controlID);
	public String getActiveControlID();
	public void setCurrentColor(String color);
	public String getCurrentColor();
}
