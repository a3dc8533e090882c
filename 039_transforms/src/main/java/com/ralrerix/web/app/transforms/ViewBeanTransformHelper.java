/*
 * Static helpers shared by the grid and graph view transforms. They build web events and event
 * links for pivot, remove, move, rank, filter and attribute-form actions, and attach them to
 * context menus. They derive sort keys and display strings from grid headers, titles and page-by
 * headers, and read or write template, report and project properties. They also serialize grid
 * formatting and graph properties into Block trees for the client. Most methods reach from a
 * ViewBean through its view instance to the template, grid data or working set; checked SDK
 * exceptions are either logged and replaced by a default or rethrown wrapped in
 * WebAppRuntimeException. The shared state is static: the feature list, the formatting key arrays,
 * and nameFormatMap, which only the static initializer fills.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DefaultViewBeanFeaturesImpl;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.tasks.actions.Util;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebGraphProperty;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOptimizedDrillPathSettings;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class provides static helper methods that are shared by the Java View
 * report Bean transform helpers.
 */
public class ViewBeanTransformHelper {

	/**
	 * Describes one formatting property that a short client key stands for: the property set and
	 * property name to look up in the template, and a type code. getBlockProps and
	 * getDefaultProperties switch on the type code after reading the value, so it decides which
	 * conversion runs before the value is written into a Block.
	 */
	private static class FormatInfo {
		/**
		 * Stores the three values without checking them. Every instance is built in the static
		 * initializer below, one for each client key that nameFormatMap knows.
		 */
		FormatInfo(String set, String prop, int type) {
			this.set = set;
			this.prop = prop;
			this.type = type;
		}
		// property set
		String set;
		// property
		String prop;
		// type
		int type;  //0 color, 3 inverted boolean
	}

	/**
	 * Fully qualified name of this class; the logging calls below pass the same text as a literal.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ViewBeanTransformHelper";
	/**
	 * Unit types passed to hasUnitType by addPercentToTotalMenu. Unit type 4 is the type that
	 * getObjectID casts to WebTemplateCustomGroup, so any such unit on the other axes suppresses
	 * that axis's percent-to-total item.
	 */
	private static final int[] PERCENT_TO_TOTAL_EXCLUSION_FILTER = {4};

	/**
	 * Highest cache slot number; it matches the last of the string cache keys below, "17".
	 */
	protected static final int MAX_CACHED_OBJECTS = 17;

	/**
	 * Cache keys are decimal strings counting up from "0", so each key must stay distinct; a new
	 * key continues the sequence.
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
	 * Sort direction codes kept as strings so they can be placed straight into event arguments and
	 * client markup.
	 */
	public static final String SORT_DESCENDING = "0";
	public static final String SORT_ASCENDING = "1";
	public static final String SORT_CUSTOM = "2";

    /**
     * Field separator used by every sort key built in this class. The row, column and header sort
     * IDs must all use it so that the segments line up, for example "T!O!F!FT".
     */
    private static String SORT_KEY_SEPERATOR = "!";

	/**
	 * Retain-threshold codes as returned by determineDrillRetainThreshold: a report setting of "0"
	 * gives "0", "-1" gives "1", and any other value gives "2".
	 */
	public static final String DRILL_RETAIN_THRESHOLDS_NO = "0";
	public static final String DRILL_RETAIN_THRESHOLDS_YES = "1";
	public static final String DRILL_RETAIN_THRESHOLDS_USE_DRILL_PATH = "2";

	// Grid Properties
	public static final String LOCK_HEADERS_PROPERTY_GROUP = "Template Formatting";
	/**
	 * Property names and on/off values for locked headers, read from the "Template Formatting"
	 * group named above; "1" locks and "0" unlocks.
	 */
	public static final String LOCK_ROW_HEADERS_PROPERTY_NAME = "LockRowHeaders";
	public static final String LOCK_ROW_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_ROW_HEADERS_PROPERTY_OFF = "0";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_NAME = "LockColumnHeaders";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_OFF = "0";

	/**
	 * Feature names reported to the client by getGridFeatures. Only names the bean reports as
	 * unavailable become entries, each set to false. A name that appears twice just sets the same
	 * false entry again. getFeaturesList hands out a copy so callers cannot change this shared
	 * array.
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
		 * Value type codes used in FormatInfo. getBlockProps and getDefaultProperties only test
		 * for 0 (HEX: decimal color converted to HTML hex) and 3 (BOOL: "-1" becomes "true",
		 * anything else "false"); INT, STR and FLT values pass through unchanged.
		 */
		private static final int HEX = 0;
		private static final int INT = 1;
		private static final int STR = 2;
		private static final int BOOL = 3;
		private static final int FLT = 4;

		/**
		 * Property set names in the template format container that the format keys below are read
		 * from.
		 */
		private static final String FORMAT_INFO_FORMATTING_PATTERNS = "FormattingPatterns";
		private static final String FORMAT_INFO_FORMATTING_BORDER = "FormattingBorder";
		private static final String FORMAT_INFO_FORMATTING_FONT = "FormattingFont";
		private static final String FORMAT_INFO_FORMATTING_NUMBER = "FormattingNumber";
		private static final String FORMAT_INFO_FORMATTING_ALIGNMENT = "FormattingAlignment";
		private static final String FORMAT_INFO_FORMATTING_PADDING = "FormattingPadding";

