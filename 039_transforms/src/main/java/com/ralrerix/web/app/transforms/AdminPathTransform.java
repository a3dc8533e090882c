/*
 * Path transform whose open-desktop event comes from bean event 3060.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebEvent;

public class AdminPathTransform extends PathTransform {

	@Override
	protected WebEvent getOpenDesktopEvent() {
		return _bean.getWebEvent(3060);
	}  
}
