package com.ralrerix.web.app.beans;

/**
 * Modal dialog that asks before linked derived elements are converted to local ones. It keeps the
 * ID of the editor event that opened it.
 */
public interface DerivedElementsConvertDialogBean extends
		ViewBeanParserBean
{
	/**
	 * Gets the derived element editor bean associated with this dialog.
	 * 
	 * @return Derived element editor bean.
	 */
	DerivedElementsEditorBean getDerivedElementsEditorBean();
	/**
	 * Sets the string ID of the message. 
	 * @param confirmMsgId The message ID of the dialog message.
	 */	
	public void setConfirmMessageId(String confirmMsgId);

	/**
	 * Returns the string ID of the message. 
	 * @return The message ID of the dialog message.
	 */	
	public String getConfirmMessageId();
	
	/**
	 * Returns whether the derived elements editor is in report or dashboard. 
	 * @return If the derived elements editor is in report or dashboard.
	 */
	public boolean isReport();
	
	/**
	 * Sets the ID of the editor event that initialized the derived elements 
	 * convert to local request.
	 * @param eventId The ID of the editor event.
	 */
	public void setEditorEventId(int eventId);
	
	/**
	 * Returns the ID of the editor event that initialized the derived elements 
	 * convert to local request.
	 * @return The ID of the editor event.
	 */
	public int getEditorEventId();
	
}
