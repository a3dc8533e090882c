/*
 * Checks margin preferences in two steps. The value must first fall within the definition's min
 * and max. Then the two opposite margins on the same axis must leave at least a minimum printable
 * length of the chosen paper, or a PreferencesException is thrown.
 */
package com.ralrerix.web.preferences;

import java.util.StringTokenizer;

public class PreferenceValidationForMargins
        extends PreferenceDefinitionMinMax {
    /**
     * Minimum length that must remain between two opposite margins, in the same unit as the paper
     * size values.
     */
    private final static double MIN_PRINTABLE_AREA = 1.1;

    @Override
	protected String validateTransmute(String value,
                                       				 Preferences prefs,
                                       				 Object ctx)
        throws PreferencesException {
        boolean ok = isValidMinMax(value);

        if (!ok) {
            throw new PreferencesException(value + " is not in range of min " + this._min + " and max " + this._max);
        }

        // Fallback paper string, in the name,width,height form read below, used when the name
        // belongs to neither the print group nor the PDF group.
        String paperSize = "Letter,8.5,11";

        if (this.isPrint()) {
            paperSize = prefs.getValue("printPaperSize");
        } else if (this.isPDF()) {
            paperSize = prefs.getValue("PDFPaperSize");
        }
        String width = "0";
        String height = "0";

        StringTokenizer tk = new StringTokenizer(paperSize, ",");

        // The paper string must have exactly three comma-separated parts; otherwise the size check
        // is skipped and the value is accepted.
        if (tk.countTokens() == 3) {
            tk.nextToken(); // paperName: unused.
            width = tk.nextToken();
            height = tk.nextToken();

            if (this.getName().equals("printMarginSizeTop") ||
                this.getName().equals("printMarginSizeBottom")) {
                // Both margins of the pair are read from prefs. Top and bottom are measured
                // against the paper height, left and right against the width.
                ok = isValidSize(prefs.getValue("printMarginSizeTop"),
                                 prefs.getValue("printMarginSizeBottom"),
                                 height);
            } else if (this.getName().equals("printMarginSizeLeft") ||
                    this.getName().equals("printMarginSizeRight")) {
                ok = isValidSize(prefs.getValue("printMarginSizeLeft"),
                                 prefs.getValue("printMarginSizeRight"),
                                 width);
            } else if (this.getName().equals("PDFMarginSizeTop") ||
                this.getName().equals("PDFMarginSizeBottom")) {
                ok = isValidSize(prefs.getValue("PDFMarginSizeTop"),
                                 prefs.getValue("PDFMarginSizeBottom"),
                                 height);
            } else if (this.getName().equals("PDFMarginSizeLeft") ||
                this.getName().equals("PDFMarginSizeRight")) {
                ok = isValidSize(prefs.getValue("PDFMarginSizeLeft"),
                                 prefs.getValue("PDFMarginSizeRight"),
                                 width);
            }
        }
        if (!ok) {
            throw new PreferencesException(value);
        }
        return value;
    }

    private boolean isValidSize(String size1,
    							String size2,
    							String total) {
    	// Example: height 11 with margins 1 and 1 leaves 9 and passes, while margins 5 and 5 leave
    	// 1, which is below 1.1, and fail.
    	boolean result = ( true );

    	try {
    		double dSize1 = Double.parseDouble(size1);
    		double dSize2 = Double.parseDouble(size2);
    		double dTotal = Double.parseDouble(total);

    		// The two margins must leave at least the minimum printable area.
    		result = ( dTotal - (dSize1 + dSize2) >= MIN_PRINTABLE_AREA );
    	}catch (NumberFormatException nfe) {
    		// Unparsable sizes are accepted.
    	}

    	return result;
    }

    /**
     * The print group is the four printMarginSize names; isPDF checks the four PDFMarginSize names
     * the same way.
     */
    private boolean isPrint() {
        return this.getName().equals("printMarginSizeTop") ||
        this.getName().equals("printMarginSizeBottom") ||
        this.getName().equals("printMarginSizeLeft") ||
        this.getName().equals("printMarginSizeRight");
    }

    private boolean isPDF() {
        return this.getName().equals("PDFMarginSizeTop") ||
        this.getName().equals("PDFMarginSizeBottom") ||
        this.getName().equals("PDFMarginSizeLeft") ||
        this.getName().equals("PDFMarginSizeRight");
    }
}
