/*
 * Turns a JSON description of tables and their columns into a manipulation XML document, applies
 * it to a report instance in the user's session and returns the resulting message ID. process
 * parses the "tables" array and loads the instance by message ID. It then picks flags by whether a
 * tbid was given. All XML goes into one shared XMLBuilder: AddManipulationHeader leaves tis open;
 * each table adds a ti and clis that process closes after the columns; AddManipulationFooter
 * closes tis and report_manipulation and finishes the document. After the changes are applied, the
 * old inbox message is removed when the returned ID differs, ignoring case.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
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
 * This task manipulates a report instance report.
 */
@SuppressWarnings({"rawtypes"})
public class UpdateWHTableTask extends AbstractAppTask  {
    public static final String PARAM_MESSAGE_ID = "msgid";
    // The "tables" value is JSON array text. Each element is an object with ns, tbn, tbid, sta and
    // clis keys, and clis is itself an array of column objects.
    public static final String PARAM_ARRAY = "tables";
    public static final String PARAM_EMMA_TABLEID = "tbid";

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata tableArrayTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;
    
    public UpdateWHTableTask() {
        this( "This task manipulates a report instance" );
    }
    
    protected UpdateWHTableTask( String description ) {
        super( description );
        addSessionStateParam( false, null );
       
        messageIDTaskParam = addParameterMetadata( PARAM_MESSAGE_ID, "Report Instance message ID", true, null );
        tableArrayTaskParam = addParameterMetadata( PARAM_ARRAY, "Array of table definitions", true, null );
        // tbid is optional and defaults to null. An empty or null value selects the flags and
        // header used when no source table is given.
        emmaTableIDTaskParam = addParameterMetadata( PARAM_EMMA_TABLEID, "EMMA Table ID", false, null ); 
    }
    


