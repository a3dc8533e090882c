/*
 * Base exception for failed tasks, carrying a status code, an optional task error code, a generic
 * message meant for display and optional audit data. Subclasses set the status code and generic
 * message in their constructors. When no error code was set, getTaskErrorCode falls back to the
 * first LocalizableException in the cause chain.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.LocalizableException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.audit.AuditEvent;

public class TaskException extends Exception
{
    private static final long serialVersionUID = 1013087620016500481L;
    
    /**
     * Stays 0 unless a constructor or caller sets it.
     */
    private int statusCode;
    
    /**
     * Null means not yet known; getTaskErrorCode may then fill it from a cause.
     */
    private Integer taskErrorCode = null;
    
    private String genericMessage = null;
    
    private AuditEvent auditInfo = null;
    
    public TaskException(String msg)
    {
        super(msg);
    }

    public TaskException(Throwable cause)
    {
        super(cause);
    }

    public TaskException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
    
    /**
     * 
     * @param msg Non i18n error message
     * @param auditData {@link AuditEvent}
     */
    public TaskException(String msg, AuditEvent auditData)
    {
        super(msg);
        this.auditInfo = auditData;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
    
    /**
     * <p/>
     * Returns the task error code; if none was set, it is taken from the first localizable cause.
     *
     * @return code int
     */
    public Integer getTaskErrorCode()
    {
        // A code found in the chain is cached in the field, so later calls skip the walk. If
        // nothing is found the field stays null and each call walks the chain again.
        if(this.taskErrorCode == null)
        {
            int safetyCheckCount = 0;
            Throwable thr = getCause();
            while(thr != null)
            {
                if(thr instanceof LocalizableException)
                {
                    taskErrorCode = ((LocalizableException)thr).getErrorCode();
                    break;
                }
                
                //Safety check for cases where Exceptions reference each other
                if(safetyCheckCount == 1000)
                {
                    String msg = "Reached 1000 causes. Possible Exception cause loop";
                    Log.logger.logp(Level.SEVERE, this.getClass().getName(), "getTaskErrorCode", msg, new Exception(msg));
                    break;
                }
                
                thr = thr.getCause();
                safetyCheckCount += 1;
            }
        }
        return taskErrorCode;
    }

    public void setTaskErrorCode(int taskErrorCode)
    {
        this.taskErrorCode = taskErrorCode;
    }

    public String getGenericMessage()
    {
        return genericMessage;
    }
    
    public void setGenericMessage(String genericMessage)
    {
        this.genericMessage = genericMessage;
    }
    
    public AuditEvent getAuditInfo()
    {
        return this.auditInfo;
    }
    
    public void setAuditInfo(AuditEvent auditInfo)
    {
        this.auditInfo = auditInfo;
    }

}
