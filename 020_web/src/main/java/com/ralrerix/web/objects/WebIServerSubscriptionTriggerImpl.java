/*
 * Schedule trigger for subscriptions that never reports send-now and uses its ID as its string
 * key. It lists the subscriptions bound to it by setting itself as the trigger on a subscriptions
 * filter and delegating the query to the content helper.
 */
package com.ralrerix.web.objects;

class WebIServerSubscriptionTriggerImpl extends WebScheduleTriggerImpl implements WebIServerSubscriptionTrigger {

    WebIServerSubscriptionTriggerImpl(WebObjectsFactory factory) {
        super(factory);
    }

    WebIServerSubscriptionTriggerImpl(WebObjectsFactory factory, String id) {
        super(factory, id);
    }

    public boolean isSendNow() {
        return false;
    }

    public String getStringKey() {
        return getID();
    }

    public WebSessionInfo getSessionInfo() {
        return factory.getIServerSession();
    }

    public SimpleList getSubscriptions(int displayMode) throws WebObjectsException {
        // Zero rows to skip and zero rows are passed through unchanged; what a zero row count
        // means is decided by the helper.
        return getSubscriptions(displayMode, 0, 0);
    }

    public SimpleList getSubscriptions(int displayMode, int rowsToSkip, int numOfRows) throws WebObjectsException {
        return getSubscriptions(new WebSubscriptionsFilterImpl(displayMode), rowsToSkip, numOfRows);
    }

    public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int rowsToSkip, int numOfRows)
    throws WebObjectsException {

        // A null filter is replaced by a fresh default one. A non-null filter must be the package
        // implementation or the cast fails, and it is modified in place, so the caller's filter
        // object changes.
        WebSubscriptionsFilterImpl filterImpl =
            (filter == null) ? (new WebSubscriptionsFilterImpl()) : (WebSubscriptionsFilterImpl)filter;
        // Internal state is cleared first and this trigger is set afterwards, so the trigger set
        // here is the one in effect when the query runs.
        filterImpl.clearInternal();
        filterImpl.setTrigger(this);

        return WebIServerSubscriptionContentHelper.getSubscriptions(factory, filterImpl, rowsToSkip, numOfRows);
    }

    public boolean getSubscriptionTriggerExpired() {
        return getScheduleTriggerExpired();
    }
}
