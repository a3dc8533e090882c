/*
 * Renders only the drop-zone CSS link and the graph drop zones, between start and end marks logged
 * through ClientLog. It also overrides both inherited checks so that display and drop-zone
 * rendering are always on.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * <p>
 * Transform for rendering Drop Zones on Report Graph Design page.
 * </p>
 */
public class RWReportGraphDesignDropZoneTransformImpl extends ReportGraphDesignTransform {
	/** Name of this class. Used for logging. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWReportGraphDesignDropZoneTransformImpl";

	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
		}

		// The start and end marks share one key built from the component ID, so the two entries
		// pair up.
		ClientLog.logStartTime(getID() + "ReportTransform", out);

		renderDropZonesCssLink(out);
		renderGraphDropZones(out);

		ClientLog.logEndTime(getID() + "ReportTransform", out);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	@Override
	protected boolean shouldRenderDropZones() {
		return true;
	}

	@Override
	protected boolean shouldDisplay() {
		return true;
	}
}
