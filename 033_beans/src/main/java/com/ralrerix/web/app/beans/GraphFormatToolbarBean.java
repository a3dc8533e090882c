/*
 * Declares a report frame element that accepts shortcut-list pickers for the graph's major and
 * minor types.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;

public interface GraphFormatToolbarBean extends ReportFrameElement {

	public void setMajorTypePicker(ShortcutList picker);

	public void setMinorTypePicker(ShortcutList picker);        
}
