package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

import java.util.Locale;

/**
 * Pass a report and request keys object into this class and it will search the lists in 
 * order of (1) request keys (2) options bean values (3) report properties (4) preferences
 * and retrieve or set the property found in the hierarchy.
 */
public abstract class ReportPreferencePropertyListMapper {
	protected RequestKeys _rk = null;
	private Preferences _pref = null;
	private OptionsBean _optionsBean = null;
	private ReportBean _rb = null;
	private AppContext _appContext = null;
	private HashList<String, ReportProperty> props = null;

	protected boolean _settingsPresent = false;

	public ReportPreferencePropertyListMapper(ReportBean rb, RequestKeys rk) {
		_rb = rb;
		_rk = rk;

		// The options bean is looked up only when the bean context is an AppContext, so without
		// one values come only from request keys, report and defaults.
		if (_rb.getBeanContext() instanceof AppContext) {
			_appContext = (AppContext) _rb.getBeanContext();

			_pref = _appContext.getPreferences();
			
			if (_rb.getParent() instanceof OptionsBean) {
				_optionsBean = (OptionsBean) _rb.getParent();
			}
		}
		
		// Subclasses build the list here, after all fields are set, because their properties read
		// _rk, _pref and _optionsBean lazily.
		props = createPropertyList();
	}
	
	/**
	 * Without request keys no value comes from the request and shouldSavePreference is always
	 * false, so saveProperties never writes preferences.
	 */
	public ReportPreferencePropertyListMapper(ReportBean rb) {
		_rb = rb;

		if (_rb.getBeanContext() instanceof AppContext) {
			_appContext = (AppContext) _rb.getBeanContext();
			_pref = _appContext.getPreferences();
		}
		
		props = createPropertyList();
	}
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportPreferencePropertyListMapper";

	/** Use this method to save all the properties that were added to the list */
	public void saveProperties() {
		if (props != null && props.size() > 0) {
			for (int i = 0; i < props.size(); i++) {
				ReportProperty p = (ReportProperty) props.get(i);
				p.save();
			}
		}

	}

	/**
	 * A listed property wins over the stored preference, so a value set or resolved in this
	 * request is returned before it is saved; an unknown name with no preferences gives "".
	 */
	public String getPreferenceValue(String name) {
		if (props != null && props.size() > 0) {
			for (int i = 0; i < props.size(); i++) {
				ReportProperty p = (ReportProperty) props.get(i);
				if (name.equals(p._preferenceName)) {
					return p.getValue();
				}
			}
		}

		if (_pref != null) {
			return _pref.getValue(name);
		}

		return "";
	}

	public boolean hasReportProperties() {
		return _settingsPresent;
	}

	protected abstract HashList<String,ReportProperty> createPropertyList();
              
	/**
	 * Creates a property that reads the report property set to find out whether
	 * report settings are present. Nothing is created when the property set name
	 * is empty. The returned property's value is set to "-1".
	 * 
	 * @param propertyName
	 * @param propertySetName
	 * @return the property, or null when the property set name is empty
	 */
	protected ReportProperty getPropsPresentReportProperty(String propertyName, String propertySetName) {
		// Calling this sets _settingsPresent, which decides whether every property's getValue
		// consults the report, so it must run before any other property resolves its value.
		ReportProperty props = null;

		if (StringUtils.isNotEmpty(propertySetName)) {
			// mark whether the report has its own settings
			props = new ReportProperty(propertyName, propertySetName, null);
			_settingsPresent = "-1".equals(props.getValueFromReport());
			// Set to "-1" so that saving writes the marker and later reads of this report see
			// settings as present.
			props.setValue("-1");
		}

		return props;
	}

	/**
	 * Override this function in a concrete subclass implementation to set the name 
	 * of the preference property name used to store the current setting for the "save preferences"
	 * checkbox.
	 * 
	 * @return name of preference property that stores the state of the "save preferences" checkbox
	 */
	protected abstract String getSavePreferencesPropertyName();
	
