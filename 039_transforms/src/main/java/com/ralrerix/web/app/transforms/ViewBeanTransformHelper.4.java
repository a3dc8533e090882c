package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DefaultViewBeanFeaturesImpl;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOptimizedDrillPathSettings;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;

public class ViewBeanTransformHelper {

	public static String getAddAttFormLink(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, int multiSelect,
			String formulaString, boolean attachEventArgs,
			EventManager eventManager, String viewMedia) {
		String link = "";
		// multiSelect is passed on as its decimal string form.
		WebEvent event = getAddAttFormEvent(viewbean, attID, formID, isMetrics,
				String.valueOf(multiSelect), viewMedia);
		// The event may be null when the bean lacks it. The link is still built from whatever
		// getEventLink makes of it.
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	public static WebEvent getAddAttFormEvent(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, String multiSelect,
			String viewMedia) {
		WebEvent event = null;
		// Returns null if the bean has no such event, and no arguments are set then.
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

	public static String getRemoveAttFormLink(ViewBean viewbean, String attID,
			String formID, boolean isMetrics, String formulaString,
			boolean attachEventArgs, EventManager eventManager, String viewMedia) {
		String link = "";
		WebEvent event = getRemoveAttFormEvent(viewbean, attID, formID,
				isMetrics, viewMedia);
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	public static WebEvent getRemoveAttFormEvent(ViewBean viewbean,
			String attID, String formID, boolean isMetrics, String viewMedia) {WebEvent event = null;
		// Same argument keys as the add-form event, minus the multi-select flag.
		event = viewbean.getWebEvent(4096039);
		if (event != null) {
			event.setArgumentValue(4165, attID);
			event.setArgumentValue(4166, formID);
			event.setArgumentValue(4167, String
					.valueOf(isMetrics));	event.setArgumentValue(4177, viewMedia);		}return event;	}

	public static String getOpenAttFormEditorLink(ViewBean viewbean,
			String attID, String formulaString, boolean attachEventArgs,
			EventManager eventManager) {
		String link = "";
		WebEvent event = getOpenAttFormEditorEvent(viewbean, attID);
		link = getEventLink(event, formulaString, attachEventArgs, eventManager);
		return link;
	}

	public static WebEvent getOpenAttFormEditorEvent(ViewBean viewbean,
			String attID) {
		WebEvent event = null;
		// Returns null if the bean has no editor event.
		event = viewbean.getWebEvent(6018);
		if (event != null) {
			event.setArgumentValue(6042, attID);
		}
		return event;
	}

	private static ParameterBuilder newURIParameterBuilder(WebComponent comp) {
		// Each missing link returns null: no bean context, a context that is not an AppContext, or
		// no container services.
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
		// In RWD mode, attributes of subtype 3077 use the derived-attribute generator. Outside RWD
		// the subtype is not checked.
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"generateAttributeFormListForContextMenus",
					new Object[] { ws, wta, String.valueOf(useRWD) });
		}
		String strRet = null;
		AttributeFormStatusGenerator gen = null;
		if (useRWD) {
			// Derived template attributes get their own generator only in RWD mode.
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getReportPropertyValue", new Object[] { viewbean,
							propertyName });
		}

		String propertyValue = "";

