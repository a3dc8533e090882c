/*
 * Adds extra map configuration, taken from the page manager's ESRI configuration, to the response
 * block as a "config" block. processRequest loads the configuration, the name conversions and the
 * messages into fields, builds a helper from them, and only then hands off to the parent task.
 * parseXMLToJson reads those fields, so it depends on processRequest having run first in the same
 * task object. A helper TaskException is turned into an "err" property on the block rather than
 * being thrown.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.config.esri.ESRIConfigHelper;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetESRIExtraConfigurationTask extends GetMapExtraConfigurationTask
{
    private Block configJsonBlock;

    private ESRIConfigHelper configHelper;

    private ESRIConfigurationInfo esriConfig;

    protected MapNameConversions nameConversion;

    private Messages msgs = null;

    private static final String CLASSNAME = "GetESRIExtraConfigurationTask";

    private static final String DESC = "Get extra ESRI map configurations";

    public GetESRIExtraConfigurationTask()
    {
        super( DESC );
    }

    /**
     * Extends the block the parent passes in with the ESRI config, or with an error message.
     */
    @Override
    public void addParameters( AppContext appContext, Block rootBlock )
    {
        parseXMLToJson( appContext, rootBlock );       
    }

    @Override
    public void processRequest( TaskRequestContext context, MarkupOutput output ) throws TaskException
    {
        AppContext appcontext = ((AppTaskRequestContext)context).getAppContext();
        PageManager pageManager = appcontext.getPageManager();
        esriConfig = pageManager.getESRIConfiguration();

        // A missing configuration writes the error text to the output and stops the request before
        // the parent runs.
        if ( esriConfig == null )
        {
            String err = "Invalid ESRI Configuration";
            output.append( err );
            throw new TaskException( err );
        }

        nameConversion = pageManager.getMapNameConversion();
        msgs = appcontext.getMessages();

        // The helper is rebuilt on every request, so each call uses the current configuration,
        // name conversions and messages.
        configHelper = new ESRIConfigHelper(esriConfig, nameConversion, msgs);

        super.processRequest( context, output );
    }

    protected void parseXMLToJson( AppContext appContext, Block rootBlock )
    {
        final String methodName = "parseXMLToJson";

        try
        {
            // Only the value of the helper result's "ec" property is kept; this assumes that value
            // is a Block.
            configJsonBlock = (Block)configHelper.getJSonConfiguration(esriConfig).getProperty("ec").getValue();
            rootBlock.setOrCreateProperty( "config", "Block", configJsonBlock );

        }
        catch ( TaskException ex )
        {
            // Only a TaskException is recovered from; any other exception propagates to the
            // caller.
            Log.logger.logp( Level.WARNING, CLASSNAME, methodName, "EXCEPTION", ex );
            rootBlock.setOrCreateProperty( "err", "String", ex.getMessage() );
        }
    }
}
