/*
 * Extends the threshold editor with subscription access, delivery mode and settings state,
 * expand-by options, and save and subscribe permission checks.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.SubscriptionBean;

public interface AlertsEditorBean extends ThresholdEditorBean {
	SubscriptionBean getSubscriptionBean();
	boolean isDeliverySettingsOpen();
	void setDeliverySettingsOpen(boolean e);
	
	void setDeliveryMode(int mode);
	int getDeliveryMode();
	boolean isExpandPageByAvailable();
	int getExpandPageBy();
	int getExpandUseSeparateSheets();
	boolean isSaveNeedded();
	boolean isUserAllowedToSubscribe();
	
}
