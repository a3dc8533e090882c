/*
 * Sets a database role on a report instance in the user's session by sending it a manipulation XML
 * document, then returns the message ID of the resulting instance. processRequest reads the
 * request parameters and hands them to process. When a message ID comes back, processRequest
 * publishes it as the "msgid" property of a root block named MSG_ID. process loads the instance by
 * message ID and picks execution and result flags depending on whether a source table ID was
 * given. It then applies the XML built by SetDBRoleTaskManipulation, and removes the old inbox
 * message when the applied changes produce a different message ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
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
 * This task saves the DBRole in a report binding.
 */
@SuppressWarnings({"rawtypes"})
public class SetDBRoleTask extends AbstractAppTask {

    // Request keys that the parameter metadata registered in the constructor reads from; requests
    // must use exactly these names.
    public static final String PARAM_DBROLE_ID = "dbrid";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_ACCOUNT_ID = "said";
    public static final String PARAM_PROJECT_ID = "pid";
    public static final String SOURCE_TABLE_ID = "tbid";

    protected TaskParameterMetadata dbRoleIDTaskParam;
    protected TaskParameterMetadata accountIDTaskParam;
    protected TaskParameterMetadata projectIDTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata sourceTableIDTaskParam;
    
    public SetDBRoleTask() {
        this( "This task set the DBRole of QBReport binding source table" );
    }
    
    protected SetDBRoleTask( String description ) {
        super( description );
        
        addSessionStateParam( false, null );
        
        // Only the message ID and the DBRole ID are required. The account, project and source
        // table IDs are optional and default to "", which process treats as absent.
        messageIDTaskParam = addParameterMetadata( PARAM_MESSAGE_ID, "msgid", true, null, "guid", null );
        dbRoleIDTaskParam = addParameterMetadata( PARAM_DBROLE_ID, "DBRole ID", true, null );
        accountIDTaskParam = addParameterMetadata( PARAM_ACCOUNT_ID, "oAuth account ID", false, "" );
        projectIDTaskParam = addParameterMetadata( PARAM_PROJECT_ID, "oAuth project ID", false, "" );
        sourceTableIDTaskParam = addParameterMetadata( SOURCE_TABLE_ID, "EMMA source table ID", false, "" );
 
    }
    
