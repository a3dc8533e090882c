/*
 * Declares a request-persistable app component that exposes its editable object bean and its
 * save-as dialog bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.EditableObjectBean;
import com.ralrerix.web.beans.RequestPersistable;

/**
 * interface for editable object 
 */
public interface EditableObjectAppBean extends RequestPersistable, AppComponent {

	public EditableObjectBean getObjectBean();
	
	public SaveObjectAsDialogBean getSaveObjectAsDialogBean();
}
