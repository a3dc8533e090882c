/*
 * Renders an AJAX map visualization as a div with a generated id, an inline script block, and a
 * gridParams object that carries the settings the client map needs. renderVisualization reads the
 * map type, runs the script and CSS hooks, then writes the div. renderExtraProps loads the
 * multi-map configuration and builds an ESRI helper from it. It then assembles three sub-blocks:
 * common session, size, locale and ESRI role, layer and shape settings; the remaining ESRI
 * configuration; and the Google key, channel and map styles. The params entry holds a
 * report-content JSON URL with the bone id, grid JSON URL and session state appended. Locale data
 * and the div id are computed on first use and cached in fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.MapDecorations;
import com.ralrerix.web.config.MapStyle;
import com.ralrerix.web.config.MapStyleJson;
import com.ralrerix.web.config.MapStyleList;
import com.ralrerix.web.config.MultiMapConfigurationInfo;
import com.ralrerix.web.config.esri.ESRIConfigHelper;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.transform.FormalParameter;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * The base map visualization.
 */
public class MojoMapTransform extends ReportAjaxMojoVisualizationTransform {

	private final static String CLASSNAME = "MojoMapTransform";
	/**
	 * Web-app-relative path, resolved to a real file path through the container services before
	 * the map styles are read.
	 */
	private final static String mapStylesFilePath = "/WEB-INF/xml/config/mapStyles.xml";

	/** The map type to use to render the visualization. */
	protected FormalParameter _mapTypeParam = addFormalParameter("mapType",
			1, "ESRI", "The name of the "
					+ "style to use to render the AJAX/DHTML "
					+ "visualization.");
	
	/**
	 * Set from _mapTypeParam at the start of renderVisualization and copied into the common
	 * block's mapType entry; null until then.
	 */
	protected String _mapType;

	/**
	 * lInfo comes from the browser locale id and supplies language, country and locale id.
	 * numberLInfo follows the active session's locale and supplies the separators and currency
	 * symbol. Both are filled on first use.
	 */
	protected LocaleInfo lInfo;
	protected LocaleInfo numberLInfo;
	/**
	 * Cached once generated, so the rendered div and the divId entry of the common block carry the
	 * same id.
	 */
	protected String divId;
	
	private final static String languageKey = "lang";
	private final static String countryKey = "region";
	private final static String localeIdKey = "localeId";
	private final static String decimalSeparatorKey = "decimalSeparator";
	private final static String groupingSeparatorKey = "groupingSeparator";
	private final static String currencySymbolKey = "currencySymbol";
	
	private static final String P_SESSION_STATE = "sessionstate";
	private static final String P_WIDTH = "width";
	private static final String P_HEIGHT = "height";
	private static final String P_IS_RW = "isRW";
	private static final String P_BEAN_PATH = "beanPath";
	private static final String P_BONE_ID = "boneId";
	private static final String P_MAP_TYPE = "mapType";
	private static final String P_DIV_ID = "divId";
	private static final String P_PARAMS = "params";
	private static final String P_COMMON = "common";
	private static final String P_ESRI = "esri";
	private static final String P_GOOGLE = "google";
	private static final String P_KEY = "k";
	private static final String P_ROLES = "roles";
	private static final String P_LAYERS = "layers";
	private static final String P_SHAPES = "shapes";
	private static final String P_CLIENTID = "clientId";
	private static final String P_TRIALKEY = "trialKey";
	private static final String P_CHANNEL = "channel";
	private static final String P_MAPSTYLES = "mstProp";
	private static final String P_ERR = "err";
	
	/**
	 * Both fields are set by renderExtraProps, and the three configuration-block builders read
	 * them, so those builders only work after it has run.
	 */
	private ESRIConfigHelper esriConfigHelper;
	private MultiMapConfigurationInfo mapConfig;

	@Override
    public void renderVisualization(MarkupOutput output)
	{
		// Runs first, so _mapType is set before anything else reads it.
		_mapType = _mapTypeParam.getValue().toString();
		this.renderScriptFiles(output);
		this.renderCssStyles(output);
		this.renderMap(output);
	}
	
