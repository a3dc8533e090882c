/*
 * Plugs the portlet context menu builder factory into the on-demand context menu transform by
 * overriding the factory getter.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenuBuilderFactory;
import com.ralrerix.web.app.transforms.contextmenus.OndemandContextMenusTransform;

public class PortletOndemandContextMenusTransform extends OndemandContextMenusTransform {
    /**
     * The name of class
     */
    private static final String CLASS_NAME = PortletOndemandContextMenusTransform.class.getName();

    private OndemandContextMenuBuilderFactory menubuilderFactory;

    /**
     * Return the portlet OndemandContextMenuBuilderFactory object, created on first use
     */
	protected OndemandContextMenuBuilderFactory getOndemandContextMenuBuilderFactory() {
		// Later calls reuse this first factory, which keeps the context that getContext returned
		// on that first call.
		if (menubuilderFactory == null) {
			menubuilderFactory = new PortletOndemandContextMenuBuilderFactory(getContext());
		}
		return menubuilderFactory;
		
	}
}
