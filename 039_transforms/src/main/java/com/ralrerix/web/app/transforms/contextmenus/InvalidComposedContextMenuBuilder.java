package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.transforms.ReportGridDisplayCell;

/**
 * Builder that never does work: isValid always returns false and populating adds no items.
 */
class InvalidComposedContextMenuBuilder extends AbstractComposedContextMenuBuilder {

	public InvalidComposedContextMenuBuilder(ReportGridDisplayCell.Context context) {
		super(context);
	}
	
	public boolean isValid() {
		// We indicate that this builder will never do work.
		return false;
	}

	@Override
	protected void internalPopulate() {

	}

}
