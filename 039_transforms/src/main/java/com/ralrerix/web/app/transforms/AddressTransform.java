/*
 * Base for address transforms that supplies a cancel event chosen from the bean's delivery mode.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.AddressListBean;
import com.ralrerix.web.beans.WebEvent;

public abstract class AddressTransform extends AbstractAppTransform {

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getCancelEvent()
	 */
	public WebEvent getCancelEvent(AddressListBean _bean) {
		WebEvent cancelEvent = null;
		// Modes 2, 4 and 8192 each map to their own event; any other mode falls back to 3038.
		if (_bean.getDeliveryMode() == 2)
			cancelEvent = _bean.getWebEvent(3071);
		else if (_bean.getDeliveryMode() == 4)
			cancelEvent = _bean.getWebEvent(3072);
		else if (_bean.getDeliveryMode() == 8192)
			cancelEvent = _bean.getWebEvent(3079);
		else 
			cancelEvent = _bean.getWebEvent(3038);
		return cancelEvent;
	}
}
