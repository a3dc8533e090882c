/*
 * Page component whose title is looked up through the page's descriptor ID.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;

public class SimplePageComponentImpl extends NewWindowPageComponentImpl  {

    public String getTitle() {
		String descID = getPageInfo().getDescriptorID();
		if (!StringUtils.isEmpty(descID)) {
			return getDescriptor(descID);
		}
        // Reached when the page has no descriptor ID.
        return getPageInfo().getDescription();
    }
}
