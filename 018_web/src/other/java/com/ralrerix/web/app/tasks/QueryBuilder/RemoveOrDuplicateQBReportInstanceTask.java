/*
 * Either duplicates a report instance or removes it, chosen by the add request parameter, and
 * writes a message ID back in a MSG_ID block under msgid. processRequest reads messageID, add and
 * cancelJob, then runs the matching handler through HandlerTaskUtils.execute. The add handler
 * receives the session ID and returns the new message ID. The remove handler receives the session
 * itself and the cancel flag. A WebObjectsException inside the try block is rethrown as a
 * TaskException.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.actions.RemoveOrDuplicateQBReportInstanceAddHandler;
import com.ralrerix.web.app.tasks.actions.RemoveOrDuplicateQBReportInstanceNotAddHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task to remove or duplicate an existing QueryBuilder report instance.
 * This is used when editing an WQB EMMA table or Hadoop aggregation
 */
public class RemoveOrDuplicateQBReportInstanceTask extends AbstractAppTask {
	private static final String TASK_DESC = 
		"Task to remove or duplicate an existing QueryBuilder report instance. "
			+ "This is used when editing an WQB EMMA table or Hadoop aggregation";
	private static final String PARAM_MESSAGE_ID = "messageID";
	/**
	 * add is registered with default true, so duplication is the default. cancelJob defaults to
	 * false and is used only when removing.
	 */
	private static final String PARAM_TO_ADD = "add";
	private static final String CANCEL_JOB = "cancelJob";
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata toAddTaskParam;
	protected TaskParameterMetadata toCancelJobTaskParam;
	
	public RemoveOrDuplicateQBReportInstanceTask(final String desc) {
		super(desc);
		addSessionStateParam(false, null);
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"report instance message id", true, "");
		toAddTaskParam = addParameterMetadata(PARAM_TO_ADD,
				"whether to duplicate a report instance or remove", false,
				Boolean.valueOf(true));
		toCancelJobTaskParam = addParameterMetadata(CANCEL_JOB,
				"whether to remove a report instance", false, Boolean.valueOf(false));
	}

	public RemoveOrDuplicateQBReportInstanceTask() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput out)
			throws TaskException {
		RequestKeys keys = context.getRequestKeys();

		checkForRequiredParameters(keys);

		// get the session state object out of the request
		final WebIServerSession session = context.getWebIServerSession(
				"sessionState", null);

		final String msgID = messageIDTaskParam.getValue(keys);
		// Boolean.valueOf of the parameter text is true only for "true" in any letter case, so a
		// value such as "yes" or "1" selects removal.
		final Boolean toAdd = Boolean.valueOf(toAddTaskParam.getValue(keys));
		final Boolean toCancel = Boolean.valueOf(toCancelJobTaskParam.getValue(keys));

		try {
			if (toAdd) {
				String sessionID = null;
				sessionID = session.getSessionID(false);
				// A final copy is needed because sessionID is assigned twice, and the anonymous
				// HandlerCall may capture only final or effectively final locals.
				final String sessionID2 = sessionID;
				
				String newMessageID = HandlerTaskUtils
						.execute(new HandlerCall<String>() {
							public String execute() throws HandlerException,
									TaskException {
								return RemoveOrDuplicateQBReportInstanceAddHandler.process(sessionID2, msgID);
							}
						});
				// No block is written when the add handler returns null.
				if(newMessageID != null){
					Block root = BlockFactory.getInstance().newBlock();
			    	root.setName("MSG_ID");
		            root.setOrCreateProperty("msgid", "String", newMessageID);
		            context.setRootBlock(root,out.getPrimaryContent(true));
				}
			} else {
				HandlerTaskUtils.execute(new HandlerCall<String>() {
					public String execute() throws HandlerException,
							TaskException {
						return RemoveOrDuplicateQBReportInstanceNotAddHandler
								.process(session, msgID, toCancel);
					}
				});
				// The remove handler's return value is discarded, and the output echoes the
				// original message ID.
				Block root = BlockFactory.getInstance().newBlock();
		    	root.setName("MSG_ID");
	            root.setOrCreateProperty("msgid", "String", msgID);
	            context.setRootBlock(root,out.getPrimaryContent(true));
			}
		} catch (WebObjectsException woe) {
			throw new TaskException(woe);
		}
	}
}