	@Override
	protected void setBoneProperties(JsonGenerator bonePropGenerator)
	{
		// Parent properties go in first; the two drill preferences are then added under their own
		// names.
		super.setBoneProperties(bonePropGenerator);
		
		Preferences prefs = getAppContext().getPreferences();
		
		bonePropGenerator.setProperty("drillRetainParentValue", prefs.getValue("drillRetainParent"));
		bonePropGenerator.setProperty("drillKeepThreshValue", prefs.getValue("drillRetainThresholds"));
	}
	
	public void renderMap(MarkupOutput output)
	{
		createDiv(output);	
		StringBuilder mapScript = new StringBuilder();
		ClientSideHelper.addInlineScript(output, getAppContext(), mapScript);
	}

	protected String getMapName() {
		return "map";
	}
	
	protected String getDivId()
	{
		if (divId == null)
		{
			// Example: map name "map", bone id "W12" and random 347 give "mapW12347". The suffix
			// ranges from 0 to 999.
			int random = GUID_Generator.getSecureRandom().nextInt(1000);
			divId = getMapName() + getBoneId() + random;
		}
		return divId;
	}

	protected void createDiv(MarkupOutput output) {
		Tag mapDiv = this.getTagsFactory().newDivTag();
		mapDiv.setId(getDivId());
		mapDiv.render(output);
	}
	
	protected void populateLocaleInfo()
	{
		if (lInfo == null)
		{
			Locale sessionLocale;
			try {
				// A browser locale id that does not parse as an integer falls back to English.
				sessionLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(getAppContext().getBrowserLocaleId()));
				} catch (NumberFormatException e) {
	            sessionLocale = Locale.ENGLISH;
			}

			lInfo = LocaleInfo.getInstance(sessionLocale);
		}
		
