/*
 * Fetches a QR code from the Usher service and writes it to the task's primary markup output,
 * either raw or wrapped in JSON. processRequest picks an IServer session, either the app's active
 * one or a new one aimed at the sn/sp server. It fills that session's Usher helper from the
 * request keys, runs UsherQRCodeRequest, and saves the helper's state in the container session
 * under 'usherSession'. Token-only requests get the result as is; others get JSON holding the
 * image or data, optional badge info and the device id. Failures are logged and rethrown as
 * TaskInternalException with a generic localized message, except code -2000006, which passes
 * through.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.UsherGetBadgeInfoRequest;
import com.ralrerix.web.app.utils.usher.UsherQRCodeRequest;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task to fetch QRCode from Usher service
 */
public class UsherQRCodeTask extends AbstractAppTask implements EnumUsherRequest {

	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UsherQRCodeTask";

	/**
	 * Its metadata defaults to true, so badge info is fetched unless the request turns it off.
	 */
	public static final String PARAM_NAME_BADGE_INFO = "bi";
	private static final String PARAM_NAME_SERVER_NAME = "sn";
	private static final String PARAM_NAME_SERVER_PORT = "sp";
	private static final String PARAM_NAME_DEVICE_ID = "deviceId";

	private TaskParameterMetadata taskParamBadgeInfo;
	private TaskParameterMetadata taskParamServerName;
	private TaskParameterMetadata taskParamServerPort;
	private TaskParameterMetadata taskParamDeviceId;

