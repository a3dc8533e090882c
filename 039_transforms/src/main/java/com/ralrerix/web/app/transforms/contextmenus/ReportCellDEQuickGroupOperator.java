/*
 * Context menu item for quick-group operators: it is enabled when the cell allows quick grouping,
 * runs the shortcut's own onclick script and is keyed by the shortcut name plus the transform ID.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.transform.Transform;

public class ReportCellDEQuickGroupOperator extends AbstractReportCellContextMenuItemBuilder {

	public ReportCellDEQuickGroupOperator(Shortcut shortcut) {
		super(shortcut);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		return getCell(context).canQuickGroup();
	}

	@Override
	protected String getJSCode(TransformContext context) {
		return getDefinition().getOnclick();
	}

	/**
	 * For example, name "X" and transform ID "t1" give the key "Xt1".
	 */
	public String getItemKey(TransformContext context) {
		Transform transform = getTransform(context);
		return getDefinition().getName() + transform.getID();
	}

}
