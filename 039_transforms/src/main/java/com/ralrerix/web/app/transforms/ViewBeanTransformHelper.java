package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateUnit;
import java.util.HashMap;

/**
 * This class provides static helper methods that are shared by the Java View
 * report Bean transform helpers.
 */
public class ViewBeanTransformHelper {

	/**
	 * Pairs a formatting set name with a property in that set and a value-type code (HEX, INT,
	 * STR, BOOL or FLT) telling how the value is read.
	 */
	private static class FormatInfo {
		FormatInfo(String set, String prop, int type) {
			this.set = set;
			this.prop = prop;
			this.type = type;
		}

		String set;
		String prop;
		int type;
	}

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ViewBeanTransformHelper";
	
	/**
	 * Holds a single value, 4. Callers see a one-element array, so they should treat it as a list
	 * rather than a scalar.
	 */
	private static final int[] PERCENT_TO_TOTAL_EXCLUSION_FILTER = {4};

	/**
	 * The CACHED_* keys below are decimal index strings starting at "0". Keep this bound in step
	 * with them when a key is added or removed.
	 */
	protected static final int MAX_CACHED_OBJECTS = 17;

	/**
	 * Cache keys are strings, not ints. Each must stay unique, because two constants sharing a
	 * string would read and overwrite the same cached entry.
	 */
	protected static final String CACHED_URL_TYPICAL_BEAN_STATES = "0";
	protected static final String CACHED_DRILL_EVENT = "1";
	protected static final String CACHED_IMAGE_FOLDER = "2";
	protected static final String CACHED_ADVANCED_DRILL_EVENT = "3";
	protected static final String CACHED_DRILL_EDITOR_PROCESS_EVENT = "4";
	protected static final String CACHED_ADVANCED_DRILL_EDITOR_PROCESS_EVENT = "5";
	protected static final String CACHED_DRILL_FILTERONSELECTION_PROCESS_EVENT = "6";
	protected static final String CACHED_SORT_EVENT = "7";
	protected static final String CACHED_APPLIED_SORT_ARRAY = "8";
	protected static final String CACHED_DRILL_EDITOR_NAME = "9";
	protected static final String CACHED_SORT_SUBTOTAL_POSITION = "10";
	protected static final String CACHED_IFRAME_REQUEST = "11";
	protected static final String CACHED_DRILL_FILTER_PAGEBY = "12";
	protected static final String CACHED_IS_NETSCAPE = "13";
	protected static final String CACHED_SPECIFY_WIDTH_FOR_CELL = "14";
	protected static final String CACHED_SPECIFY_ID_FOR_FOR_TITLE_CELL = "15";
	protected static final String CACHED_MAX_COL_HEADER_DEPTH = "16";
	protected static final String CACHED_FORMAL_PARAMETERS = "17";

	/**
	 * Sort direction codes are passed as strings. Comparing them against ints will never match.
	 */
	public static final String SORT_DESCENDING = "0";
	public static final String SORT_ASCENDING = "1";
	public static final String SORT_CUSTOM = "2";
	/**
	 * Separates the parts of a composite sort key. Any part containing "!" would make the key
	 * ambiguous when it is split.
	 */
	private static String SORT_KEY_SEPERATOR = "!";

	public static final String DRILL_RETAIN_THRESHOLDS_NO = "0";
	public static final String DRILL_RETAIN_THRESHOLDS_YES = "1";
	public static final String DRILL_RETAIN_THRESHOLDS_USE_DRILL_PATH = "2";

	// Grid Properties
	public static final String LOCK_HEADERS_PROPERTY_GROUP = "Template Formatting";
	/**
	 * The ON and OFF values for both lock properties are the strings "1" and "0", not booleans.
	 */
	public static final String LOCK_ROW_HEADERS_PROPERTY_NAME = "LockRowHeaders";
	public static final String LOCK_ROW_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_ROW_HEADERS_PROPERTY_OFF = "0";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_NAME = "LockColumnHeaders";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_OFF = "0";

