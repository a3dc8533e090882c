/*
 * Packages a rendered graph image and its metadata as a block tree. Under the root, "gd" holds the
 * graph block, the report name and a page-by flag, and "ib" holds the Base64 image. Optional "fs"
 * and "dsc" properties mark full-screen mode and carry the report description. packageTaskOutput
 * receives the image bytes and builds each part through the private helpers. It then sets the
 * finished root block on the request context.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.exporters.BlockExporter;
import com.ralrerix.web.blocks.exporters.BlockExporterFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;

public class GetReportGraphImageTask extends IphoneGraphResultsTask
{
    /**
     * Defaults to true. When false, graph areas are still built but left off the graph block.
     */
    protected TaskParameterMetadata showTooltips = addParameterMetadata( "showTooltips", 
        "Controls if the user wants to show the tooltip area on the graph. By default always show the tooltip area", 
        false, true, "boolean", null );

    private static final String BLP_ROOT_GRAPHDATA = "gd";
    private static final String BLP_ROOT_IMAGEBYTES = "ib";

    private static final String BLP_FULLSCREEN = "fs";
    private static final String BLP_DESCRIPTION = "dsc";

    private static final String BLP_GRAPHDATA_GRAPH = "g";
    private static final String BLP_GRAPHDATA_REPORT_INFO = "ri";
    private static final String BLP_GRAPHDATA_HAS_PAGE_BY = "pb";
    private static final String BLK_GRAPH = "Graph";
    private static final String BLP_GRAPH_AREAS = "as";
    private static final String BLP_REPORTINFO_NAME = "n";
    private static final String BLP_IMAGEBYTES_ENCODED_BYTES = "eb";

    private static final String CLASS_NAME = "com.ralrerix.web.tasks.GetReportGraphImage";

    private static String PROPERTYSET_WEB_PROPERTIES = "WebProperties"; //$NON-NLS-1$ 
    private static String PROPERTY_EXECUTION_FULL_SCREEN_MODE = "ExecutionFullScreenMode"; //$NON-NLS-1$ 

    private static final String PARAM_SHOW_TOOLTIPS = "showTooltips";

    private BlockFactory blockFactory = BlockFactory.getInstance();

    @Override
    protected void packageTaskOutput( TaskRequestContext requestContext, MarkupOutput output, byte[] imageBytes,
        WebIServerSession session, WebReportInstance reportInstance) throws TaskException
    {
        Block root = blockFactory.newBlock();

        Block graphDataBlock = createGraphDataBlock( session, reportInstance, requestContext.getRequestKeys() );
        root.setOrCreateProperty( BLP_ROOT_GRAPHDATA, "Block", graphDataBlock );

        Block imageBytesBlock = createImageBytesBlock( imageBytes );
        root.setOrCreateProperty( BLP_ROOT_IMAGEBYTES, "Block", imageBytesBlock );
        try
        {
            // Full-screen and description are optional extras, and their read errors are swallowed
            // below, so the image and graph data are still sent.
            WebPropertySet propertySet = reportInstance.getPropertySet( 1, PROPERTYSET_WEB_PROPERTIES ); 
            if (propertySet != null && propertySet.hasItemByName( PROPERTY_EXECUTION_FULL_SCREEN_MODE ) ){
                WebProperty property = propertySet.getItemByName( PROPERTY_EXECUTION_FULL_SCREEN_MODE );
                // Set only for the value "-1". Otherwise "fs" is absent rather than false.
                if ( property != null && "-1".equalsIgnoreCase( property.getValue() ) ) //$NON-NLS-1$
                {
                    root.setOrCreateProperty( BLP_FULLSCREEN, "Boolean", true ); 
                }
            }
            
            // Omitted when empty, so clients must treat a missing "dsc" as no description.
            String reportDesc = reportInstance.getMessage().getObjectDescription();
            if ( StringUtils.isNotEmpty( reportDesc ) )
            {
                root.setOrCreateProperty( BLP_DESCRIPTION, "String", reportDesc );
            }
        } catch ( WebObjectsException wboe ){
        } catch ( IllegalArgumentException wboe ){
        }
        // Any "fs" set before a swallowed exception stays on the root.
        requestContext.setRootBlock( root, output );
    }
    
    /**
     * A WebObjectsException is wrapped as is. Any other exception, including one from
     * createGraphAreas, is logged and rewrapped with code 503 and its message.
     */
    private Block createGraphDataBlock( WebIServerSession iserverSession, WebReportInstance reportInstance,
        RequestKeys reqKeys ) throws TaskInternalException
    {
        Block graphData = blockFactory.newBlock();
        try
        {
            Block graphBlock = blockFactory.newBlock( BLK_GRAPH );
            BlockList as = createGraphAreas( reportInstance );
            // createGraphAreas has already run, so its errors surface even when tooltips are off.
            if ( showTooltips.getBooleanValue( reqKeys ) )
            {
                graphBlock.getProperty( BLP_GRAPH_AREAS ).setValue( as );
            }
            graphData.setOrCreateProperty( BLP_GRAPHDATA_GRAPH, "Block", graphBlock );
    
            Block reportInfoBlock = blockFactory.newBlock();
            reportInfoBlock.setOrCreateProperty( BLP_REPORTINFO_NAME, "String", reportInstance
                .getResults().getReportName() );
            graphData.setOrCreateProperty( BLP_GRAPHDATA_REPORT_INFO, "Block", reportInfoBlock );
    
            // The page-by flag is true only when the grid has a non-empty page-header list.
            graphData.setOrCreateProperty( BLP_GRAPHDATA_HAS_PAGE_BY, "Boolean",
                hasPageHeaders( reportInstance ) );
            return graphData;
        }
        catch ( WebObjectsException wobex )
        {
            throw new TaskInternalException( wobex );
        }
        catch (Exception ex)
        {
            Log.logger.logp( Level.WARNING, CLASS_NAME, "createGraphDataBlock", ex.getMessage() );
            throw new TaskInternalException( 503, ex.getMessage() );
        }     
    }

    private BlockList createGraphAreas( WebReportInstance reportInstance ) throws Exception
    {
        BlockList as = blockFactory.newBlockList();

        // fetch the results before reading the graph object
        reportInstance.getResults();
        SimpleList graphAreas = reportInstance.getGraphObject().getGraphAreas();
        BlockExporterFactory exportFactory = BlockExporterFactory.getInstance();
        BlockExporter exporter = exportFactory.getExporter( WebGraphArea.class );
        // A null area list gives an empty BlockList instead of an error.
        for ( int i = 0; graphAreas != null && i < graphAreas.size(); i++ )
        {
            WebGraphArea graphArea = (WebGraphArea) graphAreas.item( i );
            // Areas without tooltip text are skipped, so the list holds only hoverable regions.
            if ( StringUtils.isNotEmpty( graphArea.getToolTip() ) )
            {
                as.add( exporter.exportBlock( null, graphArea ) );
            }
        }

        return as;
    }

    private Block createImageBytesBlock( byte[] imageBytes )
    {
        Block imageBytesBlock = blockFactory.newBlock();
        imageBytesBlock.setOrCreateProperty( BLP_IMAGEBYTES_ENCODED_BYTES, "String",
            getBase64EncodedImage( imageBytes ) );
        return imageBytesBlock;
    }

    private String getBase64EncodedImage( byte[] imageBytes )
    {
        // Null or empty bytes give "", so "eb" is always present.
        if ( imageBytes == null || imageBytes.length == 0 )
        {
            return ""; //$NON-NLS-1$
        }
        else
        {
            return Base64Harder.encodeBytes( imageBytes );
        }
    }

    private WebGridData getGridData( WebReportInstance reportInstance ) throws WebBeanException, WebObjectsException
    {
        if (reportInstance != null)
        {
            return reportInstance.getGridData(); 
        }
        else
        {
            return null;
        }
    }

    private boolean hasPageHeaders(WebReportInstance reportInstance ) throws WebBeanException, WebObjectsException
    {
        // Each && stops at the first null level, so a missing instance, grid or header list yields
        // false. getGridData is called again for each level.
        return ( getGridData( reportInstance ) != null )
        && ( getGridData( reportInstance ).getWebReportGrid() != null ) && 
        ( getGridData( reportInstance ).getWebReportGrid().getPageHeaders() != null ) &&
            !getGridData( reportInstance ).getWebReportGrid().getPageHeaders().isEmpty(); 
    }
}
