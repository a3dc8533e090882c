/*
 * Context menu item enabled only for editable cells that are titles or metric headers; its script
 * comes from getScript, called with the shortcut's base bone and onclick.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellDefaultMenu extends
		AbstractReportCellContextMenuItemBuilder {

	public ReportCellDefaultMenu(Shortcut shortcut) {
		super(shortcut);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		boolean isEnabled = true;
		
		// Read-only cells are rejected before the cell type is looked at.
		if (!getCell(context).isRW()) {
			return false;
		}

		if (getCell(context) instanceof ReportGridCellTitle) {
			isEnabled = true;
		}
		else if (getCell(context) instanceof ReportGridCellHeader) {
			ReportGridCellHeader headerCell = (ReportGridCellHeader) getCell(context);
			// Header cells qualify only when they hold a metric, and any cell that is neither a
			// title nor a header is disabled.
			isEnabled = headerCell.isMetric();
		}
		else {
			isEnabled = false;
		}
		
		
		return isEnabled;
	}

	@Override
	protected String getJSCode(TransformContext context) {
		Shortcut shortcut = getDefinition();
		return getScript(shortcut.getBaseBone(), shortcut.getOnclick());
	}

}
