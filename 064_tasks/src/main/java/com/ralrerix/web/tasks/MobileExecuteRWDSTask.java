/*
 * Starts a report services document execution through an existing subscription and writes an XML
 * reply with the execution's message ID and status. processRequest checks the required
 * subscriptionID and gets the session. It then calls the private getRWInstance, which loads the
 * subscription by ID. That subscription is handed, with the factory's document source, to the
 * inherited getRWInstance overload. The inherited forceExecute parameter is passed through
 * unchanged, and the reply text comes from the inherited getResponseXML.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.rw.RWInstance;

public class MobileExecuteRWDSTask extends AbstractMobileRWExecuteTask {

    private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
    private final TaskParameterMetadata subscriptionIDTaskParam = addParameterMetadata(
            PARAM_NAME_SUBSCRIPTION_ID,
            "The ID of the subscription to execute.",
            true,
            null);

    public MobileExecuteRWDSTask() {
        super("This task initiates a report services document execution and returns a message ID and status.");
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys keys = context.getRequestKeys();

        checkForRequiredParameters(keys);

        String subscriptionID = subscriptionIDTaskParam.getValue(keys);
        // Only the value "1" turns forceExecute on; an absent or any other value leaves it false.
        boolean forceExecute = "1".equalsIgnoreCase(forceExecuteParam.getValue(keys));

        // An empty subscriptionID is rejected with a malformed-request error before any session
        // work is done.
        if (subscriptionID.equals("")) {
            throw new TaskRequestMalformedException(
                    "The 'subscriptionID' parameter is empty.");
        }

        try {
            WebIServerSession session =
                    context.getWebIServerSession(
                            "sessionState", null);
            if (session == null)
                throw new TaskRequestMalformedException(
                        "Unable to obtain I-Server session.");
            RWInstance rwInst = getRWInstance(subscriptionID, session.getFactory(), forceExecute);
            // -1 goes in the state ID slot, while the report tasks pass the instance's own state
            // ID.
            String strXML = getResponseXML(rwInst.getMessageID(), -1, rwInst.getStatus());
            output.getPrimaryContent(true).append(strXML);
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }
    }

    /**
     * Loads the subscription with type 1018 and the flag true as given, then casts it to
     * WebSubscription. A lookup failure surfaces as WebObjectsException, which processRequest
     * wraps as TaskInternalException.
     */
    private RWInstance getRWInstance(String subscriptionID, WebObjectsFactory factory, boolean forceExecute) throws WebObjectsException, TaskException {
        RWInstance rwInst =
                getRWInstance(factory, forceExecute, factory.getRWSource(),
                        (WebSubscription) factory.getSubscriptionsSource().getObject(
                                subscriptionID, 1018, true
                        )
                );
        return rwInst;
    }

}
