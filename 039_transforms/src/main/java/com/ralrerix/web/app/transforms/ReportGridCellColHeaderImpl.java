/*
 * Builds a column-header cell of a report grid: it sets the cell's style, spans, text, description
 * and drill path from a header or template metric, then produces its sort, pivot, drill and filter
 * controls and its drag-and-drop attributes. The header-based init paths run initCell and then
 * initHeaderInformation, and most later methods read the stored header back through getWebHeader.
 * Pivot buttons come from per-type PivotButtonInfo objects cached in _pivotInfoManipulations until
 * reset clears them. generatePivotButton emits a script span, a form image input or an event
 * anchor, chosen by DHTML mode and by whether a template metric or a header backs the cell. Sort
 * events become hierarchical with subtotal arguments when outline mode or the preference asks for
 * it, and otherwise fall back to the superclass.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetricSubtotals;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ReportGridCellColHeaderImpl extends AbstractReportGridCellHeader
		implements ReportGridCellColHeader {
	/**
	 * Used as the source class name in the FINE entering/exiting traces and in the warning and
	 * severe log records of this class.
	 */
	private static final String CLASS_NAME =  "com.ralrerix.web.app.transforms.ReportGridCellColHeaderImpl";
	
	/**
	 * A map containing all the pivot buttons currently generated for this cell
	 */
	private HashList _pivotInfoManipulations = null;

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractReportGridCell#reset()
	 */
	public void reset() {
		super.reset();

		// Dropping the cache means a reused cell recomputes button validity and positions from its
		// new header instead of keeping the previous header's answers.
		_pivotInfoManipulations = null;
	}

	/**
	 * Following code is common to both the init methods
	 * 
	 */
	protected void initCell() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initCell");  
		}

		// Sets the cell type and the base style; initHeaderInformation runs afterwards on the
		// header paths and may replace this style.
		setCellType(4);
		setStyle("colHeader");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initCell");
		}
	}
	
	/**
	 * 
	 * @deprecated
	 */
	public void init(FormalParameters fp) {
		super.init(fp);
		
		initCell();
	}
	
	/**
	 * 
	 * @deprecated
	 */
	public void init(WebComponent parent, FormalParameters fp) {
		super.init(parent, fp);
		
		initCell();		
	}	

	/**
	 * 
	 * @deprecated
	 */
	public void init(WebComponent parent, WebTemplateMetric metric,
			HashMap params) {
		super.init(parent, metric, params);

		// This metric-based path does not call initCell, so only the style is set here and the
		// cell type is left as the superclass init set it.
		setStyle("colHeader");

		if (isAccessibilityMode()) {
			// The scope="col" attribute marks the cell as a column header for screen readers, and
			// it is added only in accessibility mode.
			addExtraAttribute("scope", "col");
		}
	}
	
	/**
	 * @see ReportGridCellColHeader#init(TransformContext, WebTemplateMetric)
	 */
	public void init(TransformContext context, WebTemplateMetric metric) {
		super.init(context, metric);
	    
		setStyle("colHeader");

		if (isAccessibilityMode()) {
			addExtraAttribute("scope", "col");
		}
	}

	/**
	 * The order matters: the superclass init must come first, then initCell sets the base style,
	 * and initHeaderInformation overwrites that style with the header-specific one.
	 */
	public void init(TransformContext context, WebHeader header) {
		super.init(context);

		initCell();
		initHeaderInformation(header);
	}
	
	/**
	 * init the cell
	 */
	private void initHeaderInformation(WebHeader header) {
		// The header is stored before anything else because later steps such as hasWebObject,
		// isTotal and isDrillPathAvailable's checks read it back through getWebHeader.
		setWebHeader(header);
		setRowSpan(header.getRowSpan());
		setColSpan(header.getColSpan());
		// With useBuiltInFormat the header's own CSS class wins, and "cssTextDecorationDefault" is
		// used when the header has none; otherwise total headers get "colHeader-total" and all
		// others "colHeader".
		if (isFPTrue("useBuiltInFormat") == true) {
			if (header.getCssClass() != null) {
				setStyle(header.getCssClass());
			} else {
				setStyle("cssTextDecorationDefault");
			}
		} else {
			if (ReportTransformHelper.isTotal(header)) {
				setStyle("colHeader-total");
			} else {
				setStyle("colHeader");
			}
		}

		// The display name is HTML-encoded before it becomes the cell text, so markup characters
		// in a header name are shown literally.
		setText(HTMLHelper.encode(header.getDisplayName()));
		setCellColor(header.getCellColor());

		// Only metric cells get a description; the cast assumes that whenever isMetric is true the
		// header is a WebMetricHeader whose metric is also a WebObjectInfo.
		if (isMetric()) {
			setDescription(HTMLHelper.encode(((WebObjectInfo)((WebMetricHeader) header).getWebMetric()).getDescription()));
		}

		// A drill path name is recorded only when drilling is allowed for this header and a
		// high-importance path exists; otherwise the drill path stays unset.
		if (isDrillPathAvailable(header)) {
			WebDrillPath drillPathWithHighImportance = getDrillPathWithHighImportance();
			if (drillPathWithHighImportance != null) {
				setDrillPath(drillPathWithHighImportance.getName());
			}
		}
		if (isAccessibilityMode()) {
			addExtraAttribute("scope", "col");
		}

		// Hyperlink navigation info is processed last, after the text, style and drill path have
		// been set.
		processHyperLinkNavigationInfo();
	}
	
	/**
	 * init the cell.
	 * @deprecated
	 */
	public void init(WebComponent parent, WebHeader header, HashMap params) {
		// This deprecated variant runs the same sequence as init(TransformContext, WebHeader):
		// superclass init, then initCell, then initHeaderInformation.
		super.init(parent, params);
		
		initCell();
		initHeaderInformation(header);
    }
    
        
	/**
	 * Generates the sort button as an anchor wrapping the sort image.
	 */
	protected Tag generateSortButton() {
		// The button toggles through three states. If the column is not yet sorted, it offers a
		// descending sort with the inactive image. If it is sorted ascending, it offers
		// descending. If it is sorted descending, it offers ascending. The result is null when
		// sort buttons for metrics are off or canSort is false.
		Tag sortButtonTag = null;
		WebEvent sortEvent = null;
		String imageToDisplay = null;
		String tooltip = null;

		if (isFPTrue("showSortButtonsForMetrics") && canSort()) {
			String currentSortID = getSortID();
			if (!getSortStatus(currentSortID, _appliedSorts)) {
				sortEvent = getSortDescendingEvent();
				imageToDisplay = _imgBasePath + getImgName("imgInActiveSortDesc");
				tooltip = getDescriptor(192);
			} else if (isSortAscending(currentSortID, _appliedSorts)) {
				sortEvent = getSortDescendingEvent();
				imageToDisplay = _imgBasePath + getImgName("imgActiveSortAsc");
				tooltip = getDescriptor(192);
			} else {
				sortEvent = getSortAscendingEvent();
				imageToDisplay = _imgBasePath + getImgName("imgActiveSortDesc");
				tooltip = getDescriptor(191);
			}
		}

		// An anchor is built only when an event was chosen, and the image inside it uses the
		// configured sort image width and height.
		if (sortEvent != null) {
			sortButtonTag = generateAnchor(sortEvent);
			sortButtonTag
					.addChild(HTMLHelper.newImageTag(imageToDisplay,
							String.valueOf(_sortImgWidth), String
									.valueOf(_sortImgHeight), tooltip));
		}

		return sortButtonTag;
	}

    public boolean isMetricDrillable(WebHeader header, WebDrillPath drillPath) {
        // Delegates unchanged to the superclass, so drill eligibility for metrics is decided
        // there.
        return super.isMetricDrillable(header, drillPath);
    }
	/**
	 * @see com.ralrerix.web.app.transforms.ReportGridAxisCell#isSorted()
	 */
	public boolean isSorted() {
		// Sort status is looked up by this cell's sort ID in the applied sorts.
		return getSortStatus(getSortID(), _appliedSorts);
	}
	
	/**
	 * @see com.ralrerix.web.app.transforms.ReportGridAxisCell#isSortAscending()
	 */
	public boolean isSortAscending() {
		return isSortAscending(getSortID(), _appliedSorts);
    }

    /**
     * Provides the sort event for this cell.
     * @param sortDirection -
     * 0 for descending, 1 for ascending
     * @return a sort event, or null for any other direction
     */
    public WebEvent getSortEvent(int sortDirection)
    {
        switch(sortDirection)
        {
            case 0:
                return getSortDescendingEvent();
            case 1:
                return getSortAscendingEvent();
            default:
                return null;
        }
    }
 
	/**
	 * @see com.ralrerix.web.app.transforms.ReportGridAxisCell#canSort()
	 */
	public boolean canSort() {
		boolean canSort = false;
		// The depth is read before the check because a depth of zero lets a header sort even when
		// it is not on the last row.
		int maxDepth = getMaxColHeaderDepth();
		
		// Sorting needs a grid transform that allows sorting and a stored header, and the header
		// must be on the last header row or the column headers must have no depth. With two
		// column-header rows, for example, only second-row headers qualify.
		canSort = getReportGridTransform() != null && getReportGridTransform().canSort() &&
		getWebHeader() != null &&
		(getWebHeader().isLastRow()  || maxDepth == 0);
		
		return canSort;
	}
		
	/**
	 * The sort button for a col header cell
	 * 
	 * @param sb
	 *            The String buffer used to build the final markup
	 */
	protected void generateSortButton(MarkupOutput sb) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateSortButton", sb);
		}
		// The sort button tag is built and then rendered directly into the output buffer.
		generateSortButton().render(sb);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateSortButton");
		}
	}
	
	/**
	 * The pivot buttons for a col header cell
	 * 
	 * @param sb
	 *            The String buffer used to build the final markup
	 */

	protected void generatePivotButtons(MarkupOutput sb) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generatePivotButtons", sb);
		}

		// Rendering is delegated to the inherited renderPivotButtons, which reaches back into
		// generatePivotButton for each button type.
		renderPivotButtons(sb);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generatePivotButtons");
		}
	}
	

	/**
	 * Incorporate drilling available or not.
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractReportGridCellHeader#isDrillAvailable()
	 * 
	 */
	protected boolean isDrillAvailable() {

		// Drilling starts as allowed only for a cell with a header or template metric, with drill
		// menu or drill hyperlinks turned on, and a header that is not a total. Metric cells are
		// then excluded when metric drilling is off or when only drill-down is shown.
		boolean drillAvailable = false;
		
		if (hasWebObject() && ( _sharedCellProperties.showDrillRMC() || _sharedCellProperties.showDrillHyperlink() )
				&& !(ReportTransformHelper.isTotal(getWebHeader()))) {
			
			drillAvailable = true;
			
			if (isMetric()) {
				if (_sharedCellProperties.showDrillRMCMetric() == false) {
					drillAvailable = false;
				}
				if (_sharedCellProperties.showDrillDownOnly() == true) {
					drillAvailable = false;
				}
			}
			
			// A header of type 4, the type this class casts to WebMetricHeader, cannot drill when
			// axis 2 of the template holds no metrics. If the template lookup throws, the
			// exception is ignored and the value computed above stands.
			try {
				if ((getWebHeader() != null)
						&& (getWebHeader().getHeaderType() == 4)
						&& !(getGridTemplate().getAxis(2))
								.containsMetrics()) {
					drillAvailable = false;
				}
			} catch (WebBeanException e) {
			} catch (WebObjectsException e) {
			}
		}

		return drillAvailable;
	}
	
	public boolean canInsertShortcutMetric() {
		// Shortcut metrics are offered only on metric cells, and only when the grid transform
		// permits them.
		return isMetric() && getReportGridTransform() != null && getReportGridTransform().canInsertShortcutMetric();
	}

	/**
	 * @param contextMenu
	 * @deprecated
	 */
	protected void appendContextMenuItems(ContextMenu contextMenu) {
		// This deprecated method only traces its entry and exit and adds no items to the menu.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "appendContextMenuItems", contextMenu);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "appendContextMenuItems");
		}
	}
	
	/**
	 * @param sb
	 *            Sets the info required by the RMC on the diff tag
	 * @deprecated
	 */
	protected void renderContextMenu(MarkupOutput sb) {
		// The context menu trigger attributes are written first. A D1 attribute carrying the
		// header's drill element follows only when drilling is available and a header exists.
		sb.append(getContextMenu().getTriggerString(1));

		if (isDrillAvailable() && getWebHeader() != null) {
			sb.append(" D1=\"");
			sb.append(getWebHeader().getDrillElement());
			sb.append("\" ");
		}

	}
	
	/**
	 * Generates the drill check box followed by a line break.
	 * 
	 * @param lineBuf -
	 *            the buffer with the HTML
	 */
	protected void generateDrillCheckBox(MarkupOutput lineBuf) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateDrillCheckBox", lineBuf);
		}
		// The check box and its line break are written only when a tag is returned, which keeps a
		// null tag from adding an empty line.
		Tag cb = generateDrillCheckBoxTag();

		if (cb != null) {
			cb.render(lineBuf);
			lineBuf.append("<BR />");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateDrillCheckBox");
		}
	}
	
	protected void generateFilterOnSelectionCheckBox(MarkupOutput lineBuf) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateFilterOnSelectionCheckBox", lineBuf);
		}
		// This mirrors generateDrillCheckBox but uses the filter-on-selection tag.
		Tag cb = generateFilterOnSelectionCheckBoxTag();

		if (cb != null) {
			cb.render(lineBuf);
			lineBuf.append("<BR />");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateFilterOnSelectionCheckBox");
		}
	}
	
	/**
	 * With more than one working-set view, the item shows when webviewType is at least
	 * numberOfWSViews; with one or none it must be strictly greater. For example, 3 views and type
	 * 3 gives true, while 1 view needs type 2 or more.
	 */
	protected boolean showRemoveFromReport(int numberOfWSViews,
			int webviewType) {
		boolean showRemoveFromReport;

		if (numberOfWSViews > 1) {
			showRemoveFromReport = (webviewType >= numberOfWSViews);
		} else {
			showRemoveFromReport = (webviewType > numberOfWSViews);
		}
		return showRemoveFromReport;
	}

	/**
	 * Generates the expand/collapse markup for ragged axis attributes and,
	 * when the editors ask for it, the drill or filter-on-selection check box.
	 * 
	 * @param lineBuf
	 */
	protected void generatePreContent(MarkupOutput lineBuf) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generatePreContent", lineBuf);
		}

		// The expand/collapse markup is emitted first, so it precedes any check box in the cell.
		if (canExpandCollapse()) {
			generateRAPreContent(lineBuf);
		}

		// Check boxes need a header or template metric, and either the
		// show-filter-on-selections-checks feature or non-DHTML mode. The drill editor takes
		// precedence, so the filter check box appears only when the drill editor is closed and the
		// cell can filter.
		if (hasWebObject()) {
			if (isFeatureAvailable("show-filter-on-selections-checks") || !isDhtml()) {
				if (isFeatureAvailable("drill-editor-open")) {
					// editor has drill checks turned on
					generateDrillCheckBox(lineBuf);
				}else if (canFilter() && isFeatureAvailable("filteronselection-editor-open")) {
					// editor has filter on selection checks turned on
					generateFilterOnSelectionCheckBox(lineBuf);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generatePreContent");
		}

	}

	/**
	 * Method to initialize the DND attributes in column header cell while in design mode.
	 * @param item
	 */
	protected void initDNDForDesignMode(DragAndDropItem item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initDNDForDesignMode", item);
		}
		// Design mode drags the template metric. Its metric is used, or its prompt when there is
		// no metric, and either is cast to WebObjectInfo for the ID and type. Without a template
		// metric the item is left untouched and no pointer cursor is added.
		WebTemplateMetric templateMetric = getWebTemplateMetric();	
		if (templateMetric != null) {
			Object obj =(templateMetric.getMetric() != null) ? templateMetric.getMetric() : templateMetric.getPrompt();
			item.setDraggable(true);
			item.setObjectID(((WebObjectInfo)obj).getID());
			item.setObjectType(((WebObjectInfo)obj).getType());
			item.setType("MV");
			item.setOrientation("V");
			item.setAxisID(2);
			// The template position serves as the drag depth and also feeds the unit cell ID,
			// which is built from uniqueReportId, -1, the position and 1.
			item.setDepth(templateMetric.getPosition());
			item.setAttFormPosition(1);
			item.setDescription(getText());
			// The object description is XML-attribute-encoded because it is emitted inside an
			// attribute value.
			item.setObjectDescription(XMLUtils.encodeXMLAttribute(getDescription()));
			setCellID(ViewBeanTransformHelper.getUnitCellId(getFPStringValue("uniqueReportId"), -1, templateMetric.getPosition(), 1));
			item.setIsLocked(templateMetric.isLocked());
			
			// indicate that the cell can be dragged
			addToStyle("cursor:pointer;");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initDNDForDesignMode");
		}
	}

	/**
	 * Method to initialize the DND attributes in column header cell while in execute mode.
	 * @param item
	 */
	protected void initDNDForExecuteMode(DragAndDropItem item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initDNDForExecuteMode", item);
		}
		// Execute mode uses the live header and applies only to metric cells; the header's mix
		// value serves as both the drag depth and the cell ID position.
		WebHeader webHeader = getWebHeader();		

		if(isMetric()) {
			WebMetric webMetric = ((WebMetricHeader) webHeader).getWebMetric();

			item.setDraggable(true);
			item.setType("MV");
			item.setOrientation("V");
			item.setAxisID(2);
			item.setDepth(webHeader.getMix());
			item.setAttFormPosition(1);
			item.setObjectID(webMetric.getID());
			item.setObjectType(webMetric.getType());
			item.setDescription(getText());
			setCellID(ViewBeanTransformHelper.getUnitCellId(getFPStringValue("uniqueReportId"), -1, webHeader.getMix(), 1));
			// Unlike design mode, the pointer cursor is added only when drag and drop is enabled.
			if (isFPTrue("isDragAndDropEnabled") == true) {
				addToStyle("cursor:pointer;");
			}
			// The lock state comes from the template metric whose key matches this metric. If the
			// template cannot be read, a warning is logged and the lock flag is left unset.
			try {
				int index = getGridTemplate().getTemplateMetrics().keyOf(webMetric);
				item.setIsLocked(getGridTemplate().getTemplateMetrics().getItemByKey(index).isLocked());

			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e);
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initDNDForExecuteMode");
		}
	}

	/**
	 * Puts into params the pivot attributes for a column header whose title target has type 1, 12
	 * or 47, and only when showPivotForLastAttrRowInCol allows it.
	 */
	void addAttributesForMissingWebTitle(Map params) {
		
		final String METHOD_NAME = "addAttributesForMissingWebTitle";
		WebHeader webHeader = getWebHeader();
		//Minimum title required to display pivot.
		boolean displayTitle = false;
		
		try {
			if( (webHeader != null) && (webHeader.getTitle() != null) )  
			{
				WebObjectInfo woI=webHeader.getTitle().getTarget();
				if(woI != null){
					switch(woI.getType()) { 
						case 1:
						case 12:
						case 47:
							displayTitle = true;
							break;
					}
				}
			}
				
			if ((displayTitle) && (showPivotForLastAttrRowInCol())) {
				// When the header's metric-value JSON can be moved, only the ctm flag goes into
				// that JSON map. Otherwise params gets ctm, the header depth, the ATT style, axis
				// 2 and the title target's ID.
				if (isHeaderMVJsonMovable()) {
					addToHeaderMetricValueJsonMap("ctm", "1");
				}
				else {
					params.put("ctm", "1");
					params.put("DPT", String.valueOf(webHeader.getDepth()));
					params.put("STY", "ATT");
					params.put("AX", "2");
					params.put("oid", webHeader.getTitle().getTarget().getID());
				}
			}
		} catch (WebObjectsException e) {
			// The exception is logged as severe and not rethrown, so any params entries put before
			// it stay in the map.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Header title object Id could not be found", e);
		}
		
	}
	
	/**
	 * Unlike isDrillAvailable, this check reads the showDrillHyperlink formal parameters and also
	 * needs cellNeedsLink. Each later rule can only turn the result false.
	 */
	protected boolean isDrillPathAvailable(WebHeader webHeader)
	{
	    boolean returnValue = false;
	    
		if (isFPTrue("showDrillHyperlink") && hasWebObject()
				&& (!(ReportTransformHelper.isTotal(webHeader)))
		&& cellNeedsLink()) {
            returnValue = true;
			
			if (isMetric()) {
				if (isFPTrue("showDrillHyperlinkMetric") == false) {
                    returnValue = false;
				}
			}
			
			if (isMetric() && isFPTrue("showDrillDownOnly") == true) {
				// is the drill eligible?
				if (webHeader.getTitle().getDrillMap() != null) {
					int nDrills = webHeader.getTitle().getDrillMap().size();
					int iDrill;
					for (iDrill = 0; iDrill < nDrills; iDrill++) {
						WebDrillPath drillPath = (WebDrillPath) webHeader
								.getTitle().getDrillMap().get(iDrill);	
						// Is drill down -or- Totals/ Subtotals drill
						if (drillPath.getDrillType() == 2 || drillPath.getDrillType() == 6) {
							break;
						}
					}
					if (iDrill == nDrills) {
                        returnValue = false;
					}
				} else {
                    returnValue = false;
				}
			}
			
			// Drill hyperlinks are always suppressed in accessibility mode.
			if (isAccessibilityMode() == true) {
                returnValue = false;
			}

			// As in isDrillAvailable, a type-4 header yields no drill hyperlink when axis 2 has no
			// metrics. Template lookup failures are logged, and the result computed so far is
			// kept.
			try {
				if ((webHeader != null)
						&& (webHeader.getHeaderType() == 4)
						&& !(getGridTemplate()
								.getAxis(2))
								.containsMetrics()) {
                    returnValue = false;
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"isDrillPathAvailable",
						"Cannot retrieve drill path for header"
								+ webHeader.getTitle(), e);
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"isDrillPathAvailable",
						"Cannot retrieve drill path for header"
								+ webHeader.getTitle(), e);
			}
		}
		return returnValue;
	}
	
	protected boolean isTotal()
	{
	    boolean returnValue = false;
	    // With no header the cell is never a total; the helper is called only when a header
	    // exists.
	    if(getWebHeader() != null)
	    {
	        returnValue = ReportTransformHelper.isTotal(getWebHeader());
	    }
	    return returnValue;
	}
	
	protected WebTemplate getGridTemplate()
			throws WebBeanException, WebObjectsException {
		// The template comes from the view bean's current view instance, and both exceptions
		// propagate to the caller.
		return getViewBean().getViewInstance().getTemplate();
	}

	protected String getSortID() {
		return ViewBeanTransformHelper.generateColHeaderSortID(getViewBean(),
				getWebHeader());
	}
	
	/**
	 * Sorting is hierarchical when outline mode is on, or else when the transform's
	 * hierarchicalSort preference is exactly "1"; a missing preference counts as off.
	 */
	protected WebEvent getSortEventByAxis(int axis) {
		WebEvent ret = null;
		boolean hierarchicalSort = isOutlineModeEnabled();
	
		if(!hierarchicalSort && getReportGridTransform() != null) {
			hierarchicalSort = "1".equals(getReportGridTransform().getPreferenceValue("hierarchicalSort"));
		}
		
		if(hierarchicalSort) {
			// The hierarchical event is built only when a metric can be found for this column,
			// either on the header itself, on an ancestor, or in page-by.
			WebMetric webMetric = getColHeaderWebMetric(getWebHeader());
			if(webMetric != null) {		      
		      try {
		    	WebTemplate gridTemplate = getGridTemplate();
		    	WebTemplateMetrics templateMetrics = gridTemplate.getTemplateMetrics();
		        WebTemplateMetric templateMetric = (WebTemplateMetric) templateMetrics.getItemByKey(templateMetrics.keyOf(webMetric));
		        WebTemplateMetricSubtotals subtotals = templateMetric.getSubtotals();
		        
		        Enumeration subTotals = templateMetric.getTemplateSubtotals();
		        // Event 4096031 is created only when the template has subtotals; it carries this
		        // cell's sort ID and the subtotal position. Without subtotals ret stays null and
		        // the superclass event is used.
		        if(gridTemplate.hasSubtotals()) {
		        	ret = getViewBean().getWebEvent(4096031);
			        if (ret!=null) { 
			        	ret.setArgumentValue(4011, getSortID());
				        ret.setArgumentValue(4013, String.valueOf(1));
				        ret.setArgumentValue(4138, _sortSubtotalPosition);
				        ret.setArgumentValue(4123, String.valueOf(1));
		        	}
		        }
		        // The subtotal type comes from the first active template subtotal when the
		        // enumeration exists; otherwise it comes from the first entry of the metric's
		        // subtotal list, if that list is non-empty.
		        if (subTotals != null) {		        	
		        	WebTemplateSubtotal currentSubtotal  = getFirstActiveSubtotal(subTotals); 
		        	if (ret!=null && currentSubtotal != null){
		        		ret.setArgumentValue(4015, String.valueOf(currentSubtotal.getType()));
		        	}
		        } else if (subtotals.size()>0 && ret!=null) {
		        	ret.setArgumentValue(4015, String.valueOf(subtotals.get(0).getType()));
		        }		        
		      } catch (WebBeanException e) {
		    	    Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortEventByAxis", "Unable to retrieve report instance.", e);
	    	  } catch (WebObjectsException e) {
	    	    Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortEventByAxis", "Unable to retrieve template from Report instance.", e);
	    	  }
	      } 
		} 

		// This fallback covers the non-hierarchical case, no metric found, no subtotals, and a
		// failed template lookup.
		if(ret == null) {
			ret = super.getSortEventByAxis(axis);
		}

		return ret;
	}
	
	/**
	 * Walks the subtotals until an active one is found; if none is active,
	 * the last one read is returned.
	 * 
	 * @param subTotals
	 */
	private WebTemplateSubtotal getFirstActiveSubtotal(Enumeration subTotals)
	{
		// For example, [inactive A, active B, C] returns B, [inactive A, inactive B] returns B,
		// and an empty enumeration returns null. A null element is skipped, but if it is the last
		// one read, null is returned.
		WebTemplateSubtotal subtotal = null;
		
		while (subTotals.hasMoreElements()) {
			subtotal = (WebTemplateSubtotal) subTotals.nextElement();
			
			if (subtotal != null && subtotal.isActive()) {
				break;
			}
		}
		
		return subtotal;
	}
	
	protected boolean hasWebObject() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "hasWebObject", "Property value");
		}
		
		// A cell counts as backed by an object when either a header or a template metric is set,
		// which covers both the execute and the design initializations.
		return (getWebHeader() != null || getWebTemplateMetric() != null);
	}
	
	/**
	 * Generate Javascript based pivot button.
	 * 
	 * @param htmlImageType
	 */
	private Tag generateJavaScriptPivotButton(int htmlImageType) {
		Tag ret = null;
		String tooltip, img = null, id = null;

		// If the button cannot pivot, the method returns null. Otherwise the span's id and its
		// second CSS class both come from the button info's script id, so client script can find
		// the button either way.
		if (canPivot(htmlImageType)) {

			PivotButtonInfo pivotButton = getPivotButtonInfo(htmlImageType);

			img = pivotButton.getImageName();
			tooltip = pivotButton.getTooltip();
			id = pivotButton.getJavaScriptId();

			ret = TagsFactory.getInstance().newSpanTag();
			ret.setId(id);
			ret.setCssClass("mstrIconPivot " + id);
			ret.setAttribute("sty", "btn");
			ret.setAttribute("title", tooltip);

		}

		return ret;
	}
	
	/**
	 * Generate form based pivot button.
	 * 
	 * @param htmlImageType
	 */
	private Tag generateFormPivotButton(int htmlImageType) {
			// The form button's input name encodes the request: moves use the move prefix plus
			// "old,new", and removes use the remove prefix plus the metric ID and ",4". With the
			// default prefixes, an increase from position 2 gives "pivot_2,3".
			InputTag ret = null;
		
			if(canPivot(htmlImageType))
			{
				// Argument names come from event 6007 when it exists; otherwise the literal
				// prefixes "pivot_" and "remove_" are used.
				WebEvent evt = getViewBean().getWebEvent(6007);
				StringBuffer sb = new StringBuffer();
				String movePrefix = "pivot_", removePrefix = "remove_";
				if (evt != null) {
					movePrefix = evt.getArgumentName(6016);
					removePrefix = evt.getArgumentName(6030);
				}
				
				PivotButtonInfo pbInfo = getPivotButtonInfo(htmlImageType);
				int oldPos = getPosition();
				int newPos = pbInfo.getNewPosition();
				
				
				if (htmlImageType != 5)
				{
					sb.append(movePrefix);
					sb.append(oldPos);
					sb.append(",");
					sb.append(newPos);	
				}
				else
				{				
					sb.append(removePrefix);
					sb.append(getMetricID());
					sb.append(",");
					sb.append(4);
				}
		
	
				ret = HTMLHelper.newInputImage(sb.toString(), pbInfo.getImageName(), String.valueOf(String.valueOf(_pivotImgWidth)),
				 String.valueOf(String.valueOf(_pivotImgHeight)), pbInfo.getTooltip(), newNamespaceEncoder());
			}
		
			return ret;
	}

	/**
	 * Generate the pivot button based on the input type and other factors, such
	 * as look mode and what kind of object the buttons is for.
	 * 
	 * @param htmlImageType
	 */
	protected Tag generatePivotButton(int htmlImageType) {

		Tag ret = null;
		String tooltip = null;
		String img = null;
		
		// The branches are checked in order: DHTML always uses the script span, then a template
		// metric uses a form input, and only then does a header use an event anchor. With none of
		// these the result is null.
		if (isDhtml()) {
			ret = generateJavaScriptPivotButton(htmlImageType);
		}
		else if ((getWebTemplateMetric() != null)) {
			ret = generateFormPivotButton(htmlImageType);
		}
		else if (getWebHeader() != null) {
			WebEvent evt = null;
		
			// Type 5 maps to RemovePivotButtonInfo, so it needs the remove event; every other type
			// needs a move or axis-switch event. No anchor is built when the event is null.
			if (htmlImageType != 5) {
				evt = getPivotEvent(htmlImageType);
			}
			else {
				evt = getRemoveEvent();
			}
			
			if (evt != null) {
				PivotButtonInfo pivotButton = getPivotButtonInfo(htmlImageType);

				img = pivotButton.getImageName();
				tooltip = pivotButton.getTooltip();
				

				ret = getEventManager().generateAnchor(evt, isIframeEnabled());
			
				ret.addChild(
				HTMLHelper.newImageTag(img,
										String.valueOf(_pivotImgWidth), 
										String.valueOf(_pivotImgHeight), 
										tooltip));

			}
			
		}
		
		return ret;
	}
	
	protected WebEvent getRemoveEvent() {
		WebEvent evt = null;
		// The column-header flag passed to the helpers is true exactly when a header is set.
		boolean isColHeader = getWebHeader() != null;
		if (canPivot(5)) {
			int oldPos = getPosition();
			// Removal from the grid by position is preferred. Removing the working-set unit is
			// tried only when the grid does not allow removal, the report does, and a header
			// exists.
			if (canRemoveFromGrid()) {
				evt = ViewBeanTransformHelper.getRemoveMetricEvent(getViewBean(), String.valueOf(oldPos), isColHeader);
			}
			else if(canRemoveFromReport() && getWebHeader() != null){
				WebMetric webMetric = getWebTemplateMetric(true).getMetric();
				evt = ViewBeanTransformHelper.getRemoveWorkingSetUnitEvent(getViewBean(), webMetric, isColHeader);
			}	
		}
		return evt;
	}
	
	

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractReportCell#canPivot()
	 */
	public boolean canPivot() {
		// Besides the superclass checks, pivoting is offered only on metric cells.
		return super.canPivot() && isMetric();
	}
	
	/**
	 * @see com.ralrerix.web.app.transforms.AbstractReportCell#canPivot(int)
	 */
	public boolean canPivot(int pivotType) {
		boolean returnValue = false;

		// The cached button info for the type must also report a valid request. Unknown types get
		// NotSupportedPivotButtonInfo, whose request is invalid, so they never pivot.
		returnValue = (super.canPivot(pivotType));

		if (returnValue) {
			PivotButtonInfo ioi = getPivotButtonInfo(pivotType);
			returnValue = (ioi != null && ioi.isRequestValid());
		}
		return returnValue;
	}
	
	/**
	 * @param htmlImageType
	 * @return the move event for the button type, or null
	 */
	protected WebEvent getPivotEvent(int htmlImageType) {

		WebEvent returnValue = null;

		if (canPivot(htmlImageType)) {
			boolean isColHead = (getWebHeader() != null);

			PivotButtonInfo buttonInfo = getPivotButtonInfo(htmlImageType);

			// Types 1 and 2 move the metric from its current position to the position the button
			// info computed.
			if (htmlImageType == 1
					|| htmlImageType == 2) {
				returnValue = ViewBeanTransformHelper.getMoveMetricEvent(
						getViewBean(), String.valueOf(getPosition()), String
								.valueOf(buttonInfo.getNewPosition()),
						isColHead);
			} else if ((htmlImageType == 3 || htmlImageType == 4)
					&& getWebHeader() != null) {
				returnValue = getViewBean().getWebEvent(4096002);

				if (returnValue != null) {
					WebTitle webTitle = getWebHeader().getTitle();
					returnValue.setArgumentValue(4006, String
							.valueOf(webTitle.getAxisType()));
					returnValue.setArgumentValue(4007, String
							.valueOf(webTitle.getPosition()));
					returnValue.setArgumentValue(4009, String
							.valueOf(buttonInfo.getNewPosition()));
					returnValue.setArgumentValue(4008, String
							.valueOf(buttonInfo.getNewAxis()));
					returnValue.setArgumentValue(4110,
							String.valueOf(isColHead));
				}
			}
		}

		return returnValue;
	}

	/**
	 * Get the button info specified by the passed in the button type. If the
	 * buttonInfo is not instantiated, yet, instantiate it.
	 * 
	 * @param htmlImageType
	 */

	private PivotButtonInfo getPivotButtonInfo(int htmlImageType) {

		// Each type's info is created once and then reused, so its validity and target position
		// reflect the cell's state at first use until reset runs.
		if (_pivotInfoManipulations == null) {
			_pivotInfoManipulations = new HashList();
		}

		Integer htmlImageTypeObj = Integer.valueOf(htmlImageType);
		PivotButtonInfo htmlImageBuffer = (PivotButtonInfo) _pivotInfoManipulations
				.get(htmlImageTypeObj);

		if (htmlImageBuffer == null) {

			// Types 1 through 5 map to increase, decrease, switch axis, page-by and remove; any
			// other value gets the not-supported info.
			switch (htmlImageType) {
			case 1:
				htmlImageBuffer = new IncreasePositionPivotButtonInfo(this);
				break;
			case 2:
				htmlImageBuffer = new DecreasePositionPivotButtonInfo(this);
				break;
			case 3:
				htmlImageBuffer = new SwitchAxisPivotButtonInfo(this);
				break;
			case 4:
				htmlImageBuffer = new PageByPivotButtonInfo(this);
				break;
			case 5:
				htmlImageBuffer = new RemovePivotButtonInfo(this);
				break;
			default:
				htmlImageBuffer = new NotSupportedPivotButtonInfo(this);
				break;

			}

			_pivotInfoManipulations.add(htmlImageTypeObj, htmlImageBuffer);
		}

		return htmlImageBuffer;
	}

	/**
	 * Return the first metric above the attribute by searching the headers or
	 * page-by
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractReportGridCellHeader#getColHeaderWebMetric(com.ralrerix.web.objects.WebHeader)
	 */
	protected WebMetric getColHeaderWebMetric(WebHeader webHeader) {

		// The search runs in three stages: the header itself if it has type 4, then the nearest
		// ancestor of type 4, then the current element of each page-by title of type 3. webHeader
		// must not be null.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getColHeaderWebMetric", new Object[]{webHeader});
		}
		WebMetricHeader metricHeader = null;

		WebMetric webMetric = null;

		try {
			// Page headers and titles are fetched before the header checks, so a failure here
			// makes the method return null even for a metric header.
			WebGridHeaders pageHeaders = getGridPageHeaders();
			WebGridTitles pageTitles = getGridPageTitles();
			// Right here we need to check the metric to see if it exactly
			// matches.
			// if the header displays a Metric value, it will match

			if (webHeader.getHeaderType() == 4) {
				metricHeader = (WebMetricHeader) webHeader;
				webMetric = metricHeader.getWebMetric();
			}
			if (webMetric == null) {

				// If the metric wasn't found then look for a metric in each
				// column header above the current cell.
				// First metric found is the one.

				WebHeader parentHeader = webHeader.getParent();
				while (parentHeader != null) {
					if (parentHeader.getHeaderType() == 4) {
						metricHeader = (WebMetricHeader) parentHeader;
						webMetric = metricHeader.getWebMetric();
						break;
					}
					parentHeader = parentHeader.getParent();
				}
			}

			if (webMetric == null) {

				// If we didn't find a metric, then
				// check page-by headers

				int pageTitlesLen = pageTitles.size();
				// The loop does not stop at a match, so when several page-by titles hold metrics,
				// the last matching one wins.
				for (int i = 0; i < pageTitlesLen; i++) {
					WebTitle title = pageTitles.get(i);
					int axisType = title.getType();
					if (axisType == 3) {
						WebHeaders pageByHeaders = getPageByHeadersByIndex(
								pageHeaders, i);
						if (pageByHeaders != null) {
							WebHeader header = pageByHeaders
									.getCurrentElement();
							if (header.getHeaderType() == 4) {
								metricHeader = (WebMetricHeader) header;
								webMetric = metricHeader.getWebMetric();
							}
						}
					}
				}
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getColHeaderWebMetric",
					"Couldn't retrieve pageHeaders", e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getColHeaderWebMetric",
					"Couldn't retrieve pageHeaders", e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			// The exit trace logs the metric header that was found rather than the returned
			// metric.
			Log.logger.exiting(CLASS_NAME, "getColHeaderWebMetric", metricHeader);
		}

		return webMetric;

	}

	private WebHeaders getPageByHeadersByIndex(WebGridHeaders pageHeaders,
			int index) {
		// The index is the page-by title's position, as passed by getColHeaderWebMetric.
		return ViewBeanTransformHelper.getPageByHeadersByIndex(getViewBean(),
				pageHeaders, index);
	}
	
	private WebGridTitles getGridPageTitles() throws WebBeanException,
			WebObjectsException {
		return getViewBean().getViewInstance().getGridData()
				.getWebReportGrid().getPageTitles();

	}
	
	private WebGridHeaders getGridPageHeaders() throws WebBeanException,
			WebObjectsException {
		return getViewBean().getViewInstance().getGridData()
				.getWebReportGrid().getPageHeaders();
	}
	
	protected boolean isHeaderMVJsonMovable(){
		// Moving via the metric-value JSON is refused whenever the cell can sort, even if the
		// superclass would allow it.
		return super.isHeaderMVJsonMovable() && !canSort();
	}

	/*
	 * Base class for the column header pivot button infos
	 */

	protected static abstract class ColHeaderPivotButtonInfo extends
			PivotButtonInfo {

		/**
		 * Page-by and switch-axis buttons share one rule: valid only outside design mode and only
		 * when title-overlap view mode is on. A null context is never valid.
		 */
		static boolean isPageByPivotRequestValid(
				AbstractReportGridDisplayCell context) {
			return isSwitchPageByPivotRequestValid(context);
		}

		static boolean isSwitchAxisRequestValid(
				AbstractReportGridDisplayCell context) {
			return isSwitchPageByPivotRequestValid(context);
		}

		static private boolean isSwitchPageByPivotRequestValid(
				AbstractReportGridDisplayCell context) {

			if (context != null && !context.isDesignMode()) {
				return context.isTitleOverlapViewMode();
			}
			return false;
		}

	}

	/*
	 * Pivot button info for button types that are not supported; the request
	 * is never valid.
	 */
	private static class NotSupportedPivotButtonInfo extends
			ColHeaderPivotButtonInfo {

		/**
		 * The context is not kept; the request is marked invalid and no image, tooltip or script
		 * id is set.
		 */
		public NotSupportedPivotButtonInfo(ReportGridCellColHeaderImpl context) {
			initialize();
		}

		protected void initializeRequestDetails() {
			setIsRequestValid(false);
		}

		protected void initializeButtonDetails() {

		}

	}

	/*
	 * This defines the increase position pivot button info
	 */
	private static class IncreasePositionPivotButtonInfo extends
			ColHeaderPivotButtonInfo {
		/**
		 * The owning cell, read for position, images and descriptors. initialize runs only for
		 * metric cells, so non-metric cells keep the defaults.
		 */
		ReportGridCellColHeaderImpl parentGridCellClass = null;

		public IncreasePositionPivotButtonInfo(
				ReportGridCellColHeaderImpl parentGridCell) {
			parentGridCellClass = parentGridCell;
			if (parentGridCellClass.isMetric()) {
				initialize();
			}
		}

		protected void initializeButtonDetails() {
			setJavaScriptId("r");
			setImageName(parentGridCellClass._imgBasePath
					+ parentGridCellClass.getImgName("imgShiftRight"));
			setTooltip(parentGridCellClass.getDescriptor(143));
		}

		protected void initializeRequestDetails() {
			if (parentGridCellClass == null)
				return;
			// For example, position 3 with a maximum of 5 is valid and targets 4, while position 5
			// is not valid.
			int oldPosition = parentGridCellClass.getPosition();
			setIsRequestValid(oldPosition < parentGridCellClass
					.getMaxPosition());
			setNewPosition(oldPosition + 1);
		}
	}

	/*
	 * This defines the decrease position pivot button info
	 */
	private static class DecreasePositionPivotButtonInfo extends
			ColHeaderPivotButtonInfo {
		ReportGridCellColHeaderImpl parentGridCellClass = null;

		/**
		 * Decrease is offered for metrics and also for the last attribute header row in the
		 * columns. Metrics get a left arrow, and attribute rows get an up arrow with the script id
		 * "u".
		 */
		public DecreasePositionPivotButtonInfo(
				ReportGridCellColHeaderImpl parent) {
			parentGridCellClass = parent;

			// also offered for the last attribute header row in the columns
			if (parentGridCellClass.isMetric()
					|| parentGridCellClass.showPivotForLastAttrRowInCol()) {
				initialize();
			}
		}

		protected void initializeButtonDetails() {
			if (parentGridCellClass.isMetric()) {
				setJavaScriptId("l");
				setImageName(parentGridCellClass._imgBasePath
						+ parentGridCellClass.getImgName("imgShiftLeft"));
				setTooltip(parentGridCellClass.getDescriptor(142));
			}
			else {
				setJavaScriptId("u");
				setImageName(parentGridCellClass._imgBasePath
						+ parentGridCellClass.getImgName("imgShiftUp"));
				setTooltip(parentGridCellClass.getDescriptor(138));
			}
		}

		protected void initializeRequestDetails() {
			if (parentGridCellClass == null)
				return;
			// Metrics need a position above 1 and move to position minus 1; attribute rows are
			// always valid under this rule and target the header depth minus 1. A metric at
			// position 1 on a non-qualifying row is therefore invalid.
			int oldPosition = parentGridCellClass.getPosition();
			setIsRequestValid(oldPosition > 1 || parentGridCellClass.showPivotForLastAttrRowInCol() );
			if (parentGridCellClass.isMetric()) {
				setNewPosition(oldPosition - 1);
			} else {
				setNewPosition(parentGridCellClass.getWebHeader().getDepth()-1);
			}
		}

	}

	/*
	 * This defines the remove pivot button info
	 */
	private static class RemovePivotButtonInfo extends ColHeaderPivotButtonInfo {
		ReportGridCellColHeaderImpl parentGridCellClass = null;

		public RemovePivotButtonInfo(ReportGridCellColHeaderImpl parent) {
			parentGridCellClass = parent;

			// also offered for the last attribute header row in the columns
			if (parentGridCellClass.isMetric()
					|| parentGridCellClass.showPivotForLastAttrRowInCol()) {
				initialize();
			}
		}

		/**
		 * The image is the same either way; the script id and tooltip tell removal from the grid
		 * ("x") apart from removal from the report ("xx").
		 */
		protected void initializeButtonDetails() {
			setImageName(parentGridCellClass._imgBasePath
					+ parentGridCellClass.getImgName("imgRemove"));
			if (parentGridCellClass.canRemoveFromGrid()) {
				setJavaScriptId("x");
				setTooltip(parentGridCellClass.getDescriptor(2214));
			}
			else {
				setJavaScriptId("xx");
				setTooltip(parentGridCellClass.getDescriptor(2216));
			}
		}

		protected void initializeRequestDetails() {
			if (parentGridCellClass == null)
				return;
			// Removal needs the showRemove formal parameter and at least one removal route, either
			// from the grid or from the report.
			setIsRequestValid(parentGridCellClass.isFPTrue("showRemove") 
					&& (parentGridCellClass.canRemoveFromGrid() ||
							 parentGridCellClass.canRemoveFromReport()));
			
			
		}

	}

	private static class SwitchAxisPivotButtonInfo extends com.ralrerix.web.app.transforms.AbstractReportGridDisplayCell.SwitchAxisPivotButtonInfo
	{
		public SwitchAxisPivotButtonInfo(AbstractReportGridDisplayCell context)
		{
			super(context);
			
		}	
		/**
		 * The source axis is the header title's axis type; it is -1 when the owning cell is not a
		 * header cell.
		 */
		int getFromAxis()
		{
			int axisType = -1;
			
			if (parentGridCellClass instanceof AbstractReportGridCellHeader)
			{
				AbstractReportGridCellHeader colCell = 
					(AbstractReportGridCellHeader) parentGridCellClass;
				WebHeader header = ((AbstractReportGridCellHeader)colCell).getWebHeader();
				
				axisType = header.getTitle().getAxisType();
			}
			
			return axisType;
		}	
		
		
		public boolean isRequestValid()
		{
			// This adds the column-header rule on top of the inherited switch-axis validity.
			return super.isRequestValid() &&
			ColHeaderPivotButtonInfo.isSwitchAxisRequestValid(parentGridCellClass);
		}
	}

	private static class PageByPivotButtonInfo extends 
	AbstractReportGridDisplayCell.PageByPivotButtonInfo
	{
		public PageByPivotButtonInfo(AbstractReportGridDisplayCell context)
		{
			super(context);
		}
		
		public boolean isRequestValid()
		{
			// This adds the same column-header rule to the inherited page-by validity.
			return super.isRequestValid() && 
			ColHeaderPivotButtonInfo.isPageByPivotRequestValid(parentGridCellClass);
		}
		
	}
}
