package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.beans.MarkupOutput;

/**
 * <p>
 * Transform for rendering Drop Zones on Report Graph CONTENT page.
 * </p>
 */
public class RWReportGraphDropZoneTransformImpl extends ReportGraphTransformImpl {
	/** Name of this class. Used for logging. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWReportGraphDropZoneTransformImpl";

	/**
	 * Renders only the drop zones CSS link and the graph drop zones.
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		// Same rendering sequence as the design page variant, on top of the content page graph
		// transform.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
		}
		// Start and end marks must use the same key to be paired on the client.
		ClientLog.logStartTime(getID() + "ReportTransform", out);

		renderDropZonesCssLink(out);
		renderGraphDropZones(out);

		ClientLog.logEndTime(getID() + "ReportTransform", out);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Both overrides force rendering on so the drop zones appear whatever the parent would decide.
	 */
	@Override
	protected boolean shouldRenderDropZones() {
		return true;
	}

	@Override
	protected boolean shouldDisplay() {
		return true;
	}
}