		if (numberLInfo == null)
		{
			AppContext ac = getAppContext();
			// Number formats follow the active session's locale, which can differ from the browser
			// locale used for language and country.
			numberLInfo = LocaleInfo.getInstance(ac.getAppSessionManager().getActiveSession().getLocale());
		}
	}
	
	
	public int getLocaleID() {
		populateLocaleInfo();
		return lInfo.getLocaleID();
	}
	
	public String getLanguage() {
		populateLocaleInfo();
		return lInfo.getLocale().getLanguage();
	}

	public String getCountry() {
		populateLocaleInfo();
		return lInfo.getLocale().getCountry();
	}

	public String getDecimalSeparatorString() {
		populateLocaleInfo();
		return numberLInfo.getDecimalSeparatorString();
	}

	public String getGroupingSeparatorString() {
		populateLocaleInfo();
		return numberLInfo.getGroupingSeparatorString();
	}

	public String getCurrencySymbol() {
		populateLocaleInfo();
		return numberLInfo.getCurrencySymbol();
	}

	protected String getSessionState()
	{
		// Serializes the active session with flag 0; the result fills the common block's
		// sessionstate entry.
		return getAppContext().getAppSessionManager().getActiveSession().saveState(0);
	}
	/**
	 * Does nothing here. renderVisualization calls it before the CSS hook and the map div, so any
	 * tags an override writes come first.
	 */
	protected void renderScriptFiles(MarkupOutput output)
	{
	}
	
	protected void renderCssStyles(MarkupOutput output)
	{
	}

	protected void addCssStyle(MarkupOutput output, String filename)
	{
		HTMLHelper.appendStyleLinkTag(output, this.getAppContext(), filename);
	}

	protected void addScriptFile(MarkupOutput output, String filename)
	{
		HTMLHelper.appendScriptTag(output, this.getAppContext(), filename);
	}

	/**
	 * Returns the same URL string as getIframeSource; it becomes the params entry of the common
	 * block.
	 */
	protected String paramToJson()
	{
		return getIframeSource();
	}
	
	@Override
	protected String getIframeSource()
	{
	    // A configured iframe source is used as given. A report-content URL is built only when
	    // that source is empty.
	    StringBuilder webAppURL = new StringBuilder(getStringValue(_iframeSrc));
        if (webAppURL.length() == 0)
        {
            String xmlStyleName = _styleName.getValue().toString();
            if (StringUtils.isNotEmpty(xmlStyleName))
            {
                reportXMLStyle.setValue(xmlStyleName);
            }

            webAppURL.append(getTaskURLForReportContent("json"));
            // Ask for threshold details as well
            webAppURL.append("&includeThresholdDetails=true"); 
        }
        return getIframeSourceWithExtraParams(webAppURL, getIFrameSrcExtraParameters());
	}

	@Override
	protected String getResultFlags(int zeroIfStyleEmpty)
	{
	    // Worked example: with zeroIfStyleEmpty equal to 1, the base 8806944 is returned
	    // unchanged. With any other value, bit 0x400 (1024), which is clear in the base, is added,
	    // giving "8807968".
	    int resultFlags = 8806944;

	    if (zeroIfStyleEmpty != 1)
	    {
	        resultFlags |= 0x400; 
	    }

	    return String.valueOf(resultFlags);
	}

	@Override
	protected HashList<String, String> getIFrameSrcExtraParameters()
	{
	    // Keys are appended to the URL in insertion order: boneId, gridJsonUrl, renderShell.
	    HashList<String, String> iframeExtraParameters = new HashList<String, String>();
	    iframeExtraParameters.add("boneId", getBoneId());
	    iframeExtraParameters.add("gridJsonUrl", this.getGridBoneJson());
	    iframeExtraParameters.add("renderShell", "false");
	    return iframeExtraParameters;
	}

    private String getIframeSourceWithExtraParams(StringBuilder iFrameSrc, HashList<String, String> iFrameSrcExtraParameters)
    {
        // Works on a copy, so the caller's builder is left unchanged.
        StringBuilder iFrameSrcCloned = new StringBuilder(iFrameSrc);
        // An empty source gets no query string or parameters, only the session part below.
        if (iFrameSrcCloned.length() > 0)
        {
            if (iFrameSrcCloned.indexOf("?") < 0)
            {
                iFrameSrcCloned.append("?");
            }

            for (int i = 0; i < iFrameSrcExtraParameters.size(); i++)
            {
                // Example: "task?x=1" gets "&" before boneId, while a source ending in "?" gets
                // none, giving "task?boneId=...".
                addAmpersandIfNotLastChar(iFrameSrcCloned);
                iFrameSrcCloned.append(iFrameSrcExtraParameters.getKey(i));
                iFrameSrcCloned.append("=");
                // Values are URL-encoded; keys are appended as written.
                iFrameSrcCloned.append(URLEncoder.encode(iFrameSrcExtraParameters.get(i)));
            }
        }
        
        AppContext ac = getAppContext();
        iFrameSrcCloned.append(ac.getAppSessionManager().getKey() + ":" + ac.getAppSessionManager().getActiveSession().saveState(0));

        return iFrameSrcCloned.toString();
    }

    private void addAmpersandIfNotLastChar(StringBuilder iFrameSrcCloned)
    {
        // Reads the last character, so the builder must be non-empty. The caller ensures this by
        // checking the length and making sure a "?" is present first.
        char lastChar = iFrameSrcCloned.charAt(iFrameSrcCloned.length() - 1);
        if (lastChar != '&' && lastChar != '?')
        {
            iFrameSrcCloned.append("&");
        }
    }
	
	@Override
    protected String getGridBoneJson()
    {
        String gridBoneJson = null;
        // Saves the current setting so it can be restored after forcing absolute URLs for this one
        // URL.
        Boolean flag =  ((Boolean) useAbsoluteURLs.getValue());
        useAbsoluteURLs.setValue(Boolean.TRUE);
        gridBoneJson = getTaskURLForReportContent("json");
        // Restoring the setting keeps other URLs built by this transform on their previous
        // relative or absolute form.
        useAbsoluteURLs.setValue(flag);
        return gridBoneJson;
    }

    protected void appendDynamicJsFile(StringBuilder sb, String url, String validationVariable)
	{
		// The generated JavaScript adds the script tag only while validationVariable is undefined
		// in the page, so the file is not loaded again once that global exists.
		sb.append("if (typeof(" + validationVariable + ") == 'undefined') {");
		sb.append("var script = document.createElement(\"script\");");
		sb.append("script.type = \"text/javascript\";");
		// The source URL carries a version from HTMLHelper.getResourcePathWithVersion.
		sb.append("script.src = \"" + HTMLHelper.getResourcePathWithVersion(url, this.getAppContext()) + "\";");
		sb.append("document.getElementsByTagName(\"head\")[0].appendChild(script);");
		sb.append("}");
	}
	
	@Override
	public void renderExtraProps(MarkupOutput output)
	{
		AppContext ac = getAppContext();
		PageManager pMgr = ac.getPageManager();
		this.mapConfig = pMgr.getMultiMapConfiguration();

		// Without a configuration, the output is a plain message instead of the gridParams object,
		// and esriConfigHelper keeps whatever value it had.
		if (this.mapConfig == null) {
			output.append("Invalid map Configuration");
			return;
		}
		
		if (this.mapConfig != null)
		{
			ESRIConfigurationInfo esriConfig = this.mapConfig.getESRIConfiguration();	
			// The helper is built before the three sub-blocks because both the common and ESRI
			// builders call it.
			this.esriConfigHelper = new ESRIConfigHelper(esriConfig, pMgr.getMapNameConversion(), ac.getMessages());
		}
		
		Block b = BlockFactory.getInstance().newBlock();
		b.setOrCreateProperty(P_COMMON, "Block", getCommonConfigurationBlock(ac));
		b.setOrCreateProperty(P_ESRI, "Block", getESRIConfigurationBlock());
		b.setOrCreateProperty(P_GOOGLE, "Block", getGoogleConfigurationBlock(ac));
		// The output has the shape {gridParams :<block>}, where the block holds the common, esri
		// and google entries as text from Block.toString.
		output.append("{gridParams :" + b.toString() + "}");
	}

	private Block getCommonConfigurationBlock(AppContext ac)
	{
		ESRIConfigurationInfo esriConfig = this.mapConfig.getESRIConfiguration();	

        Block b = BlockFactory.getInstance().newBlock();
        
		b.setOrCreateProperty(P_SESSION_STATE, "String", getSessionState());
		b.setOrCreateProperty(P_WIDTH, "String", getContainerWidth());
		b.setOrCreateProperty(P_HEIGHT, "String", getContainerHeight());
		b.setOrCreateProperty(P_IS_RW, "String", isRWBean());
		b.setOrCreateProperty(P_BEAN_PATH, "String", getBeanPath());
		b.setOrCreateProperty(P_BONE_ID, "String", getBoneId());
		b.setOrCreateProperty(P_MAP_TYPE, "String", _mapType);
		b.setOrCreateProperty(P_DIV_ID, "String", getDivId());
		b.setOrCreateProperty(P_PARAMS, "String", paramToJson());
		b.setOrCreateProperty(P_KEY, "String", _bean.getName());
		b.setOrCreateProperty(localeIdKey, "Integer", getLocaleID());
		b.setOrCreateProperty(languageKey, "String", getLanguage());
		b.setOrCreateProperty(countryKey, "String", getCountry());
		// The separators pass through JavaScriptHelper.encodeJSCode; the currency symbol is stored
		// as it is.
		b.setOrCreateProperty(decimalSeparatorKey, "String", JavaScriptHelper.encodeJSCode(getDecimalSeparatorString()));
		b.setOrCreateProperty(groupingSeparatorKey, "String", JavaScriptHelper.encodeJSCode(getGroupingSeparatorString()));
		b.setOrCreateProperty(currencySymbolKey, "String", getCurrencySymbol());

		// Roles, layers and shapes come from the full ESRI configuration here.
		// getESRIConfigurationBlock strips these three from its copy, so they are sent only in
		// this block.
		b.setOrCreateProperty(P_ROLES, "List", this.esriConfigHelper.getRolesConfigurationBlock(esriConfig));
		b.setOrCreateProperty(P_LAYERS, "List", this.esriConfigHelper.getLayersConfigurationBlock(esriConfig));
		b.setOrCreateProperty(P_SHAPES, "List", this.esriConfigHelper.getShapesConfigurationBlock(esriConfig));

		return b;
	}
	
	private Block getESRIConfigurationBlock()
	{
		String methodName = "getESRIConfigurationBlock";
		// Cloned so that deleting entries below leaves the shared configuration intact, since
		// getCommonConfigurationBlock also reads it.
		ESRIConfigurationInfo esriConfig = (ESRIConfigurationInfo) this.mapConfig.getESRIConfiguration().clone();
		
		//Remove the extra config blocks which are stored in common and not in the ec
		esriConfig.delete("layers");
		esriConfig.delete("roles");
		esriConfig.delete("shapes");
		
		Block esriConfigurationBlock;
		
		try
		{
			// Only the ec property of the generated JSON configuration is sent.
			esriConfigurationBlock = (Block) this.esriConfigHelper.getJSonConfiguration(esriConfig).getProperty("ec").getValue();
		}
		catch (TaskException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
			// On failure, the esri entry becomes a block holding only the err message, so the rest
			// of the output is still written.
			esriConfigurationBlock = BlockFactory.getInstance().newBlock();
			esriConfigurationBlock.setOrCreateProperty(P_ERR, "String", e.getMessage());
		}
	
		return esriConfigurationBlock;
	}
	
	private Block getGoogleConfigurationBlock(AppContext ac)
	{
		Block b = BlockFactory.getInstance().newBlock();

		String isPremier = this.mapConfig.getGoogleConfiguration().getGoogleMapKey().getIsPremier();

		// Only the text "true", in any case, counts as premier. Null or any other value sends the
		// key as trialKey instead of clientId.
		if (isPremier != null && isPremier.equalsIgnoreCase("true")) {
			b.setOrCreateProperty(P_CLIENTID, "String", this.mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
		}
		else {
			b.setOrCreateProperty(P_TRIALKEY, "String", this.mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
		}

		String channel = this.mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue();

		// An empty channel adds no channel entry.
		if (StringUtils.isNotEmpty(channel))
		{
			b.setOrCreateProperty(P_CHANNEL, "String", this.mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue());
		}

		MapDecorations mapStyles = new MapDecorations();
		
		try
		{
			// The styles file is read again on every call; nothing is cached between calls.
			String mapStylePath = FileLoader.getRealPath(mapStylesFilePath, ac.getContainerServices());
			mapStyles.initFromResource(mapStylePath);
			
			// Only the styles under the ajax entry are sent, each stored as its key mapped to the
			// text of its json element.
			MapStyleList mapStyleList = (MapStyleList) (Object) mapStyles.get("ajax");
			Block mstBlock = BlockFactory.getInstance().newBlock();
			
			for (int i=0; i < mapStyleList.size(); i++)
			{
				MapStyle mapStyle = (MapStyle) (Object) mapStyleList.get(i);
				MapStyleJson mapStyleJson = (MapStyleJson) (Object) mapStyle.getElement("json");
				mstBlock.setOrCreateProperty(mapStyle.getKey().toString(), "String", mapStyleJson.getNodeValue());
			}
			b.getOrCreateProperty(P_MAPSTYLES, "Block").setValue(mstBlock);
			
		}
		catch (ConfigException e)
		{
			// A configuration error leaves out mstProp but keeps the key and channel entries
			// already set.
			Log.logger.logp(Level.WARNING, CLASSNAME,"getGoogleConfigurationBlock", "EXCEPTION", e);
		}

		return b;
	}

}
