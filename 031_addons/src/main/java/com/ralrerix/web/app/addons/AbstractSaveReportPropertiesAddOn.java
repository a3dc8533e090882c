/*
 * Before page data is collected, copies option values from the request, the report or the user's
 * preferences into a report bean's property sets and into the preferences. preCollectData first
 * stores the request keys, preferences, app context and named report bean in shared fields. It
 * then asks the subclass for a list of ReportProperty objects, saves each one, and applies the
 * report changes once at the end. Each ReportProperty resolves its value lazily and caches it,
 * then writes it to the report and, when the request asks for it, to a preference; the nested
 * subclasses change how values are mapped or which items get written. setReportBean must be called
 * before preCollectData so that the bean can be found.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

import java.util.Locale;

/**
 * Saves report properties and the matching preferences before data is collected.
 */
@Deprecated
public abstract class  AbstractSaveReportPropertiesAddOn extends AbstractAppAddOn {
	/**
	 * Class name passed to the logger's entering, exiting and logp calls so that log records name
	 * this add-on.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.AbstractSaveReportPropertiesAddOn";

	/**
	 * Name of the report bean searched for under the page root; set through setReportBean.
	 */
	protected String _beanName = "";

	/**
	 * These fields are filled by preCollectData and read by every ReportProperty through the
	 * enclosing object, so properties should only be resolved and saved after that method has set
	 * them.
	 */
	protected RequestKeys _rk = null;
	protected Preferences _pref = null;
	protected ReportBean _rb = null;
	protected AppContext _appContext = null;

