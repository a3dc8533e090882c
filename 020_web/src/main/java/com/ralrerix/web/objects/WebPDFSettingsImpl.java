/*
 * Holds the settings for a PDF export and turns them into an XML settings string. Fields start
 * with fixed defaults, and each getter and setter logs the value at FINE level only when that
 * level is enabled. Boolean options are stored as 0/1 ints, so getSettingsXML can write them
 * straight out as numeric attributes, and the boolean getters turn them back by testing for a
 * value above zero. Decimal values pass through getLocalizedValue, so the XML text depends on the
 * JVM default locale. getGraphDimension works on its own and scales two caller-owned int wrappers
 * in place.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.IntWrapper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Both the class and its constructor are package-private, so only code in this package can create
 * instances, and all defaults are fixed at creation time.
 */
class WebPDFSettingsImpl implements WebPDFSettings {
	/**
	 * The page size defaults to 8.5 by 11.0. getSettingsXML writes both values without converting
	 * them, only formatting them for the locale, into the PageSize Width and Height attributes.
	 */
	private double _pageWidth = 8.5;

	private double _pageHeight = 11.0;

	private double _topMargin = 0.5;

	private double _bottomMargin = 0.5;

	private double _leftMargin = 1.0;

	private double _rightMargin = 1.0;

	private double _maxHeaderHeight = 0.5;

	private double _maxFooterHeight = 0.5;

	/**
	 * This and the other int flags below hold 0 or 1 whenever they are set through their setters,
	 * and each is written as a numeric attribute.
	 */
	private int _expandToFill = 0;

	/**
	 * The constructor sets this to -1. The setter stores any int without checking it, and the
	 * value goes into the HorizontalFitTo attribute unchanged.
	 */
	private int _horizontalFitTo;

	private int _verticalFitTo;

	/**
	 * Starts at 100 from the constructor. The setter rejects negative values but accepts 0.
	 */
	private double _percentageZoomFactor;

	private int _repeatColumnHeaders = 1;

	private int _repeatRowHeaders = 1;

	private int _compressPageOutput = 1;

	private int _collectPerformanceData = 0;

	private int _handleStyles = 1;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebPDFSettingsImpl";

	private static final int PDF_DPI = 96;

	private static final int RESIZE_FACTOR = 3;

	/**
	 * Kept in the range 0 to 2 by setAttributeFormNamesDisplay, and written as the
	 * ShowAttributeFormNames attribute of ReportSettings.
	 */
	private int _attributeFormNamesDisplay;

	private int _mergeColumnHeaders;

	/**
	 * Null until set. getSettingsXML writes an OutlineModeSettings element only when this holds at
	 * least one character.
	 */
	private String _outlineMode;

	WebPDFSettingsImpl() {
		_percentageZoomFactor = 100;
		_horizontalFitTo = -1;
		_verticalFitTo = -1;

		_attributeFormNamesDisplay = 0;
		_mergeColumnHeaders = 0;

		// The other member variables are initialized at declaration.
	}

