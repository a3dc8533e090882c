/*
 * Alert context menu item, enabled by the cell's canOpenAlerts, whose click code opens alerts for
 * the metric behind a header cell.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * The ReportCellAlert class provides the alert context menu modifier.
 */
public class ReportCellAlert extends AbstractReportCellContextMenuItemBuilder {

	public ReportCellAlert(Shortcut itemDefinition) {
		super(itemDefinition);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		return getCell(context).canOpenAlerts();
	}

	@Override
	protected String getJSCode(TransformContext context) {

		String jsc = null;
		// Header cells append the key of their template metric, fetched with argument true,
		// unquoted into processContextMenus('alert', ...). Any other cell returns the shortcut
		// definition's onclick code unchanged.
		if(getCell(context) instanceof ReportGridCellHeader){
			ReportGridCellHeader cell = (ReportGridCellHeader)getCell(context);
			jsc = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('alert', " + cell.getWebTemplateMetric(true).getKey() + ");";
		}
		else {
			return getDefinition().getOnclick();
		}
		return jsc;
	}

}
