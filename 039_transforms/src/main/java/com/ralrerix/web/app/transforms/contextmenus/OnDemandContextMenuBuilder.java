package com.ralrerix.web.app.transforms.contextmenus;

/**
 * Implemented by builders that add their menu items when populateOnDemand is called.
 */
public interface OnDemandContextMenuBuilder {
	/*
	 * Populates the context menu items on demand.
	 */
	void populateOnDemand();
}
