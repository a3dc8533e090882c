/*
 * Static helpers for report grid rendering, in three groups. Many methods unwrap a ReportBean into
 * its ViewBean and hand the work to ViewBeanTransformHelper; when the view bean cannot be obtained
 * they log a WARNING and return an empty string, null, false or zero. Other methods read report,
 * report instance and project properties (styles, drill retention, filters, settings) with the
 * same log-and-default pattern, or build context menu items that pair an event link with a
 * localized label. The remove and rename items are skipped for archived messages. A last group
 * writes Excel-oriented attributes on grid cells: numeric semantics get an x:num value, numbers
 * are rewritten to US conventions, and cells without a custom format get an mso-number-format
 * style.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.app.utils.cache.Resource;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.preferences.Preferences;

import java.text.ParseException;
import java.util.Locale;

/**
 * Every field is a static final constant and every method is static, so calls need no set-up or
 * ordering. Each public method takes the beans and menu objects it works on as arguments.
 */
public class ReportTransformHelper
{
	public static final int MAX_CACHED_OBJECTS = 17;
	/**
	 * The CACHED_ keys are distinct decimal strings from "0" to "18", so a new key must not reuse
	 * one of them. The "0" held here is also the value getBrowserSettingValueAsBoolean treats as
	 * false.
	 */
	public static final String CACHED_URL_TYPICAL_BEAN_STATES = "0";
	public static final String CACHED_DRILL_EVENT = "1";
	public static final String CACHED_IMAGE_FOLDER = "2";
	public static final String CACHED_ADVANCED_DRILL_EVENT = "3";
	public static final String CACHED_DRILL_EDITOR_PROCESS_EVENT = "4";
	public static final String CACHED_ADVANCED_DRILL_EDITOR_PROCESS_EVENT = "5";
	public static final String CACHED_DRILL_FILTERONSELECTION_PROCESS_EVENT = "6";
	public static final String CACHED_SORT_EVENT = "7";
	public static final String CACHED_APPLIED_SORT_ARRAY = "8";
	public static final String CACHED_DRILL_EDITOR_NAME = "9";
	public static final String CACHED_SORT_SUBTOTAL_POSITION = "10";
	public static final String CACHED_IFRAME_REQUEST = "11";
	public static final String CACHED_DRILL_FILTER_PAGEBY = "12";
	public static final String CACHED_IS_NETSCAPE = "13";
	public static final String CACHED_SPECIFY_WIDTH_FOR_CELL = "14";
	public static final String CACHED_SPECIFY_ID_FOR_FOR_TITLE_CELL = "15";
	public static final String CACHED_MAX_COL_HEADER_DEPTH = "16";
	public static final String CACHED_FORMAL_PARAMETERS = "17";
	public static final String CACHED_CONTEXT = "18";
	/**
	 * These are sort direction codes. SORT_KEY_SEPERATOR joins the fields of the sort IDs built by
	 * generateRowTitleSortID, so none of those fields may contain "!" if the key is to be split
	 * again.
	 */
	public static final String SORT_DESCENDING = "0";
	public static final String SORT_ASCENDING = "1";
	public static final String SORT_KEY_SEPERATOR = "!";
	/**
	 * These are the result codes of determineDrillRetainThreshold: "0" for no, "1" for yes, and
	 * "2" when the report property holds any value other than "-1" or "0".
	 */
	public static final String DRILL_RETAIN_THRESHOLDS_NO = "0";
	public static final String DRILL_RETAIN_THRESHOLDS_YES = "1";
	public static final String DRILL_RETAIN_THRESHOLDS_USE_DRILL_PATH = "2";
	/**
	 * These are the result codes of determineDrillRetainParent, which uses the same "0"/"1"/"2"
	 * scheme as the threshold codes above.
	 */
	public static final String DRILL_RETAIN_PARENT_NO = "0";
	public static final String DRILL_RETAIN_PARENT_YES = "1";
	public static final String DRILL_RETAIN_PARENT_USE_DRILL_PATH = "2";

	// Lock Headers property information
	public static final String LOCK_HEADERS_PROPERTY_GROUP = "Template Formatting";
	/**
	 * Both lock properties use "1" for on and "0" for off. The report properties read elsewhere in
	 * this class (IgnoreOldStyle, the drill properties, DisplayEmptyReportMessageInRWD) instead
	 * use "-1" for true.
	 */
	public static final String LOCK_ROW_HEADERS_PROPERTY_NAME = "LockRowHeaders";
	public static final String LOCK_ROW_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_ROW_HEADERS_PROPERTY_OFF = "0";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_NAME = "LockColumnHeaders";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_ON = "1";
	public static final String LOCK_COLUMN_HEADERS_PROPERTY_OFF = "0";

