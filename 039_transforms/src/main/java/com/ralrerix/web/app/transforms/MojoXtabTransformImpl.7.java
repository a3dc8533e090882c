package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import java.util.HashMap;
import java.util.Map;

public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck {

	/**
	 * Holds action flags for custom headers (those with a non-empty display name), keyed by the
	 * string built in getActions; it is never cleared, so stored flags last as long as this
	 * transform.
	 */
	private Map<String, Long> atMap = new HashMap<>();

	private static enum DrillOptions {
		NO_DRILLING, DRILL_ANYWHERE, DRILL_WITHIN;
	}

	private WebHeader getMetricHeader(WebRowValue webRowValue) {
		if (null == webRowValue) {
			return null;
		}

		WebHeader metricHeader = null;
		WebHeader rh = webRowValue.getRowHeader();
		// Walks up from the row header to the first ancestor of element type 2, then tries the
		// column header the same way; null when neither has one.
		while (rh != null && rh.getWebElement().getElementType() != 2) {
			rh = rh.getParent();
		}
		if (rh != null && rh.getWebElement().getElementType() == 2) {
			metricHeader = rh;
		} else {
			WebHeader ch = webRowValue.getColumnHeader();
			while (ch != null && ch.getWebElement().getElementType() != 2) {
				ch = ch.getParent();
			}

			if (ch != null && ch.getWebElement().getElementType() == 2) {
				metricHeader = ch;
			}
		}
		return metricHeader;
	}

	private long configureHyperlinkActionType(WebRowValue webRowValue, long rowActions) {
		try {
			if (!isFeatureAvailable("grid-drill-hyperlink")) {
				return rowActions;
			}

			// The header found above is cast to a metric header. When the feature is off, there is
			// no metric header, there are no hyperlinks, or an error occurs, the actions come back
			// unchanged.
			WebMetricHeader metricHeader = (WebMetricHeader)getMetricHeader(webRowValue);
			if (metricHeader == null) {
				return rowActions;
			}
			
			WebMetric metric = metricHeader.getWebMetric();
			WebTemplateMetrics webTemplateMetrics = getViewBean().getViewInstance().
					getTemplate().getTemplateMetrics();
			WebHyperLinks hyperLinks = webTemplateMetrics.getItemById(metric.getID()).getHyperLinks();
			if (hyperLinks == null || hyperLinks.size() <= 0) {
				return rowActions;
			}

			// Values of type 2 keep their hyperlinks off.
			if(webRowValue.getType() != 2) {
				rowActions = ActionType.HYPERLINK.add(rowActions);
				if (null == hyperLinks.getDefault()) {
					rowActions = ActionTypeProperty.NO_DEFAULT_HYPERLINK.add(rowActions);
				}
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
					"configureHyperlinkActionType", "EXCEPTION", woe);
			return rowActions;
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
					"configureHyperlinkActionType", "EXCEPTION", wbe);
			return rowActions;
		}
		return rowActions;
	}

	/**
	 * Get actions for metric value
	 */
	public long getActions(WebRowValue webRowValue) {
		long rowActions = ActionType.STATIC.value();

		if (canDrill(webRowValue)) {
			rowActions = ActionType.DRILLING.add(rowActions);
		}

		if (isEditable(webRowValue)) {
			rowActions = ActionType.EDIT.add(rowActions);
		}

		if (isRequired(webRowValue)) {
			rowActions = ActionTypeProperty.REQUIRED_OBJECT.add(rowActions);
		}

		if (isKeepOnly(webRowValue)) {
			rowActions = ActionType.KEEP_ONLY.add(rowActions);
		}

		rowActions = configureHyperlinkActionType(webRowValue, rowActions);

		return rowActions;
	}

	private WebTransactableUnit getTransactableUnit(WebRowValue rowValue) {
		// Only values of type 1 can map to a transactable unit. The header of type 4 is looked up
		// on the row axis first, then the column axis. Failures give null, which makes the value
		// neither editable nor required.
		if (rowValue.getType() == 1) {
			WebHeader metricHeader = rowValue.getRowHeader(4);
			if (metricHeader == null) {
				metricHeader = rowValue.getColumnHeader(4);
			}
			if (metricHeader == null) {
				return null;
			}

			try {
				if (metricHeader.getTarget() == null) {
					return null;
				}

				WebTemplateUnit unit = getTemplateUnit(metricHeader
						.getParentTitleUnit());
				if (unit == null) {
					return null;
				}
				return getTransactableUnit(getWebTemplate(), unit,
						metricHeader.getTarget().getID());
			} catch (WebObjectsException woe) {
			} catch (WebBeanException wbe) {
			}
		}

		return null;
	}

	/**
	 * Checks if the metric value can be edited.
	 */
	private boolean isEditable(WebRowValue webRowValue) {
		WebTransactableUnit unit = getTransactableUnit(webRowValue);
		if (unit != null) {
			return isEditable(unit);
		}
		return false;
	}

	private boolean isRequired(WebRowValue webRowValue) {
		WebTransactableUnit unit = getTransactableUnit(webRowValue);
		if (unit != null) {
			return isRequired(unit);
		}
		return false;
	}

	private boolean isKeepOnly(WebRowValue webRowValue) {
		try {
			WebHeader ch = webRowValue.getColumnHeader();
			WebHeader rh = webRowValue.getRowHeader();
			WebTitle rowTitle = null;
			WebTitle colTitle = null;

			if (rh != null) {
				rowTitle = rh.getTitle();
			}

			if (ch != null) {
				colTitle = ch.getTitle();
			}

			// Null titles count as not old derived elements, so a value without a row or column
			// header can still allow keep-only.
			if (getViewBean().isFeatureAvailable("rw-ive-mode-available") && 
					!isOldDe(rowTitle, null) && !isOldDe(colTitle, null)) {
				return true;
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "isKeepOnly",
					"EXCEPTION", woe);
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "isKeepOnly",
					"EXCEPTION", wbe);
		}

		return false;
	}
	
	private boolean shouldShowXtabPopup(){
		// Outside a document this is always true; in a document, a missing "ShowFloatingToolbars"
		// property defaults to "-1" and shows the popup.
		return !isRWBean() || 
				RWTransformHelper.getRWPropertyValue(rwBean(), "RWDocumentProperties", "ShowFloatingToolbars", "-1").equalsIgnoreCase("-1");
	}
	
	private RWBean rwBean(){
		// The cast is valid only when isRWBean() holds.
		return (RWBean) parentBean();
	}
	
	private WebComponent parentBean(){
		return getViewBean().getParent();
	}

	/**
	 * Get actions for grid row header
	 */
	public long getActions(WebHeader webHeader) {
		WebTitle title = webHeader.getTitle();
		return getActions(title, webHeader);
	}
	
	public int getSubtotalsPosition(int axisID) {
		return ViewBeanTransformHelper.getSortsubtotalPostion(getViewBean(), axisID);
	}
	
	/**
	 * Get actions for grid column header
	 */
	public long getActions(WebTitleUnit webTitleUnit) {
		if (webTitleUnit instanceof WebTitle) {
			WebTitle webTitle = (WebTitle) webTitleUnit;

			// Add Default Properties For All Titles
			long actions = getActions(webTitle, null); // Hyperlink, Sort, Pivot
			WebTemplateUnit unit = null;

			try {
				// If the template unit lookup fails, unit stays null; this drops drilling and the
				// selector flag below.
				unit = webTitle.getWebTemplateUnit();
			} catch (WebObjectsException e) {} // if web title unit can't be
												// found, there is a problem
												// with the tpl

			if (unit != null && unit.getUnitType() == 1
					&& getDrillOption() != DrillOptions.NO_DRILLING) {

				actions = ActionType.DRILLING.add(actions);
				boolean hasUnitLimit = unit.hasUnitLimit();

				if (unit.getTarget() instanceof WebTemplateAttribute) {
					// attributes with old derived elements count as limited
					try {
						hasUnitLimit = hasUnitLimit || isOldDe(webTitle, null);
					} catch (WebObjectsException woe) {
					} catch (WebBeanException wbe) {
					}

				}
				
				// Attributes with a unit limit or old derived elements get drilling but not
				// GROUP_EDIT.
				if (!hasUnitLimit) {
					actions = ActionType.GROUP_EDIT.add(actions);
				}
				
			}
			
			boolean isNewDeTitle = ReportTransformHelper.isNewDerivedElements(webTitle);
			if(isNewDeTitle){
				//display the GroupEdit menu
				actions = ActionType.GROUP_EDIT.add(actions);
			}
			
			// illegal situation for selector
			if (ActionType.SELECTOR_CONTROL.isPresent(actions)) {
				// The selector flag survives only for a unit whose control shows all elements.
				if (unit == null || !unit.getControl().isShowAll()) {
					actions = ActionType.SELECTOR_CONTROL.clear(actions);
				}
			}

			if (shouldShowXtabPopup() && isFeatureAvailable("embedded-template-node")) {
				// Append Sort and Pivot Actions
				try {
					if (webTitleUnit.getTarget() != null
							&& isFeatureAvailable("web-sort")
							&& !isDesignMode()) {
						
						// Unit types 1 and 2 are always sortable; type 5 only for new derived
						// element titles.
						switch (((WebTitle)webTitleUnit).getWebTemplateUnit().getUnitType()) {
						case 1:
						case 2:
							actions = ActionType.SORT.add(actions);
							break;
						case 5:
							if (isNewDeTitle){
								actions = ActionType.SORT.add(actions);
							}
							break;
						}
					}

				} catch (WebObjectsException e) {}
				
				if (isFeatureAvailable("web-pivot")) {
					actions = ActionType.PIVOT.add(actions);
				}
			}

			return actions;

		} else if (webTitleUnit != null) {
			// Non-title units take the actions of their parent; null gives STATIC.
			return getActions(webTitleUnit.getParent());
		}

		return ActionType.STATIC.value();
	}

	/**
	 * Created on first use in a document. Only positive results are stored, so a target with no
	 * old derived elements rescans every data set on each call.
	 */
	private Map<String, Boolean> oldDeMap = null;

	/**
	 * An old derived element is found in one of four ways: the header itself is a derived element,
	 * an attribute unit holds derived elements, or a document data set's working set has them for
	 * this target. The target's subtype must be 3072 for any check past the header to apply. A
	 * null title is never one.
	 */
	private boolean isOldDe(WebTitle webTitle, WebHeader webHeader) throws WebObjectsException, WebBeanException {
		if (webTitle == null){
			return false;
		}
			

		if (webHeader != null && webHeader.isDerivedElement()){
			return true;
		}
			

		WebObjectInfo target = webTitle.getTarget();
		if (target == null || target.getSubType() != 3072){
			return false;
		}
			

		WebTemplateUnit templateUnit = webTitle.getWebTemplateUnit();
		if (templateUnit != null && templateUnit.getUnitType() == 1) {
			Object unitTarget = templateUnit.getTarget();
			if (unitTarget instanceof WebTemplateAttribute) {
				WebDerivedElements deElements = ((WebTemplateAttribute) unitTarget).getDerivedElements();
				if(deElements!=null && deElements.size() > 0){
					return true;
				}
			}
		}

		// recognize old derived elements that are added into the working set
		// of one of the document's data sets; results are cached per target
		if (isRWBean()) {
			Boolean deFound = null;

			if (oldDeMap == null) {
				oldDeMap = new HashMap<String, Boolean>();
			} else {
				deFound = oldDeMap.get(target.getID());
			}

			if (deFound == null) {
				RWDataSets dataSets = rwBean().getRWInstance().getDefinition().getDataSets();

				for (int i = 0, n = dataSets.size(); i < n; i++) {
					WebWorkingSet workingSet = dataSets.get(i).getWorkingSet();

					WebObjectInfo dataSetElement = workingSet.optObject(target.getID());
					if (dataSetElement != null) {
						if (workingSet.hasDerivedElements(dataSetElement)) {
							deFound = true;
							oldDeMap.put(target.getID(), deFound);
							break;
						}
					}
				}
			}

			// A negative result is returned but not cached.
			if (deFound == null) {
				deFound = false;
			}

			return deFound;
		}
		return false;
	}

	
	/*
	 * Checks if the data is fetched incrementally: the report has more than
	 * one page, or the document grid has more rows than its maximum.
	 */
	private boolean hasIncrementalFetch() {
		ReportBean reportBean = this.getReportBean();
		if (reportBean != null) {
			try {
				return reportBean.getReportPageInfo().getTotalPages() > 1;
			} catch (WebBeanException wbe) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl",
						"hasIncrementalFetch", wbe.getMessage());
				return false;
			}
		} else if (isRWBean()) {
			try {
				RWGridGraphDef gridGrapDef = getRWGridGraphDef(); 
				if (gridGrapDef == null) {
					return false ;
				}
				// In a document, incremental means the grid has more total rows than the maximum
				// rows setting. Any failure, or no grid definition, gives false.
				return (getViewBean().getViewInstance().getGridData().getGridTotalRows())
				> gridGrapDef.getIfSettings().getMaxRows();
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Check is attribute OLAP.
	 */
	private boolean isOLAP(WebObjectInfo object) {
		boolean isOLAP = false;
		if (null != object) {
			try {
				RWDataSets rwDataSets = rwBean().getRWInstance().getDefinition()
						.getDataSets();
				if (null != rwDataSets) {
					RWUserAttribute rwUserAttribute = (RWUserAttribute) rwDataSets
							.getAllUserAttributes().get(object.getID());
					// Any failure, including a parent that is not a document bean, gives false.
					isOLAP = null != rwUserAttribute && rwUserAttribute.isOLAP();
				}
			} catch (Exception ex) {
				isOLAP = false;
			}
		}
		return isOLAP;
	}

	/**
	 * Checks if header is from TemplateMetrics.
	 */
	@Override
	public boolean isTemplateMetric(WebHeader header) {
		// Both the header type and its target type must be 4.
		boolean templateMetric = header != null
				&& header.getHeaderType() == 4;
		if (templateMetric) {
			WebObjectInfo target = header.getTarget();
			templateMetric = target != null
					&& target.getType() == 4;
		}
		return templateMetric;
	}

	/**
	 * Determine actions for webheader and the corresponding titleUnit
	 * 
	 * @return long value
	 */
	private long getActions(WebTitle webTitle, WebHeader webHeader) {
		long actions = ActionType.STATIC.value();

		try {
			if (webTitle == null) {
				return actions;
			}

			WebTemplateUnit unit = webTitle.getWebTemplateUnit();

			boolean isTemplateMetric = isTemplateMetric(webHeader);
			boolean isCustomHeader = webHeader != null 
					&& StringUtils.isNotEmpty(webHeader.getDisplayName());
			boolean isTotalRow = isOnTotalRow(webHeader);
			boolean isTotalColumn = isOnTotalColumn(webHeader);
			String key = "";
			
			if (null == unit) {
				return actions;
			}

			// A valid control selection turns off the custom-header path, so selector headers are
			// never stored in or read from atMap.
			if (GridTransformHelper.isValidControlSelection(webHeader,
					unit.getControl(), this)) {
				actions = ActionType.SELECTOR_CONTROL.add(actions);
				// controlled selections are not cached
				isCustomHeader = false;
			}

			if (isCustomHeader) {
				// The cache key records the header's shape, not its identity: axis, position,
				// element type, form ID, metric mix and total marker. For example, a unit on axis
				// 2 at position 3 with element type 1, no attribute form and a total gives
				// "2-3_1-t", so every header with that shape shares one cached result.
				StringBuilder sb = new StringBuilder();
				sb.append(unit.getAxisIndex()).append("-").append(unit.getPosition());
				
				if(webHeader.getWebElement() != null) {
					sb.append("_").append(webHeader.getWebElement().getElementType());
					
					WebAttributeForm attrForm = getAttributeForm(webHeader);
					if (attrForm != null) {
						sb.append("_").append(attrForm.getID());
					}
				}
				
				if (isTemplateMetric) {
					sb.append("-").append(webHeader.getMix());
				}
				
				if (webHeader.isTotal() || isTotalColumn) {
					sb.append("-").append("t");
					actions = ActionTypeProperty.TOTAL.add(actions);
					actions = ActionType.TOTAL_HEADER.add(actions);
				} else if (isTotalRow) {
					sb.append("-").append("Tr");
					actions = ActionTypeProperty.ON_TOTAL_ROW.add(actions);
					actions = ActionType.TOTAL_HEADER.add(actions);
				}
								
				if (webHeader.getSemantics() == 7) {
					actions = ActionType.HTML_TAG.add(actions);
				}

				key = sb.toString();
			} else if (isTotalColumn) {
				actions = ActionTypeProperty.TOTAL.add(actions);
				actions = ActionType.TOTAL_HEADER.add(actions);
			} else if (isTotalRow) {
				actions = ActionTypeProperty.ON_TOTAL_ROW.add(actions);
				actions = ActionType.TOTAL_HEADER.add(actions);
			}

			// A cache hit returns the stored flags at once, replacing everything added above, so
			// sort, pivot, hyperlink, drill, group and edit flags come only from the call that
			// first stored this key.
			if (isCustomHeader && atMap.containsKey(key) && 
					StringUtils.isNotEmpty(webHeader.getDisplayName())) {
				actions = atMap.get(key);
				return actions;
			}
			
			WebTemplate webTemplate = getWebTemplate();
			
			if (shouldShowXtabPopup()) {
				// True only for a unit on axis 2 whose position equals the number of units on axis
				// 2; both sort branches below require it.
				boolean isGroupFree = unit.getAxisIndex() == 2 &&
				webTemplate != null &&
				unit.getPosition() == webTemplate.getAxis(2).size();

				if (isTemplateMetric) {
					// Append Sort/Pivot for Metrics
					if (isFeatureAvailable("web-pivot") 
							&& isFeatureAvailable("embedded-template-node"))  {
						// Pivot targets the opposite axis: units on axis 2 pivot to axis 1, all
						// others to axis 2.
						int targetAxis = (unit.getAxisIndex() == 2) ? 1 : 2;
						
						// Metrics on axis 1 get no pivot while data is fetched incrementally.
						// Otherwise pivot needs more than one element in the title, or the last
						// title when the extra column is removed and the other axis is not empty.
						if (!(unit.getAxisIndex() == 1 &&
								hasIncrementalFetch())) {		
							if (webTitle.getWebElements().size() > 1 || 
									(removeExtraColumn() && webHeader.getTitle().isLast() &&
									getWebTemplate().getAxis(targetAxis).size() > 0))	{
								actions = ActionType.PIVOT.add(actions);
							}
						}
					}
					// Templates Metrics can only sort columns
					if (isFeatureAvailable("web-sort")  && !isDesignMode() &&
							isFeatureAvailable("embedded-template-node")
							&& isGroupFree) {
						actions = ActionType.SORT.add(actions);
					}
				} else { // If not metric, can only sort if the template has metrics
					if (isFeatureAvailable("web-sort") && !isDesignMode() && 
							isFeatureAvailable("embedded-template-node")
							&& isGroupFree) {
						// If no metrics, then don't add sorting
						if (webTemplate != null && webTemplate.hasMetrics()) {
							WebTemplateMetrics tplMetrics = webTemplate
									.getTemplateMetrics();
							if (tplMetrics != null) {
								WebTemplateUnit metricsUnit = tplMetrics
										.getTemplateUnit();
								int axis = metricsUnit.getAxisIndex();
								int pos = metricsUnit.getPosition();
								// A non-metric unit is sortable only when the metrics unit sits on
								// the same axis at an earlier position.
								if (axis == unit.getAxisIndex()
										&& pos < unit.getPosition()) {
									actions = ActionType.SORT.add(actions);
								}
							}
						}
					}
				}
			}

			WebHyperLinkContainer container = unit;
			if (webTemplate != null && isTemplateMetric) {
				// The mix is 1-based here: mix 1 selects template metric index 0. Hyperlinks then
				// come from that metric rather than from the metrics unit.
				container = webTemplate
						.getTemplateMetrics().get(webHeader.getMix() - 1);
			}
		
			// Add Hyperlinking
			if (container.getHyperLinks() != null
									&& container.getHyperLinks().size() > 0) {
				//remove total column		
				if(!isTotalColumn && !isTotalHeader(webHeader)){
					// Column titles (no header) may hyperlink; a row header may only when it is
					// neither a total nor a derived element.
					boolean allowForRootHeader = false;
					if (webHeader != null && !webHeader.isTotal() && !webHeader.isDerivedElement()) {
						allowForRootHeader = true;
					}
					if (webHeader == null) {
						allowForRootHeader = true;
					}
					
					if (allowForRootHeader && isFeatureAvailable("grid-drill-hyperlink")) {
						actions = ActionType.HYPERLINK.add(actions);
						if (null == container.getHyperLinks().getDefault()) {
							actions = ActionTypeProperty.NO_DEFAULT_HYPERLINK.add(actions);
						}
					}
				}
			}

			if (webHeader != null && !webHeader.isTotal()
							&& canDrill(webHeader, webTitle) && shouldShowXtabPopup()) {
				WebDrillMap drillMap = getDrillMap(webTitle);

				if (drillMap != null) {
					drillMap = drillMap.getUniqueDrillPaths();

					if (drillMap != null && drillMap.size() > 0) {
						for (int x = 0; x < drillMap.size(); x++) {
							WebDrillPath drillPath = drillMap.get(x);

							// Handle Drilling
							if (webHeader != null) {
								// Headers that repeat their parent get no drilling from any path.
								if (!webHeader.isSameAsParent()) {
									// included drill prompt paths only count for metric units
									if (shouldIncludeDrillPath(drillPath)
											&& drillPath.getDrillType() == 6) {
										if (unit.getUnitType() == 3) {
											if (drillPath.getPathObject() != null && 
													drillPath.getPathObject().equals(webHeader.getTarget()) 
													&& isFeatureAvailable("drill-metrics")) {
												actions = ActionType.DRILLING.add(actions);
											}
										}
										continue;
									}
									actions = ActionType.DRILLING.add(actions);
								}
							} else {
								actions = ActionType.DRILLING.add(actions);
							}
						}
					} else if(unit.getUnitType() != 3) {
						actions = ActionType.DRILLING.add(actions);
					}
				}
			}

			// Old derived elements block grouping unless the header is a new derived element;
			// CALCULATION below uses the same rule.
			if (webHeader != null && !isTemplateMetric && !isTotalRow && !isTotalColumn
						&& (!isOldDe(webTitle, webHeader) || webHeader.isNDE())) 
			{
				actions = ActionType.GROUP.add(actions);
			}
			
			if (webHeader != null && !isTemplateMetric && !isTotalRow && !isTotalColumn
					&& (!isOldDe(webTitle, webHeader) || webHeader.isNDE())
					) {
				actions = ActionType.CALCULATION.add(actions);
			}

			/*
			 * Add Edit Action for Attribute Forms and ID's
			 */
			if (webHeader != null && isElement(webHeader)) {
				WebAttributeForm attrForm = getAttributeForm(webHeader);
				if (attrForm != null) {
					WebTransactableUnit tUnit = getTransactableUnit(getWebTemplate(),
									unit, attrForm.getID());
					if (isEditable(tUnit)) {
						actions = ActionType.EDIT.add(actions);
					} else {
						// REQUIRED_OBJECT is flagged only when the unit is not editable.
						if (isRequired(tUnit)) {
							actions = ActionTypeProperty.REQUIRED_OBJECT.add(actions);
						}
					}
				}
			}

			if (isCustomHeader && StringUtils.isNotEmpty(webHeader.getDisplayName())) {
				atMap.put(key, actions);
			}
			
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getActions",
					"EXCEPTION", e);
			return actions;
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoXtabTransformImpl", "getActions",
					"EXCEPTION", e);
			return actions;
		}

		return actions;
	}

	private boolean canDrill(WebHeader webHeader, WebTitle webTitle) {
	    try {
	    if (getDrillOption() == DrillOptions.NO_DRILLING ||
	    	"4".equals(getAppContext().getPreferences().getValue("rwDrillOption"))) {
		return false;
	    }
	    // if the whole context is new derived elements, just return true.
	    if(ReportTransformHelper.isNewDerivedElements(webTitle)) {
	    	return true;
	    }
	    
	    WebWorkingSet workingSet = getViewBean().getViewInstance()
		    .getWorkingSet();
	    if (webHeader != null && workingSet != null) {
		// new derived elements rule
		if ((GridTransformHelper.hasDerivedElementsWithParents(webHeader,
			workingSet))
			|| GridTransformHelper.isElementEmpty(webHeader)) {
		    return false;
		}
		return true;
	    } else {
		return false;
	    }
	    } catch (WebObjectsException e) {
	    } catch (WebBeanException e) {
	    }
	    return false;
	}

}