    public void processRequest( TaskRequestContext ctx, TaskOutput out ) throws TaskException {
        RequestKeys rk = ctx.getRequestKeys();
        // Validates the required parameters (msgid and dbrid) before any session or report server
        // call is made.
        checkForRequiredParameters( rk );
        
        // The session comes from the "sessionState" parameter registered in the constructor by
        // addSessionStateParam.
        WebIServerSession webSession = ctx.getWebIServerSession( "sessionState", null );
        WebObjectsFactory objFactory = webSession.getFactory();
        String mID =
            process( objFactory, dbRoleIDTaskParam.getValue( rk ),
                  messageIDTaskParam.getValue( rk ), accountIDTaskParam.getValue( rk ), 
                  projectIDTaskParam.getValue( rk ), sourceTableIDTaskParam.getValue( rk ));

        // Nothing is written to the output unless process returned a non-null message ID.
        if( mID != null ) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName( "MSG_ID" );
            block.setOrCreateProperty( "msgid", "String", mID );
            ctx.setRootBlock( block, out.getPrimaryContent( true ) );
        }
    }
    
    /**
     * Applies the DBRole manipulation to the report instance.
     * @param factory
     * @param dbRoleID
     * @param messageID
     * @param accountID
     * @param projectID
     * @param sourceTableID
     * @return the message ID of the resulting report instance
     * @throws TaskException
     */
    @SuppressWarnings("unchecked")
    public String process( WebObjectsFactory factory, String dbRoleID, String messageID, String accountID, String projectID, String sourceTableID ) throws TaskException {    
        String manipulationXml = null; 
        // Every server call below wraps a WebObjectsException in a TaskException, so callers only
        // ever see TaskException from this method.
        WebReportSource reportSource = factory.getReportSource();

        WebReportInstance webInstance = null;
        WebReportManipulation reportManipulator = null;
        try {
            webInstance = reportSource.getInstance( messageID );
        }
        catch( WebObjectsException e ) {
        	throw new TaskException( e );
        }
        
        try {
            reportManipulator = webInstance.getReportManipulator();
        }
        catch( WebObjectsException e ) {
        	throw new TaskException( e );
        }
        
        // The flags depend only on whether a source table ID was supplied. With none, execution
        // flags 65536 and result flags 131072 are set. With one, only execution flags 524288 are
        // set and the result flags are left as they were.
        if( StringUtils.isEmpty( sourceTableID ) ) {
            reportManipulator.setExecutionFlags( 65536 ); 
            reportManipulator.setResultFlags( 131072 );
        } else {
            reportManipulator.setExecutionFlags( 524288 ); 
        }
        
        if( webInstance != null ) {
            manipulationXml = SetDBRoleTaskManipulation( dbRoleID, accountID, projectID, sourceTableID );
        }

        WebReportInstance instance = null;
        try {
            // manipulationXml must hold the document built from the parameters. applyChanges
            // returns the instance whose message ID is read and then reported to the caller.
            instance = reportManipulator.applyChanges( manipulationXml );
            String messageID1 = instance.getMessageID();
            instance.pollStatusOnly();
            
            // The comparison ignores case, so "ABC" and "abc" count as the same instance and
            // nothing is removed. Only a genuinely new ID causes the old message to be deleted
            // from the inbox.
            if( messageID.compareToIgnoreCase( messageID1 ) != 0 ) {
                WebInboxSource inboxSource = factory.getInboxSource();
                inboxSource.removeInboxMessage( messageID );    // Get rid of old instance
            }
            
            return messageID1;
        }
        catch( WebObjectsException e ) {
            throw new TaskException( e );
        }
        catch( WebReportValidationException e ) {
            throw new TaskException( e );
        }
    }

    /**
     * Builds the manipulation XML that sets the DBRole.
     * @param sDBRoleId
     * @param sAccountID
     * @param sProjectID
     * @param sSourceTableID
     * @return the manipulation XML
     * @throws TaskException
     */   
    protected String SetDBRoleTaskManipulation( String sDBRoleId,  String sAccountID, String sProjectID, String sSourceTableID ) throws TaskException {
        // The document nests vss, then vpr (with an empty vdx attribute), then
        // report_manipulations, then report_manipulation. Each addChild opens an element that
        // stays open until closeElement or closeAll.
        XMLBuilder xml = new XMLBuilder();
        xml.addChild("vss");
        xml.addChild("vpr");
        xml.addAttribute("vdx", "");
        xml.addChild("report_manipulations");
        xml.addChild("report_manipulation");
        xml.addChild("report_manipulation_method");
        // raw text is similar to add value tag
        xml.addRawText( "107" );
        // Closes report_manipulation_method so that dbrole_id becomes its sibling inside
        // report_manipulation.
        xml.closeElement();
        xml.addChild("dbrole_id");
        // The tbid attribute has to be added before the text is written, while dbrole_id is still
        // the current element. It is added only when a source table ID was given.
        if(!StringUtils.isEmpty( sSourceTableID )) {
            xml.addAttribute("tbid", sSourceTableID );    
        }
        // The role ID is passed through escapeText before being written as raw text. For example,
        // "a<b" is written as "a&lt;b".
        xml.addRawText( escapeText( sDBRoleId ) );
        xml.closeElement();
        // said and gbqpid are emitted only for non-empty values, so with default parameters the
        // manipulation carries just the method and dbrole_id.
        if(!StringUtils.isEmpty( sAccountID )) {
            xml.addChild("said");
            xml.addRawText( escapeText( sAccountID ) );
            xml.closeElement();
        }
        if(!StringUtils.isEmpty( sProjectID )) {
            xml.addChild("gbqpid");
            xml.addRawText( escapeText( sProjectID ) );
            xml.closeElement();
        }
        // Closes report_manipulation, which places accept_sql_manipulation and
        // accept_partial_result directly under report_manipulations.
        xml.closeElement();
        xml.addChild("accept_sql_manipulation");
        xml.addRawText( "1" );
        xml.closeElement();
        xml.addChild("accept_partial_result");
        xml.addRawText( "1" );
        // closeAll closes accept_partial_result and every open ancestor up to vss, so the builder
        // holds a complete document before toString.
        xml.closeAll();
        return xml.toString();
    }

    // Replaces & first so the entities added afterwards are not escaped a second time, e.g.
    // "a<b&c" becomes "a&lt;b&amp;c".
    private static String escapeText( String value ) {
        if( value == null ) {
            return null;
        }
        return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
                .replace( "\"", "&quot;" ).replace( "'", "&apos;" );
    }
}
