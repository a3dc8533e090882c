/*
 * Adds an operator type and a string of hidden attribute forms to the editor bean.
 */
package com.ralrerix.web.app.beans;

public interface AttributeFormsQualificationBean extends AttributeFormsEditorBean {
	public void setOperatorType(int operatorType);
	public int getOperatorType();
	public void setHiddenAttributeForms(String s);
	public String getHiddenAttributeForms();
}