	/**
	 * Feature names are plain strings and are not checked here. Order and repeats carry no meaning
	 * unless a caller relies on position.
	 */
	private static final String[] gridFeaturesList = {
				"check-show-subtotals",
				"enable-show-subtotals",
				"check-merge-col-header",
				"check-merge-row-header",
				"check-lock-column-headers",
				"check-lock-row-headers",
				"check-outline-mode",
				"modify-grid-level-in-documents",
				"documents-design-mode",
				"lock-grid-headers",
				"web-remove-from-grid",
				"grid-layout",
				"web-pivot",
				"check-show-pivot-buttons",
				"check-show-sort-buttons",
				"check-show-graph-zones",
				"object-browser-editor",
				"modify-report-list",
				"enable-resize-columns-rows",
				"embedded-template-node",
				"insert-new-metric",
				"enable-grid-format-editor",
				"manage-datasets",
				"enable-reexecute",
				"check-show-banding",
				"web-export-to-excelPlainText",
				"iserver-supports-full-plaintext-export",
				"web-export-to-csv",
				"iserver-supports-excel-formatting",
				"web-export-to-excel",
				"web-export-to-html",
				"web-export-to-plaintext",
				"report-is-grid-view-mode",
				"report-is-graph-view-mode",
				"grid-graph-formatting",
				"is-non-viewable-report",
				"print",
				"simple-graph-formatting",
				"visualizations-supported",
				"web-export-to-pdf",
				"set-attributeform-display",
				"enable-outline-mode",
				"enable-show-banding",
				"page-full-screen-mode",
				"export-new-window",
				"use-basic-threshold-editor",
				"use-advanced-threshold-editor",
				"define_derived_elements",
				"save_derived_elements",
				"report-objects-window",
				"is-not-single-row-report",
				"drill-editor",
				"enable-drill-editor",
				"is-not-visualization-mode",
				"enable-resize-columns-rows",
				"show-filter-on-selections-checks",
				"refresh",
				"is-view-report",
				"false",
				"change-grid-autostyle",
				"ask-before-save-changes",
				"force-save-as",
				"report-template-search",
				"single-source-grid",
				"single-source-grid-project",
		};

		/**
		 * Value-type codes stored in FormatInfo.type. Only these five values are meaningful, and
		 * FLT is not used by any entry in nameFormatMap.
		 */
		private static final int HEX = 0;
		private static final int INT = 1;
		private static final int STR = 2;
		private static final int BOOL = 3;
		private static final int FLT = 4;

		private static final String FORMAT_INFO_FORMATTING_PATTERNS = "FormattingPatterns";
		private static final String FORMAT_INFO_FORMATTING_BORDER = "FormattingBorder";
		private static final String FORMAT_INFO_FORMATTING_FONT = "FormattingFont";
		private static final String FORMAT_INFO_FORMATTING_NUMBER = "FormattingNumber";
		private static final String FORMAT_INFO_FORMATTING_ALIGNMENT = "FormattingAlignment";
		private static final String FORMAT_INFO_FORMATTING_PADDING = "FormattingPadding";

