/*
 * Edits the source tables of a cube report instance, identified by a message ID, through
 * DIEditEmmaIRRSourceTableHandler. The constructor registers a required message ID, a required
 * integer source type and a required comma-separated table list. It also registers optional
 * per-table flag and refresh-type strings, plus optional URL and database-table fields.
 * processRequest checks the required keys, parses the source type and splits the table list. It
 * then forwards every value, set or not, to the handler inside HandlerTaskUtils.execute. A
 * non-null Block from the handler becomes the root output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DIEditEmmaIRRSourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike the relationship tasks, this class registers its own msgid parameter instead of calling
 * addMessageIDParam, and reads the message ID through msgIDTaskParam.
 */
public class DIEditEmmaIRRSourceTableTask extends AbstractAppTask {
	
	private static final String TASK_DESC = "task to edit Emma IRR source table";

	/**
	 * Public key names, so other code can build requests for this task with the same spellings.
	 */
	public static final String PARAM_SOURCE_TYPE="sourceType";
	public static final String PARAM_TABLES="tables";
	public static final String PARAM_DELETE_SOURCES="deleteTables";
	public static final String PARAM_REFRESH_TYPES="refreshTypes";
	public static final String PARAM_URL="url";
	public static final String PARAM_DB_ROLE_ID="dbRoleID";
	public static final String PARAM_DB_NAMESPACE="dbNamespace";
	public static final String PARAM_DB_TABLE_NAME="dbTableName";
	public static final String PARAM_MESSAGE_ID="msgid";
	
    /**
     * Each field is set once in the constructor and read only in processRequest.
     */
    protected TaskParameterMetadata msgIDTaskParam;
	protected TaskParameterMetadata sourceTypeTaskParam;
	protected TaskParameterMetadata tablesTaskParam;
	protected TaskParameterMetadata deleteSourcesTaskParam;
	protected TaskParameterMetadata refreshTypesTaskParam;
	protected TaskParameterMetadata urlTaskParam;
	protected TaskParameterMetadata dbRoleIDTaskParam;
	protected TaskParameterMetadata dbNamespaceTaskParam;
	protected TaskParameterMetadata dbTableNameTaskParam;
	
	
	public DIEditEmmaIRRSourceTableTask(String taskDesc) {
		super(taskDesc);
		
		addSessionStateParam(false, null);
		msgIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "report instance message id", true, null, "guid", null);
		// Declared as "int" and converted with Integer.parseInt in processRequest; for example "2"
		// becomes 2, and a non-numeric value throws NumberFormatException before the handler runs.
		sourceTypeTaskParam = addParameterMetadata(PARAM_SOURCE_TYPE, "type of the alternate source", true, null, "int", null);
		// Split on commas in processRequest; for example "t1,t2" gives the list [t1, t2].
		tablesTaskParam = addParameterMetadata(PARAM_TABLES, "array of table ids", true, null, "string", null);		
		// Both array-like values stay raw strings here; any splitting or matching them to tables
		// is up to the handler.
		deleteSourcesTaskParam = addParameterMetadata(PARAM_DELETE_SOURCES, "array of flags each of which specifies whether to delete the alternate source table or not", false, null, "string", null);
		refreshTypesTaskParam = addParameterMetadata(PARAM_REFRESH_TYPES, "array of refresh types", false, null, "string", null);
		// None of the four source fields depends on sourceType in this class; all are forwarded,
		// and choosing which ones matter is left to the handler.
		urlTaskParam = addParameterMetadata(PARAM_URL, "URL of the alternate source if source type is URL", false, null, "string", null);
		dbRoleIDTaskParam = addParameterMetadata(PARAM_DB_ROLE_ID, "DB role id of the alternate source if source type is single WH table", false, null, "guid", null);
		dbNamespaceTaskParam = addParameterMetadata(PARAM_DB_NAMESPACE, "DB namespace of the alternate source if source type is single WH table", false, null, "string", null);
		dbTableNameTaskParam = addParameterMetadata(PARAM_DB_TABLE_NAME, "DB table name of the alternate source if source type is single WH table", false, null, "string", null);
	}

	public DIEditEmmaIRRSourceTableTask() {
		this(TASK_DESC);
	}
	
	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException
	{
        final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        // Validates the required keys (msgid, sourceType, tables) before any parsing, so a missing
        // key fails first.
        checkForRequiredParameters(requestKeys);
        final String messageID = this.msgIDTaskParam.getValue(requestKeys);
        final int sourceType=Integer.parseInt(this.sourceTypeTaskParam.getValue(requestKeys));
        // Arrays.asList returns a fixed-size list backed by the split array, so adding or removing
        // elements later throws UnsupportedOperationException.
        final List tableIDs=Arrays.asList((StringUtils.split(this.tablesTaskParam.getValue(requestKeys), ",")));
        final String deleteSourcesStr=this.deleteSourcesTaskParam.getValue(requestKeys);
        final String refreshTypesStr=this.refreshTypesTaskParam.getValue(requestKeys);
		// Resolves the factory from the "sessionState" session before the handler call so the
		// anonymous class can capture it.
		final WebObjectsFactory factory = taskRequestContext.getWebIServerSession("sessionState", null).getFactory();
        final String url=this.urlTaskParam.getValue(requestKeys);
        final String dbRoleID=this.dbRoleIDTaskParam.getValue(requestKeys);
        final String dbNamespace=this.dbNamespaceTaskParam.getValue(requestKeys);
        final String dbTableName=this.dbTableNameTaskParam.getValue(requestKeys);
        
 		
		Block block = (Block)HandlerTaskUtils.execute(new HandlerCall<Block>(){
	           public Block execute() throws HandlerException, TaskException
	           {
	        	   // The argument order differs from the registration order: the three db fields
	        	   // come before url, which is passed last.
	        	   return DIEditEmmaIRRSourceTableHandler.process(factory, messageID, sourceType, tableIDs, deleteSourcesStr, refreshTypesStr, dbRoleID, dbNamespace, dbTableName, url);
	        	   
	           }  
			}
			
		);
		// When the handler returns null, no root block is set and the primary content is left
		// untouched.
		if (block != null) {
			taskRequestContext.setRootBlock(block, taskOutput.getPrimaryContent(true));
		}
	}
}
