/*
 * Acts as the container component for one report view. It owns a report bean and many child
 * panels: filter and limit elements, editors, object browser, page-by, prompts and format
 * toolbars. For partial-page (iframe) requests it decides which tagged regions render, based on
 * the event ids in the request. It tracks design mode, design stage and the open editor in fields,
 * and keeps open/closed panel state in cookies. During data collection it can shrink the report's
 * result window to one row and column when grid data is not being rendered, then restore it.
 * doCollectData must run before addChildStateInfo, because it fills _smartCollectData and
 * _rbStates, which addChildStateInfo reads when writing the report bean's state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.transforms.ReportFrameClassicTransform;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.AbstractWebComponent;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.Transform;

/**
 * Child beans are looked up lazily: each getter first searches the existing children by class and
 * creates the bean only if none is found, then caches it in a field. Most code below compares
 * _reportDesignMode to 1 or 4 to mean "design mode", so new checks should treat both values alike.
 */
public class ReportFrameBeanImpl extends AbstractFrameBean implements ReportFrameBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportFrameBeanImpl";
	/**
	 * Raw mode value, serialized as is; 0 is the constructor default. getDesignMode folds 4 into
	 * 1, while getExecutionMode returns the raw value, including 5, which checkSaveAsEvent looks
	 * for.
	 */
	private int _reportDesignMode;
	/**
	 * Starts at 2. getDesignModeStage resets -1 to 2 when the output format is not 2. isOpen
	 * treats 3 as "all filter panels open" and -1 as "decide from cookies".
	 */
	private int _designModeStage;
	/**
	 * Any value other than 5 defers to the parent class in getXMLStatus, so the constructor
	 * default of 1 has no effect of its own.
	 */
	private int _status; // A status of 5 overrides the status reported by the parent class.
	/**
	 * Name of the child currently open as an editor, or null when none is open. It is read by
	 * getCurrentEditor, isOpen and doCollectData, and it is written to flat state.
	 */
	private String _reportEditor;
	/**
	 * Recomputed from isGridDataNecessary whenever an editor is opened or closed.
	 * shouldDisplayContent uses it as the render decision for report_data on several editor
	 * events.
	 */
	private boolean _redrawGridForEditor = false;
	/**
	 * True only after doCollectData found that report data is not needed for this request. While
	 * it is true, addChildStateInfo writes the stored report bean states for levels 0 and 1
	 * instead of asking the report bean.
	 */
	private boolean _smartCollectData = false;
	/**
	 * When set, reportBeanNeedsCollectData returns true, which forces full collection even if
	 * report_data is not being rendered.
	 */
	private boolean _eventNeedsToCollectData = false;
	private boolean _refreshGrid = false;
	/**
	 * Holds three slots, but doCollectData fills only 0 and 1. isSmartCollectData only allows
	 * levels 0 and 1, so only those slots are read.
	 */
	private String[] _rbStates;
	/**
	 * Cached child beans; each stays null until its getter first runs.
	 */
	private ObjectBrowserBean _objectBrowserBean = null;
	private ObjectBrowserManagerBean _objectBrowserTabMgrBean = null;
	private VisualizationPropertiesEditorBean _visPropsEditorBean = null;
	/**
	 * The four filter-type elements. They are filled by findFilterElement or by addChild when a
	 * child path ends with the matching name constant.
	 */
	private FilterElementBean _viewFilter, _reportFilter, _reportLimit, _viewLimit;
	private PromptDetailsBean _promptDetailsBean = null;
	private PromptsContainerBean _promptsContainerBean = null;
	private DerivedElementsEditorBean _derivedElementsEditorBean = null;
	private ReportDetailsBean _reportDetailsBean = null;
	private PageByBean _pageByBean = null;

	private boolean _noActionFlagRemoved = false;

	/**
	 * These four names are used to create the filter children, to recognise them by suffix in
	 * addChild, and as fallbacks in getChild.
	 */
	protected static final String REPORT_FILTER_NAME = "rfe";

	protected static final String REPORT_LIMIT_NAME = "rLe";

	protected static final String VIEW_FILTER_NAME = "vfe";

	protected static final String VIEW_LIMIT_NAME = "vle";

	/**
	 * Package-private, so instances are created from within this package rather than by outside
	 * callers.
	 */
	ReportFrameBeanImpl() {
		_reportDesignMode = 0; // Normal mode
		_designModeStage = 2;
		_status = 1;
	}

	/**
	 * The report bean is the target component of this frame.
	 */
	public WebComponent getTargetBean() {
		return getReportBean();
	}

	/**
	 * Maps the name of an iframe region to the object rendered in it; a name not listed returns
	 * null. Several names (report_data, report_toolbar, report_design_mode_buttons) all resolve to
	 * the report bean itself.
	 */
	public Object getIFrameComponent(String iFrameElementName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getIFrameComponent", iFrameElementName);

		Object component = null;
		if ("report_menus".equals(iFrameElementName)) {
			component = getMenus();
		} else if ("report_data".equals(iFrameElementName)) {
			component = getReportBean();
		} else if ("report_last_update".equals(iFrameElementName)) {
			// Builds a string of descriptor 87, a space, and the report's last update. A
			// WebBeanException from either call leaves the component null instead of failing the
			// render.
			try {
				component = this.getDescriptor(87) + " "
						+ getReportBean().getReportData().getLastUpdate();
			} catch (WebBeanException wbe) {
				component = null;
			}
		} else if ("report_toolbar".equals(iFrameElementName)) {
			component = getReportBean();
		} else if ("report_error".equals(iFrameElementName)) {
			component = "";
		} else if ("report_report_filter".equals(iFrameElementName)) {
			component = getReportFilterElement();
		} else if ("report_report_limit".equals(iFrameElementName)) {
			component = getReportLimitElement();
		} else if ("report_view_filter".equals(iFrameElementName)) {
			component = getViewFilterElement();
		} else if ("report_view_limit".equals(iFrameElementName)) {
			component = getViewLimitElement();
		} else if ("report_toolbar_grid".equals(iFrameElementName)) {
			component = getGridFormatToolbarBean();
		} else if ("report_toolbar_graph".equals(iFrameElementName)) {
			component = getGraphFormatToolbarBean();
		} else if ("report_page_by".equals(iFrameElementName)) {
			component = getPageByBean();
		} else if ("report_editor_ob".equals(iFrameElementName)) {
			component = getObjectBrowserTabMgrBean();
		} else if ("report_format_editor".equals(iFrameElementName)) {
			// View mode 1 picks the grid format editor and 2 picks the graph one. For any other
			// mode, the grid editor is used when it is open, otherwise the graph editor.
			ReportBean rb = getReportBean();
			if (rb.getViewMode() == 1) {
				component = getGridFormatEditorBean();
			} else if (rb.getViewMode() == 2) {
				component = getGraphFormatEditorBean();
			} else if (isOpen(getGridFormatEditorBean())) {
				component = getGridFormatEditorBean();
			} else {
				component = getGraphFormatEditorBean();
			}
		} else if ("report_editor_grid".equals(iFrameElementName)) {
			component = getCurrentEditor();
		} else if ("report_design_mode_buttons".equals(iFrameElementName)) {
			component = getReportBean();
		} else if ("frame_message_before_data".equals(iFrameElementName)) {
			component = getEditorMessage();
		} else if ("report_prompt_details".equals(iFrameElementName)) {
			component = getPromptDetailsBean();
		} else if (iFrameElementName.equals("is-esri-enabled")) {
			// This region gets a Boolean false rather than a component.
			component = false;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getIFrameComponent", component);

		return component;
	}

	/**
	 * Uses the configured default transform when one exists, otherwise falls back to the classic
	 * frame transform. Either way the transform writes into a freshly created markup output.
	 */
	public MarkupOutput generateOutput() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateOutput");

		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();

		Transform transform = null;
		if (hasTransform()) {
			transform = getDefaultTransform().getTransform();
		} else {
			transform = new ReportFrameClassicTransform();
		}

		transform.transform(this, markupOutput);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateOutput", markupOutput);

		return markupOutput;
	}

	/**
	 * Reports raw mode 4 as 1. For example, stored 4 returns 1 and stored 0 returns 0, so
	 * getIsDesignMode is true for both 1 and 4.
	 */
	public int getDesignMode() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDesignMode");

		int result = _reportDesignMode;
		if (_reportDesignMode == 4) result = 1;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDesignMode", String.valueOf(result));

		return result;
	}

	public boolean getIsDesignMode() {
		return (getDesignMode() == 1);
	}

	/**
	 * Returns the unmapped value, so callers can tell 4 and 5 apart from 1, unlike getDesignMode.
	 */
	public int getExecutionMode() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getExecutionMode", "Property value",
					String.valueOf(_reportDesignMode));

		return _reportDesignMode;
	}

	/**
	 * Rejects only mode 1 when the "design-mode" feature is unavailable, logging and throwing a
	 * RuntimeException built from two localized messages. Other values, including 4, pass.
	 * doFlatState restores through this method, so restoring mode 1 without the feature throws as
	 * well.
	 */
	public void setDesignMode(int designMode) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setDesignMode", String.valueOf(designMode));

		if (!isFeatureAvailable("design-mode") && (designMode == 1)) {
			String messageResponse = getAppContext().getMessages().getString("mstrWeb.727")
					+ " design-mode\n\n";
			messageResponse += getAppContext().getMessages().getString("mstrWeb.728");
			RuntimeException ex = new RuntimeException(messageResponse);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setDesignMode", "No Document Design Privilege", ex);
			throw ex;
		}

		_reportDesignMode = designMode;
		// Children depend on the mode for their rendering and state, so their cached state is
		// invalidated after every change.
		invalidateChildrenState();

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setDesignMode");

	}

	/**
	 * Writes the same field as setDesignMode but skips the feature check and does not invalidate
	 * children state. checkSaveAsEvent uses this path to switch to 1.
	 */
	public void setExecutionMode(int mode) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExecutionMode", "Property value", String.valueOf(mode));
		_reportDesignMode = mode;

	}

	/**
	 * Unlike the getter, this stores any value as given, including -1, and invalidates children
	 * state.
	 */
	public void setDesignModeStage(int designModaState) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setDesignModeStage", String.valueOf(designModaState));
		_designModeStage = designModaState;
		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setDesignModeStage");

	}

	/**
	 * Has a side effect: a stage of -1 is kept only when the output format is 2. For example,
	 * stage -1 with format 2 returns -1, while stage -1 with format 1 calls setDesignModeStage(2),
	 * invalidating children, and returns 2.
	 */
	public int getDesignModeStage() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDesignModeStage", "Property value",
					String.valueOf(_designModeStage));
		int format = getOutputFormat();
		boolean gridOnly;
		if (format == 2) {
			gridOnly = true;
		} else {
			gridOnly = false;
		}

		if ((_designModeStage == -1) && (gridOnly == false)) {
			setDesignModeStage(2);
		}

		return _designModeStage;
	}

	/**
	 * @return the currently active editor element, if no editor is open, null is returned.
	 */
	public FrameElement getCurrentEditor() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getCurrentEditor");

		// The name must resolve to a FrameElement child. The grid and graph format editors are
		// then excluded, so while one of them is the open editor this method returns null even
		// though _reportEditor is set.
		FrameElement editor = null;
		if ((_reportEditor != null) && (_reportEditor.length() > 0) && (getChild(_reportEditor) instanceof FrameElement)) {
			editor = (FrameElement) getChild(_reportEditor);
			if (editor == getGridFormatEditorBean() || editor == getGraphFormatEditorBean()) {
				editor = null;
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCurrentEditor", editor);

		return editor;
	}

	/**
	 * For iframe requests, returns whether the region tagged tagID should be re-rendered for the
	 * events named in the request; other requests use the fixed rules at the end. The default is
	 * true, so any event id not listed in the switch leaves every region rendering.
	 */
	public boolean shouldDisplayContent(String tagID) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "shouldDisplayContent", tagID);

		boolean result = true;
		if (isIFrameRequest()) {
			// the renderingFilter, when set, takes precedence over the event based handling
			if (getRenderingFilter() != null) {
				result = getRenderingFilter().contains(tagID);
			} else {
				// Replaced by the looked-up event for each id, so argument names below come from
				// the event that is being handled.
				WebEvent we = new GenericWebEvent();
				// result accumulates across all event ids in the request. Most cases can only
				// clear it, but the 5008 "rt" and "pbs" branches and the _redrawGridForEditor
				// assignments can set it back to true after an earlier event cleared it.
				for (int i = 0; i < getAppContext().getRequestKeys().getValueCount(GenericWebEvent.URL_EVENT_NAME); ++i) {
					String id = getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME, i);
					String otherId = null;
					if ((id != null) && (id.length() > 0)) {
						// Event ids must be numeric; a non-numeric value makes Integer.parseInt
						// throw NumberFormatException.
						int eventID = Integer.parseInt(id);
						we = getWebEvent(eventID, true);
						// Each case below names the regions allowed to render for that event and
						// clears result for all others; continue moves on to the next event id in
						// the request.
						switch (eventID) {
						case 2001:
						case 2003:
						case 2006:
						case 27001:
						case 27002:
						case 27003:
						case 27004:
						case 49001:
						case 51001:
						case 51002:
						case 51003:
						case 51004:
						case 98001:
						case 98002:
						case 98003:
						case 98004:
							// Only the object browser region stays visible for these events.
							if (!tagID.equalsIgnoreCase("report_editor_ob")) result = false;
							continue;

						case 4002:
							if (!tagID.equalsIgnoreCase("report_menus") && !tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_page_by")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_grid"))
								result = false;
							continue;

						// Same set as 4002, plus the object browser, format editor and grid
						// toolbar regions.
						case 4003:
						case 4010:
						case 4035:
						case 4036:
							if (!tagID.equalsIgnoreCase("report_menus") && !tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_page_by")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_ob")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_toolbar_grid"))
								result = false;
							continue;

						case 4004:
							if (!tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_menus"))
								result = false;
							continue;

						case 4017:
							if (!tagID.equalsIgnoreCase("report_menus") && !tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_toolbar_grid"))
								result = false;
							continue;

						case 4030:
							if (!tagID.equalsIgnoreCase("report_menus")) result = false;
							continue;

						case 4034:
							if (!tagID.equalsIgnoreCase("report_menus")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_data"))
								result = false;
							continue;

						case 4048:
							if (!tagID.equalsIgnoreCase("report_menus") && !tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_page_by"))
								result = false;
							continue;

						// Restricts rendering only when the event's 5003 argument equals
						// "showPivot", ignoring case; any other value leaves result unchanged.
						case 5003:
							if (getAppContext().getRequestKeys().getValue(we.getArgumentName(5003))
									.equalsIgnoreCase("showPivot")) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_data")
										&& !tagID.equalsIgnoreCase("report_page_by")) result = false;
							}
							continue;

						case 5008: {
							// The 5005 argument names the panel that was toggled, and the branches
							// below keep only that panel's region plus the menus. An unrecognised
							// panel id leaves result unchanged.
							String panelId = getAppContext().getRequestKeys().getValue(we.getArgumentName(5005));
							getAppContext().getRequestKeys().getValue(we.getArgumentName(5007));
							if (panelId.equalsIgnoreCase("pivB")) { // tag->pivotButton
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_data")
										&& !tagID.equalsIgnoreCase("report_page_by")) {
									result = false;
								}
							} else if (panelId.equalsIgnoreCase("sSrt")
									|| panelId.equalsIgnoreCase("mergeColHeader")) { // tag->sort
								if (!tagID.equalsIgnoreCase("report_menus") && !tagID.equalsIgnoreCase("report_data")) {
									result = false;
								}
							} else if (panelId.equalsIgnoreCase("rt")) { // tag->reportToolbar
								// These branches assign true as well as false, so for this event
								// the toolbar and menus render even if an earlier event id had
								// cleared them.
								if (tagID.equalsIgnoreCase("report_menus")) {
									result = true;
								} else if (tagID.equalsIgnoreCase("report_toolbar")) {
									result = true;
								} else {
									result = false;
								}
							} else if (panelId.equalsIgnoreCase("ft")) { // tag->formatToolbars
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_toolbar_grid")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_toolbar_graph"))
									result = false;
							} else if (panelId.equalsIgnoreCase("pbs")) { // tag->pageByBean
								if (tagID.equalsIgnoreCase("report_menus")) {
									result = true;
								} else if (tagID.equalsIgnoreCase("report_page_by")) {
									result = true;
								} else {
									result = false;
								}
							}
							continue;
						}

						case 5010:
							// The 5018 argument names the target component. The checks below are
							// independent ifs rather than else-ifs, so each one compares the same
							// id against a different child and can clear result on its own.
							otherId = getAppContext().getRequestKeys().getValue(we.getArgumentName(5018));
							if (getObjectBrowserTabMgrBean().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_editor_ob")) {
									result = false;
								}
							}

							// The prompt details bean is fetched through its getter, which creates
							// it if it is missing, so this comparison can add a child.
							if (getPromptDetailsBean().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_prompt_details")) {
									result = false;
								}
							}

							if (getReportFilterElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_report_filter")) {
									result = false;
								}
							}

							if (getReportLimitElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_report_limit")
										&& !tagID.equalsIgnoreCase("report_report_filter")) {
									result = false;
								}
							}

							if (getViewFilterElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_view_filter")) {
									result = false;
								}
							}

							// The page-by bean is only found, never created, so it may be null
							// here and is checked first.
							if ((getPageByBean() != null) && (getPageByBean().getName().equalsIgnoreCase(otherId))) {
								if (!tagID.equalsIgnoreCase("report_page_by")) {
									result = false;
								}
							}

							if ((getVisualizationPropertiesEditorBean() != null)
									&& (getVisualizationPropertiesEditorBean().getName().equalsIgnoreCase(otherId))) {
								if (!tagID.equalsIgnoreCase("visPropsEditor")) {
									result = false;
								}
							}
							continue;

						case 6004:
							// This is the inverse of the other cases: it hides only the object
							// browser and leaves every other region as it was.
							if (tagID.equalsIgnoreCase("report_editor_ob")) result = false;
							continue;

						case 6005:
							if (!tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_page_by")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_menus")) result = false;
							continue;

						case 6006:
							if (!tagID.equals("report_editor_grid")) {
								result = false;
							}
							continue;

						case 6009:
							if (!(tagID.equalsIgnoreCase("report_data"))
									&& !tagID.equalsIgnoreCase("report_page_by")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_editor_ob")
									&& !tagID.equalsIgnoreCase("report_report_filter")
									&& !tagID.equalsIgnoreCase("report_report_limit")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_menus")
									&& !tagID.equalsIgnoreCase("report_last_update")) {
								result = false;
							}

							continue;

						case 6011:
						case 6012:
							// The 6034 argument names the target. The first child whose name
							// matches decides, and its continue skips the remaining comparisons
							// and the fallback below.
							otherId = getAppContext().getRequestKeys().getValue(we.getArgumentName(6034));
							if (getReportFilterElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_report_filter")) {
									result = false;
								}
								continue;
							}

							if (getReportLimitElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_report_limit")) {
									result = false;
								}
								continue;
							}

							if (getViewFilterElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_view_filter")) {
									result = false;
								}
								continue;
							}

							if (getViewLimitElement().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_view_filter")) {
									result = false;
								}
								continue;
							}

							if (getGridFormatToolbarBean().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_toolbar_grid")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_toolbar_graph")) {
									result = false;
								}
								continue;
							}

							if (getGraphFormatToolbarBean().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_toolbar_grid")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_toolbar_graph")) {
									result = false;
								}
								continue;
							}

							if (getResizeEditorBean().getName().equalsIgnoreCase(otherId)) {
								if (!tagID.equalsIgnoreCase("report_editor_grid")
										&& !tagID.equalsIgnoreCase("report_format_editor")) {
									result = false;
								}
								continue;
							}

							// Reached when no named child matched: the data region follows
							// _redrawGridForEditor, so it can turn back to true, and only menus
							// and the editor regions otherwise survive.
							if (tagID.equalsIgnoreCase("report_data")) {
								result = _redrawGridForEditor;
							} else if (!(tagID.equalsIgnoreCase("report_menus"))
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")) {
								result = false;
							}
							continue;

						case 6014:
							// The data region is redrawn only when an opened or closed editor
							// needs grid data; the editor regions keep their current value.
							if (tagID.equalsIgnoreCase("report_data")) {
								result = _redrawGridForEditor;
							} else if (!tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")) {
								result = false;
							}
							continue;

						case 6015:
							if (!tagID.equalsIgnoreCase("report_view_filter")) result = false;
							continue;

						case 6018:
							// The editor grid always keeps its value; other regions stay only when
							// getRefreshGrid() returns true.
							if (!tagID.equals("report_editor_grid") && !getRefreshGrid()) {
								result = false;
							}
							continue;

						case 6021:
							if (!tagID.equalsIgnoreCase("report_editor_grid")) {
								result = false;
							}
							continue;

						case 11001: {
							// Two request keys are formed by appending fixed suffixes to the
							// event's 11002 argument name. A non-empty value under either key
							// restricts rendering to the three filter regions.
							String firstValue = getAppContext().getRequestKeys().getValue(
									we.getArgumentName(11002) + "15.x");
							if ((firstValue != null) && (firstValue.length() > 0)
									&& !tagID.equalsIgnoreCase("report_view_filter")
									&& !tagID.equalsIgnoreCase("report_report_filter")
									&& !tagID.equalsIgnoreCase("report_report_limit")) {
								result = false;
							}
							String secondValue = getAppContext().getRequestKeys().getValue(
									we.getArgumentName(11002) + "16");
							if ((secondValue != null) && (secondValue.length() > 0)
									&& !tagID.equalsIgnoreCase("report_view_filter")
									&& !tagID.equalsIgnoreCase("report_report_filter")
									&& !tagID.equalsIgnoreCase("report_report_limit")) {
								result = false;
							}
							continue;
						}

						case 17001:
						case 17002:
						case 17005:
							if (tagID.equalsIgnoreCase("report_data")) {
								result = _redrawGridForEditor;
							} else if (!(tagID.equalsIgnoreCase("report_menus"))
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")) {
								result = false;
							}
							continue;

						case 17003:
						case 17004: {
							// The original source path of the event decides the visible set by
							// prefix match, checked in order: grid format editor, graph format
							// editor, subscription editors, formula bar, drill filter editor, then
							// a general fallback. Only the first matching prefix applies.
							String originalSource = BeanHelper.getEventOriginalSource(getAppContext()
									.getRequestKeys(), String.valueOf(eventID));
							if (originalSource.startsWith(getGridFormatEditorBean().getPath())) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_toolbar")
										&& !tagID.equalsIgnoreCase("report_data")) {
									result = false;
								}
							} else if (originalSource.startsWith(getGraphFormatEditorBean().getPath())) {
								if (!tagID.equalsIgnoreCase("report_menus")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_toolbar_graph")
										&& !tagID.equalsIgnoreCase("report_toolbar")
										&& !tagID.equalsIgnoreCase("report_data")) {
									result = false;
								}
							} else if (matchesAnySubscriptionEditorPaths(originalSource)) {
								// For subscription editors only the editor grid and the message
								// region above the data survive.
								if (!tagID.equalsIgnoreCase("report_editor_grid")
										&& !tagID.equalsIgnoreCase("frame_message_before_data")) {
									result = false;
								}
							} else if (originalSource.startsWith(getFormulaBarBean().getPath())) {
								if (!tagID.equalsIgnoreCase("report_data")
										&& !tagID.equalsIgnoreCase("report_view_filter")
										&& !tagID.equalsIgnoreCase("report_editor_grid")
										&& !tagID.equalsIgnoreCase("report_format_editor")
										&& !tagID.equalsIgnoreCase("report_page_by")
										&& !tagID.equalsIgnoreCase("report_editor_ob")
										&& !tagID.equalsIgnoreCase("report_toolbar")
										&& !tagID.equalsIgnoreCase("report_toolbar_grid")) {
									result = false;
								}
							} else if (originalSource.startsWith(getDrillFilterEditorBean().getPath())) {
								if (!tagID.equalsIgnoreCase("report_data")
										&& !tagID.equalsIgnoreCase("report_view_filter")
										&& !tagID.equalsIgnoreCase("report_report_filter")
										&& !tagID.equalsIgnoreCase("report_report_limit")
										&& !tagID.equalsIgnoreCase("report_editor_grid")
										&& !tagID.equalsIgnoreCase("report_page_by")
										&& !tagID.equalsIgnoreCase("report_toolbar")
										&& !tagID.equalsIgnoreCase("report_toolbar_grid")) {
									result = false;
								}
							} else if (!tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_menus")
									&& !tagID.equalsIgnoreCase("report_view_filter")
									&& !tagID.equalsIgnoreCase("report_editor_grid")
									&& !tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_page_by")
									&& !tagID.equalsIgnoreCase("report_editor_ob")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_toolbar_grid")) {
								result = false;
							}
							continue;
						}

						case 29001:
						case 29006:
							if (!tagID.equalsIgnoreCase("report_format_editor")) {
								result = false;
							}
							continue;

						case 29002:
							if (!tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_toolbar_grid")) {
								result = false;
							}
							continue;

						case 33001:
							if (!tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_toolbar_grid"))
								result = false;
							continue;

						case 34001:
							if (!tagID.equalsIgnoreCase("report_format_editor")) result = false;
							continue;

						case 34006:
						case 35001:
						case 35002:
							if (!tagID.equalsIgnoreCase("report_data")
									&& !tagID.equalsIgnoreCase("report_format_editor")
									&& !tagID.equalsIgnoreCase("report_toolbar")
									&& !tagID.equalsIgnoreCase("report_toolbar_graph"))
								result = false;
							continue;

						case 262144001:
						case 262144003:
							if (!tagID.equalsIgnoreCase("report_view_filter")
									&& !tagID.equalsIgnoreCase("report_view_limit"))
								result = false;
							continue;

						// Unlisted events change nothing.
						default:
							break;
						}
					}
				}

				// Applied after all events, so the error and message regions render on every
				// iframe request that has no rendering filter, whatever the events cleared.
				if (tagID.equalsIgnoreCase("report_error")) {
					result = true;
				}

				if (tagID.equalsIgnoreCase("frame_message_before_data")) {
					result = true;
				}
			}
		} else {
			// Non-iframe requests render everything except two cases: the report toolbar is hidden
			// in modes 1 and 4, and page-by depends on the "is-viewable-report" feature.
			if (tagID.equalsIgnoreCase("report_toolbar")) {
				if ((_reportDesignMode == 1) || (_reportDesignMode == 4)) {
					result = false;
				}
			} else if (tagID.equalsIgnoreCase("report_page_by")) {
				// only show page by when viewable
				result = isFeatureAvailable("is-viewable-report");
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "shouldDisplayContent", String.valueOf(result));

		return result;
	}

	/**
	 * The parent's fields come first, then mode, stage, editor name and prompt style. Reading must
	 * use the same order and types as writing, or every later value shifts.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer deserializer) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "doFlatState");

		super.doFlatState(serializer, stateLevel, deserializer);

		boolean serialize = (serializer != null);

		if (serialize == true) {
			serializer.addInt(_reportDesignMode);
			serializer.addInt(_designModeStage);
			serializer.addStr(_reportEditor);
		} else {
			// Restoring goes through the setters, so children state is invalidated and the
			// design-mode feature check applies on restore too.
			setDesignMode(deserializer.nextInt());
			setDesignModeStage(deserializer.nextInt());
			_reportEditor = deserializer.nextStr();
		}

		if (serialize == true) {
			serializer.addStr(_promptStyle);
		} else {
			_promptStyle = deserializer.nextStr();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "doFlatState");
	}

	@Override
	public void collectData() throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "collectData");

		// The prompts container is detached while the parent class collects data and reattached
		// afterwards under its own name, so the parent's pass runs without it as a child.
		if (_promptsContainerBean != null) {
			removeChild(_promptsContainerBean);
		}

		super.collectData();

		if (_promptsContainerBean != null) {
			addChild(_promptsContainerBean.getName(), _promptsContainerBean);
		}

		if (getReportBean() != null) {

			ReportBean report = getReportBean();

			// XML status 3 or 4 clears the prompt style.
			if ((report.getXMLStatus() == 3)
					|| (report.getXMLStatus() == 4)) {
				setPromptStyle(null);
			}

			// For status 6, getPromptsContainerBean creates the container if needed. It is then
			// bound to the report's prompts bean and asked to collect its own data.
			if (report.getXMLStatus() == 6) {
				PromptsContainerBean pcb = getPromptsContainerBean();
				pcb.init(getReportBean().getPromptsBean());
				pcb.collectData();
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "collectData");
	}

	@Override
	public WebFeatures getFeaturesManager() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFeaturesManager");
		// Created once on first request and reused afterwards.
		if (_features == null) _features = new ReportFrameBeanFeaturesImpl(this);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
		return _features;
	}

	public boolean isReportToolbarEnabled() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isReportToolbarEnabled");

		// The report toolbar's open state comes from the "rt" cookie only.
		boolean isEnabled = isCookieOpen("rt");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isReportToolbarEnabled", String.valueOf(isEnabled));

		return isEnabled;
	}

	/**
	 * Opening an editor records its name and recomputes _redrawGridForEditor. For example, if the
	 * current editor needs no grid data but the new one does, the flag becomes true. Opening a
	 * non-editor instead writes "1" to that element's cookie.
	 */
	public void openElement(FrameElement frameElement) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "openElement", frameElement);

		if (frameElement != null) {
			if (frameElement.isEditor()) {
				// getCurrentEditor is non-null inside this branch, so the editor != null test
				// always passes here, and the flag is the OR of the old and new editors' needs.
				if (getCurrentEditor() instanceof ReportFrameElement) {
					{
						ReportFrameElement editor = (ReportFrameElement) getCurrentEditor();
						if (editor != null) {
							_redrawGridForEditor = editor.isGridDataNecessary()
									|| ((ReportFrameElement) frameElement).isGridDataNecessary();
						} else {
							_redrawGridForEditor = ((ReportFrameElement) frameElement).isGridDataNecessary();
						}
					}
				} else if ((getCurrentEditor() == null) && (frameElement instanceof ReportFrameElement)) {
					_redrawGridForEditor = ((ReportFrameElement) frameElement).isGridDataNecessary();
				}

				_reportEditor = frameElement.getName();
				invalidateChildrenState();
			} else if (frameElement instanceof ObjectBrowserManagerBean) {
				// The object browser cookie is written only in normal mode; in design modes isOpen
				// shows the browser regardless of the cookie.
				if (_reportDesignMode == 0) setCookie("obView", "1"); // Persist State
			} else if (frameElement instanceof PageByBean) {
				setCookie("pbs", "1");
			} else {
				setCookie(getFrameElementKey(frameElement), "1"); // Persist State
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "openElement");
	}

	/**
	 * Mirrors openElement, writing "0" for non-editors. An editor passed here must be a
	 * ReportFrameElement, otherwise the cast that reads isGridDataNecessary throws
	 * ClassCastException.
	 */
	public void closeElement(FrameElement frameElement) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "closeElement", frameElement);

		if (frameElement != null) {
			if (frameElement.isEditor()) {
				_reportEditor = null;
				invalidateChildrenState();

				// The closed editor's own need for grid data decides whether the grid is redrawn
				// after closing.
				_redrawGridForEditor = ((ReportFrameElement) frameElement).isGridDataNecessary();
			} else if (frameElement instanceof ObjectBrowserManagerBean) { // Persist State
				if (_reportDesignMode == 0) setCookie("obView", "0");
			} else if (frameElement instanceof PageByBean) {
				setCookie("pbs", "0");
			} else {
				setCookie(getFrameElementKey(frameElement), "0");
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "closeElement");
	}

	/**
	 * This method returns the FrameElement Key that is used to store/retrieve the frame element state from the cookie.
	 * 
	 * @param frameElement
	 *            The FrameElement.
	 * @return Key for the element.
	 */
	private String getFrameElementKey(FrameElement frameElement) {
		// Both format toolbars share one key, so opening one opens the other's cookie too. For a
		// frame named "rf", a view filter named "vfe" gives "rf_vfe" in normal mode and "rf_vfe_1"
		// in modes 1 and 4.
		String key = getName() + "_";
		if (frameElement instanceof GridFormatToolbarBean || frameElement instanceof GraphFormatToolbarBean) {
			key += "ft";
		} else {
			key += frameElement.getName();
			// The cookies for filter elements is set to a different value in design mode.
			if ((_reportDesignMode == 1 || _reportDesignMode == 4)
					&& (frameElement instanceof FilterElementBean)) {
				key += "_1";
			}
		}

		return key;
	}

	/**
	 * Design modes (1 and 4) and other modes use separate rules; a null element is always reported
	 * closed.
	 */
	public boolean isOpen(FrameElement frameElement) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isOpen", frameElement);

		boolean result = false;

		if (frameElement != null) {
			if ((_reportDesignMode == 1) || (_reportDesignMode == 4)) {

				// Only the four filter elements owned by this frame follow the stage rules; other
				// FilterElementBean instances fall through to the later branches.
				if ((frameElement instanceof FilterElementBean)
						&& (frameElement == getReportFilterElement() || frameElement == getReportLimitElement()
								|| frameElement == getViewFilterElement() || frameElement == getViewLimitElement())) {
					// Stage 3 opens all four, and stage -1 reads the design-mode cookie key. Any
					// other stage leaves them closed. getDesignModeStage may itself change -1 to 2
					// here.
					if (getDesignModeStage() == 3) {
						result = true;
					} else if (getDesignModeStage() == -1) {
						result = isCookieOpen(getFrameElementKey(frameElement)); // Show filter or not
					}
				} else if (frameElement instanceof AttributeFormsEditorBean) {
					result = (_reportEditor != null) && (_reportEditor.equals(frameElement.getName()));
				} else if (frameElement instanceof ObjectBrowserManagerBean) {
					result = true;
				} else if (frameElement instanceof PageByBean) {
					result = true;
				} else if (frameElement instanceof FormulaBarBean) {
					result = frameElement.getName().equals(_reportEditor);
				} else if (frameElement.getParent() instanceof ViewFilterElementPanelBean) {
					result = true;
				} else {
					result = false;
				}
			} else {
				// In normal mode, editors are open only while their name is the recorded
				// _reportEditor. Each format toolbar is hidden when the view mode belongs to the
				// other toolbar, and everything else falls back to its cookie.
				if (frameElement instanceof ObjectBrowserManagerBean) { // Persist State
					result = isCookieOpen("obView");
				} else if (frameElement instanceof PageByBean) {
					result = isCookieOpen("pbs");
				} else if (frameElement.isEditor()) {
					result = frameElement.getName().equals(_reportEditor);
				} else if ((frameElement instanceof GridFormatToolbarBean)
						&& (getReportBean().getViewMode() == 2)) {
					// remove the Grid format toolbar, keep the graph format toolbar when in graph
					// view mode
					result = false;
				} else if ((frameElement instanceof GraphFormatToolbarBean)
						&& (getReportBean().getViewMode() == 1)) {
					// remove the Graph format toolbar, keep the grid format toolbar when in grid
					// view mode
					result = false;
				} else if (frameElement.getParent() instanceof ViewFilterElementPanelBean) {
					result = true;
				} else {
					result = checkCookie(frameElement);
				}
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(result));

		return result;
	}

	private boolean checkCookie(FrameElement frameElement) {
		return isCookieOpen(getFrameElementKey(frameElement));
	}

	protected boolean isObjectBrowserOpen() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isObjectBrowserOpen");

		boolean result = false;

		// In modes 1 and 4 the object browser is reported open without consulting the "obView"
		// cookie.
		if ((_reportDesignMode == 1) || (_reportDesignMode == 4)) {
			result = true;
		} else {
			result = isCookieOpen("obView");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isObjectBrowserOpen", String.valueOf(result));

		return result;
	}

	public void doCollectData() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "doCollectData");

		// -1 and -2 mark values that were never captured, so the restore step after collection
		// leaves them alone.
		int oldSubMaxRows = -1, oldSubMaxCols = -1, origRowMode = -2, origColMode = -2;

		// Full collection is needed when the data region renders or an event forced it; only
		// otherwise is the window shrunk.
		if (reportBeanNeedsCollectData()) {
			_smartCollectData = false;
		} else {
			_smartCollectData = true;

			ReportBean rb = getReportBean();
			// The report bean's states at levels 0 and 1 are saved before the window is shrunk, so
			// the state later written in addChildStateInfo reflects the real window size and
			// modes.
			_rbStates = new String[3];
			_rbStates[0] = rb.saveState(0);
			_rbStates[1] = rb.saveState(1);

			// When page-by renders, or the grid format editor is open and its region renders, both
			// row and column limits and modes are set to 1.
			if ((shouldDisplayContent("report_page_by"))
					|| ((shouldDisplayContent("report_format_editor") && (_reportEditor != null) && (_reportEditor
							.equals(getGridFormatEditorBean().getName()))))) {
				try {
					WebResultWindow wrw = getReportBean().getReportInstance().getResultWindow();
					oldSubMaxRows = wrw.getGridMaxRows();
					oldSubMaxCols = wrw.getGridMaxCols();

					origRowMode = wrw.getGridRowMode();
					origColMode = wrw.getGridColMode();
					wrw.setGridRowMode(1);
					wrw.setGridColMode(1);
					wrw.setGridMaxRows(1);
					wrw.setGridMaxCols(1);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", e.getMessage(), e);
				}

			} else if (shouldDisplayContent("report_editor_grid")
					&& ((getCurrentEditor() == getSortEditorBean()) || (getCurrentEditor() == getDrillEditorBean()) || (getCurrentEditor() == getDrillFilterEditorBean()))) {
				try {
					WebResultWindow wrw = getReportBean().getReportInstance().getResultWindow();
					// Limit the window to 1 row so the window building code is quicker
					oldSubMaxRows = wrw.getGridMaxRows();
					origRowMode = wrw.getGridRowMode();
					wrw.setGridRowMode(1);
					wrw.setGridMaxRows(1);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", e.getMessage(), e);
				}
			} else {
				// Set the grid max sizes to 1, so we can get the above info quickly
				try {
					WebResultWindow wrw = getReportBean().getReportInstance().getResultWindow();
					oldSubMaxRows = wrw.getGridMaxRows();
					oldSubMaxCols = wrw.getGridMaxCols();

					origRowMode = wrw.getGridRowMode();
					origColMode = wrw.getGridColMode();
					wrw.setGridRowMode(1);
					wrw.setGridColMode(1);
					wrw.setGridMaxRows(1);
					wrw.setGridMaxCols(1);
				} catch (WebBeanException e) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getMessage(), e);
				}
			}
		}

		// The parent collects data with the shrunk window in place.
		super.doCollectData();

		// Runs while the window is still shrunk and may re-dispatch a request through the root
		// component.
		checkSaveAsEvent();

		try {
			// Limits are restored only when the saved value exceeded 1. For example, a saved max
			// of 50 rows is put back, but a saved 1 or the -1 sentinel leaves the window at 1.
			// Modes are restored whenever they were captured.
			if (_smartCollectData) {
				WebResultWindow wrw = getReportBean().getReportInstance().getResultWindow();
				if (oldSubMaxRows > 1) wrw.setGridMaxRows(oldSubMaxRows);
				if (oldSubMaxCols > 1) wrw.setGridMaxCols(oldSubMaxCols);
				if (origRowMode != -2) wrw.setGridRowMode(origRowMode);
				if (origColMode != -2) wrw.setGridColMode(origColMode);
			}
		} catch (WebBeanException e) {
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "doCollectData");
	}

	private boolean reportBeanNeedsCollectData() {
		return shouldDisplayContent("report_data") || _eventNeedsToCollectData;
	}

	private void checkSaveAsEvent() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "checkSaveAsEvent");

		// Only applies in execution mode 5 with report status 3, and only when event 3013 is
		// present.
		if ((getExecutionMode() == 5) && (getReportBean().getXMLStatus() == 3)) {
			WebEvent we = getWebEvent(3013);
			if (we != null) {
				String promptedDivId = getAppContext().getBrowserSettings().getHttpSessionValue("lpn");
				// The session value "lpn" must be present; when it equals "create", ignoring case,
				// the parent id argument is not set.
				if (!promptedDivId.equalsIgnoreCase("create")) {
					try {
						we.setArgumentValue(3014, getReportBean().getParentID());
					} catch (WebBeanException ex) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkSaveAsEvent", ex.getMessage(), ex);
					}
				}
				// The event is rebuilt into a parameter string and handled again from the root
				// component as a separate request.
				ParameterBuilder paramBuilder = newURIBuilder();
				paramBuilder.addEventInfo(we, 864, 0);
				StringRequestKeys sRequestKeys = new StringRequestKeys(paramBuilder.toString());

				// The mode is switched to 1 before re-dispatch, so a later call in the same
				// request no longer matches the mode-5 condition.
				setExecutionMode(1);
				try {
					getRoot().handleRequest(sRequestKeys);
				} catch (WebException ex) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkSaveAsEvent", ex.getMessage(), ex);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkSaveAsEvent");
	}

	public void addChildStateInfo(ParameterBuilder paramBuilder, int stateLevel) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addChildStateInfo", new Object[] { paramBuilder, String.valueOf(stateLevel) });

		// When smart collect applies, this frame writes its own state and each child writes
		// normally, except the report bean, which is handed the state saved before the window was
		// shrunk.
		boolean smartCollect = isSmartCollectData(stateLevel);

		if (smartCollect == false) {
			super.addChildStateInfo(paramBuilder, stateLevel);
		} else {
			addStateInfo(paramBuilder, stateLevel);
			ReportBean rb = getReportBean();
			for (int i = 0; i < getChildCount(); ++i) {
				WebComponent child = getChild(i);
				if (child == rb) {
					((AbstractWebComponent) child).addChildStateInfo(paramBuilder, _rbStates[stateLevel], stateLevel);
				} else {
					child.addChildStateInfo(paramBuilder, stateLevel);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "addChildStateInfo");
	}

	/**
	 * Picks the report bean's state level before writing. Design modes force level 2, which turns
	 * smart collect off because only levels 0 and 1 qualify. Otherwise a level other than 1 or 2
	 * is raised to 1 when the editable view filter panel has a non-empty filter or limit
	 * expression.
	 */
	public void addChildStateInfo(ParameterBuilder paramBuilder) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addChildStateInfo", new Object[] { paramBuilder });

		boolean smartCollect;
		try {
			int thisStateLevel = getDefaultStateLevel();
			int rbStateLevel = getReportBean().getDefaultStateLevel();
			if ((_reportDesignMode == 1) || (_reportDesignMode == 4)) {
				rbStateLevel = 2; // Necessary for processing the format mode.
				// The level is also stored on the report bean, so the change outlives this call.
				getReportBean().setDefaultStateLevel(2);
			} else if ((rbStateLevel != 2) && (rbStateLevel != 1)) {
				ViewFilterElementPanelBean vfep = (ViewFilterElementPanelBean) getChildByClass(ViewFilterElementPanelBean.class);
				if (vfep.isEditable()) {
					WebExpression filterExp = vfep.getViewFilterBean().getExpression();
					WebExpression limitExp = vfep.getViewLimitBean().getExpression();
					if (((filterExp != null) && (filterExp.getSubExpressionCount() > 0))
							|| ((limitExp != null) && (limitExp.getSubExpressionCount() > 0))) {
						rbStateLevel = 1;
						getReportBean().setDefaultStateLevel(1);
					}
				}
			}
			// Decided from the report bean's level, while this frame's own state is written at its
			// default level, which is 1.
			smartCollect = isSmartCollectData(rbStateLevel);

			if (smartCollect == false) {
				super.addChildStateInfo(paramBuilder);
			} else {
				addStateInfo(paramBuilder, thisStateLevel);
				ReportBean rb = getReportBean();
				for (int i = 0; i < getChildCount(); ++i) {
					WebComponent child = getChild(i);
					if (child == rb) {
						((AbstractWebComponent) child).addChildStateInfo(paramBuilder, _rbStates[rbStateLevel]);
					} else {
						child.addChildStateInfo(paramBuilder);
					}
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "addChildStateInfo");
		}

	}

	/**
	 * For example, with _smartCollectData true, level 1 gives true and level 2 gives false.
	 */
	private boolean isSmartCollectData(int stateLevel) {
		return _smartCollectData && ((stateLevel == 0) || (stateLevel == 1));
	}

	public String getReportStyleLocalizedName() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportStyleLocalizedName");

		// Returns an empty string when there is no report, when the old style is ignored, when
		// data or properties are missing, for "(custom)" in any case, and on any exception.
		String styleName = "";
		try {
			ReportBean rb = getReportBean();
			if (rb != null && !ReportTransformHelper.ignoreOldStyle(rb) && rb.getReportData() != null
					&& rb.getReportData().getReportProperties() != null) {
				styleName = rb.getReportData().getReportProperties().getReportStyleLocalizedName();
				if ("(custom)".equalsIgnoreCase(styleName)) {
					styleName = "";
				}
			}
		} catch (Exception e) {
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getReportStyleLocalizedName", styleName);

		return styleName;
	}

	public int getXMLStatus() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getXMLStatus");

		// Only a stored 5 overrides; any other stored value returns the parent's status.
		int status = _status;
		if (status != 5) {
			status = super.getXMLStatus();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getXMLStatus", String.valueOf(status));

		return status;
	}

	public void setXMLStatus(int status) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setXMLStatus", "Property value", String.valueOf(status));

		_status = status;
	}

	@Deprecated
	public ObjectBrowserBean getObjectBrowserBean() {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectBrowserBean");

		// Found by class among the existing children, or created under "_ob" with persist mode 2.
		if (_objectBrowserBean == null) {

			_objectBrowserBean = (ObjectBrowserBean) searchChildByClass(ObjectBrowserBean.class);

			if (_objectBrowserBean == null) {

				_objectBrowserBean = (ObjectBrowserBean) initComponent(BeanFactory.getInstance().newBean(
						"ObjectBrowserBean"), "_ob"); // $NON-NLS-1$

				_objectBrowserBean.setPersistMode(2); // Persist State
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectBrowserBean", _objectBrowserBean);

		return _objectBrowserBean;
	}

	public DerivedElementsEditorBean getDerivedElementsEditor() {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDerivedElementsEditor");

		if (_derivedElementsEditorBean == null) {

			// The search uses the implementation class, while the create path goes through the
			// bean factory and is registered under "_deb".
			_derivedElementsEditorBean = (DerivedElementsEditorBean) searchChildByClass(DerivedElementsEditorBeanImpl.class);

			if (_derivedElementsEditorBean == null) {

				_derivedElementsEditorBean = (DerivedElementsEditorBean) initComponent(BeanFactory.getInstance()
						.newBean("DerivedElementsEditorBean"), "_deb"); // $NON-NLS-1$

				_derivedElementsEditorBean.setPersistMode(2); // Persist State
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDerivedElementsEditor", _derivedElementsEditorBean);

		return _derivedElementsEditorBean;
	}

	public ObjectBrowserManagerBean getObjectBrowserTabMgrBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectBrowserTabMgrBean");

		if (_objectBrowserTabMgrBean == null) {

			// Registered under "_obtm" if missing. shouldDisplayContent compares its name against
			// event targets, so it may be created during that check.
			_objectBrowserTabMgrBean = (ObjectBrowserManagerBean) searchChildByClass(ObjectBrowserManagerBean.class);

			if (_objectBrowserTabMgrBean == null) {

				_objectBrowserTabMgrBean = (ObjectBrowserManagerBean) initComponent(BeanFactory.getInstance().newBean(
						"ObjectBrowserManagerBean"), "_obtm"); // $NON-NLS-1$

				_objectBrowserTabMgrBean.setPersistMode(2); // Persist State
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectBrowserTabMgrBean", _objectBrowserTabMgrBean);

		return _objectBrowserTabMgrBean;
	}

	public VisualizationPropertiesEditorBean getVisualizationPropertiesEditorBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getVisualizationPropertiesEditorBean");

		if (_visPropsEditorBean == null) {

			// Registered under "_vpe" when it is created.
			_visPropsEditorBean = (VisualizationPropertiesEditorBean) searchChildByClass(VisualizationPropertiesEditorBean.class);

			if (_visPropsEditorBean == null) {

				_visPropsEditorBean = (VisualizationPropertiesEditorBean) initComponent(BeanFactory.getInstance()
						.newBean("VisualizationPropertiesEditorBean"), "_vpe"); // $NON-NLS-1$

				_visPropsEditorBean.setPersistMode(2); // Persist State
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getVisualizationPropertiesEditorBean", _visPropsEditorBean);

		return _visPropsEditorBean;
	}

	public PageByBean getPageByBean() {
		// Only searched for, never created, so this can return null; callers check for that.
		if (_pageByBean == null) {
			_pageByBean = (PageByBean) searchChildByClass(PageByBean.class);
		}
		return _pageByBean;
	}

	/**
	 * Sets the editor name without invalidating children state or updating _redrawGridForEditor,
	 * unlike openElement.
	 */
	public void setReportEditorName(String name) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setReportEditorName", "Property value", name);

		_reportEditor = name;
	}

	public String getReportEditorName() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getReportEditorName", "Property value", _reportEditor);

		return _reportEditor;
	}

	public FilterElementBean getReportFilterElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportFilterElement");

		// The lookup for type 2 runs only while the cache is empty. The finally block logs the
		// exit with the value being returned.
		try {
			if (_reportFilter == null) {

				_reportFilter = findFilterElement(2);

			}
			return _reportFilter;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getReportFilterElement", _reportFilter);
		}
	}

	public FilterElementBean getReportLimitElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportLimitElement");

		try {
			if (_reportLimit == null) {

				// Type 7 is the report limit and is created under "rLe" if missing.
				_reportLimit = findFilterElement(7);

			}
			return _reportLimit;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getReportLimitElement", _reportLimit);
		}
	}

	public FilterElementBean getViewFilterElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getViewFilterElement");

		try {
			if (_viewFilter == null) {

				// Type 1 is the view filter, named "vfe".
				_viewFilter = findFilterElement(1);

			}
			return _viewFilter;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getViewFilterElement", _viewFilter);
		}
	}

	public FilterElementBean getViewLimitElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getViewLimitElement");

		try {
			if (_viewLimit == null) {

				// Type 8 is the view limit, named "vle".
				_viewLimit = findFilterElement(8);

			}
			return _viewLimit;
		} finally {

			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getViewLimitElement", _viewLimit);
		}
	}

	@Override
	public FilterElementBean getFilterElement(int filterType) {
		FilterElementBean filterElement;

		// Only types 1, 2, 7 and 8 are accepted; any other value throws IllegalArgumentException.
		switch (filterType) {
		case 1:
			filterElement = getViewFilterElement();
			break;
		case 2:
			filterElement = getReportFilterElement();
			break;
		case 7:
			filterElement = getReportLimitElement();
			break;
		case 8:
			filterElement = getViewLimitElement();
			break;
		default:
			throw new IllegalArgumentException("Wrong expression bean type.");
		}
		return filterElement;
	}

	private FilterElementBean findFilterElement(int filterType) {
		FilterElementBean result = null;

		Class<?> childClass = FilterElementBean.class;

		int childCount = getChildCount();
		// The first FilterElementBean child with a matching type wins. If none exists, a new
		// element is created under the type's name constant and given that type.
		for (int i = 0; i < childCount; i++) {
			if (childClass.isInstance(getChild(i))) {
				FilterElementBean feb = (FilterElementBean) getChild(i);
				if (feb.getFilterType() == filterType) {
					result = feb;
					break;
				}
			}
		}

		if (result == null) {
			result = (FilterElementBean) initComponent(BeanFactory.getInstance().newBean("FilterElementBean"),
					getFilterElementName(filterType));
			result.setFilterType(filterType);
		}

		return result;
	}

	private String getFilterElementName(int filterType) {
		String name = null;

		// Throws for any type other than the four supported ones, which also stops
		// findFilterElement from creating an unnamed child.
		switch (filterType) {
		case 2:
			name = ReportFrameBeanImpl.REPORT_FILTER_NAME;
			break;
		case 7:
			name = ReportFrameBeanImpl.REPORT_LIMIT_NAME;
			break;
		case 1:
			name = ReportFrameBeanImpl.VIEW_FILTER_NAME;
			break;
		case 8:
			name = ReportFrameBeanImpl.VIEW_LIMIT_NAME;
			break;
		default:
			throw new IllegalArgumentException("Wrong filter type " + filterType);
		}

		return name;
	}

	public WebComponent getChild(String path) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getChild", path);

		WebComponent result = super.getChild(path);

		// When the parent finds nothing, the four filter names fall back to their getters, which
		// create the element if needed. A lookup of one of those names therefore returns a filter
		// element instead of null.
		if (result == null) {
			if (REPORT_FILTER_NAME.equals(path)) {
				result = getReportFilterElement();
			} else if (REPORT_LIMIT_NAME.equals(path)) {
				result = getReportLimitElement();
			} else if (VIEW_FILTER_NAME.equals(path)) {
				result = getViewFilterElement();
			} else if (VIEW_LIMIT_NAME.equals(path)) {
				result = getViewLimitElement();
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getChild", result);

		return result;
	}

	public PromptDetailsBean getPromptDetailsBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getPromptDetailsBean");

		if (_promptDetailsBean == null) {
			_promptDetailsBean = (PromptDetailsBean) searchChildByClass(PromptDetailsBean.class);
			if (_promptDetailsBean == null) {
				_promptDetailsBean = (PromptDetailsBean) initComponent(BeanFactory.getInstance().newBean(
						"PromptDetailsBean"), "_prdb"); // $NON-NLS-1$
				_promptDetailsBean.setPersistMode(2); // Persist State
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getPromptDetailsBean", _promptDetailsBean);

		return _promptDetailsBean;
	}

	public ReportDetailsBean getReportDetailsBean() {
		if (_reportDetailsBean == null) {
			_reportDetailsBean = (ReportDetailsBean) searchChildByClass(ReportDetailsBean.class);

			if (_reportDetailsBean == null) {

				_reportDetailsBean = (ReportDetailsBean) initComponent(BeanFactory.getInstance().newBean(
						"ReportDetailsBean"), "reportDetails"); // $NON-NLS-1$

				_reportDetailsBean.setPersistMode(2); // Persist State
			}
		}

		return _reportDetailsBean;
	}

	public PromptsContainerBean getPromptsContainerBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getPromptsContainerBean");
		if (_promptsContainerBean == null) {

			_promptsContainerBean = (PromptsContainerBean) searchChildByClass(PromptsContainerBean.class);

			if (_promptsContainerBean == null) {

				_promptsContainerBean = (PromptsContainerBean) initComponent(BeanFactory.getInstance().newBean(
						"PromptsContainerBean"), "_prcb"); // $NON-NLS-1$

				_promptsContainerBean.setPersistMode(1); // Persist State
			}

		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getPromptsContainerBean", _promptsContainerBean);

		return _promptsContainerBean;
	}

	public boolean isEventNeedsToCollectData() {
		return this._eventNeedsToCollectData;
	}

	public void setEventNeedsToCollectData(boolean flip) {
		this._eventNeedsToCollectData = flip;
	}

	public void setRefreshGrid(boolean raise) {
		this._refreshGrid = raise;
	}

	/**
	 * The returned value is _redrawGridForEditor; setRefreshGrid writes a different field.
	 */
	public boolean getRefreshGrid() {
		return this._redrawGridForEditor;
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new ReportFrameEventHandlerImpl();
	}

	@Override
	public void addChild(String childPath, WebComponent child) {
		// Caches a filter child by path suffix before registering it, so a path such as "x.rfe" is
		// found by getReportFilterElement. The suffix match is case-sensitive.
		if (FilterElementBean.class.isInstance(child) && childPath != null) {
			if (childPath.endsWith(REPORT_FILTER_NAME)) {
				_reportFilter = (FilterElementBean) child;
			} else if (childPath.endsWith(REPORT_LIMIT_NAME)) {
				_reportLimit = (FilterElementBean) child;
			} else if (childPath.endsWith(VIEW_FILTER_NAME)) {
				_viewFilter = (FilterElementBean) child;
			} else if (childPath.endsWith(VIEW_LIMIT_NAME)) {
				_viewLimit = (FilterElementBean) child;
			}
		}
		super.addChild(childPath, child);
	}

	@Override
	public int getDefaultStateLevel() {
		// This frame's state level is fixed at 1; addChildStateInfo uses it for the frame itself.
		return 1;
	}

	private boolean matchesAnySubscriptionEditorPaths(String path) {
		// Checks the subscription editors of six types in turn; evaluation stops at the first
		// whose path prefixes the source.
		return matchesSubscriptionEditorPath(path, 1)
				|| matchesSubscriptionEditorPath(path, 2)
				|| matchesSubscriptionEditorPath(path, 3)
				|| matchesSubscriptionEditorPath(path, 4)
				|| matchesSubscriptionEditorPath(path, 8)
				|| matchesSubscriptionEditorPath(path, 5);
	}

	private boolean matchesSubscriptionEditorPath(String path, int type) {
		SubscriptionEditorBean subscriptionEditor = getSubsciptionEditorBeanCommon(type);
		// A missing editor of that type, or a null path, counts as no match.
		if ((subscriptionEditor == null) || (path == null)) {
			return false;
		}
		return path.startsWith(subscriptionEditor.getPath());
	}

	@Override
	public void setNoActionFlagRemoved(boolean bValue) {
		_noActionFlagRemoved = bValue;
	}

	@Override
	public boolean isNoActionFlagRemoved() {
		return _noActionFlagRemoved;
	}
}
