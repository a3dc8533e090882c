/*
 * Sends a fixed cube-update manipulation for one table ID to a report instance in the user's
 * session and returns the resulting message ID in an MSG_ID block. processRequest checks the two
 * required parameters, gets the session's object factory and passes the values to process. process
 * loads the instance and sets execution flags. It then applies the XML from
 * UpdateCubesManipulation with the timeout from getRequestTimeout and wraps the new message ID in
 * a block. No inbox message is removed here.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This task manipulates the report instance and returns the MessageID back to the UI. 
 */
@SuppressWarnings({"rawtypes"})
public class UpdateMDXCubesTask extends QBAbstractAppTask {
    // Request keys for the two parameters registered in the constructor.
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_TABLE_ID = "tbid";

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata cubesTaskParam;
    protected TaskParameterMetadata tableIDTaskParam;
    protected TaskParameterMetadata dbroleIDTaskParam;

    public UpdateMDXCubesTask() {
        this( "This task updates the MDX cube in the emma table" );
    }
    
    protected UpdateMDXCubesTask( String description ) {
        super( description );
        addSessionStateParam( false, null );
       
        // Both parameters are required. The table ID ends up as the tbid attribute of the idc
        // element.
        messageIDTaskParam = addParameterMetadata( PARAM_MESSAGE_ID, "Report Instance Message ID", true, null );
        tableIDTaskParam = addParameterMetadata( PARAM_TABLE_ID, "EMMA Table ID", true, null );
     }
    
    public void processRequest( TaskRequestContext ctx, TaskOutput out ) throws TaskException {
        RequestKeys rk = ctx.getRequestKeys();
        checkForRequiredParameters( rk );
        
        WebIServerSession webSession = ctx.getWebIServerSession( "sessionState", null );
        WebObjectsFactory objFactory = webSession.getFactory();

        // process builds the output block itself and returns null when there is no message ID. In
        // that case no root block is set.
        Block block = process( objFactory, messageIDTaskParam.getValue( rk ),
                tableIDTaskParam.getValue( rk ) );
        if( block != null ) {
            ctx.setRootBlock( block, out.getPrimaryContent( true ) );
        }
    }
        
    /**
     * Applies the MDX cube update to the report instance.
     * @param factory
     * @param messageID
     * @param tableID
     * @return a block holding the new message ID, or null if there is none
     */
    public Block process( WebObjectsFactory factory, String messageID, String tableID ) throws TaskException {
        
        WebReportSource reportSource = factory.getReportSource();
        WebReportManipulation reportManipulator = null;
        String mID = null;
        
        try {
            // A failure in loading, in getting the manipulator or in applying the changes is
            // rethrown as a TaskException wrapping the original exception.
            WebReportInstance webInstance = reportSource.getInstance( messageID );
            reportManipulator = webInstance.getReportManipulator();    
            // This task always uses execution flags 524288 and never sets result flags.
            reportManipulator.setExecutionFlags( 524288 ); 
        
           // The timeout comes from getRequestTimeout, which this class inherits from
           // QBAbstractAppTask.
           WebReportInstance instance = reportManipulator.applyChanges( UpdateCubesManipulation( tableID ), getRequestTimeout() );
           mID = instance.getMessageID();
        }
        catch( WebObjectsException e ) {
            throw new TaskException( e );
        }
        catch( WebReportValidationException e ) {
            throw new TaskException( e );
        }

        // Only a non-null message ID produces a block. It is named MSG_ID and holds the ID under
        // the "msgid" property.
        if( mID != null ) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName( "MSG_ID" );
            block.setOrCreateProperty( "msgid", "String", mID );

            return block;
        }
        return null;
    }
            
    /**
     * @return the manipulation XML that updates the MDX cubes of the given table
     */
    protected String UpdateCubesManipulation( String sTableID ) throws TaskException {
        /*
                <report_manipulations>
                  <report_manipulation>
                    <report_manipulation_method>118</report_manipulation_method>
                    <idc tbid="3DC00000000000000000000000000000">
                        <xcb/>
                    </idc>
                  </report_manipulation>
                </report_manipulations>
        */
        XMLBuilder xml = new XMLBuilder();
        // The sketch above shows only the inner part; the real output also wraps it in vss and vpr
        // and adds two accept flags after report_manipulation.
        xml.addChild("vss");                //<vss>
        xml.addChild("vpr");                //  <vpr     vdx="">
        xml.addAttribute("vdx", "");
        xml.addChild("report_manipulations");//      <report_manipulations>
        xml.addChild("report_manipulation");//          <report_manipulation>               
        // addValueTag writes the complete report_manipulation_method element with the value 118.
        // No separate closeElement is needed for it.
        xml.addValueTag("report_manipulation_method", 118);
        xml.addChild("idc");
        // The table ID is written exactly as received, without the escapeText step the other tasks
        // apply to element text.
        xml.addAttribute( PARAM_TABLE_ID, sTableID );
        // xcb is emitted as an empty element inside idc.
        xml.addChild("xcb");//              <xcb>
        xml.closeElement();//              </xcb>
        xml.closeElement();//          </idc>
        // Closing report_manipulation here makes the two accept elements its siblings under
        // report_manipulations. closeAll then closes the rest up to vss.
        xml.closeElement();//      </report_manipulation>
        xml.addChild("accept_sql_manipulation");
        xml.addRawText( "1" );
        xml.closeElement();
        xml.addChild("accept_partial_result");
        xml.addRawText( "1" );
        xml.closeAll();
        return xml.toString();
    }
}
