package com.ralrerix.web.preferences;

import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.xml.XMLBuilder;

import java.text.ParseException;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * A preference definition that allows min/max specification.
 * For integer and real types the value must be between min and max,
 * inclusive; for string types min and max bound the length.
 */
public class PreferenceDefinitionMinMax extends PreferenceDefinitionImpl
{
	/**
	 * Attribute names for the bounds; setMin and setMax normalize them to the definition's type.
	 */
	public static final String Att_Min="mn";
	public static final String Att_Max="mx";

	protected String _min = null;
	protected String _max = null;

	@Override
	protected String validateTransmute(String value, Preferences prefs, Object context)
		throws PreferencesException
	{
		boolean result = true;
		String errMsg = "";

		// The value is trimmed before any check, so the normalized value returned carries no
		// surrounding whitespace.
		value = (value == null) ? value : value.trim();

		String dataType = null;
		if ((dataType = getType()) != null && dataType.length() > 0) {

			if (dataType.equalsIgnoreCase("integer")) {
				result = ValidationHelper.isValidInt(value);
				if (result) {
					try {
						// The integer is normalized through a parse and back, so the stored form
						// is canonical.
						value = ValidationHelper.getValidInt(value).toString();
					} catch (ParseException pe) {
						// this shouldn't happen -- we do the is_valid check
						// first in order to output a more user friendly
						// error message.
					}
				}
				// A bound that is not a valid number is silently ignored and does not restrict the
				// value.
				if (result && ValidationHelper.isValidInt(this.getMin())) {
					result = ValidationHelper.isValidInt(value,
									Integer.parseInt(this.getMin()), Integer.MAX_VALUE);
					if (!result) {
						errMsg =
							value
								+ " is less than the allowed min value of "
								+ Integer.parseInt(this.getMin())
								+ ".";
					}
				}
				if (result && ValidationHelper.isValidInt(this.getMax())) {
					// Min and max are checked separately, so when both fail, errMsg reports the
					// min failure first.
					result = ValidationHelper.isValidInt(value, Integer.MIN_VALUE, Integer.parseInt(this.getMax()));
					if (!result) {
						errMsg =
							value
								+ " is greater than the allowed max value of "
								+ Integer.parseInt(this.getMax())
								+ ".";
					}
				}

			} else if (dataType.equalsIgnoreCase("real")) {
				// Range checks use the English form of the value, while the returned value is
				// parsed from the original string.
				String localizedValue = SDKHelper.localizeDoubleToEnglish(value);
				result = ValidationHelper.isValidReal(localizedValue,java.util.Locale.ENGLISH);
				if (result) {
					try {
						value = ValidationHelper.getValidReal(value, java.util.Locale.ENGLISH).toString();
					} catch (ParseException pe) {
						// this shouldn't happen -- we do the is_valid check
						// first in order to output a more user friendly
						// error message.
					}
				}
				if (result && ValidationHelper.isValidReal(this.getMin(), java.util.Locale.ENGLISH)) {
					result =
						ValidationHelper.isValidReal(
							localizedValue,
							java.util.Locale.ENGLISH,
							Double.parseDouble(this.getMin()),
							Double.POSITIVE_INFINITY);
					if (!result) {
						errMsg =
							value
								+ " is less than the allowed min value of "
								+ Double.parseDouble(this.getMin())
								+ ".";
					}
				}
				if (result && ValidationHelper.isValidReal(this.getMax(), java.util.Locale.ENGLISH)) {
					result =
						ValidationHelper.isValidReal(
							localizedValue,
							java.util.Locale.ENGLISH,
							Double.NEGATIVE_INFINITY,
							Double.parseDouble(this.getMax()));
					if (!result) {
						errMsg =
							value + " is greater than the allowed max value of " + Double.parseDouble(this.getMax()) + ".";
					}
				}
			} else if (dataType.equalsIgnoreCase("string")) {
				// For strings, the bounds are length limits, both inclusive. For example min=2 and
				// max=5 accept "abc" but reject "a".
				if (StringUtils.isNotEmpty(this.getMin())) {
					try {
						int min = Integer.parseInt(this.getMin());
						if (value != null && value.length() < min) {
							result = false;
						}
					} catch (NumberFormatException nfe) {
						// dont have parsable min. do no checking.
					}
				}

				if (StringUtils.isNotEmpty(this.getMax())) {
					try {
						int max = Integer.parseInt(this.getMax());
						if (value != null && value.length() > max) {
							result = false;
						}
					} catch (NumberFormatException nfe) {
						// dont have parsable max. do no checking.
					}
				}
			}
		}

		// A string length failure throws with an empty message, since errMsg is only filled for
		// numeric types.
		if (!result) {
			throw new PreferencesException(errMsg);
		}
		return value;
	}