	/**
	 * Constructor
	 */
	public UsherQRCodeTask() {
		super("fetches Usher QR Code");

		// parameters
		this.taskParamBadgeInfo = addParameterMetadata(PARAM_NAME_BADGE_INFO,
				"Whether to include badge information", false, Boolean.valueOf(true));
		this.taskParamServerName = addParameterMetadata(PARAM_NAME_SERVER_NAME, "The server name parameter", false, null);
		this.taskParamServerPort = addParameterMetadata(PARAM_NAME_SERVER_PORT, "The server port parameter", false, null);
		this.taskParamDeviceId = addParameterMetadata(PARAM_NAME_DEVICE_ID, "The device id parameter", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext inContext, TaskOutput inOutput) throws TaskException {

		// The cast sits outside the try block, so a context of another type escapes as
		// ClassCastException rather than being mapped to -2000005.
		final AppTaskRequestContext appRequestContext = (AppTaskRequestContext) inContext;
		final AppContext appContext = appRequestContext.getAppContext();

		try {
			final RequestKeys requestKeys = inContext.getRequestKeys();

			String serverName = this.taskParamServerName.getValue(requestKeys);
			String strPort = this.taskParamServerPort.getValue(requestKeys);
			WebIServerSession iSession = null;

			// we can either use the active iserver session
			// or we can allocate a new iserver session based on the request
			if (StringUtils.isEmpty(serverName)) {
				// Use the existing ActiveSession from the AppSessionManager.
				iSession = appContext.getAppSessionManager().getActiveSession();
			} else {
				// allocate a new session
				iSession = WebObjectsFactory.getInstance().getIServerSession();
				iSession.setServerName(serverName);
				int port = 0;
				try {
					// A missing or non-numeric sp value, such as null or 'abc', makes parseInt
					// throw NumberFormatException, and the port falls back to 0.
					port = Integer.parseInt(strPort);
				} catch (NumberFormatException e) {
					port = 0;
				}
				iSession.setServerPort(port);
			}

			// populate the usherSessionHelper
			iSession.getUsherSessionHelper().populate(requestKeys);
			// The helper has to be populated first, because the QR request and the later badge
			// request both read it.
			UsherQRCodeRequest qrRequest = new UsherQRCodeRequest(requestKeys, iSession.getUsherSessionHelper(), appContext);
			qrRequest.executeStringContentType();
			String retStrType = qrRequest.getContentType();
			// save the usher session state for the current session
			inContext.getContainerServices().setSessionAttribute("usherSession", iSession.getUsherSessionHelper().getUsherSessionState());

			// Passing true to getPrimaryContent returns the primary content, and the cast assumes
			// it is MarkupOutput.
			MarkupOutput primaryOutput = (MarkupOutput) inOutput.getPrimaryContent(true);
			if (StringUtils.isNotEmpty(retStrType)) {
				primaryOutput.setContentType(retStrType);
			}

			// when only the qr token is requested, return it as is
			if (UsherQRCodeRequest.requestQRCodeToken(requestKeys)) {
				primaryOutput.append(qrRequest.getResult());
			} else {
				// otherwise return a json response
				//
				String imgData = qrRequest.getResult();
				// The -2000006 error thrown here is rethrown unchanged by the TaskException
				// handler below, so its specific message reaches the caller.
				if (StringUtils.isEmpty(imgData)) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "image is empty");
					// error code -2000006, message mstrWeb.226
					throw new TaskInternalException(-2000006, getDescriptor(
							appContext.getMessages(), 226));
				}
				JsonGenerator generator = new JsonGenerator();
				//
				// without a device id, return the 'code' field of the result as 'img'
				if (this.taskParamDeviceId.getValue(requestKeys) == null) {
					// Without deviceId the result is parsed as JSON and only its 'code' field is
					// returned, as 'img'; with deviceId the whole result string goes under 'data'.
					JSONObject imgInfo = new JSONObject(imgData.toString());
					imgData = imgInfo.getString("code");
					generator.setProperty("img", imgData);
				} else {
					generator.setProperty("data", imgData);
				}

				// Falls back to the default of true when the request has no bi value.
				boolean bi = this.taskParamBadgeInfo.getBooleanValue(requestKeys);
				if (bi) { // get the badge info
					UsherGetBadgeInfoRequest badgeInfoRequest = new UsherGetBadgeInfoRequest(requestKeys,
							iSession.getUsherSessionHelper());
					badgeInfoRequest.executeStringContentType();
					String badgeInfo = badgeInfoRequest.getResult();
					// append the json content into the stream
					if (StringUtils.isNotEmpty(badgeInfo)) {
						// The property is added only when the badge call returns content; an empty
						// result leaves badgeInfo out of the JSON.
						generator.setJSObjectProperty("badgeInfo", badgeInfo);
					}
				}

				generator.setProperty("device_id", iSession.getUsherSessionHelper().getUsherDevice());
				StringBuilder buffer = new StringBuilder();
				// The properties are serialized in the order they were set: img or data, then
				// badgeInfo, then device_id.
				generator.serializeInto(buffer);
				primaryOutput.append(buffer.toString());
			}

		} catch (TaskException e) {
			final Messages messages = appContext.getMessages();
			String defErrMsg = getDescriptor(messages, 640) + " "
					+ getDescriptor(messages, 751);
			TaskException retExp = null;
			// An exception without a code is treated as -2000005, which takes the default branch.
			Integer errCode = e.getTaskErrorCode();
			if (errCode == null) {
				errCode = -2000005;
			}

			// replace certain exceptions with a more generic exception
			switch (errCode) {
				// -2000007 keeps its code but gets the generic message, -2000006 is rethrown as
				// is, and every other code becomes -2000005.
				case -2000007:
					retExp = new TaskInternalException(errCode, defErrMsg);
					break;
				case -2000006:
					retExp = e;
					break;
				default:
					retExp = new TaskInternalException(-2000005, defErrMsg);
			}

			// The original exception is logged before the replacement is thrown, so its detail
			// survives only in the log.
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getMessage(), e);
			}

			throw retExp;

		} catch (Exception e) {
			// Any non-task failure, such as a JSON parse error, is logged and always reported as
			// -2000005 with the generic message.
			final Messages messages = appContext.getMessages();
			String defErrMsg = getDescriptor(messages, 640) + " "
					+ getDescriptor(messages, 751);

			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getMessage(), e);
			}
			throw new TaskInternalException(-2000005, defErrMsg);
		}
	}

	/**
	 * Looks up the localized string by key, so index 226 reads 'mstrWeb.226'.
	 */
	private String getDescriptor(Messages inMessages, int index) {
		return inMessages.getString("mstrWeb." + index);
	}

}
