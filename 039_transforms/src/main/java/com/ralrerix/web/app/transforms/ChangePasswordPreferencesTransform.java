/*
 * Renders the same change-password dialog, but the cancel button posts the change-password bean's
 * event 3041.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebEvent;

public class ChangePasswordPreferencesTransform
		extends ChangePasswordGeneralTransform {
	
	public ChangePasswordPreferencesTransform() {
		
	}
	
	protected WebEvent getCancelEvent() {
		return getChangePasswordBean().getWebEvent(3041);
	}	
}