	@Override
	protected void setAttributes(Attributes attr, PreferenceLevels levels, boolean partial) throws PreferencesException {
		// The super call must run first because it sets the type, which getTypeValidatedValue
		// reads.
		super.setAttributes(attr, levels, partial);

		// On a partial load, missing mn or mx attributes clear the existing bounds to null.
		try {
			// the super call sets the type, which setMin/setMax need
			this.setMin(attr.getValue(Att_Min));
			this.setMax(attr.getValue(Att_Max));
		} catch (NumberFormatException nfe) {
			throw new PreferencesException(
					"Preference "
						+ attr.getValue("n")
						+ ": Min-max value(s) not a number: min="
						+ attr.getValue(Att_Min)
						+ " max="
						+ attr.getValue(Att_Max));
		}
	}

	@Override
	protected void buildXmlAttributes(XMLBuilder xmlBuilder)
	{
		super.buildXmlAttributes(xmlBuilder);
		// Only bounds that are set are written, so a reload yields null bounds for missing ones.
		if (StringUtils.isNotEmpty(this._min)) {
			xmlBuilder.addAttribute(Att_Min, this._min);
		}
		if (StringUtils.isNotEmpty(this._max)) {
			xmlBuilder.addAttribute(Att_Max, this._max);
		}
	}


	/**
	 * Ensures that the value of the passed in string matches the
	 * type (int or real) and returns a string form of that value.
	 * If there's an error, we'll throw a NumberFormatException.
	 *
	 * @param value the number in string form.
	 * @return the number in string form, as an integer or real.
	 * @throws a NumberFormatException if there's a problem converting to
	 * an int or a real.
	 */
	private String getTypeValidatedValue(String value) throws NumberFormatException {
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		// getType() must not be null here, or this throws NullPointerException. Integer bounds are
		// canonicalized, for example "007" becomes "7"; real bounds become a double's string form,
		// for example "5" becomes "5.0".
		if (getType().equalsIgnoreCase("integer")) {
			int intValue = Integer.parseInt(value);
			return String.valueOf(intValue);
		} else if (getType().equalsIgnoreCase("real")) {
			double realValue = Double.parseDouble(value);
			return String.valueOf(realValue);
		}
		return value;
	}

	void setMin(String min) throws NumberFormatException {
		this._min = getTypeValidatedValue(min);
	}

	/**
	 * Returns the minimum value of this preference.
	 * @return the minimum value of this preference.
	 */
	public String getMin() {
		return this._min;
	}

	void setMax(String max) throws NumberFormatException {
		this._max = getTypeValidatedValue(max);
	}

	/**
	 * Returns the maximum value of this preference.
	 * @return the maximum value of this preference.
	 */
	public String getMax() {
		return this._max;
	}
	
	/**
	 * Both bounds must be set and must parse as doubles; otherwise the check fails rather than
	 * passing.
	 */
	protected boolean isValidMinMax(String value) {
	    if (_max == null || _min == null) {
	        return false;
	    }
	    try{
	        double max = Double.parseDouble(_max);
	        double min = Double.parseDouble(_min);
	        return ValidationHelper.isValidReal(value, Locale.ENGLISH, min, max);
	    }catch(NumberFormatException e){
            return false;
        }
	}
}
