package com.ralrerix.web.app.beans;

/**
 * Derived Elements specific interface used by the derived elements editor.
 */
public interface ImportDerivedElementsBean extends FolderObjectExplorerBean {
	/**
	 * Opens this bean.
	 */
    public void open();
}
