/*
 * Looks up a single subscription by ID and returns it in a list holding at most one entry. With
 * resolveSubscription false, the ID is fetched directly from the subscriptions source. With it
 * true, the current user's subscriptions of kind 128 are scanned. A match is found either by the
 * subscription's own ID or, for subscriptions not of type 3, by the subscription ID of their
 * default-contact recipient.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;

public class GetMobileSubscriptionTask extends AbstractGetMobileSubscriptionsTask {
    private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
    private final TaskParameterMetadata subscriptionIDTaskParam;
    private static final String PARAM_NAME_RESOLVE_SUBSCRIPTION = "resolveSubscription";
    private final TaskParameterMetadata resolveSubscriptionTaskParam;

    public GetMobileSubscriptionTask() {
        super("This task is used to get one mobile-enabled subscription on a project.");
        this.addSessionStateParam(false, (String) null);
        this.subscriptionIDTaskParam = this.addParameterMetadata(PARAM_NAME_SUBSCRIPTION_ID,
                "The ID of the subscription to collect result.", true, (String) null);
        // Defaults to false, which selects the direct lookup in the else branch.
        this.resolveSubscriptionTaskParam = this.addParameterMetadata(PARAM_NAME_RESOLVE_SUBSCRIPTION,
                "Indicates whether or not we should determine the subscription\'s type.", false, Boolean.valueOf(false));
    }

    public SimpleList getSubscriptions(WebIServerSession serverSession, RequestKeys requestKeys)
            throws WebObjectsException, TaskRequestMalformedException {
        String subscriptionID = this.subscriptionIDTaskParam.getValue(requestKeys);
        WebSubscriptionsSource wsrc = serverSession.getFactory().getSubscriptionsSource();
        SimpleListObj res = new SimpleListObj();
        // Used only to index recipients; it is reset for each subscription and carries nothing
        // between them.
        int recipientIndex;

        if (this.resolveSubscriptionTaskParam.getBooleanValue(requestKeys)) {
            SimpleList userSubscriptions = serverSession.getFactory().getObjectSource().getUserServicesSource()
                    .getContactsSource().getContact(serverSession.getUserInfo().getID())
                    .getSubscriptions(128);
            int n = userSubscriptions.size();
            boolean foundIt = false;
            // The !foundIt test ends the scan at the first match, so res never receives more than
            // one subscription.
            for (int idx = 0; idx < n && !foundIt; ++idx) {
                WebSubscription s = (WebSubscription) userSubscriptions.item(idx);
                if (s.getID().equals(subscriptionID)) {
                    foundIt = true;
                    res.add(s);
                } else if (s.getSubscriptionType() != 3) {
                    WebSubscriptionRecipientList recipients = s.getRecipients();
                    for (recipientIndex = 0; recipientIndex < recipients.size(); ++recipientIndex) {
                        WebSubscriptionRecipient r = recipients.get(recipientIndex);
                        // Only the first default-contact recipient is examined: the break runs
                        // whether or not its subscription ID matched.
                        if (r.isUserDefaultContact()) {
                            if (r.getSubscriptionID().equals(subscriptionID)) {
                                foundIt = true;
                                res.add(s);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            try {
                // Any WebObjectsException from this lookup leaves res empty instead of failing the
                // task.
                WebSubscription s = (WebSubscription) wsrc.getObject(subscriptionID, 1018, true);
                res.add(s);
            } catch (WebObjectsException e) {
                // empty result is ok
            }
        }

        // May be empty in either mode when no match was found.
        return res;
    }
}
