package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;

/**
 * The RWPropertiesEditorTransform renders the Report Services properties
 * editor.
 */
public class RWPropertiesEditorTransform extends FloatingEditorBlockTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWPropertiesEditorTransform";

	/* 
	 * Returns the description of the transform 
	 */
	@Override
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String desc = "This is the Transform that renders the Report Services properties editor.";

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		}

		return desc;
	}

	/**
	 * Cached after the first call; preferences or locale changing later do not refresh it for this
	 * transform instance.
	 */
	private String _unitsLabel;

	/**
	 * Returns the measurement units label used in the editor (the string to be
	 * placed right next to each field)
	 */
	public String getMeasurementUnitLabel() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "getMeasurementUnitLabel");
		}
		// Lazily resolved once, from the "units" preference interpreted through the current
		// message locale.
		if (_unitsLabel == null) {
			// Leaves an empty label in place should resolving the units throw, so the field is
			// never left half set.
			_unitsLabel = "";
			LocaleInfo localeInfo = LocaleInfo.getInstance(getAppContext().getMessages().getLocale());
			_unitsLabel = getUnitsLabel(localeInfo.resolveMeasurementUnits(getAppContext().getPreferences().getValue(
					"units")));
		}
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "getMeasurementUnitLabel", _unitsLabel);
		}

		return _unitsLabel;
	}
}
