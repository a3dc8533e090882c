package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.Comparator;
import java.util.Locale;

/**
 * Compares two RWUnits or RWUnitDefs by position: first by top point, then
 * left to break ties.
 */
class RWFieldPositionComparator implements Comparator {

	// Logging details
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWFieldPositionComparator";

	/** Locale for doing I18N number parsing */
	private Locale _locale;

	/**
	 * Creates a new field position comparator.
	 * 
	 * @param locale the locale for number parsing; if null, the default
	 *        locale is used.
	 */
	RWFieldPositionComparator(Locale locale) {
		// A null locale falls back to the JVM default when the comparator is created.
		_locale = locale;
		if (locale == null) {
			_locale = Locale.getDefault();
		}
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object o1, Object o2) {
		WebFormat format1;
		WebFormat format2;
		// Both arguments must be the same kind; if only o1 is a RWUnitDef, the cast of o2 throws
		// ClassCastException.
		if (o1 instanceof RWUnitDef) {
			format1 = ((RWUnitDef) o1).getFormat();
			format2 = ((RWUnitDef) o2).getFormat();
		} else {
			format1 = ((RWUnit) o1).getDefinition().getFormat();
			format2 = ((RWUnit) o2).getDefinition().getFormat();
		}

		// First compare tops
		int compare = compareProperty(format1, format2, "Top");
		// If same, compare lefts
		if (compare == 0) {
			compare = compareProperty(format1, format2, "Left");
		}
		return compare;
	}

	/**
	 * Compares the given position property of two formats.
	 * 
	 * @param format1 the first format
	 * @param format2 the second format
	 * @param position the position property to compare
	 * @return -1, 0 or 1 as the first value is less than, equal to or greater
	 *         than the second
	 */

	private int compareProperty(WebFormat format1, WebFormat format2, String position) {
		int compare = 0;
		double value1 = getDouble(format1, position);
		double value2 = getDouble(format2, position);
		// Compares with < and >, so NaN on either side counts as equal.
		if (value1 < value2) {
			compare = -1;
		} else if (value1 > value2) {
			compare = 1;
		}
		return compare;
	}

	/**
	 * Gets a double value from the format by position, using locale parsing
	 * 
	 * @param format
	 * @param position
	 * @return The double
	 */
	private double getDouble(WebFormat format, String position) {
		double value = 0;
		String valueStr = "";
		try {
			// The stored value is run through locale formatting first and then parsed with
			// Double.parseDouble.
			valueStr = HTMLHelper.getFormattedValue(format.getValue("FormattingPosition", position), _locale);
			value = Double.parseDouble(valueStr);
		} catch (WebObjectsException e) {
			String msg = "Illegal FormattingPosition" + " (" + position + ")";
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDouble", msg, e);
			// A missing or unparsable position aborts the sort with IllegalArgumentException
			// rather than guessing a position.
			throw new IllegalArgumentException(msg);
		} catch (NumberFormatException e) {
			String msg = "Illegal FormattingPosition" + " (" + position + "/" + valueStr + ")";
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDouble", msg, e);
			throw new IllegalArgumentException(msg);
		} catch (IllegalArgumentException e) {
			String msg = "Illegal FormattingPosition" + " (" + position + "/" + valueStr + ")";
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDouble", msg, e);
			throw new IllegalArgumentException(msg);
		}
		return value;
	}
}
