package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * format to JSON generator helper
 *
 */
class FormatJson extends JsonGenerator {
	
	WebFormat wf;
	private boolean nonDefaultOnly;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatJson";

	/**
	 * convert the format to JSON
	 * @param wf - the format to convert
	 * @param nonDefaultOnly - ignore the default
	 */
	FormatJson(WebFormat wf, boolean nonDefaultOnly) {
		// The constructor reads every property up front, so the JSON is complete once construction
		// returns; the fields are assigned first because addProperty reads them.
		this.wf = wf;
		this.nonDefaultOnly = nonDefaultOnly;

		// text properties
		addProperty("FormattingFont"  , "Name"         , "ff"  , false);
		addProperty("FormattingFont"  , "Size"         , "fsz" , true );
		addProperty("FormattingFont"  , "Bold"         , "fw"  , true );
		addProperty("FormattingFont"  , "Italic"       , "fit" , true );
		addProperty("FormattingFont"  , "Underline"    , "fun" , true );
		addProperty("FormattingFont"  , "Strikeout"    , "fst" , true );
		addProperty("FormattingFont"  , "Color"        , "fc"  , false);

		// pattern properties
		addProperty("FormattingPatterns", "FillColor"  , "bc"  , false);
		addProperty("FormattingPatterns", "GradientColor", "gc", false);
		addProperty("FormattingPatterns", "FillStyle"  , "pfs" , true );
		addProperty("FormattingPatterns", "FillOpacity", "bo"  , true); 
		addProperty("FormattingPatterns", "GradientAngle", "pga" , true );
		addProperty("FormattingPatterns", "GradientXOffset", "pgxo" , true );
		addProperty("FormattingPatterns", "GradientYOffset", "pgyo" , true );

		// alignment properties
		addProperty("FormattingAlignment", "Horizontal", "aln", true, true);
		addProperty("FormattingAlignment", "Vertical", "alv", true, true);
		addProperty("FormattingAlignment", "TextWrap",      "atw" , true );
		addProperty("FormattingAlignment", "TextDirection", "atd" , true );

		// border properties
		addProperty("FormattingBorder", "TopStyle", "bts", false);
		addProperty("FormattingBorder", "TopColor", "btc", false);
		addProperty("FormattingBorder", "RightStyle", "brs", false);
		addProperty("FormattingBorder", "RightColor", "brc", false);
		addProperty("FormattingBorder", "BottomStyle", "bbs", false);
		addProperty("FormattingBorder", "BottomColor", "bbc", false);
		addProperty("FormattingBorder", "LeftStyle", "bls", false);
		addProperty("FormattingBorder", "LeftColor", "blc", false);
		
		// number
		addProperty("FormattingNumber", "DecimalPlaces", "ndp", true);
		addProperty("FormattingNumber", "NegativeNumbers", "nnn", true);
		addProperty("FormattingNumber", "CurrencySymbol", "ncs", false);
		addProperty("FormattingNumber", "CurrencyPosition"  ,"ncp", true);
		addProperty("FormattingNumber", "Format", "nf", false); // custom
		addProperty("FormattingNumber", "ThousandSeparator", "nts", true);
		addProperty("FormattingNumber", "Category", "nc", true, true);

		//line
		addProperty("FormattingLine", "LineColor","lc" ,false);
		addProperty("FormattingLine", "LineStyle", "ls" ,true);
		addProperty("FormattingLine", "LineWeight","lw"  ,true);

		// This pattern property is added after the line group, so its key is written at this point
		// in the call order rather than with the other pattern properties.
		addProperty("FormattingPatterns", "ApplyToGraphThreshold", "ag"  ,true);

		//padding
		addProperty("FormattingPadding", "LeftPadding", "flp"  ,false);
		addProperty("FormattingPadding", "RightPadding","frp"  ,false);
		addProperty("FormattingPadding", "TopPadding","ftp"  ,false);
		addProperty("FormattingPadding", "BottomPadding","fbp"  ,false);
		addProperty("FormattingPadding", "LineSpacing","fls"  ,false);


	}

	void addProperty(String group, String property, String jsonKey, boolean isNumeric) {
		addProperty(group, property, jsonKey, isNumeric, false);
	}

	/**
	 * add a property to the JSON
	 * 
	 * 
	 * @param group the formatting group (font, patterns, etc.)
	 * @param property the formatting property (bold, fillcolor, etc.)
	 * @param jsonKey the key in the JSON object to use
	 * @param isNumeric is the value numeric?
	 * @param useMinusTwoForDefault if value is default, return -2 instead
	 */
	void addProperty(String group, String property, String jsonKey,
			boolean isNumeric, boolean useMinusTwoForDefault) {

		try {
			if (!wf.hasProperty(group, property)) {
				return; // the format doesn't have this property
			}

			// With nonDefaultOnly set, a defaulted property is skipped here before the -2
			// substitution below can apply.
			if (nonDefaultOnly && wf.getUseDefault(group, property)) {
				return; // this is the default, ignore it
			}

			String value;

			// With nonDefaultOnly false and a defaulted Horizontal value, the key "aln" gets -2,
			// not the stored alignment.
			if (useMinusTwoForDefault && wf.getUseDefault(group, property)) {
				value = "-2";
			} else {
				value = wf.getValue(group, property);
			}

			// Null and empty values add no key, so a missing key can mean either no property or no
			// value.
			if (StringUtils.isNotEmpty(value)) {
				// no point in adding empty properties
				if (isNumeric) {
					// Numeric values must parse as int; a value such as "1.5" throws
					// NumberFormatException, which the catch below does not handle.
					setProperty(jsonKey, Integer.parseInt(value));
				} else {
					setProperty(jsonKey, value);
				}
			}

		} catch (WebObjectsException e) {
			// A WebObjectsException is only logged, so one failing property does not stop the rest
			// of the constructor.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "addProperty", e.getLocalizedMessage());
		}
	}
}