	/**
	 * This is passed as the source class to every logp, entering and exiting call, so trace output
	 * names this helper.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportTransformHelper";


	/*
	 * Get a browser setting on the server side from the Appcontext object
	 */
	static boolean getBrowserSettingValueAsBoolean(WebBean docBean, String strName)
	{
		// The isLoggable check avoids building the argument array when FINE tracing is off. The
		// same guard wraps the entering and exiting traces throughout the class.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
					"getBrowserSettingValueAsBoolean", new Object[]
					{ docBean, strName });
		}

		// The default is true, so a bean whose context is not an AppContext, or an AppContext
		// without browser settings, reads every setting as enabled.
		boolean result = true;

		BeanContext appContext = docBean.getBeanContext();
		if (appContext != null && appContext instanceof AppContext)
		{
			BrowserSettings browserSettings = ((AppContext) appContext).getBrowserSettings();
			if (browserSettings != null)
			{
				String value = browserSettings.getValue(strName);
				// A missing value or "0" means false, and any other value, for example "1", means
				// true. The comparison is exact, so "00" would also read as true.
				if (value == null || value.equals(CACHED_URL_TYPICAL_BEAN_STATES))
					result = false;
				else
					result = true;
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getBrowserSettingValueAsBoolean", String.valueOf(result));
		}

		return result;
	}

	/**
	 * This wrapper catches every Exception, not only WebBeanException. Any failure inside the
	 * delegate, as well as a missing view bean, therefore ends in the warning below and an empty
	 * link.
	 */
	public static String getSinglePivotLink(ReportBean rBean, String unitID, String newPageBy,
			String movingFlag, String fromPageBy, boolean hasDeadKeys, String realNewPageBy,
			boolean forCol, EventManager ev)
	{
		try
		{
			return ViewBeanTransformHelper.getSinglePivotLink(rBean.getViewBean(), unitID, newPageBy,
					movingFlag, fromPageBy, hasDeadKeys, realNewPageBy, forCol, ev);
		}
		catch (Exception e)
		{
		}

		// This line is reached only when the try block threw, because the successful path returns
		// from inside it.
		Log.logger.logp(Level.WARNING, CLASS_NAME, "getSinglePivotLink",
				"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
		return "";
	}

	/**
	 * The result is null when the view bean cannot be obtained, so callers must handle a null
	 * event as well as whatever the delegate returns.
	 */
	public static WebEvent getSinglePivotEvent(ReportBean rBean, String unitID, String newPageBy,
			String movingFlag, String fromPageBy, boolean hasDeadKeys)
	{
		WebEvent webEvent = null;

		try
		{
			webEvent = ViewBeanTransformHelper.getSinglePivotEvent(rBean.getViewBean(), unitID,
					newPageBy, movingFlag, fromPageBy, hasDeadKeys);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSinglePivotEvent",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
			webEvent = null;
		}

		return webEvent;
	}

	/**
	 * Builds the remove event through the view bean helper and renders it with the event manager.
	 * needb true passes 0 as the third argument and false passes -1. A null event gives an empty
	 * link without any log entry.
	 */
	@Deprecated
	public static String getRemoveUnitLink(ReportBean rBean, String unitID, String fromPageBy,
			boolean forCol, String param, boolean needb, EventManager ev)
	{
		try
		{
			WebEvent webEvent = ViewBeanTransformHelper.getRemoveTemplateUnitEvent(
					rBean.getViewBean(), unitID, fromPageBy, forCol);

			String link = "";
			if (webEvent != null)
			{
				link = ev.getEventLink(webEvent, param, (needb ? 0 : -1));
			}

			return link;
		}
		catch (WebBeanException e)
		{
		}

		// Only the WebBeanException path falls through to this warning; success returns earlier
		// with the link, which may be empty.
		Log.logger.logp(Level.WARNING, CLASS_NAME, "getRemoveUnitLink",
				"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");

		return "";
	}

	/**
	 * Returns null when the view bean is unavailable, so callers such as
	 * generateRemoveWorkingSetUnitContextMenu must tolerate a null event.
	 */
	public static WebEvent getRemoveWorkingSetUnitEvent(ReportBean rBean, WebObjectInfo objectInfo,
			boolean forCol)
	{
		WebEvent webEvent = null;

		try
		{
			webEvent = ViewBeanTransformHelper.getRemoveWorkingSetUnitEvent(rBean.getViewBean(),
					objectInfo, forCol);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRemoveWorkingSetUnitEvent",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
			webEvent = null;
		}

		return webEvent;
	}

	/**
	 * The event comes straight from the report bean rather than the view bean, so no
	 * WebBeanException can occur here. forCol becomes the literal argument "true" or "false", and
	 * a null event from getWebEvent is returned unchanged.
	 */
	public static WebEvent getRemoveWorkingSetAllMetricsEvent(ReportBean rBean, boolean forCol)
	{
		WebEvent webEvent = rBean.getWebEvent(4061);
		if (webEvent != null)
		{
			webEvent.setArgumentValue(4110,
					(forCol ? "true" : "false"));
		}
		return webEvent;
	}

	@Deprecated
	public static WebEvent getRemoveTemplateUnitEvent(ReportBean rBean, String unitID, String fromPageBy,
			boolean forCol)
	{
		WebEvent webEvent = null;

		try
		{
			webEvent = ViewBeanTransformHelper.getRemoveTemplateUnitEvent(rBean.getViewBean(),
					unitID, fromPageBy, forCol);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRemoveTemplateUnitEvent",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
			webEvent = null;
		}

		return webEvent;
	}

	/**
	 * link starts empty and stays empty if the view bean cannot be obtained or the event is null.
	 * Only the first case is logged.
	 */
	@Deprecated
	public static String getRemoveMetricLink(ReportBean rBean, String metricID, boolean forCol,
			String param, boolean needb, EventManager ev)
	{
		String link = "";
		
		try
		{
			WebEvent webEvent = ViewBeanTransformHelper.getRemoveMetricEvent(rBean.getViewBean(),
					metricID, forCol);
			if (webEvent != null)
			{
				link = ev.getEventLink(webEvent, param, (needb ? 0 : -1));
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRemoveMetricLink",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
		}

		return link;
	}

	/**
	 * Returns null when the view bean is unavailable; otherwise the delegate's event is returned
	 * unchanged.
	 */
	public static WebEvent getRemoveMetricEvent(ReportBean rBean, String metricID, boolean forCol)
	{
		WebEvent webEvent = null;
		
		try
		{
			webEvent = ViewBeanTransformHelper.getRemoveMetricEvent(rBean.getViewBean(), metricID,
					forCol);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getRemoveMetricEvent",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
			webEvent = null;
		}

		return webEvent;
	}

	/**
	 * The whole link, including the needb and target frame handling, is built by the view bean
	 * helper. This wrapper only supplies the view bean and turns a WebBeanException into a logged
	 * warning and "".
	 */
	public static String getMoveMetricLink(ReportBean rBean, String metricID, String pageBy, boolean forCol,
			String param, boolean needb, EventManager ev)
	{
		String link = "";
		
		try
		{
			link = ViewBeanTransformHelper.getMoveMetricLink(rBean.getViewBean(), metricID, pageBy,
					forCol, param, needb, ev);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getMoveMetricLink",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
		}

		return link;
	}

	/**
	 * Returns null when the view bean is unavailable.
	 */
	public static WebEvent getMoveMetricEvent(ReportBean rBean, String metricID, String pageBy,
			boolean forCol)
	{
		WebEvent webEvent = null;

		try
		{
			webEvent = ViewBeanTransformHelper.getMoveMetricEvent(rBean.getViewBean(), metricID,
					pageBy, forCol);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getMoveMetricEvent",
					"Couldn't retrieve view bean from report bean (rb: " + rBean.getName() + ").");
			webEvent = null;
		}

		return webEvent;
	}

	/*
	 * Maps the style name from our API to the class name for the css file that specifies that style.
	 * 
	 * @return The classname from the map or Red Black if a mapping was not found
	 */
	public static String mapStyleNameToCssFileName(String strAPIStyleName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "mapStyleNameToCssFileName", strAPIStyleName);
		}

		String strCSSClassName = "";

		if (strAPIStyleName.equals("Accounting"))
		{
			strCSSClassName = "ReportTransformGridAccounting";
		}
		else if (strAPIStyleName.equals("Agent"))
		{
			strCSSClassName = "ReportTransformGridAgent";
		}
		else if (strAPIStyleName.equals("BlueAndGrey"))
		{
			strCSSClassName = "ReportTransformGridBlueGrey";
		}
		else if (strAPIStyleName.equals("Classic"))
		{
			strCSSClassName = "ReportTransformGridClassic";
		}
		else if (strAPIStyleName.equals("Colorful"))
		{
			strCSSClassName = "ReportTransformGridColorful";
		}
		else if (strAPIStyleName.equals("Columns"))
		{
			strCSSClassName = "ReportTransformGridColumns";
		}
		else if (strAPIStyleName.equals("Finance"))
		{
			strCSSClassName = "ReportTransformGridFinance";
		}
		else if (strAPIStyleName.equals("GreyBands"))
		{
			strCSSClassName = "ReportTransformGridGreyBands";
		}
		else if (strAPIStyleName.equals("Pastels"))
		{
			strCSSClassName = "ReportTransformGridPastels";
		}
		else if (strAPIStyleName.equals("RedAndBlack"))
		{
			strCSSClassName = "ReportTransformGridRedBlack";
		}
		else if (strAPIStyleName.equals("Romantic"))
		{
			strCSSClassName = "ReportTransformGridRomantic";
		}
		else if (strAPIStyleName.equals("SmallType"))
		{
			strCSSClassName = "ReportTransformGridSmallType";
		}
		else if (strAPIStyleName.equals("Squares"))
		{
			strCSSClassName = "ReportTransformGridSquares";
		}
		else if (strAPIStyleName.equals("Sunset"))
		{
			strCSSClassName = "ReportTransformGridSunset";
		}
		else
		{
			strCSSClassName = "ReportTransformGridRedBlack";
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "mapStyleNameToCssFileName", strCSSClassName);
		}

		return strCSSClassName;
	}

	@Deprecated
	public static String mapCssFileNameToStyleName(String strCSSClassName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "mapCssFileNameToStyleName", strCSSClassName);
		}

		String strAPIStyleName = "";

		if (strCSSClassName.equals("ReportTransformGridAccounting"))
		{
			strAPIStyleName = "Accounting";
		}
		else if (strCSSClassName.equals("ReportTransformGridAgent"))
		{
			strAPIStyleName = "Agent";
		}
		else if (strCSSClassName.equals("ReportTransformGridBlueGrey"))
		{
			strAPIStyleName = "BlueAndGrey";
		}
		else if (strCSSClassName.equals("ReportTransformGridClassic"))
		{
			strAPIStyleName = "Classic";
		}
		else if (strCSSClassName.equals("ReportTransformGridColorful"))
		{
			strAPIStyleName = "Colorful";
		}
		else if (strCSSClassName.equals("ReportTransformGridColumns"))
		{
			strAPIStyleName = "Columns";
		}
		else if (strCSSClassName.equals("ReportTransformGridFinance"))
		{
			strAPIStyleName = "Finance";
		}
		else if (strCSSClassName.equals("ReportTransformGridGreyBands"))
		{
			strAPIStyleName = "GreyBands";
		}
		else if (strCSSClassName.equals("ReportTransformGridPastels"))
		{
			strAPIStyleName = "Pastels";
		}
		else if (strCSSClassName.equals("ReportTransformGridRedBlack"))
		{
			strAPIStyleName = "RedAndBlack";
		}
		else if (strCSSClassName.equals("ReportTransformGridRomantic"))
		{
			strAPIStyleName = "Romantic";
		}
		else if (strCSSClassName.equals("ReportTransformGridSmallType"))
		{
			strAPIStyleName = "SmallType";
		}
		else if (strCSSClassName.equals("ReportTransformGridSquares"))
		{
			strAPIStyleName = "Squares";
		}
		else if (strCSSClassName.equals("ReportTransformGridSunset"))
		{
			strAPIStyleName = "Sunset";
		}
		else
		{
			strAPIStyleName = "Corporate";
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "mapCssFileNameToStyleName", strAPIStyleName);
		}

		return strAPIStyleName;
	}

	/**
	 * Each cast relies on getUnitType agreeing with the runtime class of getTarget; a mismatch
	 * throws ClassCastException. Metrics (type 3) and unknown types leave the empty string.
	 */
	public static String getObjectIDInfo(WebTemplateUnit unit)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getObjectIDInfo", unit);
		}

		String result = "";

		switch (unit.getUnitType())
		{
		case 1: // attribute
			result = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getID();
			break;
		case 2: // dimension
			result = ((WebTemplateDimension) unit.getTarget()).getDimensionInfo().getID();
			break;
		case 4: // custom group
			result = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getID();
			break;
		case 5: // consolidation
			result = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getID();
			break;
		default:
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getObjectIDInfo", result);
		}

		return result;
	}

	/**
	 * Uses the same dispatch as getObjectIDInfo but returns the type of the unit's object info.
	 * The value -1 marks a unit with no such info, for example a metrics unit.
	 */
	public static int getObjectTypeInfo(WebTemplateUnit unit)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getObjectTypeInfo", unit);
		}

		int result = -1;

		switch (unit.getUnitType())
		{
		case 1: // attribute
			result = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getType();
			break;
		case 2: // dimension
			result = ((WebTemplateDimension) unit.getTarget()).getDimensionInfo().getType();
			break;
		case 4: // custom group
			result = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getType();
			break;
		case 5: // consolidation
			result = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getType();
			break;
		default:
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getObjectTypeInfo", String.valueOf(result));
		}

		return result;
	}

	/**
	 * Returns null both for metrics (type 3, set explicitly) and for unknown unit types through
	 * the empty default, so callers must check before dereferencing.
	 */
	public static WebObjectInfo getWebObjectInfo(WebTemplateUnit unit)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getWebObjectInfo", unit);
		}

		WebObjectInfo result = null;

		switch (unit.getUnitType())
		{
		case 1: // attribute
			result = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo();
			break;
		case 3: // metrics
			result = null;
			break;
		case 2: // dimension
			result = ((WebTemplateDimension) unit.getTarget()).getDimensionInfo();
			break;
		case 4: // custom group
			result = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo();
			break;
		case 5: // consolidation
			result = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo();
			break;
		default:
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getWebObjectInfo");
		}

		return result;
	}

	/**
	 * Returns true only when the title and its target both exist and the target's subtype equals
	 * 12033. A WebObjectsException from getTarget is swallowed and leaves false.
	 */
	public static boolean isNewDerivedElements(WebTitle title)
	{
		boolean result = false;

		try
		{
			result = (title != null) && (title.getTarget() != null)
					&& (title.getTarget().getSubType() == 12033);
		}
		catch (WebObjectsException e)
		{}

		return result;
	}
	
	/**
	 * The key is the title target type, attribute ID, form ID and form type, joined by "!". For
	 * example, type 12, attribute A1, form F2 and form type 3 give "12!A1!F2!3", and on the
	 * page-by axis (type 2) the suffix makes it "12!A1!F2!3!!2". Without a subtitle the key is
	 * empty.
	 */
	public static String generateRowTitleSortID(WebTitle title, WebSubTitle subTitle)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateRowTitleSortID", new Object[]
			{ title, subTitle });
		}

		StringBuffer sbSortID = new StringBuffer();

		if (subTitle != null)
		{
			try
			{
				// Both lookups run before anything is appended, so a failure in them yields an
				// empty key. A failure in a later getTarget call leaves whatever fields were
				// already appended.
				String attrID = title.getWebTemplateUnit().getOI().getID();
				String formID = String.valueOf(subTitle.getTarget().getType());

				sbSortID.append(String.valueOf(title.getTarget().getType()));
				sbSortID.append(SORT_KEY_SEPERATOR);
				sbSortID.append(attrID);
				sbSortID.append(SORT_KEY_SEPERATOR);
				sbSortID.append(subTitle.getTarget().getID());
				sbSortID.append(SORT_KEY_SEPERATOR);
				sbSortID.append(formID);

				// If this unit is on the page-by axis, append an empty page-by selection and the axis
				if (title.getAxisType() == 2)
				{
					sbSortID.append(SORT_KEY_SEPERATOR);
					sbSortID.append("");
					sbSortID.append(SORT_KEY_SEPERATOR);
					sbSortID.append(title.getAxisType());
				}
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRowTitleSortID", "Couldn't generate sort id! ", e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRowTitleSortID", sbSortID.toString());
		}

		return sbSortID.toString();
	}
	
	/**
	 * Builds the same layout as the overload above, but the first two fields come from the title's
	 * own target type and ID, and the page-by suffix depends on the axisType argument. Both
	 * subtitles must be non-null, because only WebObjectsException is caught.
	 */
	public static String generateRowTitleSortID(WebSubTitle title,
			WebSubTitle subTitle, int axisType)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateRowTitleSortID",
					new Object[] { title, subTitle });
		}

		StringBuffer sbSortID = new StringBuffer();

		try
		{
			sbSortID.append(String.valueOf(title.getTarget().getType()));
			sbSortID.append(SORT_KEY_SEPERATOR);
			sbSortID.append(title.getTarget().getID());
			sbSortID.append(SORT_KEY_SEPERATOR);
			sbSortID.append(subTitle.getTarget().getID());
			sbSortID.append(SORT_KEY_SEPERATOR);
			sbSortID.append(String.valueOf(subTitle.getTarget().getType()));

			// If this unit is on the page-by axis, append an empty page-by selection and the axis
			if (axisType == 2)
			{
				sbSortID.append(SORT_KEY_SEPERATOR);
				sbSortID.append("");
				sbSortID.append(SORT_KEY_SEPERATOR);
				sbSortID.append(axisType);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRowTitleSortID",
					"Couldn't generate sort id! ", e);

		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRowTitleSortID",sbSortID.toString());
		}
		return sbSortID.toString();
	}

	/**
	 * Delegates to the view bean helper and returns "" when the view bean cannot be obtained.
	 */
	public static String generateColHeaderSortID(ReportBean rb, WebHeader header)
	{
		String result = "";

		try
		{
			result = ViewBeanTransformHelper.generateColHeaderSortID(rb.getViewBean(), header);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateColHeaderSortID",
					"Couldn't retrieve view bean from report bean (rb: " + rb.getName() + ").");
		}

		return result;
	}

	/**
	 * Same delegation as generateColHeaderSortID, with FINE tracing around it and "" on a missing
	 * view bean.
	 */
	public static String generateColHeaderSortDisplayString(ReportBean rb, WebHeader header)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateColHeaderSortDisplayString", new Object[]
			{ rb, header });
		}

		String result = "";

		try
		{
			result = ViewBeanTransformHelper.generateColHeaderSortDisplayString(rb.getViewBean(),
					header);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateColHeaderSortDisplayString",
					"Couldn't retrieve view bean from report bean (rb: " + rb.getName() + ").");
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateColHeaderSortDisplayString", result);
		}

		return result;
	}

	/**
	 * Only the exact string "-1" counts. A missing property reads as "" through
	 * getReportPropertyValue and gives false.
	 */
	public static boolean ignoreOldStyle(ReportBean rb)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "ignoreOldStyle", rb);
		}

		boolean returnValue = false;

		// ignore old style if the property value is set as "-1"
		returnValue = "-1".equals(getReportPropertyValue(rb, "IgnoreOldStyle"));

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "ignoreOldStyle", String.valueOf(returnValue));
		}

		return returnValue;
	}

	/**
	 * setType and setName select the property set on the report instance. The whole chain runs
	 * inside the try, so either checked exception leaves the empty string after a warning.
	 */
	public static String getReportInstancePropertyValue(ReportBean rb, int setType, String setName,
			String propertyName)
	{
		String returnValue = "";

		try
		{
			WebReportInstance reportInstance = rb.getReportInstance();
			returnValue = reportInstance.getPropertySet(setType, setName)
					.getItemByName(propertyName).getValue();
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportInstancePropertyValue",
					"Couldn't retrieve report instance from report bean (rb: " + rb.getName() + ").", e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportInstancePropertyValue",
					"Couldn't retrieve property sets from report instance for report bean (rb: "
							+ rb.getName() + ").", e);
		}

		return returnValue;
	}

	/**
	 * Returns "" for a null bean, missing report data, a missing property set or property, a null
	 * value, or either checked exception. Callers can therefore call equals or length on the
	 * result without a null check.
	 */
	public static String getReportPropertyValue(ReportBean rb, String propertyName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getReportPropertyValue", new Object[]
			{ rb, propertyName });
		}

		String result = "";

		try
		{
			if ((rb != null) && (rb.getReportData() != null))
			{
				WebProperties propSet = rb.getReportData().getReportProperties();
				if (propSet != null && propSet.getByName(propertyName) != null)
				{
					result = propSet.getByName(propertyName).getValue();
					// A property that exists but holds a null value is normalized to "" as well.
					if (result == null)
					{
						result = "";
					}
				}
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPropertyValue",
					"Couldn't retrieve report data from report bean (rb: " + rb.getName() + ").", e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPropertyValue",
					"Couldn't retrieve report property sets from report data for report bean (rb: "
							+ rb.getName() + ").", e);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getReportPropertyValue", result);
		}

		return result;
	}

	public static String getReportStyleID(ReportBean rb)
	{
		return getReportPropertyValue(rb, "SelectedAutostyleID");
	}

	/**
	 * The selected autostyle name is the normal answer. Suppose the name is "(custom)" in any
	 * case, there is no style ID, and old styles are not ignored. Then the stored WebGridAutoStyle
	 * value is used with its tags removed, so "<WebGridAutoStyle>Blue</WebGridAutoStyle>" gives
	 * "Blue".
	 */
	public static String getReportStyleName(ReportBean rb)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getReportStyleName", rb);
		}

		String returnValue = getReportPropertyValue(rb, "SelectedAutostyle");

		boolean ignoreOld = ignoreOldStyle(rb);
		String ID = getReportPropertyValue(rb, "SelectedAutostyleID");
		// ID.length() cannot fail here because getReportPropertyValue never returns null.
		// ignoreOldStyle reads IgnoreOldStyle, and a "-1" there keeps the "(custom)" name as it
		// is.
		if (!ignoreOld && ID.length() == 0 && returnValue.equalsIgnoreCase("(custom)"))
		{
			// Get the name of user defined style
			returnValue = StringUtils.replaceString(getReportPropertyValue(rb, "WebGridAutoStyle"),
					"<WebGridAutoStyle>", "");
			returnValue = StringUtils.replaceString(returnValue, "</WebGridAutoStyle>", "");
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getReportStyleName", returnValue);
		}
		return returnValue;
	}
	
	
	
	/**
	 * Resolves the style name through getReportStyleName, then localizes it for the session's
	 * locale ID. rb must be non-null because getSessionInfo is called on it directly.
	 */
	public static String getReportStyleLocalizedName(ReportBean rb)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getReportStyleLocalizedName", rb);
		}

		String styleName = getReportStyleName(rb);
		
		int localID = rb.getSessionInfo().getLocaleID();
		
		String returnValue = WebReportPropertiesHelper.getLocalizedStyleName(localID, styleName);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getReportStyleLocalizedName", returnValue);
		}
		return returnValue;
	}

	/**
	 * Performs the same locale lookup as getReportStyleLocalizedName, but for a name supplied by
	 * the caller instead of one read from the report.
	 */
	@Deprecated
	public static String convertToLocalizedStyleName(ReportBean rb, String styleName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.entering(CLASS_NAME, "convertToLocalizedStyleName", new Object[]
					{ rb, styleName });
		}
		
		int locale = rb.getSessionInfo().getLocaleID();
		String localizedStyleName = WebReportPropertiesHelper.getLocalizedStyleName(locale,
				styleName);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "convertToLocalizedStyleName", localizedStyleName);
		}
		return localizedStyleName;
	}

	/**
	 * Method to display the content of a particular css file.
	 * 
	 * @param strCssFileName
	 *            CSS File Name. This
	 *            method assumes all css files are located in style subdirectory
	 */
	public static void displayCssFileContent(ReportBean rbReport, MarkupOutput mob,
			String strCssFileName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "displayCssFileContent", new Object[]
			{ rbReport, mob, strCssFileName });
		}

		BeanContext appContext = rbReport.getBeanContext();
		if (appContext != null && appContext instanceof AppContext)
		{
			displayCssFileContent((AppContext) appContext, mob, strCssFileName);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "displayCssFileContent");
		}
	}

	/**
	 * The generic bean overload follows the same rule as the ReportBean overload: it forwards only
	 * for an AppContext and otherwise writes nothing.
	 */
	public static void displayCssFileContent(WebBean wbBean, MarkupOutput mob,
			String strCssFileName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "displayCssFileContent", new Object[]
			{ wbBean, mob, strCssFileName });
		}

		BeanContext appContext = wbBean.getBeanContext();
		if (appContext != null && appContext instanceof AppContext)
		{
			displayCssFileContent((AppContext) appContext, mob, strCssFileName);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "displayCssFileContent");
		}
	}

	/**
	 * Looks the file up in the shared resource cache as "/style/" plus the given name, so
	 * "grid.css" becomes "/style/grid.css". A cache miss appends nothing and raises no error, and
	 * a name starting with a slash yields a doubled separator in the path.
	 */
	public static void displayCssFileContent(AppContext ac, MarkupOutput mob, String strCssFileName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "displayCssFileContent", new Object[]
			{ ac, mob, strCssFileName });
		}

		String strDirName = "/style/";
		String strCssFilePathAndName = strDirName + strCssFileName;
		// Get the resource file from the cache
		Resource cf = ResourceCacheManager.getInstance().getResourceObject(strCssFilePathAndName);
		if (cf != null)
		{
			mob.append(cf.getString());
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "displayCssFileContent");
		}
	}

	/**
	 * Returns the helper's result, or false when the view bean cannot be obtained.
	 */
	public static boolean generateMoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			boolean hasAttr, boolean hasMetric, boolean isMetricsColumn, String targetPageBy,
			boolean forCol, ContextMenu cm, ContextMenuManager cmm, EventManager ev)
	{
		boolean result = false;
		
		try
		{
			result = ViewBeanTransformHelper.generateMoveContextMenu(rbReport.getViewBean(), index, hasAttr,
					hasMetric, isMetricsColumn, targetPageBy, forCol, cm, cmm, ev);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateMoveContextMenu",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
		
		return result;
	}

	/**
	 * This void overload adds subIndex. A missing view bean is only logged, and the menu is left
	 * as it was.
	 */
	public static void generateMoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			int subIndex, boolean hasAttr, boolean hasMetric, boolean isMetricsColumn,
			String targetPageBy, boolean forCol, ContextMenu cm, ContextMenuManager cmm, EventManager ev)
	{
		try
		{
			ViewBeanTransformHelper.generateMoveContextMenu(rbReport.getViewBean(), index, subIndex,
					hasAttr, hasMetric, isMetricsColumn, targetPageBy, forCol, cm, cmm, ev);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateMoveContextMenu",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
	}

	public static void generateMoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			int subIndex, boolean hasAttr, boolean hasMetric, String targetPageBy, ContextMenu cm,
			ContextMenuManager cmm, EventManager ev)
	{
		try
		{
			ViewBeanTransformHelper.generateMoveContextMenu(rbReport.getViewBean(), index, subIndex,
					hasAttr, hasMetric, cm, cmm);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateMoveContextMenu",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
	}

	/**
	 * No item is added for an archived message. The archive check reads the report instance's
	 * message before the view bean is requested, so either checked exception leaves the menu
	 * unchanged.
	 */
	@Deprecated
	public static void generateRemoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			boolean forCol, String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				ViewBeanTransformHelper.generateRemoveContextMenu(rbReport.getViewBean(), index, forCol,
						param, needb, cm, ev);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").", e);
		}
	}

	/**
	 * Method to generate the remove context menu item.
	 */
	public static void generateRemoveWorkingSetUnitContextMenu(MarkupOutput mob, ReportBean rbReport,
			WebObjectInfo objectInfo, boolean forCol, String param, boolean needb, ContextMenu cm,
			EventManager ev)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateRemoveWorkingSetUnitContextMenu", new Object[]
			{ mob, rbReport, objectInfo, String.valueOf(forCol), param, String.valueOf(needb), cm, ev });
		}

		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				WebEvent webEvent = getRemoveWorkingSetUnitEvent(rbReport, objectInfo, forCol);
				// The link's needb flag comes from the output format: every format except 2 asks
				// for it. The needb parameter only sets the trailing 1 or 0 of the script
				// arguments.
				String strLink = getEventLink(webEvent, param, (rbReport.getOutputFormat() != 2), ev);

				// A null event gives "" from getEventLink, so no item is added when the view bean
				// or event is missing.
				if (strLink != null && strLink.length() > 0)
				{
					// Feature web-remove-from-grid wins over web-remove-from-report. If neither is
					// available the item is still added, with an empty label.
					String strRemoveStr = "";
					if (rbReport.isFeatureAvailable("web-remove-from-grid"))
					{
						strRemoveStr = ReportTransformHelper.getDescriptor(rbReport, 2214);
					}
					else if (rbReport.isFeatureAvailable("web-remove-from-report"))
					{
						strRemoveStr = ReportTransformHelper.getDescriptor(rbReport, 2216);
					}
					// The third argument is the script argument list, for example link x.do and
					// needb true give 'x.do',1. The link is wrapped in single quotes without
					// escaping.
					cm.addItem(strRemoveStr, "submitCM", "'" + strLink + "'," + (needb ? "1" : "0"))
						.setImageType(2);
				}
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"generateRemoveWorkingSetUnitContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"generateRemoveWorkingSetUnitContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").",
					e);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRemoveWorkingSetUnitContextMenu");
		}
	}

	/**
	 * Method to generate the remove context menu item.
	 */
	public static void generateRemoveWorkingSetAllMetricsContextMenu(MarkupOutput mob,
			ReportBean rbReport, boolean forCol, String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateRemoveWorkingSetAllMetricsContextMenu", new Object[]
			{ mob, rbReport, String.valueOf(forCol), param, String.valueOf(needb), cm, ev });
		}

		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				WebEvent webEvent = getRemoveWorkingSetAllMetricsEvent(rbReport, forCol);
				String strLink = getEventLink(webEvent, param, (rbReport
						.getOutputFormat() != 2), ev);

				if (strLink != null && strLink.length() > 0)
				{
					String strRemoveStr = "";
					if (rbReport.isFeatureAvailable("web-remove-from-grid"))
					{
						strRemoveStr = ReportTransformHelper.getDescriptor(rbReport, 2214);
					} 
					else if (rbReport.isFeatureAvailable("web-remove-from-report"))
					{
						strRemoveStr = ReportTransformHelper.getDescriptor(rbReport, 2216);
					}
					cm.addItem(strRemoveStr, "submitCM", "'" + strLink + "'," + (needb ? "1" : "0"))
							.setImageType(2);
				}
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"generateRemoveWorkingSetAllMetricsContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"generateRemoveWorkingSetAllMetricsContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").",
					e);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRemoveWorkingSetAllMetricsContextMenu");
		}
	}

	/**
	 * Deprecated overload that adds subIndex and uses the template unit helper. It is skipped for
	 * archived messages, like the other remove menus.
	 */
	@Deprecated
	public static void generateRemoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			int subIndex, boolean forCol, String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				ViewBeanTransformHelper.generateRemoveTemplateUnitContextMenu(rbReport
						.getViewBean(), index, subIndex, forCol, param, needb, cm, ev);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").", e);
		}
	}
	
	/**
	 * This variant skips the archived case too, then asks the helper for a client-side remove item
	 * with false as the final argument. No event link is built here.
	 */
	public static void generateRemoveContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			int subIndex, String param, ContextMenu cm, EventManager ev)
	{
		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				ViewBeanTransformHelper.generateRemoveClientSideContextMenu(rbReport.getViewBean(), index,
						subIndex, cm, false);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRemoveContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").", e);
		}
	}

	/**
	 * Returns the String like "Move". The name is retrieved from properties based on the MsgID.
	 */
	static String getDescriptor(WebBean incbBean, int msgCode)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getDescriptor", new Object[]
			{ incbBean, String.valueOf(msgCode) });
		}

		String strText = "";
		BeanContext bc = incbBean.getBeanContext();
		if (bc != null && bc.getMessages() != null)
		{
			strText = bc.getMessages().getString("mstrWeb." + msgCode);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getDescriptor", strText);
		}
		return strText;
	}

	/**
	 * With drill option "3" the DrillingThresholds report property decides: "-1" gives "1", "0"
	 * gives "0", and any other value gives "2". Otherwise option "1" gives "1", and everything
	 * else, null included, gives "0".
	 */
	public static String determineDrillRetainThreshold(ReportBean rbReport, String drillOption)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "determineDrillRetainThreshold", new Object[]
			{ rbReport, drillOption });
		}

		WebProperties rdProperties = null;
		WebProperty rdProperty = null;
		String value = "";
		String strRetainThresholds = DRILL_RETAIN_THRESHOLDS_NO;

		// The comparison ignores case, though it only matters for digit strings. A missing
		// property set, property or value keeps the initial "0", as do both logged exceptions.
		if (drillOption != null && drillOption.equalsIgnoreCase("3"))
		{
			try
			{
				rdProperties = rbReport.getReportData().getReportProperties();

				if (rdProperties != null)
				{
					rdProperty = rdProperties.getByName("DrillingThresholds");

					if (rdProperty != null)
					{
						value = rdProperty.getValue();

						if (value != null)
						{
							if (value.equalsIgnoreCase("-1"))
							{
								strRetainThresholds = DRILL_RETAIN_THRESHOLDS_YES;
							}
							else if (value.equalsIgnoreCase("0"))
							{
								strRetainThresholds = DRILL_RETAIN_THRESHOLDS_NO;
							}
							else
							{
								strRetainThresholds = DRILL_RETAIN_THRESHOLDS_USE_DRILL_PATH;
							}
						}
					}
				}
			}
			catch (WebBeanException e)
			{
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "determineDrillRetainThreshold",
								"Couldn't retrieve report data from report bean (rb: "
										+ rbReport.getName() + ").", e);
			}
			catch (WebObjectsException e)
			{
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "determineDrillRetainThreshold",
								"Couldn't retrieve report property sets from report data for report bean (rb: "
										+ rbReport.getName() + ").", e);
			}
		}
		else
		{
			if (drillOption != null && drillOption.equalsIgnoreCase("1"))
			{
				strRetainThresholds = DRILL_RETAIN_THRESHOLDS_YES;
			}
			else
			{
				strRetainThresholds = DRILL_RETAIN_THRESHOLDS_NO;
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "determineDrillRetainThreshold", strRetainThresholds);
		}
		return strRetainThresholds;
	}

	/**
	 * With option "3" the DrillingKeepParentEx property maps "-1" to "1", "0" to "0" and anything
	 * else to "2", and a missing value keeps "0". Outside option "3", only "2" gives "0", so null
	 * or "1" gives "1".
	 */
	public static String determineDrillRetainParent(ReportBean rbReport, String drillOption)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "determineDrillRetainParent", new Object[]
			{ rbReport, drillOption });
		}

		WebProperties rdProperties = null;
		WebProperty rdProperty = null;
		String value = "";
		String strRetainParent = DRILL_RETAIN_PARENT_NO;

		if (drillOption != null && drillOption.equalsIgnoreCase("3"))
		{
			try
			{
				rdProperties = rbReport.getReportData().getReportProperties();

				if (rdProperties != null)
				{
					rdProperty = rdProperties.getByName("DrillingKeepParentEx");

					if (rdProperty != null)
					{
						value = rdProperty.getValue();

						if (value != null)
						{
							if (value.equalsIgnoreCase("-1"))
							{
								strRetainParent = DRILL_RETAIN_PARENT_YES;
							}
							else if (value.equalsIgnoreCase("0"))
							{
								strRetainParent = DRILL_RETAIN_PARENT_NO;
							}
							else
							{
								strRetainParent = DRILL_RETAIN_PARENT_USE_DRILL_PATH;
							}
						}
					}
				}
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "determineDrillRetainParent",
						"Couldn't retrieve report data from report bean (rb: " + rbReport.getName()
								+ ").", e);
			}
			catch (WebObjectsException e)
			{
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "determineDrillRetainParent",
								"Couldn't retrieve report property sets from report data for report bean (rb: "
										+ rbReport.getName() + ").", e);
			}
		}
		else
		{
			// The default here is yes, the opposite of determineDrillRetainThreshold, where an
			// unknown option gives no.
			if (drillOption != null && drillOption.equalsIgnoreCase("2"))
			{
				strRetainParent = DRILL_RETAIN_PARENT_NO;
			}
			else
			{
				strRetainParent = DRILL_RETAIN_PARENT_YES;
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "determineDrillRetainParent", strRetainParent);
		}
		return strRetainParent;
	}

	/**
	 * Returns null when the view bean cannot be obtained, so callers must check before iterating
	 * the headers.
	 */
	public static WebHeaders getPageByHeadersByIndex(ReportBean rbReport, WebGridHeaders gh, int index)
	{
		WebHeaders pbh = null;
		
		try
		{
			pbh = ViewBeanTransformHelper.getPageByHeadersByIndex(rbReport.getViewBean(), gh, index);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageByHeadersByIndex",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
		
		return pbh;
	}

	/*
	 * Returns the URL rendered for the WebEvent according specified parameters.
	 */
	private static String getEventLink(WebEvent webEvent, String targetFrame, boolean needb,
			EventManager ev)
	{
		String link = "";

		if (webEvent != null)
		{
			link = ev.getEventLink(webEvent, targetFrame, (needb ? 0 : -1));
		}

		return link;
	}

	/*
	 * Method to generate the formatting context menu item.
	 */
	public static void generateFormattingContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		try
		{
			ViewBeanTransformHelper.generateFormattingContextMenu(rbReport.getViewBean(), index, param,
					needb, cm, ev);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateFormattingContextMenu",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
	}

	/*
	 * Method to generate the formatting context menu item.
	 */
	public static void generateFormattingContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			int subIndex, String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		try
		{
			ViewBeanTransformHelper.generateFormattingContextMenu(rbReport.getViewBean(), index,
					subIndex, param, needb, cm, ev);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateFormattingContextMenu",
					"Couldn't retrieve view bean from report bean (rb: " + rbReport.getName() + ").");
		}
	}

	/*
	 * Method to generate the rename context menu item.
	 */
	private static void generateRenameContextMenu(ReportBean rbReport, int index, String param,
			boolean needb, ContextMenu cm, EventManager ev)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateRenameContextMenu", new Object[]
			{ rbReport, String.valueOf(index), param, String.valueOf(needb), cm, ev });
		}

		try
		{
			if (!rbReport.getReportInstance().getMessage().isArchivedMessage())
			{
				WebEvent webEvent = rbReport.getWebEvent(6014);

				if (webEvent != null)
				{		

					// Set the unit's index as the arguments to the event
					String strIndex = String.valueOf(index);				
					webEvent.setArgumentValue(6036, strIndex);
					webEvent.setArgumentValue(6037, "true");
	
					String strLink = getEventLink(webEvent, param, (rbReport.getOutputFormat() != 2), ev);

					if (strLink != null && strLink.length() > 0)
					{
                        String strRenameStr = ReportTransformHelper.getDescriptor(rbReport, 2453);                        
                        
						// Unlike the remove items, no image type is set on the rename item.
						cm.addItem(strRenameStr, "submitCM", "'" + strLink + "'," + (needb ? "1" : "0"));
					}
				}
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRenameContextMenu",
					"Couldn't retrieve messages from report instance for report bean (rb: "
							+ rbReport.getName() + ").", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRenameContextMenu",
					"Couldn't retrieve report instance from report bean (rb: " + rbReport.getName() + ").", e);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRenameContextMenu");
		}
	}

	/*
	 * Method to generate the rename context menu item.
	 */
	public static void generateRenameContextMenu(MarkupOutput mob, ReportBean rbReport, int index,
			String param, boolean needb, ContextMenu cm, EventManager ev)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.entering(CLASS_NAME, "generateRenameContextMenu", new Object[]
					{ mob, rbReport, String.valueOf(index), param,
							String.valueOf(needb), cm, ev });
		}

		TemplateParser tp = new TemplateParser(rbReport);
		int nIndex = tp.getTemplateElementIndex(index);

		if (nIndex >= 0)
		{
			generateRenameContextMenu(rbReport, nIndex, param, needb, cm, ev);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateRenameContextMenu");
		}
	}

	/*
	 * Returns the filter for the specified type.
	 */
	public static WebFilter getFilter(ReportBean rbReport, int nFilterType)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.entering(CLASS_NAME, "getFilter", new Object[]
					{ rbReport, String.valueOf(nFilterType) });
		}

		WebFilter returnFilter = null;
		WebReportInstance ri = null;
		WebWorkingSet ws = null;
		WebFilter applicationFilter = null;

		if (rbReport != null)
		{
			try
			{
				ri = rbReport.getReportInstance();
				if (ri != null)
				{
					switch (nFilterType)
					{
					case 1: // working set filter
						ws = ri.getWorkingSet();
						if (ws != null)
						{
							returnFilter = ws.getFilter();
						}
						break;
					case 2: // report filter
						applicationFilter = ri.getFilter(true);
						returnFilter = applicationFilter;
						break;
					default:
						break;
					}
				}
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilter",
						"Couldn't retrieve filter from report instance for report bean "
								+ rbReport.getName(), e);
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilter",
						"Couldn't retrieve report instance from report bean: " + rbReport.getName(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getFilter", returnFilter);
		}

		return returnFilter;
	}

	/*
	 * Returns the filter expression for the specified type.
	 */
	public static WebExpression getFilterExpression(ReportBean rbReport, int nFilterType)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getFilterExpression", new Object[]
			{ rbReport, String.valueOf(nFilterType) });
		}

		WebReportInstance ri = null;
		WebExpression returnExpression = null;
		WebFilter filter = null;
		WebWorkingSet ws = null;

		if (rbReport != null)
		{
			try
			{
				ri = rbReport.getReportInstance();
				if (ri != null)
				{
					// The working set is fetched before the switch because types 1, 4 and 5 all
					// read from it; type 2 ignores it.
					ws = ri.getWorkingSet();

					switch (nFilterType)
					{
					case 1: // working set filter
						if (ws != null)
						{
							filter = ws.getFilter();

							if (filter != null)
							{
								returnExpression = filter.getExpression();
							}
						}
						break;
					case 2: // report filter
						filter = ri.getFilter(true);
						returnExpression = filter.getExpression();
						break;
					case 4:
						if (ws != null)
						{
							returnExpression = ws.getLimitSummary(1);
						}
						break;
					case 5:
						if (ws != null)
						{
							returnExpression = ws.getLimitSummary(2);
						}
						break;
					default:
						break;
					}
				}
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterExpression",
						"Couldn't retrieve filter from report instance for report bean "
								+ rbReport.getName(), e);
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFilterExpression",
						"Couldn't retrieve report instance from report bean: " + rbReport.getName(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getFilterExpression", returnExpression);
		}

		return returnExpression;
	}

	/*******************************************************************************************************************
	 * Returns the position of the sort subtotal.
	 */
	public static int getSortsubtotalPostion(ReportBean rb)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSortsubtotalPostion", rb);

		int result = 0;
		
		try
		{
			result = ViewBeanTransformHelper.getSortsubtotalPostion(rb.getViewBean());
		}
		catch (Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortsubtotalPostion",
					"Couldn't retrieve view bean from report bean (rb: " + rb.getName() + ").");
		}
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getSortsubtotalPostion", String.valueOf(result));
		}

		return result;
	}

	/*******************************************************************************************************************
	 * Returns the page by position to be moved to.
	 */
	public static int getToPageByPosition(ReportBean rb)
	{
		int result = 0;
		
		try
		{
			result = ViewBeanTransformHelper.getToPageByPosition(rb.getViewBean());
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getToPageByPosition",
					"Couldn't retrieve view bean from report bean (rb: " + rb.getName() + ").");
		}
		
		return result;
	}

	/**
	 * Reads from property set type 4 of the report instance. Unlike
	 * getReportInstancePropertyValue, it returns null rather than "" for a null bean, a null
	 * instance or any exception.
	 */
	public static String ReadReportSettings(ReportBean rbReport, String strPropertySetName,
			String strPropertyName)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "ReadReportSettings", new Object[]
			{ rbReport, strPropertySetName, strPropertyName });
		}

		String strValue = null;
		if (rbReport != null)
		{
			try
			{
				WebReportInstance oInst = rbReport.getReportInstance();
				if (oInst != null)
				{
					strValue = oInst.getPropertySet(
							4, strPropertySetName)
							.getItemByName(strPropertyName).getValue();
				}
			}
			catch (Exception ex)
			{
				Log.logger
						.logp(Level.WARNING, CLASS_NAME, "ReadReportSettings",
								"Error while retrieving Property:" + strPropertyName + " "
										+ "from Property Set:" + strPropertySetName + "." + " ("
										+ ex.getLocalizedMessage() + ")");
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "ReadReportSettings", strValue);
		}
		return strValue;
	}

	/**
	 * Checks if the WebHeader is defined as a total header.
	 */
	public static boolean isTotal(WebHeader header)
	{
		return header != null && header.isTotal();
	}

	/**
	 * Converts the report to the new style report.
	 */
	public static boolean convertToNewStyleReport(ReportBean rbReport)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "convertToNewStyleReport", rbReport);
		}

		boolean bRet = false;
		try
		{
			ViewBean vb = null;

			try
			{
				vb = rbReport.getViewBean();
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "convertToNewStyleReport",
						"Error applying style: " + e.getMessage());
				// Early returns still run the finally block, so the exiting trace records false.
				return bRet;
			}

			// Get the style name of reports
			String apiStyleName = ViewBeanTransformHelper.getReportStyleName(vb);
			// convert this name to the localized name for getting the correct value later
			int locale = rbReport.getSessionInfo().getLocaleID();

			String localizedStyleName = WebReportPropertiesHelper.getLocalizedStyleName(locale,
					apiStyleName);

			WebEvent webEvent = rbReport.getWebEvent(4017);
			// A missing event means nothing is sent and false is returned.
			if (webEvent == null)
				return bRet;
			webEvent.setArgumentValue(4126, localizedStyleName);
			// The event is wrapped as request keys with 352 so the report bean can process it
			// through handleRequest as a normal request.
			StringRequestKeys rkRequestKeys = new StringRequestKeys(webEvent, 352);

			try
			{
				bRet = rbReport.handleRequest(rkRequestKeys);
			}
			catch (WebException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "convertToNewStyleReport",
						"Error applying style: " + e.getMessage());
				return bRet;
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASS_NAME, "convertToNewStyleReport", String.valueOf(bRet));
			}
		}
		return bRet;
	}

	/**
	 * Method to apply the style defined by currently user to the report.
	 */
	public static boolean applyUserStyleToReport(ReportBean rbReport, Preferences pUserPreferences)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "applyUserStyleToReport", rbReport);
		}

		boolean bRet = false;
		try
		{
			if ((rbReport != null) && (pUserPreferences != null))
			{
				// Check we have to apply built-in format for the report
				String strUseBuildinFormat = pUserPreferences.getValue("useBuiltInFormat");

				// Any value other than "0" keeps the built-in format and returns false without
				// touching the report.
				if (strUseBuildinFormat.equals("0"))
				{
					String strCustomizedStyleID = pUserPreferences.getValue("defGridStyleID");
					String strDefGridStyleName = pUserPreferences.getValue("defGridStyle");
					
					WebEvent sEvent = rbReport.getWebEvent(4017);
					// A non-empty style ID is sent as argument 4041 and takes priority. Only when
					// it is empty is the default name localized with the CSS variant and sent as
					// 4126. With both empty the event is still handled, carrying neither argument.
					if (sEvent != null)
					{
						// For user customized style, use style ID
						if (strCustomizedStyleID != null && strCustomizedStyleID.length() > 0)
							sEvent.setArgumentValue(4041,
									strCustomizedStyleID);
						else if (strDefGridStyleName != null && strDefGridStyleName.length() > 0)
						{

							int locale =
								rbReport.getSessionInfo().getLocaleID();
							String localizedStyleName =
								WebReportPropertiesHelper.getLocalizedStyleNameForCss(
									locale,
									strDefGridStyleName);
							sEvent.setArgumentValue(
								4126,
								localizedStyleName);
							
						}

						StringRequestKeys rkRequestKeys =
							new StringRequestKeys(
								sEvent,
								352);

						try
						{
							// A WebException is logged and leaves bRet false; the finally block
							// still traces the result.
							bRet = rbReport.handleRequest(rkRequestKeys);
						}
						catch (WebException e)
						{
							Log.logger.logp(
								Level.WARNING,
								CLASS_NAME,
								"applyUserStyleToReport",
								"Error applying style: " + e.getMessage());
						}
					}
				}
			}

		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASS_NAME, "applyUserStyleToReport", String.valueOf(bRet));
			}
		}
		return bRet;
	}

	/**
	 * Renders the data required for Excel to format the metric cell.
	 */
	public static void renderMetricCellFormat(ReportGridCellMetricValue cell, WebRowValue rowValue, Locale locale)
			throws IllegalArgumentException
	{
		boolean bNoFormat = false;
		try
		{
			// get the css format for the row value and check that it is using formatting or not
			WebFormat vFormat = rowValue.getCssFormat();
			// If the format cannot be read, bNoFormat stays false, so the cell gets x:num but no
			// number-format style.
			bNoFormat = !isUsingFormatting(vFormat);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMetricCellFormat",
					"Error reading formatting properties for " + rowValue.getRowHeader() + ": "
							+ e.getLocalizedMessage());
		}

		String strValue = rowValue.getRawValue();

		// Text semantics and empty raw values add no attributes at all.
		if (!isTextValue(rowValue.getSemantics()))
		{
			if (strValue.length() > 0)
			{
				// we have a number!
				renderCellFormat(cell, rowValue.getSemantics(), strValue, bNoFormat, locale);
			}
		}
	}

	/**
	 * Renders the data required for Excel to format the headers.
	 */
	public static void renderHeaderCellFormat(ReportGridDisplayCell cell, WebHeader header, Locale locale)
	{
		boolean bNoFormat = false;
		
		// get header's css Format
		try
		{
			// get the css format for the header and check that it is using formatting or not
			WebFormat vFormat = header.getCssFormat();
			bNoFormat = !isUsingFormatting(vFormat);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderHeaderCellFormat",
					"Error reading formatting properties for " + header + ": "
							+ e.getLocalizedMessage());
		}

		String strValue = header.getRawValue();

		if (!isTextValue(header.getSemantics()))
		{
			if (strValue.length() > 0)
			{
				// we have a number!
				renderCellFormat(cell, header.getSemantics(), strValue, bNoFormat, locale);
			}
		}
	}

	/**
	 * Renders a cell's format.
	 * cell is the cell where the attributes should be added to.
	 * semantics is the xml base format type.
	 * rawValue is the raw value.
	 * bNoFormat defines if the value is formatted by other means or if we need to format it
	 * locale is used for converting numbers to the en_US format
	 */
	private static void renderCellFormat(ReportGridDisplayCell cell, int semantics, String rawValue,
			boolean bNoFormat, Locale locale)
	{
		// Change the value to en_US format so Excel can use it
		try
		{
			// Only semantics 2 is converted, and only when a locale is given. The raw value is
			// reparsed with that locale's conventions and rewritten with US ones, and date, time
			// and percent values keep their raw text.
			if (locale != null && semantics == 2) // number
			{
				rawValue = FormatUtils.convertNumber(rawValue, locale, Locale.US);
			}
		}
		catch (ParseException pe)
		{
			// On a parse failure the unconverted raw value is still written as x:num below.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCellFormat",
					"Could not format number: " + pe.getMessage());
		}

		// first add the numeric X attribute for correct excel formation
		cell.addExtraAttribute("x:num", rawValue);

		// bNoFormat is true when the format is absent or "general". Semantics 1, 8, 9 and 11 then
		// get General Date, Short Date, Long Time and "0", while number semantics 2 get no style.
		if (bNoFormat)
		{
			// if the value is not formatted we should add the style tags for number type and format
			switch (semantics)
			{
			case 1:
			{
				setNumFormat(cell, "General Date");
			}
			break;
			case 8: // date
			{
				setNumFormat(cell, "Short Date");
			}
			break;
			case 9: // time
			{
				setNumFormat(cell, "Long Time");
			}
			break;
			case 11: // percent
			{
				setNumFormat(cell, "0");
			}
			break;
			default:
				break; // do nothing
			}
		}

	}

	/**
	 * Builds an inline style declaration, so "Short Date" gives mso-number-format:'Short Date'.
	 * Each call adds a style attribute through addExtraAttribute.
	 */
	private static void setNumFormat(ReportGridDisplayCell cell, String nformat)
	{
		String buffer = "mso-number-format:'" + nformat + "'";
		cell.addExtraAttribute("style", buffer);
	}

	/**
	 * Tests if current format is using custom formatting or not, if format is null or general format then we will not use
	 * formatting
	 * vFormat format.
	 * return true if formatting is applied.
	 */
	private static boolean isUsingFormatting(WebFormat vFormat)
			throws WebObjectsException, IllegalArgumentException
	{
		boolean bNoFormat = false;

		if (vFormat != null)
		{
			String strCurrentFormat = vFormat.getValue("FormattingNumber", "Format");
			if ("general".equalsIgnoreCase(strCurrentFormat))
			{
				// general format, no formatting applied
				bNoFormat = false;
			}
			else // using custom formatting
			{
				bNoFormat = true;
			}
		}
		return bNoFormat;
	}
	
	/**
	 * Is current value is a text or numerical value.
	 */
	private static boolean isTextValue(int nSemantics)
	{
		boolean bTextual = true;

		switch (nSemantics)
		{
		case 2: // number
		case 11: // percent
		case 8: // date
		case 9: // time
		case 1:
			bTextual = false;
			break;
		case 5:
		case 3:
		case 4:
		case 6:
		case 7:
		case 10:
			bTextual = true;
			break;
		default:
			bTextual = true;
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isTextValue",
					"the XMLBaseFormType is not valid so we use the default value");
			break;
		}
		return bTextual;
	}
	
	/**
	 * Reads EmptyReportMessage from the DefaultProjectProperties project set. The message is
	 * HTML-encoded unless HTMLHelper reports the allowHTMLOnNoDataReturnedDesc preference at its
	 * default of "1". A missing message returns null either way.
	 */
	public static String getNoDataCustomMessage(WebIServerSession impl)
	{
		String strCustomMsgReturn = null;
		String strCustomMsg = getProperty(impl, "DefaultProjectProperties", "EmptyReportMessage");
		if(strCustomMsg != null && !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnNoDataReturnedDesc", "1"))
		{
			BasicHTMLEncoder basicHTMLEncoder = new BasicHTMLEncoder();
			strCustomMsgReturn = basicHTMLEncoder.encode(strCustomMsg).toString();
		}
		else
		{
			strCustomMsgReturn = strCustomMsg;
		}
		return strCustomMsgReturn;
	}
	
	/**
	 * Reads DisplayEmptyReportMessageInRWD from ExportPDFSettings. "-1" in any case means true,
	 * any other non-empty value means false, and a missing or empty value means true.
	 */
	public static boolean checkDisplayEmptyReportMessageInRWD(WebIServerSession impl)
	{
		String strShowInRWD = getProperty(impl, "ExportPDFSettings", "DisplayEmptyReportMessageInRWD");
		
		if (StringUtils.isNotEmpty(strShowInRWD))
		{
			return "-1".equalsIgnoreCase(strShowInRWD);
		}
		else
		{
			// The default value for 'Display the custom empty report message when users export the report in RWD format.' is checked.
			return true;
		}
	}
	
	/**
	 * Returns null for a missing property set, a missing property or a WebObjectsException, so
	 * callers cannot tell these cases apart from a stored null value.
	 */
	private static String getProperty(WebIServerSession impl, String setName, String propName)
	{
		try
		{
			WebPropertySet props = impl.getFactory().getProjectSource().getProjectProperties(setName);
			if (props == null)
				return null;
			
			WebProperty prop = props.findItemByName(propName);
			if (prop == null)
				return null;
			
			return prop.getValue();
		}
		catch(WebObjectsException e)
		{
			return null;
		}
	}
}
