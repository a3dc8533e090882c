package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class provides the necessary functions for generating the display of a
 * {@link com.ralrerix.web.beans.ReportBean} in outline mode.
 * 
 */
public class ReportOutlineModeTransformImpl extends ReportGridTransformImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportOutlineModeTransformImpl";	//$NON-NLS-1$

	private String _imgOutlineExpand;
	private String _imgOutlineContract;
	private int _rowTitleCount = 0;
	private HashList _dupeSubtotalIDs = new HashList();

	private WebHeader _currentHeader = null;

	/**
	 * This parameter defines the image to be used for expanding a report in
	 * outline mode. Default: expand.gif
	 */
	protected FormalParameter imgOutlineExpand;

	/**
	 * This parameter defines the image to be used for collapsing a report that
	 * is in outline mode. Default: contract.gif
	 */
	protected FormalParameter imgOutlineContract;

	/**
	 * This parameter is used to state that when a report is opened in outline
	 * mode for the first time, it should be expanded to the deepest level or
	 * shown fully collapsed. Default: true, meaning that the report should be
	 * expanded to the deepest level when first opened.
	 * 
	 * @deprecated This parameter is not used anymore.
	 */
	@Deprecated
	protected FormalParameter outlineModeDefaultLevelMax;

	/**
	 * This parameter defines the HTML ID of the Outlie Levels table created in
	 * outline mode. Default: outlinemodeLevelTableID.
	 * 
	 * @deprecated This parameter is not used anymore.
	 */
	@Deprecated
	protected FormalParameter outlineModeLevelTableID;

	/**
	 * CSS class name for the table used to display the outline levels in
	 * outline mode. Default: outlinemode-level-table
	 * 
	 * @deprecated This parameter is deprecated. Please modify the
	 *             layout-xml instead to accomplish the formatting.
	 */
	@Deprecated
	protected FormalParameter cssOutlineModeLevelTable;

	/**
	 * CSS class name for each cell in the outline mode levels table. Default:
	 * outlinemode-level-cells
	 * 
	 * @deprecated This parameter is deprecated. Please modify the
	 *             layout-xml instead to accomplish the formatting.
	 */
	@Deprecated
	protected FormalParameter cssOutlineModeLevelCell;

	/**
	 * CSS class name for the expand image. Default: outlinemode-expand
	 * 
	 * @deprecated This parameter is deprecated. Please modify the
	 *             layout-xml instead to accomplish the formatting.
	 */
	@Deprecated
	protected FormalParameter cssOutlineModeExpandImage;

	/**
	 * CSS class name for the contract image. Default: outlinemode-contract
	 * 
	 * @deprecated This parameter is deprecated. Please modify the
	 *             layout-xml instead to accomplish the formatting.
	 */
	@Deprecated
	protected FormalParameter cssOutlineModeContractImage;

	/**
	 * This is a boolean property that controls whether duplicate sub-totals
	 * will be removed from the grid in outline mode. Default: true.
	 */
	protected FormalParameter outlineModeSupressDuplicateSubTotals;

	/**
	 * This is a boolean property that controls whether the expand and contract
	 * text displayed as part of the row headers in outline mode will also have
	 * images accompanying them. Default: false.
	 */
	protected FormalParameter useImagesForOutlineMode;

	/**
	 * This is the parameter that defines the outlineModeState
	 */
	protected FormalParameter outlineModeState;

	/**
	 * This is the parameter that defines the outline mode static state
	 * 
	 */
	protected FormalParameter staticOutlineMode;

	private Boolean _metricsOnRows = null;

	private List<WebHeader> _skippedAttrHeaders;

	public ReportOutlineModeTransformImpl() {
		super();

		imgOutlineExpand = addFormalParameter("imgOutlineExpand", //$NON-NLS-1$
				1, "expand.gif", //$NON-NLS-1$
				"This is the image name for expanding the Outline Mode grid data."); //$NON-NLS-1$
		setAnnotation(imgOutlineExpand, FormalParameterAnnotation.USABLE);

		imgOutlineContract = addFormalParameter("imgOutlineContract", //$NON-NLS-1$
				1, "contract.gif", //$NON-NLS-1$
				"This is the image name for collapsing the Outline Mode grid data."); //$NON-NLS-1$
		setAnnotation(imgOutlineContract, FormalParameterAnnotation.USABLE);

		outlineModeDefaultLevelMax = addFormalParameter("outlineModeDefaultLevelMax", //$NON-NLS-1$
				4, Boolean.TRUE,
				"If this value is set to true the default level at which any newly run report wil open for outline mode will be maximum expanded. If it is false, the default will be fully collapsed. This property will be used only if the report property denoting the outline mode level is not present."); //$NON-NLS-1$
		setDeprecated(outlineModeDefaultLevelMax, "This parameter is not used anymore.");//$NON-NLS-1$
		setAnnotation(outlineModeDefaultLevelMax, FormalParameterAnnotation.DEPRECATED);

		outlineModeLevelTableID = addFormalParameter("outlineModeLevelTableID", //$NON-NLS-1$
				1, "outlinemodeLevelTableID", //$NON-NLS-1$
				"This is the ID for the table used to show the outline mode levels at the top of the report."); //$NON-NLS-1$
		setDeprecated(outlineModeLevelTableID, "This parameter is not used anymore.");//$NON-NLS-1$
		setAnnotation(outlineModeLevelTableID, FormalParameterAnnotation.DEPRECATED);

		outlineModeSupressDuplicateSubTotals = addFormalParameter("outlineModeSupressDuplicateSubTotals", //$NON-NLS-1$
				4, Boolean.TRUE,
				"If this value is set to true we will supress the duplication of sub totals in outline mode except when the metrics are on the rows"); //$NON-NLS-1$
		setAnnotation(outlineModeSupressDuplicateSubTotals, FormalParameterAnnotation.USABLE);

		cssOutlineModeLevelTable = addFormalParameter("cssOutlineModeLevelTable", //$NON-NLS-1$
				1, "outlinemode-level-table", //$NON-NLS-1$
				"This is the css name for the table used to show the outline mode levels at the top of the report."); //$NON-NLS-1$
		setDeprecated(cssOutlineModeLevelTable, "css formatting should now be applied through the layout-xml"); //$NON-NLS-1$
		setAnnotation(cssOutlineModeLevelTable, FormalParameterAnnotation.DEPRECATED);

		cssOutlineModeLevelCell = addFormalParameter("cssOutlineModeLevelCell", //$NON-NLS-1$
				1, "outlinemode-level-cells", //$NON-NLS-1$
				"This is the css name for the cells used to show the outline mode levels at the top of the report."); //$NON-NLS-1$
		setDeprecated(cssOutlineModeLevelCell, "css formatting should now be applied through the layout-xml"); //$NON-NLS-1$
		setAnnotation(cssOutlineModeLevelCell, FormalParameterAnnotation.DEPRECATED);

		cssOutlineModeExpandImage = addFormalParameter("cssOutlineModeExpandImage", //$NON-NLS-1$
				1, "outlinemode-expand", //$NON-NLS-1$
				"This is the css name for the expand image used in the outline mode grid display."); //$NON-NLS-1$
		setDeprecated(cssOutlineModeExpandImage, "css formatting should now be applied through the layout-xml"); //$NON-NLS-1$
		setAnnotation(cssOutlineModeExpandImage, FormalParameterAnnotation.DEPRECATED);

		cssOutlineModeContractImage = addFormalParameter("cssOutlineModeContractImage", //$NON-NLS-1$
				1, "outlinemode-contract", //$NON-NLS-1$
				"This is the css name for the contract image used in the outline mode grid display."); //$NON-NLS-1$
		setDeprecated(cssOutlineModeContractImage, "css formatting should now be applied through the layout-xml"); //$NON-NLS-1$
		setAnnotation(cssOutlineModeContractImage, FormalParameterAnnotation.DEPRECATED);

		useImagesForOutlineMode = addFormalParameter("useImagesForOutlineMode", //$NON-NLS-1$
				4, Boolean.FALSE,
				"If this is set to true we will use the contract and expand images to denote outline mode, if set to false we will use text to display those states."); //$NON-NLS-1$
		setAnnotation(useImagesForOutlineMode, FormalParameterAnnotation.USABLE);

		outlineModeState = addFormalParameter("outlineModeState", //$NON-NLS-1$
				1, "", //$NON-NLS-1$
				"This is an XML representation of the outline mode expansion state."); //$NON-NLS-1$
		setAnnotation(outlineModeState, FormalParameterAnnotation.USABLE);

		staticOutlineMode = addFormalParameter("staticOutlineMode", //$NON-NLS-1$
				4, Boolean.FALSE,
				"In static outline mode we will not execute or render any of the Javascript associated with outline mode."); //$NON-NLS-1$
		setAnnotation(staticOutlineMode, FormalParameterAnnotation.USABLE);

		setAnnotation(uniqueReportId, FormalParameterAnnotation.USABLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralrerix.web.transform.FormalParameterInterface#getDescription
	 * ()
	 */
	@Override
	public String getDescription() {
		return "This transform generates the grid visualization of the data returned by a Report in outline mode."; //$NON-NLS-1$
	}

	/**
	 * Turns off the suppression of duplicate sub-totals when the metrics are
	 * on the rows.
	 */
	@Override
	public void initializeProperties() {
		super.initializeProperties();
		if (isMetricsOnRows()) {
			outlineModeSupressDuplicateSubTotals.setValue(Boolean.FALSE);
		}
	}

	/**
	 * This method is used to initialize the expand and contract images.
	 */
	@Override
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages"); //$NON-NLS-1$
		}

		// get resources folder
		super.initializeImages();
		String resourcesRoot = getResourcesFolder("Image"); //$NON-NLS-1$

		// contract and expand image paths
		_imgOutlineExpand = resourcesRoot + this.imgOutlineExpand.getValue();
		_imgOutlineContract = resourcesRoot + this.imgOutlineContract.getValue();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages"); //$NON-NLS-1$
		}
	}

	/**
	 * This method is used to render the data for the grid.
	 * 
	 * @param output
	 *            MarkupOutput object in which the HJTML should get written
	 * @param showMetrics
	 *            a boolean stating if metrics should be displayed
	 */
	@Override
	public void renderGridData(MarkupOutput output, boolean showMetrics) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGridData", output); //$NON-NLS-1$
		}
		try {
			WebGridRows rows = getGridData().getWebReportGrid().getGridRows();

			// if showEmptyAxis property is true & data set size is 0, only
			// render columns header
			if (showEmptyAxis() && rows.size() == 0) {
				renderEmptyGridRows(output);
			}
			else {
				// render grid data for all other cases
				renderGridRows(output, showMetrics, rows);
			}
		}
		catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridData", "EXCEPTION", wbe); //$NON-NLS-1$ //$NON-NLS-2$
			displayError(output, CLASS_NAME, "renderData", wbe); //$NON-NLS-1$
		}
		catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridData", "EXCEPTION", woe); //$NON-NLS-1$ //$NON-NLS-2$
			displayError(output, CLASS_NAME, "renderData", woe); //$NON-NLS-1$
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGridData"); //$NON-NLS-1$
		}
	}

	/**
	 * Walks every grid row and, for rows with headers, emits one output row per depth from the
	 * first header's depth up to the deepest header. rowCount counts emitted rows starting from
	 * getDataStartRow, not data rows.
	 */
	private void renderGridRows(MarkupOutput output, boolean showMetrics, WebGridRows rows) throws WebObjectsException,
			WebBeanException {

		int startNumber = getDataStartRow();
		int rowCount = startNumber;
		boolean isEmptyGridFlag = showEmptyAxis() && !(getViewBean().getViewInstance().getTemplate().hasMetrics());
		boolean dropZoneMetricValueFlag = false;
		final boolean isEnterpriseBuild = isFeatureAvailable("check-show-subtotals");
		for (int rowsIndex = 0; rowsIndex < rows.size(); rowsIndex++) {
			WebRow row = rows.get(rowsIndex);

			WebHeaders headerElements = row.getHeaderElements();

			// Rows without any row headers
			if (headerElements.isEmpty()) {
				rowCount = renderEmptyRow(output, showMetrics, rowCount, row);
			}
			else {
				int startDepth = headerElements.get(0).getDepth();
				int maxDepth = getMaxDepth(headerElements);
				for (int depth = startDepth; depth <= maxDepth; depth++) {
					WebHeader webHeader = getHeaderByDepth(headerElements, depth);

					// used by the parent classes
					_currentHeader = webHeader;

					// Skipped empty attribute levels emit no row but are recorded, so descendants
					// can report the nearest shown ancestor level through the "plv" attribute.
					if (skipEmptyAttrNode(headerElements, depth)) {
						addSkippedAttrHeaders(headerElements, depth);
						// Even when the node is skipped, getSubtotalRow is still called for its
						// side effect of recording subtotal element IDs, so duplicates below the
						// skipped level are suppressed later.
						if (isEnterpriseBuild) {
							// records the duplicate sub-totals below the skipped node
							getSubtotalRow(webHeader, rowsIndex);
						}
					}
					else if (isEnterpriseBuild) {
						// A subtotal whose element ID was already recorded, or whose display name
						// is empty, produces no row at all; continue moves on to the next depth
						// without calling onRowStart or onRowEnd.
						if (skipDuplicateSubtotal(webHeader)) {
							continue;
						}
						onRowStart(row, output);
						rowCount++;

						WebRow subtotalRow = getSubtotalRow(webHeader, rowsIndex);

						renderRowHeader(output, rowCount, headerElements, webHeader, subtotalRow);

						if (showMetrics) {
							if (isEmptyGridFlag) {
								dropZoneMetricValueFlag = renderDropZoneMetricValue(output, rows, dropZoneMetricValueFlag, row);
							}
							else if (isSubtotal(webHeader) && hasMoreSubTotalsOnTheSameRow(headerElements, depth)) {
								renderEmptyMetricValues(output, row);
							}
							else if (((isSubtotal(webHeader)) && !isMetricsOnRows()) || isLastRowHeader(webHeader, headerElements)) {
								renderMetricValues(output, getReportBean(), (subtotalRow != null) ? subtotalRow : row);
							}
							else {
								if (subtotalRow != null) {
									renderMetricValues(output, getReportBean(), subtotalRow);
								}
								else {
									renderEmptyMetricValues(output, row);
								}
							}
						}
						onRowEnd(row, output);
					}
					else if (webHeader.isTotal() && StringUtils.isEmpty(webHeader.getDisplayName())) {
						// ignore empty total headers
					}
					else {
						onRowStart(row, output);
						rowCount++;

						renderRowHeader(output, rowCount, headerElements, webHeader, null);

						if (showMetrics) {
							if (isEmptyGridFlag) {
								dropZoneMetricValueFlag = renderDropZoneMetricValue(output, rows, dropZoneMetricValueFlag, row);
							}
							else if (((isSubtotal(webHeader)) && (webHeader.getMergedChild() != null) && !isMetricsOnRows()) || isLastRowHeader(webHeader, headerElements)) {
								WebRow lastMergedChild = getLastMergedChild(webHeader);
								renderMetricValues(output, getReportBean(), (lastMergedChild != null) ? lastMergedChild : row);
							}
							else {
								renderEmptyMetricValues(output, row);
							}
						}

						onRowEnd(row, output);
					}
				}
			}
		}
	}

	/**
	 * Returns true if any depth deeper than currentDepth holds a header that skipDuplicateSubtotal
	 * would not skip. Ordinary attribute headers count as well, since skipDuplicateSubtotal is
	 * false for non-subtotals.
	 */
	private boolean hasMoreSubTotalsOnTheSameRow(WebHeaders headers, int currentDepth) {
		boolean moreSubTotals = false;
		int maxDepth = getMaxDepth(headers);
		for (int depth = currentDepth + 1; depth <= maxDepth; depth++) {
			WebHeader header = getHeaderByDepth(headers, depth);
			if (!skipDuplicateSubtotal(header)) {
				moreSubTotals = true;
			}
		}
		return moreSubTotals;
	}

	/**
	 * Follows the merged-child chain to its end and returns the grid row of the final child.
	 * Returns null when the header has no merged child.
	 */
	private WebRow getLastMergedChild(WebHeader webHeader) {
		WebHeader mergedChild = webHeader.getMergedChild();
		WebRow mergedChildRow = null;
		while (mergedChild != null) {
			if (mergedChild.getMergedChild() == null) {
				mergedChildRow = mergedChild.getContainer().getGridRow();
			}
			mergedChild = mergedChild.getMergedChild();
		}
		return mergedChildRow;
	}

	/**
	 * Emits depth-1 empty leading cells, styled like the real header, to indent the level. For
	 * example, a header at depth 3 gets two blank cells before its text cell.
	 */
	private void renderRowHeader(MarkupOutput output, int rowCount, WebHeaders headerElements, WebHeader webHeader, WebRow subtotalRow) {
		if (showRowHeaders()) {
			String style = newRowHeader(webHeader).getStyle();

			if (webHeader != null) {
				for (int headerCount = 0; headerCount < webHeader.getDepth() - 1; headerCount++) {
					ReportGridCellRowHeader emptyRowHeaderCell = newRowHeader();
					emptyRowHeaderCell.setStyle(style);
					onRowHeader(emptyRowHeaderCell, output);
				}
			}

			ReportGridCellRowHeader rowHeaderCell = newRowHeader(webHeader);
			String headerText = getHeaderText(webHeader, headerElements);
			rowHeaderCell.setText(headerText);
			rowHeaderCell.setOutlinemodeRowCount(rowCount);
			// A subtotal name is attached only when the subtotal comes from a different grid row
			// than the current one, and total type -10 is excluded.
			if (subtotalRow != null && headerElements != null && subtotalRow != headerElements.getGridRow()) {
				WebHeader subtotalHeader = getSubtotal(subtotalRow);
				if (subtotalHeader != null && subtotalHeader.getTotalType() != -10) {
					rowHeaderCell.setOutlinemodeSubTotalName(subtotalHeader.getDisplayName());
				}
			}

			// Wrapping is disabled only while this cell renders and is then re-enabled, because
			// the cell object's state may be reused.
			rowHeaderCell.setOutlinemodeWrapHeaderText(false);
			onRowHeader(rowHeaderCell, output);
			rowHeaderCell.setOutlinemodeWrapHeaderText(true);

		}
	}

	/**
	 * In the empty-grid drop-zone case, one metric cell spans every row and column. The returned
	 * flag ensures it is emitted only once per render.
	 */
	private boolean renderDropZoneMetricValue(MarkupOutput output, WebGridRows rows, boolean dropZoneMetricValueFlag, WebRow row) {
		if (!dropZoneMetricValueFlag) {
			ReportGridCellMetricValue metricCell = newEmptyMetricValue();
			metricCell.setRowSpan(rows.size());
			metricCell.setColSpan(row.size());
			onMetricValue(metricCell, output);
			dropZoneMetricValueFlag = true;
		}
		return dropZoneMetricValueFlag;
	}

	/**
	 * Row without headers: the empty row-header cell is rendered only on the first data row.
	 * Returns the incremented row count.
	 */
	private int renderEmptyRow(MarkupOutput output, boolean showMetrics, int rowCount, WebRow row) {
		onRowStart(row, output);
		if (rowCount == getDataStartRow()) {
			checkAndRenderEmptyRowHeader(output);
		}

		checkAndRenderExtraColumn(output);

		rowCount++;

		if (showMetrics) {
			renderMetricValues(output, getReportBean(), row);
		}

		onRowEnd(row, output);
		return rowCount;
	}

	protected boolean isSubtotal(WebHeader header) {
		return ReportTransformHelper.isTotal(header);
	}

	private void renderEmptyMetricValues(MarkupOutput output, WebRow row) {
		for (int cellCount = 0; cellCount < row.size(); cellCount++) {
			ReportGridCellMetricValue newMetricValue = newMetricValue();
			newMetricValue.setStyle(row.get(cellCount).getCssClass());
			onMetricValue(newMetricValue, output);
		}
	}

	@Override
	protected void renderJavascript(MarkupOutput output) {
		generateJavaScriptForOutlineMode(output, getReportBean());
		super.renderJavascript(output);
	}

	/**
	 * This is a helper method that one can call as part of rendering the top
	 * level JavaScript for a transform on the page. It generates the necessary
	 * JavaScript to support JavaScript interactive outline mode.
	 * 
	 * @param output
	 *            {@link MarkupOutput} handle
	 * @param bean
	 *            {@link ReportBean}
	 */
	@Deprecated
	protected void generateJavaScriptForOutlineMode(MarkupOutput output, ReportBean bean) {

		// check for view mode and browser type, add javascript only if we're in
		// interactive mode
		if (isFeatureAvailable("rw-interactive-view-mode-eplus") && isDhtml() && !isCalledFromPrinting()) //$NON-NLS-1$

		{
			// Static outline mode only flags the client side and loads none of the interactive
			// outline script.
			if (!isTrue(staticOutlineMode)) {

				int startRow = 0, endRow = 0;

				boolean isLockHeader = (isFeatureAvailable("check-lock-row-headers") || isFeatureAvailable("check-lock-column-headers")) ? true : false;

				addDynamicScriptFile("outlineModeImpl.js", "mstrOutlineModeImplScript");

				// flag the page as being in outline mode
				StringBuilder js = new StringBuilder();
				js.append("ralrerix.IN_OUTLINE_MODE = true;");
				ClientSideHelper.addInlineScript(output, getAppContext(), js);

				try {
					if (getViewBean().getParent() instanceof ReportBean) {
						startRow = bean.getReportData().getResultWindow().getGridStartRow();

						// The end row is inclusive. For example, start 1 with max rows 50 gives
						// end row 50. Both stay 0 if the view's parent is not a ReportBean or the
						// lookup fails.
						endRow = startRow + bean.getReportData().getResultWindow().getGridMaxRows() - 1;
					}
				}
				catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "generateJavaScriptForOutlineMode", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Pass start row, end row, default outline mode expansion level
				// and the other outline mode settings to the JS implementation.
				JsonGenerator bonePropertiesGenerator = getClientSideHelper().getBonePropertiesGenerator();
				bonePropertiesGenerator.setProperty("outlineModeStartRow", String.valueOf(startRow)); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeEndRow", String.valueOf(endRow)); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeExpandImage", _imgOutlineExpand); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeContractImage", _imgOutlineContract); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeLevel", String.valueOf(ViewBeanTransformHelper.getDefaultOutlineModeExpansionLevel(getViewBean()))); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeWithLockHeader", isLockHeader); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("outlineModeMaxLevels", String.valueOf(ViewBeanTransformHelper.getOutlineModeMaxLevels(getViewBean()))); //$NON-NLS-1$
				bonePropertiesGenerator.setProperty("isOutlineMode", true);

			}
			else {
				getClientSideHelper().getBonePropertiesGenerator().setProperty("isStaticOutlineMode", true);

			}
		}
	} // end generateJavaScriptForOutlineMode

	@Override
	public void renderRowTitle(MarkupOutput output, @SuppressWarnings("unused") ReportBean bean, WebTitle title) {
		try {
			int unitType = title.getWebTemplateUnit().getUnitType();
			int gridSubTitles = title.getGridSubTitles().size();
			boolean addGridTitleHeaders = false;

			// one title cell for each subtitle
			if (unitType == 2) {
				for (int i = 0; i < gridSubTitles; i++) {
					ReportGridCellRowTitle rowTitleCell = newRowTitle(title, i);
					onRowTitle(rowTitleCell, output);
				}
			}
			else {
				if (isFeatureAvailable("check-grid-titles-overlap") //$NON-NLS-1$
						&& getGridData().getWebReportGrid().getColumnTitles().size() > 0) {
					addGridTitleHeaders = true;
				}
				ReportGridCellRowTitle rowTitleCell = newRowTitle(title);

				if (showSubtitle(gridSubTitles)) {

					StringBuffer titleText = new StringBuffer();
					for (int i = 0; i < gridSubTitles; i++) {
						WebSubTitle subTitle = title.getGridSubTitles().get(i);
						if (i > 0) {
							titleText.append(", "); //$NON-NLS-1$
						}

						try {
							if (showSubTitleOnly(i)) {
								titleText.append(subTitle.getName());
							}
							else {
								titleText.append(title.getWebTemplateUnit().getAlias() + " " + subTitle.getName()); //$NON-NLS-1$
							}
						}
						catch (WebObjectsException e) {
							titleText.append(subTitle.getName());
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderRowTitle", "Unable to get the template unit corresponding to the title : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					rowTitleCell.setText(titleText.toString());
				}

				rowTitleCell.setColSpan(1);
				if (title.isLast() && addGridTitleHeaders) {
					lastRowTitle = rowTitleCell;
				}
				else if (unitType == 4 && title.getSpan() > 1) {
					renderCustomGroups(output, rowTitleCell, getColTitleSpan());
				}
				else {
					onRowTitle(rowTitleCell, output);
				}

			}
		}
		catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowTitle", woe.getLocalizedMessage()); //$NON-NLS-1$
		}
		catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowTitle", wbe.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Renders the outline mode levels of the report by delegating to a
	 * {@link ReportToolbarTransform}.
	 * 
	 * @param output
	 *            {@link MarkupOutput} handle
	 * @param bean
	 *            {@link ReportBean} handle
	 * @deprecated See {@link ReportToolbarTransform}
	 */
	@Deprecated
	public void renderOutlineModeLevels(MarkupOutput output, @SuppressWarnings("unused") ReportBean bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOutlineModeLevels", new Object[] { output, bean }); //$NON-NLS-1$
		}

		ReportToolbarTransform transform = new ReportToolbarTransform();
		transform.initializeTransform(getReportBean());
		transform.renderOutlineModeLevels(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOutlineModeLevels"); //$NON-NLS-1$
		}
	}

	/**
	 * Lazily computed and cached for the transform's life. A title of type 3 among the row titles
	 * means metrics are on rows. On error the cached value stays false.
	 */
	private boolean isMetricsOnRows() {
		if (_metricsOnRows == null) {
			_metricsOnRows = Boolean.FALSE;
			try {
				WebGridTitles rowTitles = getGridData().getWebReportGrid().getRowTitles();
				for (int count = 0; count < rowTitles.size(); count++) {
					WebTitle title = rowTitles.get(count);
					if (title.getType() == 3) {
						_metricsOnRows = Boolean.TRUE;
						break;
					}
				}
			}
			catch (WebBeanException eb) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isMetricsOnRows", "EXCEPTION", eb);//$NON-NLS-1$//$NON-NLS-2$
			}
			catch (WebObjectsException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isMetricsOnRows", "EXCEPTION", ex);//$NON-NLS-1$//$NON-NLS-2$
			}
		}
		return _metricsOnRows;
	}

	/**
	 * The first data row equals the number of column header rows, or 1 when there are none or the
	 * lookup fails.
	 */
	private int getDataStartRow() {
		int dataStartRow = 1;
		try {
			WebGridHeaders columnHeaders = getGridData().getWebReportGrid().getColumnHeaders();
			if (columnHeaders.size() > 0) {
				dataStartRow = columnHeaders.size();
			}
		}
		catch (WebBeanException wbe) {
			// Do Nothing. Just return default start row value
		}
		catch (WebObjectsException woe) {
			// Do Nothing. Just return default start row value
		}

		return dataStartRow;
	}

	/**
	 * This returns the start row for the result set which is being rendered as
	 * part of the current grid display in outline mode. It returns 0 if there
	 * is no result window defined for the current report or the result window
	 * has a start row value of 0
	 * 
	 * @return An int having the value of result set start row
	 */
	protected int getResultSetStartRow() {
		int nodeStartRow = 0;
		try {
			if (getViewBean().getViewInstance() instanceof WebReportInstance) {
				WebReportInstance instance = (WebReportInstance) getViewBean().getViewInstance();
				nodeStartRow = instance.getResultWindow().getGridStartRow();
			}
		}
		catch (WebBeanException wbe) {
			// Do Nothing
		}
		return nodeStartRow;
	}

	private int getMaxDepth(WebHeaders headers) {
		int maxDepth = 0;
		for (int index = 0; index < headers.size(); index++) {
			if (headers.get(index).getDepth() > maxDepth) {
				maxDepth = headers.get(index).getDepth();
			}

		}
		return maxDepth;
	}

	@Nonnull
	private WebHeader getHeaderByDepth(WebHeaders headers, int depth) {
		for (int index = 0; index < headers.size(); index++) {
			if (headers.get(index).getDepth() == depth) {
				return headers.get(index);
			}

		}

		@SuppressWarnings("null")
		@Nonnull
		WebHeader ret = null;
		return ret;
	}

	/**
	 * Joins, with single spaces, the content of every header at exactly the given depth. Scanning
	 * stops at the first header deeper than that depth, so the order of headerElements matters.
	 */
	private String getHeaderText(WebHeader webHeader, WebHeaders headerElements) {
		StringBuffer headerText = new StringBuffer();
		if (webHeader != null && headerElements != null) {
			int currentDepth = webHeader.getDepth();
			for (int index = 0; index < headerElements.size(); index++) {
				if (headerElements.get(index).getDepth() <= currentDepth) {
					if (headerElements.get(index).getDepth() == currentDepth) {
						ReportGridCellRowHeader rowHeaderCell = newRowHeader(headerElements.get(index));
						if (headerText.length() > 0) {
							headerText.append(" "); //$NON-NLS-1$
						}
						headerText.append(rowHeaderCell.getHeaderContent(headerElements.get(index)));
					}
				}
				else {
					break;
				}
			}
			return headerText.toString();

		}
		else {
			return "";
		}
	}

	/**
	 * True if any header at the given depth, found before the first deeper header, is marked last.
	 */
	private boolean isLastRowHeader(WebHeader webHeader, WebHeaders headerElements) {
		boolean isLastHeader = false;
		if (webHeader != null && headerElements != null) {
			int currentDepth = webHeader.getDepth();
			for (int index = 0; index < headerElements.size(); index++) {
				if (headerElements.get(index).getDepth() <= currentDepth) {
					if (headerElements.get(index).getDepth() == currentDepth) {
						isLastHeader = headerElements.get(index).isLast();
						if (isLastHeader) {
							break;
						}
					}
				}
				else {
					break;
				}
			}
			return isLastHeader;
		}
		else {
			return false;
		}
	}

	/**
	 * Scans forward from rowsIndex for the first header one level below webHeader that is a
	 * subtotal, stopping at a shallower header in a later row or at a row without headers. As a
	 * side effect, it records that subtotal's element ID for suppression when webHeader is not
	 * itself a subtotal and suppression is on. Returns the subtotal's row, or the row of its last
	 * merged child.
	 */
	private WebRow getSubtotalRow(WebHeader webHeader, int rowsIndex) throws WebBeanException, WebObjectsException {

		WebRow subtotalRow = null;
		int currentDepth = webHeader.getDepth();
		boolean found = false;
		WebGridRows rows = getGridData().getWebReportGrid().getGridRows();
		for (int index = rowsIndex; index < rows.size(); index++) {
			WebRow row = rows.get(index);
			WebHeaders headers = row.getHeaderElements();
			if (headers.isEmpty()) {
				break;
			}
			for (int subIndex = 0; subIndex < headers.size(); subIndex++) {
				WebHeader header = headers.get(subIndex);
				if (header.getDepth() < currentDepth + 1 && index > rowsIndex) {
					found = true;
					break;
				}
				else if (header.getDepth() == currentDepth + 1) {
					if (isSubtotal(header)) {
						if (!isSubtotal(webHeader)) {
							if (isTrue(outlineModeSupressDuplicateSubTotals)) {
								if (!_dupeSubtotalIDs.containsKey(header.getWebElement().getElementID())) {
									_dupeSubtotalIDs.add(header.getWebElement().getElementID(), "");
								}
							}
						}
						if (header.getMergedChild() == null) {
							subtotalRow = row;
						}
						else {
							subtotalRow = getLastMergedChild(header);
						}
						found = true;
						break;
					}
				}
			}
			if (found == true) {
				break;
			}
		}
		return subtotalRow;
	}

	private WebHeader getSubtotal(WebRow row) {
		WebHeaders headers = row.getHeaderElements();
		for (int i = 0; i < headers.size(); i++) {
			WebHeader header = headers.get(i);
			if (isSubtotal(header)) {
				return header;
			}
		}

		return null;
	}

	/**
	 * Only subtotals are ever skipped: either those already recorded in _dupeSubtotalIDs or those
	 * with an empty display name.
	 */
	private boolean skipDuplicateSubtotal(WebHeader webHeader) {
		boolean skipDuplicateSubtotal = false;
		if (webHeader != null) {
			if (isSubtotal(webHeader)) {
				if (_dupeSubtotalIDs.containsKey(webHeader.getWebElement().getElementID())) {
					skipDuplicateSubtotal = true;
				}
				else if ("".equals(webHeader.getDisplayName())) {
					skipDuplicateSubtotal = true;
				}
			}
		}
		return skipDuplicateSubtotal;
	}

	/**
	 * True only if every header at this depth is of type 2 with an empty element display name and
	 * the hideEmptyNodesInOutlineMode preference is "1". It is also true when no header has this
	 * depth.
	 */
	private boolean skipEmptyAttrNode(WebHeaders headers, int depth) {
		boolean result = true;
		for (int i = 0; i < headers.size(); i++) {
			WebHeader header = headers.get(i);
			if (header.getDepth() == depth) {
				result = result && header.getHeaderType() == 2
						&& "1".equalsIgnoreCase(getPreferenceValue("hideEmptyNodesInOutlineMode")) //$NON-NLS-1$ //$NON-NLS-2$
						&& StringUtils.isEmpty(header.getWebElement().getDisplayName());
			}
		}

		return result;
	}

	protected WebHeader getCurrentHeader() {
		return _currentHeader;
	}

	protected void addApplicableAttributesRow(WebRow row, @SuppressWarnings("rawtypes") Map map) {
		WebHeader currentHeader = getCurrentHeader();
		map.put("level", String.valueOf(currentHeader.getDepth()));
		// The ordinal is one-based and is offset by the result window start. For example, start
		// 100 and ordinal 1 give "o" = 100.
		map.put("o", String.valueOf(getResultSetStartRow() + row.getOrdinal() - 1));

		if (currentHeader.getHeaderType() == 2) {
			if (currentHeader.getParent() != null && getSkippedAttrHeaders().contains(currentHeader.getParent())) {
				map.put("plv", String.valueOf(getEffectiveParentDepth(currentHeader.getParent())));
			}
		}
	}

	private List<WebHeader> getSkippedAttrHeaders() {
		if (_skippedAttrHeaders == null) {
			_skippedAttrHeaders = new ArrayList<WebHeader>();
		}
		return _skippedAttrHeaders;
	}

	private void addSkippedAttrHeaders(WebHeaders headers, int depth) {
		for (int index = 0; index < headers.size(); index++) {
			if (headers.get(index).getDepth() <= depth) {
				if (headers.get(index).getDepth() == depth) {
					getSkippedAttrHeaders().add(headers.get(index));
				}
			}
			else {
				break;
			}
		}
	}

	/**
	 * Climbs parents past skipped headers. Returns 0 when every ancestor was skipped.
	 */
	private int getEffectiveParentDepth(WebHeader parent) {
		WebHeader aHeader = parent;
		while (aHeader != null && getSkippedAttrHeaders().contains(aHeader)) {
			aHeader = aHeader.getParent();
		}

		if (aHeader == null) {
			return 0;
		}
		else {
			return aHeader.getDepth();
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected Map getAttributesRow(WebRow row) {
		Map map = super.getAttributesRow(row);
		if (getCurrentHeader() != null) {
			addApplicableAttributesRow(row, map);
		}
		return map;
	}

	@Override
	public ReportGridCellRowHeader newRowHeader(WebHeader webHeader) {
		ReportGridCellRowHeader rowHdr = super.newRowHeader(webHeader);
		rowHdr.setShowOutlinemodeImage(true);

		try {
			WebReportGrid reportGrid = getGridData().getWebReportGrid();
			int colTitleCount = reportGrid.getColumnTitles().size();

			int colSpan = calculateColSpan(reportGrid, webHeader);
			// Correct colspan if the column titles are displayed
			WebGridTitles rowTitles = reportGrid.getRowTitles();
			// The last row title being of type 2 marks the control bar as rendered, which disables
			// the title-overlap adjustment.
			boolean controlBarRendered = (rowTitles.size() > 0 && rowTitles.get(rowTitles.size() - 1).getType() == 2);

			// Check for title overlap
			boolean overLap = isFeatureAvailable("check-grid-titles-overlap") && !controlBarRendered && colTitleCount > 0; //$NON-NLS-1$
			// The row header spans the remaining title columns plus one, or plus two when column
			// titles exist without overlap. For example, with 4 title columns and depth 1 that
			// gives 3 + 1 = 4.
			if (colTitleCount > 0 && !overLap) {
				colSpan += 2;
			}
			else {
				++colSpan;
			}

			rowHdr.setColSpan(colSpan);
			rowHdr.setRowSpan(1);
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "newRowHeader", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (WebBeanException eb) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "newRowHeader", "EXCEPTION", eb); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return rowHdr;
	}

	private int calculateColSpan(WebReportGrid reportGrid, WebHeader webHeader) {

		int numRowTitles = getRowTitleHeaderCount(reportGrid);

		// For outline mode, colSpan depends on the depth of the header
		return numRowTitles - webHeader.getDepth();
	}

	/**
	 * Titles of type 2 or 4 count their header count, and others count 1. The cached value is
	 * computed once, and a true total of 0 is recomputed on every call.
	 */
	private int getRowTitleHeaderCount(WebReportGrid reportGrid) {
		// computed once and cached
		if (_rowTitleCount == 0) {
			WebGridTitles rowTitles = reportGrid.getRowTitles();
			for (int i = 0; i < rowTitles.size(); i++) {
				WebTitle webTitle = rowTitles.get(i);
				if (webTitle != null
						&& (webTitle.getType() == 2 || webTitle.getType() == 4)) {
					_rowTitleCount += rowTitles.get(i).getHeaderCount();
				}
				else {
					_rowTitleCount += 1;
				}
			}
		}
		return _rowTitleCount;
	}

	@Override
	public ReportGridCellRowTitle newRowTitle(WebTitle title, WebSubTitle subTitle, int index) {
		ReportGridCellRowTitle rowTitle = super.newRowTitle(title, subTitle, index);

		if (title.getType() == 2) {
			rowTitle.setColSpan(1);
		}

		return rowTitle;
	}

	@Override
	public ReportGridCellRowTitle newRowTitle(WebTitle title, int subtitleIndex) {

		return newRowTitle(title, title.getGridSubTitles().get(subtitleIndex), subtitleIndex);

	}

	@Override
	protected void updateDynamicScriptFileInformation() {
		super.updateDynamicScriptFileInformation();
		if (!isRWBean()) {
			addDynamicScriptClass("mstrOutlineModeImpl");
		}
	}
}