    @Override
	public void preCollectData(PageComponent page) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "preCollectData", new Object[] { page });
		}

		_appContext = page.getAppContext();

		// _rk and _pref are refreshed only when a context exists; otherwise they keep whatever
		// they held before.
		if (_appContext != null) {
			_rk = getRequestKeys(page);
			_pref = _appContext.getPreferences();
		}

		// Finds the component named _beanName anywhere under the page root; the cast requires that
		// component to be a ReportBean.
		_rb = (ReportBean) page.getRoot().searchChild(_beanName);

		// The list is built only after the shared fields are set, because resolving a property
		// value reads _rk, _pref and _rb.
		HashList list = createPropertyList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each entry must be a ReportProperty or one of its nested subclasses, as the cast
				// requires.
				ReportProperty rp = (ReportProperty) list.get(i);
				rp.save();
			}

			try {
				// Runs once, after every property has been written, so the report instance takes
				// the whole batch together; a null or empty list skips it. Failures are logged as
				// warnings and data collection continues.
				_rb.getReportInstance().getReportManipulator().applyChanges();
			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData",
						"Error applying changes after saving report properties: " + e.getMessage(), e);
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData",
						"Error applying changes after saving report properties: " + e.getMessage(), e);
			}
			catch (WebReportValidationException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData",
						"Error applying changes after saving report properties: " + e.getMessage(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "preCollectData");
		}
	}

	/**
	 * Returns the properties to save on this request; null or an empty list means nothing is
	 * written and no changes are applied.
	 */
	protected abstract HashList createPropertyList();

	/**
	 * Stores the bean name that preCollectData searches for; call it before preCollectData runs.
	 */
	public void setReportBean(String beanName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setReportBean", new Object[] { beanName });
		}

		_beanName = beanName;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setReportBean");
		}
	}

	/**
	 * This class abstracts report properties and preferences so that reading and writing preferences and properties are
	 * consolidated into one place.
	 */

	protected class ReportProperty {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$ReportProperty";

		/**
		 * The preference name doubles as the request key that the value is read from, and as the
		 * key that shouldSavePreference checks.
		 */
		String _propertyName = "";
		String _propertySetName = "";
		String _preferenceName = "";
		/**
		 * Cached resolved value: null means not yet resolved. Once set, it is shared by
		 * saveReportProperty and savePreference, so both write the same value.
		 */
		String _value = null;
		WebPropertySet _propertySet = null;

		protected ReportProperty(String propertyName, String propertySetName, String preferenceName) {
			this._propertyName = propertyName;
			this._propertySetName = propertySetName;
			this._preferenceName = preferenceName;
		}

		/**
		 * The report property is written before the preference. PDFScalePagesReportProperty relies
		 * on this order because its saveReportProperty changes the cached value before
		 * savePreference reads it.
		 */
		protected void save() {
			saveReportProperty();
			savePreference();
		}

		protected void saveReportProperty() {
			try {
				// Nothing is written unless both names are non-empty and the set actually holds an
				// item with this property name.
				if (StringUtils.isNotEmpty(_propertyName) && StringUtils.isNotEmpty(_propertySetName)) {
					// the property may not exist; skip it in that case
					if (getPropertySet() != null && getPropertySet().getItemByName(_propertyName) != null) {
						getPropertySet().getItemByName(_propertyName).setValue(getValue());
					}
				}
			}
			catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "saveReportProperty", "Error saving property: "
						+ this._preferenceName, e);
			}
		}

		protected void savePreference() {
			// Failures to write the preference are logged, not thrown, so the remaining properties
			// are still saved.
			if (shouldSavePreference()) {
				try {
					_pref.setValue(this._preferenceName, getValue());
				}
				catch (PreferencesException e) {
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "savePreference", "Error saving preference: "
							+ this._preferenceName, e);
				}
			}
		}

		/**
		 * The lookup order is request, then report, then preference; the first non-null result is
		 * cached. If all three are null, the value becomes the empty string, so this method does
		 * not return null.
		 */
		protected String getValue() {
			if (_value == null) {
				_value = getValueFromRequest();

				if (_value != null) {
					return _value;
				}

				_value = getValueFromReport();

				if (_value != null) {
					return _value;
				}

				_value = getValueFromPreference();

				if (_value == null) {
					_value = "";
				}
			}

			return _value;
		}

		protected void setValue(String value) {
			_value = value;
		}

		private String getValueFromRequest() {
			// Reads the request key named by the preference name and passes it through
			// mapRequestProperty, which subclasses override.
			return mapRequestProperty(_rk.getValue(this._preferenceName));
		}

		private String getValueFromReport() {
			String value = null;
			if ((_propertyName != null) && (_propertyName.length() > 0)) {
				if ((getPropertySet() != null) && (getPropertySet().getItemByName(_propertyName) != null)) {
					value = getPropertySet().getItemByName(_propertyName).getValue();
				}
			}

			_value = mapReportProperty(value);
			return value;
		}

		private String getValueFromPreference() {
			return mapPreferenceProperty(_pref.getValue(this._preferenceName));
		}

		protected String mapRequestProperty(String value) {
			return value;
		}

		protected String mapReportProperty(String value) {
			return value;
		}

		protected String mapPreferenceProperty(String value) {
			return value;
		}

		/**
		 * The set is fetched from the report instance once and then cached. If fetching fails, the
		 * error is logged and null is returned, so a later call tries again.
		 */
		protected WebPropertySet getPropertySet() {
			if (_propertySet == null) {
				try {
					_propertySet = _rb.getReportInstance().getPropertySet(4,
							this._propertySetName);
				}
				catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getPropertySet",
							"Error in retrieving property sets from report instance", e);
				}
				catch (IllegalArgumentException e) {
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getPropertySet",
							"Error in retrieving property sets from report instance", e);
				}
				catch (WebBeanException e) {
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getPropertySet",
							"Error in retrieving property sets from report instance", e);
				}
			}
			return _propertySet;
		}

		/**
		 * True only when the request carries a savePreferences key and also a value for this
		 * preference name, so values that came from the report or the stored preference are not
		 * written back.
		 */
		protected boolean shouldSavePreference() {
			return _rk.getValue("savePreferences") != null && _rk.getValue(this._preferenceName) != null;
		}
	}

	/**
	 * Treats the request value as a measurement in the user's chosen units and turns it into a
	 * localized US-unit number before it is stored.
	 */
	protected class LocalizableReportProperty extends ReportProperty {

		protected LocalizableReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String mapRequestProperty(String value) {
			String tempString = value;
			// Runs only for a non-null value with preferences available; otherwise the request
			// value is returned unchanged.
			if (tempString != null && _appContext != null && _appContext.getPreferences() != null) {

				String selectedUnit = null;
				Locale loc = null;
				// The locale comes from the messages when a messages manager exists, and is
				// English otherwise.
				if (_appContext.getMessagesManager() != null) {
					loc = _appContext.getMessages().getLocale();
				}
				else {
					loc = Locale.ENGLISH;
				}

				selectedUnit = _appContext.getPreferences().getValue("units");
				// The dpiConversion preference is parsed as an int, falling back to 96 when fixInt
				// cannot use it.
				int dpiConversion = HTTPHelper.fixInt(_appContext.getPreferences().getValue("dpiConversion"), 96);

				// Used as the locale ID when no session is active; otherwise the active session's
				// locale ID replaces it.
				String tempLocaleID = "1033";

				if (_appContext.getAppSessionManager().getActiveSession() != null) {
					tempLocaleID = String.valueOf(_appContext.getAppSessionManager().getActiveSession().getLocaleID());
				}

				// convert the value to US units, then localize it
				tempString = OptionsHelper.convertUnitsToUS(tempString, loc, selectedUnit, dpiConversion);
				tempString = OptionsHelper.localizeDouble(tempString, tempLocaleID);

			}

			return tempString;
		}
	}

	/**
	 * Keeps the value in its "1"/"0" preference form and maps it to and from the report property's
	 * form through the OptionsHelper boolean pair.
	 */
	protected class BooleanReportProperty extends ReportProperty {

		protected BooleanReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String mapRequestProperty(String value) {
			String tempString = value;
			if (tempString != null) {
				// Any non-null request value triggers a checkbox read of the request keys for this
				// preference, so the request text itself is not used; the result is "1" or "0".
				tempString = OptionsHelper.getCheckboxOptionValueFromRK(_rk, this._preferenceName) ? "1" : "0";
			}

			return tempString;
		}

		@Override
		protected String mapReportProperty(String value) {
			String tempString = value;
			if (tempString != null) {
				tempString = OptionsHelper.booleanPropertyPreferenceMapping(tempString);
			}

			return tempString;
		}

		@Override
		protected void saveReportProperty() {
			// if _propertySet is null, i.e., reportInstance doesn't exist,
			// property will not be changed.
			if (_propertyName != null && _propertyName.length() > 0) {
				if (getPropertySet() != null && getPropertySet().getItemByName(this._propertyName) != null) {
					// The preference-form value is mapped back into the report's form before it is
					// written.
					getPropertySet().getItemByName(this._propertyName).setValue(OptionsHelper.booleanPreferencePropertyMapping(getValue()));
				}
			}
		}
	}

	/**
	 * Uses OptionsHelper's graph-format mappings: the report value is mapped to preference form
	 * when read and mapped back when written.
	 */
	protected class GraphFormatReportProperty extends ReportProperty {

		protected GraphFormatReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String mapReportProperty(String value) {
			String tempString = value;
			if (tempString != null) {
				tempString = OptionsHelper.booleanPropertyPreferenceMappingGraphFormat(tempString);
			}

			return tempString;
		}

		@Override
		protected void saveReportProperty() {
			// if _propertySet is null, i.e., reportInstance doesn't exist,
			// property will not be changed.
			if (_propertyName != null && _propertyName.length() > 0) {
				if (getPropertySet() != null && getPropertySet().getItemByName(this._propertyName) != null) {
					getPropertySet().getItemByName(this._propertyName).setValue(
							OptionsHelper.booleanPreferencePropertyMappingGraphFormat(getValue()));
				}
			}
		}
	}

	protected class PrintQualityReportProperty extends ReportProperty {

		protected PrintQualityReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected void save() {
			// only save if bitmap graphs are used
			ReportProperty bitmapGraph = new GraphFormatReportProperty("GraphFormat", "ExportPDFSettings",
					"PDFUseBMPGraphs");
			// A new GraphFormatReportProperty resolves PDFUseBMPGraphs through request, report and
			// preference on each save. Unless that value is "1", neither this report property nor
			// its preference is written.
			if (bitmapGraph.getValue().equals("1")) {
				super.save();
			}
		}

	}

	protected abstract class PaperSizeReportProperty extends ReportProperty {
		protected PaperSizeReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected void saveReportProperty() {
			// Orientation is resolved through its own ReportProperty: first the request key named
			// by getOrientationName, then the Orientation item in the same set, then the
			// preference.
			ReportProperty orientation = new ReportProperty("Orientation", this._propertySetName,
					getOrientationName());

			// value will indicate which paper size we are using
			// the array width will have index = 1, height = index 2
			String[] tempString = OptionsHelper.getDesktopPaperSize(_appContext.getPageManager().getSystemPickerList().getPicker("paperTypesPicker"),
					getValue());

			// With no property set, nothing is written, including PaperType, width and height.
			if (getPropertySet() != null) {

				if (getPropertySet().getItemByName("PaperType") != null) {
					getPropertySet().getItemByName("PaperType").setValue(tempString[0]);
				}

				String width = "";
				String height = "";
				String paperValue = tempString[0];
				String tempLocaleID = _appContext.getBrowserServerLocaleId();

				// is landscape & values not 0 switch width and height
				// otherwise keep the same.
				if (orientation.getValue().equals("1")
						&& (!paperValue.equals("0") || _rk.getValue(getOrientationName()) != null)) {
					// For example, a paper size array {"5", "8.5", "11"} with orientation "1"
					// gives width "11" and height "8.5", each localized. A paper type of "0" is
					// swapped only when the request itself carries the orientation key.
					width = OptionsHelper.localizeDouble(tempString[2], tempLocaleID);
					height = OptionsHelper.localizeDouble(tempString[1], tempLocaleID);
				}
				else {
					width = OptionsHelper.localizeDouble(tempString[1], tempLocaleID);
					height = OptionsHelper.localizeDouble(tempString[2], tempLocaleID);
				}

				if (getPropertySet().getItemByName("PaperWidth") != null) {
					getPropertySet().getItemByName("PaperWidth").setValue(width);
				}
				if (getPropertySet().getItemByName("PaperHeight") != null) {
					getPropertySet().getItemByName("PaperHeight").setValue(height);
				}
			}
		}

		/**
		 * Gives the request key and preference that hold the orientation for this kind of paper
		 * size.
		 */
		protected abstract String getOrientationName();
	}

	protected class PDFPaperSizeReportProperty extends PaperSizeReportProperty {
		protected PDFPaperSizeReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String getOrientationName() {
			return "PDFPaperOrientationOption";
		}
	}

	protected class PrintPaperSizeReportProperty extends PaperSizeReportProperty {
		protected PrintPaperSizeReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String getOrientationName() {
			return "printPaperOrientationOption";
		}
	}

	/**
	 * The value comes only from the stored preference, ignoring request and report, and that
	 * preference is never written, so this property only copies the stored preference into the
	 * report.
	 */
	protected class AttFormsReportProperty extends BooleanReportProperty {
		protected AttFormsReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String getValue() {
			if (this._value == null) {
				this._value = _pref.getValue(this._preferenceName);

				if (this._value == null) {
					this._value = "";
				}
			}

			return this._value;
		}

		// the preference is not saved for this property
		@Override
		protected void savePreference() {
		}
	}

	protected class SeparateSheetsReportProperty extends BooleanReportProperty {
		protected SeparateSheetsReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected String getValue() {
			String tempValue = "";
			// When the exportExcelVersion preference is "1", the value is forced to "0" and not
			// cached; other versions use the normal lookup.
			String version = _appContext.getPreferences().getValue("exportExcelVersion");

			if (version.equals(String.valueOf(1))) {
				tempValue = "0";
			}
			else {
				tempValue = super.getValue();
			}

			return tempValue;
		}
	}

	/**
	 * Chooses between shrinking everything onto one page ("0") and fitting to a number of pages
	 * wide and tall ("1"), and saves the companion properties that belong to the chosen mode.
	 */
	protected class PDFScalingReportProperty extends ReportProperty {

		private PDFScalePagesReportProperty pagesWide;
		private PDFScalePagesReportProperty pagesTall;
		private ReportProperty fontPercentage;
		private boolean _forceShrink = false;

		protected PDFScalingReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);

			// The companions share this property's set, so all scaling items are read from and
			// written to the same report property set.
			pagesWide = new PDFScalePagesReportProperty("ScalePagesWide", this._propertySetName,
					"PDFFitToPagesWide");
			pagesTall = new PDFScalePagesReportProperty("ScalePagesTall", this._propertySetName,
					"PDFFitToPagesTall");
			fontPercentage = new ReportProperty("ScalePercentage", this._propertySetName,
					"PDFShrinkFontPercentage");
		}

		@Override
		protected String getValue() {
			// "0" -> shrink so all content appears on one page
			// "1" -> fit to a number of pages wide and tall
			if (_value == null) {
				// The parent lookup caches a value first; the check below may then replace it.
				_value = super.getValue();

				// with no pages wide/tall values, force shrinking to one page
				if (pagesWide.getValue().length() == 0 && pagesTall.getValue().length() == 0) {
					_value = "0";
					pagesWide.setValue("-1");
					pagesTall.setValue("-1");
					_forceShrink = true;
				}
			}
			return _value;
		}

		@Override
		protected void saveReportProperty() {
			/*
			 * Shrink to fit so that all content appears on one page -> the font percentage property is saved.
			 * Fit contents to a fixed number of pages -> the pages wide & pages tall properties are saved.
			 */

			if (getValue().equals("0")) {
				// In shrink mode the page counts are written only when shrinking was forced, which
				// puts "-1" into the report for both.
				super.saveReportProperty();
				fontPercentage.saveReportProperty();

				// when shrinking was forced, also save the reset page counts
				if (_forceShrink) {
					pagesWide.saveReportProperty();
					pagesTall.saveReportProperty();
				}
			}
			else if (getValue().equals("1")) {
				// A value other than "0" or "1" writes no report property at all.
				super.saveReportProperty();
				pagesWide.saveReportProperty();
				pagesTall.saveReportProperty();
			}
		}

		@Override
		protected void savePreference() {
			// The companion preferences use the same shouldSavePreference check, so they are
			// written only when this property's own preference key is in the request.
			super.savePreference();
			if (shouldSavePreference()) {
				fontPercentage.savePreference();
				pagesWide.savePreference();
				pagesTall.savePreference();
			}
		}
	}

	protected class PDFScalePagesReportProperty extends ReportProperty {

		protected PDFScalePagesReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		/*
		 * 1) Save report property as -1 if blank (for report property only) 2) Check preference for -1 and set this to
		 * blank (for preference only)
		 */

		@Override
		protected void saveReportProperty() {
			// For example, a blank value from the request is written to the report as "-1".
			if (getValue().length() == 0) {
				setValue("-1");
			}
			super.saveReportProperty();
		}

		@Override
		protected void savePreference() {
			// Because save() calls saveReportProperty first, a blank value that became "-1" there
			// is turned back into "" before the preference is written.
			if (getValue().equals("-1")) {
				setValue("");
			}
			super.savePreference();
		}
	}

	/**
	 * Writes only the preference, and does so without the savePreferences request check that the
	 * base savePreference applies.
	 */
	protected class PreferenceOnlyReportProperty extends ReportProperty {

		private static final String INNER_CLASS_NAME = CLASS_NAME + "$PreferenceOnlyReportProperty";

		protected PreferenceOnlyReportProperty(String propertyName, String propertySetName, String preferenceName) {
			super(propertyName, propertySetName, preferenceName);
		}

		@Override
		protected void saveReportProperty() {
			// do nothing because we don't want a report property to be saved
		}

		@Override
		protected void savePreference() {
			try {
				// The value still resolves through request, report item and preference, so the
				// property and set names can affect what is stored.
				_pref.setValue(this._preferenceName, this.getValue());
			}
			catch (PreferencesException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "savePreference", "Error saving preference: "
						+ this._preferenceName, e);
			}
		}

	}
}
