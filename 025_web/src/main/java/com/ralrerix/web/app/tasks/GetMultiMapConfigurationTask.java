/*
 * Builds one response block that carries map settings for several map providers and returns it as
 * the task's root block. processRequest stores the page manager's multi-map configuration in
 * mapConfig and builds esriConfigHelper from it. The private builders read both fields, so they
 * only work after processRequest has set them. The root block receives four child blocks under
 * common, esri, google and mapbox. After those, getErrorBlock may add an err string to the root
 * block that reports a failed map migration or customized deprecated config files.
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
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;

public class GetMultiMapConfigurationTask extends GetMapExtraConfigurationTask
{
    private static final String CLASSNAME = "GetMultiMapConfigurationTask";

    private static final String DESC = "Get extra google map configurations";

    /**
     * Resolved to a real file path on every request. Only its "ajax" style list is read, to fill
     * the Google mstProp block.
     */
    private static final String mapStylesFilePath = "/WEB-INF/xml/config/mapStyles.xml";
    private static final String P_COMMON = "common";
    private static final String P_ESRI = "esri";
    private static final String P_GOOGLE = "google";
    private static final String P_MAPBOX = "mapbox";

    /**
     * Keys written into the common, google, mapbox and root blocks; renaming one changes the key
     * that appears in the output.
     */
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


  
    /**
     * Replaced on every processRequest call and shared by getCommonConfigurationBlock and
     * getESRIConfigurationBlock.
     */
    private ESRIConfigHelper esriConfigHelper;
    
    /**
     * Set at the start of processRequest and read by every private builder below; it keeps the
     * last request's configuration between calls.
     */
    private MultiMapConfigurationInfo mapConfig;

    public GetMultiMapConfigurationTask()
    {
        super(DESC);
    }

    /**
     * Declares no parameters of its own; getCommonConfigurationBlock still reads the inherited
     * keyTaskParam and checks the inherited required parameters.
     */
    @Override
    public void addParameters(AppContext context, Block params)
    {

    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
    {
        AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
        PageManager pageManager = appContext.getPageManager();
        mapConfig = pageManager.getMultiMapConfiguration();
        // The message is written to output before the exception is thrown, so the caller receives
        // the text even though the task fails.
        if(mapConfig == null)
        {
            String msg = "Invalid map Configuration";
            output.append(msg);
            throw new TaskException(msg);
        }
        
        MapNameConversions mapNameConversions = pageManager.getMapNameConversion();
        ESRIConfigurationInfo esriConfig = mapConfig.getESRIConfiguration();
        esriConfigHelper = new ESRIConfigHelper(esriConfig, mapNameConversions, appContext.getMessages());
        
        Block rootBlock = BlockFactory.getInstance().newBlock();
        // The common block is built first, and it calls checkForRequiredParameters. A missing
        // required parameter therefore throws before the ESRI, Google or MapBox blocks are built.
        rootBlock.setOrCreateProperty(P_COMMON, "Block", getCommonConfigurationBlock(appContext, mapNameConversions));
        rootBlock.setOrCreateProperty(P_ESRI, "Block", getESRIConfigurationBlock());
        rootBlock.setOrCreateProperty(P_GOOGLE, "Block", getGoogleConfigurationBlock(appContext));
        rootBlock.setOrCreateProperty(P_MAPBOX, "Block", getMapBoxConfigurationBlock(appContext));
        
        // Runs after the four provider blocks, and writes err onto the root block itself rather
        // than into one of the child blocks.
        getErrorBlock(context, rootBlock);
        
        context.setRootBlock(rootBlock, output);
    }
    
    private Block getCommonConfigurationBlock(AppContext appContext, MapNameConversions mapNameConversions) throws TaskException
    {
        // The ESRI roles, layers and shapes lists are published here, in the common block;
        // getESRIConfigurationBlock deletes them from its copy so they are not sent twice.
        ESRIConfigurationInfo esriConfig = mapConfig.getESRIConfiguration();
        Block block = BlockFactory.getInstance().newBlock();
        RequestKeys requestKeys = appContext.getRequestKeys();
        // Throws TaskException before the block gets any property if a required request parameter
        // is absent.
        checkForRequiredParameters(requestKeys);
        block.setOrCreateProperty(P_KEY, "String", keyTaskParam.getValue(requestKeys));
        // Each of these inherited helpers writes its own locale or number-format property into
        // block.
        getLocaleID(appContext, block);
        getLanguage(appContext, block);
        getCountry(appContext, block);
        getDecimalSeparatorString(appContext, block);
        getGroupingSeparatorString(appContext, block);
        getCurrencySymbol(appContext, block);
        block.setOrCreateProperty(P_ROLES, "List", esriConfigHelper.getRolesConfigurationBlock(esriConfig));
        block.setOrCreateProperty(P_LAYERS, "List",esriConfigHelper.getLayersConfigurationBlock(esriConfig));
        block.setOrCreateProperty(P_SHAPES, "List", esriConfigHelper.getShapesConfigurationBlock(esriConfig));
        block.setOrCreateProperty("nameConversions", "List", NameConversionBlockBuilder.getAllNameConversionList(mapNameConversions));
        return block;
    }
    
    private Block getESRIConfigurationBlock() throws TaskException
    {
        final String methodName = "getESRIConfigurationBlock";
        Block ecBlock;
        // The three list entries are deleted from the clone rather than from the object held by
        // mapConfig.
        ESRIConfigurationInfo clone = (ESRIConfigurationInfo)mapConfig.getESRIConfiguration().clone();
        clone.delete("layers");
        clone.delete("roles");
        clone.delete("shapes");
        try
        {
            // Only the value stored under "ec" in the helper's JSON result becomes the ESRI
            // section.
            ecBlock = (Block)esriConfigHelper.getJSonConfiguration(clone).getProperty("ec").getValue();
        }
        catch(TaskException e)
        {
            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASSNAME, methodName, "EXCEPTION", e);
            ecBlock=BlockFactory.getInstance().newBlock();
            ecBlock.setOrCreateProperty(P_ERR, "String", e.getMessage());
        }
        return ecBlock;
    }
    
    private Block getGoogleConfigurationBlock(AppContext appContext)
    {
        Block block = BlockFactory.getInstance().newBlock();
        //If client Id has a value hose element must have a attribute element- isPremier, which value should be true
        String attribute = mapConfig.getGoogleConfiguration().getGoogleMapKey().getIsPremier();
        // The comparison ignores case, so "TRUE" writes clientId. A null or any other value writes
        // the same key value under trialKey instead, so exactly one of the two keys is set.
        if(attribute != null && attribute.equalsIgnoreCase("true")) 
        {
            block.setOrCreateProperty(P_CLIENTID, "String", mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
        }
        else 
        {
            block.setOrCreateProperty(P_TRIALKEY, "String", mapConfig.getGoogleConfiguration().getGoogleMapKey().getNodeValue());
        }
        
        // The channel is omitted when empty, unlike the key, which is always written.
        if(StringUtils.isNotEmpty(mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue()))
        {
            block.setOrCreateProperty(P_CHANNEL, "String", mapConfig.getGoogleConfiguration().getGoogleChannel().getNodeValue());
        }

        MapDecorations mapDecorations = new MapDecorations();

        try
        {
            // The styles file is parsed again on every request.
            mapDecorations.initFromResource(FileLoader.getRealPath(mapStylesFilePath, appContext.getContainerServices()));
            MapStyleList localList = (MapStyleList) mapDecorations.get("ajax");
            Block secondaryBlock = BlockFactory.getInstance().newBlock();
            // Each style in the "ajax" list becomes one string property, named after the style key
            // and holding that style's json node value.
            for(int j=0; j<localList.size(); j++)
            {
               MapStyle localMapStyle = (MapStyle) localList.get(j);
               MapStyleJson json = (MapStyleJson)localMapStyle.getElement("json");
               secondaryBlock.setOrCreateProperty(localMapStyle.getKey().toString(), "String", json.getNodeValue());
            }
            // mstProp is set only when loading succeeds; after a ConfigException the block still
            // keeps the key and channel properties.
            block.getOrCreateProperty(P_MAPSTYLES, "Block").setValue(secondaryBlock);
        }
        catch(ConfigException e)
        {
            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASSNAME, "getGoogleConfigurationBlock", "EXCEPTION", e);
        }
        return block;
    }
    
    private Block getMapBoxConfigurationBlock(AppContext appContext)
    {
        Block block = BlockFactory.getInstance().newBlock();
        // The token is written without the emptiness check used for the Google channel.
        block.setOrCreateProperty(P_TOKEN, "String", mapConfig.getMapBoxConfiguration().getMapBoxToken().getNodeValue());
        return block;
    }
    
    private void getErrorBlock(TaskRequestContext context, Block block)
    {
        // The real path of the web root locates plugins/mapMigratingError.txt; when that file
        // exists, the map migration is treated as failed. A null root skips this check.
        String webContentRoot = context.getContainerServices().getRealPath("");
        boolean failedToMigrate = false;
        if(webContentRoot != null) 
        {
            // Adds the separator only when it is missing, so a root of "/app" and a root of
            // "/app/" both lead to "/app/plugins/mapMigratingError.txt".
            if(!webContentRoot.endsWith(File.separator)) 
                webContentRoot += File.separator;
            String mstrHome  = webContentRoot + "plugins" + File.separator;
            String fname     = mstrHome + "mapMigratingError.txt";
            File   errorFile = new File(fname);
            if(errorFile.exists())
                failedToMigrate = true;
        }

        // If one of the deprecated customizations are detected, show warn message
    	final String esriConfig = "/WEB-INF/xml/config/esriConfig.xml";
    	final String googleConfig = "/WEB-INF/xml/config/google/googleConfig.xml";
    	boolean foundDeprecatedEdits = false;
    	// The loop stops at the first customization that touches either deprecated file.
    	CustomizationInfo[] infoArray = Customizations.getInstance().getCustomizations();
    	for(CustomizationInfo info : infoArray)
    	{
    	    if(info.isFileCustomized(esriConfig) || info.isFileCustomized(googleConfig))
    	    {
    		foundDeprecatedEdits = true;
    		break;
    	    }
    	}
		
        // A customized mapConfig.xml only matters when the failure file exists; without that file,
        // the deprecated-file warning can still be set.
        if(failedToMigrate)
        {
        	// a customized map configuration suppresses both messages
        	for(CustomizationInfo info : infoArray)
        	{
        		if(info.isFileCustomized("/WEB-INF/xml/config/mapConfig.xml"))
        		{
        			return;
        		}
        	}
        }
        
        // The migration failure takes priority over the deprecated-file warning, so at most one
        // err value is written.
        if(failedToMigrate)
        {
        	block.setOrCreateProperty(P_ERR, "String", getErrorMessage());
        	Log.logger.logp(com.ralrerix.utils.log.Level.INFO, CLASSNAME, "getErrorBlock", "Error in map config: Map migration failed.");
        }
        else if (foundDeprecatedEdits)
        {
        	block.setOrCreateProperty(P_ERR, "String", getWarnOldPluginsMessage());
        	Log.logger.logp(com.ralrerix.utils.log.Level.INFO, CLASSNAME, "getErrorBlock", "Error in map config: Old plugins found and need to be updated.");
        }
    }

    private String getErrorMessage()
    {
        // The message text comes from the inherited getDescriptor lookup by numeric id.
        return getDescriptor(14929);
    }

    private String getWarnOldPluginsMessage()
    {
        return getDescriptor(14930);        
    }
}
