package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskInternalException;

/**
 * Subclasses decide where the serialized state is read from and how instances are built for a
 * message.
 */
abstract class AbstractMobileResultsTask extends BeanTask {

    /**
     * <code>hasMobileState</code> returns whether the request carries a serialized state.
     */
    protected boolean hasMobileState(RequestKeys requestKeys) {
        // A null or empty state value counts as no state.
        String stateValue = getStateValue(requestKeys);
        if (StringUtils.isNotEmpty(stateValue)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <code>getStateValue</code> returns the state value of the serialized state if any.
     */
    abstract String getStateValue(RequestKeys requestKeys);

    /**
     * <code>duplicateMessageAndWaitForResult</code> duplicates the message if needed and
     * retrieves the final result set instance, retrying once on a stale instance.
     * 
     * @return the result set instance.
     * @throws WebObjectsException
     * @throws TaskInternalException
     */
    protected WebResultSetInstance duplicateMessageAndWaitForResult(String messageID, int instanceID, WebObjectsFactory factory, RequestKeys requestKeys) throws WebObjectsException, TaskInternalException {
        boolean tryDupMsg = true;
        WebResultSetInstance resultInstance = null;
        // Allows at most two attempts in total.
        int tryCount = 2;
        while (tryDupMsg && tryCount > 0) {
            try {
                WebResultSetInstance initInstance = getInitialInstance(messageID, instanceID, factory);
                //The second instance needs to run always. This is because the result flags in the live connect
                // could be set to flatten or merge. Also its non trivial to figure out the resultflags if it
                // was a livecounnect. Thats why we just rerun it now.
                AnswerPromptsTask.setMinimalResultFlag(initInstance);

                // need to wait from report
                initInstance.setMaxWait(-1);
                initInstance.pollStatus();

                String newMessageID = null;
                // Only messages saved in the inbox are duplicated; any other message keeps its
                // original ID.
                if (isContainingInboxMessage(initInstance)) {
                    // we need to dupilicate the message only inbox messages can be resued.
                    newMessageID = factory.getInboxSource().duplicateMessage(messageID, 0);
                } else {
                    newMessageID = messageID;
                }
                // at this point we can't depend on the MessageID and the state having consitant information. There
                // for the instance has to be recreated.
                resultInstance = getNewInstanceForDuplicatedMessage(newMessageID, instanceID, factory, requestKeys);
                // lets force a poolstatus to make sure that were ok, so that we get to the catch block with an error if there is one
                resultInstance.pollStatus();
                // we are finally done since we successfully created a result instance.
                tryDupMsg = false;
            } catch (WebObjectsException e) {
                // Every WebObjectsException uses up an attempt. Only the three listed codes are
                // retried; any other code is rethrown at once.
                tryCount--;
                // these error codes indicate a stale instance, which is retried
                int m = e.getErrorCode();
                if (m == -2147468971 || m == -2147206852 || m == -2147467398) {
                    // A second failure with a retried code becomes a TaskInternalException with a
                    // localized message.
                    if (tryCount == 0) {
                        String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147204990);
                        throw new TaskInternalException(-2147204990, message);
                    }
                } else {
                    throw e;
                }
            }
        }
        // The loop ends normally only after an attempt succeeds, so this is the instance built in
        // that attempt.
        return resultInstance;
    }
    
    /**
     * Only report and document instances are supported. Any other type throws
     * IllegalArgumentException, which the retry loop does not catch.
     */
    private boolean isContainingInboxMessage(WebResultSetInstance initInstance) throws WebObjectsException {
        if (initInstance instanceof WebReportInstance) {
            return ((WebReportInstance) initInstance).getMessage().isSavedInInbox();
        } else if (initInstance instanceof RWInstance) {
            return ((RWInstance) initInstance).getMessage().isSavedInInbox();
        } else
            throw new IllegalArgumentException("Not supported WebResultSetInstance type for RalreRix Mobile.");
    }

    protected abstract WebResultSetInstance getInitialInstance(String messageID, int instanceID, WebObjectsFactory factory) throws WebObjectsException;

    protected abstract WebResultSetInstance getNewInstanceForDuplicatedMessage(String dupMessageID, int instanceID, WebObjectsFactory factory, RequestKeys requestKeys) throws WebObjectsException;

}
