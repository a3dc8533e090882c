/*
 * Checks a user privilege on the session, then reads the save and refresh flags, display mode,
 * message, folder, name, description, save-as flags and extra parameters from the request. It
 * passes all of them to SaveAndPublishCubeHandler inside a HandlerCall run by
 * HandlerTaskUtils.execute. The privilege check runs before any parameter is read, so a user
 * without the privilege never reaches the handler. The returned block becomes the output root only
 * when saving was asked for or the block carries a job id.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.audit.InsufficientPrivilegeAuditEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.SaveAndPublishCubeHandler;

/**
 * Saves and publishes a cube.
 *
 */
public class SaveAndPublishCubeTask extends AbstractBaseTask {
	
	public static final String PARAM_NAME_FOLDER_ID = "folderID";
	public static final String PARAM_NAME_REPORT_NAME = "objName";
	public static final String PARAM_NAME_REPORT_DESC = "objDesc";
	public static final String PARAM_NAME_DISPLAY_MODE = "displayMode";
	private static final String PARAM_NAME_EXT_PARAMS ="extParams";
	private static final String PARAM_NAME_SHOULD_SAVE ="shouldSave";
	private static final String PARAM_NAME_SHOULD_REFRESH ="shouldRefresh";
	private static final String PARAM_NAME_SAVE_AS_FLAGS ="saveAsFlags";
	
	
	/**
	 * Each field holds the metadata returned when the parameter is registered in the constructor,
	 * and is later used to read that parameter's value from the request keys.
	 */
	protected TaskParameterMetadata folderIDParam;
	protected TaskParameterMetadata nameParam;
	protected TaskParameterMetadata descParam;
	protected TaskParameterMetadata displayModeParam;
	protected TaskParameterMetadata extParamsParam;
	protected TaskParameterMetadata shouldSaveParam;
	protected TaskParameterMetadata shouldRefreshParam;
	protected TaskParameterMetadata saveAsFlagsParam;
	

	public SaveAndPublishCubeTask() {
		super("This task saves amd publishes cube.");

		addSessionStateParam(false, null);
		addMessageIDParam(true, null);
		
		folderIDParam = addParameterMetadata(PARAM_NAME_FOLDER_ID, "The folder where the report is to be saved.", false, null, "guid", null);
		nameParam = addParameterMetadata(PARAM_NAME_REPORT_NAME, "The desired report name.", true, null);
		descParam = addParameterMetadata(PARAM_NAME_REPORT_DESC, "The desired report description.", false, null);
		displayModeParam = addParameterMetadata(PARAM_NAME_DISPLAY_MODE, "display mode flag when save cube", false, null);
		extParamsParam = addParameterMetadata(PARAM_NAME_EXT_PARAMS, "extendable parameters when polling", false, "");
		shouldRefreshParam = addParameterMetadata(PARAM_NAME_SHOULD_REFRESH, "flag to indicate if we should refresh the cube", false, true);
		shouldSaveParam = addParameterMetadata(PARAM_NAME_SHOULD_SAVE, "flag to indicate if we should save the cube", false, true);
		saveAsFlagsParam = addParameterMetadata(PARAM_NAME_SAVE_AS_FLAGS, "save as flags", false, 32);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

		// check privileges; a failure of the check itself ends the request
		try {
			// A missing privilege ends the request with a localized message and an
			// insufficient-privilege audit event, both built from the same error code.
			if (!webIServerSession.checkUserPrivilege(164)) {
				throw new TaskInternalException(-2147205002,
						ErrorMsgLib.getAndFormatString(webIServerSession.getLocale(), -2147205002),
						new InsufficientPrivilegeAuditEvent());
			}
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}

		// retrieve the params from the request
		RequestKeys requestKeys = context.getRequestKeys();
		boolean shouldSave = shouldSaveParam.getBooleanValue(requestKeys);
		boolean shouldRefresh = shouldRefreshParam.getBooleanValue(requestKeys);
		// The display mode falls back to 9 when the request has no value. getIntValue is only
		// consulted when a value is present.
		int displayMode = 9;
		if (displayModeParam.getValue(requestKeys) != null) {
			displayMode = displayModeParam.getIntValue(requestKeys);
		}

		// displayMode may be reassigned above, so it cannot be captured by the anonymous
		// HandlerCall. This copy is assigned once and therefore can be captured.
		int finalDmd = displayMode;

		// Every value the handler needs is read into a local that is assigned once, so the
		// anonymous class below can capture it.
		WebObjectsFactory factory = webIServerSession.getFactory();
		String messageID = msgIDParam.getValue(requestKeys);
		String folderId = folderIDParam.getValue(requestKeys);
		String reportName = nameParam.getValue(requestKeys);
		String reportDesc = descParam.getValue(requestKeys);
		int flags = saveAsFlagsParam.getIntValue(requestKeys);
		String extParams = extParamsParam.getValue(requestKeys);
		
		// The handler receives plain values rather than the request. Whatever it returns,
		// including null, is what the checks below inspect.
		Block block = HandlerTaskUtils.execute(new HandlerCall<Block>() {
			public Block execute() throws HandlerException {
				return  SaveAndPublishCubeHandler.process(factory,shouldSave, shouldRefresh,finalDmd, messageID, folderId, reportName, reportDesc,flags, extParams);
			}
		});
		

		// A non-null block with a jobId property marks a queued job. For example, with shouldSave
		// false and a block holding a jobId, the block is still rendered.
		boolean requestIsJobQueuing = block != null && block.getProperty("jobId") != null;

		// With shouldSave false and no job id, no root block is set, and the task writes nothing
		// to the output.
		if (shouldSave || requestIsJobQueuing) {
			context.setRootBlock(block, output);
		}
	}
}