	/**
	 * This function will create a property that relies fully upon
	 * preferences to get an initial value.  There will be no report property
	 * values checked for this property.  This property is used to store the state
	 * of the "save preferences" checkbox.
	 * 
	 * @return the property, or null when no preference name is given
	 */
	protected ReportProperty getSavePreferencesProperty() {
		ReportProperty savePreferencesProperty = null;
		
		String preferenceName = getSavePreferencesPropertyName();
		if (StringUtils.isNotEmpty(preferenceName)) {
			// No report property or set name, so only the preference side is ever read or written.
			savePreferencesProperty = new PreferenceOnlyReportProperty(null, 
																	   null, 
																	   preferenceName); 			

			// initially set the save preferences property state to 0
			savePreferencesProperty.setValue("0");
		}

		return savePreferencesProperty;
	}
	
	
	protected class ReportProperty {
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.ReportPreferencePropertyListMapper$ReportProperty";		
		
		/** propery name on the report */
		String _propertyName = "";

		/** propery set name on the report */
		String _propertySetName = "";

		/** preference key name to load from and save to */
		String _preferenceName = "";
		
		/** value stored in this property after initialization - should be null at startup */
		String _value = null;

		WebPropertySet _propertySet = null;

		protected ReportProperty(String property, String propertySet, String preferenceName) {
			_propertyName = property;
			_propertySetName = propertySet;
			_preferenceName = preferenceName;
		}

		/** Saves preference and report properties. */
		protected void save() {
			// save the property.
			try {
				saveReportProperty();
			} catch (IllegalArgumentException iae) {
				final String METHOD_NAME = "save";
				
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error saving property: " + _propertyName, iae);
			}

			if (shouldSavePreference()) {
				// This prop wants to be stored to a preference.
				savePreference();
			}
		}

		/** Saves to a report property. */
		protected void saveReportProperty() {
			String propertyName = _propertyName;
			String propertySetName = _propertySetName;
			
			if (StringUtils.isNotEmpty(propertyName) && StringUtils.isNotEmpty(propertySetName)) {
				if (getPropertySet() != null) {
					WebProperty webProperty = getPropertySet().getItemByName(propertyName);
					
					if (webProperty != null) {
						webProperty.setValue(getValue());
					}
				}
			}
		}

		/** Saves a preference. */
		protected void savePreference() {
			try {
				_pref.setValue(_preferenceName, getValue());
			} catch (PreferencesException pe) {
				final String METHOD_NAME = "savePreference";
				
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error saving preference: " + _preferenceName, pe);	
			}
		}

		/**
		 * The value is resolved once and cached; order is request, options bean, report (only when
		 * settings are present), then preference, with "" when none gives a value.
		 */
		protected String getValue() {
			if (_value == null) {
				_value = getValueFromRequest();

				if (_value == null) {
					if (_optionsBean != null) {
						_value = getValueFromOptionsBean();
						
						if (_value != null) {
							// Returns early without the "" fallback; the value is already non-null
							// so the cache holds either way.
							return _value;
						}
					}
					
					if (_settingsPresent) {
						_value = getValueFromReport();
	
						if (_value != null) {
							return _value;
						}
					}
					
					_value = getValueFromPreference();

					if (_value == null) {
						_value = "";
					}
				}
			}

			return _value;
		}

		protected void setValue(String s) {
			_value = s;
		}

		protected String getValueFromRequest() {
			// The request key is the preference name, not the report property name.
			return (_rk != null) ? mapRequestProperty(_rk.getValue(_preferenceName)) : null;
		}

		protected String getValueFromReport() {
			String rpv = null;
			if (_propertyName != null && _propertyName.length() > 0) {
				if ((getPropertySet() != null) && (getPropertySet().getItemByName(_propertyName) != null)) {
					rpv = getPropertySet().getItemByName(_propertyName).getValue();
				}
			}

			return mapReportProperty(rpv);
		}

		private String getValueFromPreference() {
			// Assumes preferences exist; with no AppContext _pref is null and this throws.
			return mapPreferenceProperty(_pref.getValue(_preferenceName));
		}

		private String getValueFromOptionsBean() {
			return mapPreferenceProperty((String)_optionsBean.getTemporalValues().get(_preferenceName));
		}

		protected String mapRequestProperty(String v) {
			return v;
		}

		protected String mapReportProperty(String v) {
			return v;
		}

		protected String mapPreferenceProperty(String v) {
			return v;
		}

