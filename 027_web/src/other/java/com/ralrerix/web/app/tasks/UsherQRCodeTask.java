/*
 * Requests a QR code from the Usher connector URL built from the configured base URL and its QR
 * parameter, writes the returned text or bytes into the primary markup output, and stores the
 * returned Usher session identifier as a web session attribute. A localized message is built first
 * and kept in a field so every failure path can reuse it. Any failure is logged with its stack
 * trace and rethrown as a TaskInternalException with code -2000006, -2000007 or -2000005.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.usher.AuthUtils;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.app.utils.usher.UsherQRCodeRequest;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class UsherQRCodeTask extends AbstractAppTask implements EnumUsherRequest
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UsherQRCodeTask";
    /**
     * Set at the start of each request from message codes 640 and 751 and read by the catch
     * blocks; if the failure happens before it is set, those blocks see the value from an earlier
     * call, or null on the first.
     */
    private String checkTheLogsMsg;

    public UsherQRCodeTask()
    {
        super("fetches Usher QR Code");
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
    {
        String methodName = "processRequest";
        try {
            // The session ID string later serves as the attribute name under which the Usher
            // identifier is stored.
            String isWebSessionConfigured = context.getContainerServices().getSessionID();
            Messages localeMessages = ((AppTaskRequestContext)context).getAppContext().getMessages();
            this.checkTheLogsMsg = (getDescriptor(localeMessages, 640) + " " + getDescriptor(localeMessages, 751));

            RequestKeys requestKeys = context.getRequestKeys();

            String url = UsherPropertiesBuilder.getBaseUsherConnectorURL() + UsherPropertiesBuilder.getUsherGetQRURLParam();
            UsherQRCodeRequest request = new UsherQRCodeRequest(url, requestKeys);
            request.executeStringContentType(true);

            String contentType = request.getContentType();
            byte[] resultArray = request.getResultArray();
            String result = request.getResult();
            MarkupOutput markupOutput = output.getPrimaryContent(true);

            String usherSessionIdentifier = request.getUsherSessionIdentifier();

            // A missing identifier always fails; the content check fails only when both the text
            // result and the byte array are empty, so either one alone is enough.
            if ((StringUtils.isEmpty(usherSessionIdentifier)) || ((StringUtils.isEmpty(result)) && (resultArray.length < 1))) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "either the qr code id was empty or the image itself was empty");
                // Thrown inside the try, so the TaskInternalException handler below rethrows it
                // with the same code and message.
                throw new TaskInternalException(-2000006, getDescriptor(localeMessages, 226));
            }

            if (Log.logger.isLoggable(Level.INFO))
            {
                Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "putting qrcode id into session");
            }
            context.getContainerServices().setSessionAttribute(isWebSessionConfigured, usherSessionIdentifier);
            if (StringUtils.isNotEmpty(contentType)) {
                markupOutput.setContentType(contentType);
            }
            // Text wins over bytes: if both are present, only the text is appended.
            if (StringUtils.isNotEmpty(result)) {
                markupOutput.append(result);
            } else if (resultArray.length > 0) {
                markupOutput.append(resultArray);
            }
        } catch (TaskInternalException e) {
            TaskInternalException ise = null;
            Integer usherErrorResponseCode = e.getTaskErrorCode();
            // For example, the -2000006 raised for an empty result keeps its localized message;
            // -2000007 keeps its code but gets the check-the-logs message; any other code becomes
            // -2000005.
            switch (usherErrorResponseCode.intValue())
            {
            case -2000006:
                ise = new TaskInternalException(usherErrorResponseCode.intValue(), e.getMessage());
                break;
            case -2000007:
                ise = new TaskInternalException(usherErrorResponseCode.intValue(), this.checkTheLogsMsg);
                break;
            default:
                ise = new TaskInternalException(-2000005, this.checkTheLogsMsg);
            }
    
            // The original exception's stack trace is logged before the replacement is thrown.
            String stacktrace = AuthUtils.getExceptionStackTraceAsString(e);
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, stacktrace);
            }
    
            throw ise;
        } catch (IllegalArgumentException e) {
            String stacktrace = AuthUtils.getExceptionStackTraceAsString(e);
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, stacktrace);
            }
            throw new TaskInternalException(-2000005, this.checkTheLogsMsg);
        } catch (IllegalStateException e) {
            String stacktrace = AuthUtils.getExceptionStackTraceAsString(e);
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, stacktrace);
            }
            throw new TaskInternalException(-2000005, this.checkTheLogsMsg);
        } catch (Exception e) {
            String stacktrace = AuthUtils.getExceptionStackTraceAsString(e);
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, stacktrace);
            }
            throw new TaskInternalException(-2000005, this.checkTheLogsMsg);
        }
    }

    /**
     * Builds the message key by prefixing the code, so 226 looks up "mstrWeb.226".
     */
    private String getDescriptor(Messages localeMessages, int code)
    {
        return localeMessages.getString("mstrWeb." + code);
    }
}
