/*
 * Contract for builders that generate a submenu, report whether they are valid and carry an
 * iframe-enabled flag.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.gui.ContextMenu;

public interface ComposedContextMenuBuilder {
	public ContextMenu generateSubMenu();
	public boolean isValid();
	public void setIframeEnabled(boolean isIframeEnabled);
	public boolean isIframeEnabled();
}
