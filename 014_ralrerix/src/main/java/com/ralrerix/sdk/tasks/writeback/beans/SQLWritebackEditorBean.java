/*
 * Declares a persistable frame element that always reports itself as an enabled editor with the
 * fixed title "Simple Editor (bean)".
 */
package com.ralrerix.sdk.tasks.writeback.beans;

import com.ralrerix.web.app.beans.AbstractPersistableFrameElement;

public class SQLWritebackEditorBean extends AbstractPersistableFrameElement {

	public boolean isEditor() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.AbstractPersistableFrameElement#getTitle()
	 */
	public String getTitle() {
		return "Simple Editor (bean)";
	}
	
	public boolean isEnabled() {
		return true;
	}
}
