/*
 * Contract for a component that emits app-banner markup for a shared source event.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebComponent;

public interface IOSSmartBannerBean extends WebComponent{

	public void setShare(boolean share);
	
	public String getOutput();
	
	public void setSrcEvent(int srcEvent);
	
}
