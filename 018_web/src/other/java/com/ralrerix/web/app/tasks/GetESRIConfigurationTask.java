/*
 * Returns the ESRI map configuration built by a helper, or caches a client-supplied token when the
 * request carries one. processRequest takes the configuration from the page manager's multi-map
 * configuration, fails early when there is none, builds an ESRIConfigHelper, and delegates to the
 * parent task. Both generate methods use that helper and the stored configuration, so
 * processRequest must run before them. The XML and JSON paths make the same choice: with a token
 * and an app id they cache the token, otherwise they return the JSON configuration block.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MapGateway;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.crypto.CryptoSessionKey;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.config.esri.ESRIConfigHelper;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetESRIConfigurationTask extends AbstractGetMapConfigurationTask
{    	
    private boolean isClientAuthentication = false;

    private ESRIConfigurationInfo esriConfig;

    protected MapNameConversions nameConversion;

    private Messages msgs = null;

    private ESRIConfigHelper configHelper;

    private final CryptoSessionKey crypto = new CryptoSessionKey( MapGateway.getGatewayAddress() );

    private static final String EXTRA_INFO = "extrainfo";
    private static final String EXTRA_INFO_PRIMARY_ID = "primaryId";
    private static final String EXTRA_INFO_SECONDARY_ID = "secondaryId";
    private static final String PARAM_NAME_ESRI_TOKEN_JSON_STRING = "tokenJson";
    private static final String PARAM_NAME_ESRI_APP_ID = "id";
    /**
     * The token defaults to null and the app id to an empty string, so a request that omits either
     * one falls through to returning the configuration.
     */
    protected TaskParameterMetadata tokenJsonTaskParam = addParameterMetadata(PARAM_NAME_ESRI_TOKEN_JSON_STRING, "The token json to be cached", false, null);
    protected TaskParameterMetadata appIdTaskParam = addParameterMetadata(PARAM_NAME_ESRI_APP_ID, "App id to which this token belongs", false, "");

    public GetESRIConfigurationTask()
    {
        super( "Returns ESRI Configuration xml." );
    }

    @Override
    public void processRequest( TaskRequestContext context, MarkupOutput output ) throws TaskException
    {
        AppContext appcontext = ((AppTaskRequestContext)context).getAppContext();
        PageManager pageManager = appcontext.getPageManager();
        // Unlike the extra-configuration task, this reads the ESRI settings through the multi-map
        // configuration.
        esriConfig = pageManager.getMultiMapConfiguration().getESRIConfiguration();

        // With no configuration, the error text is appended to the output and a TaskException is
        // thrown before any parameter is read.
        if ( esriConfig == null )
        {
            String err = "Invalid ESRI Configuration";
            output.append( err );
            throw new TaskException( err );
        }

        nameConversion = pageManager.getMapNameConversion();
        msgs = appcontext.getMessages();

        // The helper is built per request from the current configuration, name conversions and
        // messages, and both generate methods depend on it.
        configHelper = new ESRIConfigHelper(esriConfig, nameConversion, msgs);

        super.processRequest( context, output );
    }

    /**
     * Even on the XML path, the block produced is the same one the JSON path returns.
     */
    @Override
    protected void generateXMLConfiguration( TaskRequestContext context, MarkupOutput output ) throws TaskException {
        final RequestKeys requestKeys = context.getRequestKeys();              
        final String token = tokenJsonTaskParam.getValue(requestKeys);
        final String appid = appIdTaskParam.getValue(requestKeys);
                      
        // Both the token and the app id must be present to take the caching path; the helper's
        // result block becomes the response instead of the configuration.
        if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(appid)) {
            Block results = configHelper.cacheToken(context, tokenJsonTaskParam.getValue(requestKeys), appIdTaskParam.getValue(requestKeys)) ;
            context.setRootBlock(results, output);            
        } else {
            Block block = configHelper.getJSonConfiguration(esriConfig);
            context.setRootBlock(block, output);
        }
    }

    /**
     * Makes the same decision as the XML path: cache the token when both values are present,
     * otherwise return the helper's JSON configuration block.
     */
    @Override
    protected void generateJSonConfiguration( TaskRequestContext context, MarkupOutput output ) throws TaskException {
        final RequestKeys requestKeys = context.getRequestKeys();              
        final String token = tokenJsonTaskParam.getValue(requestKeys);
        final String appid = appIdTaskParam.getValue(requestKeys);
                      
        if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(appid)) {
            Block results = configHelper.cacheToken(context, tokenJsonTaskParam.getValue(requestKeys), appIdTaskParam.getValue(requestKeys)) ;
            context.setRootBlock(results, output) ;            
        } else {
            Block block = configHelper.getJSonConfiguration(esriConfig);
            context.setRootBlock(block, output);
        }
    }
}
