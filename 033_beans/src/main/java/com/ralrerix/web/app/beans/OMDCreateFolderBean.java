/*
 * Contract for a create-folder editor: name, description and error text fields, apply and open
 * events, a target component, and onOpen, which sets the target path.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

public interface OMDCreateFolderBean extends ViewBeanParserBean {
	WebEvent getApplyEvent();

	String getErrorMessage();

	void setErrorMessage(String s);

	String getNameField();

	void setNameField(String s);

	String getDescriptionField();

	void setDescriptionField(String s);

	public void onOpen(String s);

	public WebEvent getOpenEvent();

	public WebComponent getTarget();
}
