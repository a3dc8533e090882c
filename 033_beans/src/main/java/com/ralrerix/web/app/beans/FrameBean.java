package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.gui.Menu;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebComponent;

public interface FrameBean extends AppComponent, RequestPersistable
{
	/**
	 * Controls whether the frame renders its content inside an inline frame.
	 */
	void setUseIFrame(boolean newUseIFrame);

	boolean getUseIFrame();

	Object getIFrameComponent(String targetBeanName);

	boolean shouldDisplayContent(String targetBeanName);

	/**
	 * FrameEventHandler calls this even when no element matched the requested name, so fe may be
	 * null.
	 */
	void openElement(FrameElement fe);

	void closeElement(FrameElement fe);

	boolean isOpen(FrameElement fe);

	WebComponent getTargetBean();

	/**
	 * Returns the frame element acting as the current editor.
	 */
	FrameElement getCurrentEditor();

	void setEditorMessage(String editorMessage);

	String getEditorMessage();

	Menu getMenus();

	void setDynamicMenuName(String menuName);

	String getDynamicMenuName();
	
	@Deprecated
	void setMessageBeforeData(String message);
	
	@Deprecated
	String getMessageBeforeData();

	void setPromptStyle(String string);
	
	String getPromptStyle();

}
