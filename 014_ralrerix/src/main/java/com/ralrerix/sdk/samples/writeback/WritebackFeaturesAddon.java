/*
 * After page data is collected, copies the writeback-enabled setting from the page's
 * WritebackInfoBean onto the report bean's features wrapper.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.app.addons.AbstractAppAddOn;
import com.ralrerix.web.app.beans.PageComponent;

public class WritebackFeaturesAddon extends AbstractAppAddOn {

	public static final String DESCRIPTION =
									"Attaches a custom features implementation "
									+ "to the Report Bean to add writeback-specific features";

	@Override
	public void postCollectData(PageComponent pageComponent) {
		
		WritebackInfoBean writebackInfo = WritebackUtils.getWritebackInfoBean(pageComponent);
		WritebackFeatures writebackFeatures = WritebackFeatures.aggregateReportBeanFeatures(
				WritebackUtils.findFrameBean(pageComponent).getReportBean());
        // No wrapper is returned until the report bean's XML status reaches the checked value, so
        // the flag is left unset on earlier passes.
        if (writebackFeatures == null) {
            return;
        }

		writebackFeatures.setIsWritebackEnabled(writebackInfo.isWritebackEnabled());	
	}

	@Override
	public String getAddOnDescription() {

		return DESCRIPTION;
	}
}
