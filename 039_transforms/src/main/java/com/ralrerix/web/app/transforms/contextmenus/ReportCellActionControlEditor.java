/*
 * Action-control item builder bound to the fixed key "tuce"; all behaviour is inherited.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class ReportCellActionControlEditor extends AbstractActionControlBuilder {
	
	public ReportCellActionControlEditor(Shortcut shortcut) {
		super(shortcut, "tuce");
	}

}
