/*
 * Changes an imported cube and reports the message ID of the resulting instance. processRequest
 * reads the sheet index, column headers, cube ID, message ID, URL flag, transformations, database
 * role, source account, behavior flags and document ID from the request. It passes them in one
 * changeImportedCube call on the session's report source. The returned instance is kept in the ri
 * field, which constructTaskOutput reads afterwards. processRequest must therefore finish that
 * call before output is built. The output is a block named task_results with a status and the
 * instance's message ID.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;

public class EditCubeTask extends AbstractBaseTask
{

	private static final String PARAM_SHEET_INDEX = "shtIx";

	private static final String PARAM_COL_HEADERS = "chs";

	private static final String PARAM_REPORT_ID = "reportID";

	private static final String PARAM_IS_URL = "isUrl";

	private static final String PARAM_TRANSFORMATIONS = "trans";
	
	private static final String PARAM_DOCUMENTID = "documentID";

	private TaskParameterMetadata shtIxParam = null;

	private TaskParameterMetadata chsParam = null;

	private TaskParameterMetadata reportIDParam = null;

	private TaskParameterMetadata isUrlParam = null;

	private TaskParameterMetadata transformationsParam = null;

	private TaskParameterMetadata documentIDParam = null;

	protected TaskParameterMetadata dbRoleIDparam = null;

	protected TaskParameterMetadata sourceAccountIDparam = null;

	protected TaskParameterMetadata behaviorFlagsParam = null;

	private WebReportInstance ri = null;

	public EditCubeTask() {
		super("This task uploads file to IServer and creates corresponding cube instance.");
		// General Parameters
		this.addSessionStateParam(false, null);
		// Unlike the other inputs, the message ID is required.
		this.addMessageIDParam(true, null);
		this.shtIxParam =
				this.addParameterMetadata(PARAM_SHEET_INDEX, "The sheet index of the imported excel file", true,
						Integer.valueOf(0), "int", null);
		// A null or empty value means the column headers are left unchanged.
		this.chsParam =
				this.addParameterMetadata(PARAM_COL_HEADERS,
						"The coloumn header information. Null or Empty indicates no changes happen", false, null,
						"xml", null);
		this.reportIDParam =
				this.addParameterMetadata(PARAM_REPORT_ID, "The ID of the cube if exists.", false, null, "guid", null);
		this.isUrlParam =
				this.addParameterMetadata(PARAM_IS_URL, "Is this URL based cube?", false, Boolean.valueOf(false),
						"boolean", null);
		this.transformationsParam =
				this.addParameterMetadata(PARAM_TRANSFORMATIONS, "The transformations xml if it exists.", false, null,
						"xml", null);
		this.documentIDParam =
				this.addParameterMetadata(PARAM_DOCUMENTID, "documentID", false, "", "guid",
						null);
		this.dbRoleIDparam =
				this.addParameterMetadata("dbRoleID", "dbRoleID", false, "", "guid",
						null);
		this.sourceAccountIDparam =
				this.addParameterMetadata("sourceAccountID", "sourceAccountID", false, "", "guid",
						null);
		// Declared as a string with default "0" and converted with Integer.parseInt in
		// processRequest. A non-numeric value raises NumberFormatException, which the
		// WebObjectsException handler does not catch.
		this.behaviorFlagsParam =
				this.addParameterMetadata("behaviorFlags", "behaviorFlags", false, "0", "string",
						null);		

	}

	@Override
	public void processRequest(final TaskRequestContext requestContext, TaskOutput response) throws TaskException {
		RequestKeys requestKeys = requestContext.getRequestKeys();

		try {
			this.ri =
					requestContext.getWebIServerSession("sessionState", "mstrSessionID")
							.getFactory().getReportSource()
							.changeImportedCube(this.shtIxParam.getIntValue(requestKeys),
									this.chsParam.getValue(requestKeys),
									this.reportIDParam.getValue(requestKeys),
									this.msgIDParam.getValue(requestKeys),
									this.isUrlParam.getBooleanValue(requestKeys),
									this.transformationsParam.getValue(requestKeys),
									this.dbRoleIDparam.getValue(requestKeys),
									this.sourceAccountIDparam.getValue(requestKeys),
									Integer.parseInt(this.behaviorFlagsParam.getValue(requestKeys)),
									this.documentIDParam.getValue(requestKeys));
		}
		catch (WebObjectsException webExc) {
			// The failure is logged before it is wrapped, so the server's message is kept in the
			// log.
			String errorMsg = webExc.getMessage();
			Log.logger.logp(Level.WARNING, "EditCubeTask", "processRequest", errorMsg);
			throw new TaskException(webExc);
		}

		// Reached only when changeImportedCube returned without an exception, so ri holds this
		// request's instance.
		this.constructTaskOutput(requestContext, response);

	}

	protected void constructTaskOutput(TaskRequestContext requestContext, TaskOutput response) throws TaskException {
		Block rootBlock = BlockFactory.getInstance().newBlock();

		rootBlock.getAnnotationGroups(true)
				.getGroup("xml", true)
				.addAnnotation("elementName")
				.setValue("task_results");

		// The status is fixed at 1 because every failure path in processRequest throws before
		// output is built.
		rootBlock.getOrCreateProperty("status", "Integer").setValue(1);
		rootBlock.getOrCreateProperty("msg_id", "String").setValue(this.ri.getMessageID());

		requestContext.setRootBlock(rootBlock, response.getPrimaryContent(true));
	}
}
