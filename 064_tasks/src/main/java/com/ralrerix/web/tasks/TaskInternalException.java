package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.audit.AuditEvent;

/**
 * <p>
 * This exception represents some unrecoverable situation while attempting to perform a request. Basically messages such as something is wrong on the server, try again later situation.
 */
public class TaskInternalException extends TaskException implements TaskStatusCodes
{

    private static final long serialVersionUID = 5813356028204424945L;

    /**
     * Generic display message for this exception.
     */
    private static final String GENERIC_MESSAGE = "Something is wrong on the web server. Please try it again later.";

    /**
     * Status is always 500, while the task error code comes from the caller.
     */
    public TaskInternalException(int errorCode, String msg)
    {
        super(msg);
        setStatusCode(TASK_INTERNAL_ERROR);
        setTaskErrorCode(errorCode);
        setGenericMessage(GENERIC_MESSAGE);
    }
    
    /**
     * 
     * @param errorCode Error code
     * @param msg Non i'18n message
     * @param auditInfo {@link AuditEvent}
     */
    public TaskInternalException(int errorCode, String msg, AuditEvent auditInfo)
    {
        // Delegates so that the status, code and generic message stay the same as the two-argument
        // form.
        this(errorCode,msg);
        setAuditInfo(auditInfo);
    }

    public TaskInternalException(MSTRCheckedException e)
    {
        // Copies the error code of the checked exception, so getTaskErrorCode does not need to
        // search the causes.
        super(e.getMessage(), e);
        setStatusCode(TASK_INTERNAL_ERROR);
        setTaskErrorCode(e.getErrorCode());
        setGenericMessage(GENERIC_MESSAGE);
    }
    
    public TaskInternalException(int errorCode, String msg, MSTRCheckedException e)
    {
        // An explicit code overrides the code carried by the wrapped exception.
        super(msg, e);
        setStatusCode(TASK_INTERNAL_ERROR);
        setTaskErrorCode(errorCode);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
