/*
 * Fetches a QR code for the active session from the identity service and writes it into the
 * primary markup output. The session helper is filled from the request keys, the QR request runs,
 * and the helper's session state is saved under the container session attribute "usherSession",
 * which UsherAuthenticationTask later reads to poll the scan status. The output is either the raw
 * token or a JSON object holding the image and, when requested, badge information. Errors are
 * turned into a localized generic message with a task error code.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.UsherGetBadgeInfoRequest;
import com.ralrerix.web.app.utils.usher.UsherQRCodeRequest;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Fetches the Usher QR code for the current Usher session, optionally together
 * with the badge information.
 */
public class UsherQRCodeTask extends AbstractAppTask
								implements EnumUsherRequest
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UsherQRCodeTask";

	public static final String PARAM_NAME_BADGE_INFO = "bi";
	
	/**
	 * Optional parameter that defaults to true, so badge information is included unless the
	 * request turns it off.
	 */
	private TaskParameterMetadata taskParamBadgeInfo = addParameterMetadata(PARAM_NAME_BADGE_INFO, "Whether to include badge information", false, true);

	public UsherQRCodeTask ()
	{
		super ("fetches Usher QR Code");
	}

	@Override
	public void processRequest (TaskRequestContext requestContext, TaskOutput output) throws TaskException
	{
		Messages messages = null;
		AppContext appContext = ((AppTaskRequestContext) requestContext).getAppContext();
		try
		{
			RequestKeys rk = requestContext.getRequestKeys();
			WebIServerSession wis = appContext.getAppSessionManager().getActiveSession();
			// Must run before the request objects are built, because they read the session from
			// this helper.
			wis.getUsherSessionHelper().populate(rk);
			UsherQRCodeRequest qrCodeRequest = new UsherQRCodeRequest(rk, wis.getUsherSessionHelper());
			qrCodeRequest.executeStringContentType();
			String ctForQR = qrCodeRequest.getContentType();

	        // set the session attribute since the ID Service provides us a session
	        requestContext.getContainerServices().setSessionAttribute("usherSession", wis.getUsherSessionHelper().getUsherSessionState());
	        
			// the result is either the raw QR code token content or a JSON string with the image
			MarkupOutput markup = output.getPrimaryContent(true);
			
			// The output's content type is replaced only when the service reported one.
			if (StringUtils.isNotEmpty(ctForQR))
				markup.setContentType(ctForQR);

			// The request keys decide whether the raw token is wanted; in that mode the result is
			// appended as-is, with no empty check.
			if(UsherQRCodeRequest.requestQRCodeToken(rk))
			{
				markup.append(qrCodeRequest.getResult());
			}
			else
			{
				String qrCodeString = qrCodeRequest.getResult();
				// An empty image raises -2000006, which the catch below rethrows unchanged.
				if(StringUtils.isEmpty(qrCodeString))
				{
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "image is empty");
					throw new TaskInternalException(-2000006, 
							getDescriptor(appContext.getMessages(), 226));
				}
								
				JsonGenerator generator = new JsonGenerator();
				if(StringUtils.isNotEmpty(qrCodeString))
				{
					generator.setProperty("img", qrCodeString);
				}		
				// Badge data is added as a raw JSON object property and is skipped when the
				// service returns nothing.
				if (taskParamBadgeInfo.getBooleanValue(rk)) {
					UsherGetBadgeInfoRequest badgeRequest = new UsherGetBadgeInfoRequest(rk, wis.getUsherSessionHelper());
					badgeRequest.executeStringContentType();
					String badgeInfo = badgeRequest.getResult();
					if (StringUtils.isNotEmpty(badgeInfo))
						generator.setJSObjectProperty("badgeInfo", badgeInfo);
				}
				StringBuilder sb = new StringBuilder();
				generator.serializeInto(sb);
				markup.append(sb.toString());
			}
		} 
		catch (TaskException e)
		{
			messages = appContext.getMessages();
			String msg = getDescriptor(messages, 640)+" " + getDescriptor(messages, 751);

			Integer taskCode = e.getTaskErrorCode();
			// A missing code is treated as -2000005.
			if (taskCode == null)
				taskCode = -2000005;
			TaskException toThrow = e;
			// -2000007 keeps its code but gets the generic message, -2000006 passes through as is,
			// and every other code, for example -2000009, becomes -2000005.
			switch (taskCode)
			{
				case -2000007:
					toThrow = new TaskInternalException(e.getTaskErrorCode(), msg);
					break;
				case -2000006:
					break;
				default:
					toThrow = new TaskInternalException(-2000005, msg);
				}
			if (Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getMessage(), e); 

			}
			throw toThrow;
		}
		catch (Exception e)
		{
			messages = appContext.getMessages();
			String msg = getDescriptor(messages, 640)+" " + getDescriptor(messages, 751);
			if (Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", e.getMessage(), e); 

			}
			// Any non-task failure is logged with its original message and replaced by -2000005
			// with the generic text.
			e = new TaskInternalException(-2000005, msg);
			throw (TaskInternalException) e;
		}
	}

	private String getDescriptor(Messages messages, int msgID)
	{
		// Builds the lookup key from a fixed prefix and the numeric id, such as the prefix
		// followed by 640.
		return messages.getString ("mstrWeb."+ msgID);
	}
}