    public void processRequest( TaskRequestContext ctx, TaskOutput out ) throws TaskException {
        RequestKeys rk = ctx.getRequestKeys();
        // Fails early unless msgid and tables are both present.
        checkForRequiredParameters( rk );
        WebIServerSession webSession = ctx.getWebIServerSession( "sessionState", null );
        WebObjectsFactory objFactory = webSession.getFactory();
        String mID =
            process( objFactory, messageIDTaskParam.getValue( rk ),  
                                    tableArrayTaskParam.getValue( rk ),
                                    emmaTableIDTaskParam.getValue( rk ) );

        if( mID != null ) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName( "MSG_ID" );
            block.setOrCreateProperty( "msgid", "String", mID );

            ctx.setRootBlock( block, out.getPrimaryContent( true ) );
        }
    }
        
    /**
     * Applies the table definitions to the report instance.
     * @param factory
     * @param messageID
     * @param tables JSON array of table definitions
     * @param emmaTableID
     * @return the message ID of the resulting report instance
     * @throws TaskException
     */
    @SuppressWarnings("unchecked")
    public String process( WebObjectsFactory factory, String messageID, String tables, String emmaTableID ) throws TaskException {
        
        WebReportSource reportSource = factory.getReportSource();
        WebReportInstance webInstance = null;
        WebReportManipulation reportManipulator = null;
        JSONArray tableArray = null;
        
        try {
            // Malformed JSON is rejected as a TaskException before any report server call.
            tableArray = new JSONArray(tables);
        }
        catch( JSONException e ) {
            throw new TaskException( e );
        }
        try {
            webInstance = reportSource.getInstance(messageID);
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
        // With no tbid, execution flags 134283264 and result flags 131072 are set. With a tbid,
        // only execution flags 524288 are set.
        if( StringUtils.isEmpty( emmaTableID ) ) {
            reportManipulator.setExecutionFlags( 134283264 ); 
            reportManipulator.setResultFlags( 131072 );
        } else {
            reportManipulator.setExecutionFlags( 524288 ); 
        }
        
        XMLBuilder xml = new XMLBuilder();
        if( webInstance != null ) {
            // The header leaves tis open, so every ti written in the loop below becomes a child of
            // tis.
            AddManipulationHeader( xml, emmaTableID );

            String strNamespace = null;
            String strTableName = null;
            String strTableID = null;
            String strTblStatus = null;
            String strColumnName = null;
            String strColumnStatus = null;
            String strColumnMID = null;
            String strScale = null;            
            String strColumnType = null;
            String strColumnPrecision = null;
            JSONArray colArray = null;
            JSONObject tblObj = null;

            int tempLen = tableArray.length();
            for( int i = 0; i < tempLen; i++ ) {
                JSONObject value = null;

                try {
                    // Each array element is expected to be a JSON object. The cast is not covered
                    // by the JSONException handler.
                    value = (JSONObject) tableArray.get(i);
                }
                catch( JSONException e ) {
                    throw new TaskException( e );
                }
                // A key that cannot be read yields null from GetObjectValue and is passed on as
                // that attribute's value.
                strNamespace = GetObjectValue( "ns", value );
                strTableName = GetObjectValue( "tbn", value );
                strTableID = GetObjectValue( PARAM_EMMA_TABLEID, value );
                strTblStatus = GetObjectValue( "sta", value );

                AddTableInfoManipulation( xml, strNamespace, strTableName, strTableID, strTblStatus );               
                // clis comes back as the nested array's JSON text and is parsed again below. For
                // example, [{"cln":"Price","tp":27}] is read as text and then rebuilt as a
                // one-element array.
                strColumnName = GetObjectValue( "clis", value );

                try {
                    colArray = new JSONArray(strColumnName);
                }
                catch( JSONException e ) {
                    throw new TaskException( e );
                }

                int len1 = colArray.length();
                // Each column object becomes one complete cli element. The variable is reused for
                // the column name once the clis text has been parsed.
                for( int j = 0; j < len1; j++ ) {
                    try {
                        tblObj = (JSONObject) colArray.get(j);
                    }
                    catch( JSONException e ) {
                        throw new TaskException( e );
                    }
                    strColumnName = GetObjectValue( "cln", tblObj );
                    strColumnStatus = GetObjectValue( "sta", tblObj );
                    strColumnMID = GetObjectValue( "cmid", tblObj );
                    strColumnPrecision = GetObjectValue( "prec", tblObj );
                    strScale = GetObjectValue( "scl", tblObj );
                    strColumnType = GetObjectValue( "tp", tblObj );
                    AddColumnInfoManipulation( xml, strColumnName, strColumnStatus, strColumnMID, strColumnPrecision, strScale, strColumnType );
                }
                // These two closes pair with the ti and clis that AddTableInfoManipulation left
                // open. Dropping either would nest the next table inside this one.
                xml.closeElement();                //</clis>
                xml.closeElement();                //</ti>
            }
            // Runs once after all tables. An empty array still produces the header, an empty tis
            // and the footer.
            AddManipulationFooter( xml );

        }
        String xmString = xml.toString();
        WebReportInstance instance = null;
        try {
            instance = reportManipulator.applyChanges( xmString );
            String messageID1 = instance.getMessageID();
            instance.pollStatusOnly();
            
            // Comparing without case means an ID that differs only in letter case keeps its inbox
            // message. Any other difference removes the old one.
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
     * @param key
     * @param value
     * @return the value for the key as a string, or null if it cannot be read
     */
    protected String GetObjectValue( String key, JSONObject value ) throws TaskException {
        String keyStr = null;

        try {
            // toString turns any JSON value into text; for example, the number 27 becomes "27". A
            // JSONException from get is swallowed, so the method returns null instead of failing.
            keyStr = value.get(key).toString();
        }
        catch ( JSONException e ) {
        }
        return keyStr;
    }
    
    /**
     * Opens a table info element and its column list; both are left open for the column entries.
     * @param xml
     * @param namespace
     * @param tblName
     * @param tblID
     * @param tblStatus
     * @throws TaskException 
     */
    
    protected void AddTableInfoManipulation( XMLBuilder xml, String namespace, String tblName, String tblID, String tblStatus ) throws TaskException {
        /*
                    <ti     ns="..." 
                            tbn="PRODUCTS" 
                            tbid="..."
                            sta="...">
                        <clis>
         */
        xml.addChild("ti");
        // The attribute values are written exactly as received, including nulls from
        // GetObjectValue.
        xml.addAttribute("ns", namespace );
        xml.addAttribute("tbn", tblName );
        xml.addAttribute("tbid", tblID );
        xml.addAttribute("sta", tblStatus );
        // clis stays open so that the caller's loop can add cli children. The caller then closes
        // clis and ti.
        xml.addChild("clis");   
    }
    
    /**
     * Adds a complete column info element.
     * @param xml
     * @param colName
     * @param colStatus
     * @param colMetaID
     * @param colPrecision
     * @param colScale
     * @param colType
     * @throws TaskException 
     */
    protected void AddColumnInfoManipulation( XMLBuilder xml, String colName, String colStatus, String colMetaID, String colPrecision, String colScale, String colType ) throws TaskException {
        /*
                            <cli    cln="Price_sales_by_qual" 
                                    sta="2" 
                                    cmid="B6AC..." >
                            <dt
                                     prec="3994" 
                                     scl="0" 
                                     tp="27"/>
                            </cli> 
         */
        xml.addChild( "cli" );
        xml.addAttribute( "cln", colName );
        xml.addAttribute( "sta", colStatus );
        xml.addAttribute( "cmid", colMetaID );
        // dt is nested inside cli and carries the precision, scale and type attributes.
        xml.addChild( "dt" );
        xml.addAttribute( "prec", colPrecision );
        xml.addAttribute( "scl", colScale );
        xml.addAttribute( "tp", colType );
        // The first close ends dt and the second ends cli, which returns the builder to the clis
        // level for the next column.
        xml.closeElement();
        xml.closeElement();                //</cli>
    }
    
    // Must be called first on an empty builder, and AddManipulationFooter must follow after all
    // tables. Method code 114 marks this as a table manipulation.
    protected void AddManipulationHeader( XMLBuilder xml, String emmaTableID ) throws TaskException {            
        xml.addChild("vss");                //<vss>
        xml.addChild("vpr");                //  <vpr    vdx="">
        xml.addAttribute("vdx", "");
        xml.addChild("report_manipulations");//      <report_manipulations>
        xml.addChild("report_manipulation");//          <report_manipulation>
        xml.addChild("report_manipulation_method");//              <report_manipulation_method>   
        xml.addRawText("114");
        xml.closeElement();//              </report_manipulation_method>
        // source_table_id is written only for a non-empty tbid, and its text is escaped.
        if( !StringUtils.isEmpty( emmaTableID ) ) {
            xml.addChild( "source_table_id" );
            xml.addRawText( escapeText( emmaTableID ) );
            xml.closeElement();
        }
        xml.addChild("tis");//              <tis>
        //tis and report_manipulation are closed by AddManipulationFooter
    }
    
    protected void AddManipulationFooter( XMLBuilder xml ) throws TaskException {            
        xml.closeElement();//              </tis>
        xml.closeElement();//          </report_manipulation>
        // Because tis and report_manipulation are already closed, these accept elements sit
        // directly under report_manipulations.
        xml.addChild("accept_sql_manipulation");
        xml.addRawText( "1" );
        xml.closeElement();
        xml.addChild("accept_partial_result");
        xml.addRawText( "1" );
        xml.closeElement();
        // Closes report_manipulations, vpr and vss, completing the document that process reads
        // with toString.
        xml.closeAll();
    }

    // Ampersands are replaced before the other characters so the entities added later are not
    // escaped twice. Here only source_table_id passes through this; attribute values do not.
    private static String escapeText( String value ) {
        if( value == null ) {
            return null;
        }
        return value.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
                .replace( "\"", "&quot;" ).replace( "'", "&apos;" );
    }
}