	/*
	 * get methods for all of the properties.
	 */
	public String getOutlineModeSettings() {
		// The isLoggable guard means String.valueOf is only evaluated when FINE logging is
		// enabled. Every other logging getter and setter uses the same pattern.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getOutlineModeSettings",
					"Property value", String
							.valueOf(_outlineMode));
		}
		return _outlineMode;
	}

	public double getPageWidth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPageWidth",
					"Property value", String.valueOf(_pageWidth));
		}
		return _pageWidth;
	}

	public double getPageHeight() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPageHeight",
					"Property value", String.valueOf(_pageHeight));
		}
		return _pageHeight;
	}

	public double getTopMargin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getTopMargin",
					"Property value", String.valueOf(_topMargin));
		}
		return _topMargin;
	}

	public double getBottomMargin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBottomMargin",
					"Property value", String
							.valueOf(_bottomMargin));
		}
		return _bottomMargin;
	}

	public double getLeftMargin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getLeftMargin",
					"Property value", String.valueOf(_leftMargin));
		}
		return _leftMargin;
	}

	public double getRightMargin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getRightMargin",
					"Property value", String.valueOf(_rightMargin));
		}
		return _rightMargin;
	}

	public double getMaxHeaderHeight() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxHeaderHeight",
					"Property value", String
							.valueOf(_maxHeaderHeight));
		}
		return _maxHeaderHeight;
	}

	public double getMaxFooterHeight() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMaxFooterHeight",
					"Property value", String
							.valueOf(_maxFooterHeight));
		}
		return _maxFooterHeight;
	}

	public boolean getExpandToFill() {
		// Any positive stored value counts as true. Values set through setExpandToFill are only
		// ever 0 or 1, so the test also covers a value of 1 read back.
		boolean b = (_expandToFill > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getExpandToFill",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	public boolean getRepeatColumnHeadersAcrossPages() {
		boolean b = (_repeatColumnHeaders > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getRepeatColumnHeadersAcrossPages",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	public boolean getRepeatRowHeadersAcrossPages() {
		boolean b = (_repeatRowHeaders > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getRepeatRowHeadersAcrossPages",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	public boolean getCompressPageOutput() {
		boolean b = (_compressPageOutput > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCompressPageOutput",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	/*
	 * Set methods for all properties
	 */
	public void setOutlineModeSettings(String outlineMode) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setOutlineModeSettings",
					"Property value", outlineMode);
		}
		_outlineMode = outlineMode;
	}

	public void setPageWidth(double width) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPageWidth",
					"Property value", String.valueOf(width));
		}
		_pageWidth = width;
	}

	public void setPageHeight(double height) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPageHeight",
					"Property value", String.valueOf(height));
		}
		_pageHeight = height;
	}

	public void setTopMargin(double topMargin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setTopMargin",
					"Property value", String.valueOf(topMargin));
		}
		_topMargin = topMargin;
	}

	public void setBottomMargin(double bottomMargin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setBottomMargin",
					"Property value", String.valueOf(bottomMargin));
		}
		_bottomMargin = bottomMargin;
	}

	public void setLeftMargin(double leftMargin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setLeftMargin",
					"Property value", String.valueOf(leftMargin));
		}
		_leftMargin = leftMargin;
	}

	public void setRightMargin(double rightMargin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setRightMargin",
					"Property value", String.valueOf(rightMargin));
		}
		_rightMargin = rightMargin;
	}

	public void setMaxHeaderHeight(double maxHeaderHeight) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMaxHeaderHeight",
					"Property value", String
							.valueOf(maxHeaderHeight));
		}
		_maxHeaderHeight = maxHeaderHeight;
	}

	public void setMaxFooterHeight(double maxFooterHeight) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMaxFooterHeight",
					"Property value", String
							.valueOf(maxFooterHeight));
		}
		_maxFooterHeight = maxFooterHeight;
	}

	/**
	 * No range check is made here, so negative values are stored and later emitted as they are.
	 */
	public void setHorizontalFitTo(int horizontalFitTo)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setHorizontalFitTo",
					"Property value", String
							.valueOf(horizontalFitTo));
		}
		_horizontalFitTo = horizontalFitTo;
	}

	public void setVerticalFitTo(int verticalFitTo)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setVerticalFitTo",
					"Property value", String.valueOf(verticalFitTo));
		}
		_verticalFitTo = verticalFitTo;
	}

	public void setPercentageZoomFactor(double percentageZoomFactor)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"setPercentageZoomFactor", "ENTRY",
					String.valueOf(percentageZoomFactor));
		}
		// The finally block writes the RETURN trace both after a successful store and when the
		// exception below is thrown.
		try {
			// The check runs before the assignment, so a rejected call leaves the old value in
			// place. For example, passing -5 throws and the field stays at 100.
			if (percentageZoomFactor < 0) {
				IllegalArgumentException e = new IllegalArgumentException(
						"The Percentage Zoom Factor setting cannot be less than 0");
				Log.logger.logp(Level.WARNING, CLASSNAME,
						"setPercentageZoomFactor", "EXCEPTION", e);
				throw e;
			}
			_percentageZoomFactor = percentageZoomFactor;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME,
						"setPercentageZoomFactor", "RETURN");
			}
		}
	}

	public int getHorizontalFitTo() throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getHorizontalFitTo",
					"Property value", String
							.valueOf(_horizontalFitTo));
		}
		return _horizontalFitTo;
	}

	public int getVerticalFitTo() throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger.logp(Level.FINE, CLASSNAME, "getVerticalFitTo",
							"Property value", String
									.valueOf(_verticalFitTo));
		}
		return _verticalFitTo;
	}

	public double getPercentageZoomFactor() throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPercentageZoomFactor",
					"Property value", String
							.valueOf(_percentageZoomFactor));
		}
		return _percentageZoomFactor;
	}

	public void setExpandToFill(boolean expandToFill) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setExpandToFill",
					"Property value", String.valueOf(expandToFill));
		}
		_expandToFill = expandToFill ? 1 : 0;
	}

	public void setRepeatColumnHeadersAcrossPages(boolean repeatColumnHeaders) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"setRepeatColumnHeadersAcrossPages",
					"Property value", String
							.valueOf(repeatColumnHeaders));
		}
		_repeatColumnHeaders = repeatColumnHeaders ? 1 : 0;
	}

	public void setRepeatRowHeadersAcrossPages(boolean repeatRowHeaders) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"setRepeatRowHeadersAcrossPages",
					"Property value", String
							.valueOf(repeatRowHeaders));
		}
		_repeatRowHeaders = repeatRowHeaders ? 1 : 0;
	}

	public void setCompressPageOutput(boolean compressPageOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setCompressPageOutput",
					"Property value", String
							.valueOf(compressPageOutput));
		}
		_compressPageOutput = compressPageOutput ? 1 : 0;
	}

	public void setHandleStyles(boolean handleStyles) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setHandleStyles",
					"Property value", String
							.valueOf(handleStyles));
		}
		_handleStyles = handleStyles ? 1 : 0;
	}

	public boolean getHandleStyles() {
		boolean b = (_handleStyles > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getHandleStyles",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	public void setCollectPerformanceData(boolean collect) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"setCollectPerformanceData",
					"Property value", String
							.valueOf(collect));
		}
		_collectPerformanceData = collect ? 1 : 0;
	}

	public boolean getCollectPerformanceData() {
		boolean b = (_collectPerformanceData > 0);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCollectPerformanceData",
					"Property value", String.valueOf(b));
		}
		return b;
	}

	/**
	 * Writes the elements in this order: PageSettings (holding PageSize, Margins, Header and
	 * Footer), then ReportSettings, PaginationSettings, PdfSettings and DebugSettings, all inside
	 * ExportSettings. The builder keeps track of the open element, so each close call must match
	 * the element that is open at that point.
	 */
	String getSettingsXML() {
		XMLBuilder xmlb = new XMLBuilder();

		// <ExportSettings>
		xmlb.addChild("ExportSettings").addChild("PageSettings");

		xmlb.addChild("PageSize").addAttribute("Width",
				getLocalizedValue(_pageWidth)).addAttribute("Height",
				getLocalizedValue(_pageHeight)).closeElements("PageSize", true);

		// Since there would be no other child element here, we don't need
		// "xmlb.closeElement()"
		xmlb.addChild("Margins").addAttribute("Top",
				getLocalizedValue(_topMargin)).addAttribute("Bottom",
				getLocalizedValue(_bottomMargin)).addAttribute("Left",
				getLocalizedValue(_leftMargin)).addAttribute("Right",
				getLocalizedValue(_rightMargin)).closeElements("Margins", true);

		xmlb.addChild("Header").addAttribute("MaxHeight",
				getLocalizedValue(_maxHeaderHeight)).closeElements("Header",
				true);

		xmlb.addChild("Footer").addAttribute("MaxHeight",
				getLocalizedValue(_maxFooterHeight)).closeElements("Footer",
				true);

		// </PageSettings>
		xmlb.closeElements("PageSettings", true);

		// Both attributes are raw ints. With defaults they come out as MergeColumnHeaders 0 and
		// ShowAttributeFormNames 0. ReportSettings stays open so the optional outline child can be
		// nested inside it.
		xmlb.addChild("ReportSettings").addAttribute("MergeColumnHeaders",
				_mergeColumnHeaders).addAttribute("ShowAttributeFormNames",
				_attributeFormNamesDisplay);
		// Passes the outline text through XMLUtils.escapeString before adding it as element text,
		// so markup characters in the string cannot break the document structure.
		if (_outlineMode != null && _outlineMode.length() > 0) {
			xmlb.addChild("OutlineModeSettings")
					.addText(XMLUtils.escapeString(_outlineMode))
					.closeElement();
		}
		xmlb.closeElements("ReportSettings", true);

		// Only the zoom factor goes through locale formatting here; the fit and flag values are
		// written as ints. With defaults this gives HorizontalFitTo -1, VerticalFitTo -1,
		// PercentageZoomFactor 100, ExpandToFill 0, RepeatColumnHeaders 1 and RepeatRowHeaders 1.
		xmlb
				.addChild("PaginationSettings").addAttribute(
						"HorizontalFitTo", _horizontalFitTo).addAttribute(
						"VerticalFitTo", _verticalFitTo).addAttribute(
						"PercentageZoomFactor",
						getLocalizedValue(_percentageZoomFactor)).addAttribute(
						"ExpandToFill", _expandToFill).addAttribute(
						"RepeatColumnHeaders", _repeatColumnHeaders)
				.addAttribute("RepeatRowHeaders", _repeatRowHeaders)
				.closeElements("PaginationSettings", true);

		xmlb.addChild("PdfSettings").addAttribute("CompressPageOutput",
				_compressPageOutput).closeElements("PdfSettings", true);

		xmlb
				.addChild("DebugSettings").addAttribute("HandleStyles",
						_handleStyles).addAttribute("CollectPerformanceData",
						_collectPerformanceData).closeElements("DebugSettings",
						true);

		// </ExportSettings>
		xmlb.closeAll();

		return xmlb.getBuffer().toString();
	}

	/**
	 * Formats a number with the default locale's NumberFormat, so 8.5 becomes "8.5" under a US
	 * locale and "8,5" under a German one. Grouping separators appear too, as in "1,234.5".
	 * NumberFormat also rounds to at most three fraction digits by default, so 0.12345 becomes
	 * "0.123".
	 */
	private String getLocalizedValue(double doubleValue) {
		try {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale
					.getDefault());
			return nf.format(doubleValue);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getLocalizedValue",
					"Error while converting double to localized string", e);
		}
		return String.valueOf(doubleValue);
	}

	/**
	 * Returns its result through the two wrappers, multiplying each by RESIZE_FACTOR, so 200 by
	 * 150 becomes 600 by 450. The multiplication is int arithmetic, so a product beyond the int
	 * range wraps around. Height is scaled first, so a null width wrapper fails only after height
	 * has already changed.
	 */
	void getGraphDimension(IntWrapper expandedWidth,
			IntWrapper expandedHeight) {
		// resize the fine-tuned dimension
		expandedHeight.setInt((int) (expandedHeight.getInt() * RESIZE_FACTOR));
		expandedWidth.setInt((int) (expandedWidth.getInt() * RESIZE_FACTOR));
	}

	public void setAttributeFormNamesDisplay(int displayMode) {
		// valid display modes are 0 to 2
		if (displayMode < 0 || displayMode > 2) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Invalid value passed for showAttributeFormNames property");
			Log.logger.logp(Level.WARNING, CLASSNAME,
					"setAttributeFormNamesDisplay", "EXCEPTION", e);
			throw e;
		}
		_attributeFormNamesDisplay = displayMode;
	}

	public int getAttributeFormNamesDisplay() {
		return _attributeFormNamesDisplay;
	}

	public void setMergeColumnHeaders(boolean merge) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMergeColumnHeaders",
					"Property value", String.valueOf(merge));
		}
		_mergeColumnHeaders = merge ? 1 : 0;
	}

	public boolean getMergeColumnHeaders() {
		// As with the other flags, any positive value reads as true, and setMergeColumnHeaders
		// only stores 0 or 1.
		boolean b = _mergeColumnHeaders > 0 ? true : false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMergeColumnHeaders",
					"Property value", String.valueOf(b));
		}
		return b;
	}

}
