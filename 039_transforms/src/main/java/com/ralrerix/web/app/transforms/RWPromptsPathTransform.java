/*
 * Extends the inherited back-button rule for a prompts path by also consulting the frame bean
 * under the path's root.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.beans.WebComponent;

public class RWPromptsPathTransform extends RWPathTransform {
	
	@Override
	protected boolean shouldDisableBackButton() {
		boolean shouldDisableBackButton = super.shouldDisableBackButton();
		if (!shouldDisableBackButton) {
			WebComponent webC = _pathBean.getRoot().getChildByClass(RWFrameBean.class);
			// If no frame bean is found, the inherited false result stands.
			if (webC != null && webC instanceof RWFrameBean) {
				shouldDisableBackButton = ((RWFrameBean) webC).getIsDatasetAdded();
			}
		}
		return shouldDisableBackButton;
	}
}
