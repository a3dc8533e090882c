package com.ralrerix.web.app.addons;

import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RequestKeys;

/**
 * Reads the hexadecimal debug flags from the request and stores them in the browser settings.
 */
public class DebugFlagsAddOn extends AbstractAppAddOn {
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.DebugFlagsAddOn";

	@Override
	public String getAddOnDescription() {
		// No description is given for this add-on.
		return null;
	}

	@Override
	public void preCollectData(PageComponent page) {

		// Assumes the page has an app context; with none, rk is null and the next lines fail.
		RequestKeys rk = getRequestKeys(page);
		BrowserSettings bs = page.getAppContext().getBrowserSettings();
		String debugFlags = rk.getValue("hexFlag");
		if (debugFlags != null) {
			// The flag is parsed as base 16 and stored in decimal, e.g. "ff" becomes "255". A
			// value that is not hex throws NumberFormatException.
			bs.setValue("dbf", String.valueOf(Integer.parseInt(debugFlags, 16)));
		}

	}

}
