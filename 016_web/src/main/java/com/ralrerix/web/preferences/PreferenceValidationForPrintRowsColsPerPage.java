package com.ralrerix.web.preferences;

/**
 * Accepts a rows-per-page or columns-per-page value only when it is within the definition's min
 * and max. For the default and grid settings, it must also not exceed the matching maximum
 * preference.
 */
public class PreferenceValidationForPrintRowsColsPerPage
        extends PreferenceDefinitionMinMax {
    @Override
	protected String validateTransmute(String value,
                                       				 Preferences prefs,
                                       				 Object ctx)
        throws PreferencesException {
        boolean ok = isValidMinMax(value);

        if (!ok) {
            throw new PreferencesException(value + " is not in range of min " + this._min + " and max " + this._max);
        }

        if (this.getName().equals("printDefaultRowsPerPage") ||
            this.getName().equals("printGridRowsPerPage")) {
            // If either side fails to parse as an integer, the value is rejected. Example: 60 with
            // printMaxRowsPerPage at 50 is rejected, while 40 passes.
            try {
                ok =
                        (double) Integer.parseInt(value) <=
                            Integer.parseInt(prefs.getValue("printMaxRowsPerPage"));
            } catch (NumberFormatException nfe) {
                ok = false;
            }
        } else if (this.getName().equals("printDefaultColsPerPage") ||
                this.getName().equals("printGridColsPerPage")) {
            try {
                ok =
                        (double) Integer.parseInt(value) <=
                            Integer.parseInt(prefs.getValue("printMaxColsPerPage"));
            } catch (NumberFormatException nfe) {
                ok = false;
            }
        }

        if (!ok) {
            throw new PreferencesException(value);
        }
        return value;
    }
}
