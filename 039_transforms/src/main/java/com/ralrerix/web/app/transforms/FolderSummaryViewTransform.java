/*
 * Supplies the click event for folder members on the summary view. Type 8 items the user may see
 * open event 2001 with their ID and the folder bean's system folder. All other types keep the
 * inherited event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * This Transform provides a view of folder members on the summary page.
 */
public class FolderSummaryViewTransform extends FolderViewTransform {

	public FolderSummaryViewTransform() {
		super();
	}

	/** the class name **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSummaryViewTransform";

	@Override
	public WebEvent getEvent(WebObjectInfo currentObj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEvent", currentObj);
		}

		WebEvent webEvent = null;
		switch (currentObj.getType()) {
			case 8: {
				int mask = currentObj.getAccessGranted();
				// Bit 4 of the granted access mask decides visibility. For example, mask 5 gives 5
				// & 4 = 4 and an event is looked up, while mask 3 gives 0 and the result stays
				// null.
				boolean canSee = (mask & 4) > 0;
				if (canSee) {
					if (getFolderBean().getParent() != null) {
						webEvent = getFolderBean().getParent().getWebEvent(2001);
					}
					if (webEvent != null) {
						try {
							// getSysFolder runs before either argument is set. If it throws, the
							// exception is logged at INFO and the event is returned with neither
							// argument set here.
							int sysfolder = getFolderBean().getSysFolder();
							webEvent.setArgumentValue(1001,currentObj.getID());
							webEvent.setArgumentValue(2023,String.valueOf(sysfolder));
						} catch (WebBeanException wbe) {
							Log.logger.logp(Level.INFO, CLASS_NAME, "getEvent", "EXCEPTION", wbe);
						}
					}
				}
			}
			break;
			default:
				webEvent = super.getEvent(currentObj);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEvent", webEvent);
		}
		return webEvent;
	}
}
