package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * This Transform provides an icon view of folder members on the summary page.
 */
public class FolderSummaryTransform extends FolderIconTransform {

	/** the class name **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSummaryTransform";

	public FolderSummaryTransform() {
		super();
	}

	/**
	 * This method overrides the default implementation in the parent class to return an event which opens a visible folder.
	 */
	@Override
	public WebEvent getEvent(WebObjectInfo currentObj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEvent", currentObj);
		}

		WebEvent webEvent = null;
		switch (currentObj.getType()) {
			case 8: {
				// Bit 4 of the granted access mask must be set before the folder is linked.
				// Without it, no event is returned and the name renders as plain text.
				int mask = currentObj.getAccessGranted();
				boolean canSee = (mask & 4) > 0;
				if (canSee) {
					// A missing parent bean leaves the event null instead of throwing.
					if (getFolderBean().getParent() != null) {
						webEvent = getFolderBean().getParent().getWebEvent(2001);
					}
					if (webEvent != null) {
						try {
								// If getSysFolder fails, the exception is only logged. The event
								// is still returned, possibly without the 1001 and 2023 arguments.
								int sysfolder = getFolderBean().getSysFolder();
								webEvent.setArgumentValue(1001, currentObj.getID());
								webEvent.setArgumentValue(2023, String.valueOf(sysfolder));
						} catch (WebBeanException wbe) {
							Log.logger.logp(Level.INFO, CLASS_NAME, "getEvent", "EXCEPTION", wbe);
						}
					}
				}
			}
			break;
			default: {
				webEvent = super.getEvent(currentObj);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEvent", webEvent);
		}
		return webEvent;
	}
}