		protected WebPropertySet getPropertySet() {			
			if (_propertySet == null) {
				try {
					WebReportInstance rptInstance = _rb.getReportInstance();
					
					if (rptInstance != null) {
						// The first argument 4 is passed as is; the set is fetched once and
						// cached, and stays null after a logged failure, so saves then do nothing.
						_propertySet = rptInstance.getPropertySet(4, _propertySetName);
					}
				} catch (WebObjectsException woe) {
					final String METHOD_NAME = "getPropertySet";
					
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error in retrieving property sets from report instance", woe);
				} catch (IllegalArgumentException iae) {
					final String METHOD_NAME = "getPropertySet";
					
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error in retrieving property sets from report instance", iae);	
				} catch (WebBeanException wbe) {
					final String METHOD_NAME = "getPropertySet";
					
					Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error in retrieving property sets from report instance", wbe);
				}
			}
			
			return _propertySet;
		}

		/**
		 * @return true when the 'save preferences' checkbox is checked.
		 */
		protected boolean shouldSavePreference() {
			// Preferences are written only when the request carries a checked "savePreferences"
			// checkbox.
			return _preferenceName != null && _rk != null && OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences");
		}
	}
	
	protected class LocalizableReportProperty extends ReportProperty {
		protected LocalizableReportProperty(String property, String propertySet, String preferenceName) {
			super(property, propertySet, preferenceName);

		}

		protected String mapRequestProperty(String v) {
			String s = v;
			
			if ((s != null) && (_appContext != null) && (_appContext.getPreferences() != null)) {
				Locale loc = null;
				if (_appContext.getMessagesManager() != null) {
					loc = _appContext.getMessages().getLocale();
				} else {
					loc = Locale.ENGLISH;
				}

				// An empty field is treated as zero before unit conversion.
				if (s.length() == 0) {
					s = "0";
				}

				String sourceUnits = _appContext.getPreferences().getValue("units");
				// The DPI setting falls back to 96 when the preference is not a valid integer.
				int sourceDpiSetting = HTTPHelper.fixInt(_appContext.getPreferences().getValue("dpiConversion"), 96);
				String locale = _appContext.getBrowserServerLocaleId();

				// Converts from the user's units to US units, then formats for the browser/server
				// locale.
				s = OptionsHelper.convertUnitsToUS(s, loc, sourceUnits, sourceDpiSetting);
				s = OptionsHelper.localizeDouble(s, locale);
			}

			return s;
		}

		protected String mapPreferenceProperty(String v) {
			String s = v;

			if ((s != null) && (_appContext != null)) {
				s = OptionsHelper.localizeDouble(v, _appContext.getBrowserServerLocaleId());
			}

			return s;
		}
	}

	protected class BooleanReportProperty extends ReportProperty {
		protected BooleanReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		// from checkbox values to the preference
		protected String mapRequestProperty(String v) {
			String bv = v;
			if (bv != null && _rk != null) {
				// A non-null request value only signals the checkbox was posted; its checked state
				// is read again from the keys and becomes "1" or "0".
				bv = OptionsHelper.getCheckboxOptionValueFromRK(_rk, _preferenceName) ? "1" : "0";
			}
			
			return bv;
		}

		// from web definitions to preference values
		protected String mapReportProperty(String v) {
			String s = v;
			if (s != null) {
				s = OptionsHelper.booleanPropertyPreferenceMapping(s);
			}
			return s;
		}

		// from preference values to web definitions
		protected void saveReportProperty() {
			String propertyName = _propertyName;			
			
			if (propertyName != null && propertyName.length() > 0 && getPropertySet() != null && getPropertySet().getItemByName(propertyName) != null) {
				// The stored value is in preference form and is mapped back to the report form
				// before saving.
				getPropertySet().getItemByName(propertyName).setValue(OptionsHelper.booleanPreferencePropertyMapping(getValue()));
			}
		}
	}

	protected class GraphFormatReportProperty extends ReportProperty {
		protected GraphFormatReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}
		protected String mapReportProperty(String v) {
			String s = v;
			if (s != null) {
				s = OptionsHelper.booleanPropertyPreferenceMappingGraphFormat(s);
			}
			return s;
		}

