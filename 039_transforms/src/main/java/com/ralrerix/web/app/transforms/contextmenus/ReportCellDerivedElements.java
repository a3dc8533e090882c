/*
 * Context menu item enabled whenever the cell can have derived elements; its action asks the
 * active menu's bone to process the 'deopen' command. Unlike the custom sort item, it does not
 * check whether derived elements already exist.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellDerivedElements extends
		AbstractReportCellContextMenuItemBuilder {

	private static final String CLASS_NAME = "ReportCellDerivedElements";

	public ReportCellDerivedElements(Shortcut shortcut) {
		super(shortcut);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		return getCell(context).canHaveDerivedElements();
	}

	@Override
	protected String getJSCode(TransformContext context) {
		String jsCode = null;
		jsCode = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('deopen');";
		return jsCode;
	}
}
