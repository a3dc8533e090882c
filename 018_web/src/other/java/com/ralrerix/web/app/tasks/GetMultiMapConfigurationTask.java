/*
 * Builds one block that describes the map configuration for the client and sets it as the task's
 * root block. The block has "common", "esri", "google" and "mapbox" sections, plus an optional
 * top-level "err" message. processRequest first stores the page manager's multi-map configuration
 * in the mapConfig field, and every section builder reads that field. A single ESRIConfigHelper
 * serves both the common and the ESRI sections. The common section carries the roles, layers and
 * shapes lists, and the ESRI section is built from a clone with those three removed.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.MapDecorations;
import com.ralrerix.web.config.MapStyle;
import com.ralrerix.web.config.MapStyleJson;
import com.ralrerix.web.config.MapStyleList;
import com.ralrerix.web.config.MultiMapConfigurationInfo;
import com.ralrerix.web.config.NameConversionBlockBuilder;
import com.ralrerix.web.config.esri.ESRIConfigHelper;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;

public class GetMultiMapConfigurationTask extends GetMapExtraConfigurationTask {
	/**
	 * Per-request state written by processRequest. The private builders read it, so they only work
	 * after processRequest has assigned it.
	 */
	private MultiMapConfigurationInfo mapConfig;
	private final static String CLASSNAME = "GetMultiMapConfigurationTask"; 
	private final static String DESC = "Get extra google map configurations";
	/**
	 * Web-application-relative path. getGoogleConfigurationBlock resolves it to a real path
	 * through the container before loading the map styles.
	 */
	private final static String mapStylesFilePath= "/WEB-INF/xml/config/mapStyles.xml";
	
	private static final String P_COMMON = "common";
	private static final String P_ESRI = "esri";
	private static final String P_GOOGLE = "google";
	private static final String P_MAPBOX = "mapbox";
	
	private static final String P_KEY = "k";
	private static final String P_ROLES = "roles";
	private static final String P_LAYERS = "layers";
	private static final String P_SHAPES = "shapes";
	private static final String P_CLIENTID = "clientId";
	private static final String P_TRIALKEY = "trialKey";
	private static final String P_CHANNEL = "channel";
	private static final String P_MAPSTYLES = "mstProp";
	private static final String P_ERR = "err";
	
	private static final String P_TOKEN = "token";

        public GetMultiMapConfigurationTask() {
		super(DESC);
	}
	@Override
	public void addParameters(AppContext context, Block block) {
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {
		// The cast assumes the request context is an AppTaskRequestContext. The page manager
		// supplies both the map configuration and the name conversions.
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
		PageManager manager = appContext.getPageManager();
		mapConfig = manager.getMultiMapConfiguration();
		// No section can be built without a configuration, so the message is written to the output
		// and the task fails.
		if (mapConfig == null){
			String message = "Invalid map Configuration";
			output.append(message);
			throw new TaskException(message);
		}
		MapNameConversions nameConversion = manager.getMapNameConversion();
                final ESRIConfigurationInfo esriConfiguration = mapConfig.getESRIConfiguration();

                // The common and ESRI sections both use this one helper, so they work from the
                // same ESRI configuration and name conversions.
                final ESRIConfigHelper esriConfigHelper = new ESRIConfigHelper(esriConfiguration, nameConversion, appContext.getMessages());
		
		final Block block = BlockFactory.getInstance().newBlock();
		// The common section is built first. It checks the required request parameters, so a
		// missing one throws before any other section is built.
		block.setOrCreateProperty(P_COMMON, "Block", getCommonConfigurationBlock(appContext, esriConfigHelper, nameConversion));
		block.setOrCreateProperty(P_ESRI, "Block", getESRIConfigurationBlock(esriConfigHelper));
		block.setOrCreateProperty(P_GOOGLE, "Block", getGoogleConfigurationBlock(appContext));
		block.setOrCreateProperty(P_MAPBOX, "Block", getMapBoxConfigurationBlock(appContext));

		//output error if any
		getErrorBlock(context, block);

		// getErrorBlock has already run, so any top-level "err" it set is sent beside the four
		// sections.
		context.setRootBlock(block, output);
	}
	
	private Block getCommonConfigurationBlock(AppContext context, ESRIConfigHelper esriConfigHelper, MapNameConversions nameConversion) throws TaskException  {
		ESRIConfigurationInfo esriConfigurationInfo = mapConfig.getESRIConfiguration();
                Block block = BlockFactory.getInstance().newBlock();

		final RequestKeys requestKeys = context.getRequestKeys();
		// Throws TaskException when a required request parameter is missing. The "k" value is then
		// read through the inherited keyTaskParam.
		checkForRequiredParameters(requestKeys);
		block.setOrCreateProperty(P_KEY, "String", keyTaskParam.getValue(requestKeys));

                getLocaleID(context, block);
                getLanguage(context, block);
                getCountry(context, block);
                getDecimalSeparatorString(context, block);
                getGroupingSeparatorString(context, block);
                getCurrencySymbol(context, block);
		
		// Roles, layers and shapes go here rather than in the ESRI section, which deletes them
		// from its own copy.
		block.setOrCreateProperty(P_ROLES, "List", esriConfigHelper.getRolesConfigurationBlock(esriConfigurationInfo));
		block.setOrCreateProperty(P_LAYERS, "List", esriConfigHelper.getLayersConfigurationBlock(esriConfigurationInfo));
		block.setOrCreateProperty(P_SHAPES, "List", esriConfigHelper.getShapesConfigurationBlock(esriConfigurationInfo));
		block.setOrCreateProperty("nameConversions", "List", NameConversionBlockBuilder.getAllNameConversionList(nameConversion));
		
		return block;
	}
	@SuppressWarnings("unchecked")
	private Block getESRIConfigurationBlock(ESRIConfigHelper esriConfigHelper) throws TaskException {
		final String METHOD = "getESRIConfigurationBlock";
                // The three deletions below act on this clone, not on the ESRI configuration
                // object held by mapConfig. This is because the common section already carries
                // those lists.
                ESRIConfigurationInfo copy = (ESRIConfigurationInfo) (mapConfig.getESRIConfiguration().clone());
                copy.delete("layers");
                copy.delete("roles");
                copy.delete("shapes");
                
                Block res;
		
		try{
			// The helper's JSON configuration holds the ESRI settings as a block under "ec", and
			// that block becomes this section.
			res = (Block) esriConfigHelper.getJSonConfiguration(copy).getProperty("ec").getValue();
		}catch(TaskException te){
			//write to logs
			Log.logger.logp(Level.WARNING, CLASSNAME, METHOD, "EXCEPTION", te);
			// A failure is logged and reported as an "err" string inside the ESRI section, instead
			// of failing the whole task.
			res = BlockFactory.getInstance().newBlock();
			res.setOrCreateProperty(P_ERR, "String", te.getMessage());
		}
		
		return res;
		
	}
	@SuppressWarnings("unchecked")
	private Block getGoogleConfigurationBlock(AppContext context) {
		
		Block block = BlockFactory.getInstance().newBlock();
		
		String isPremier = mapConfig.getGoogleConfiguration().getGoogleMapKey().getIsPremier();
		// A case-insensitive "true" marks a premier key, which is sent as "clientId". Anything
		// else, including null, sends the same key value as "trialKey".
		if(isPremier!=null && isPremier.equalsIgnoreCase("true")){
			block.setOrCreateProperty(P_CLIENTID, "String", mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
		}else{
			block.setOrCreateProperty(P_TRIALKEY, "String", mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
		}
		if(StringUtils.isNotEmpty(mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue()))
			block.setOrCreateProperty(P_CHANNEL, "String",mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue());
		
		MapDecorations decorations = new MapDecorations();
		String path = "";
		try {
			path = FileLoader.getRealPath(mapStylesFilePath,context.getContainerServices());
			decorations.initFromResource(path);
			MapStyle style;

			MapStyleJson element;
			// Only the "ajax" style list is read. Each entry adds a string property named by the
			// style's key, whose value is the text of the style's "json" element.
			MapStyleList list = (MapStyleList)decorations.get("ajax");
			
			Block styleBlock =BlockFactory.getInstance().newBlock();
			
			for(int i = 0; i < list.size(); i ++){

				style = (MapStyle)list.get(i);
				element = (MapStyleJson)style.getElement("json");
				styleBlock.setOrCreateProperty(style.getKey().toString(), "String", element.getNodeValue());
				
			}
			
			// Styles are attached under "mstProp" only after the whole list is read. A
			// ConfigException therefore leaves the Google section with its key and channel but no
			// styles.
			block.getOrCreateProperty(P_MAPSTYLES, "Block").setValue(styleBlock);
			
		}
		catch (ConfigException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getGoogleConfigurationBlock", "EXCEPTION", e);
		}
		
		return block;
	}
	@SuppressWarnings("unchecked")
	private Block getMapBoxConfigurationBlock(AppContext context) {
		
		Block block = BlockFactory.getInstance().newBlock();
		block.setOrCreateProperty(P_TOKEN, "String", mapConfig.getMapBoxConfiguration().getMapBoxToken().getNodeValue());
		return block;
	}

	@SuppressWarnings("unchecked")
	private void getErrorBlock(TaskRequestContext context, Block block) {		
		// The real path may be null. In that case the migration error check is skipped and only
		// the old-plugin check runs.
		String webServerRealPath = context.getContainerServices().getRealPath("");
		if(webServerRealPath != null) {
			// A trailing separator is added so the joins below work. For example, "/srv/app" with
			// "/" as separator gives "/srv/app/plugins/mapMigratingError.txt".
			if(!webServerRealPath.endsWith(File.separator)) {
				webServerRealPath += File.separator;
			}
			String pluginsDir = webServerRealPath + "plugins" + File.separator;
			String mapMigrationErrorFile = pluginsDir + "mapMigratingError.txt";
			File mapError = new File(mapMigrationErrorFile);
			if(mapError.exists()) { //show the error unless mapConfig.xml is customized
				boolean isMapConfigCustomized = false;
				final CustomizationInfo[] wcl = Customizations.getInstance().getCustomizations();
				for(final CustomizationInfo customizationInfo : wcl) {
					if(customizationInfo.isFileCustomized("/WEB-INF/xml/config/mapConfig.xml")) {
						isMapConfigCustomized = true;
						break;
					}
				}
				if(!isMapConfigCustomized) {
					//show error
					block.setOrCreateProperty(P_ERR, "String", getErrorMessage());
					Log.logger.logp(Level.INFO, CLASSNAME, "getErrorBlock", "Error in map config: Map migration failed.");
				}
				// This returns even when the error was suppressed because mapConfig.xml is
				// customized, so the old-plugin warning is still skipped.
				return;
			}
		}

		final CustomizationInfo[] wcl = Customizations.getInstance().getCustomizations();
		String old_esriConfigXmlPath = "/WEB-INF/xml/config/esriConfig.xml";
		String old_googleConfigXmlPath = "/WEB-INF/xml/config/google/googleConfig.xml";
		for(final CustomizationInfo customizationInfo : wcl) {
			// The warning is set for the first customization that overrides either legacy file,
			// and the method stops there.
			if(customizationInfo.isFileCustomized(old_esriConfigXmlPath) || customizationInfo.isFileCustomized(old_googleConfigXmlPath)) {
				//show warning
				block.setOrCreateProperty(P_ERR, "String", getWarnOldPluginsMessage());
				Log.logger.logp(Level.INFO, CLASSNAME, "getErrorBlock", "Error in map config: Old plugins found and need to be updated.");
				return;
			}
		}
	}

	private String getErrorMessage() {
		return this.getDescriptor(14929);
	}

	private String getWarnOldPluginsMessage() {
		return this.getDescriptor(14930);
	}

}
