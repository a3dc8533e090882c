package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.MapDecorations;
import com.ralrerix.web.config.MapStyle;
import com.ralrerix.web.config.MapStyleJson;
import com.ralrerix.web.config.MapStyleList;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Locale;

/**
 * Reads the key and map style configuration of map widgets and writes them to the root block.
 */
public abstract class GetMapExtraConfigurationTask extends AbstractAppTask{
	/** Path to the map style configuration file defined in XML format.*/
    private static final String mapStylesFilePath = "/WEB-INF/xml/config/mapStyles.xml";
	private static final String CLASSNAME = "GetMapExtraConfigurationTask";
	private static final String EXTRAPROPS="extProps"; 
	private static final String GRIDPARAMS="gridParams";
	private static final String MAPSTYLES = "mstProp";
	private static final String keyKey="key";
	private static final String languageKey="lang";
	private static final String countryKey="region";
	private static final String localeIdKey="localeId";
	private static final String decimalSeparatorKey = "decimalSeparator";
	private static final String groupingSeparatorKey = "groupingSeparator";
	private static final String currencySymbolKey = "currencySymbol";
	private LocaleInfo lInfo;
	private LocaleInfo numberLInfo;
	private static final String PARAM_NAME_KEY = "key";
	
	/** Specifies the key of the map widget*/
    protected TaskParameterMetadata keyTaskParam = addParameterMetadata(PARAM_NAME_KEY, "Key of this map widget", true, null, "simplestring", null);
	
    public GetMapExtraConfigurationTask(String task_definition) {
		super(task_definition);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output)throws TaskException {
		RequestKeys reqKeys =context.getRequestKeys();
		// Validation runs before the try block, so a missing key escapes as a TaskException rather
		// than being logged and swallowed.
		checkForRequiredParameters(reqKeys);
		String widgetKey = keyTaskParam.getValue(reqKeys);
		try{
			Block rootBlock = BlockFactory.getInstance().newBlock();
			Block lockKey = BlockFactory.getInstance().newBlock();
			AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
			
			/* Adding task specific parameters to gridParams */
			lockKey.setOrCreateProperty(keyKey, "String", widgetKey);
			// Each adder recomputes the locale info, so this order only decides the order of
			// properties in the block.
			getLocaleID(appContext, lockKey);
			getLanguage(appContext, lockKey);
			getCountry(appContext, lockKey);
			getDecimalSeparatorString(appContext, lockKey);
			getGroupingSeparatorString(appContext, lockKey);
			getCurrencySymbol(appContext, lockKey);
			// Subclass parameters are added last, so a subclass can overwrite any of the keys set
			// above.
			addParameters(appContext, lockKey);
			
			/* extProps Block */
			Block extProps = BlockFactory.getInstance().newBlock();
			extProps.getOrCreateProperty(GRIDPARAMS, "Block").setValue(lockKey);
			rootBlock.getOrCreateProperty(EXTRAPROPS, "Block").setValue(extProps);
		
		
    		/* Block containing map style configuration */
    		MapDecorations decoration = new MapDecorations();
    		decoration.initFromResource(FileLoader.getRealPath(mapStylesFilePath, appContext.getContainerServices()));
    		// Assumes the styles file defines an "ajax" style list whose entries each carry a
    		// "json" element. Otherwise a cast or null error is only logged, and no root block is
    		// set.
    		MapStyleList msl = (MapStyleList) decoration.get("ajax");
    		Block mstProp = BlockFactory.getInstance().newBlock();
    		for(int i=0;i<msl.size();i++){
    			MapStyle ms = (MapStyle) msl.get(i);
    			MapStyleJson msj = (MapStyleJson) ms.getElement("json");
    			mstProp.setOrCreateProperty(ms.getKey().toString(),"String", msj.getNodeValue());
    		}

			rootBlock.getOrCreateProperty(MAPSTYLES, "Block").setValue(mstProp);
    		
			context.setRootBlock(rootBlock, output);
		}catch (Exception e){
			// Errors are logged at WARNING and not rethrown, so the client gets no output at all.
			Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
		}
		
	}
	/*
	 * Override this method to add different parameters of a widget.
	 * */
	public abstract void addParameters(AppContext appContext, Block b);

	/*
	 * Adds the locale ID
	 */
	protected void getLocaleID(AppContext appContext, Block b){
		// Sets lInfo and numberLInfo, which the adders below read. Calling an adder on a fresh
		// instance without this step would throw.
		populateLocaleInfo(appContext);
		b.setOrCreateProperty(localeIdKey, "Integer", lInfo.getLocaleID());
	}
	
	/**
	 * Adds session's language in ISO format to the block
	 */
	protected  void getLanguage(AppContext appContext, Block b)
	{
		populateLocaleInfo(appContext);
        b.setOrCreateProperty(languageKey, "String", lInfo.getLocale().getLanguage());
	}
	
	/**
	 * Adds session's country in ISO format to the block
	 */
	protected void getCountry(AppContext appContext, Block b)
	{
		populateLocaleInfo(appContext);
        b.setOrCreateProperty(countryKey, "String", lInfo.getLocale().getCountry());
	}
	
	protected void getDecimalSeparatorString(AppContext appContext, Block b){
		populateLocaleInfo(appContext);
		b.setOrCreateProperty(decimalSeparatorKey, "String", numberLInfo.getDecimalSeparatorString());
	}
	
	protected void getGroupingSeparatorString(AppContext appContext, Block b){
		populateLocaleInfo(appContext);
		b.setOrCreateProperty(groupingSeparatorKey, "String", numberLInfo.getGroupingSeparatorString());
	}
	
	protected void getCurrencySymbol(AppContext appContext, Block b){
		populateLocaleInfo(appContext);
		b.setOrCreateProperty(currencySymbolKey, "String", numberLInfo.getCurrencySymbol());
	}
	
	/**
	 * Sets the display locale info and the number formatting locale info.
	 */
	protected void populateLocaleInfo(AppContext appContext){
		Locale l = null;
		try{
			// A browser locale id that is not numeric falls back to English. Display text and
			// number formatting can therefore use different locales.
			l = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(appContext.getBrowserLocaleId()));
		}catch (NumberFormatException e){
			
			l = Locale.ENGLISH;
		}
		lInfo = LocaleInfo.getInstance(l);
		// Number formatting uses the browser server locale id and falls back to US when that id is
		// missing.
		numberLInfo = LocaleInfo.getInstance(getLocale(appContext, true, Locale.US));
	}
	
	/**
	 * Resolves the locale from the browser server or browser header locale ID.
	 * @param appContext
	 * @param isLocale whether to use the browser server locale ID
	 * @param l the fallback locale
	 * @return the resolved locale, or the fallback locale
	 */
	public static Locale getLocale(AppContext appContext, boolean isLocale, Locale l) {
		Locale locale = null;
		if (appContext != null) {
			String id = isLocale ? appContext.getBrowserServerLocaleId() : appContext.getBrowserHeaderLocaleId(l);
			if (id != null && id.length() > 0) {
				try {
					locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(id));
				} catch (NumberFormatException nfe) {
					// A non-numeric id falls back to the default locale preference rather than to
					// the given fallback locale.
					locale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
				}
			}
		}
		// This is reached when the context is null, the id is empty, or the conversion returns
		// null.
		if (locale == null)
			locale = l;
		return locale;
	}
}
