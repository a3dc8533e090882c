package com.ralrerix.web.app.beans;

/**
 * Dialog shown before overwriting a saved object; it works together with the save-as dialog that
 * is its sibling.
 */
public interface ConfirmOverwriteDialogBean extends ViewBeanParserBean {
	SaveObjectAsDialogBean getSaveAsBean();
	
	void setConfirmMessageId(String pMessageId);
	void setRejectMessageId(String pMessageId);
	
	String getConfirmMessageId();
	String getRejectMessageId();
	
	void setCanOverwrite(boolean pCanOverwrite);
	boolean getCanOverwrite();
	
	/**
	 * @deprecated Use the getConfirmMessageId() and getRejectMessageId() methods to retrieve
	 * the message Ids, and getDescriptor() to retrieve the corresponding descriptions.
	 */
	@Deprecated
	public String getMessage();
}
