/*
 * Context menu item that opens the attribute form editor for title cells whose attribute form may
 * be modified. It uses the shortcut's onclick code when that code is present.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * The ReportCellAttributeFormEditor class provides "Attribute Forms Editor" context menu modifier.
 */
public class ReportCellAttributeFormEditor extends AbstractReportCellContextMenuItemBuilder {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellAttributeFormEditor"; //$NON-NLS-1$

	public ReportCellAttributeFormEditor(Shortcut itemDefinition) {
		super(itemDefinition);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		boolean isEnabled = false;
		// Both conditions must hold: the display cell must allow form changes, and the cell from
		// getCell must be a title.
		isEnabled = ((ReportGridDisplayCell.Context) context).getDisplayCell().canModifyAttributeForm() && getCell(context) instanceof ReportGridCellTitle;
		return isEnabled;
	}

	@Override
	protected String getJSCode(TransformContext context) {
		String jsc = null;
		jsc = getDefinition().getOnclick();

		StringBuffer code = new StringBuffer();
		// An empty onclick counts as missing, so the default code runs. That code checks the bone
		// before calling processContextMenus('atfm'), so a menu without a bone does nothing.
		if (jsc != null && jsc.length() != 0) {
			code.append(jsc);
		} else {
			code.append("var bone = ralrerix.findBone(ralrerix.activeCXMenu); ");
			code.append("if (bone) bone.processContextMenus('atfm');");
		}
		return code.toString();
	}

}