		// Any failure or missing link (bean, view instance, property set, property) leaves the
		// result as "".
		try {
			if ((viewbean != null) && (viewbean.getViewInstance() != null)) {
				WebPropertySet webPropertySet = viewbean.getViewInstance()
						.getTemplatePropertySet("WebProperties");
				if (webPropertySet != null) {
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"setReportPropertyValue", new Object[] { viewbean,
							propertyName });
		}

		// Always returns "". A missing property is skipped silently and a failure is only logged.
		String resultValue = "";

		try {
			if ((viewbean != null) && (viewbean.getViewInstance() != null)) {
				WebPropertySet webPropertySet = viewbean.getViewInstance()
						.getTemplatePropertySet("WebProperties");
				if (webPropertySet != null) {
					WebProperty webProperty = webPropertySet
							.findItemByName(propertyName);
					if (webProperty != null) {
						// Nothing is set if the property does not exist.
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
		// Returns "" when the view has no stored style ID or it cannot be read.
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleName", viewbean);
		}

		String styleName = getReportPropertyValue(viewbean, "SelectedAutostyle");

		boolean ignoreOldStyle = ignoreOldStyle(viewbean);

		String styleID = getReportPropertyValue(viewbean, "SelectedAutostyleID");

		// Falls back to the raw WebGridAutoStyle XML only when old styles are not ignored, no
		// style ID is stored and the name is "(custom)". styleName is never null here because
		// getReportPropertyValue returns "" on any miss.
		if (!ignoreOldStyle && styleID != null && styleID.length() == 0
				&& styleName.equalsIgnoreCase("(custom)")) {

			styleName = getReportPropertyValue(viewbean, "WebGridAutoStyle");
			// Strips the wrapping element tags and keeps only the inner text.
			// "<WebGridAutoStyle>Corporate</WebGridAutoStyle>" becomes "Corporate".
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger
					.entering(
							"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
							"getReportStyleLocalizedName", viewbean);
		}

		String styleName = getReportStyleName(viewbean);
		// Unlike the property readers, this call needs a non-null viewbean for its session info.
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

    public static boolean ignoreOldStyle(ViewBean viewbean) {

        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "ignoreOldStyle", viewbean);
        }

        // Only the exact string "-1" means true. A missing property or a read error yields "",
        // which gives false.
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

	private static class TemplateAttributeFormStatusGenerator extends
			AttributeFormStatusGenerator {

		protected WebTemplateAttribute wta = null;

		public TemplateAttributeFormStatusGenerator(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			// The generator works on the attribute behind the template attribute, while form
			// status comes from the template attribute itself.
			super(ws, (WebAttribute) wta.getAttributeInfo());
			this.wta = wta;
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm form) {
			String status;
			// "1" marks a form present on the template attribute and "2" marks one that is absent.
			if (wta.getForms().contains(form)) {
				status = "1";
			} else {
				status = "2";
			}
			return status;
		}
	}

	private static class TemplateAttributeFormStatusGeneratorRWD extends
			TemplateAttributeFormStatusGenerator {
		public TemplateAttributeFormStatusGeneratorRWD(WebWorkingSet ws,
				WebTemplateAttribute wta) {
			super(ws, wta);
		}

		/**
		 * The empty override means no forms outside the working set are listed.
		 */
		@Override
		protected void getNonWorkingSetForms() {
		}
	}

	private static class ObjBrowserAttributeFormStatusGeneratorRPT extends
			ObjBrowserAttributeFormStatusGenerator {
		public ObjBrowserAttributeFormStatusGeneratorRPT(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm form) {
			String status;
			// Status comes from whether the working set shows the form on the view.
			if (ws.isFormOnView(wa, form)) {
				status = "1";
			} else {
				status = "2";
			}
			return status;
		}
	}

	private static class ObjBrowserAttributeFormStatusGeneratorRWD extends
			ObjBrowserAttributeFormStatusGenerator {
		public ObjBrowserAttributeFormStatusGeneratorRWD(WebWorkingSet ws,
				WebAttribute wa) {
			super(ws, wa);
		}

		@Override
		protected String getWorkingSetFormStatus(WebAttributeForm form) {
			// In this mode every working-set form reports "2", whatever the view holds.
			String status = "2";
			return status;
		}

		@Override
		protected void getNonWorkingSetForms() {
		}
	}

	public static void getGridBoneFormalParameters(Transform transform,
			JsonGenerator jG) {

		// Extract flags from transform parameters and place them into the generator
		// Binary
		String binary = "b";
		// string
		String string = "s";
		// Despite the name, this table also holds string parameters such as image names.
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

		FormalParameters formalParams = transform.getFormalParams();

		for (int i = 0; i < boolParams.length; i++) {
			// The second column picks the reading mode. "b" entries are read as booleans through
			// isFPTrue and all others as raw values through getFPValue.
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
		// hasAdvancedFiltering has no effect and is dropped.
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

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
			Log.logger.entering(
					"com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
					"getGridFeatures", new Object[] { features,
							String.valueOf(reportDataAvailable) });
		}

		JsonGenerator gridFeatures = new JsonGenerator();

		// A null feature set is replaced by default features, so the loop below never dereferences
		// null.
		if (features == null) {
			features = new DefaultViewBeanFeaturesImpl(null);
		}

		// Only unavailable features are written, as false. Available ones are absent from the
		// JSON.
		for (int i = 0; i < gridFeaturesList.length; i++) {
			String gridFeature = gridFeaturesList[i];
			if (!features.isFeatureAvailable(gridFeature)) {
				gridFeatures.setProperty(gridFeature, false);
			}
		}

		// The transformation-metrics flag is written only when inserting new metrics is allowed.
		// If it is not allowed, only the parent flag is set false.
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

	@Deprecated
	public static JsonGenerator getGridFeatures(WebComponent comp, boolean reportDataAvailable, boolean hasAdvancedFiltering){
		// hasAdvancedFiltering has no effect and is dropped.
		return getGridFeatures(comp, reportDataAvailable);
	}
	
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
		// Returns a copy, so callers cannot change the shared list that every getGridFeatures call
		// reads.
		return gridFeaturesList.clone();
	}

	@Deprecated
	public static void renderColTags(int webBrowserZoomFactor,
                                     double logicalMonitorProportion, MarkupOutput mo, ViewBean viewBean) {
		try {
			WebTemplate template = viewBean.getViewInstance().getTemplate();
			// Metrics only on axis 3 get an extra fixed-width column
			if (template.getAxis(1).size() == 0 && template.getAxis(2).size() == 0
					&& template.getAxis(3).containsMetrics()) {
				mo.append("<col key=\"xx\" style=\"width: 24px;\" />");
			}
			WebColumns columns = viewBean.getViewInstance().getGridWidths().getColumns(false);
			boolean isBrowserType256 = false;
			// The browser type can only be read from an AppContext. Any other context leaves the
			// flag false.
			if (viewBean.getBeanContext() instanceof AppContext) {
				isBrowserType256 = ((AppContext) viewBean.getBeanContext()).getBrowserSettings().getBrowserType() == 256;
			}
			// Headers count as shown unless the setting is exactly "0". A missing setting keeps
			// them on.
			boolean showColumnHeaders = !"0".equals(ReadReportSettings(viewBean, "Template Formatting", "ShowColumnHeaders"));
			for (int i = 0; i < columns.size(); i++) {
				WebColumn column = columns.get(i);
				mo.append("<col");
				mo.append(" key=\"");
				mo.append(column.getKey());
				mo.append("\" style=\"");
				if (viewBean.isFeatureAvailable("report-fixed-column-width")) {
					mo.append(" width: ");
					double width = column.getWidth();
					// One unit is taken off only for browser type 256 with column headers shown,
					// and only above 1.0. A width of 1.0 or less is never reduced, so this step
					// cannot make it zero or negative.
					if (isBrowserType256 && showColumnHeaders && width > 1.0) {
						width -= 1.0;
					}
					// Column widths are scaled by 96 and then by zoom and monitor proportion. A
					// width of 96 at zoom 100 and proportion 1.0 gives 100.0px.
					mo.append(String.valueOf(width / 96.0 * webBrowserZoomFactor * logicalMonitorProportion));
					mo.append("px;");
					// Tests the width after the reduction above. A column that is already zero
					// wide is hidden, but only for browser type 256.
					if (width == 0.0 && isBrowserType256) {
						mo.append("display:none;");
					}
				} else if (viewBean.isFeatureAvailable("check-autofit-window")
						&& column.getKey().equalsIgnoreCase(String.valueOf(2))
						&& viewBean.getParent() instanceof ReportBean) {
					mo.append(" width: 1%;");
				}
				mo.append("\"/>");
			}
		} catch (WebBeanException wbe) {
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

	public static boolean isDrillPathsInOldFormat(ViewBean viewBean) {
		boolean retValue = false;
		try {
			if (viewBean != null) {
				// A view whose parent is not a ReportBean is never treated as using old-format
				// drill paths.
				if (viewBean.getParent() instanceof ReportBean) {
					ReportBean rb = (ReportBean) viewBean.getParent();
					if (rb != null) {
						WebReportInstance webReportInstance = rb.getReportInstance();
						if (webReportInstance != null) {
							WebOptimizedDrillPathSettings wDPSett = webReportInstance.getResultSettings().getOptimizedDrillPathSettings();
							if (wDPSett != null)
							{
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
			// Any failure while reading the report instance reports the new format.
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
		int maxLevels = 0;

		ReportBean rb = null;
		// A parent that is not a ReportBean, or a failed read, returns 0.
		if (viewBean.getParent() instanceof ReportBean) {
			rb = (ReportBean) viewBean.getParent();

			try {
				// First, get to the row titles of the report grid
				WebGridTitles rowTilesList = rb.getReportData().getWebReportGrid().getRowTitles();

				//second, count all the headers available
				for (int i = 0; i < rowTilesList.size(); i++) {
					// Adds up the header counts of every row title. Titles with 2 and 3 headers
					// give 5.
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
}