		/**
		 * Maps each short client key to the template property it reads. "gr" and "bd" have no
		 * entry, because getGR and getBD compute them from several properties. Any other key
		 * passed to getBlockProps or getDefaultProperties must be present here, because a missing
		 * key gives a null FormatInfo whose fields are then read.
		 */
		private static final HashMap<String, FormatInfo> nameFormatMap = new HashMap<String, FormatInfo>();
		static {
			// Fill and border keys: colors use HEX so they are converted to HTML hex, while fill
			// and border styles stay integers.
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
			// Font keys: "fu" and "ft" are BOOL, so a stored "-1" reaches the client as "true";
			// "fw", "fs" and "fz" stay numeric text.
			nameFormatMap.put("ff", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Name", STR));
			nameFormatMap.put("fw", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Bold", INT));
			nameFormatMap.put("fs", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Italic", INT));
			nameFormatMap.put("fz", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Size", INT));
			nameFormatMap.put("fu", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Underline", BOOL));
			nameFormatMap.put("ft", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Strikeout", BOOL));
			nameFormatMap.put("c", new FormatInfo(FORMAT_INFO_FORMATTING_FONT, "Color", HEX));
			// Number-format keys: "nth" is BOOL, "ncs" and "nfs" are kept as strings, and the
			// others are integer codes.
			nameFormatMap.put("nct", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "Category", INT));
			nameFormatMap.put("ndp", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "DecimalPlaces", INT));
			nameFormatMap.put("nth", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "ThousandSeparator", BOOL));
			nameFormatMap.put("ncs", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "CurrencySymbol", STR));
			nameFormatMap.put("ncp", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "CurrencyPosition", INT));
			nameFormatMap.put("nnn", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "NegativeNumbers", INT));
			nameFormatMap.put("nfs", new FormatInfo(FORMAT_INFO_FORMATTING_NUMBER, "Format", STR));
			// Alignment keys; "tw" and "atb" are BOOL and so become "true" or "false".
			nameFormatMap.put("hz", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "Horizontal", INT));
			nameFormatMap.put("vt", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "Vertical", INT));
			nameFormatMap.put("tw", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextWrap", BOOL));
			nameFormatMap.put("atb", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextBreak", BOOL));
			nameFormatMap.put("td", new FormatInfo(FORMAT_INFO_FORMATTING_ALIGNMENT, "TextDirection", INT));
			// Padding keys are STR, so their values pass through with no conversion.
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
		 * All four per-level key lists refer to the same allProperties array, so every level asks
		 * for the full key set; changing one means giving it its own array.
		 */
		private static final String[] headerProperties = allProperties;
		private static final String[] valueProperties = allProperties;
		private static final String[] subTotalHeaderProperties = allProperties;
		private static final String[] subTotalValueProperties = allProperties;
		/**
		 * Border keys only; generateFormattingInfoBlock writes them for the whole grid with layout
		 * -99, so every key is written even when it equals its default.
		 */
		private static final String[] borderProperties = { "bd","btc","blc","brc","bbc","bts","bls","brs","bbs" };

		private static final boolean debug = false;

	/**
	 * Fills event 4019 from the bean with the unit's ID, type, subtype and the flag as text. When
	 * either the event or info is null, the event is returned as it is, so callers must check for
	 * null before building a link.
	 */
	public static WebEvent getRemoveWorkingSetUnitEvent(ViewBean bean, WebObjectInfo info, boolean flag) {
		WebEvent webEvent = bean.getWebEvent(4019);
		if (webEvent != null && info != null) {
			webEvent.setArgumentValue(4165, info.getID());
			webEvent.setArgumentValue(4166, String.valueOf(info.getType()));
			webEvent.setArgumentValue(4164, String.valueOf(info.getSubType()));
			// Boolean.TRUE.toString() gives "true", so the flag argument is always "true" or
			// "false".
			webEvent.setArgumentValue(4110, (flag ? Boolean.TRUE : Boolean.FALSE).toString());
		}
		return webEvent;
	}

	/**
	 * Fills event 4061 with only the flag, written as "true" or "false" like the other remove
	 * events; the event comes back unchanged when the bean returns null for it.
	 */
	public static WebEvent getRemoveWorkingSetAllMetricsEvent(ViewBean bean, boolean flag) {
		WebEvent webEvent = bean.getWebEvent(4061);
		if (webEvent != null) {
			webEvent.setArgumentValue(4110, flag ? "true" : "false");
		}
		return webEvent;
	}

	/**
	 * Fills event 4003: unitId goes to argument 4006 and unitType to 4007, with no check, so
	 * callers decide what those slots hold (getRemoveUnitLink passes a unit ID and a template ID).
	 * The flag is written as "true" or "false". Entry and exit are logged only at FINE.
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
	 * Fills event 4096027. A null metricId leaves argument 4028 untouched instead of writing null,
	 * while the flag argument 4110 is always written.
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
	 * Fills event 4096009 with the metric in 4028, the target position in 4029 and the flag in
	 * 4110. Unlike getRemoveMetricEvent it writes metricId even when it is null.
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
	 * Maps a style name to its grid CSS file name by exact, case-sensitive comparison, for example
	 * "BlueAndGrey" gives "ReportTransformGridBlueGrey". A null name throws NullPointerException
	 * on the first equals call.
	 */
	public static String mapStyleNameToCssFileName(String styleName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapStyleNameToCssFileName", styleName);
		}
		String unused = "";
		String cssFileName;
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
			// Any name not listed, including a different letter case such as "classic", falls back
			// to the RedBlack file.
			cssFileName = "ReportTransformGridRedBlack";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapStyleNameToCssFileName", cssFileName);
		}
		return cssFileName;
	}

	/**
	 * Inverse of mapStyleNameToCssFileName: for the fourteen listed names a round trip returns the
	 * original name, for example "ReportTransformGridSunset" gives "Sunset". A null argument
	 * throws NullPointerException.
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
			// Unknown file names map to "RedAndBlack", the same fallback the forward mapping uses,
			// so an unknown style ends up as RedAndBlack in both directions.
			styleName = "RedAndBlack";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"mapCssFileNameToStyleName", styleName);
		}
		return styleName;
	}

	/**
	 * Returns the ID of the object behind a template unit for unit types 1, 2, 4 and 5, casting
	 * the target to the attribute, dimension, custom group or consolidation class. Every other
	 * type, metrics (3) included, returns an empty string. A target of the wrong class throws
	 * ClassCastException.
	 */
	public static String getObjectIDInfo(WebTemplateUnit unit) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectIDInfo", unit);
		}
		String id = "";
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
	 * Same dispatch as getObjectIDInfo, but returns the object's type code; unit types other than
	 * 1, 2, 4 and 5 give -1.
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
		// Example: prefix "u" with 1, 0, 2 gives "u_1_0_2", and a negative value keeps its sign,
		// so -1 gives "u_-1_0_2".
		return prefix + "_" + String.valueOf(first) + "_" + String.valueOf(second) + "_" + String.valueOf(third);
	}

    /**
     * Broader than getObjectIDInfo: it also handles metrics (type 3) and unit type 6, and returns
     * "" for any other type.
     */
    public static String getObjectID(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectID", templateUnit);
        }
        String id = "";
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            id = attribute.getAttributeInfo().getID();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            id = dimension.getDimensionInfo().getID();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            id = metric.getMetric().getID();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            id = customGroup.getCustomGroupInfo().getID();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            id = consolidation.getConsolidationInfo().getID();
            break;

        // For unit type 6 the target's runtime class decides which info object supplies the ID. A
        // non-null target of an unlisted class leaves the ID empty.
        case 6:
            Object baseTemplateUnit = templateUnit.getTarget();
            if(baseTemplateUnit instanceof WebTemplateAttribute)
                id = ((WebTemplateAttribute)templateUnit.getTarget()).getAttributeInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateConsolidation)
                id = ((WebTemplateConsolidation)templateUnit.getTarget()).getConsolidationInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateCustomGroup)
                id = ((WebTemplateCustomGroup)templateUnit.getTarget()).getCustomGroupInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateDimension)
                id = ((WebTemplateDimension)templateUnit.getTarget()).getDimensionInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateMetric)
                id = ((WebTemplateMetric)templateUnit.getTarget()).getMetric().getID();
            else
            if(baseTemplateUnit == null)
            {
                // A type 6 unit with no target falls back to the unit's own object info; if that
                // is also null the result stays "".
                WebObjectInfo oi = templateUnit.getOI();
                if(oi != null)
                    id = oi.getID();
            }
            break;

        default:
            id = "";
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectID", id);
        }
        return id;
    }

    /**
     * Returns the type code behind a template unit. Types 1 to 5 are read from the target's info,
     * as in getObjectID.
     */
    public static int getObjectType(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectType", templateUnit);
        }
        int type = -1;
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            type = attribute.getAttributeInfo().getType();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            type = dimension.getDimensionInfo().getType();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            type = metric.getMetric().getType();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            type = customGroup.getCustomGroupInfo().getType();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            type = consolidation.getConsolidationInfo().getType();
            break;

        // Unit type 6 always reports type 10 without looking at the target, unlike getObjectID,
        // which inspects the target for this type.
        case 6:
            type = 10;
            break;

        default:
            type = -1;
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectType", String.valueOf(type));
        }
        return type;
    }

    /**
     * Same dispatch as getObjectType but for subtypes, and without the FINE logging; unit type 6
     * always reports 2566 and unknown types give -1.
     */
    public static int getObjectSubType(WebTemplateUnit templateUnit)
    {
        int subType = -1;
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            subType = attribute.getAttributeInfo().getSubType();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            subType = dimension.getDimensionInfo().getSubType();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            subType = metric.getMetric().getSubType();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            subType = customGroup.getCustomGroupInfo().getSubType();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            subType = consolidation.getConsolidationInfo().getSubType();
            break;

        case 6:
            subType = 2566;
            break;

        default:
            subType = -1;
            break;
        }
        return subType;
    }

    /**
     * Returns the description of the object behind unit types 1 to 5. Unit type 6 is not handled
     * here and falls to the default, so it gives an empty string even though getObjectID resolves
     * an ID for it.
     */
    public static String getObjectDescription(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectDescription", templateUnit);
        }
        String description = "";
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            description = attribute.getAttributeInfo().getDescription();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            description = dimension.getDimensionInfo().getDescription();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            description = metric.getMetric().getDescription();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            description = customGroup.getCustomGroupInfo().getDescription();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            description = consolidation.getConsolidationInfo().getDescription();
            break;

        default:
            description = "";
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectDescription", description);
        }
        return description;
    }

    /**
     * Builds a four-field row sort key: title target type, the ID of the attribute behind the
     * title, the subtitle target's ID and the subtitle target's type. For example, type T,
     * attribute A, form F and form type FT give "T!A!F!FT".
     */
    public static String generateRowTitleSortID(WebTitle rowTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            // The cast requires the title's template unit target to be a WebTemplateAttribute; any
            // other target throws ClassCastException, which is not caught here.
            sb.append(((WebTemplateAttribute)rowTitle.getWebTemplateUnit().getTarget()).getAttributeInfo().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(subTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(subTitle.getTarget().getType()));
        }
        catch(WebObjectsException exc)
        {
            // A WebObjectsException from any getter is logged at WARNING and rethrown unchecked,
            // so callers never receive a partial key.
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    /**
     * Chooses the row or column key layout by axis: 1 gives the four-field row form and 2 the
     * six-field column form. Any other axis returns "" without touching the title.
     */
    public static String generateTitleSortID(WebTitle rowTitle, WebAttributeForm attrForm, int axis)
    {
        String sortID = "";
        if(axis == 1)
            sortID = generateRowTitleSortID(rowTitle, attrForm);
        else
        if(axis == 2)
            sortID = generateColTitleSortID(rowTitle, attrForm);
        return sortID;
    }

    /**
     * Same four fields as the WebSubTitle overload, but the object ID comes from the unit's object
     * info instead of a cast to an attribute, so any unit type with object info works.
     */
    public static String generateRowTitleSortID(WebTitle rowTitle, WebAttributeForm attrForm)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, attrForm
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(rowTitle.getWebTemplateUnit().getOI().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(attrForm.getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(attrForm.getType()));
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    /**
     * Column keys have six fields, for example target type T, object O, form F, form type FT and
     * axis type 2 give "T!O!F!FT!!2".
     */
    public static String generateColTitleSortID(WebTitle colTitle, WebAttributeForm attrForm)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", new Object[] {
                colTitle, attrForm
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(colTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(colTitle.getWebTemplateUnit().getOI().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(attrForm.getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(attrForm.getType()));
            sb.append(SORT_KEY_SEPERATOR);
            // Appending the empty string leaves an empty fifth field between two separators, which
            // keeps the six-field layout that column keys use.
            sb.append("");
            sb.append(SORT_KEY_SEPERATOR);
            // The last field is the title's own axis type, not a fixed number; the private
            // WebSubTitle overload writes the literal 2 instead.
            sb.append(colTitle.getAxisType());
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    /**
     * Row key from two subtitles; it delegates to the private generateTitleSortID with axis 1, so
     * the result has four fields.
     */
    public static String generateRowTitleSortID(WebSubTitle rowTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID");
        }
        // The exit log above is written before the key is built, so it never shows the returned
        // value.
        return generateTitleSortID(rowTitle, subTitle, 1);
    }

    /**
     * Column key from two subtitles; axis 2 makes the private builder add the empty field and the
     * axis number.
     */
    public static String generateColTitleSortID(WebSubTitle colTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", new Object[] {
                colTitle, subTitle
            });
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID");
        }
        return generateTitleSortID(colTitle, subTitle, 2);
    }

    /**
     * Builds "type!id!subId!subType" from the two subtitle targets. For axis 2 it appends "!!2",
     * for example "T!O!F!FT!!2", which matches the six-field layout of generateColTitleSortID.
     */
    private static String generateTitleSortID(WebSubTitle rowTitle, WebSubTitle subTitle, int axis)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(rowTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(subTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(subTitle.getTarget().getType()));
            // Only axis 2 gets the two extra fields; axis 1 and any other value keep four fields.
            if(axis == 2)
            {
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
                sb.append(axis);
            }
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    /**
     * Counts the row titles (axis 1) or column titles (axis 2) of the view's grid. Any other axis,
     * or null titles, gives 0. The header argument does not affect the result.
     */
    private static int getTitleCount(ViewBean viewBean, WebHeader header, int axis)
    {
        int count = 0;
        WebGridTitles titles = null;
        try
        {
            // The view instance, grid data and report grid are fetched again for each branch;
            // either exception is logged and rethrown unchecked.
            if(axis == 1)
                titles = viewBean.getViewInstance().getGridData().getWebReportGrid().getRowTitles();
            else
            if(axis == 2)
                titles = viewBean.getViewInstance().getGridData().getWebReportGrid().getColumnTitles();
        }
        catch(WebBeanException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getTitleCount", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getTitleCount", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(titles != null)
            count = titles.size();
        return count;
    }

    /**
     * Builds the sort key for a grid header. The header's own segment comes first; non-metric
     * ancestors are appended after it, separated by ";", while metric ancestors and page-by
     * metrics are put in front. The unit axis is appended last. Example: element E2 under parent
     * E1 with no metrics and unit axis 1 gives "E2;E1!1". A metric header M under E1 gives
     * "4!M!!!E1!1".
     */
    public static String generateHeaderSortID(ViewBean viewBean, WebHeader header, int axis, int unitAxis)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        StringBuffer sb = new StringBuffer();
        // The title count is taken from the axis given by the caller, not from the header. When
        // that axis has no titles, the header and its ancestors are left out entirely.
        int rowTitleCount = getTitleCount(viewBean, header, axis);
        WebGridHeaders pageHeaders = null;
        WebGridTitles pageTitles = null;
        try
        {
            pageHeaders = viewBean.getViewInstance().getGridData().getWebReportGrid().getPageHeaders();
            pageTitles = viewBean.getViewInstance().getGridData().getWebReportGrid().getPageTitles();
        }
        catch(WebBeanException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        // With no titles on the axis the key holds only page-by metric segments followed by "!"
        // and the unit axis.
        if(rowTitleCount > 0)
        {
            // Header type 4 is the type this method treats as a metric header and casts to
            // WebMetricHeader; the metric segment ends with three separators, "4!M!!!", to match
            // the layout of the other keys.
            if(header.getHeaderType() == 4)
            {
                WebMetricHeader metricHeader = (WebMetricHeader)header;
                sb.append(String.valueOf(header.getHeaderType()));
                sb.append(SORT_KEY_SEPERATOR);
                sb.append(metricHeader.getWebMetric().getID());
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
            } else
            {
                // Non-metric headers add their element's sort ID followed by ";" so that ancestors
                // can be chained after it.
                sb.append(WebElementHelper.getElementIDForSortID(header.getWebElement()));
                sb.append(";");
            }
            // Walks up to the root; the loop ends only when getParent returns null.
            WebHeader parent = header.getParent();
            do
            {
                if(parent == null)
                    break;
                if(parent.getHeaderType() == 4)
                {
                    WebMetricHeader metricHeader = (WebMetricHeader)parent;
                    // Metric ancestors are put at the front with the same "4!id!!!" layout as the
                    // header's own metric segment, so metric segments always come before element
                    // IDs.
                    sb.insert(0, (new StringBuilder(String.valueOf(String.valueOf(parent.getHeaderType())))).append(SORT_KEY_SEPERATOR).append(metricHeader.getWebMetric().getID()).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).toString());
                } else
                // parents of a custom group header that share its title are skipped
                if(!isCustomGroup(header.getWebElement()) || header.getTitle() != parent.getTitle())
                {
                    // A parent is skipped only when the header is a custom group and the parent
                    // has the very same title object, compared by reference.
                    sb.append(WebElementHelper.getElementIDForSortID(parent.getWebElement()));
                    sb.append(";");
                }
                parent = parent.getParent();
            } while(true);
        }
        // Page-by titles of type 3 contribute their current header, but only when that header is
        // type 4; metric segments from page-by also go to the front.
        if(pageTitles != null)
        {
            for(int i = 0; i < pageTitles.size(); i++)
                if(pageTitles.get(i).getType() == 3)
                {
                    // The page-by headers for title i are found through getPageByHeadersByIndex,
                    // which walks a chain when the auto-pageby feature is on.
                    WebHeaders pageHeadersSet = getPageByHeadersByIndex(viewBean, pageHeaders, i);
                    if(pageHeadersSet != null)
                    {
                        WebHeader wh = pageHeadersSet.getCurrentElement();
                        if(wh.getHeaderType() == 4)
                        {
                            WebMetricHeader metricHeader = (WebMetricHeader)wh;
                            sb.insert(0, (new StringBuilder(String.valueOf(String.valueOf(wh.getHeaderType())))).append(SORT_KEY_SEPERATOR).append(metricHeader.getWebMetric().getID()).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).toString());
                        }
                    }
                }

        }
        // Removes the ";" left after the last element segment before the axis number is added, so
        // "E2;E1;" becomes "E2;E1".
        if(sb.toString().endsWith(";"))
            sb.deleteCharAt(sb.length() - 1);
        // The unit axis always ends the key, for example "!1" for column headers and "!2" for row
        // headers.
        sb.append(SORT_KEY_SEPERATOR);
        sb.append(unitAxis);
        String headerSortID = sb.toString();
        if(headerSortID.endsWith(";"))
            headerSortID = headerSortID.substring(0, headerSortID.length() - 1);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", sb.toString());
        }
        return headerSortID;
    }

    /**
     * Treats a header element as a custom group when its element type is 9 or its template unit
     * type is 4.
     */
    private static boolean isCustomGroup(WebElement element)
    {
        return element.getElementType() == 9 || WebElementHelper.getTemplateUnitType(element) == 4;
    }

    /**
     * Column header keys count the column titles (axis 2) but end with unit axis 1.
     */
    public static String generateColHeaderSortID(ViewBean viewBean, WebHeader header)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        String sortID = null;
        // The axis numbers are swapped on purpose in the call: 2 selects the titles and 1 is the
        // suffix.
        sortID = generateHeaderSortID(viewBean, header, 2, 1);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortID", sortID);
        }
        return sortID;
    }

    /**
     * Row header keys count the row titles (axis 1) but end with unit axis 2.
     */
    public static String generateRowHeaderSortID(ViewBean viewBean, WebHeader header)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        String sortID = null;
        sortID = generateHeaderSortID(viewBean, header, 1, 2);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowHeaderSortID", sortID);
        }
        return sortID;
    }

    /**
     * Generate the sort header string for two dimensional grid.
     * 
     * @param bean
     *            ViewBean object.
     * @param header
     *            WebHeader object used for a single row on an axis.
     * 
     * @return String representation for the sort display.
     */
    public static String generateHeaderSortDisplayString(ViewBean bean, WebHeader header, int axisIndex) {
        // Builds a readable "outer; inner" label for a header, with page-by metric names in front.
        // Example: header "East" whose parent is "All" gives "All; East", and a page-by metric
        // "Revenue" makes it "Revenue; All; East".
        StringBuffer sb = new StringBuffer();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortDisplayString", new Object[] { bean, header });
        }

        try {
            WebGridTitles titles = null;
            int numTitles = 0;
            WebGridHeaders pageByHeaders = null;
            WebGridTitles pageTitles = null;

            // Any failure while reading the grid is rethrown unchecked without logging, unlike
            // generateHeaderSortID.
            try {
                pageByHeaders = bean.getViewInstance().getGridData().getWebReportGrid().getPageHeaders();
                pageTitles = bean.getViewInstance().getGridData().getWebReportGrid().getPageTitles();

                if (axisIndex == 1) // Row Axis
                    titles = bean.getViewInstance().getGridData().getWebReportGrid().getRowTitles();
                else if (axisIndex == 2) // Column Axis
                    titles = bean.getViewInstance().getGridData().getWebReportGrid().getColumnTitles();
            } catch (WebBeanException e) {
                throw new WebAppRuntimeException(e);
            } catch (WebObjectsException e) {
                throw new WebAppRuntimeException(e);
            }

            // axisIndex 1 reads row titles and 2 reads column titles; any other index leaves
            // numTitles at 0, so only page-by names can appear.
            if (titles != null)
                numTitles = titles.size();

            // We only need to add the sort string if the corresponding
            // axis title is available.
            if (numTitles > 0) {
                // The header's own name goes in first with a trailing "; "; ancestors are then
                // inserted in front of it, so the outermost ancestor ends up first, the opposite
                // order to generateHeaderSortID.
                sb.append(header.getDisplayName() + "; ");

                // add parent if exists.
                WebHeader parent = header.getParent();
                while (parent != null) {
                    sb.insert(0, parent.getDisplayName() + "; ");
                    parent = parent.getParent();
                }

            }
            // Add any PageBy headers.

            if (pageTitles != null) {
                for (int i = 0; i < pageTitles.size(); i++) {
                    if (pageTitles.get(i).getType() == 3) {
                        WebHeaders headers = getPageByHeadersByIndex(bean, pageByHeaders, i);
                        if (headers != null) {
                            // Add only if it is an attribute element
                            WebHeader h = headers.getCurrentElement();
                            // Only page-by headers of type 4, the type generateHeaderSortID casts
                            // to WebMetricHeader, are added; other page-by selections do not
                            // appear in the label.
                            if (h.getHeaderType() == 4) {
                                sb.insert(0, h.getDisplayName() + "; ");
                            }
                        }
                    }
                }
            }

            // Trim the string done by replacing the last 2 characters.
            String ret = sb.toString();
            // Removes the trailing "; " that the last insert left; an empty label stays empty.
            if (ret.endsWith("; "))
                ret = ret.substring(0, ret.length() - 2);

            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortDisplayString", sb.toString());
            }
        }

    }

    /**
     * Generate the sort header string for two dimensional grid.
     * 
     * @param bean
     *            ViewBean object.
     * @param header
     *            WebHeader object used for a single row on an axis.
     * 
     * @return String representation for the sort display.
     */
    public static String generateColHeaderSortDisplayString(ViewBean bean, WebHeader header) {
        // Column variant of generateHeaderSortDisplayString; it passes axis 2 and returns the
        // result unchanged.
        WebGridHeaders pageByHeaders = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortDisplayString", new Object[] { bean, header });
        }

        // 2: column axis
        String ret = generateHeaderSortDisplayString(bean, header, 2);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortDisplayString", ret);
        }
        return ret;
    }

    /**
     * Gets the Page By for a particular index.
     * 
     * @param bean
     *            ViewBean object.
     * @param pageByHeaders
     *            Page-By header.
     * @param index
     *            Index of Page-By.
     * 
     * @return Return Page-By header.
     */
    public static WebHeaders getPageByHeadersByIndex(ViewBean bean, WebGridHeaders pageByHeaders, int index) {
        // Returns the page-by headers for one page-by position, or null when there are no page-by
        // headers.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPageByHeadersByIndex", new Object[] { bean, pageByHeaders, String.valueOf(index) });
        }

        WebHeaders headers = null;
        // With the auto-pageby feature the page-by headers form a chain: only entry 0 exists at
        // the top, and each later position hangs off the current element of the one before it.
        boolean hasAutoPageByFeature = bean.isFeatureAvailable("auto-pageby");

        if (pageByHeaders != null && pageByHeaders.size() > 0) {
            if (hasAutoPageByFeature) {
                headers = pageByHeaders.get(0);
                // move to next PageBy.
                for (int i = 0; i < index; i++) {
                    // Example: index 2 follows get(0), then its current element's children, then
                    // that set's current element's children, two steps in all. Index 0 returns
                    // get(0) itself.
                    headers = headers.getCurrentElement().getChildren();
                }
            } else {
                // Without the feature each page-by position is its own entry, so the index is used
                // directly.
                headers = pageByHeaders.get(index);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPageByHeadersByIndex", headers);
        }
        return headers;
    }

    /**
     * Gets the link based on whether the browser supports javascript.
     * 
     * @param event
     *            WebEvent.
     * @param defaultLink
     *            Default event link.
     * @param avoidJavascript
     *            Avoid javascript check.
     * @param eventManager
     *            event manager
     * 
     * @return the event link, or an empty string if event is null
     */
    private static String getEventLink(WebEvent event, String defaultLink, boolean avoidJavascript, EventManager eventManager) {
        // Turns an event into a link through the event manager; a null event gives "", so every
        // caller's length check also covers a missing event.
        String eventLink = "";

        if (event != null) {
            // The boolean chooses the mode flag: true passes 0 and false passes -1. Callers pass
            // their submit or non-HTML flag here.
            eventLink = eventManager.getEventLink(event, defaultLink, avoidJavascript ? 0 : -1);
        }
        return eventLink;
    }

    /**
     * Narrows the transform's formal parameters to what the bean allows. The feature checks only
     * ever switch a parameter that is currently true to false, so a parameter that starts false
     * stays false. The design-mode block then writes its values without any such guard.
     */
    public static void setFormalParameters(WebComponent bean, boolean designMode, FormalParameters formalParams) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "setFormalParameters", new Object[] { bean, formalParams });
        }

        // Output format 2 is what every method in this class treats as HTML; drag and drop and
        // context menus are allowed only there.
        boolean isHTML = (bean.getOutputFormat() == 2);

        // check to disable drag and drop
        if (isFPTrue(formalParams, "isDragAndDropEnabled")) {
            // Example: HTML output with web-pivot unavailable but object-browser-editor available
            // keeps drag and drop on; non-HTML output always turns it off.
            setFPValue(formalParams, "isDragAndDropEnabled", isHTML && (bean.isFeatureAvailable("web-pivot") || bean.isFeatureAvailable("object-browser-editor")));
        }

        // check to disable context menu
        if (isFPTrue(formalParams, "isContextMenuEnabled")) {
            setFPValue(formalParams, "isContextMenuEnabled", isHTML);
        }

        // check features
        if (isFPTrue(formalParams, "showPivot")) {
            // Pivot buttons need both the pivot feature and the show-pivot-buttons check, while
            // the context-menu pivot item needs only web-pivot.
            setFPValue(formalParams, "showPivot", bean.isFeatureAvailable("web-pivot") && bean.isFeatureAvailable("check-show-pivot-buttons"));
        }
        if (isFPTrue(formalParams, "showRemove")) {
            setFPValue(formalParams, "showRemove", bean.isFeatureAvailable("web-remove-from-grid") || bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showPivotRMC")) {
            setFPValue(formalParams, "showPivotRMC", bean.isFeatureAvailable("web-pivot"));
        }
        if (isFPTrue(formalParams, "showRemoveRMC")) {
            setFPValue(formalParams, "showRemoveRMC", bean.isFeatureAvailable("web-remove-from-grid") || bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showExtraRemoveRMC")) {
            // The extra remove item needs both remove features, whereas showRemove and
            // showRemoveRMC need only one of them.
            setFPValue(formalParams, "showExtraRemoveRMC", bean.isFeatureAvailable("web-remove-from-grid") && bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showRenameRMC")) {
            setFPValue(formalParams, "showRenameRMC", bean.isFeatureAvailable("rename-edit-object"));
        }

        // setup report design mode
        if (designMode) {
            // Design mode runs after the feature checks, so its values override them: formatting
            // and rename menu items are turned off, and in non-HTML output pivot and remove are
            // turned back on even if they were cleared above.
            setFPValue(formalParams, "reportDesignMode", 1);
            setFPValue(formalParams, "showFormattingRMC", false);
            setFPValue(formalParams, "showRenameRMC", false);

            // set up showPivot and showRemove when the output is not HTML.
            if (!isHTML) {
                setFPValue(formalParams, "showPivot", true);
                setFPValue(formalParams, "showRemove", true);
            }
        } else {
            // Outside design mode the formatting menu item is always enabled, whatever its earlier
            // value.
            setFPValue(formalParams, "showFormattingRMC", true);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "setFormalParameters");
        }

    }

    /**
     * Determines whether the given formal parameter is set to true
     * 
     * @param formalParams
     *            FormalParameters
     * @param formalParamID
     *            the formal parameter to check
     */
    private static boolean isFPTrue(FormalParameters formalParams, String formalParamID) {
        // A missing parameter or a null parameter set reads as false. The stored value must be a
        // Boolean, since it is cast directly.
        boolean fpValue = false;
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            fpValue = ((Boolean) formalParams.getFormalParameter(formalParamID).getValue()).booleanValue();
        }

        return fpValue;
    }

    /**
     * this function will return the string value of a formal parameter
     * formalParams - FormalParameters formalParamID - the formal paramenter to
     * check
     */
    private static String getFPValue(FormalParameters formalParams, String formalParamID) {
        // Returns the parameter value's text, or null when the parameter is missing, so string
        // parameters that are not declared reach the client as null.
        String fpValue = null;

        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            fpValue = formalParams.getFormalParameter(formalParamID).getValue().toString();
        }

        return fpValue;
    }

    /**
     * this function will turn a formal parameter to specified boolean value
     * formalParams - FormalParameters formalParamID - the formal paramenter needs
     * update fpValue - value for the formalparameter
     */
    private static void setFPValue(FormalParameters formalParams, String formalParamID, boolean fpValue) {
        // Only updates parameters that already exist; it never adds one, so a transform that does
        // not declare a name is left unchanged.
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            FormalParameter fp = formalParams.getFormalParameter(formalParamID);
            if (fpValue)
                fp.setValue(Boolean.TRUE);
            else
                fp.setValue(Boolean.FALSE);
        }

    }

    /**
     * this function will turn a formal parameter to specified int value
     * formalParams - FormalParameters formalParamID - the formal paramenter needs
     * update fpValue - value for the formal parameter
     */
    private static void setFPValue(FormalParameters formalParams, String formalParamID, int fpValue) {
        // Integer version of setFPValue with the same rule: names that are not present are
        // ignored.
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            FormalParameter fp = formalParams.getFormalParameter(formalParamID);
            fp.setValue(fpValue);
        }
    }

    /**
     * Returns the position for the By Position drill choice
     * 
     * @param bean
     *            ViewBean
     * 
     * @return int
     */
    public static int getToPageByPosition(ViewBean bean) {
        // Returns the position just past the last page-by unit, for example 3 when the template
        // has two page units. If the template cannot be read it logs a warning and returns 1.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", (bean));
        }

        int pageBy = 1;
        try {
            WebTemplate template = bean.getViewInstance().getTemplate();
            pageBy = template.getPages().size() + 1;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", e.getMessage());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", String.valueOf(pageBy));
        }
        return pageBy;
    }

    /**
     * Reads report setting from view instance
     * 
     * @param bean
     *            ViewBean
     * @param workPropertySet
     *            WebProperty Set String
     * @param workPropertyData
     *            WebProperty Data String
     * 
     * @return String
     */
    public static String ReadReportSettings(ViewBean bean, String workPropertySet, String workPropertyData) {
        // Reads one property value from a named template property set of the view. It returns null
        // when the bean, view instance or set is missing, or when any of the three caught
        // exceptions occurs.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", new Object[] { bean, workPropertySet, workPropertyData });
        }

        String tmpdata = null;

        if (bean != null) {
            try {
                if (bean.getViewInstance() != null) {
                    WebPropertySet workPS = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
                    // Uses getItemByName, so the property must exist; of the three catch clauses,
                    // only the IllegalArgumentException one concerns the lookup of the name
                    // itself.
                    if (workPS != null)
                        tmpdata = workPS.getItemByName(workPropertyData).getValue();
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", tmpdata);
        }
        return tmpdata;
    }

    /**
     * Reports whether a template property still uses its default. Missing beans, views or sets,
     * and caught failures, all give true.
     */
    public static boolean checkReportSettingsDefault(ViewBean bean, String workPropertySet, String workPropertyData) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", new Object[] { bean, workPropertySet, workPropertyData });
        }

        boolean tmpdata = true;

        if (bean != null) {
            try {
                if (bean.getViewInstance() != null) {
                    WebPropertySet workPS = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
                    if (workPS != null) {
                        WebProperty wp = workPS.getItemByName(workPropertyData);
                        // The flag comes straight from the property; nothing is read from the
                        // property's value.
                        tmpdata = wp.getUseDefault();
                    }
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", Boolean.valueOf(tmpdata));
        }
        return tmpdata;
    }

    /**
     * Returns the default value of a template property, or null at the first missing piece: bean,
     * view instance, set or property.
     */
    public static String getTemplatePropertyDefaultValue(ViewBean bean, String workPropertySet, String workPropertyData) {
        String tmpdata = null;
        try {
            if (bean == null || bean.getViewInstance() == null)
                return tmpdata;

            WebPropertySet ps = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
            if (ps == null)
                return tmpdata;

            WebProperty p = ps.getItemByName(workPropertyData);
            if (p == null)
                return tmpdata;

            // Returns the default value, not the current one; ReadReportSettings reads the current
            // value.
            tmpdata = p.getDefaultValue();

        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        }
        return tmpdata;
    }

    /**
     * This method returns the specified project property.
     * 
     * 
     * @param sessionInfo
     * @param workPropertySet
     * @param workPropertyData
     * @return The value of the specified project property. If the property is not
     *         found, then it returns null
     */
    public static String getProjectProperty(WebSessionInfo sessionInfo, String workPropertySet, String workPropertyData) {
        // Reads a project-level property through the session's project source. Both a missing set
        // and a missing property give null, and a WebObjectsException is logged and also gives
        // null.
        try {
            WebPropertySet propertySet = sessionInfo.getFactory().getProjectSource().getProjectProperties(workPropertySet);

            if (propertySet == null)
                return null;

            // findItemByName is used here so that an unknown name returns null and is handled by
            // the check below.
            WebProperty property = propertySet.findItemByName(workPropertyData);
            if (property == null)
                return null;

            return property.getValue();
        } catch (WebObjectsException objectException) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getProjectProperty", "EXCEPTION", objectException);
            return null;
        }
    }

    /**
     * Builds the tooltip shown when cartesian joins cannot be used. It tests three conditions:
     * privilege 45, the server and system-object versions, and an AEVersion of at least 12. Only a
     * WebObjectsException is caught, and it leaves the tooltip empty.
     */
    public static String getCartesianJoinDisabledTooltip(WebBean bean) {
        String infoToolTip = "";
        try {
            WebSessionInfo sessionInfo = bean.getSessionInfo();

            // The user privilege check is the first of the three conditions and is recorded in
            // statusList[0].
            boolean hasCartesianJoinPrivilege = sessionInfo.getFactory().checkUserPrivilege(45);

            String serverVersion = sessionInfo.getFactory().getIServerSession().getServerVersion();
            String projectObjectsVersion = getProjectProperty(sessionInfo, "System Objects Version", "Version");
            // Both version comparisons must return a value above -1; the server version and the
            // project's system-objects version are checked against their own minimum strings.
            boolean isValidSystemObjectsVersion = StringUtils.compareFullServerVersionInOrder(serverVersion, "11.2.0200.0000") > -1
                    && StringUtils.compareFullServerVersionInOrder(projectObjectsVersion, "11.02.00.00") > -1;
            boolean isValidVersion = isValidSystemObjectsVersion;

            String AEVersion = getProjectProperty(sessionInfo, "System Objects Version", "AEVersion");
            // An empty or missing AEVersion counts as invalid; a non-numeric one throws
            // NumberFormatException, which is not caught here.
            boolean isValidAEVersion = !StringUtils.isEmpty(AEVersion) && Integer.parseInt(AEVersion) >= 12;
            boolean statusList[] = new boolean[3];
            statusList[0] = hasCartesianJoinPrivilege;
            statusList[1] = isValidVersion;
            statusList[2] = isValidAEVersion;

            // Counts the conditions that hold, from 0 to 3, to choose between a single reason and
            // the list form.
            int normalStatusTotal = 0;
            for (int i = 0; i < statusList.length; i++) {
                normalStatusTotal += statusList[i] ? 1 : 0;
            }

            // exactly one condition fails: show only its reason
            if (normalStatusTotal == 2) {
                if (!hasCartesianJoinPrivilege) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17611);
                } else if (!isValidVersion) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17757);
                } else if (!isValidAEVersion) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17610);
                }
            } else {
                // Here two or three conditions fail, or none does. Example: no privilege and an
                // AEVersion of "10" give the header descriptor followed by two "\n- " lines. When
                // all three hold, only the header descriptor 17752 is returned, with no lines
                // after it.
                infoToolTip = ReportTransformHelper.getDescriptor(bean, 17752);
                if (!hasCartesianJoinPrivilege)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17611);
                if (!isValidVersion)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17757);
                if (!isValidAEVersion)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17610);
            }


        } catch (WebObjectsException objectException) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getCartesianJoinDisabledTooltip", "EXCEPTION", objectException);
        }

        return infoToolTip;
    }


    /**
     * Returns true if the attribute forms/subtitle should be shown
     * 
     * @param bean
     *            ViewBean
     * 
     * @return boolean
     */
    public static boolean showAttributeForms(ViewBean bean) {
        // Decides whether attribute forms and subtitles are shown. It returns false unless the
        // bean's context is an AppContext with preferences.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "showAttributeForms");
        }

        boolean showforms = false;

        if (bean != null && bean.getBeanContext() instanceof AppContext) {
            AppContext appcontext = (AppContext) (bean.getBeanContext());
            if (appcontext.getPreferences() != null) {
                // The preference value is used without a null check, so a missing "showSubtitle"
                // preference throws NullPointerException.
                String strSettingShowSubtitle = appcontext.getPreferences().getValue("showSubtitle");

                // "0" hides and "1" shows; any value other than "0", "1" or "3" leaves the result
                // false.
                if (strSettingShowSubtitle.equalsIgnoreCase("0"))
                    showforms = false;
                else if (strSettingShowSubtitle.equalsIgnoreCase("1"))
                    showforms = true;
                else if (strSettingShowSubtitle.equalsIgnoreCase("3")) {
                    String attriformSetting = ReadReportSettings(bean, "Template Formatting", "LongNames");
                    // For "3" the report's LongNames setting decides: shown unless the value is
                    // null, empty or "0". For example "1" shows the forms.
                    showforms = (attriformSetting != null && !"".equalsIgnoreCase(attriformSetting) && !"0".equalsIgnoreCase(attriformSetting));
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "showAttributeForms", String.valueOf(showforms));
        }

        return showforms;
    }

    /**
     * Return the attribute subtotal position insert the first available attribute
     * or metric on row axis, if no attribute or metric, return None
     * 
     * @param bean
     *            ViewBean
     * 
     * @return int, 4 means none
     * 
     * @deprecated Please use getSortsubtotalPostion(ViewBean bean, int
     *             axisIndex) instead.
     */
    @Deprecated
    public static int getSortsubtotalPostion(ViewBean bean) {
        // 1: row axis
        return getSortsubtotalPostion(bean, 1);
    }

    /**
     * Return the attribute subtotal position for the axis By default to Row, use
     * first available attribute or metric Axis, if no attribute or metric, return
     * None
     * 
     * @param bean
     *            ViewBean
     * @param axisIndex
     *            axis index
     * 
     * @return int subtotal position, 4 means none
     */
    public static int getSortsubtotalPostion(ViewBean bean, int axisIndex) {
        // 4 is the "none" position. It is returned when there is no bean or view instance;
        // template read failures are rethrown unchecked.
        try {
            if (bean == null || bean.getViewInstance() == null)
                return 4;
            else
                return getSortsubtotalPostion(bean.getViewInstance().getTemplate(), axisIndex);
        } catch (WebBeanException e) {
            throw new WebAppRuntimeException(e);
        } catch (WebObjectsException e) {
            throw new WebAppRuntimeException(e);
        }
    }

    /**
     * Gets the subtotal position based on the sort from the template passed in
     * 
     * @param template
     *            the template to evaluate for sorts
     * @param axisIndex
     *            axis index of the axis to locate the sort for
     * @return the subtotal position
     */
    public static int getSortsubtotalPostion(WebTemplate template, int axisIndex) {
        // Uses only the first sort on the axis; an axis with no sorts, or a null template, gives
        // 4.
        int iSubtotalsPosition = 4;

        if (template != null) {
            WebSorts sorts = template.getAxis(axisIndex).getSorts();
            if (sorts.size() > 0)
                iSubtotalsPosition = sorts.get(0).getSubtotalsPosition();
        }
        return iSubtotalsPosition;
    }

    /**
     * Determine what belongs in the retain parent string of a drill event
     * 
     * @param bean
     *            ViewBean
     * @param drillType
     *            String
     * 
     * @return String
     * 
     * @deprecated
     */
    @Deprecated
    public static String determineDrillRetainParent(ViewBean bean, String drillType) {
        // Maps a drill type to the retain-parent code. Type "3" reads DrillingKeepParentEx ("-1"
        // gives "1", "1" gives "2", anything else or missing gives "0"). Type "2" gives "0", and
        // every other value, null included, gives "1".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainParent", new Object[] { bean, drillType });
        }

        String retainParent = "";
        if (drillType != null && drillType.equalsIgnoreCase("3")) {
            // ReadReportSettings returns null on any failure, and the checks below treat that the
            // same as a value that is not listed.
            String keepParentSetting = ReadReportSettings(bean, "WebProperties", "DrillingKeepParentEx");
            if (keepParentSetting != null && keepParentSetting.equals("-1"))
                retainParent = "1";
            else if (keepParentSetting != null && keepParentSetting.equals("1"))
                retainParent = "2";
            else
                retainParent = "0";
        } else if (drillType != null && drillType.equalsIgnoreCase("2"))
            retainParent = "0";
        else
            retainParent = "1";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainParent", retainParent);
        }

        return retainParent;
    }

    /**
     * Determine what belongs in the keep threshold property of drill events
     * 
     * @param bean
     *            ViewBean
     * @param drillType
     *            String
     * 
     * @return String retain threshold.
     * 
     * @deprecated
     */
    @Deprecated
    public static String determineDrillRetainThreshold(ViewBean bean, String drillType) {
        // Maps a drill type to the retain-threshold code, matching the DRILL_RETAIN_THRESHOLDS
        // constants. Type "3" reads DrillingThresholds, type "1" gives "1", and every other type
        // gives "0".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", new Object[] { bean, drillType });
        }

        WebPropertySet workPS = null;
        WebProperty workP = null;
        String keepSetting = "";
        String retainThreshold = "0";
        if (drillType != null && drillType.equalsIgnoreCase("3")) {
            try {
                // A missing property set, a missing property or a null value leaves the starting
                // "0" in place.
                if ((workPS = bean.getViewInstance().getTemplatePropertySet("WebProperties")) != null) {
                    workP = workPS.findItemByName("DrillingThresholds");
                    if (workP != null) {
                        keepSetting = workP.getValue();
                        if (keepSetting != null) {
                            // Example: "-1" gives "1", "0" gives "0", and any other text, such as
                            // "2", gives "2".
                            if (keepSetting.equalsIgnoreCase("-1"))
                                // always
                                retainThreshold = "1";
                            else if (keepSetting.equalsIgnoreCase("0"))
                                // never
                                retainThreshold = "0";
                            else
                                retainThreshold = "2";
                        }
                    }
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", "Could not determine drilling threshholds, using NO. " + e.getLocalizedMessage(), e);
                // A failure while reading the property is logged and falls back to "0".
                retainThreshold = "0";
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", "Could not determine drilling threshholds, using NO. " + e.getLocalizedMessage(), e);
                retainThreshold = "0";
            }
        } else if (drillType != null && drillType.equalsIgnoreCase("1"))
            retainThreshold = "1";
        else
            retainThreshold = "0";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", retainThreshold);
        }

        return retainThreshold;
    }

	/**
	 * Builds the add-attribute-form event and turns it into a link; multiSelect is passed on as
	 * text, and a missing event gives "".
	 */
	public static String getAddAttFormLink(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, int multiSelect,
			String formulaString, boolean attachEventArgs,
			EventManager eventManager, String viewMedia) {
		String link = "";
		WebEvent event = getAddAttFormEvent(viewbean, attID, formID, isMetrics,
				String.valueOf(multiSelect), viewMedia);
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	/**
	 * Fills event 4096038 with attribute ID (4165), form ID (4166), the metrics flag as "true" or
	 * "false" (4167), the multi-select text (4168) and the view media (4177). A null event is
	 * returned as it is.
	 */
	public static WebEvent getAddAttFormEvent(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, String multiSelect,
			String viewMedia) {
		WebEvent event = null;
		event = viewbean.getWebEvent(4096038);
		if (event != null) {
			event.setArgumentValue(4165, attID);
			event.setArgumentValue(4166, formID);
			event.setArgumentValue(4167, String
					.valueOf(isMetrics));
			event.setArgumentValue(4168,
					multiSelect);
			event.setArgumentValue(4177, viewMedia);
		}
		return event;
	}

	/**
	 * Remove counterpart of getAddAttFormLink; it gives "" when the bean has no such event.
	 */
	public static String getRemoveAttFormLink(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, String formulaString,
			boolean attachEventArgs, EventManager eventManager, String viewMedia) {
		String link = "";
		WebEvent event = getRemoveAttFormEvent(viewbean, attID, formID,
				isMetrics, viewMedia);
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	/**
	 * Fills event 4096039 with the same argument slots as the add event, except the multi-select
	 * slot.
	 */
	public static WebEvent getRemoveAttFormEvent(ViewBean viewbean,
			String attID, String formID, boolean isMetrics, String viewMedia) {WebEvent event = null;
		event = viewbean.getWebEvent(4096039);
		if (event != null) {
			event.setArgumentValue(4165, attID);
			event.setArgumentValue(4166, formID);
			event.setArgumentValue(4167, String
					.valueOf(isMetrics));	event.setArgumentValue(4177, viewMedia);		}return event;	}

	/**
	 * Builds the link that opens the attribute form editor for one attribute; it gives "" when the
	 * event is missing.
	 */
	public static String getOpenAttFormEditorLink(ViewBean viewbean,
			String attID, String formulaString, boolean attachEventArgs,
			EventManager eventManager) {
		String link = "";
		WebEvent event = getOpenAttFormEditorEvent(viewbean, attID);
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	/**
	 * Fills event 6018 with the attribute ID in argument 6042.
	 */
	public static WebEvent getOpenAttFormEditorEvent(ViewBean viewbean,
			String attID) {
		WebEvent event = null;
		event = viewbean.getWebEvent(6018);
		if (event != null) {
			event.setArgumentValue(6042, attID);
		}
		return event;
	}

	/**
	 * Returns a fresh URI parameter builder from the container services. It returns null when
	 * there is no bean context, the context is not an AppContext, or there are no container
	 * services, so callers must check for null.
	 */
	private static ParameterBuilder newURIParameterBuilder(WebComponent comp) {
		BeanContext bContext = comp.getBeanContext();
		if (bContext == null) {
			return null;
		}		if (!(bContext instanceof AppContext)) {			return null;		}		AppContext appContext = (AppContext)bContext;				ContainerServices cServices = appContext.getContainerServices();		if (cServices == null)		{			return null;		}				return cServices.newURIParameterBuilder();	}

	/*
	 * Builds the form list of an attribute for its context menu
	 */
	public static String generateAttributeFormListForContextMenus(
			WebWorkingSet ws, WebAttribute wa, boolean useRWD) {

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {			Log.logger.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",							"generateAttributeFormListForContextMenus",
							new Object[] { ws, wa,
									String.valueOf(useRWD) });		}
		String strRet = null;
		// Picks the generator by context. With useRWD, a subtype 3077 attribute uses the derived
		// generator, which has no working set; other attributes list only working-set forms, all
		// marked "2". Without useRWD, forms currently on the view are marked "1" and the rest "2".
		// The string comes from the generator's toString.
		AttributeFormStatusGenerator gen = null;		if (useRWD) {			if (wa.getSubType() == 3077) {				gen = new DerivedAttributeFormStatusGenerator(wa);			} else {				gen = new ObjBrowserAttributeFormStatusGeneratorRWD(ws, wa);			}		} else {			gen = new ObjBrowserAttributeFormStatusGeneratorRPT(ws, wa);		}		strRet = gen.toString();

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {			Log.logger.exiting(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",							"generateAttributeFormListForContextMenus",
							strRet);		}
		return strRet;
	}

	/*
	 * Builds the form list of a template attribute for its context menu
	 */
	public static String generateAttributeFormListForContextMenus(
			WebWorkingSet ws, WebTemplateAttribute wta, boolean useRWD) {

		// Template-attribute version of the form list builder; entry and exit are logged at FINE,
		// and the generator's toString supplies the result.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"generateAttributeFormListForContextMenus",
					new Object[] { ws, wta, String.valueOf(useRWD) });
		}
		String strRet = null;
		AttributeFormStatusGenerator gen = null;
		// With useRWD, a derived attribute lists every form, marking those on the template
		// attribute "1". Other attributes list working-set forms only. Without useRWD, working-set
		// forms are listed, then forms outside the working set as "3".
		if (useRWD) {
			if (wta.isDerived()) {
				gen = new DerivedAttributeFormStatusGenerator(wta);
			} else {
				gen = new TemplateAttributeFormStatusGeneratorRWD(ws, wta);
			}
		} else {
			gen = new TemplateAttributeFormStatusGenerator(ws, wta);
		}
		strRet = gen.toString();

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.exiting(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"generateAttributeFormListForContextMenus", strRet);
		}
		return strRet;
	}
	
    /*
	 * Reads a WebProperty from the specified ViewBean. Uses SDK calls
	 * 
	 * @param viewbean ViewBean whose property will be read
	 * 
	 * @param propertyName name of the property which value we want to get
	 * 
	 * @return property's value or empty string if any errors occur
	 */
	public static String getReportPropertyValue(ViewBean viewbean,
			String propertyName) {

		// Reads a property from the view's "WebProperties" set. It returns "" whenever the bean,
		// view, set or property is missing or a read fails, so callers cannot tell a missing
		// property from an empty value.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getReportPropertyValue", new Object[] { viewbean,
							propertyName });
		}

		// Starts as "" so that every early exit and caught failure returns an empty string instead
		// of null.
		String propertyValue = "";

		try {
			if ((viewbean != null) && (viewbean.getViewInstance() != null)) {
				WebPropertySet webPropertySet = viewbean.getViewInstance()
						.getTemplatePropertySet("WebProperties");
				if (webPropertySet != null) {
					// findItemByName returns null for unknown names, which is handled below
					// instead of throwing.
					WebProperty webProperty = webPropertySet
							.findItemByName(propertyName);
					if (webProperty != null) {
						propertyValue = webProperty.getValue();
					}
				}
			}

		} catch (WebBeanException exc) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportPropertyValue", "EXCEPTION", exc);
		} catch (WebObjectsException exc) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportPropertyValue", "EXCEPTION", exc);
		} finally {
			// The exit log sits in finally, so it is written even after a caught exception, and
			// then shows the empty value.
			if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
				Log.logger.exiting(
						"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
						"getReportPropertyValue", propertyValue);
			}
		}

		return propertyValue;
	}

	/*
	 * Sets a WebProperty for specified ViewBean to specified value. Uses SDK
	 * calls
	 * 
	 * @param viewbean ViewBean whose property will be set
	 * 
	 * @param propertyName name of the property which value we want to set
	 * 
	 * @param propertyValue value to assign
	 * 
	 * @return an empty string
	 */
	public static String setReportPropertyValue(ViewBean viewbean,
			String propertyName, String propertyValue) {

		// Writes a value into an existing "WebProperties" property. Missing beans, views, sets or
		// properties are skipped without notice, and it never creates a property. The entry log
		// records only the name, not the value.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"setReportPropertyValue", new Object[] { viewbean,
							propertyName });
		}

		// The result is always "", so callers cannot tell whether the value was written.
		String resultValue = "";

		try {
			if ((viewbean != null) && (viewbean.getViewInstance() != null)) {
				WebPropertySet webPropertySet = viewbean.getViewInstance()
						.getTemplatePropertySet("WebProperties");
				if (webPropertySet != null) {
					WebProperty webProperty = webPropertySet
							.findItemByName(propertyName);
					if (webProperty != null) {
						// Only the in-memory property is updated here; nothing in this method
						// saves or re-executes the report.
						webProperty.setValue(propertyValue);
					}
				}
			}

		} catch (WebBeanException exc) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"setReportPropertyValue", "EXCEPTION", exc);
		} catch (WebObjectsException exc) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"setReportPropertyValue", "EXCEPTION", exc);
		} finally {
			if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
				Log.logger.exiting(
						"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
						"setReportPropertyValue", resultValue);
			}
		}

		return resultValue;
	}

	/*
	 * Reads style ID for specified ViewBean
	 * 
	 * @param viewbean ViewBean whose style ID shall be read
	 * 
	 * @return Style ID as String
	 */
	public static String getReportStyleID(ViewBean viewbean) {
		// Returns the SelectedAutostyleID property, or "" when it cannot be read.
		String styleID = getReportPropertyValue(viewbean, "SelectedAutostyleID");
		return styleID;
	}

	/*
	 * Reads style name for specified ViewBean by analyzing style ID or style
	 * XML.
	 * 
	 * @param viewbean ViewBean whose style name shall be read
	 * 
	 * @return Style Name as String
	 */
	public static String getReportStyleName(ViewBean viewbean) {

		// Returns the report's style name: normally SelectedAutostyle, but for an old custom style
		// it is the content of WebGridAutoStyle instead.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleName", viewbean);
		}

		String styleName = getReportPropertyValue(viewbean, "SelectedAutostyle");

		// When IgnoreOldStyle is "-1" the old-style fallback below is skipped and the selected
		// name is returned as read.
		boolean ignoreOldStyle = ignoreOldStyle(viewbean);

		String styleID = getReportPropertyValue(viewbean, "SelectedAutostyleID");

		// The fallback needs all of these: old styles not ignored, an empty style ID, and the name
		// "(custom)" in any letter case.
		if (!ignoreOldStyle && styleID != null && styleID.length() == 0
				&& styleName.equalsIgnoreCase("(custom)")) {

			styleName = getReportPropertyValue(viewbean, "WebGridAutoStyle");
			// Strips the wrapping tags, so "<WebGridAutoStyle>Pastels</WebGridAutoStyle>" becomes
			// "Pastels".
			styleName = StringUtils.replaceString(styleName, "<WebGridAutoStyle>",
					"");
			styleName = StringUtils.replaceString(styleName, "</WebGridAutoStyle>",
					"");
		}

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleName", styleName);
		}
		return styleName;
	}

	/*
	 * Reads localized style name for specified ViewBean by analyzing style name.
	 * 
	 * @param viewbean ViewBean whose style name shall be read
	 * 
	 * @return Style Name as String
	 */
	public static String getReportStyleLocalizedName(ViewBean viewbean) {

		// Localizes the name returned by getReportStyleName using the locale ID of the bean's
		// session.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleLocalizedName", viewbean);
		}

		String styleName = getReportStyleName(viewbean);
		styleName = WebReportPropertiesHelper.getLocalizedStyleName(viewbean
				.getSessionInfo().getLocaleID(), styleName);

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.exiting(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleLocalizedName", styleName);
		}
		return styleName;
	}

    /**
     * True only when the IgnoreOldStyle property is exactly "-1"; "", "0" and a failed read all
     * give false.
     */
    public static boolean ignoreOldStyle(ViewBean viewbean) {

        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "ignoreOldStyle", viewbean);
        }

        boolean ignoreOldStyle = "-1".equals(getReportPropertyValue(viewbean,
                "IgnoreOldStyle"));

        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "ignoreOldStyle", String.valueOf(ignoreOldStyle));
        }
        return ignoreOldStyle;
    }

	/**
	 * Report-side generator for a template attribute: working-set forms are marked "1" when the
	 * template attribute holds them and "2" otherwise. It keeps the base class behaviour of adding
	 * forms outside the working set as "3".
	 */
	private static class TemplateAttributeFormStatusGenerator extends
			AttributeFormStatusGenerator {

		protected WebTemplateAttribute wta = null;

		public TemplateAttributeFormStatusGenerator(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			// The attribute info is cast to WebAttribute for the base class, while the template
			// attribute is kept for the status check.
			super(ws, (WebAttribute) wta.getAttributeInfo());
			this.wta = wta;
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm form) {
			String status;
			// The match is made against the template attribute's own form list, not the working
			// set.
			if (wta.getForms().contains(form)) {
				status = "1";
			} else {
				status = "2";
			}
			return status;
		}
	}

	/**
	 * Document-side variant: same status rule, but forms outside the working set are left out.
	 */
	private static class TemplateAttributeFormStatusGeneratorRWD extends
			TemplateAttributeFormStatusGenerator {
		public TemplateAttributeFormStatusGeneratorRWD(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			super(ws, wta);
		}

		/**
		 * Empty on purpose, so that toString lists only the working-set forms.
		 */
		@Override
		protected void getNonWorkingSetForms() {
		}
	}
	
	//Grid/Graph
	private static class ObjBrowserAttributeFormStatusGeneratorRPT extends ObjBrowserAttributeFormStatusGenerator {
		/**
		 * Report generator for object-browser attributes; a form's status depends on whether the
		 * working set shows it on the view.
		 */
		public ObjBrowserAttributeFormStatusGeneratorRPT(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}
		
		
		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			// "1" when the form is currently on the view, "2" when it is only available.
			return ws.isFormOnView(wa, attributeForm) ? "1" 
													  : "2";
		}
	}
	
	
	//Document
	private static class ObjBrowserAttributeFormStatusGeneratorRWD extends ObjBrowserAttributeFormStatusGenerator {
		/**
		 * Document generator for object-browser attributes; it never marks a form as displayed.
		 */
		public ObjBrowserAttributeFormStatusGeneratorRWD(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}

		/**
		 * Every working-set form is reported as available ("2").
		 */
		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm form) {
			String status = "2";
			return status;
		}

		/**
		 * Empty, so forms outside the working set are not listed for documents.
		 */
		@Override
		protected void getNonWorkingSetForms() {
			// Nothing to be done here
		}
	}

	/**
	 * Copies the flags and image names that the client-side grid needs from the transform's formal
	 * parameters into the JSON generator.
	 */
	public static void getGridBoneFormalParameters(Transform transform,
			JsonGenerator jG) {

		// Extract flags from transform parameters and place them into the generator
		// Binary
		String binary = "b";
		// string
		String string = "s";
		// Each row pairs a parameter name with "b" (written as a boolean, false when missing) or
		// "s" (written as text, null when missing).
		String boolParams[][] = { { "isDragAndDropEnabled", binary },
				{ "isContextMenuEnabled", binary }, { "showPivot", binary },
				{ "showRemove", binary }, { "showPivotRMC", binary },
				{ "showRemoveRMC", binary }, { "showFormattingRMC", binary },
				{ "showRenameRMC", binary }, { "imgShiftLeft", string },
				{ "imgShiftRight", string }, { "imgShiftUp", string },
				{ "imgShiftDown", string }, { "imgShiftRightUp", string },
				{ "imgRightDown", string }, { "imgShiftLeftDown", string },
				{ "imgRemove", string }, { "imgToPageBy", string },
				{ "showDescriptionAsTooltip", string } ,{"showExtraRemoveRMC", binary}};

		// The transform's formal parameters are read as they stand, so running setFormalParameters
		// first changes what is copied here.
		FormalParameters formalParams = transform.getFormalParams();

		for (int i = 0; i < boolParams.length; i++) {
			// The kind marker is compared ignoring case; anything other than "b" is written as
			// text.
			if (boolParams[i][1].equalsIgnoreCase(binary)) {
				jG.setProperty(boolParams[i][0], isFPTrue(formalParams,
						boolParams[i][0]));
			} else {
				jG.setProperty(boolParams[i][0], getFPValue(formalParams,
						boolParams[i][0]));
			}
		}
	}
	
	// Legacy API with hasAdvancedFiltering ignored
	@Deprecated
	public static JsonGenerator getGridFeatures(WebFeatures features,
			boolean reportDataAvailable, boolean hasAdvancedFiltering) {
		// The advanced-filtering argument is dropped; the result is the same as the two-argument
		// call.
		return getGridFeatures(features, reportDataAvailable);
	}

	/*
	 * Collects the grid features that are not available
	 * 
	 * @param features WebFeatures
	 * @param reportDataAvailable boolean
	 */
	public static JsonGenerator getGridFeatures(WebFeatures features,
			boolean reportDataAvailable) {

		// Returns a JSON object with one false entry for each listed feature that is unavailable;
		// available features are absent rather than true.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getGridFeatures", new Object[] { features,
							String.valueOf(reportDataAvailable) });
		}

		JsonGenerator gridFeatures = new JsonGenerator();

		// A null features object is replaced by a default features implementation created with a
		// null argument, so the lookups below always have an object to call.
		if (features == null) {
			features = new DefaultViewBeanFeaturesImpl(null);
		}

		// Visits the list in declaration order; a name listed twice just writes the same false
		// entry again.
		for (int i = 0; i < gridFeaturesList.length; i++) {
			String gridFeature = gridFeaturesList[i];
			if (!features.isFeatureAvailable(gridFeature)) {
				gridFeatures.setProperty(gridFeature, false);
			}
		}

		// Only with report data does the transformation-metrics feature get reported, and only
		// when insert-new-metric is available. Otherwise the insert-new-metric entry, also set by
		// the loop above, covers both.
		if (reportDataAvailable) {
			if (!features.isFeatureAvailable("insert-new-metric")) {
				gridFeatures.setProperty("insert-new-metric", false);
			} else {
				if (!features.isFeatureAvailable("insert-transformation-metrics")) {
					gridFeatures.setProperty("insert-transformation-metrics",
							false);
				}
			}
		}

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.exiting(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getGridFeatures", gridFeatures);
		}

		return gridFeatures;
	}

	/**
	 * The advanced-filtering argument is ignored, as in the WebFeatures version.
	 */
	@Deprecated
	public static JsonGenerator getGridFeatures(WebComponent comp, boolean reportDataAvailable, boolean hasAdvancedFiltering){
		return getGridFeatures(comp, reportDataAvailable);
	}
	
	/**
	 * Same result as the WebFeatures version, but the feature checks go to the component. There is
	 * no fallback object here, so comp must not be null.
	 */
	public static JsonGenerator getGridFeatures(WebComponent comp, boolean reportDataAvailable){

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {			Log.logger.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",							"getGridFeatures",							new Object[] { comp,									String.valueOf(reportDataAvailable)									});		}JsonGenerator gridFeatures = new JsonGenerator();for (int i = 0; i < gridFeaturesList.length; i++) {
		String gridFeature = gridFeaturesList[i];
		if (!comp.isFeatureAvailable(gridFeature)) {
			gridFeatures.setProperty(gridFeature, false);
		}
		}		if (reportDataAvailable) {			if (!comp.isFeatureAvailable("insert-new-metric")) {				gridFeatures.setProperty("insert-new-metric", false);			} else {				if (!comp.isFeatureAvailable("insert-transformation-metrics")) {					gridFeatures.setProperty("insert-transformation-metrics",							false);				}			}		}		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {			Log.logger.exiting(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",							"getGridFeatures", gridFeatures);		}
		return gridFeatures;
	}
	
	/**
	 * This method will return a copy of the gridFeatures array.
	 * @return a copy of the gridFeatures array @gridFeaturesList
	 */
	public final static String[] getFeaturesList() {
		// A shallow copy is enough here: the Strings cannot be changed, and callers cannot reorder
		// or replace entries of the shared array.
		return gridFeaturesList.clone();
	}

	/**
	 * Writes one HTML col tag for each grid column, with a width style that depends on features
	 * and the browser type. Failures are logged, and any tags already appended stay in the output.
	 */
	@Deprecated
	public static void renderColTags(int webBrowserZoomFactor,
                                     double logicalMonitorProportion, MarkupOutput mo, ViewBean viewBean) {
		try {
			// An extra 24px column with key "xx" goes before all the column tags.
			WebTemplate template = viewBean.getViewInstance().getTemplate();
			// Metrics only on axis 3 get an extra fixed-width column
			if (template.getAxis(1).size() == 0 && template.getAxis(2).size() == 0
					&& template.getAxis(3).containsMetrics()) {
				mo.append("<col key=\"xx\" style=\"width: 24px;\" />");
			}
			// Column widths come from the view's grid widths with the false argument shown here.
			WebColumns columns = viewBean.getViewInstance().getGridWidths().getColumns(false);
			boolean isBrowserType256 = false;
			// Browser type 256 changes two width rules below; without an AppContext the flag stays
			// false.
			if (viewBean.getBeanContext() instanceof AppContext) {
				isBrowserType256 = ((AppContext) viewBean.getBeanContext()).getBrowserSettings().getBrowserType() == 256;
			}
			// Column headers count as shown unless ShowColumnHeaders is exactly "0"; a missing
			// setting counts as shown.
			boolean showColumnHeaders = !"0".equals(ReadReportSettings(viewBean, "Template Formatting", "ShowColumnHeaders"));
			for (int i = 0; i < columns.size(); i++) {
				WebColumn column = columns.get(i);
				mo.append("<col");
				mo.append(" key=\"");
				mo.append(column.getKey());
				mo.append("\" style=\"");
				// Fixed widths are converted to pixels; without this feature only the autofit rule
				// below can add a width.
				if (viewBean.isFeatureAvailable("report-fixed-column-width")) {
					mo.append(" width: ");
					double width = column.getWidth();
					// On browser type 256 with column headers shown, widths above 1.0 lose one
					// unit first, for example 97.0 becomes 96.0.
					if (isBrowserType256 && showColumnHeaders && width > 1.0) {
						width -= 1.0;
					}
					// Pixel width is width / 96 * zoom * proportion, written with Java's double
					// formatting. Example: width 96.0, zoom 100 and proportion 1.0 give "100.0px".
					mo.append(String.valueOf(width / 96.0 * webBrowserZoomFactor * logicalMonitorProportion));
					mo.append("px;");
					// Zero-width columns are hidden on browser type 256; widths at or below 1.0
					// are never reduced, so a zero width stays zero.
					if (width == 0.0 && isBrowserType256) {
						mo.append("display:none;");
					}
				} else if (viewBean.isFeatureAvailable("check-autofit-window")
						&& column.getKey().equalsIgnoreCase(String.valueOf(2))
						&& viewBean.getParent() instanceof ReportBean) {
					// Under autofit, only the column with key "2" in a report (not a document)
					// gets a 1% width.
					mo.append(" width: 1%;");
				}
				mo.append("\"/>");
			}
		} catch (WebBeanException wbe) {
			// Both exception types are logged with the same message; there is no rethrow, so the
			// caller receives whatever markup was already written.
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"renderColTags", "Could not set grid table columns", wbe);
		} catch (WebObjectsException woe) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"renderColTags", "Could not set grid table columns", woe);
		}
	}

	/**
	 * True only for a view whose parent is a ReportBean, when drill path optimization is not set
	 * and one of three result flags is present; every other path, and any exception, gives false.
	 */
	public static boolean isDrillPathsInOldFormat(ViewBean viewBean) {
		boolean retValue = false;
		try {
			if (viewBean != null) {
				if (viewBean.getParent() instanceof ReportBean) {
					ReportBean rb = (ReportBean) viewBean.getParent();
					if (rb != null) {
						WebReportInstance webReportInstance = rb.getReportInstance();
						if (webReportInstance != null) {
							// Settings are read from the report instance's result settings; a null
							// settings object leaves the result false.
							WebOptimizedDrillPathSettings wDPSett = webReportInstance.getResultSettings().getOptimizedDrillPathSettings();
							if (wDPSett != null)
							{
								// When optimization is set the result is false, whatever result
								// flags are present.
								if (wDPSett.isDrillPathsOptimizationSet())
								{
									 retValue = false;
								}
								else
								{
									// Set to true if any of these result flags are set.
									retValue = ((webReportInstance.getResultFlags() & 0x4000) > 0
											|| (webReportInstance.getResultFlags() & 0x10000) > 0
											|| (webReportInstance.getResultFlags() & 0x8000) > 0);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log
					.logger
					.logp(
							com.ralrerix.utils.log.Level.WARNING,
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"isDrillPathsInOldFormat", "EXCEPTION", ex);
			// Every exception, runtime ones included, is logged and turned into false.
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Counting of levels will iterate on all row titles and for each row title will add to maxLevels its header count.
	 * @param viewBean
	 * @return the sum of the header counts of all row titles, or 0
	 */
	public static int getOutlineModeMaxLevels(ViewBean viewBean) {
		// Example: row titles with 2 and 1 headers give 3. Views whose parent is not a ReportBean,
		// and read failures, give 0.
		int maxLevels = 0;

		ReportBean rb = null;
		if (viewBean.getParent() instanceof ReportBean) {
			rb = (ReportBean) viewBean.getParent();

			try {
				// First, get to the row titles of the report grid
				WebGridTitles rowTilesList = rb.getReportData().getWebReportGrid().getRowTitles();

				//second, count all the headers available
				for (int i = 0; i < rowTilesList.size(); i++) {
					// Header counts are summed across titles instead of taking the largest, so
					// more row titles mean more levels.
					maxLevels += rowTilesList.get(i).getHeaderCount();
				}
			} catch (WebBeanException wbe) {
				Log
						.logger
						.logp(
								com.ralrerix.utils.log.Level.WARNING,
								"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
								"getOutlineModeMaxLevels",
								"Could not read report data from ReportBean. Using default values.");
			} catch (WebObjectsException woe) {
				Log
						.logger
						.logp(
								com.ralrerix.utils.log.Level.WARNING,
								"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
								"getOutlineModeMaxLevels",
								"Could not read report grid from report data. Using default values.");
			}
		}

		return maxLevels;
	}
	
	
	/**
	 * Chooses how many outline levels start expanded, always capped at the number of row levels.
	 * Views outside a report keep the default of 1.
	 */
	public static int getDefaultOutlineModeExpansionLevel(ViewBean currentViewBean)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel");
		
		int defaultLevel = 1;
		ReportBean prb;
		if(currentViewBean.getParent() instanceof ReportBean){
			prb = (ReportBean)currentViewBean.getParent();
			
			//read the default option from the report
			String levelsExpanded=null;
			String levelExpanding = "";
			int levExp=0;
			// The cap is computed before the settings are read, so the final clamp below works
			// whichever branch is taken.
			int maxLevels= getOutlineModeMaxLevels(currentViewBean);
			try{
				// OutlineLevelsExpanded is read before the parse below, so a bad
				// OutlineLevelExpanding value does not stop the mode from being used.
				levelsExpanded = ReportTransformHelper.ReadReportSettings(prb, "Template Formatting", "OutlineLevelsExpanded");
				levelExpanding = ReportTransformHelper.ReadReportSettings(prb, "Template Formatting", "OutlineLevelExpanding");
				// A non-numeric or missing level (null gives NumberFormatException) is logged and
				// leaves levExp at 0.
				levExp= Integer.parseInt(levelExpanding);
			} catch (NumberFormatException e)
			{				
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel", "Invalid value for OutlineLevelExpanding '" + levelExpanding + "'. Expecting a valid integer");
			}
			// "-1" expands everything; any value other than "-1" or "0", including null, does the
			// same through the last else.
			if( "-1".equals(levelsExpanded) ){
				defaultLevel = maxLevels;
			}
			else if( "0".equals(levelsExpanded)){
				// Mode "0" uses the given level, with values of 0 or below treated as 1. Example:
				// level "5" with 3 row levels gives 5, then the cap makes it 3.
				if(levExp<=0)
					defaultLevel = 1;
				else
					defaultLevel = levExp;
			}
			else
				defaultLevel = maxLevels;
			// The cap can lower the result to 0 when there are no row levels, even though the
			// default was 1.
			if(defaultLevel>maxLevels)
				defaultLevel=maxLevels;
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getDefaultOutlineModeExpansionLevel", String.valueOf(defaultLevel));
		
		return defaultLevel;
	}

	/**
	 * Creates a link to remove a unit to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to remove.
	 * @param unitID
	 *            The name of the unit to be removed.
	 * @param templateID
	 *            The template id.
	 * @param removeRelated
	 *            Return true if you wish to remove any elements related to the
	 *            metric that is appearing in your report.
	 * @param target
	 *            The target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getRemoveUnitLink(ViewBean currentViewBean,
			String unitID, String templateID, boolean removeRelated,
			String target, boolean submitForm, EventManager eventManager) {
		// Builds a remove-unit link: unitID and templateID fill event arguments 4006 and 4007, and
		// submitForm picks the link mode in getEventLink.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveUnitLink", new Object[] { currentViewBean, unitID, templateID, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// A missing event gives "", which the context menu builders treat as "add no item".
		link = getEventLink(getRemoveTemplateUnitEvent(currentViewBean, unitID, templateID, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveUnitLink", link);

		return link;
	}

	/**
	 * Creates a link to remove a metric to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to remove.
	 * @param metricID
	 *            The name of the metric as it appeared on the row or column
	 *            axis.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getRemoveMetricLink(ViewBean currentViewBean, String metricID, boolean removeRelated, String target, boolean submitForm, EventManager eventManager) {
		// Builds a remove-metric link; removeRelated is passed on as the event flag.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricLink", new Object[] { currentViewBean, metricID, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// A null metric ID leaves the event's metric argument untouched, as in
		// getRemoveMetricEvent.
		link = getEventLink(getRemoveMetricEvent(currentViewBean, metricID, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getRemoveMetricLink", link);

		return link;
	}

	/**
	 * Creates a link to move a metric to a document using the element and
	 * target.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param metricID
	 *            The name of the metric as it appeared on the row or column
	 *            axis.
	 * @param position
	 *            The position on the axis to which the field is being moved.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return the link as a <code>String</code>.
	 */
	@Deprecated
	public static String getMoveMetricLink(ViewBean currentViewBean, String metricID, String position, boolean removeRelated, String target, boolean submitForm, EventManager eventManager) {
		// Builds a move-metric link that moves metricID to position; both are sent as text.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricLink", new Object[] { currentViewBean, metricID, position, String.valueOf(removeRelated), target, String.valueOf(submitForm), eventManager });

		String link = "";
		// submitForm picks the link mode; it is not the "1"/"0" submit suffix that menu builders
		// add.
		link = getEventLink(getMoveMetricEvent(currentViewBean, metricID, position, removeRelated), target, submitForm, eventManager);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getMoveMetricLink", link);

		return link;
	}
	/**
	 * Generates move left/move right context menu according to various
	 * information about the metric/unit you are interested in. Returns whether
	 * or not the menu was generated.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param moveIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 * @return True if context menu was generated.
	 */
	@Deprecated
	public static boolean generateMoveContextMenu(ViewBean currentViewBean, int moveIndex, boolean firstElement, boolean lastElement, boolean removeRelated, String target, boolean submitForm, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager, EventManager eventManager) {
		// Adds move-left and move-right items for a metric as server links. The submenu is
		// attached under descriptor 1889 only when at least one link was produced.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(moveIndex), String.valueOf(firstElement), String.valueOf(lastElement), String.valueOf(removeRelated), target, String.valueOf(submitForm),
					contextMenu, moveContextMenuManager, eventManager });

		boolean addedItems = false;
		// Without a manager there is no submenu to fill, so nothing is added and false is
		// returned.
		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			String link = "";

			// Example: moveIndex 3 that is neither first nor last produces moves to "2" and "4".
			if (!firstElement) {
				// The link mode comes from the output format (non-HTML uses 0), while submitForm
				// only sets the trailing "1" or "0" in the client call.
				link = getMoveMetricLink(currentViewBean, String.valueOf(moveIndex), String.valueOf(moveIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
				if (link != null && link.length() > 0) {
					// The client call argument has the form 'link',1 or 'link',0, which the
					// submitCM handler receives.
					moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					addedItems = true;
				}
			}

			if (!lastElement) {
				link = getMoveMetricLink(currentViewBean, String.valueOf(moveIndex), String.valueOf(moveIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
				if (link != null && link.length() > 0) {
					moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					addedItems = true;
				}
			}

			// Checking addedItems keeps an empty submenu out of the parent menu.
			if (addedItems) {
				contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", String.valueOf(addedItems));

		return addedItems;

	}

	/**
	 * Generates move left/move right context menu according to various
	 * information about the metric/unit you are interested in. Returns whether
	 * or not the menu was generated.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param moveIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @return True if context menu was generated.
	 */
	@Deprecated
	public static boolean generateMoveContextMenu(ViewBean currentViewBean, int moveIndex, boolean firstElement, boolean lastElement, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager) {
		// Client-side version: items run JavaScript with 'l' or 'r' instead of links, so no link
		// can be empty and each allowed direction always adds an item.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(moveIndex), String.valueOf(firstElement), String.valueOf(lastElement), contextMenu, moveContextMenuManager });

		boolean addedItems = false;
		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			ContextMenuItem moveContextMenuItem = null;

			if (!firstElement) {
				moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
				// The script finds the client component that owns the active context menu and
				// passes it the move code.
				moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
				moveContextMenu.addItem(moveContextMenuItem);
				addedItems = true;
			}

			if (!lastElement) {
				moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
				moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
				moveContextMenu.addItem(moveContextMenuItem);
				addedItems = true;
			}

			// As in the link version, the submenu is attached only when first or last allowed a
			// move.
			if (addedItems) {
				contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", String.valueOf(addedItems));

		return addedItems;

	}

	/**
	 * Generates move columns/rows context menu according to various information
	 * about the metric/unit you are interested in.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param axisType
	 *            The axis on which the metric currently appears.
	 * @param currIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param removeRelated
	 *            if related elements should be removed as well
	 * @param target
	 *            Target of the link.
	 * @param submitForm
	 *            true if form should be submitted with this link.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 * @param eventManager
	 *            The <code>EventManager</code> from which this
	 *            <code>WebEvent</code> is generated.
	 */
	@Deprecated
	public static void generateMoveContextMenu(ViewBean currentViewBean, int axisType, int currIndex, boolean firstElement, boolean lastElement, boolean removeRelated, String target, boolean submitForm, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager, EventManager eventManager) {
		// Builds the pivot and move submenu for a unit on axis 1, 2 or 3 using single-pivot links.
		// The submenu is always attached, even when no link was produced or the axis is not 1 to
		// 3.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(firstElement), String.valueOf(lastElement), String.valueOf(removeRelated), target, String.valueOf(submitForm),
					contextMenu, moveContextMenuManager, eventManager });

		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			String link = "";

			// Documents (an RWBean parent) get no move-to-page-by item.
			WebComponent parentViewBean = currentViewBean.getParent();

			switch (axisType) {
				case 1:
					if (!(parentViewBean instanceof RWBean)) {
						// The four values fill event arguments 4006 to 4009 in the order passed:
						// axis type, current index, target axis and target position. Here the
						// target axis is 3 and the position is just past the last page-by unit.
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(3), String.valueOf(getToPageByPosition(currentViewBean)), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					// Moves the unit to axis 2 at position "1".
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(2), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					// A separator goes in only when at least one move-within-axis item can follow.
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						// Moves within the same axis by one place in each direction, for example
						// index 2 gives positions 1 and 3.
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
				// Axis 2 mirrors axis 1, but the cross-axis move goes to axis 1 and the in-axis
				// items use descriptors 152 and 153.
				case 2:		
					if (!(parentViewBean instanceof RWBean)) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(3), String.valueOf(getToPageByPosition(currentViewBean)), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(1), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 152), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 153), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
				// Axis 3 has no page-by item; it offers moves to axis 1 and axis 2, then in-axis
				// moves.
				case 3:
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(1), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(2), "1", removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
					if (link != null && link.length() > 0) {
						moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
					}
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex - 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					if (!lastElement) {
						link = getSinglePivotLink(currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(axisType), String.valueOf(currIndex + 1), removeRelated, target, currentViewBean.getOutputFormat() != 2, eventManager);
						if (link != null && link.length() > 0) {
							moveContextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166), "submitCM", new StringBuffer("'").append(link).append("',").append(submitForm ? "1" : "0").toString());
						}
					}
					
					break;
			}

			// Attached under descriptor 1889 whatever was added above, unlike the metric version,
			// which checks first.
			contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu");

	}
	/**
	 * Generates move columns/rows context menu according to various information
	 * about the metric/unit you are interested in.
	 * 
	 * @param currentViewBean
	 *            The current ViewBean from which you are to move.
	 * @param axisType
	 *            The axis on which the metric currently appears.
	 * @param currIndex
	 *            The index of the metric.
	 * @param firstElement
	 *            True if this is the first element - ie, you do not wish to
	 *            generate a move left menu item.
	 * @param lastElement
	 *            True if this is the last element - ie, you do not wish to
	 *            generate a move right menu item.
	 * @param contextMenu
	 *            The top level context menu of your element.
	 * @param moveContextMenuManager
	 *            The context menu manager that has been initialized for you.
	 */
	@Deprecated
	public static void generateMoveContextMenu(ViewBean currentViewBean, int axisType, int currIndex, boolean firstElement, boolean lastElement, ContextMenu contextMenu, ContextMenuManager moveContextMenuManager) {
		// Client-side pivot submenu: each item runs one script code ('p', 'c', 'l', 'r', 'u', 'd',
		// 'tr' or 'tc') instead of a link, and the submenu is always attached.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu", new Object[] { currentViewBean, String.valueOf(axisType), String.valueOf(currIndex), String.valueOf(firstElement), String.valueOf(lastElement), contextMenu, moveContextMenuManager });

		if (moveContextMenuManager != null) {
			ContextMenu moveContextMenu = moveContextMenuManager.getMenu();
			ContextMenuItem moveContextMenuItem = null;

			switch (axisType) {
				// Axis 1 offers page-by (not in documents), code 'c' with descriptor 1891, then
				// 'l' and 'r' for in-axis moves.
				case 1:							
					if (!(currentViewBean.getParent() instanceof RWBean)) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('p');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('c');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
				// Axis 2 uses the same 'p' and 'c' codes as axis 1 but with descriptor 1890, and
				// in-axis moves use 'u' and 'd'.
				case 2:		
					if (!(currentViewBean.getParent() instanceof RWBean)) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1892));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('p');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('c');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 152));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('u');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 153));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('d');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
				// Axis 3 uses its own codes 'tr' and 'tc' for the two cross-axis moves and has no
				// page-by item.
				case 3:
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1890));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('tr');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 1891));
					moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('tc');");
					moveContextMenu.addItem(moveContextMenuItem);
					
					if (!firstElement || !lastElement)
						moveContextMenu.addSeparator();
					
					if (!firstElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2167));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('l');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					if (!lastElement) {
						moveContextMenuItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(currentViewBean, 2166));
						moveContextMenuItem.setJSCode("var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('r');");
						moveContextMenu.addItem(moveContextMenuItem);
					}
					
					break;
			}

			contextMenu.addItem(ReportTransformHelper.getDescriptor(currentViewBean, 1889), moveContextMenu);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateMoveContextMenu");

	}


    /**
     * Creates the remove-from-report context menu item for a working set unit
     * and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param info
     *            WebObjectInfo of the unit to remove
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveWorkingSetUnitContextMenu(ViewBean viewbean, WebObjectInfo info,
                                                               boolean isRWBUnitRemoppable, String target,
                                                               boolean submit, ContextMenu contextMenu,
                                                               EventManager eventManager) {
        // Adds one remove-from-report item for a working set unit, but only when both the
        // report-list and remove-from-report features are available.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetUnitContextMenu",
                            new Object[] { viewbean, info,
                                    String.valueOf(isRWBUnitRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        boolean removeFromReportEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        if (removeFromReportEnabled) {
            // The link mode comes from the output format, and the submit flag becomes the trailing
            // "1" or "0" in the client call.
            String removeLink = getEventLink(
                    getRemoveWorkingSetUnitEvent(viewbean, info, isRWBUnitRemoppable), target,
                    (viewbean.getOutputFormat() != 2), eventManager);
            if (removeLink != null && removeLink.length() > 0) {
                // An empty link (for example a missing event) adds no item; image type 2 is
                // applied to the item that is added.
                contextMenu.addItem(ReportTransformHelper.getDescriptor(viewbean, 2216), "submitCM",
                        "'" + removeLink + "'," + (submit ? "1" : "0"))
                        .setImageType(2);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetUnitContextMenu");
        }
    }

    /**
     * Creates the remove-from-report context menu item for all metrics of the
     * working set and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveWorkingSetAllMetricsContextMenu(ViewBean viewbean,
                                                                     boolean isRWBMetricRemoppable, String target,
                                                                     boolean submit, ContextMenu contextMenu,
                                                                     EventManager eventManager) {
        // Same as the working-set unit version, but the event removes all metrics, and the flag
        // argument carries isRWBMetricRemoppable.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetAllMetricsContextMenu",
                            new Object[] { viewbean,
                                    String.valueOf(isRWBMetricRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        boolean removeFromReportEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        if (removeFromReportEnabled) {
            String removeLink = getEventLink(
                    getRemoveWorkingSetAllMetricsEvent(viewbean, isRWBMetricRemoppable), target,
                    (viewbean.getOutputFormat() != 2), eventManager);
            if (removeLink != null && removeLink.length() > 0) {
                contextMenu.addItem(ReportTransformHelper.getDescriptor(viewbean, 2216), "submitCM",
                        "'" + removeLink + "'," + (submit ? "1" : "0"))
                        .setImageType(2);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetAllMetricsContextMenu");
        }
    }

    /**
     * Creates the remove metric context menu and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of metric
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveContextMenu(ViewBean viewbean, int index,
                                                 boolean isRWBMetricRemoppable, String target,
                                                 boolean submit, ContextMenu contextMenu, EventManager eventManager) {
        // Adds a remove-metric item using a server link. There is no feature check here, so
        // callers decide whether removal is allowed.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    String.valueOf(isRWBMetricRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        // The metric's index is sent as its ID text, for example index 2 becomes "2".
        String removeMetricLink = getRemoveMetricLink(viewbean,
                String.valueOf(index), isRWBMetricRemoppable, target,
                (viewbean.getOutputFormat() != 2),
                eventManager);

        if (removeMetricLink != null && removeMetricLink.length() > 0) {
            String title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            contextMenu.addItem(title, "submitCM",
                    "'" + removeMetricLink + "',"
                            + (submit ? "1" : "0"))
                    .setImageType(2);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveContextMenu");
        }
    }



    /**
     * Creates the remove metric context menu on client side and adds it to the
     * context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of metric
     * @param contextMenu
     *            context menu
     * @param isRWBMetricRemoppable
     *            whether the remove-from-report item may also be offered
     */
    @Deprecated
    public static void generateClientSideRemoveContextMenu(
            ViewBean viewbean, int index, ContextMenu contextMenu,
            boolean isRWBMetricRemoppable) {
        // Adds up to two client-side remove items: 'x' (descriptor 2214) and 'xx' (descriptor
        // 2216). Example: outside a document, with grid removal unavailable and both report-list
        // features available, only the 'xx' item is added.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateClientSideRemoveContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    contextMenu });
        }
        String title = "";
        boolean isRWB = viewbean.getParent() instanceof RWBean;
        // Documents always get the 'x' item, even without the remove-from-grid feature.
        if (viewbean.isFeatureAvailable("web-remove-from-grid") || isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            ContextMenuItem item = new ContextMenuItem(title);
            item.setImageType(2);
            item.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('x');");

            contextMenu.addItem(item);
        } else {
            // When the 'x' item is not offered, the caller's flag is overridden so that the 'xx'
            // item depends only on the features.
            isRWBMetricRemoppable = true;
        }

        boolean removeMetricContextMenuEnabled = viewbean
                .isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        // Documents never get the 'xx' item, whatever the flag and features say.
        if (isRWBMetricRemoppable && removeMetricContextMenuEnabled && !isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            ContextMenuItem item1 = new ContextMenuItem(title);
            item1.setImageType(2);
            item1.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('xx');");
            contextMenu.addItem(item1);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateClientSideRemoveContextMenu");
        }
    }

    /**
     * Creates the remove unit context menu and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of template unit
     * @param subIndex
     *            zero-based int index of template unit of which the unit with
     *            index is a subset.
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveTemplateUnitContextMenu(
            ViewBean viewbean, int index, int subIndex,
            boolean isRWBUnitRemoppable, String target, boolean submit,
            ContextMenu contextMenu, EventManager eventManager) {
        // Adds a remove-unit item using a server link. The title depends on which remove feature
        // is available; if neither is, the item is still added, with an empty title.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveTemplateUnitContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    String.valueOf(subIndex),
                                    String.valueOf(isRWBUnitRemoppable),
                                    target, String.valueOf(submit),
                                    contextMenu, eventManager });
        }

        // index and subIndex are sent as text into event arguments 4006 and 4007.
        String removeUnitLink = getRemoveUnitLink(viewbean, String
                .valueOf(index), String.valueOf(subIndex),
                isRWBUnitRemoppable, target,
                (viewbean.getOutputFormat() != 2),
                eventManager);
        if (removeUnitLink != null && removeUnitLink.length() > 0) {
            String title = "";
            // Grid removal takes priority over report removal when both features are available.
            if (viewbean.isFeatureAvailable("web-remove-from-grid")) {
                title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            } else if (viewbean
                    .isFeatureAvailable("web-remove-from-report")) {
                title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            }
            contextMenu.addItem(title, "submitCM",
                    "'" + removeUnitLink + "',"
                            + (submit ? "1" : "0"))
                    .setImageType(2);

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveTemplateUnitContextMenu");
        }
    }

    /**
     * Creates the remove unit context menu on client side and adds it to the
     * context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of template unit
     * @param subIndex
     *            index of unit
     * @param contextMenu
     *            context menu
     * @param isRWBUnitRemoppable
     *            whether the remove-from-report item may also be offered
     */
    @Deprecated
    public static void generateRemoveClientSideContextMenu(ViewBean viewbean, int index, int subIndex,
                                                             ContextMenu contextMenu, boolean isRWBUnitRemoppable) {
        // Unit version of generateClientSideRemoveContextMenu with the same rules: 'x' for grid or
        // document removal, and 'xx' only outside documents.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "generateRemoveClientSideContextMenu", new Object[]{viewbean, String.valueOf(index),
                            String.valueOf(subIndex), contextMenu});
        }

        String title = "";
        boolean isRWB = viewbean.getParent() instanceof RWBean;
        if (viewbean.isFeatureAvailable("web-remove-from-grid") || isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            ContextMenuItem item = new ContextMenuItem(title);
            item.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('x');");
            item.setImageType(2);
            contextMenu.addItem(item);
        } else {
            // Overriding the flag here lets the 'xx' item appear when the 'x' item is not offered.
            isRWBUnitRemoppable = true;
        }

        boolean removeUnitContextMenuEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        if (isRWBUnitRemoppable && removeUnitContextMenuEnabled && !isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            ContextMenuItem item1 = new ContextMenuItem(title);
            item1.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('xx');");
            item1.setImageType(2);
            contextMenu.addItem(item1);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "generateRemoveClientSideContextMenu");
        }
    }

    /**
     *  Gets the corresponding WebObjectInfo for the specified WebTemplateUnit.
     *
     * @param unit the WebTemplateUnit
     *
     * @return  the corresponding WebObjectInfo,  null if the unit type
     *                                                      is not supported.
     */
    @Deprecated
    public static WebObjectInfo getWebObjectInfo(WebTemplateUnit unit) {
        // Returns the info object behind unit types 1, 2, 4 and 5. Metrics (3) and every other
        // type give null.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "getWebObjectInfo", unit);
        }

        WebObjectInfo objInfo = null;
        switch (unit.getUnitType()) {
        case 1:
            objInfo = ((WebTemplateAttribute) unit.getTarget())
                    .getAttributeInfo();
            break;
        case 2:
            objInfo = ((WebTemplateDimension) unit.getTarget())
                    .getDimensionInfo();
            break;
        case 3:
            objInfo = null;
            break;
        case 4:
            objInfo = ((WebTemplateCustomGroup) unit.getTarget())
                    .getCustomGroupInfo();
            break;
        case 5:
            objInfo = ((WebTemplateConsolidation) unit.getTarget())
                    .getConsolidationInfo();
            break;
        default:
            break;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "getWebObjectInfo");
        }

        return objInfo;
    }

    /**
     * Generates the 'Filter on' context menu and adds it to the parent context
     * menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param info
     *            WebObjectInfo for the object we want to filter on
     * @param label
     *            String used as the label in the context menu
     * @param item
     *            ContextMenu to add to
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     */
    @Deprecated
    public static void generateFilterOnContextMenu(ViewBean viewbean,
                                                   WebObjectInfo info, String label, ContextMenu item,
                                                   EventManager eventManager, boolean submit) {
        // Adds a "filter on" item for attributes and metrics when the view filter editor feature
        // is available; any other case adds nothing.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateFilterOnContextMenu",
                            new Object[] { viewbean, info, label, item,
                                    eventManager, String.valueOf(submit) });
        }

            if (viewbean.isFeatureAvailable("use-view-filter-editor")
                    && (info instanceof WebAttribute || info instanceof WebMetric)) {
                WebEvent we = viewbean
                        .getWebEvent(6004);
                // Both the event and the target menu must exist; a null menu skips the item
                // without error.
                if (we != null && item != null) {
                    // construct the label having all the infos
                    if (label == null || label.length() == 0)
                        label = info.getDisplayName();

                    // The single event argument packs ID, type, subtype and label joined by "~",
                    // for example "A1~T~S~Region"; an empty label is replaced by the display name
                    // first.
                    label = info.getID() + "~"
                            + info.getType() + "~"
                            + info.getSubType() + "~"
                            + label;

                    we.setArgumentValue(6006, label);

                    StringBuffer param = new StringBuffer();
                    param.append("'").append(eventManager.getEventLink(we))
                            .append("',");
                    param.append(submit ? "1" : "0");

                    // The event link is taken right after the argument is set, so the link carries
                    // this label.
                    item.addItem(ReportTransformHelper.getDescriptor(viewbean,
                            3392) + "...",
                            "submitCM", param
                                    .toString());
                }
            }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateFilterOnContextMenu");
        }
    }

    /**
     * Generate the shortcut metrics context menu and add it to the parent
     * context menu
     *
     * @param viewbean
     *            ViewBean
     * @param argValues
     *            String
     * @param item
     *            ContextMenu
     * @param cmManager
     *            ContextMenuManager
     * @param eventManager
     *            EventManager
     * @param submit
     *            boolean
     */
    @Deprecated
    public static void generateShortcutMetricsContextMenu(ViewBean viewbean,
            String argValues, ContextMenu item, ContextMenuManager cmManager,
            EventManager eventManager, boolean submit) {
        // Builds the shortcut-metrics submenu: percent-to-total, transformation and rank, in that
        // order, then attaches it under descriptor 3322.
        WebTemplate template = null;
        try {
            // Catching the broad checked exception type means any checked failure while reading
            // the template simply skips the whole submenu.
            template = viewbean.getViewInstance().getTemplate();
        } catch (MSTRCheckedException e) {
            Log.logger.logp(Level.WARNING,
                            ViewBeanTransformHelper.class.getName(),
                            "generateShortcutMetricsContextMenu", "EXCEPTION",
                            e);
        }
        if (template != null) {

            // One new submenu collects the entries from all three builders; it is attached even if
            // they add nothing to it.
            ContextMenu shortcutItem = cmManager.getMenu();

            ViewBeanTransformHelper.addPercentToTotalMenu(viewbean, argValues,
                    cmManager, eventManager, submit, template, shortcutItem);

            ViewBeanTransformHelper.addTransformationMenu(viewbean, argValues,
                    cmManager, eventManager, submit, template, shortcutItem);

            ViewBeanTransformHelper.addRankMenu(viewbean, argValues, cmManager,
                    eventManager, submit, template, shortcutItem);

            item.addItem(ReportTransformHelper.getDescriptor(viewbean,
                    3322), shortcutItem);
        }
    }

    /**
     * Generates the single pivot link.
     * @param viewbean
     *            ViewBean
     * @param argValues
     *            String
     * @param axis
     *            String
     * @param unitIndexesString
     *            String
     * @param targetAxis
     *            String
     * @param isRWBPivotable
     *            boolean
     * @param target
     *            link target, if any
     * @param submit
     *            boolean
     * @param eventManager
     *            EventManager
     * @return The link as a String
     */
    @Deprecated
    public static String getSinglePivotLink(ViewBean viewbean, String argValues, String axis,
                                            String unitIndexesString, String targetAxis, boolean isRWBPivotable,
                                            String target, boolean submit, EventManager eventManager) {
        // Builds the pivot event and turns it into a link; a missing event gives "".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotLink",
                    new Object[]{viewbean, argValues, axis, unitIndexesString, targetAxis,
                            String.valueOf(isRWBPivotable), target,
                            String.valueOf(submit), eventManager});
        }

        String pivotLink = "";

        WebEvent singlePivotEvent = ViewBeanTransformHelper
                .getSinglePivotEvent(viewbean, argValues, axis,
                        unitIndexesString, targetAxis, isRWBPivotable);

        pivotLink = ViewBeanTransformHelper.getEventLink(singlePivotEvent,
                target, submit, eventManager);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotLink", pivotLink);
        }

        return pivotLink;
    }

    /**
     *  Returns the WebEvent single pivot event with arguments values set.
     *
     * @param viewbean ViewBean
     * @param argValues String
     * @param axis String
     * @param unitIndexesString String
     * @param targetAxis String
     * @param isRWBPivotable boolean
     *
     * @return  the WebEvent with argument values set
     *
     */
    @Deprecated
    public static WebEvent getSinglePivotEvent(ViewBean viewbean,
            String argValues, String axis, String unitIndexesString,
            String targetAxis, boolean isRWBPivotable) {
        // Fills event 4096002: the four text values go to arguments 4006, 4007, 4008 and 4009 in
        // order, and the flag goes to 4110 as "true" or "false".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(
                    "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotEvent",
                    new Object[] { viewbean, argValues, axis, unitIndexesString,
                            targetAxis, String.valueOf(isRWBPivotable) });
        }

        WebEvent singlePivotEvent = null;

        singlePivotEvent = viewbean
                .getWebEvent(4096002);

        if (singlePivotEvent != null) {
            singlePivotEvent
                    .setArgumentValue(
                            4006,
                            argValues);
            singlePivotEvent
                    .setArgumentValue(
                            4007,
                            axis);
            singlePivotEvent
                    .setArgumentValue(
                            4008,
                            unitIndexesString);
            singlePivotEvent
                    .setArgumentValue(
                            4009,
                            targetAxis);
            singlePivotEvent
                    .setArgumentValue(
                            4110,
                            (isRWBPivotable ? Boolean.TRUE : Boolean.FALSE)
                                    .toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(
                    "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotEvent", singlePivotEvent);
        }
        return singlePivotEvent;
    }

    /**
     * Creates the formatting Context Menu and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow one-based int index of target row
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateFormattingContextMenu(ViewBean viewBean, int targetRow, String contextString, boolean submit,
				                       ContextMenu contextMenu, EventManager eventManager) {
    	// Converts the one-based row to zero-based and uses column -1. Example: targetRow 1
    	// becomes row 0, column -1.
    	if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu",
                            new Object[]{viewBean, String.valueOf(targetRow), contextString, String.valueOf(submit), contextMenu, eventManager});
    	}

      generateFormattingContextMenu(viewBean, targetRow - 1, -1 , contextString,
                                    submit, contextMenu, eventManager);
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu");
      }
    }

    /**
     * Creates the formatting Context Menu and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow zero-based int index of target row
     * @param targetColumn zero-based int index of target column
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateFormattingContextMenu(ViewBean viewBean, int targetRow, int targetColumn, String contextString, boolean submit,
				                       ContextMenu contextMenu, EventManager eventManager) {
    	// Builds a server link that opens the grid format editor, carrying the target cell and the
    	// caller's context string. The item is added only when both grid-format features are
    	// available and a parameter builder exists.
    	if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu",
                new Object[]{viewBean, String.valueOf(targetRow), String.valueOf(targetColumn), contextString, String.valueOf(submit), contextMenu, eventManager});}
    	  WebEvent event = viewBean.getWebEvent(5010);
      // The target event comes from the root bean, not from this view bean as the editor event
      // does.
      WebEvent targetEvent = viewBean.getRoot().getWebEvent(72001, true);

      ParameterBuilder paramBuilder = ViewBeanTransformHelper.newURIParameterBuilder(viewBean);
      if (paramBuilder != null) {

        //add the target info
        if (targetEvent != null) {
          // The target is written as "row,column", for example "0,-1".
          targetEvent.setArgumentValue(72001, String.valueOf(targetRow) + "," + String.valueOf(targetColumn));
          paramBuilder.addEventInfo(targetEvent, 352, 0);
          // The marker parameter is added only when addEventInfo actually put something into the
          // builder.
          if (!paramBuilder.isEmpty()) {
            paramBuilder.addParameter(String.valueOf(72001), "true");
          }
        }

        if (event != null) {
          // Both features must be available; otherwise the target info already in the builder is
          // discarded, because no item is created.
          boolean isEnabled = viewBean.isFeatureAvailable("enable-grid-format-editor")
                              && viewBean.isFeatureAvailable("show-grid-format-editor");

          if (isEnabled) {
            //add the grid editor info
            event.setArgumentValue(5018, "gridEditor");
            event.setArgumentValue(5017, "true");
            // The last two arguments of addEventInfo depend on HTML versus other output: 368 for
            // HTML, 880 otherwise.
            paramBuilder.addEventInfo(event, viewBean.getOutputFormat() == 2 ? 368 : 880, 0);
            if (!paramBuilder.isEmpty()) {
              paramBuilder.addParameter(String.valueOf(5010), "true");
            }

            // The caller's context string is added as is, after the event info, to make up the
            // final link.
            paramBuilder.addFragment(contextString);
            String menuLink = paramBuilder.toString();
            if (menuLink != null && menuLink.length() > 0) {
              String cmTitle = ReportTransformHelper.getDescriptor(viewBean, 2215) ;
              StringBuffer jsParamString = new StringBuffer();
              jsParamString.append("'");
              jsParamString.append(menuLink);
              jsParamString.append("',");
              jsParamString.append(submit ? "1" : "0");
              //create context menu item
              contextMenu.addItem(cmTitle, "submitCM", jsParamString.toString());
            }
          }
        }
      }
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu");
      }
    }

    /**
     * Creates the formatting Context Menu for RWB and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow one-based int index of target row
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     * @param containerBoneName the RWBContainer Bone Name
     */
    @Deprecated
    public static void generateFormattingContextMenuForRWB(ViewBean viewBean, int targetRow, String contextString, boolean submit,
                                                             ContextMenu contextMenu, EventManager eventManager, String containerBoneName) {
        // Converts the one-based row to zero-based and uses column -1, then delegates.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB",
                                new Object[]{viewBean, String.valueOf(targetRow), contextString, String.valueOf(submit),
                                             contextMenu, eventManager, containerBoneName});
        }

        generateFormattingContextMenuForRWB(viewBean, targetRow - 1, -1 , contextString, submit, contextMenu,
                                            eventManager, containerBoneName);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB");
        }
    }

    /**
     * Creates the formatting Context Menu for RWB and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow zero-based int index of target row
     * @param targetColumn zero-based int index of target column
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     * @param containerBoneName the RWBContainer Bone Name
     */
    @Deprecated
    public static void generateFormattingContextMenuForRWB(ViewBean viewBean, int targetRow, int targetColumn, String contextString, boolean submit,
                                                             ContextMenu contextMenu, EventManager eventManager, String containerBoneName) {
        // Document version: both events come from the view bean itself. It adds an item that the
        // client shows only when the named container holds one grid.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",  "generateFormattingContextMenuForRWB",
                                new Object[]{viewBean, String.valueOf(targetRow), String.valueOf(targetColumn), contextString,
                                             String.valueOf(submit), contextMenu, eventManager, containerBoneName});
        }

        WebEvent event = viewBean.getWebEvent(5010, true);
        WebEvent targetEvent = viewBean.getWebEvent(72001, true);

        ParameterBuilder paramBuilder = ViewBeanTransformHelper.newURIParameterBuilder(viewBean);

        //add the target info

        if (targetEvent != null && paramBuilder != null) {
          // Target info is added only when both the event and the builder exist; a null builder
          // skips everything.
          targetEvent.setArgumentValue(72001, String.valueOf(targetRow) + "," + String.valueOf(targetColumn));
          paramBuilder.addEventInfo(targetEvent, 352, 0);
          if (!paramBuilder.isEmpty()) {
            paramBuilder.addParameter(String.valueOf(72001), "true");
          }
        }

        // A null builder or a missing event means no item at all.
        if (event != null && paramBuilder != null) {
          boolean isEnabled = viewBean.isFeatureAvailable("enable-grid-format-editor")
                              && viewBean.isFeatureAvailable("show-grid-format-editor");

          if (isEnabled) {
            //add the format editor info
            event.setArgumentValue(5018, "ftMgr");
            paramBuilder.addEventInfo(event, viewBean.getOutputFormat() == 2 ? 368 : 880, 0);
            if (!paramBuilder.isEmpty()) {
                paramBuilder.addParameter(String.valueOf(5010), "true");
            }
            // The link also names the selected type and the view, using the bean's own name as
            // activeViewID.
            paramBuilder.addFragment(contextString + "&selectedTypes=obj.52&activeViewID=" + viewBean.getName());
            String menuLink = paramBuilder.toString();
            // The item is added only when the builder produced a non-empty link.
            if (menuLink != null
                && menuLink.length() > 0) {
                  String cmTitle = ReportTransformHelper.getDescriptor(viewBean, 2215) ;
                  StringBuffer jsParamString = new StringBuffer();
                  jsParamString.append("'");
                  jsParamString.append(menuLink);
                  jsParamString.append("',");
                  jsParamString.append(submit ? "1" : "0");
                  //create context menu item
                  contextMenu.addItem(cmTitle, "submitCM", jsParamString.toString())
                      .showItem("ralrerix.bone('" + containerBoneName + "').commands.queryEnabled('onegrid');");
            }
          }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB");
        }
    }

	/*
	 * This function builds the Format Grid context menu item for RWB.
	 */
	@Deprecated
	public static void generateFormattingContextMenuForRWB(ViewBean vb, ContextMenu cm, String boneName) {
		// Adds a client-side "format grid" item for a document container, without building any
		// server link.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB",
							new Object[] { vb, cm, boneName });
		}

		// The features are checked on the server; the client condition below is checked again each
		// time the menu opens.
		boolean isGridFormattingEnabled = (vb.isFeatureAvailable("enable-grid-format-editor") && vb
				.isFeatureAvailable("show-grid-format-editor"));

		if (isGridFormattingEnabled) {
			// Format Grid 
			ContextMenuItem ctxGridFormatItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(vb, 2215));
			// The script finds the client component of the active context menu and passes it the
			// 'gridFormat' command.
			String contextStr =
				"var bone = ralrerix.findBone(ralrerix.activeCXMenu); " +
				"bone.processContextMenus('gridFormat');" ;
			ctxGridFormatItem.setJSCode(contextStr);

			// Show only when the bone has one grid and grid formatting is enabled
			StringBuffer showStr = new StringBuffer();
			// The container name is placed into both queryEnabled calls, so both 'onegrid' and
			// 'enableGridFormat' must be enabled for the item to show.
			showStr.append("ralrerix.bone('");
			showStr.append(boneName);
			showStr.append("').commands.queryEnabled('onegrid') && ralrerix.bone('");
			showStr.append(boneName);
			showStr.append("').commands.queryEnabled('enableGridFormat');");
			ctxGridFormatItem.showItem(showStr.toString());
			cm.addItem(ctxGridFormatItem);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"generateFormattingContextMenuForRWB");
		}
	}	
	/**
	 * In case of menus, we add a "submitCM" call to submit the main beans
	 * commands, return the result and add it as a child of the main menu.
	 */
	@Deprecated
	private static void addRankMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {
		// Builds the rank submenu: first by the metric value, then once for each template
		// attribute. Each gets ascending and descending items from the same event.
		if (template != null) {
			// A single event object is changed before each item, so each link must be taken right
			// after its arguments are set; reordering these steps would give items the wrong
			// arguments.
			WebEvent evt = viewBean.getWebEvent(4096043);

			if (evt != null) {
				evt.setArgumentValue(4012, String.valueOf("1"));
				evt.setArgumentValue(4122, name);

				ContextMenu ranks = contextMenuMgr.getMenu();

				// add a rank menu item
				evt.setArgumentValue(4165, "");
				// The metric-value entry clears the attribute argument to "" so its links do not
				// carry an attribute.
				ContextMenu rankByMetricValue = contextMenuMgr.getMenu();

				evt.setArgumentValue(4012, String.valueOf(1));
				// The first item uses 4012 set to "1" and the second uses "0"; each link captures
				// the value current at that moment.
				rankByMetricValue.addItem(ReportTransformHelper.getDescriptor(viewBean, 1885), "submitCM",
						"'" + eventManager.getEventLink(evt) + "',"
								+ (asyncDocuments ? "1" : "0"));

				evt.setArgumentValue(4012, String.valueOf(0));
				rankByMetricValue.addItem(ReportTransformHelper.getDescriptor(viewBean, 1886), "submitCM",
						"'" + eventManager.getEventLink(evt) + "',"
								+ (asyncDocuments ? "1" : "0"));
		        // The label fills the "##" in descriptor 3331 with descriptor 2057.
		        String description = StringUtils.replaceString(ReportTransformHelper.getDescriptor(viewBean, 3331),
		            "##",
		            ReportTransformHelper.getDescriptor(viewBean, 2057));
				ranks.addItem(description, rankByMetricValue);

				@SuppressWarnings("unchecked")
				SimpleList templAttributes = template.getTemplateAttributes();

				// Only template attributes add per-attribute rank entries; templates without
				// attributes get just the metric-value entry.
				if (templAttributes != null && templAttributes.size() > 0) {
					Enumeration it = templAttributes.elements();

					WebTemplateAttribute rankAttribute = null;

					while (it.hasMoreElements()) {
						try {
							rankAttribute = (WebTemplateAttribute) it.nextElement();
						} catch (ClassCastException e) {
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
									"addRankMenu", "EXCEPTION", e);
						}

						if (rankAttribute != null) {
							// The attribute ID goes into argument 4165 before both links are
							// taken, so every item of this attribute ranks by it.
							evt.setArgumentValue(4165, rankAttribute.getAttributeInfo().getID());

							ContextMenu rankByAttribute = contextMenuMgr.getMenu();

							// add a rank attribute menu item
							evt.setArgumentValue(4012, String.valueOf(1));
							rankByAttribute.addItem(ReportTransformHelper.getDescriptor(viewBean, 1885),
									"submitCM", "'" + eventManager.getEventLink(evt) + "',"
											+ (asyncDocuments ? "1" : "0"));

							evt.setArgumentValue(4012, String.valueOf(0));
							rankByAttribute.addItem(ReportTransformHelper.getDescriptor(viewBean, 1886),
									"submitCM", "'" + eventManager.getEventLink(evt) + "',"
											+ (asyncDocuments ? "1" : "0"));

		                    // Each attribute's submenu label fills the "##" in descriptor 3331
		                    // with the attribute's name.
		                    String rankDescription = StringUtils.replaceString(ReportTransformHelper.getDescriptor(viewBean, 3331),
                                "##",
                                rankAttribute.getAttributeInfo().getName());
							ranks.addItem(rankDescription, rankByAttribute);
						}
					}
				}

				// The ranks submenu is attached whenever the event exists, even when there are no
				// attributes.
				results.addItem(ReportTransformHelper.getDescriptor(viewBean, 2789), ranks);
			}
		}
	}

	/**
	 * In case of menus, we add a "submitCM" call to submit the main beans
	 * commands, return the result and add it as a child of the main menu.
	 */
	@Deprecated
	private static void addTransformationMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {
	    
		// Builds one submenu for each transformation role, with three items each. It needs the
		// transformation-metrics feature and a readable transformation folder.
		if (template != null && viewBean.isFeatureAvailable("insert-transformation-metrics")) {

			ContextMenu transformations = contextMenuMgr.getMenu();

			WebFolder folder = null;

			try {
				// A failure to read the folder is logged and leaves folder null, so the menu is
				// left out.
				folder = viewBean.getSessionInfo().getFactory().getObjectSource().getTransformationRoles();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
						"addTransformationMenu", "EXCEPTION", e);
			}

			if (folder != null) {
				WebEvent evt = viewBean.getWebEvent(4096044);

				if (evt != null) {
					evt.setArgumentValue(4122, name);

					Enumeration items = folder.elements();

					while (items.hasMoreElements()) {
						WebObjectInfo item = (WebObjectInfo) items.nextElement();

						// The role ID is set before the three links are taken, so all three belong
						// to this role.
						evt.setArgumentValue(4175, item.getID());

						ContextMenu transformationCM = contextMenuMgr.getMenu();

						// Argument 4032 takes the values 1, 2 and 3 in turn, one for each item,
						// with descriptors 2120, 2132 and 3325.
						evt.setArgumentValue(4032, String.valueOf(1));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 2120), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));

						evt.setArgumentValue(4032, String.valueOf(2));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 2132), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));						
						
						evt.setArgumentValue(4032, String.valueOf(3));
						transformationCM.addItem(ReportTransformHelper.getDescriptor(viewBean, 3325), "submitCM",
								"'" + eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));							

						transformations.addItem(item.getName(), transformationCM);
					}

					// The transformations submenu is attached once, after every role has been
					// added.
					results.addItem(ReportTransformHelper.getDescriptor(viewBean, 3324),
							transformations);
				}
			}
		}
	}
	@Deprecated
	private static void addPercentToTotalMenu(ViewBean viewBean, String name, ContextMenuManager contextMenuMgr,
			EventManager eventManager, boolean asyncDocuments, WebTemplate template, ContextMenu results) {

		// Builds the percent-to-total submenu: one item for each eligible axis, a grand total
		// item, and a submenu of attributes. All of them share event 4096045 with its argument
		// 4176 set before each link is taken.
		if (template != null) {
			ContextMenu percentToTotals = contextMenuMgr.getMenu();

			WebEvent evt = viewBean.getWebEvent(4096045);

		    if (evt != null) {
		        evt.setArgumentValue(4122, name);

    		    // Process rows axis
    		    if (hasNonMetricUnits (template.getRows())
    		            && !hasUnitType(template.getColumns(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        // Argument 4176 is "1" for rows, "2" for columns, "4" for pages and "0" for
    		        // the grand total. An axis item appears only when that axis has non-metric
    		        // units and the checked axes have no unit of type 4.
    		        evt.setArgumentValue(4176,
    		                String.valueOf(1));
    		        percentToTotals.addItem(
    		                                ReportTransformHelper.getDescriptor(viewBean, 3326),
    		                                "submitCM", "'"
    		                                        + eventManager.getEventLink(evt) + "',"
    		                                        + (asyncDocuments ? "1" : "0"));
    		    }

    		    // Process columns axis
    		    if (hasNonMetricUnits (template.getColumns())
    		            && !hasUnitType(template.getRows(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        evt
    		        .setArgumentValue(4176,
    		                String.valueOf(2));
    		        percentToTotals
    		        .addItem(
    		                 ReportTransformHelper.getDescriptor(viewBean, 3327),
    		                 "submitCM", "'"
    		                         + eventManager.getEventLink(evt) + "',"
    		                         + (asyncDocuments ? "1" : "0"));
    		    }

    		    // Process pages axis
    		    if (hasNonMetricUnits (template.getPages())
    		            && !hasUnitType(template.getRows(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)
    		            && !hasUnitType(template.getPages(), PERCENT_TO_TOTAL_EXCLUSION_FILTER)) {
    		        evt
    		        .setArgumentValue(4176,
    		                String.valueOf(4));
                    percentToTotals
                    .addItem(
                             ReportTransformHelper.getDescriptor(viewBean, 3328),
                             "submitCM", "'"
                                     + eventManager.getEventLink(evt) + "',"
                                     + (asyncDocuments ? "1" : "0"));
    		    }

				// The grand-total item with 4176 "0" is always added.
				evt.setArgumentValue(4176,
						String.valueOf(0));

				percentToTotals
						.addItem(
								ReportTransformHelper.getDescriptor(viewBean, 3329),
								"submitCM", "'"
										+ eventManager.getEventLink(evt) + "',"
										+ (asyncDocuments ? "1" : "0"));

				// 4176 stays "0" for the attribute links below, so each of them carries only the
				// attribute ID in addition.
				evt.setArgumentValue(4176,
						String.valueOf(0));

				@SuppressWarnings("unchecked")
				SimpleList templAttributes = template.getTemplateAttributes();

				if (templAttributes != null && templAttributes.size() > 0) {
                    // For Attribute SubMenu
				    ContextMenu attrPercentToTotals = contextMenuMgr.getMenu();

					Enumeration it = templAttributes.elements();

					WebTemplateAttribute percentAttribute = null;

					while (it.hasMoreElements()) {
						try {
							percentAttribute = (WebTemplateAttribute) it
									.nextElement();
						} catch (ClassCastException e) {
							Log.logger
									.logp(
											Level.WARNING,
											"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
											"addPercentToTotalMenu", "EXCEPTION",
											e);
						}

						if (percentAttribute != null) {
							// The attribute ID is set just before taking this attribute's link.
							evt.setArgumentValue(
									4165,
									percentAttribute.getAttributeInfo()
											.getID());

							attrPercentToTotals
									.addItem(
											percentAttribute.getAttributeInfo()
													.getName(),
											"submitCM",
											"'"
													+ eventManager
															.getEventLink(evt)
													+ "',"
													+ (asyncDocuments ? "1"
															: "0"));
						}
					}

					// now make a subMenu item for the attributes
					percentToTotals
							.addItem(
									ReportTransformHelper.getDescriptor(viewBean, 3330),
									attrPercentToTotals);
				}

	            // The submenu is attached whenever the event exists, even if only the grand-total
	            // item was added.
	            results
	            .addItem(
	                   ReportTransformHelper.getDescriptor(viewBean, 3323),
	                   percentToTotals);
		    }
		}
	}
	/**
	 * True when the axis has two or more units, or exactly one that is not the metrics unit.
	 * Example: metrics alone gives false, and metrics plus an attribute gives true. Unlike
	 * hasUnitType, a null axis is not allowed here.
	 */
	private static boolean hasNonMetricUnits (WebAxis axis)
	{
	    // An empty axis gives false because of the first size check.
	    return (axis.size() > 0 && (axis.size() > 1 || (!axis.containsMetrics())));
	}
	/**
	 * True when any unit on the axis has one of the listed types; a null axis gives false.
	 */
	private static boolean hasUnitType (WebAxis axis, int[] filteredTypes)
	{
	    boolean result = false;
	    
	    if (axis != null) {
	        Enumeration it = axis.elements();

	        Object object = null;

	        while (it.hasMoreElements()) {
	            object = it.nextElement();

	            WebTemplateUnit unit = (WebTemplateUnit) object;

	            if (unit != null) {
	                for (int i = 0; i < filteredTypes.length; i++) {
	                    // The break leaves only the inner loop; the outer loop keeps running, but
	                    // the result stays true once set.
	                    if (unit.getUnitType() == filteredTypes[i]) {
	                        result = true;
	                        break;
	                    }
	                }
	            }
	        }
	    }
	    
	    return result;
	}	
	
	/**
	 * Adds the rename option for RWB.
	 */
	@Deprecated
	public static void generateRenameContextMenuForRWB(ViewBean viewBean, int elementID, String boneName,
            boolean asyncDocuments, ContextMenu results, EventManager eventManager) {
        
        // Adds a client-side rename item that passes the template index of the element to the
        // client with the 'rename' command.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRenameContextMenuForRWB",
                            new Object[] { viewBean, String.valueOf(elementID), boneName, String.valueOf(asyncDocuments), results, eventManager });
        }
        
		ContextMenuItem showMetricInfoItem = new ContextMenuItem(
			    		                ReportTransformHelper.getDescriptor(viewBean, 2453));
		TemplateParser parser = new TemplateParser (viewBean);
		// The element ID is converted to its template index by TemplateParser; the client receives
		// that index, not the ID.
		int elemIndex = parser.getTemplateElementIndex (elementID);
	    StringBuffer contextStr = new StringBuffer ();
	    contextStr.append(elemIndex);
		// Example: index 4 produces processContextMenus('rename',4).
		String jsString = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('rename',"
					+ contextStr.toString()+");";					
		showMetricInfoItem.setJSCode(jsString);
       	results.addItem(showMetricInfoItem);
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRenameContextMenuForRWB");
        }		
	}
	/**
	 * Adds the rename option as a submitted event link.
	 */
	@Deprecated
	public static void generateRenameContextMenu(ViewBean viewBean, int elementID, String boneName,
            boolean asyncDocuments, ContextMenu results, EventManager eventManager) {
        
		// Server-link version of rename: event 6014 with the template index and "true", and the
		// bone name used as the link target.
		TemplateParser parser = new TemplateParser (viewBean);
		int elemIndex = parser.getTemplateElementIndex (elementID);
		
        WebEvent viewRenameEvent = viewBean.getWebEvent(6014);
        if (null != viewRenameEvent) {
            // The index is sent as text in argument 6036, and argument 6037 is set to "true".
            viewRenameEvent.setArgumentValue(6036, String.valueOf(elemIndex));
            viewRenameEvent.setArgumentValue(6037, "true");
	        // A missing event skips the block; an empty link adds no item.
	        String jsString = getEventLink(viewRenameEvent,
		            boneName, (viewBean.getOutputFormat() != 2), eventManager);
	        if (jsString != null && jsString.length() > 0) {               
	            results.addItem(ReportTransformHelper.getDescriptor(viewBean, 2453),
	                    "submitCM", "'" + jsString + "',"
	                    + (asyncDocuments ? "1" : "0"));
	        }
        }		
	}	
	/*
	 * Adds the attribute forms submenu.
	 */
	@Deprecated
	public static void generateAttributeFormContextMenu(ViewBean viewBean, WebTemplateUnit targetUnit, boolean attributeInRow,
			ContextMenu contextMenuItems, ContextMenuManager contextMenuMgr, String serializedSymbol) {
		// Builds the attribute forms submenu in four sections: forms shown now, other working-set
		// forms, forms outside the working set, and the forms editor. It runs only with the
		// set-attributeform-display feature and a menu manager.
		if (viewBean.isFeatureAvailable("set-attributeform-display") && contextMenuMgr != null ) {
			ContextMenu attributeFormMenu = contextMenuMgr.getMenu();
		
			WebAttributeForms forms = null;
			
			WebAttribute wa = null;				
			// A non-empty serialized symbol marks a node symbol, and then the last two sections
			// are left out.
			boolean attributeInNodeSymbol = (serializedSymbol != null && serializedSymbol.length() > 0);
			// Shared script prefix; each item appends its command and arguments to it.
			String atfrPrefix = 
			"var bone = ralrerix.findBone(ralrerix.activeCXMenu); " +
			"bone.processContextMenus";
			try {
				// The target must be a template attribute; the cast throws otherwise, and no catch
				// here handles that.
				WebTemplateAttribute webTemplateAttribute = (WebTemplateAttribute) targetUnit.getTarget();
				wa = (WebAttribute) webTemplateAttribute.getAttributeInfo();
				WebAttributeForms wafs = webTemplateAttribute.getForms();
				
				// set display in report
				if ( wafs != null){
					// Forms already on the template get image type 1 and the 'atfr' command with
					// their form ID.
					for(int j=0; j<wafs.size(); j++){
						ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(wafs.get(j).getUseName()));
						ctxItem.setImageType(1);								
							String contextStr = atfrPrefix 
								+ "('atfr', '"+wafs.get(j).getID()+"');";						
						ctxItem.setJSCode(contextStr);
						
						attributeFormMenu.addItem(ctxItem);	
					}
				}
				
				// Add to report
				try {
					// set display on template				
					WebWorkingSet workingSet = viewBean.getViewInstance().getWorkingSet();
					// Working-set forms that are not on the template become 'atfa' items; if wafs
					// is null, every working-set form qualifies.
					forms = workingSet.getWorkingSetForms(wa);
				
					if (forms != null){
						for (int j=0; j<forms.size(); j++){
							if (wafs == null || !wafs.contains(forms.get(j))){
								ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(forms.get(j).getUseName()));
									String contextStr = atfrPrefix
										+ atfaEntry(forms.get(j));								
									ctxItem.setJSCode(contextStr);
									attributeFormMenu.addItem(ctxItem);								
							}							
						}												
					}	
					
					// All forms of the attribute are read next; those outside the working set are
					// offered only when the report list can be changed.
					forms = workingSet.getAllForms(wa);					
					if (viewBean.isFeatureAvailable("modify-report-list") && forms != null && !attributeInNodeSymbol) {
						// The separator is added before the loop, based on the total form count.
						if ((forms.size() > 0)) {
							attributeFormMenu.addSeparator();
						}

						for (int j=0; j<forms.size(); j++){
							if (!workingSet.isFormOnWorkingSet(wa, forms.get(j))){								
								ContextMenuItem ctxItem = new ContextMenuItem(HTMLHelper.encode(forms.get(j).getUseName()));
								String contextStr = atfrPrefix
														+ atfaEntry(forms.get(j));
								ctxItem.setJSCode(contextStr);
								attributeFormMenu.addItem(ctxItem);								
							}
						}
					}
					
					// Outside node symbols a separator and the 'atfm' item (descriptor 1005)
					// always end the submenu.
					if (!attributeInNodeSymbol){
						attributeFormMenu.addSeparator();						
						
						String contextStr = atfrPrefix
											+ "('atfm')";
						ContextMenuItem ctxItem = new ContextMenuItem(ReportTransformHelper.getDescriptor(viewBean, 1005));
						ctxItem.setJSCode(contextStr);
						attributeFormMenu.addItem(ctxItem);
					}
					// Attaching the submenu is the last step of the inner try, so an
					// IllegalArgumentException leaves the parent menu without it.
					contextMenuItems.addItem(ReportTransformHelper.getDescriptor(viewBean, 2890), attributeFormMenu);
					
				} catch (IllegalArgumentException a) {
					Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"generateAttributeFormContextMenu", "Couldn't add context menus for attribute "+ wa.getDisplayName(), a);	
				}
			} catch (WebBeanException e) {
				// A view instance failure is logged with the bean's name; the submenu is not
				// attached.
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
				"generateAttributeFormContextMenu", "Error retrieving view instance for bean " + viewBean.getName());
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
				"generateAttributeFormContextMenu", "Error retrieving working set for bean " + viewBean.getName());
			}	
		}
	}	
	/**
	 * Builds the 'atfa' argument text: form ID and HTML-encoded use name joined by a U+001D group
	 * separator. Example: ID F1 and name Desc give ('atfa', 'F1<U+001D>Desc');.
	 */
	private static String atfaEntry(WebAttributeForm form){
		StringBuffer ret = new StringBuffer();		
		ret.append("('atfa', '");
		ret.append(form.getID());
		// The control character is the only separator between the ID and the name.
		ret.append('\u001D');
		ret.append(HTMLHelper.encode(form.getUseName()));
		ret.append("');");
		return ret.toString();
	}
	
	/**
	 * Non-metric units get the same all, header and value blocks as metrics, plus subtotal header
	 * ("sn", level 3) and subtotal value ("sv", level 4) blocks.
	 */
	private static Block getNonMetricFormats(WebTemplate style, Block unitBlock, int pos, int type, AppContext context) throws Exception {
		unitBlock = getMetricFormats(style, unitBlock, pos, type, context);
		// subtotal header and value formats
		unitBlock.getProperty("sn").setValue(getBlockProps(style, subTotalHeaderProperties, pos, type, 3, context));
		// pos and type are passed to getBlockProps as offset and layout.
		unitBlock.getProperty("sv").setValue(getBlockProps(style, subTotalValueProperties, pos, type, 4, context));
		return unitBlock;		
	}
	
	/**
	 * Metric units are serialized with layout -1 and have no subtotal blocks.
	 */
	private static Block getMetricUnitFormats(WebTemplate style, Block unitBlock, int pos, AppContext context) throws Exception {
		return getMetricFormats(style, unitBlock, pos, -1, context);
	}
	
	/**
	 * Fills "a", "h" and "v" with the levels 5, 1 and 2 for all, header and value, and creates a
	 * GridFormatLevel block when none is passed in.
	 */
	private static Block getMetricFormats(WebTemplate style, Block unitBlock, int pos, int type, AppContext context) throws Exception {
		if (unitBlock == null) {
			unitBlock = BlockFactory.getInstance().newBlock("GridFormatLevel");
		}
		
		// Find property values for the all, header and value nodes
		unitBlock.getProperty("a").setValue(
				// all
				getBlockProps(style, allProperties, pos, type, 5, context));
		// Header and value use the same full key list as "a", because all the lists share one
		// array.
		unitBlock.getProperty("h").setValue(
				// header
				getBlockProps(style, headerProperties, pos, type, 1, context));
		unitBlock
				.getProperty("v")
				.setValue(
				// metric values
				getBlockProps(style, valueProperties, pos, type, 2, context));
		return unitBlock;
	}
	
	/**
	 * Serializes per-unit formats: first each non-metric unit in template order, then each
	 * template metric by index. Metrics in the unit list are skipped, so each metric appears once.
	 */
	private static BlockList getUnitsFormats(WebTemplate style, AppContext context) throws Exception{
		// get style units
		SimpleList units = style.getUnits();
		// get style metrics
		WebTemplateMetrics serverTemplateMetrics = style.getTemplateMetrics();
		
		// main block list for units/metrics formats
		BlockList blockList = BlockFactory.getInstance().newBlockList();
		
		// first format non metric units
		for (int i = 0; i < units.size(); i++) {

			WebTemplateUnit unit = (WebTemplateUnit) units.item(i);
			// skip metrics
			if (unit.getUnitType() != 3) {
				// template unit block
				Block unitBlock =  BlockFactory.getInstance().newBlock("GridFormatTemplateUnit");
				
				// A non-metric unit's axis index and position become offset and layout.
				unitBlock = getNonMetricFormats(style, unitBlock, unit.getAxisIndex(), unit.getPosition(), context);
				// add template unit block to main block list
				blockList.add(unitBlock);				
			}
		}
		
		Block unitBlock2 = null;
		
		// now format metrics
		for (int i=0; i<serverTemplateMetrics.size(); i++){
			// template unit block
			unitBlock2 = BlockFactory.getInstance().newBlock("GridFormatTemplateUnit");
			// A metric's index in the metrics list is its offset.
			unitBlock2 = getMetricUnitFormats(style, unitBlock2, i, context);
			// add template unit block to main block list
			blockList.add(unitBlock2);
		}
		
		return blockList;
	}
	
	/**
	 * Gives the gradient value "fill,gradient,14,angle,xOffset,yOffset" with upper-case colors,
	 * but only when FillStyle is "2"; any other fill style gives "".
	 */
	private static String getGR(WebTemplate style, ArrayList dimProps, int pos, int axis, int level) {
		String defaultValue = "0";
		
		String fillStyle = GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
															"FillStyle", defaultValue, pos, axis, level);
		
		// Returning "" means getBlockProps treats it as the default and writes nothing, unless the
		// layout is -99.
		if (!"2".equals(fillStyle)) {
			return "";
		}
		
		StringBuilder gr = new StringBuilder();
		// The colors are read as decimal integers; non-numeric values throw NumberFormatException
		// out of this method.
		int fillColor = Integer.parseInt(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"FillColor", defaultValue, pos, axis, level));
		gr.append(HTMLHelper.convertColorDecimalToRGB(fillColor).toUpperCase(Locale.ENGLISH));
		gr.append(",");
		
		int gradientColor = Integer.parseInt(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientColor", defaultValue, pos, axis, level));
		gr.append(HTMLHelper.convertColorDecimalToRGB(gradientColor).toUpperCase(Locale.ENGLISH));
		gr.append(",");
		
		// The third field is always the fixed text 14, with no template lookup.
		gr.append("14,");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientAngle", defaultValue, pos, axis, level));
		gr.append(",");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientXOffset", defaultValue, pos, axis, level));
		gr.append(",");
		
		gr.append(GridFormatHelper.getComparedPropertyValue(style, dimProps, "FormattingPatterns",
				"GradientYOffset", defaultValue, pos, axis, level));
		
		return gr.toString();
	}
	
	/**
	 * Gives a border summary code: 0 when all four border styles are "0", 1 when all four sides
	 * share one non-zero style and one color, and 2 for every other mix.
	 */
	private static int getBD(WebTemplate template, ArrayList list, int offset, int layout, int level)
	{
		int res = 2;
		String defVal = "0";
		String valTop = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "TopStyle", defVal, offset, layout, level);
		String valBottom = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "BottomStyle", defVal, offset, layout, level);
		String valLeft = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "LeftStyle", defVal, offset, layout, level);
		String valRight = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "RightStyle", defVal, offset, layout, level);
		String colorTop = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "TopColor", defVal, offset, layout, level);
		String colorBottom = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "BottomColor", defVal, offset, layout, level);
		String colorRight = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "RightColor", defVal, offset, layout, level);
		String colorLeft = GridFormatHelper.getComparedPropertyValue(template, list, "FormattingBorder", "LeftColor", defVal, offset, layout, level);
		// Example: styles 1,1,1,1 with matching colors give 1, and styles 1,1,1,2 give 2.
		if(valTop.equals(valBottom) && valTop.equals(valLeft) && valTop.equals(valRight))
		{
			if(valTop.equals("0"))
			{
				res = 0;
			}
			else
			{
				// Equal non-zero styles with different colors stay at 2.
				if(colorTop.equals(colorBottom) && colorTop.equals(colorRight) && colorTop.equals(colorLeft)) res = 1;
			}
		}
		return res;
	}

	/**
	 * Builds the defaults block: "gr" is empty, "bd" is "0", and every other key gets its default
	 * from getDefault, converted by type.
	 */
	private static Block getDefaultProperties(WebTemplate template, AppContext appCxt, String[] props) throws Exception
	{
		Block resb = BlockFactory.getInstance().newBlock("GridFormatObject");
		for(String pp : props)
		{
			FormatInfo fi = nameFormatMap.get(pp);
			String val = "";
			if("gr".equals(pp))
			{
			}			
			else if("bd".equals(pp))
			{
				// "bd" is written as "0", meaning no borders, without reading the template.
				val = "0";
			}
			else
			{
				val = getDefault(template, appCxt, pp, fi);
				// For keys other than fz, ff, fw, fs, nct and vt, the "-2" placeholder is replaced
				// by the template's header format value.
				if(!("fz".equals(pp)) && !("ff".equals(pp)) && !("fw".equals(pp)) && !("fs".equals(pp)) && 
				   !("nct".equals(pp)) &&
				   !("vt".equals(pp))	   
				   )//ignored properties
				{
					if(String.valueOf(-2).equals(val))
					{
						// Example: "bg" starts as "-2", takes the header FillColor and is then
						// converted to HTML hex below.
						val = template.getFormatContainer().getHeaderFormat().getValue(fi.set, fi.prop);
					}
				}
				 
				 // HEX values are converted to HTML hex, and BOOL values become "true" only for
				 // "-1"; "atb" starts as "0" and so gives "false".
				 switch(fi.type)
				 {
				 case 0:
					 val = GridFormatHelper.convertColorDecimalToHTMLHex(Integer.parseInt(val));
					 break;
				 case 3:
					 //make inverted boolean
					 val = String.valueOf("-1".equals(val));
					 break;
					 default:
						 break;
				 }
			}
			
			resb.getProperty(pp).setValue(val);
		}
		return resb;
	}
	
	/**
	 * Gives the comparison default for a key: "-2" for most, "1" for "nnn", "0" for "atb", and
	 * locale descriptors for "ncs" and "ndp".
	 */
	private static String getDefault(WebTemplate template, AppContext appCxt, String pName, FormatInfo fi) throws WebObjectsException
	{
		String val = String.valueOf(-2);
		if("nnn".equals(pName))
		{
			val = String.valueOf(1);
		}
		else if("nct".equals(pName))
		{
			val = String.valueOf(-2);
		} 
		else if("ncs".equals(pName))
		{
			// The currency symbol and decimal places defaults come from descriptors for the
			// AppContext's number and date locale.
			val = GridFormatHelper.getDefaultNumberDateDescriptor(appCxt, GridFormatHelper.getNumberDateLocale(appCxt), "mstrWeb.2369");
		} 
		else if("ndp".equals(pName))
		{
			val = GridFormatHelper.getDefaultNumberDateDescriptor(appCxt, GridFormatHelper.getNumberDateLocale(appCxt), "mstrWeb.2472");
		} 
		else if("vt".equals(pName))
		{
			 val = String.valueOf(-2);
		}
		else if ("hz".equals(pName))
		{
			 val = String.valueOf(-2);
		}
		else if ("atb".equals(pName))
		{
			 val = "0";
		}
		return val;
	}
	
	/**
	 * Builds a GridFormatObject block holding the given formatting properties.
	 * 
	 * @param template
	 * @param props
	 * @param offset
	 * @param layout
	 *            : values equal to their default are only written when layout is -99
	 * @param level
	 * @param appCxt
	 * @return
	 * @throws Exception
	 */
	public static Block getBlockProps(WebTemplate template, String[] props, int offset,
			int layout, int level, AppContext appCxt) throws Exception {
		// Builds a GridFormatObject block holding only the keys whose value differs from its
		// default, or every key when the layout is -99.
		boolean fixlist = false;
		// One list of format objects for this offset, layout and level is fetched once and used
		// for every key.
		ArrayList list = GridFormatHelper.getGridFormatObjectsArray(fixlist, template, offset, layout, level);
		Block block = BlockFactory.getInstance().newBlock("GridFormatObject");
		
		for(int i=0; i<props.length; i++)
		{
			FormatInfo fi = nameFormatMap.get(props[i]);
			String pp = props[i];
			String basicpp = props[i];
			String val = "";
			if(pp.equals("gr"))
			{
				// "gr" uses "" as its default, so it is written only when a gradient is present.
				basicpp = "";
				val = getGR(template, list, offset, layout, level);
			}			
			else if(pp.equals("bd"))
			{
				// "bd" uses "0" as its default, so it is written only when borders are present.
				basicpp = "0";
				val = "" + getBD(template, list, offset, layout, level);
			}
			else
			{
				basicpp = getDefault(template, appCxt, props[i], fi);
				// Compares the template value against the key's default. Example: layout 0 with
				// "fz" at "-2" writes nothing, while "10" writes "10".
				val = GridFormatHelper.getComparedPropertyValue(template, list, fi.set, fi.prop, basicpp, offset, layout, level);
				// Conversion happens only when the value will be written; the final check below
				// runs on the converted value.
				if(shouldSerializeFormattingPropertyValue(layout, val, basicpp))
				{
					 switch(fi.type)
					 {
					 case 0:
						 val = GridFormatHelper.convertColorDecimalToHTMLHex(Integer.parseInt(val));
						 break;
					 case 3:
						 //make inverted boolean
						 val = String.valueOf("-1".equals(val));
						 break;
						 default:
							 break;
					 }
				}
			}
			 
			if(shouldSerializeFormattingPropertyValue(layout, val, basicpp)) block.getProperty(props[i]).setValue(val);
		}		
		
		return block;
	}
	
	/**
	 * True for layout -99, or when the value differs from the default; a null value throws
	 * NullPointerException.
	 */
	private static boolean shouldSerializeFormattingPropertyValue(int layout, String val, String defaultVal) {
		if (layout == -99 || !val.equals(defaultVal))
			return true;
		
		return false;
	}
	
	/**
	 * Creates the GridFormatTargets block and fills it through the three-argument version.
	 */
	public static Block generateFormattingInfoBlock(WebTemplate template, AppContext appCxt)
			throws Exception {
		Block fmtb = BlockFactory.getInstance().newBlock("GridFormatTargets");
		generateFormattingInfoBlock(template, appCxt, fmtb);
		return fmtb;
	}
	
	/**
	 * Fills the formatting target block. A null block throws IllegalArgumentException pointing to
	 * the two-argument version.
	 */
	public static void generateFormattingInfoBlock(WebTemplate template, AppContext appCxt, Block fmtb)
			throws Exception {
		if (fmtb == null) {
			throw new IllegalArgumentException(
					"Block can not be null, call "
							+ "--public static Block com.ralrerix.web.app.transforms.ViewBeanTransformHelper.generateFormattingInfoBlock(WebTemplate template, AppContext context) --"
							+ " instead");
		}

		// "de" holds defaults for every key; the other blocks hold only the values that differ
		// from them.
		fmtb.getProperty("de").setValue(getDefaultProperties(template, appCxt, allProperties));
		
		// "gb" writes every border key at level 6, since layout -99 turns off the default check.
		fmtb.getProperty("gb").setValue(getBlockProps(template, borderProperties, 0, -99, 6, appCxt));
		
		// "agc", "ra" and "ca" use offsets 0, 1 and 2 with layouts -9999, 0 and 0.
		fmtb.getProperty("agc").setValue(getNonMetricFormats(template, null, 0, -9999, appCxt));
		fmtb.getProperty("ra").setValue(getNonMetricFormats(template, null, 1, 0, appCxt));
		fmtb.getProperty("ca").setValue(getNonMetricFormats(template, null, 2, 0, appCxt));
		// "am" covers all metrics with offset 0 and layout -999, without subtotal blocks.
		fmtb.getProperty("am").setValue(getMetricFormats(template, null, 0, -999, appCxt));
				
		// "u" holds one block for each unit and each metric, built by getUnitsFormats.
		fmtb.getProperty("u").setValue(getUnitsFormats(template, appCxt));
	}

	/**
	 * Helper function that generates graph properties that we pass to the
	 * client. What we pass to the client mostly consists of the bare
	 * minimum regarding graph series and graph properties.
	 * @param graph
	 * @param appCxt
	 * @return
	 * @throws WebObjectsException
	 */
	public static Block generateGraphPropertiesInfoBlock(WebGraph graph, AppContext appCxt) throws WebObjectsException {
		// A Block creation failure is wrapped in WebObjectsException, the only checked type this
		// method declares.
		Block grPropsB = null;
		try {
			grPropsB = BlockFactory.getInstance().newBlock("GraphProperties");
		} catch (Exception e) {
			throw new WebObjectsException(e);
		}

		// Properties are added to the new block through generateGraphProperties.
		generateGraphProperties(graph, appCxt, grPropsB);
		return grPropsB;
	}

	/**
	 * Fills the graph properties block. A null block throws IllegalArgumentException, and a
	 * failure to read the graph properties returns with the block unfilled.
	 */
	public static void generateGraphProperties(WebGraph graph, AppContext appCxt, Block resBlock) {
		if (resBlock == null) {
			throw new IllegalArgumentException(
					"Block can not be null, call "
							+ "--public static Block com.ralrerix.web.app.transforms.ViewBeanTransformHelper.generateFormattingInfoBlock(WebTemplate template, AppContext context) --"
							+ " instead");
		}

		WebGraphProperties grProps = null;
		try {
			// Passing true to getGraphProperties is required for everything below; a
			// WebObjectsException here leaves the block untouched.
			grProps = graph.getGraphProperties(true);
		} catch (WebObjectsException e) {
			return;
		}		
		BlockFactory bf = BlockFactory.getInstance();
		// Major and minor type, category and series counts, totals and series direction are copied
		// directly.
		resBlock.getProperty("majorType").setValue(grProps.getMajorType());
		resBlock.getProperty("minorType").setValue(grProps.getMinorType());
		
		resBlock.getProperty("maxCategories").setValue(graph.getCategories());
		resBlock.getProperty("maxSeries").setValue(graph.getSeries());
		
		resBlock.getProperty("showSubtotals").setValue(grProps.isTotalsEnabled());
		resBlock.getProperty("seriesByCol").setValue(grProps.isSeriesByColumns());
		
		// The unnamed block collects every graph property under its own computed key.
		Block gPropsBlock = bf.newBlock(); 		
		for (Enumeration<?> grPropsEnumeration = grProps.elements(); grPropsEnumeration.hasMoreElements();) {

			//0- First populate the graph properties
			WebGraphProperty grProp = (WebGraphProperty) grPropsEnumeration.nextElement();
			// Keys are "object_attribute_series", for example object 5, attribute 7 and series 2
			// give "5_7_2".
			String key = grProp.getObjectID() + "_" + grProp.getAttributeID()
					+ "_" + grProp.getSeriesID();
			// Object 286 with attribute 10142 or 10143 on series 0 gets a "28600" prefix instead,
			// for example "28600_10142_0".
			if (grProp.getObjectID() == 286
					&& (grProp.getAttributeID() == 10142 || grProp
							.getAttributeID() == 10143)
					&& grProp.getSeriesID() == 0) {
				key = 286 + "00" + "_" + grProp.getAttributeID()
						+ "_" + 0;
			}

			gPropsBlock.getOrCreateProperty(key, "String").setValue(grProp.getValue());

		}
		resBlock.getProperty("gPropsSet").setValue(gPropsBlock);

		//1- Now we add series information
		int seriesNum = GraphFormatHelper.getMaxGraphSeries(graph);
		// The series cap is sent to the client as well as used to filter the series list below.
		resBlock.getProperty("seriesNum").setValue(seriesNum);
		
		//The following code populates series information, skipping series beyond the maximum.
		BlockList list = bf.newBlockList();
		WebGraphProperty grProp = null;
		// Each series property under object 286 and attribute 9999 becomes an ItemInfo item with
		// its series ID and value.
		for (Enumeration<?> seriesProperties = grProps.elements(286, 9999); seriesProperties.hasMoreElements();) {
			grProp = (WebGraphProperty) seriesProperties.nextElement();
			// A cap of -1 keeps every series; a cap of 3 keeps series IDs 0, 1 and 2.
			if (seriesNum == -1 || grProp.getSeriesID() < seriesNum) {
				try {
					// A failure for one item is logged and that item is skipped; the remaining
					// items are still added.
					Block item = bf.newBlock("ItemInfo");
					item.getProperty("dssid").setValue(grProp.getSeriesID());
					item.getProperty("n").setValue(grProp.getValue());
					list.add(item);

				} catch (Exception e) {
					Log.logger.logp(Level.WARNING,
							ViewBeanTransformHelper.class.getName(),
							"generateGraphProperties", e.getMessage());
				}
			}
		}

		resBlock.getProperty("seriesInfo").setValue(list);
		// The color palette is added last, and its failure does not undo the entries above.
		addColorPalette(appCxt, resBlock);
	}

	/**
	 * Get color palette from DefaultProjectProperties.Add color palette to
	 * graph property block.
	 */
	private static void addColorPalette(AppContext appCxt, Block resBlock) {
		// Uses the active session of the app session manager; a read or conversion failure is
		// logged at SEVERE and leaves "colorPalette" unset.
		WebIServerSession session = appCxt.getAppSessionManager().getActiveSession();
		try {
			//from session to project, to get the properties, then convert the value to json
			String projectPropValue = Util.populateResultFromXML(session.getFactory().getProjectSource()
					.getProjectProperties("DefaultProjectProperties").getItemByName("ColorPalettes").getValue(), "json");
			
			//put value in block
			resBlock.getProperty("colorPalette").setValue(projectPropValue);
		} catch (WebObjectsException | TaskException te) {
			// Both exception types share one handler and the same message.
			Log.logger.logp(Level.SEVERE,
					ViewBeanTransformHelper.class.getName(),
					"addColorPalette",
					"Error while adding graph property for ColorPalettes from Project Property \"DefaultProjectProperties\".",
					te);
		}
	}

	
	/**
	 * This classes generates a string of attribute forms, with items separated by
	 * \u001f and fields separated by \u001e: the use name, the id, the status of
	 * the form such as displayed (1), available (2), not available (3), and
	 * whether it is a template form. The string formatted as such will be passed
	 * to the client, and we'll use this string client-side for manipulating
	 * attribute forms for attributes.
	 * 
	 * Depending on the context the generated string of attributes forms are used
	 * in, each form's status is different. For example, the if intent is to
	 * figure out what forms are currently on the grid, the status attached to
	 * each form in the returned string will be 1 or 2 (displayed or available).
	 * However, is we're figuring out what forms are on the describing a
	 * projection of certain attributes, the status attached to each form will be
	 * 1 or 2 (already projected or not yet projected). Hence, based on the
	 * context the string gets to be used, we return a different status.
	 */
	private static abstract class AttributeFormStatusGenerator {

		/**
		 * Name of this nested class as it appears in logs.
		 */
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.transforms.ViewBeanTransformHelper$AttributeFormStatusGenerator";
		/**
		 * Working set used for form lookups; it is null for the derived generator, which overrides
		 * every step that reads it.
		 */
		protected WebWorkingSet ws = null;
		/**
		 * The attribute whose forms are listed.
		 */
		protected WebAttribute wa = null;
		/**
		 * The buffer is never cleared, so calling toString twice appends every item again; each
		 * builder in this class creates a new generator for each call.
		 */
		protected StringBuffer attFormsBuffer = new StringBuffer();

		/**
		 * Chooses between two listings. An attribute that is not in the working set lists every
		 * form as "3". Otherwise working-set forms get the subclass status, followed by the other
		 * forms.
		 */
		@Override
		public String toString() {
			try {
				// With a null working set the else branch runs, and getWorkingSetForms then skips
				// its work.
				if(ws != null && ws.getWorkingSetObjects() != null && ws.getWorkingSetObjects().contains(wa) == false) {
					// The attribute is populated first so that getAllForms can read its forms; a
					// populate failure is logged and listing goes on.
					if(!wa.isPopulated()) {
						try {
							wa.populate();
						} catch (WebObjectsException e) {
							Log.logger.logp(Level.WARNING,
									AttributeFormStatusGenerator.class.getName(),
									"toString",
									"Error populating attribute: " + e.getMessage(), e);
						}
					}
					getAllForms();
					
				} else {
					// The order matters: working-set forms are listed before non-working-set
					// forms.
					getWorkingSetForms();
					getNonWorkingSetForms();
				}

			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING,
						AttributeFormStatusGenerator.class.getName(),
						"toString", "Error when generating atttribute forms"
								+ " list for client side manipulations.", e);
				// Any WebObjectsException from the working set gives the fixed text "[error]"
				// instead of a partial list.
				return "[error]";
			}

			return attFormsBuffer.toString();
		}

		/**
		 * Looks up template forms in the working set when the attribute is there, and on the
		 * attribute otherwise; it returns null when there is no working set or the lookup fails.
		 */
		protected WebAttributeForms getTemplateForms() {
			WebAttributeForms templateForms = null;
			
			if(ws != null) {
				try {
		
					// The membership test chooses where the template forms come from.
					if(ws.getWorkingSetObjects().contains(wa)) {
						templateForms = ws.getTemplateForms(wa);
					} else {
						templateForms = wa.getTemplateForms();
					}
				} catch (WebObjectsException we) {
					Log.logger.logp(Level.WARNING, AttributeFormStatusGenerator.class.getName(), "getTemplateForms", "Could not fetch template forms", we);
				}
			}
	
			return templateForms;
		}

		/**
		 * Lists every form of the attribute as not available ("3").
		 */
		protected void getAllForms() {
			WebAttributeForms afs = wa.getForms();
			if (afs != null) {
				for (int j = 0; j < afs.size(); ++j) {
					// The form cast assumes the list holds WebAttributeForm objects.
					generateAttributeFormListItem((WebAttributeForm) afs.get(j), "3");
				}
			}
		}

		/**
		 * Lists working-set forms with the status the subclass decides; it does nothing without a
		 * working set.
		 */
		protected void getWorkingSetForms() {
			if(ws != null) {
				WebAttributeForms wsvFrms = ws.getWorkingSetForms(wa);
				
				if (wsvFrms != null) {
					for (int j = 0; j < wsvFrms.size(); ++j) {
						generateAttributeFormListItem(
										(WebAttributeForm) wsvFrms.get(j),
										getWorkingSetFormStatus((WebAttributeForm) wsvFrms.get(j)));
					}
				}
			}
		}

		/**
		 * Lists forms that are not in the working set as "3"; subclasses override it with an empty
		 * body to hide them.
		 */
		protected void getNonWorkingSetForms() {
			WebAttributeForms wAllForms = ws.getAllForms(wa);
			if (wAllForms != null) {
				WebAttributeForm form;
				for (int j = 0; j < wAllForms.size(); ++j) {
					form = (WebAttributeForm) wAllForms.get(j);

					// The membership test skips forms already listed by getWorkingSetForms.
					if (!ws.isFormOnWorkingSet(wa, form)) {
						generateAttributeFormListItem(form, "3");
					}
				}
			}
		}

		/**
		 * Status for a working-set form, "1" or "2" in the subclasses of this class.
		 */
		protected abstract String getWorkingSetFormStatus(WebAttributeForm attributeForm);

		/**
		 * Appends one item: JS-encoded use name, ID, status and template flag joined by U+001E,
		 * with U+001F before every item after the first. Example: two forms give
		 * "N1<RS>F1<RS>1<RS>-1<US>N2<RS>F2<RS>2<RS>0".
		 */
		protected void generateAttributeFormListItem(WebAttributeForm attributeForm, String status) {
			// The separator goes only between items, so the result has no leading or trailing
			// separator.
			if (attFormsBuffer.length() > 0) {
					attFormsBuffer.append("\u001f");
			}

			// The template flag is "-1" when the form is among the template forms and "0"
			// otherwise; template forms are looked up again for each item.
			attFormsBuffer
					.append(JavaScriptHelper.encodeJSCode(attributeForm.getUseName()))
					.append("\u001e")
					.append(attributeForm.getID())
					.append("\u001e")		
					.append(status)	
					.append("\u001e")
					.append((getTemplateForms().contains(attributeForm)) ? "-1" : "0");
		}

		
		/**
		 * Stores the working set and attribute; the buffer starts empty.
		 */
		public AttributeFormStatusGenerator(WebWorkingSet ws, WebAttribute wa) {
			super();
			this.ws = ws;
			this.wa = wa;
		}
	}

    // defines AttributeFormStatusGenerator for a WebAttribute object not in the WorkingSet
    private static class DerivedAttributeFormStatusGenerator extends AttributeFormStatusGenerator {
        /**
         * Template attribute behind the derived attribute; it is null when the generator is built
         * from a plain attribute, and then every form is marked "2".
         */
        WebTemplateAttribute templateAttr;

        /**
         * Built without a working set, so working-set lookups are never made.
         */
        public DerivedAttributeFormStatusGenerator(WebAttribute wa) {        	
            super(null, wa);
        }

        /**
         * Keeps the template attribute so that its forms can be marked "1".
         */
        public DerivedAttributeFormStatusGenerator(WebTemplateAttribute templateAttr){
            super(null, (WebAttribute)templateAttr.getAttributeInfo());
            this.templateAttr = templateAttr;     
        }

        /**
         * Lists every form of the attribute: "1" when the template attribute holds it, "2"
         * otherwise. It bypasses the working-set logic of the base class.
         */
        @Override
        public String toString() {
            WebAttributeForms afs = wa.getForms();
            if ( afs != null ) {

                for (int j = 0; j < afs.size(); ++j) {
                    WebAttributeForm form = (WebAttributeForm)afs.get(j);

                    generateAttributeFormListItem(form,
                            (this.templateAttr != null && this.templateAttr.getForms().contains(form)) ? "1" : "2");
                }
            }

            return attFormsBuffer.toString();
        }

        @Override
        protected void generateAttributeFormListItem(WebAttributeForm attributeForm, String status) {

            if (attFormsBuffer.length() > 0) {
                attFormsBuffer.append("\u001f");
            }

            // The working set is always null here, so getTemplateForms returns null and the flag
            // is "-1" exactly for ID forms.
            boolean isSelected = getTemplateForms() != null ? getTemplateForms().contains(attributeForm) : attributeForm.isIDForm();
            attFormsBuffer.append(JavaScriptHelper.encodeJSCode(attributeForm.getUseName())).
            append("\u001e").
            append(attributeForm.getID()).
            append("\u001e").          
            append(status).
            append("\u001e").
            append((isSelected) ? "-1" : "0");
        }

		/**
		 * Never reached, because the overridden toString does not call getWorkingSetForms.
		 */
		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm attributeForm) {
			return null;
		}
    }
	
	/**
	 * Shared base for the object-browser generators; it adds nothing, and its two subclasses
	 * decide the form statuses.
	 */
	private static abstract class ObjBrowserAttributeFormStatusGenerator extends AttributeFormStatusGenerator {

		public ObjBrowserAttributeFormStatusGenerator(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}
		
	}
}
