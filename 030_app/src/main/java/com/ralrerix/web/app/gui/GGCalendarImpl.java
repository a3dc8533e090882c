/*
 * Renders a date-picker icon next to a form field, along with the inline script and hidden inputs
 * that the client-side calendar script reads. showCalendar writes a hidden IMG whose onClick opens
 * the popup with the target field, a date pattern derived from the user locale, that locale's
 * first day of week and the max/min restriction prefixes. It then emits hidden year, month and day
 * inputs for any bounds stored earlier by setCalendarRestrictions. The script emitted by
 * showCalendarButton reveals the icon, and displayDescriptors supplies localized labels and month
 * names. Locale and Calendar are resolved lazily and cached in fields, so restrictions, image, CSS
 * and button name must be set before rendering to take effect.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GGCalendarImpl extends AbstractGuiElement implements GGCalendar {
	private String _calendarImage;
	private String _calendarCSS;
	private String _calendarButtonName;
	/**
	 * Prefix for the hidden max-date inputs and the value handed to the client showCalendar call;
	 * only a non-empty value passed to setCalendarRestrictions replaces it.
	 */
	private String _dateMaxRest = "dateMaxRest";
	private String _dateMinRest = "dateMinRest";	
	/**
	 * Raw bound strings; while empty, renderMinMaxHiddenValues writes no hidden inputs for that
	 * bound.
	 */
	private String _dateMinArg = "";
	private String _dateMaxArg= "";	
	/**
	 * Both are filled lazily by getLocale and getCalendar; null means not yet resolved.
	 */
	private Locale _currentLocale;	
	private Calendar _calendar;
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.GGCalendarImpl";
	
	/**
	 * Falls back to a relative image folder when no app context is available; the default button
	 * name becomes both the ID and the NAME of the IMG.
	 */
	public GGCalendarImpl() {
		_currentLocale = null;
		_calendar = null;
		AppContext appContext = getAppContext();
		String resourcesFolder = "";
		if (appContext != null) {
			resourcesFolder = appContext.getResourcesFolder("Image");
		} else {
			// use default value
			resourcesFolder = "../images/";
		}
		_calendarImage = resourcesFolder + "calendar.gif";
		_calendarButtonName = "Calendar_button";
	}
	
	/**
	 * Runs the default constructor first, so the given URL replaces the resource-folder image path
	 * computed there.
	 */
	public GGCalendarImpl( String calendarImgURL ) {
		this();
		this._calendarImage = calendarImgURL;
	}

	@Override
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement");
		}
		MarkupOutput markout = WebBeanFactory.getInstance().newMarkupOutput();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement", markout);
		}
		return markout;
	}

	public void showCalendar(MarkupOutput markout, String fieldToSet,
			int promptType) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "showCalendar",
					new Object[] { markout, fieldToSet, promptType });
		}
		// only date and time prompt types get a calendar
		if (promptType == 14 || promptType == 15) {
			// Order matters: the IMG is written hidden first, then the script that reveals it
			// under the same button name.
			showCalendar(markout, fieldToSet);
			showCalendarButton(markout, _calendarButtonName);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "showCalendar");
		}
	}
	
	public void setCalendarRestrictions(String stringDate1, String stringDate2) {
		setCalendarRestrictions(stringDate1, stringDate2, _dateMaxRest, _dateMinRest);
	}
	
	/**
	 * stringDate1 is stored as the maximum and stringDate2 as the minimum. A null or empty
	 * argument keeps the earlier value, so calling with ("", x, null, null) changes only the
	 * minimum date and leaves both prefixes alone.
	 */
	public void setCalendarRestrictions(String stringDate1, String stringDate2, String dateMaxRest, String dateMinRest) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCalendarRestrictions", new Object[] { stringDate1, stringDate2 });
		}
		
		if (stringDate2 != null && stringDate2.length() > 0)
			_dateMinArg = stringDate2;
		
		if (dateMinRest != null && dateMinRest.length() > 0)
			_dateMinRest = dateMinRest;
		
		if (stringDate1 != null && stringDate1.length() > 0)
			_dateMaxArg = stringDate1;
		
		if (dateMaxRest != null && dateMaxRest.length() > 0)
			_dateMaxRest = dateMaxRest;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCalendarRestrictions");
		}
	}

	public void showCalendar(MarkupOutput markout, String fieldToSet) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "showCalendar", new Object[] {markout, fieldToSet });
		}
		// Emits Calendar.js under the CalendarScript key, the same key that the later loadInit
		// calls name.
		HTMLHelper.generateDynamicScript(markout, getAppContext(), "Calendar.js", "CalendarScript");
	
		markout.append("<IMG ALIGN=\"top\" WIDTH=\"33\" HEIGHT=\"20\" ID=\"");
		markout.append(_calendarButtonName);
		markout.append("\" NAME=\"");
		markout.append(_calendarButtonName);
		if (StringUtils.isNotEmpty(_calendarCSS)) {
			markout.append("\" class=\"");
			markout.append(_calendarCSS);
		}
		markout.append("\" SRC=\"");
		markout.append(_calendarImage);
		// The icon starts hidden, and the showCalendarButton script makes it visible; the disabled
		// check makes a disabled button ignore clicks.
		markout.append("\" STYLE=\"cursor: hand; visibility: hide; visibility: hidden;\" onClick=\"if(!this.disabled){updateDateFormat('");
		markout.append(getDateFormatForLocale());
		markout.append("');showCalendar(getMonth('");
		markout.append(fieldToSet);
		markout.append("'), getYear('");
		markout.append(fieldToSet);
		markout.append("'),'");
		markout.append(fieldToSet);
		// Places the popup at the button's left edge and just below it: scrolled top plus the
		// button height.
		markout.append("',getObjSumLeftScrolled(getObj('");
		markout.append(_calendarButtonName);
		markout.append("')), (getObjSumTopScrolled(getObj('");
		markout.append(_calendarButtonName);
		markout.append("')) + getObjHeight(getObj('");
		markout.append(_calendarButtonName);
		markout.append("'))),'");
		markout.append(_calendarButtonName);
		markout.append("',");
		// Passes the locale's first day of week as Calendar's 1 to 7 constant, for example 1
		// (SUNDAY) for US English and 2 (MONDAY) for French.
		markout.append(String.valueOf(getCalendar().getFirstDayOfWeek()));
		markout.append(", '");
		markout.append(_dateMaxRest);
		markout.append("', '");
		markout.append(_dateMinRest);
		markout.append("'");
		markout.append(");}\" />&nbsp;");
		// The hidden inputs follow the IMG and use the same prefixes passed to the client call
		// above.
		renderMinMaxHiddenValues(markout);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "showCalendar");
		}
	}

	/**
	 * Parses each bound in the user locale and writes three hidden inputs per bound, named
	 * prefix_year, prefix_month and prefix_day, giving dateMaxRest_year and so on with the default
	 * prefixes. A string that fails to parse yields no inputs for that bound only.
	 */
	private void renderMinMaxHiddenValues(MarkupOutput markout) {
		Locale currLocale = getLocale();
		Calendar tempCal = Calendar.getInstance(currLocale);
		if (_dateMaxArg != null && tempCal != null && StringUtils.isNotEmpty(_dateMaxArg)) {
			try {
				tempCal.setTime(FormatUtils.parseAnyDate(_dateMaxArg, currLocale));
				if (tempCal.getTime() != null) {
					HTMLHelper.newInputHidden(_dateMaxRest + "_year", String.valueOf(tempCal.get(Calendar.YEAR)), newNamespaceEncoder()).render(markout);
					// Calendar.MONTH is zero-based and is sent unshifted, so January goes out as 0
					// and December as 11.
					HTMLHelper.newInputHidden(_dateMaxRest + "_month", String.valueOf(tempCal.get(Calendar.MONTH)), newNamespaceEncoder()).render(markout);
					HTMLHelper.newInputHidden(_dateMaxRest + "_day", String.valueOf(tempCal.get(Calendar.DATE)), newNamespaceEncoder()).render(markout);
				}
			} catch (ParseException ex) {
				// no restrictions set
			}
		}
		
		if (_dateMinArg != null && tempCal != null && StringUtils.isNotEmpty(_dateMinArg)) {
			try {
				// tempCal is reused here; the max values are already rendered, so overwriting its
				// time does not affect them.
				tempCal.setTime(FormatUtils.parseAnyDate(_dateMinArg, currLocale));
				if (tempCal.getTime() != null) {
					HTMLHelper.newInputHidden(_dateMinRest + "_year", String.valueOf(tempCal.get(Calendar.YEAR)), newNamespaceEncoder()).render(markout);
					HTMLHelper.newInputHidden(_dateMinRest + "_month", String.valueOf(tempCal.get(Calendar.MONTH)), newNamespaceEncoder()).render(markout);
					HTMLHelper.newInputHidden(_dateMinRest + "_day", String.valueOf(tempCal.get(Calendar.DATE)), newNamespaceEncoder()).render(markout);	
				}
			} catch (ParseException ex) {
				// no restrictions set
			}
		}
	}
	
	/**
	 * Fills client globals with localized text: asDescriptors slots 1 to 19 and the twelve-entry
	 * Month_Names array, each looked up by descriptor id, plus switchToDynamicLink. Everything
	 * goes out as one inline script.
	 */
	public void displayDescriptors(MarkupOutput markout) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "displayDescriptors", markout);
		}
		StringBuilder calendarGuiJavaScript = new StringBuilder();
		
		calendarGuiJavaScript.append("asDescriptors[1] = '").append(getDescriptor(1956)).append("';")
		.append("asDescriptors[2]='").append(getDescriptor(1957)).append("';")
		.append("asDescriptors[3]='").append(getDescriptor(1958)).append("';")
		.append("asDescriptors[4]='").append(getDescriptor(1959)).append("';")
		.append("asDescriptors[5] = '").append(getDescriptor(1960)).append("';")
		.append("asDescriptors[6] = '").append(getDescriptor(1961)).append("';")
		.append("asDescriptors[7] = '").append(getDescriptor(1962)).append("';")
		.append("asDescriptors[8] = '").append(getDescriptor(1963)).append("';")
		.append("asDescriptors[9] = '").append(getDescriptor(1964)).append("';")
		.append("asDescriptors[10] = '").append(getDescriptor(1965)).append("';")
		.append("asDescriptors[11] = '").append(getDescriptor(1966)).append("';")
		.append("asDescriptors[12] = '").append(getDescriptor(1967)).append("';")
		.append("asDescriptors[13] = '").append(getDescriptor(1968)).append("';")
		.append("asDescriptors[14] = '").append(getDescriptor(1969)).append("';")
		.append("asDescriptors[15] = '").append(getDescriptor(1970)).append("';")
		.append("asDescriptors[16] = '").append(getDescriptor(1971)).append("';")
		.append("asDescriptors[17] = '").append(getDescriptor(1972)).append("';")
		.append("asDescriptors[18] = '").append(getDescriptor(1973)).append("';")
		.append("asDescriptors[19] = '").append(getDescriptor(1974)).append("';")
		.append("self.Month_Names = [\"").append(getDescriptor(3852) + "\", \"")
		.append(getDescriptor(3853) + "\", \"")
		.append(getDescriptor(3854) + "\", \"")
		.append(getDescriptor(3855) + "\", \"")
		.append(getDescriptor(3856) + "\", \"")
		.append(getDescriptor(3857) + "\", \"")
		.append(getDescriptor(3858) + "\", \"")
		.append(getDescriptor(3859) + "\", \"")
		.append(getDescriptor(3860) + "\", \"")
		.append(getDescriptor(3861) + "\", \"")
		.append(getDescriptor(3862) + "\", \"")
		.append(getDescriptor(3863) + "\"];")
		.append("self.switchToDynamicLink = '").append(getDescriptor(9421)).append("';");
		
		ClientSideHelper.addInlineScript(markout, _appContext, calendarGuiJavaScript);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "displayDescriptors");
		}
	}

	public void showCalendarButton(MarkupOutput markout, String controlName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "showCalendarButton",
					new Object[] { markout });
		}

		// Wraps the call in loadInit with the CalendarScript key, tying it to the script emitted
		// by showCalendar.
		Tag scriptTag = getTagsFactory().newScriptTag();
		scriptTag
				.addTextChild("loadInit(\"CalendarScript\", \"showCalendarButton('");
		scriptTag.addTextChild(controlName);
		scriptTag.addTextChild("');\");");
		scriptTag.render(markout);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "showCalendarButton");
		}
	}

	public void showOrHideCalendarButton(MarkupOutput markout, String display) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "showOrHideCalendarButton",
					new Object[] { markout, display });
		}

		Tag scriptTag = getTagsFactory().newScriptTag();
		// Passes display through as-is to the client showOrHideCalendarButton, together with the
		// current button name.
		scriptTag.addTextChild("loadInit(\"CalendarScript\", \"showOrHideCalendarButton('");
		scriptTag.addTextChild(display);
		scriptTag.addTextChild("', '");
		scriptTag.addTextChild(_calendarButtonName);
		scriptTag.addTextChild("');\");");
		scriptTag.render(markout);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "showOrHideCalendarButton");
		}
	}

	public void updateOperator(MarkupOutput markout, String operator) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "updateOperator", new Object[] {
					markout, operator });
		}

		Tag scriptTag = getTagsFactory().newScriptTag();
		// Quoting is inverted compared to the other script methods: single quotes around the
		// loadInit arguments and double quotes around operator.
		scriptTag
				.addTextChild("loadInit('CalendarScript', 'updateOperator(\"");
		scriptTag.addTextChild(operator);
		scriptTag.addTextChild("\");');");
		scriptTag.render(markout);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "updateOperator");
		}
	}

	public void setImage(String imageName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setImage", imageName);
		}
		_calendarImage = imageName;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setImage");
		}
	}

	/**
	 * A non-empty value is written as the IMG class attribute; null or empty omits the attribute.
	 */
	public void setCSS(String calendarCSS) {
		this._calendarCSS = calendarCSS;
	}

	/**
	 * Set this before showCalendar, because the name is written into the IMG id, the onClick
	 * positioning calls and the reveal script.
	 */
	public void setCalendarButtonName(String buttonName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCalendarButtonName", buttonName);
		}
		_calendarButtonName = buttonName;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCalendarButtonName");
		}
	}

	public String getCalendarButtonName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCalendarButtonName");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCalendarButtonName",
					_calendarButtonName);
		}
		return _calendarButtonName;
	}

	private String getDateFormatForLocale() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDateFormatForLocale");
		}
		// Default used when no locale or formatter is available.
		String dateFormat = "DD/MM/YYYY";

		Locale locale = getLocale();
		if (locale != null) {
			SimpleDateFormat formatter = (SimpleDateFormat) FormatUtils
					.getDateOutputFormat(locale);
			if (formatter != null) {
				String format = formatter.toPattern();
				// Uppercases with a fixed English locale so the case mapping does not vary with
				// the default locale; for example dd/MM/yyyy becomes DD/MM/YYYY and M/d/yy becomes
				// M/D/YY.
				dateFormat = format.toUpperCase(Locale.ENGLISH);

			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDateFormatForLocale", dateFormat);
		}
		return dateFormat;
	}

	/**
	 * Creates the Calendar once from the user locale and caches it; it stays null while no locale
	 * resolves and is retried on the next call.
	 */
	private Calendar getCalendar() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCalendar");
		}
		if (_calendar == null) {
			Locale currentLocale = getLocale();
			if (currentLocale != null) {
				_calendar = Calendar.getInstance(currentLocale);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCalendar", _calendar);
		}
		return _calendar;
	}

	/**
	 * Reads the browser/server locale id as a numeric LCID and converts it. A non-numeric or null
	 * id makes parseInt throw NumberFormatException, so "abc" falls back to Locale.getDefault().
	 * The result is cached for later calls.
	 */
	private Locale getLocale() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getLocale");
		}
		if (_currentLocale == null) {
			AppContext context = getAppContext();
			String localeId = context.getBrowserServerLocaleId();
			try {
				int lcid = Integer.parseInt(localeId);
				_currentLocale = ErrorMsgLib.convertLCIDToJavaLocale(lcid);
			} catch (NumberFormatException e) {
				_currentLocale = Locale.getDefault();
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getLocale", _currentLocale);
		}
		return _currentLocale;
	}
}
