/*
 * Builds the read/write execution settings for nine modes and registers them with
 * RWSettingsFactory. init first gives each RWSettingsImpl hardcoded execution flags, result flags
 * and template property filters, then reads the RWSettingsConfig resource bundle. For each mode
 * other than RW_SAVE, handleSingleMode builds a new settings object from the hardcoded one plus
 * four keys from the bundle, and registers that object instead. If the bundle or one of a mode's
 * keys is missing, the hardcoded object is registered, so init must set every hardcoded value
 * before initializeFromFile runs. Flag names in the file are turned into ints by reflection
 * against the two flag enumeration classes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags;
import com.ralrerix.webapi.EnumDSSXMLDocResultFlags;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class reads the RWSettingsConfig file and sets up all the rw settings. 
 */
/*package*/ class RWSettingsInitializerFromFile
{
	/*package*/ static RWSettingsInitializerFromFile _instance = new RWSettingsInitializerFromFile();
	/**
	 * Class name passed to each log call in this class.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWSettingsInitializerFromFile";

	/*package*/ final RWSettingsImpl
		RW_DATA               = new RWSettingsImpl(1),
		RW_DEF                = new RWSettingsImpl(2),
		RW_PDF                = new RWSettingsImpl(3),
		RW_EXCEL              = new RWSettingsImpl(4),
		RW_SAVE               = new RWSettingsImpl(5),
		RW_DETAILS            = new RWSettingsImpl(6),
		RW_FLASH_EXPORT       = new RWSettingsImpl(7),
		RW_FLASH_VIEW         = new RWSettingsImpl(8),
		RW_FLASH_BINARY_VIEW  = new RWSettingsImpl(9);

	/**
	 * The constructor is private, so the eagerly created _instance is the only instance, and its
	 * settings fields are state shared by every caller of getInstance.
	 */
	private RWSettingsInitializerFromFile(){}

	/*package*/ static RWSettingsInitializerFromFile getInstance(){	
		return _instance;
	}

	/*package*/ void init(){
		// Filter used by RW_DATA, RW_DEF and RW_FLASH_VIEW; the modes given an empty array use all
		// template properties instead, as their inline comments say.
		String[] filter = {
				"Template Formatting",
				"GeneralTemplateProperties",
				"ColumnWidthProperties"
		};
		
		// Flags are raw ints here, while the config file names the same flags symbolically; a file
		// entry whose names fail to resolve falls back to exactly these numbers.
		RW_DATA.setExecutionFlags(4);
		RW_DATA.setResultFlags(150995267);
		RW_DATA.setTemplatePropertiesFilter(filter);
		RW_DATA.setInstanceTemplatePropertiesFilter(filter);
		// Only three modes set saveToInbox here; the others keep the value that RWSettingsImpl
		// starts with.
		RW_DATA.setSaveToInbox(false);

		RW_DEF.setExecutionFlags(131076);
		RW_DEF.setResultFlags(134217793);
		RW_DEF.setTemplatePropertiesFilter(filter);
		RW_DEF.setInstanceTemplatePropertiesFilter(filter);

		RW_PDF.setExecutionFlags(268435456);
		RW_PDF.setResultFlags(33554432);
		RW_PDF.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_PDF.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});

		RW_EXCEL.setExecutionFlags(536870912);
		RW_EXCEL.setResultFlags(33554432);
		RW_EXCEL.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_EXCEL.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});

		RW_SAVE.setExecutionFlags(0);
		RW_SAVE.setResultFlags(33554432);
		RW_SAVE.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_SAVE.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});

		RW_DETAILS.setExecutionFlags(0);
		RW_DETAILS.setResultFlags(134225920);
		RW_DETAILS.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_DETAILS.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});

		RW_FLASH_EXPORT.setExecutionFlags(67108864);
		RW_FLASH_EXPORT.setResultFlags(33554432);
		RW_FLASH_EXPORT.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_FLASH_EXPORT.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});

		RW_FLASH_VIEW.setExecutionFlags(134217732);
		RW_FLASH_VIEW.setResultFlags(150995265);
		RW_FLASH_VIEW.setTemplatePropertiesFilter(filter);
		RW_FLASH_VIEW.setInstanceTemplatePropertiesFilter(filter);
		RW_FLASH_VIEW.setSaveToInbox(false);

		RW_FLASH_BINARY_VIEW.setExecutionFlags(134217732);
		RW_FLASH_BINARY_VIEW.setResultFlags(150995267);
		RW_FLASH_BINARY_VIEW.setTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_FLASH_BINARY_VIEW.setInstanceTemplatePropertiesFilter(new String[] {/*Use all properties in this mode*/});
		RW_FLASH_BINARY_VIEW.setSaveToInbox(false);

		// This call must come last, because both fallback paths in initializeFromFile register
		// these objects exactly as set above.
		initializeFromFile();
	}

	void initializeFromFile() {
		ResourceBundle rwProperties = null;
		try {
			// The bundle is loaded for the default locale. A MissingResourceException means there
			// is no config file, and all nine hardcoded modes are registered before returning.
			rwProperties = ResourceBundleCache.getBundle("RWSettingsConfig", Locale.getDefault());
		}catch (MissingResourceException e){
			// If properties file is not present just use the properties within the code
			Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeFromFile",
					"Failed to locate the config file -- using hardcoded values", e);
			RWSettingsFactory.getInstance().addSettings(RW_DEF);
			RWSettingsFactory.getInstance().addSettings(RW_DATA);
			RWSettingsFactory.getInstance().addSettings(RW_PDF);
			RWSettingsFactory.getInstance().addSettings(RW_EXCEL);
			RWSettingsFactory.getInstance().addSettings(RW_DETAILS);
			RWSettingsFactory.getInstance().addSettings(RW_SAVE);
			RWSettingsFactory.getInstance().addSettings(RW_FLASH_EXPORT);
			RWSettingsFactory.getInstance().addSettings(RW_FLASH_VIEW);
			RWSettingsFactory.getInstance().addSettings(RW_FLASH_BINARY_VIEW);
			return;
		}

		// Each call registers exactly one settings object for its mode: either one built from the
		// file or the hardcoded fallback.
		handleSingleMode(RW_DEF, 
				"RW_DEF", 
				rwProperties);
		handleSingleMode(RW_DATA, 
				"RW_DATA", 
				rwProperties);
		handleSingleMode(RW_PDF,
				"RW_PDF", 
				rwProperties);
		handleSingleMode(RW_EXCEL, 
				"RW_EXCEL", 
				rwProperties);
		handleSingleMode(RW_DETAILS, 
				"RW_DETAILS", 
				rwProperties);
		handleSingleMode(RW_FLASH_EXPORT, 
				"RW_FLASH_EXPORT", 
				rwProperties);
		handleSingleMode(RW_FLASH_VIEW, 
				"RW_FLASH_VIEW", 
				rwProperties);
		handleSingleMode(RW_FLASH_BINARY_VIEW, 
				"RW_FLASH_BINARY_VIEW", 
				rwProperties);

		//	The RW_SAVE mode can never be overwritten or customized from the config file
		RWSettingsFactory.getInstance().addSettings(RW_SAVE);

	}

	/**
	 * File values are set only on dest, which is filled from the hardcoded modeName. The keys read
	 * are modeString followed by .executionFlags, .resultFlags, .templatePropertySetFilter and
	 * .instanceTemplatePropertySetFilter, for example RW_PDF.resultFlags. A missing key makes
	 * getString throw, and that sends the whole mode to the fallback.
	 */
	void handleSingleMode(RWSettingsImpl modeName, 
			String modeString, 
			ResourceBundle rwProperties) {
		RWSettingsFactory rwSettingsFactory = RWSettingsFactory.getInstance();
		try{
			RWSettingsImpl dest = new RWSettingsImpl(null);
			RWSettingsImpl source = modeName;
			RWSettingsImpl.copy(source, dest);

			String propValString = rwProperties.getString(modeString+".executionFlags");
			String[] executionFlags = toStringArray(propValString);
			propValString = rwProperties.getString(modeString+".resultFlags");
			String[] resultFlags = toStringArray(propValString);
			propValString = rwProperties.getString(modeString+".templatePropertySetFilter");
			String[] templatePropertySet = toStringArray(propValString);
			propValString = rwProperties.getString(modeString+".instanceTemplatePropertySetFilter");
			String[] instanceTemplatePropertySet = toStringArray(propValString);

			// Unknown flag names do not throw here: convertArrayToInt logs and returns the
			// hardcoded value for that flag set, so the mode is still registered from the file for
			// its filters.
			int executionFlagValue = 
				convertArrayToInt(executionFlags, 
						EnumDSSXMLDocExecutionFlags.class, 
						source.getExecutionFlags());
			int resultFlagValue = 
				convertArrayToInt(resultFlags, 
						EnumDSSXMLDocResultFlags.class, 
						source.getResultFlags());

			// Filters are taken from the file as parsed, with no fallback. An empty entry gives an
			// empty array, which the hardcoded modes use to mean all properties.
			dest.setTemplatePropertiesFilter(templatePropertySet);
			dest.setInstanceTemplatePropertiesFilter(instanceTemplatePropertySet);
			dest.setExecutionFlags(executionFlagValue);
			dest.setResultFlags(resultFlagValue);

			rwSettingsFactory.addSettings(dest);
		}catch (Exception e){
			Log.logger.logp(Level.SEVERE, CLASSNAME, "handleSingleMode", 
					"Error while loading properties for " + modeString + 
					". Default settings would be used for this mode.", e);
			// The whole mode falls back to its hardcoded object, and the partly filled dest is
			// discarded.
			rwSettingsFactory.addSettings(modeName);
		}
	}

	/**
	 * ORs together the int values of the static fields of enumClass that are named in flags. For
	 * example, names A and B whose fields hold 1 and 4 give 5. An empty array gives 0, not
	 * defaultValue. If any name is not a declared field, or its value is not an Integer, the
	 * partial result is dropped and defaultValue is returned whole.
	 */
	int convertArrayToInt(String[] flags, Class enumClass, int defaultValue){
		int result = 0;
		// Kept outside the loop so the log message can name the flag that failed.
		String currentFlag = "";
		try {
			for (int i=0; i<flags.length; i++){
				currentFlag = flags[i];
				Field field = enumClass.getDeclaredField(currentFlag);
				// The fields are static, so the object passed to get is ignored.
				int fieldInt = ((Integer)field.get(enumClass)).intValue();
				result = result | fieldInt;
			}
		}catch (Exception e){
			result = defaultValue;
			Log.logger.logp(Level.SEVERE, CLASSNAME, "convertArrayToInt",
					"Error while loading property "+ currentFlag +
					". Please make sure that this a valid field from the enumeration "+
					enumClass.getName(),
					e);
		}
		return result;
	}
	
	/**
	 * Splits a comma-separated value into trimmed names. StringTokenizer skips empty tokens
	 * between commas, so A,,B yields two names.
	 */
	String[] toStringArray(String keyStr){
		StringTokenizer st = new StringTokenizer(keyStr,",");
		int count = st.countTokens();
		String[] array = new String[count];
		String token;
		int inc = 0;
		
		while(st.hasMoreTokens()){
			token = st.nextToken();
			if (token != null && token.trim().length()>0){ 
				array[inc++] = token.trim();
			}
		}
		return array;
	}
}
