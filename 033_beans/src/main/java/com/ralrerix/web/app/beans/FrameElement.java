package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebComponent;

public interface FrameElement extends AppComponent, RequestPersistable
{
	FrameBean getFrameBean();

	/**
	 * Controls whether this element renders inside an inline frame.
	 */
	void setUseIFrame(boolean newUseIFrame);

	boolean getUseIFrame();

	boolean isEditor();

	boolean isEnabled();	

	/**
	 * Sets the path used to locate the bean this element works on.
	 */
	void setTargetBeanPath(String s);

	String getTargetBeanPath();

	void setTargetBean(WebComponent target);

	WebComponent getTargetBean();
	
}