		/**
		 * Maps a short property key to where it lives in the formatting sets. For example, "bg"
		 * maps to set FormattingPatterns, property FillColor, read as HEX. The map is filled once
		 * in the static block and is never changed after that. A key with no entry, such as "gr"
		 * or "bd", returns null from get().
		 */
		private static final HashMap<String, FormatInfo> nameFormatMap = new HashMap<String, FormatInfo>();
		static {
			nameFormatMap.put("fty", new FormatInfo(FORMAT_INFO_FORMATTING_PATTERNS, "FillStyle", INT));
			nameFormatMap.put("bg", new FormatInfo(FORMAT_INFO_FORMATTING_PATTERNS, "FillColor", HEX));
			nameFormatMap.put("btc", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "TopColor", HEX));
			nameFormatMap.put("blc", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "LeftColor", HEX));
			nameFormatMap.put("brc", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "RightColor", HEX));
			nameFormatMap.put("bbc", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "BottomColor", HEX));
			nameFormatMap.put("bts", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "TopStyle", INT));
			nameFormatMap.put("bls", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "LeftStyle", INT));
			nameFormatMap.put("brs", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "RightStyle", INT));
			nameFormatMap.put("bbs", new FormatInfo(FORMAT_INFO_FORMATTING_BORDER, "BottomStyle", INT));
			nameFormatMap.put("ff", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Name", STR));
			nameFormatMap.put("fw", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Bold", INT));
			nameFormatMap.put("fs", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Italic", INT));
			nameFormatMap.put("fz", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Size", INT));
			nameFormatMap.put("fu", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Underline", BOOL));
			nameFormatMap.put("ft", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Strikeout", BOOL));
			nameFormatMap.put("c", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Color", HEX));
			nameFormatMap.put("nct", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "Category", INT));
			nameFormatMap.put("ndp", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "DecimalPlaces", INT));
			nameFormatMap.put("nth", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "ThousandSeparator", BOOL));
			nameFormatMap.put("ncs", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "CurrencySymbol", STR));
			nameFormatMap.put("ncp", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "CurrencyPosition", INT));
			nameFormatMap.put("nnn", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "NegativeNumbers", INT));
			nameFormatMap.put("nfs", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "Format", STR));
			nameFormatMap.put("hz", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "Horizontal", INT));
			nameFormatMap.put("vt", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "Vertical", INT));
			nameFormatMap.put("tw", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextWrap", BOOL));
			nameFormatMap.put("atb", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextBreak", BOOL));
			nameFormatMap.put("td", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextDirection", INT));
			nameFormatMap.put("lp", new FormatInfo(FORMAT_INFO_FORMATTING_PADDING, "LeftPadding", STR));
			nameFormatMap.put("rp", new FormatInfo(FORMAT_INFO_FORMATTING_PADDING, "RightPadding", STR));
			nameFormatMap.put("tp", new FormatInfo(FORMAT_INFO_FORMATTING_PADDING, "TopPadding", STR));
			nameFormatMap.put("bp", new FormatInfo(FORMAT_INFO_FORMATTING_PADDING, "BottomPadding", STR));
		}

		// Lists of format properties for each Grid Format method
		private static final String[] allProperties = {
				"gr",	// CssClass
				"fty","bg","bd","btc","blc","brc","bbc","bts","bls","brs","bbs", // Border and Background
				"ff","fw","fs","fz","fu","ft","c", // Font
				"nct","ndp","nth","ncs","ncp","nnn","nfs", // Number
				"hz","vt","tw","atb","td",		// Alignment
				"lp","rp","tp","bp",			// Padding
		};

		/**
		 * All four lists share one array instance. Writing an element through any of them changes
		 * all of them and allProperties too.
		 */
		private static final String[] headerProperties = allProperties;
		private static final String[] valueProperties = allProperties;
		private static final String[] subTotalHeaderProperties = allProperties;
		private static final String[] subTotalValueProperties = allProperties;
		/**
		 * Unlike the lists above, this one holds only border keys, with "bd" first.
		 */
		private static final String[] borderProperties = { "bd","btc","blc","brc","bbc","bts","bls","brs","bbs" };

		private static final boolean debug = false;

	/**
	 * Returns null when the bean has no event 4019. When info is null, the event comes back with
	 * no arguments set. Argument 4110 receives the flag as the string "true" or "false".
	 */
	public static WebEvent getRemoveWorkingSetUnitEvent(ViewBean bean, WebObjectInfo info, boolean flag) {
		WebEvent webEvent = bean.getWebEvent(4019);
		if (webEvent != null && info != null) {
			webEvent.setArgumentValue(4165, info.getID());
			webEvent.setArgumentValue(4166, String.valueOf(info.getType()));
			webEvent.setArgumentValue(4164, String.valueOf(info.getSubType()));
			webEvent.setArgumentValue(4110, (flag ? Boolean.TRUE : Boolean.FALSE).toString());
		}
		return webEvent;
	}

	/**
	 * Sets only the 4110 flag argument, using the same "true"/"false" strings that
	 * Boolean.toString produces elsewhere in this class.
	 */
	public static WebEvent getRemoveWorkingSetAllMetricsEvent(ViewBean bean, boolean flag) {
		WebEvent webEvent = bean.getWebEvent(4061);
		if (webEvent != null) {
			webEvent.setArgumentValue(4110, flag ? "true" : "false");
		}
		return webEvent;
	}

	/**
	 * The FINE checks skip building the argument array when logging is off. Both unitId and
	 * unitType are set even if they are null.
	 */
	public static WebEvent getRemoveTemplateUnitEvent(ViewBean bean, String unitId, String unitType, boolean flag) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getRemoveTemplateUnitEvent", new Object[]{bean, unitId, unitType, String.valueOf(flag)});
		}
		WebEvent webEvent = bean.getWebEvent(4003);
		if (webEvent != null) {
			webEvent.setArgumentValue(4006, unitId);
			webEvent.setArgumentValue(4007, unitType);
			webEvent.setArgumentValue(4110, (flag ? Boolean.TRUE : Boolean.FALSE).toString());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getRemoveTemplateUnitEvent", webEvent);
		}
		return webEvent;
	}

	/**
	 * A null metricId leaves argument 4028 unset instead of setting it to null, so any value the
	 * event already holds for 4028 is kept.
	 */
	public static WebEvent getRemoveMetricEvent(ViewBean bean, String metricId, boolean flag) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricEvent",
					new Object[]{bean, metricId, String.valueOf(flag)});
		}
		WebEvent webEvent = bean.getWebEvent(4096027);
		if (webEvent != null) {
			if (metricId != null) {
				webEvent.setArgumentValue(4028, metricId);
			}
			webEvent.setArgumentValue(4110, (flag ? Boolean.TRUE : Boolean.FALSE).toString());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricEvent",
					webEvent);
		}
		return webEvent;
	}

	/**
	 * Unlike getRemoveMetricEvent, this method sets metricId and position even when they are null.
	 */
	public static WebEvent getMoveMetricEvent(ViewBean bean, String metricId, String position, boolean flag) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricEvent",
					new Object[]{bean, metricId, position, String.valueOf(flag)});
		}
		WebEvent webEvent = bean.getWebEvent(4096009);
		if (webEvent != null) {
			webEvent.setArgumentValue(4028, metricId);
			webEvent.setArgumentValue(4029, position);
			webEvent.setArgumentValue(4110, (flag ? Boolean.TRUE : Boolean.FALSE).toString());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricEvent",
					webEvent);
		}
		return webEvent;
	}

	/**
	 * The match is exact and case-sensitive. Any unknown name falls back to the RedBlack
	 * stylesheet. A null styleName throws NullPointerException.
	 */
	public static String mapStyleNameToCssFileName(String styleName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapStyleNameToCssFileName", styleName);
		}
		String unused = "";
		String cssFileName;
		// Each pair here must mirror a pair in mapCssFileNameToStyleName so that the two methods
		// stay inverses for the listed styles.
		if (styleName.equals("Accounting")) {
			cssFileName = "ReportTransformGridAccounting";
		} else if (styleName.equals("Agent")) {
			cssFileName = "ReportTransformGridAgent";
		} else if (styleName.equals("BlueAndGrey")) {
			cssFileName = "ReportTransformGridBlueGrey";
		} else if (styleName.equals("Classic")) {
			cssFileName = "ReportTransformGridClassic";
		} else if (styleName.equals("Colorful")) {
			cssFileName = "ReportTransformGridColorful";
		} else if (styleName.equals("Columns")) {
			cssFileName = "ReportTransformGridColumns";
		} else if (styleName.equals("Finance")) {
			cssFileName = "ReportTransformGridFinance";
		} else if (styleName.equals("GreyBands")) {
			cssFileName = "ReportTransformGridGreyBands";
		} else if (styleName.equals("Pastels")) {
			cssFileName = "ReportTransformGridPastels";
		} else if (styleName.equals("RedAndBlack")) {
			cssFileName = "ReportTransformGridRedBlack";
		} else if (styleName.equals("Romantic")) {
			cssFileName = "ReportTransformGridRomantic";
		} else if (styleName.equals("SmallType")) {
			cssFileName = "ReportTransformGridSmallType";
		} else if (styleName.equals("Squares")) {
			cssFileName = "ReportTransformGridSquares";
		} else if (styleName.equals("Sunset")) {
			cssFileName = "ReportTransformGridSunset";
		} else {
			cssFileName = "ReportTransformGridRedBlack";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapStyleNameToCssFileName", cssFileName);
		}
		return cssFileName;
	}

	/**
	 * This is the inverse of mapStyleNameToCssFileName. An unknown file name maps to
	 * "RedAndBlack", so an unrecognized style round-trips to RedAndBlack. A null argument throws
	 * NullPointerException.
	 */
	public static String mapCssFileNameToStyleName(String cssFileName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapCssFileNameToStyleName", cssFileName);
		}
		String unused = "";
		String styleName;
		if (cssFileName.equals("ReportTransformGridAccounting")) {
			styleName = "Accounting";
		} else if (cssFileName.equals("ReportTransformGridAgent")) {
			styleName = "Agent";
		} else if (cssFileName.equals("ReportTransformGridBlueGrey")) {
			styleName = "BlueAndGrey";
		} else if (cssFileName.equals("ReportTransformGridClassic")) {
			styleName = "Classic";
		} else if (cssFileName.equals("ReportTransformGridColorful")) {
			styleName = "Colorful";
		} else if (cssFileName.equals("ReportTransformGridColumns")) {
			styleName = "Columns";
		} else if (cssFileName.equals("ReportTransformGridFinance")) {
			styleName = "Finance";
		} else if (cssFileName.equals("ReportTransformGridGreyBands")) {
			styleName = "GreyBands";
		} else if (cssFileName.equals("ReportTransformGridPastels")) {
			styleName = "Pastels";
		} else if (cssFileName.equals("ReportTransformGridRedBlack")) {
			styleName = "RedAndBlack";
		} else if (cssFileName.equals("ReportTransformGridRomantic")) {
			styleName = "Romantic";
		} else if (cssFileName.equals("ReportTransformGridSmallType")) {
			styleName = "SmallType";
		} else if (cssFileName.equals("ReportTransformGridSquares")) {
			styleName = "Squares";
		} else if (cssFileName.equals("ReportTransformGridSunset")) {
			styleName = "Sunset";
		} else {
			styleName = "RedAndBlack";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapCssFileNameToStyleName", styleName);
		}
		return styleName;
	}

	/**
	 * Only unit types 1, 2, 4 and 5 are handled, and any other type yields "". The cast assumes
	 * the target matches the unit type, and a mismatch throws ClassCastException. A null unit
	 * throws NullPointerException.
	 */
	public static String getObjectIDInfo(WebTemplateUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectIDInfo", unit);
		}
		String id = "";
		// This switch must list the same unit types, mapped to the same target classes, as the one
		// in getObjectTypeInfo.
		switch (unit.getUnitType()) {
			case 1:
				id = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getID();
				break;
			case 2:
				id = ((WebTemplateDimension) unit.getTarget()).getDimensionInfo().getID();
				break;
			case 4:
				id = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getID();
				break;
			case 5:
				id = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getID();
				break;
			default:
				break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectIDInfo", id);
		}
		return id;
	}

	/**
	 * Returns -1 for unit types other than 1, 2, 4 and 5. The same casting rules apply as in
	 * getObjectIDInfo.
	 */
	public static int getObjectTypeInfo(WebTemplateUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectTypeInfo",
					unit);
		}
		int type = -1;
		switch (unit.getUnitType()) {
			case 1:
				type = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getType();
				break;
			case 2:
				type = ((WebTemplateDimension) unit.getTarget()).getDimensionInfo().getType();
				break;
			case 4:
				type = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getType();
				break;
			case 5:
				type = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getType();
				break;
			default:
				break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectTypeInfo",
					String.valueOf(type));
		}
		return type;
	}

	// Builds an id of the form prefix_first_second_third
	public static String getUnitCellId(String prefix, int first, int second, int third) {
		// For example, ("cell", 1, 2, 3) gives "cell_1_2_3". Negative numbers keep their sign, as
		// in "cell_-1_2_3". A null prefix becomes the text "null".
		return prefix + "_" + String.valueOf(first) + "_" + String.valueOf(second) + "_" + String.valueOf(third);
	}
}
