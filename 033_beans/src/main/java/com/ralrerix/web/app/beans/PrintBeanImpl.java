/*
 * Holds a report's print settings and prepares the report data to be printed block by block. The
 * constructor first fills the settings with defaults from init. Inside doCollectData,
 * initPrintProperties then overwrites them with print properties loaded from the report's
 * WebPrintSettings property set, and after that with any values present in the current request.
 * doCollectData also resets the report's start positions and sizes the result window from the
 * block calculation in initRowsToShowAndRowsPerBlock. When page-by fields are expanded, it moves
 * the page-by axis to the requested ordinal before collecting the data a second time. The report
 * is found as a child component of this bean, so these steps need such a child to be present.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebResultWindow;

import java.util.Locale;

/**
 * Most settings are kept as strings. Graphs per block, cells per block, graph rows per page and
 * start row are parsed with Integer.parseInt when the block size is computed, so they must hold
 * integer text by then.
 */
@Deprecated
class PrintBeanImpl extends AbstractAppComponent implements PrintBean {

	public PrintBeanImpl() {
		super();
		// Fills the settings with defaults as soon as the parent is built, so getters return real
		// values rather than the empty field initial values.
		init();
	}

	/**
	 * Before collecting data, we need to collect print properties
	 */
	@Override
	public void doCollectData() {
		// Entry and exit logging is guarded by the FINE level check, so argument arrays and string
		// conversions are built only when fine logging is on; the methods below follow the same
		// pattern.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doCollectData");
		}
		try {
			// A ReportBean child must exist here, because the calls below dereference it without a
			// null check.
			ReportBean reportBean = getReportBean();
			
			// Resets the grid and graph start positions before any data is collected, so
			// collection begins at the first row and column.
			setFirstPageOnReportBean();
			
			// Extends the report instance's property set filters before the first collectData, so
			// these named sets come back with that collection.
			SimpleList filter = reportBean.getReportInstance().getPropertySetFilter(4);
			filter.add("GeneralTemplateProperties");
			filter.add("Template Formatting");
			reportBean.getReportInstance().getPropertySetFilter(1).add("WebProperties");
			// The first collection provides the property values and the page info (rows and
			// columns per page) that initPrintProperties reads next.
			reportBean.collectData();
			
			// Must run after the first collectData and before the result window is sized, because
			// the block size depends on the graph rows per page it fills in and the page-by step
			// below depends on the expand option it sets.
			initPrintProperties(reportBean);
			// OR-ing adds two flag bits and keeps every bit the report already had set.
			reportBean.setResultFlags(reportBean.getResultFlags() |
					0x800000 |
					0x40000000);
			// The next step sizes the result window. It starts at the start row (fixInt is given 1
			// as its fallback) and column 1, with getRowsPerBlock rows and getTotalCols columns.
			// getTotalCols counts only data columns, while the block size itself is derived from
			// getTotalRealCols, which adds row header columns.
			reportBean.getResultSettings().setFirstOrderPageTree(true);

			// set result window
			PrintBeanHelper.setResultWindow(reportBean, HTTPHelper.fixInt(getStartRow(), 1), 1, getRowsPerBlock(reportBean), getTotalCols(reportBean));
			// if pageby expanded, an ordinal is set, the pageby is not empty and the ordinal differs
			if (_expandPageByFields && _pagebyOrdinal.length() > 0 && !PrintBeanHelper.isReportPageByEmpty(reportBean)) {
				// Precondition: _pagebyOrdinal holds integer text. initPrintProperties replaces an
				// empty value with "1", and the length check above skips this block when it is
				// still empty.
				int newOrdinal = Integer.parseInt(_pagebyOrdinal);
				// getCurrentPagebyOrdinal re-reads the position from the report page info on each
				// call, so both the comparison and the offset below use fresh values.
				if (newOrdinal != getCurrentPagebyOrdinal(reportBean)) {
					// send request to apply pageby selection
					String moveAxisTo = String.valueOf(newOrdinal - getCurrentPagebyOrdinal(reportBean));
					// The event gets a relative move, not an absolute position. With current
					// ordinal 2, a requested "5" gives moveAxisTo "3" and a requested "1" gives
					// "-2".
					WebEvent wevent = reportBean
							.getWebEvent(4045);
					wevent
							.setArgumentValue(4137,
									moveAxisTo);
					// Wraps the event in request keys so the report bean handles the move the same
					// way as an incoming request.
					StringRequestKeys requestKeys = new StringRequestKeys(
							wevent, 352);
					// A failed move is only logged, and collection continues at the report's
					// current page-by position.
					try {
						reportBean.handleRequest(requestKeys);
					} catch (WebException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME,
								"doCollectData", "EXCEPTION", e);
					}
				}
			}
			// Column widths are enabled just before the second collectData. That collection
			// reloads the report after the result window and any page-by move have been applied.
			reportBean.getReportInstance().getResultSettings().setColumnWidthEnabled(true);
			reportBean.collectData();
			// The parent's collection runs only after both report collections have finished.
			super.doCollectData();
			
		} catch (WebBeanException e) {
			// A WebBeanException from any step skips the remaining steps, including
			// super.doCollectData. It is only logged, so the caller sees no error.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData",
					"EXCEPTION", e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doCollectData");
		}
	}

	/**
	 * Resets start positions on the report's result window according to the view mode. Modes other
	 * than 1, 2 and 3 leave the window unchanged, and a missing report bean makes the method do
	 * nothing.
	 */
	private void setFirstPageOnReportBean() throws WebBeanException {
		ReportBean reportBean = getReportBean();
		if (reportBean != null) {
			WebResultWindow rw = reportBean.getReportInstance().getResultWindow();
			switch (reportBean.getViewMode()) {
			// Mode 1 resets only the grid start column and row.
			case 1:
				rw.setGridStartCol(1);
				rw.setGridStartRow(1);
				break;
				
			// Mode 2 resets the graph start and also caps the grid at one row.
			case 2:
				rw.setGraphStartCol(1);
				rw.setGraphStartRow(1);
				rw.setGridMaxRows(1);
				break;
				
			// Mode 3 resets both the grid and graph starts and leaves the grid row cap as it is.
			case 3:
				rw.setGridStartCol(1);
				rw.setGridStartRow(1);
				rw.setGraphStartCol(1);
				rw.setGraphStartRow(1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * inner bean
	 */
	@Override
	public ReportBean getReportBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReportBean");
		}
		// Scans the children in index order and returns the first one that is a ReportBean, or
		// null when there is none; isInstance on the class object acts like instanceof here.
		Class classReportBean = ReportBean.class;
		ReportBean reportBean = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (classReportBean.isInstance(getChild(i))) {
				reportBean = (ReportBean) getChild(i);
				break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReportBean", reportBean);
		}
		return reportBean;
	}

	/**
	 * inner bean
	 */
	@Override
	public void setReportBean(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setReportBean",
					new Object[] { reportBean });
		}

		// Adds the given bean under the name of each existing ReportBean child. With no ReportBean
		// child the call does nothing, so this cannot attach a report to a bean that has none.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i) instanceof ReportBean) {
				addChild(getChild(i).getName(), reportBean);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setReportBean");
		}
	}

	/**
	 * Fills the print settings in layers: the defaults from init, then values from the
	 * WebPrintSettings property set, then request values. Graph rows and columns per page are
	 * taken from the report page info last.
	 */
	private void initPrintProperties(ReportBean wReportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initPrintProperties",
					new Object[] { wReportBean });
		}
		// Request keys may be null, in which case every request override below is skipped and the
		// server or default values stand.
		RequestKeys requestKeys = getAppContext().getRequestKeys();
		// Server-side values are used only when the report carries the WebPrintSettings property
		// set; otherwise the init defaults stay until the request layer.
		boolean hasInfoFromOlapServer = OptionsHelper
				.checkPropertiesPresent(wReportBean, "WebPrintSettings");

		// This picker list is used to turn the server's paper type, height and width into the
		// bean's paper size string.
		ShortcutList pickerPaperType = getAppContext().getPageManager()
				.getSystemPickerList().getPicker("paperTypesPicker");
		String paperWidth, paperType, paperHeight;

		// get value from MSTR Server properties
		if (hasInfoFromOlapServer) {
			// get context data
			HashList properties = OptionsHelper.loadPropertyValues(wReportBean,
					"WebPrintSettings");
			// init property
			setGridRowsPerPage((String) properties.get("HtmlRows"));
			// Most setters ignore null, so a property missing from the set keeps its init default.
			// For example, an absent HtmlColumns leaves grid columns per page at "5".
			setGridColsPerPage((String) properties.get("HtmlColumns"));
			paperType = (String) properties.get("PaperType");
			paperHeight = (String) properties.get("PaperHeight");
			paperWidth = (String) properties.get("PaperWidth");
			// getWebPaperSize combines the paper type, height and width using the picker list; the
			// result replaces the init default only when it is not null.
			setPaperSize(OptionsHelper.getWebPaperSize(pickerPaperType,
					paperType, paperHeight, paperWidth));
			setPaperOrientationOption((String) properties
					.get("Orientation"));
			// Header and footer section setters store an empty string for null instead of ignoring
			// it. A section missing from the server properties is therefore cleared, for example
			// the center header default stored by init.
			setHeaderLeftSection((String) properties.get("HeaderLeft"));
			setHeaderCenterSection((String) properties
					.get("HeaderCenter"));
			setHeaderRightSection((String) properties.get("HeaderRight"));
			setFooterLeftSection((String) properties.get("FooterLeft"));
			setFooterCenterSection((String) properties
					.get("FooterCenter"));
			setFooterRightSection((String) properties.get("FooterRight"));
			setMarginSizeLeft((String) properties.get("MarginLeft"));
			setMarginSizeRight((String) properties.get("MarginRight"));
			setMarginSizeTop((String) properties.get("MarginTop"));
			setMarginSizeBottom((String) properties.get("MarginBottom"));
			setHeaderSize((String) properties.get("MaxHeaderSize"));
			setFooterSize((String) properties.get("MaxFooterSize"));
			setScalingOption((String) properties.get("Scaling"));
			setShrinkFontPercentage((String) properties
					.get("ScalePercentage"));
			// Each boolean option is true only when the property is present and its mapped
			// preference value equals "1" ignoring case. Otherwise it is false, even when the
			// property is absent, so a missing ScalePagesTall turns the true default for fit rows
			// to page into false.
			setDisplayCoverPage((properties.get("PrintCoverDetails") != null &&
					OptionsHelper
							.booleanPropertyPreferenceMapping(
									(String) properties.get("PrintCoverDetails"))
							.equalsIgnoreCase("1") ? true : false));
			setExpandPageByFields((properties.get("ExpandPageFields") != null &&
					OptionsHelper
							.booleanPropertyPreferenceMapping(
									(String) properties.get("ExpandPageFields"))
							.equalsIgnoreCase("1") ? true : false));
			setFitRowsToPage((properties.get("ScalePagesTall") != null &&
					OptionsHelper
							.booleanPropertyPreferenceMapping(
									(String) properties.get("ScalePagesTall"))
							.equalsIgnoreCase("1") ? true : false));
			setFitColsToPage((properties.get("ScalePagesWide") != null &&
					OptionsHelper
							.booleanPropertyPreferenceMapping(
									(String) properties.get("ScalePagesWide"))
							.equalsIgnoreCase("1") ? true : false));
			setDisplayGridAndGraphSamePage((properties.get("GridandGraph") != null &&
					OptionsHelper
							.booleanPropertyPreferenceMapping(
									(String) properties.get("GridandGraph"))
							.equalsIgnoreCase("1") ? true : false));
		}

		if (requestKeys != null) {
			// Argument names come from the root bean's event for this ID; each setting below is
			// read from the request under the name of one of that event's arguments.
			WebEvent webEvent = wReportBean.getRoot().getWebEvent(3028);
			// Each request value replaces the server or default value only when its key is
			// present; an absent key leaves the current setting alone.
			if (requestKeys .getValue(webEvent.getArgumentName(3090)) != null) {
				// get request value from the key
				setGridRowsPerPage(requestKeys.getValue(webEvent
						.getArgumentName(3090)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3091)) != null) {
				setGridColsPerPage(requestKeys.getValue(webEvent
						.getArgumentName(3091)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3063)) != null) {
				setPaperSize(requestKeys.getValue(webEvent
						.getArgumentName(3063)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3062)) != null) {
				setPaperOrientationOption(requestKeys.getValue(webEvent
						.getArgumentName(3062)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3092)) != null) {
				setHeaderLeftSection(requestKeys.getValue(webEvent
						.getArgumentName(3092)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3093)) != null) {
				setHeaderCenterSection(requestKeys.getValue(webEvent
						.getArgumentName(3093)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3094)) != null) {
				setHeaderRightSection(requestKeys.getValue(webEvent
						.getArgumentName(3094)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3095)) != null) {
				setFooterLeftSection(requestKeys.getValue(webEvent
						.getArgumentName(3095)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3096)) != null) {
				setFooterCenterSection(requestKeys.getValue(webEvent
						.getArgumentName(3096)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3097)) != null) {
				setFooterRightSection(requestKeys.getValue(webEvent
						.getArgumentName(3097)));
			}
			String value = null;
			// The session locale ID, message locale, units preference and DPI value are gathered
			// once here for the four margin conversions below.
			String localeID = String.valueOf(getAppContext().getAppSessionManager()
					.getActiveSession().getLocaleID());
			Locale localeByMessage = getBeanContext().getMessages().getLocale();
			String units = getAppContext().getPreferences().getValue("units");
			// The dpiConversion preference is passed to fixInt with 96 as the fallback value.
			int dpiConversion = HTTPHelper
					.fixInt(getAppContext().getPreferences().getValue("dpiConversion"),
							96);
			// Request margins are converted with the message locale, units and DPI, then localized
			// with the session locale ID before they are stored. Margins from the server
			// properties are stored as loaded, without either step.
			if ((value = requestKeys.getValue(webEvent
					.getArgumentName(3069))) != null) {
				setMarginSizeLeft(OptionsHelper.localizeDouble(OptionsHelper
						.convertUnitsToUS(value, localeByMessage, units, dpiConversion), localeID));
			}
			if ((value = requestKeys.getValue(webEvent
					.getArgumentName(3070))) != null) {
				setMarginSizeRight(OptionsHelper.localizeDouble(OptionsHelper
						.convertUnitsToUS(value, localeByMessage, units, dpiConversion), localeID));
			}
			if ((value = requestKeys.getValue(webEvent
					.getArgumentName(3071))) != null) {
				setMarginSizeTop(OptionsHelper.localizeDouble(OptionsHelper
						.convertUnitsToUS(value, localeByMessage, units, dpiConversion), localeID));
			}
			if ((value = requestKeys.getValue(webEvent
					.getArgumentName(3072))) != null) {
				setMarginSizeBottom(OptionsHelper.localizeDouble(OptionsHelper
						.convertUnitsToUS(value, localeByMessage, units, dpiConversion), localeID));
			}

			// Header and footer sizes, scaling and font percentage are copied from the request as
			// raw strings with no parsing or range check.
			if (requestKeys.getValue(webEvent
					.getArgumentName(3073)) != null) {
				setHeaderSize(requestKeys.getValue(webEvent
						.getArgumentName(3073)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3074)) != null) {
				setFooterSize(requestKeys.getValue(webEvent
						.getArgumentName(3074)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3065)) != null) {
				setScalingOption(requestKeys.getValue(webEvent
						.getArgumentName(3065)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3066)) != null) {
				setShrinkFontPercentage(requestKeys.getValue(webEvent
						.getArgumentName(3066)));
			}
			// Checkbox options are read through getCheckboxOptionValueFromRK, but only when the
			// key is present; a request without the key keeps the value from the server layer or
			// init.
			if (requestKeys.getValue(webEvent
					.getArgumentName(3081)) != null) {
				setDisplayCoverPage(OptionsHelper
						.getCheckboxOptionValueFromRK(
								requestKeys,
								webEvent
										.getArgumentName(3081)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3084)) != null) {
				setExpandPageByFields(OptionsHelper
						.getCheckboxOptionValueFromRK(
								requestKeys,
								webEvent
										.getArgumentName(3084)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3067)) != null) {
				setFitRowsToPage(OptionsHelper
						.getCheckboxOptionValueFromRK(
								requestKeys,
								webEvent
										.getArgumentName(3067)));
			}
			if (requestKeys.getValue(webEvent
					.getArgumentName(3068)) != null) {
				setFitColsToPage(OptionsHelper
						.getCheckboxOptionValueFromRK(
								requestKeys,
								webEvent
										.getArgumentName(3068)));
			}
			if (requestKeys.getValue(webEvent.getArgumentName(3083)) != null) {
				setDisplayGridAndGraphSamePage(OptionsHelper.
						getCheckboxOptionValueFromRK( requestKeys,
								webEvent.getArgumentName(3083)));
			}
		}
		// Graph rows and columns per page always come from the report's page info, replacing the
		// init defaults of 6 and 5; neither server properties nor the request set them here. In
		// mode 3 the block computation uses the rows value as a floor.
		setGraphRowsPerPage(String.valueOf(wReportBean.getReportPageInfo()
				.getRowsPerPage()));
		setGraphColsPerPage(String.valueOf(wReportBean.getReportPageInfo()
				.getColumnsPerPage()));
		// Guarantees a non-empty page-by ordinal before doCollectData parses it, because a caller
		// may have stored an empty string through setPagebyOrdinal.
		if (getPagebyOrdinal().length() == 0) {
			setPagebyOrdinal("1");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initPrintProperties");
		}
	}
	/**
	 * Initialize all the property values to default
	 */
	private void init() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "init");
		}
		// Sets every setting except the three style strings, the start row and the print section
		// flags, which keep their field initial values; getStartRow turns the empty start row into
		// "1" on first read.
		setGridRowsPerPage("20");
		setGridColsPerPage("5");
		setPaperSize("Letter,8.5,11");
		setPaperOrientationOption("0");
		setHeaderLeftSection("");
		setHeaderCenterSection("&amp;[Report]");
		// The default right header is stored with its markup already HTML-escaped.
		setHeaderRightSection("&lt;IMG SRC=&quot;../images/125msi.gif&quot; WIDTH=&quot;125&quot; HEIGHT=&quot;25&quot; BORDER=&quot;0&quot; ALT=&quot;RalreRix&quot; /&gt;");
		setFooterLeftSection("");
		setFooterCenterSection("");
		setFooterRightSection("");
		setMarginSizeLeft("0.75");
		setMarginSizeRight("0.75");
		setMarginSizeTop("0.75");
		setMarginSizeBottom("0.75");
		setHeaderSize("5");
		setFooterSize("5");
		setScalingOption("1");
		setShrinkFontPercentage("100");

		setDisplayCoverPage(false);
		setExpandPageByFields(false);
		// Both fit options default to true, but initPrintProperties sets them false when the
		// server property set exists and lacks them.
		setFitRowsToPage(true);
		setFitColsToPage(true);
		setDisplayGridAndGraphSamePage(true);
		// These limits feed initRowsToShowAndRowsPerBlock. For example, 500 cells across 10 real
		// columns allow 50 rows per block.
		setCellsPerBlock("500");
		setGraphsPerBlock("10");
		setAdminHeaderFilePath("_administrator_Header.htm");
		setAdminFooterFilePath("_administrator_Footer.htm");
		setUserGraphHeight("400");
		setUserGraphWidth("700");
		setGraphSize("1");
		setDisplayPopupPrintDialog(false);
		// These graph page values hold only until initPrintProperties replaces them with the
		// report page info values.
		setGraphRowsPerPage("6");
		setGraphColsPerPage("5");
		setPagebyOrdinal("1");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "init");
		}
	}

	@Override
	public int getCurrentPagebyOrdinal(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCurrentPagebyOrdinal",
					new Object[] { reportBean });
		}
		try {
			// Caches the position in _currentPagebyOrdinal. On WebBeanException the last cached
			// value is returned, 0 if no read has succeeded yet.
			_currentPagebyOrdinal = (reportBean).getReportPageInfo()
					.getPageByPosition();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"getCurrentPagebyOrdinal", e.getMessage());
		} 
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCurrentPagebyOrdinal",
					String.valueOf(_currentPagebyOrdinal));
		}
		return _currentPagebyOrdinal;
	}

	/**
	 * Get the rows number to show on the block.
	 */
	@Override
	public int getRowsToShow(ReportBean reportBean) {
		// Recomputes the block on every call, so the result follows the current start row,
		// settings and report data; rows to show can be fewer than rows per block on the last
		// block.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getRowsToShow",
					new Object[] { reportBean });
		}
		// init
		initRowsToShowAndRowsPerBlock(reportBean);
		// return
		int result = _rowsToShow;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getRowsToShow", String
					.valueOf(result));
		}
		return result;
	}

	/**
	 * Get the rows number to show on a single block.
	 * A block may contain multiple pages
	 */
	@Override
	public int getRowsPerBlock(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getRowsPerBlock",
					new Object[] { reportBean });
		}
		// Runs the same computation as getRowsToShow and returns only the block size, which
		// doCollectData uses as the height of the result window.
		initRowsToShowAndRowsPerBlock(reportBean);
		int result = _rowsPerBlock;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getRowsPerBlock", String
					.valueOf(result));
		}
		return result;
	}

	/**
	 * Get the rowsToShow and the rowsPerBlock number. Save the value to
	 * instance variants.
	 */
	private void initRowsToShowAndRowsPerBlock(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initRowsToShowAndRowsPerBlock",
					new Object[] { reportBean });
		}
		try {
			// block limit
			int graphLimit = Integer.parseInt(getGraphsPerBlock())
					* (reportBean).getReportPageInfo().getRowsPerPage();
			// Real columns include row header columns, so row headers lower the cell-based limit.
			// For example, 2 header columns plus 8 data columns divide 500 cells into 50 rows.
			int totalCols = getTotalRealCols(reportBean);
			int cellLimit = 0;
			// With no columns the cell limit stays 0, which avoids dividing by zero.
			if (totalCols > 0) {
				cellLimit = Integer.parseInt(getCellsPerBlock()) / totalCols;
			}
			// Mode 1 uses only the cell limit (500 cells over 8 columns gives 62 rows), and mode 2
			// uses only the graph limit (10 graphs times 6 rows per page gives 60).
			if (reportBean.getViewMode() == 1) {
				_rowsPerBlock = cellLimit;
			}else if (reportBean.getViewMode() == 2){
				_rowsPerBlock = graphLimit;
			}else{
				// Other modes take the smaller of the two limits: cell limit 62 and graph limit 60
				// give 60, and 4 columns with 2 rows per page give cell limit 125 and graph limit
				// 20, so 20.
				if (graphLimit > cellLimit) {
					// use the smaller limit
					_rowsPerBlock = cellLimit;
				} else {
					_rowsPerBlock = graphLimit;
				}
				// The block is then raised to at least one graph page of rows, read from
				// _graphRowsPerPage. For example, 120 columns give a cell limit of 4, which is
				// raised to 6 when there are 6 graph rows per page.
				int graphRow = Integer.parseInt(_graphRowsPerPage);
				if (_rowsPerBlock < graphRow) {
					_rowsPerBlock = graphRow;
				}
			}
			// A zero block, for instance from zero columns in mode 1, is bumped to one row.
			if (_rowsPerBlock == 0) {
				_rowsPerBlock = 1;
			}
			// set rows displayed in this block
			_rowsToShow = _rowsPerBlock;
			int startNum = 0; 
			// shrink to the rows left for the last block
			int realRows = PrintBeanHelper.getReportTotalRows(reportBean) - Integer.parseInt(getStartRow())
					+ 1;
			// The last block shrinks to the rows left from the start row: 120 total rows from row
			// 101 leaves 20, so 20 rows show although the block holds 60.
			if ((realRows) < _rowsToShow) {
				_rowsToShow = realRows;
			}
		} catch (NumberFormatException e) {
			// Parsing stops at the first setting that is not an integer. Both fields keep whatever
			// had been assigned before that point, which is their previous values when graphs per
			// block fails.
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"initRowsToShowAndRowsPerBlock", "EXCEPTION", e);
		} 
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initRowsToShowAndRowsPerBlock");
		}
	}

	
	
	/**
	 * The total columns, including the row header columns if there are any.
	 */
	public int getTotalRealCols(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTotalRealCols",
					new Object[] { reportBean });
		}
		// Mode 2 takes the graph column count. Other modes add the size of the first row-header
		// entry to the grid columns, so 2 header columns and 6 data columns give 8, and empty row
		// headers give just the data columns.
		try {
			if (reportBean.getViewMode() == 2) {
				_totalRealCols = reportBean.getReportData().getGraphTotalColumns();
			}else{
				int total = reportBean.getReportData().getGridTotalColumns();
				WebReportGrid wReportGrid = reportBean.getReportData().getWebReportGrid();
				if (wReportGrid.getRowHeaders().isEmpty()) {
					_totalRealCols = total;
				} else {
					int realSize = wReportGrid.getRowHeaders().get(0).size();
					_totalRealCols = realSize + total;
				}
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalRealCols",
					"EXCEPTION", e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalRealCols",
					"EXCEPTION", e);
		} 
		// After either exception this is the value cached by the last successful call, or 0 if
		// there was none.
		int result = _totalRealCols;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTotalRealCols", String.valueOf(result));
		}
		return result;
	}
	
	private int getTotalCols(ReportBean reportBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTotalCols",
					new Object[] { reportBean });
		}
		// Unlike getTotalRealCols, this counts only data columns and keeps no cache, so a failure
		// returns 0.
		int result = 0;
		try {
			if (reportBean.getViewMode() == 2) {
				result = reportBean.getReportData().getGraphTotalColumns();
			}else{
				result = reportBean.getReportData().getGridTotalColumns();
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTotalCols",
					e.getMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTotalCols", String.valueOf(result));
		}
		return result;
	}

	@Override
	public String getGridRowsPerPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGridRowsPerPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGridRowsPerPage", String
					.valueOf(_gridRowsPerPage));
		}
		return _gridRowsPerPage;
	}

	@Override
	public void setGridRowsPerPage(String gridRowsPerPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGridRowsPerPage",
					new Object[] { gridRowsPerPage });
		}
		// Null is ignored, so a missing value keeps the current setting; an empty string is stored
		// as is.
		if (gridRowsPerPage != null) {
			_gridRowsPerPage = gridRowsPerPage;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGridRowsPerPage");
		}
	}

	@Override
	public String getGridColsPerPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGridColsPerPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGridColsPerPage", String
					.valueOf(_gridColsPerPage));
		}
		return _gridColsPerPage;
	}

	@Override
	public void setGridColsPerPage(String gridColsPerPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGridColsPerPage",
					new Object[] { gridColsPerPage });
		}
		// As with the other numeric-text setters, null keeps the previous value and no integer
		// check is made here.
		if (gridColsPerPage != null) {
			_gridColsPerPage = gridColsPerPage;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGridColsPerPage");
		}
	}

	@Override
	public String getGraphRowsPerPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGraphRowsPerPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGraphRowsPerPage", String
					.valueOf(_graphRowsPerPage));
		}
		return _graphRowsPerPage;
	}

	@Override
	public void setGraphRowsPerPage(String graphRowsPerPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGraphRowsPerPage",
					new Object[] { graphRowsPerPage });
		}
		if (graphRowsPerPage != null) {
			// Accepts any non-null text, but the mode 3 block computation parses it with
			// Integer.parseInt, so non-integer text stops that computation.
			_graphRowsPerPage = graphRowsPerPage;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGraphRowsPerPage");
		}
	}

	@Override
	public String getGraphColsPerPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGraphColsPerPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGraphColsPerPage", String
					.valueOf(_graphColsPerPage));
		}
		return _graphColsPerPage;
	}

	@Override
	public void setGraphColsPerPage(String graphColsPerPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGraphColsPerPage",
					new Object[] { graphColsPerPage });
		}
		if (graphColsPerPage != null) {
			_graphColsPerPage = graphColsPerPage;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGraphColsPerPage");
		}
	}

	@Override
	public String getGraphsPerBlock() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGraphsPerBlock");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGraphsPerBlock", String
					.valueOf(_graphsPerBlock));
		}
		return _graphsPerBlock;
	}

	@Override
	public void setGraphsPerBlock(String graphsPerBlock) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGraphsPerBlock",
					new Object[] { graphsPerBlock });
		}
		if (graphsPerBlock != null) {
			// Parsed together with cells per block when the block size is computed, so it must
			// hold integer text by then.
			_graphsPerBlock = graphsPerBlock;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGraphsPerBlock");
		}
	}

	@Override
	public String getCellsPerBlock() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCellsPerBlock");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCellsPerBlock", String
					.valueOf(_cellsPerBlock));
		}
		return _cellsPerBlock;
	}

	@Override
	public void setCellsPerBlock(String cellsPerBlock) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCellsPerBlock",
					new Object[] { cellsPerBlock });
		}
		if (cellsPerBlock != null) {
			_cellsPerBlock = cellsPerBlock;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCellsPerBlock");
		}
	}

	@Override
	public String getPaperSize() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPaperSize");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPaperSize", String
					.valueOf(_paperSize));
		}
		return _paperSize;
	}

	@Override
	public void setPaperSize(String paperSize) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPaperSize",
					new Object[] { paperSize });
		}
		// Null keeps the previous paper size, which is why an unresolved server paper size leaves
		// the init default in place.
		if (paperSize != null) {
			_paperSize = paperSize;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPaperSize");
		}
	}

	@Override
	public String getPaperOrientationOption() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPaperOrientationOption");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPaperOrientationOption", String
					.valueOf(_paperOrientationOption));
		}
		return _paperOrientationOption;
	}

	@Override
	public void setPaperOrientationOption(String paperOrientationOption) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPaperOrientationOption",
					new Object[] { paperOrientationOption });
		}
		if (paperOrientationOption != null) {
			_paperOrientationOption = paperOrientationOption;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPaperOrientationOption");
		}
	}

	@Override
	public String getHeaderLeftSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHeaderLeftSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHeaderLeftSection", String
					.valueOf(_headerLeftSection));
		}
		return _headerLeftSection;
	}

	@Override
	public void setHeaderLeftSection(String headerLeftSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHeaderLeftSection",
					new Object[] { headerLeftSection });
		}
		// Header and footer sections store an empty string for null instead of keeping the old
		// value, so a missing server property clears the section.
		if (headerLeftSection != null){
			_headerLeftSection = headerLeftSection;
		}else{
			_headerLeftSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHeaderLeftSection");
		}
	}

	@Override
	public String getHeaderCenterSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHeaderCenterSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHeaderCenterSection", String
					.valueOf(_headerCenterSection));
		}
		return _headerCenterSection;
	}

	@Override
	public void setHeaderCenterSection(String headerCenterSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHeaderCenterSection",
					new Object[] { headerCenterSection });
		}
		
		if (headerCenterSection != null){
			_headerCenterSection = headerCenterSection;
		}else{
			_headerCenterSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHeaderCenterSection");
		}
	}

	@Override
	public String getHeaderRightSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHeaderRightSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHeaderRightSection", String
					.valueOf(_headerRightSection));
		}
		return _headerRightSection;
	}

	@Override
	public void setHeaderRightSection(String headerRightSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHeaderRightSection",
					new Object[] { headerRightSection });
		}
		if (headerRightSection != null){
			_headerRightSection = headerRightSection;
		}else{
			_headerRightSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHeaderRightSection");
		}
	}

	@Override
	public String getFooterLeftSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFooterLeftSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFooterLeftSection", String
					.valueOf(_footerLeftSection));
		}
		return _footerLeftSection;
	}

	@Override
	public void setFooterLeftSection(String footerLeftSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFooterLeftSection",
					new Object[] { footerLeftSection });
		}
		if (footerLeftSection != null){
			_footerLeftSection = footerLeftSection;
		}else{
			_footerLeftSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFooterLeftSection");
		}
	}

	@Override
	public String getFooterCenterSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFooterCenterSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFooterCenterSection", String
					.valueOf(_footerCenterSection));
		}
		return _footerCenterSection;
	}

	@Override
	public void setFooterCenterSection(String footerCenterSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFooterCenterSection",
					new Object[] { footerCenterSection });
		}
		if (footerCenterSection != null){
			_footerCenterSection = footerCenterSection;
		}else{
			_footerCenterSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFooterCenterSection");
		}
	}

	@Override
	public String getFooterRightSection() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFooterRightSection");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFooterRightSection", String
					.valueOf(_footerRightSection));
		}
		return _footerRightSection;
	}

	@Override
	public void setFooterRightSection(String footerRightSection) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFooterRightSection",
					new Object[] { footerRightSection });
		}
		if (footerRightSection != null){
			_footerRightSection = footerRightSection;
		}else{
			_footerRightSection = "";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFooterRightSection");
		}
	}

	@Override
	public String getAdminHeaderFilePath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAdminHeaderFilePath");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAdminHeaderFilePath", String
					.valueOf(_adminHeaderFilePath));
		}
		return _adminHeaderFilePath;
	}

	@Override
	public void setAdminHeaderFilePath(String adminHeaderFilePath) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAdminHeaderFilePath",
					new Object[] { adminHeaderFilePath });
		}
		if (adminHeaderFilePath != null) {
			_adminHeaderFilePath = adminHeaderFilePath;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAdminHeaderFilePath");
		}
	}

	@Override
	public String getAdminFooterFilePath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAdminFooterFilePath");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAdminFooterFilePath", String
					.valueOf(_adminFooterFilePath));
		}
		return _adminFooterFilePath;
	}

	@Override
	public void setAdminFooterFilePath(String adminFooterFilePath) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAdminFooterFilePath",
					new Object[] { adminFooterFilePath });
		}
		if (adminFooterFilePath != null) {
			_adminFooterFilePath = adminFooterFilePath;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAdminFooterFilePath");
		}
	}

	@Override
	public String getMarginSizeLeft() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMarginSizeLeft");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMarginSizeLeft", String
					.valueOf(_marginSizeLeft));
		}
		return _marginSizeLeft;
	}

	@Override
	public void setMarginSizeLeft(String marginSizeLeft) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setMarginSizeLeft",
					new Object[] { marginSizeLeft });
		}
		// Margins are held as text in whatever form the caller supplies; request margins arrive
		// already converted and localized by initPrintProperties.
		if (marginSizeLeft != null) {
			_marginSizeLeft = marginSizeLeft;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setMarginSizeLeft");
		}
	}

	@Override
	public String getMarginSizeRight() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMarginSizeRight");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMarginSizeRight", String
					.valueOf(_marginSizeRight));
		}
		return _marginSizeRight;
	}

	@Override
	public void setMarginSizeRight(String marginSizeRight) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setMarginSizeRight",
					new Object[] { marginSizeRight });
		}
		if (marginSizeRight != null) {
			_marginSizeRight = marginSizeRight;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setMarginSizeRight");
		}
	}

	@Override
	public String getMarginSizeTop() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMarginSizeTop");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMarginSizeTop", String
					.valueOf(_marginSizeTop));
		}
		return _marginSizeTop;
	}

	@Override
	public void setMarginSizeTop(String marginSizeTop) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setMarginSizeTop",
					new Object[] { marginSizeTop });
		}
		if (marginSizeTop != null) {
			_marginSizeTop = marginSizeTop;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setMarginSizeTop");
		}
	}

	@Override
	public String getMarginSizeBottom() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMarginSizeBottom");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMarginSizeBottom", String
					.valueOf(_marginSizeBottom));
		}
		return _marginSizeBottom;
	}

	@Override
	public void setMarginSizeBottom(String marginSizeBottom) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setMarginSizeBottom",
					new Object[] { marginSizeBottom });
		}
		if (marginSizeBottom != null) {
			_marginSizeBottom = marginSizeBottom;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setMarginSizeBottom");
		}
	}

	@Override
	public String getHeaderSize() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHeaderSize");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHeaderSize", String
					.valueOf(_headerSize));
		}
		return _headerSize;
	}

	@Override
	public void setHeaderSize(String headerSize) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHeaderSize",
					new Object[] { headerSize });
		}
		if (headerSize != null) {
			_headerSize = headerSize;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHeaderSize");
		}
	}

	@Override
	public String getFooterSize() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFooterSize");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFooterSize", String
					.valueOf(_footerSize));
		}
		return _footerSize;
	}

	@Override
	public void setFooterSize(String footerSize) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFooterSize",
					new Object[] { footerSize });
		}
		if (footerSize != null) {
			_footerSize = footerSize;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFooterSize");
		}
	}

	@Override
	public String getScalingOption() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getScalingOption");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getScalingOption", String
					.valueOf(_scalingOption));
		}
		return _scalingOption;
	}

	@Override
	public void setScalingOption(String scalingOption) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setScalingOption",
					new Object[] { scalingOption });
		}
		if (scalingOption != null) {
			_scalingOption = scalingOption;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setScalingOption");
		}
	}

	@Override
	public String getShrinkFontPercentage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getShrinkFontPercentage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getShrinkFontPercentage", String
					.valueOf(_shrinkFontPercentage));
		}
		return _shrinkFontPercentage;
	}

	@Override
	public void setShrinkFontPercentage(String shrinkFontPercentage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setShrinkFontPercentage",
					new Object[] { shrinkFontPercentage });
		}
		if (shrinkFontPercentage != null) {
			_shrinkFontPercentage = shrinkFontPercentage;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setShrinkFontPercentage");
		}
	}

	@Override
	public String getStyleGrids() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStyleGrids");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStyleGrids", String
					.valueOf(_styleGrids));
		}
		return _styleGrids;
	}

	@Override
	public void setStyleGrids(String styleGrids) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setStyleGrids",
					new Object[] { styleGrids });
		}
		if (styleGrids != null) {
			_styleGrids = styleGrids;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setStyleGrids");
		}
	}

	@Override
	public String getStyleGraphs() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStyleGraphs");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStyleGraphs", String
					.valueOf(_styleGraphs));
		}
		return _styleGraphs;
	}

	@Override
	public void setStyleGraphs(String styleGraphs) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setStyleGraphs",
					new Object[] { styleGraphs });
		}
		if (styleGraphs != null) {
			_styleGraphs = styleGraphs;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setStyleGraphs");
		}
	}

	@Override
	public String getStylePagebyInfo() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStylePagebyInfo");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStylePagebyInfo", String
					.valueOf(_stylePagebyInfo));
		}
		return _stylePagebyInfo;
	}

	@Override
	public void setStylePagebyInfo(String stylePagebyInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setStylePagebyInfo",
					new Object[] { stylePagebyInfo });
		}
		if (stylePagebyInfo != null) {
			_stylePagebyInfo = stylePagebyInfo;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setStylePagebyInfo");
		}
	}

	@Override
	public String getStartRow() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getStartRow");
		}
		// Replaces an empty start row with "1" and stores it. Start rows are 1-based: from row 1
		// the row count left equals the total row count.
		if (_startRow.length() == 0) {
			_startRow = "1";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getStartRow", String
					.valueOf(_startRow));
		}
		return _startRow;
	}

	@Override
	public void setStartRow(String startRow) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setStartRow",
					new Object[] { startRow });
		}
		// Accepts any non-null text. initRowsToShowAndRowsPerBlock parses it after assigning the
		// block size, so non-integer text leaves rows to show equal to rows per block.
		if (startRow != null) {
			_startRow = startRow;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setStartRow");
		}
	}

	@Override
	public int getPrintSectionFlags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPrintSectionFlags");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPrintSectionFlags", String
					.valueOf(_printSectionFlags));
		}
		return _printSectionFlags;
	}

	@Override
	public void setPrintSectionFlags(int printSectionFlags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPrintSectionFlags",
					new Object[] { String.valueOf(printSectionFlags) });
		}
		// Integer flags are stored directly with no null case; this class itself reads them only
		// through the getter.
		_printSectionFlags = printSectionFlags;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPrintSectionFlags");
		}
	}

	@Override
	public String getPagebyOrdinal() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPagebyOrdinal");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPagebyOrdinal", String
					.valueOf(_pagebyOrdinal));
		}
		return _pagebyOrdinal;
	}

	@Override
	public void setPagebyOrdinal(String pagebyOrdinal) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPagebyOrdinal",
					new Object[] { String.valueOf(pagebyOrdinal) });
		}
		// Null is ignored and an empty string is accepted; initPrintProperties later replaces an
		// empty value with "1".
		if (pagebyOrdinal != null) {
			_pagebyOrdinal = pagebyOrdinal;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPagebyOrdinal");
		}
	}

	@Override
	public String getUserGraphWidth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getUserGraphWidth");
		}
		// An empty width falls back to "1" and is stored, the same lazy default that
		// getUserGraphHeight applies to the height.
		if (_userGraphWidth.length() == 0) {
			_userGraphWidth = "1";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getUserGraphWidth", String
					.valueOf(_userGraphWidth));
		}
		return _userGraphWidth;
	}

	@Override
	public void setUserGraphWidth(String userGraphWidth) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setUserGraphWidth",
					new Object[] { userGraphWidth });
		}
		if (userGraphWidth != null) {
			_userGraphWidth = userGraphWidth;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setUserGraphWidth");
		}
	}

	@Override
	public String getUserGraphHeight() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getUserGraphHeight");
		}
		if (_userGraphHeight.length() == 0) {
			_userGraphHeight = "1";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getUserGraphHeight", String
					.valueOf(_userGraphHeight));
		}
		return _userGraphHeight;
	}

	@Override
	public void setUserGraphHeight(String userGraphHeight) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setUserGraphHeight",
					new Object[] { userGraphHeight });
		}
		if (userGraphHeight != null) {
			_userGraphHeight = userGraphHeight;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setUserGraphHeight");
		}
	}

	@Override
	public String getGraphSize() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGraphSize");
		}
		// An empty value falls back to "2", unlike the "1" that init stores, so this fallback
		// applies only after a caller sets an empty string.
		if (_graphSize.length() == 0) {
			_graphSize = "2";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getGraphSize", String
					.valueOf(_graphSize));
		}
		return _graphSize;
	}

	@Override
	public void setGraphSize(String graphSize) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setGraphSize",
					new Object[] { graphSize });
		}
		if (graphSize != null) {
			_graphSize = graphSize;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setGraphSize");
		}
	}

	@Override
	public boolean getDisplayCoverPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayCoverPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayCoverPage", String
					.valueOf(_displayCoverPage));
		}
		return _displayCoverPage;
	}

	@Override
	public void setDisplayCoverPage(boolean displayCoverPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setDisplayCoverPage",
					new Object[] { String.valueOf(displayCoverPage) });
		}
		// Boolean settings have no null case and are stored directly.
		_displayCoverPage = displayCoverPage;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setDisplayCoverPage");
		}
	}

	@Override
	public boolean getExpandPageByFields() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExpandPageByFields");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExpandPageByFields", String
					.valueOf(_expandPageByFields));
		}
		return _expandPageByFields;
	}

	@Override
	public void setExpandPageByFields(boolean expandPageByFields) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setExpandPageByFields",
					new Object[] { String.valueOf(expandPageByFields) });
		}
		_expandPageByFields = expandPageByFields;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setExpandPageByFields");
		}
	}

	@Override
	public boolean getFitRowsToPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFitRowsToPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFitRowsToPage", String
					.valueOf(_fitRowsToPage));
		}
		return _fitRowsToPage;
	}

	@Override
	public void setFitRowsToPage(boolean fitRowsToPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFitRowsToPage",
					new Object[] { String.valueOf(fitRowsToPage) });
		}
		_fitRowsToPage = fitRowsToPage;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFitRowsToPage");
		}
	}

	@Override
	public boolean getFitColsToPage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFitColsToPage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFitColsToPage", String
					.valueOf(_fitColsToPage));
		}
		return _fitColsToPage;
	}

	@Override
	public void setFitColsToPage(boolean fitColsToPage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setFitColsToPage",
					new Object[] { String.valueOf(fitColsToPage) });
		}
		_fitColsToPage = fitColsToPage;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setFitColsToPage");
		}
	}

	@Override
	public boolean getDisplayPopupPrintDialog() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayPopupPrintDialog");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayPopupPrintDialog", String
					.valueOf(_displayPopupPrintDialog));
		}
		return _displayPopupPrintDialog;
	}

	@Override
	public void setDisplayPopupPrintDialog(boolean displayPopupPrintDialog) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setDisplayPopupPrintDialog",
					new Object[] { String.valueOf(displayPopupPrintDialog) });
		}
		_displayPopupPrintDialog = displayPopupPrintDialog;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setDisplayPopupPrintDialog");
		}
	}

	@Override
	public boolean getDisplayGridAndGraphSamePage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayGridAndGraphSamePage");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayGridAndGraphSamePage", String
					.valueOf(_displayGridAndGraphSamePage));
		}
		return _displayGridAndGraphSamePage;
	}


	@Override
	public void setDisplayGridAndGraphSamePage(boolean displayGridAndGraphSamePage) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setDisplayGridAndGraphSamePage",
					new Object[] { String.valueOf(displayGridAndGraphSamePage) });
		}
		_displayGridAndGraphSamePage = displayGridAndGraphSamePage;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setDisplayGridAndGraphSamePage");
		}
	}

	/**
	 * Creates a default subtree event handler for performing bean logic.
	 */
	protected WebEventHandler newDefaultEventHandler() {
		// Each call returns a new handler instance.
		return new PrintEventHandlerImpl();
	}

	/**
	 * The string settings start empty and are filled by init in the constructor; a few getters
	 * treat empty as unset and store a default on read.
	 */
	private String _gridRowsPerPage = "";

	private String _gridColsPerPage = "";

	/**
	 * Parsed as an integer when the block size is computed in mode 3, where it sets the minimum
	 * number of rows per block.
	 */
	private String _graphRowsPerPage = "";

	private String _graphColsPerPage = "";

	private String _graphsPerBlock = "";

	/**
	 * Integer text divided by the real column count to give the cell-based row limit.
	 */
	private String _cellsPerBlock = "";

	private String _paperSize = "";

	private String _paperOrientationOption = "";

	private String _headerLeftSection = "";

	private String _headerCenterSection = "";

	private String _headerRightSection = "";

	private String _footerLeftSection = "";

	private String _footerCenterSection = "";

	private String _footerRightSection = "";

	private String _adminHeaderFilePath = "";

	private String _adminFooterFilePath = "";

	private String _marginSizeLeft = "";

	private String _marginSizeRight = "";

	private String _marginSizeTop = "";

	private String _marginSizeBottom = "";

	private String _headerSize = "";

	private String _footerSize = "";

	private String _scalingOption = "";

	private String _shrinkFontPercentage = "";

	private String _styleGrids = "";

	private String _styleGraphs = "";

	private String _stylePagebyInfo = "";

	/**
	 * 1-based first row of the current block; reading it through getStartRow turns empty into "1".
	 */
	private String _startRow = "";

	/**
	 * Target page-by position as integer text; doCollectData compares it with the report's current
	 * position.
	 */
	private String _pagebyOrdinal = "";

	private int _printSectionFlags = 0;

	private String _userGraphWidth = "";

	private String _userGraphHeight = "";

	private String _graphSize = "";

	private boolean _displayCoverPage = false;

	private boolean _expandPageByFields = false;

	private boolean _fitRowsToPage = false;

	private boolean _fitColsToPage = false;

	private boolean _displayPopupPrintDialog = false;
	
	private boolean _displayGridAndGraphSamePage = false;

	/**
	 * Last position read from the report page info, returned again when a later read fails.
	 */
	private int _currentPagebyOrdinal = 0;

	/**
	 * Written only by initRowsToShowAndRowsPerBlock; after each complete run rows to show is at
	 * most rows per block.
	 */
	private int _rowsPerBlock = 0;

	private int _rowsToShow = 0;

	/**
	 * Cached result of getTotalRealCols, returned unchanged when the report data cannot be read.
	 */
	private int _totalRealCols = 0;

	/** The class name. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PrintBeanImpl";

}