		protected void saveReportProperty() {
			String propertyName = _propertyName;
			
			if (propertyName != null && propertyName.length() > 0 && getPropertySet() != null && getPropertySet().getItemByName(propertyName) != null) {
				getPropertySet().getItemByName(propertyName).setValue(OptionsHelper.booleanPreferencePropertyMappingGraphFormat(getValue()));
			}
		}
	}

	protected class PrintQualityReportProperty extends ReportProperty {
		protected PrintQualityReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		protected void save() {
			// This value should only be saved if the useBitmap property is set
			ReportProperty p = new GraphFormatReportProperty("GraphFormat", "ExportPDFSettings", "PDFUseBMPGraphs");
			String useBitMap = p.getValue();
			if (useBitMap.equals("1")) {
				super.save();
			}
		}
	}

	protected abstract class PaperSizeReportProperty extends ReportProperty {
		protected PaperSizeReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		protected String getValueFromReport() {
			ReportProperty rp = new ReportProperty("PaperType", _propertySetName, "");
			ReportProperty rp2 = new ReportProperty("PaperWidth", _propertySetName, "");
			ReportProperty rp3 = new ReportProperty("PaperHeight", _propertySetName, "");
			ReportProperty rp5 = new ReportProperty("Orientation", _propertySetName, getOrientationPreferenceName());

			// Paper type "0" is the custom size.
			final boolean isCustomSize = "0".equals(rp.getValue());
			final boolean isLandscape = "1".equals(rp5.getValue());
			
			if (isCustomSize && isLandscape) {
				// custom size in landscape: width and height are passed in order
				return OptionsHelper.getWebPaperSize(getPaperSizesList(), rp.getValue(), rp2.getValue(), rp3.getValue());						
			}

			// otherwise height and width are passed swapped
			return OptionsHelper.getWebPaperSize(getPaperSizesList(), rp.getValue(), rp3.getValue(), rp2.getValue());
		}
		
		private ShortcutList getPaperSizesList() {
	        return _appContext.getPageManager().getSystemPickerList().getPicker("paperTypesPicker");
		}

		protected void saveReportProperty() {
			final ReportProperty rp = new ReportProperty("Orientation", _propertySetName, getOrientationPreferenceName());				
			// paper holds type, then width, then height, in desktop form.
			String[] paper = OptionsHelper.getDesktopPaperSize(getPaperSizesList(), getValue());

			if (getPropertySet() != null) {
				if (getPropertySet().getItemByName("PaperType") != null) {
					getPropertySet().getItemByName("PaperType").setValue(paper[0]);
				}

				String width = "";
				String height = "";
				String paperType = paper[0];
				String localeId = _appContext.getBrowserServerLocaleId();

				// Landscape sizes are stored with width and height exchanged, except a custom size
				// whose orientation did not come from the request.
				if ((_rk != null) && 
					(rp.getValue().equals("1")) && // orientation is landscape
					(!paperType.equals("0")  ||  _rk.getValue(getOrientationPreferenceName()) != null)) // not custom paper size, or custom paper size with orientation in the request
				{
					width = OptionsHelper.localizeDouble(paper[2], localeId);
					height = OptionsHelper.localizeDouble(paper[1], localeId);
				} else {
					width = OptionsHelper.localizeDouble(paper[1], localeId);
					height = OptionsHelper.localizeDouble(paper[2], localeId);
				}

				if (getPropertySet().getItemByName("PaperWidth") != null) {
					getPropertySet().getItemByName("PaperWidth").setValue(width);
				}

				if (getPropertySet().getItemByName("PaperHeight") != null) {
					getPropertySet().getItemByName("PaperHeight").setValue(height);
				}
			}
		}
	
		protected abstract String getOrientationPreferenceName();
	}

	protected class PDFPaperSizeReportProperty extends PaperSizeReportProperty {
		protected PDFPaperSizeReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}
		
		protected String getOrientationPreferenceName() {
			return "PDFPaperOrientationOption";	
		}
		
	}
	
	protected class PrintPaperSizeReportProperty extends PaperSizeReportProperty {
		protected PrintPaperSizeReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		protected String getOrientationPreferenceName() {
			return "printPaperOrientationOption";
		}
		
	}
	
	protected class AttFormsReportProperty extends ReportProperty {
		protected AttFormsReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		// the preference is never saved for this property
		protected void savePreference() {
		}

		// the report property is not saved when the preference value is "3"
		protected void saveReportProperty() {
			// Reads the stored preference, not the request value, and overwrites the cached value
			// with it before saving.
			_value = _pref.getValue(_preferenceName);
			if (!"3".equalsIgnoreCase(_value)) {
				super.saveReportProperty();
			}
		}
	}

	protected class PDFScalingReportProperty extends ReportProperty {
		private PDFScalePagesReportProperty pagesWide;
		private PDFScalePagesReportProperty pagesTall;
		private ReportProperty fontPercentage;
		private boolean _forceShrink = false;

		protected PDFScalingReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);

			pagesWide = new PDFScalePagesReportProperty("ScalePagesWide", _propertySetName, "PDFFitToPagesWide");
			pagesTall = new PDFScalePagesReportProperty("ScalePagesTall", _propertySetName, "PDFFitToPagesTall");
			fontPercentage = new ReportProperty("ScalePercentage", _propertySetName, "PDFShrinkFontPercentage");
		}

		protected String getValue() {
			if (_value == null) {
				// Resolving this value also resolves both page counts, which saveReportProperty
				// depends on.
				_value = super.getValue();

				// when both page counts are empty, force shrinking with percentage
				// and save the page counts as -1
				if (pagesWide.getValue().length() == 0 && pagesTall.getValue().length() == 0) {
					_value = "0";
					pagesWide.setValue("-1");
					pagesTall.setValue("-1");
					_forceShrink = true;
				}
			}

			return _value;
		}

		/* value 0 means shrink with percentage: save font percentage, and the page counts only when forced to -1
		 * value 1 means fit to pages: save pages wide and pages tall
		 */
		protected void saveReportProperty() {
			// Any other value saves nothing to the report.
			if (getValue().equals("0")) { // scale with percentage specific
				super.saveReportProperty();
				fontPercentage.saveReportProperty();

				// page counts were forced to -1, so save them as well
				if (_forceShrink) {
					pagesWide.saveReportProperty();
					pagesTall.saveReportProperty();
				}
			} else if (getValue().equals("1")) { // scale pages is specific
				super.saveReportProperty();
				pagesWide.saveReportProperty();
				pagesTall.saveReportProperty();
			}
		}

		/* saves the scaling preference together with the font percentage and page count preferences */
		protected void savePreference() {
			super.savePreference();

			fontPercentage.savePreference();
			pagesWide.savePreference();
			pagesTall.savePreference();
		}
	}

	protected class PDFScalePagesReportProperty extends ReportProperty {
		protected PDFScalePagesReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		protected void saveReportProperty() {
			// An empty page count is written to the report as "-1".
			if (getValue().length() == 0) {
				setValue("-1");
			}

			super.saveReportProperty();
		}

		protected void savePreference() {
			// The reverse of saveReportProperty: "-1" goes back to the preference as empty.
			if (getValue().equals("-1")) {
				setValue("");
			}

			super.savePreference();
		}

	}

	/**
	 * This is a property that does not store any report property.
	 * 
	 * It is only stored as a preference.
	 */
	protected class PreferenceOnlyReportProperty extends ReportProperty {
		private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.beans.ReportPreferencePropertyListMapper$PreferenceOnlyReportProperty";		
		
		protected PreferenceOnlyReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		/** Overridden to do nothing - this property is not stored in the report. */
		protected void saveReportProperty() {
		}

		/** Saves the preference, logging under this class name on failure. */
		protected void savePreference() {
			try {
				_pref.setValue(_preferenceName, getValue());
			} catch (PreferencesException pe) {
				final String METHOD_NAME = "savePreference";
				
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, METHOD_NAME, "Error saving preference: " + _preferenceName, pe);
			}
		}
	}

	protected class SeparateSheetsReportProperty extends BooleanReportProperty {
		protected SeparateSheetsReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);
		}

		// always "0" when the Excel export version preference is 1
		protected String getValue() {
			String retVal = "";
			
			// Note the preference is read without a null check, so a missing context or key throws
			// here.
			if(_appContext.getPreferences().getValue("exportExcelVersion").equals(String.valueOf(1))){
				retVal = "0";
			}else{
				retVal = super.getValue();
			}
			return retVal;
		}

	}

	protected class ReadOnlyReportProperty extends ReportProperty {
		protected ReadOnlyReportProperty(String propertyName, String propertySet, String preferenceName) {
			super(propertyName, propertySet, preferenceName);

		}

		/**
		 * Never saved to the report or to preferences; it only supplies a value.
		 */
		protected void save() {
		}
	}

}
