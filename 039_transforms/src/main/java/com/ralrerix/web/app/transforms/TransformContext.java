package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.transform.Transform;

/**
 * this interface is used to expose information to the caller
 * it is used to provide context information to the caller(s)
 * of getValue on a GUI Element
 */
public interface TransformContext {
	/**
	 * Exposes the rendering context to callers of getValue on a GUI element.
	 */
	public AppContext getAppContext();
	public Transform getTransform();
	public WebComponent getWebComponent();
    public ContextMenuManager getContextMenuManager();
}
