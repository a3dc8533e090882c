/*
 * Maps export options between a report's properties, the request and saved preferences, adding
 * export entries to the report preference mapper. createPropertyList builds the keyed list of
 * properties that the base class works from. getPropsPresentReportProperty widens the
 * settings-present test with the expand-page-by property, and saveProperties runs the base save
 * and then may force embedded images on. Two inner property types supply values from the request
 * and from the admin encode preference.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

public class ExportReportPreferencePropertyListMapper extends
		ReportPreferencePropertyListMapper
{
	private static final String CLASS_NAME= "com.ralrerix.web.app.beans.ExportReportPreferencePropertyListMapper";

	public ExportReportPreferencePropertyListMapper(ReportBean reportBean, RequestKeys rk)
	{
		super(reportBean, rk);		
	}
	
	public ExportReportPreferencePropertyListMapper(ReportBean reportBean)
	{
		super(reportBean);
	}

	@Override
	protected HashList<String, ReportProperty> createPropertyList()
	{
		// Each entry pairs a key with a property object built from a name, a group and a key
		// string; the object's class decides how its value is read, for example as a boolean or as
		// attribute forms.
		HashList<String, ReportProperty> props = new HashList<String, ReportProperty>();
		props.put("SettingsPresent", getPropsPresentReportProperty("SettingsPresent", "ExportProperties"));
		props.put("ExpandAllPages", new BooleanReportProperty("ExpandAllPages", "ExportProperties", "exportExpandPageByFields"));
		props.put("UseSeparateSheets", new SeparateSheetsReportProperty("UseSeparateSheets", "ExportAdvancedProperties", "exportUseSeparateSheets"));
		props.put("ExcelReportHeader", new ReportProperty("ExcelReportHeader", "ExportProperties", "excelReportHeader"));
		props.put("ExcelReportHeaderLocation", new ReportProperty("ExcelReportHeaderLocation", "ExportProperties", "excelReportHeaderLocation"));
		props.put("ExcelReportFooter", new ReportProperty("ExcelReportFooter", "ExportProperties", "excelReportFooter"));
		props.put("ExcelEmbedImages", new BooleanReportProperty("ExcelEmbedImages", "ExportProperties", "excelEmbedImages"));	
		props.put("ExportSection", new ReportProperty("ExportSection", "ExportProperties", "exportSection"));
		props.put("PlaintextDelimiter", new ReportProperty("PlaintextDelimiter", "ExportProperties", "exportPlaintextDelimiter"));
		props.put("FilterDetails", new BooleanReportProperty("FilterDetails", "ExportProperties", "exportFilterDetails"));
		props.put("MetricValuesAsText", new BooleanReportProperty("MetricValuesAsText", "ExportProperties", "exportMetricValuesAsText"));
		props.put("HeadersAsText", new BooleanReportProperty("HeadersAsText", "ExportProperties", "exportHeadersAsText"));
		props.put("UseLiveChartGraphs", new BooleanReportProperty("UseLiveChartGraphs", "ExportProperties", "exportUseLiveChartGraphs"));
		props.put("OverlapGridTitles", new ReportProperty("OverlapGridTitles", "ExportProperties", "exportOverlapGridTitles"));
		props.put("ReportOfficeRefresh", new BooleanReportProperty("ReportOfficeRefresh", "ExportProperties", "exportReportOfficeRefresh"));
		props.put("ExportReportTitle", new BooleanReportProperty("ExportReportTitle", "ExportProperties", "exportReportTitle"));
		props.put("ExportPageByInfo", new BooleanReportProperty("ExportPageByInfo", "ExportProperties", "exportPageByInfo"));
		
		// persist this property only for preferences
		props.put("exportSection", new PreferenceOnlyReportProperty(null, null, "exportSection"));
		props.put("exportFormatGraphs", new ExportFormatProperty(null, null, "exportFormatGraphs"));
		props.put("exportFormatGrids", new ExportFormatProperty(null, null, "exportFormatGrids"));
		// LongNames belongs to the "Template Formatting" group rather than to the export groups.
		props.put("LongNames", new AttFormsReportProperty("LongNames", "Template Formatting", "showSubtitle"));
		// EncodeHTML has no key string; its value comes from the admin preference in
		// EncodeHtmlReportProperty.
		props.put("EncodeHTML", new EncodeHtmlReportProperty("EncodeHTML", "ExportProperties", null));
		
		// The save-preferences property is added only when request keys exist and the
		// savePreferences checkbox is checked.
		if (_rk != null && OptionsHelper.getCheckboxOptionValueFromRK(_rk, "savePreferences"))
		{
			props.put("exportShowOptions", getSavePreferencesProperty());
		}
		
		return props;
	}

	@Override
	protected String getSavePreferencesPropertyName()
	{
		return "exportShowOptions";
	}
	
	@Override
	protected ReportProperty getPropsPresentReportProperty(
			String propertyName, String groupName)
	{
		// The base result is returned unchanged; only the _settingsPresent flag may change here.
		ReportProperty ret = super.getPropsPresentReportProperty(propertyName, groupName);
		// If SettingsPresent is false, still need to check the "ExpandAllPages"
		// property.
		if (!_settingsPresent)
		{
			ReportProperty expandPageByFields = new ReportProperty("ExpandAllPages", 
					"ExportProperties", "exportExpandPageByFields");		
			// Any value other than "0", null included, marks settings present: a report value of
			// "1" sets it true, while "0" leaves it false.
			_settingsPresent = !"0".equals(expandPageByFields.getValueFromReport());
		}
		
		return ret;
	}

	@Override
	public void saveProperties() {
		super.saveProperties();
		// unless the admin preference shows the embed images option,
		// the report's ExcelEmbedImages property is set to "1"
        boolean embedImagesDontshow = true;
        // Starting at true means that a failed preference read still forces embedded images on.
        try {
        	
        	// Only an explicit "0" for hideEmbedImagesOption keeps the user's embed choice; "1" or
        	// a missing value forces it.
        	embedImagesDontshow =
        			!"0".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(
                    "hideEmbedImagesOption"));
            
        } catch (PreferencesException pe) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "saveProperties",
                    "Error reading admin preference: hideEmbedImagesOption", pe);
        }
        
        if (embedImagesDontshow)
        {
        	// This goes through the override above, so it may also set _settingsPresent.
        	WebPropertySet set = getPropsPresentReportProperty("ExcelEmbedImages", "ExportProperties").getPropertySet();
        	// If the property set or its ExcelEmbedImages item is absent, nothing is changed.
        	if (null != set && null != set.getItemByName("ExcelEmbedImages"))
        		set.getItemByName("ExcelEmbedImages").setValue("1");
        }
	}
	
	protected class ExportFormatProperty extends PreferenceOnlyReportProperty
	{
		protected ExportFormatProperty(String preferenceName, String propertyName, String value)
		{
			super(preferenceName, propertyName, value);
		}

		@Override
		protected String getValueFromRequest()
		{
			String ret = null;
			// Without request keys the value is null.
			if (_rk != null)
			{
				String rkVal = _rk.getValue(_preferenceName);
				if (StringUtils.isEmpty(rkVal))
				{
					// An empty preference value falls back to defaultRunMode, and whichever value
					// is found is mapped through mapRequestProperty.
					rkVal = _rk.getValue("defaultRunMode");
				}
				
				ret = mapRequestProperty(rkVal);
			}
			
			return ret;
		}
	}
	
	protected class EncodeHtmlReportProperty extends BooleanReportProperty
	{
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$EncodeHtmlReportProperty";
		
		protected EncodeHtmlReportProperty(String preferenceName,
				String propertyName, String value)
		{
			super(preferenceName, propertyName, value);
		}

		@Override
		protected String getValue()
		{
			// Once a value is read it is kept in _value and the preference is not read again.
			if (_value == null)
            {            	
                try
                {
                    String noEncode = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(
                                                   "encodeExportResults");
                                                
                    // The mapping is inverted: encodeExportResults "1" gives "0", and any other
                    // value, null included, gives "1".
                    if (("1").equals(noEncode))
                    {
                        _value = "0";
                    }                    	
                    else
                    {
                        _value = "1";
                    }
                }
                catch (PreferencesException pe)
                {
                	// After a failure _value stays null, so this call returns null and the next
                	// call tries again.
                	Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "getValue",
                            "Error reading admin preference: encodeExportResults", pe);
                }
            }
			
			return _value;
		}
	}
}
