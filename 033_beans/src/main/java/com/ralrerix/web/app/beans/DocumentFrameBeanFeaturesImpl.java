/*
 * Decides which features a document frame offers, by feature name. The history-list feature defers
 * to the document bean. The scheduling, re-execution, refresh and send-now names are enabled only
 * when the frame's document message is not archived. The reexecute name checks a preference, and
 * every other name goes to the parent.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

class DocumentFrameBeanFeaturesImpl extends AbstractAppWebFeatures {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DocumentFrameBeanFeaturesImpl";

	DocumentFrameBean dfb = null;

	DocumentFrameBeanFeaturesImpl(DocumentFrameBean xxxbean)
			throws MSTRUncheckedException {
		super(xxxbean);
		dfb = xxxbean;
	}

	@Override
	public boolean resolveFeature(String featureName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "resolveFeature", featureName);
		}
		boolean result = true;
		try {
			if (featureName.equals("enable-add-history-list")) {
				result = dfb.getDocumentBean().isFeatureAvailable(
						"add-to-history-list");
			} else if (featureName.equals("enable-scheduling")
					|| featureName.equals("enable-scheduled-email")
					|| featureName.equals("enable-scheduled-file-export")
					|| featureName.equals("enable-scheduled-print")
					|| featureName.equals("enable-reexecute")
					|| featureName.equals("refresh")
					|| featureName.equals("enable-send-now")
					|| featureName.equals("enable-scheduled-ftp")) {
				// Disable these options for archived messages
				result = resolveArchived();
			} else if (featureName.equals("reexecute"))
			{
				result = checkPreference("reportReexecute", "1");
			} else {
				result = super.resolveFeature(featureName);
			}
		} catch (Exception doNothing) {
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "resolveFeature",
					String.valueOf(result));
		}

		return result;
	} // resolveFeature

	private boolean resolveArchived() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "resolveArchived");
		} // if

		boolean archived = false;
		try {
			archived = dfb.getDocumentBean().getDocumentInstance()
					.getMessage().isArchivedMessage();
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveArchived",
					e.getMessage(), e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "resolveArchived",
					String.valueOf(!archived));
		} // if

		// Inverted so that true means the feature stays enabled; if the message lookup throws,
		// archived stays false and the feature is enabled.
		return !archived;

	} // resolveArchived
} // class
