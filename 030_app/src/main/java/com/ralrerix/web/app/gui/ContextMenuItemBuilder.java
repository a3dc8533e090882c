/*
 * Declares how to test, build and key one context menu item for a given transform context.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.transforms.TransformContext;

public interface ContextMenuItemBuilder {


	public abstract boolean isItemAvailable(TransformContext context);


	public abstract ContextMenuItem createItem(TransformContext context);


	public abstract String getItemKey(TransformContext context);

}
