/*
 * Adds an int include type, readable and settable, to a subscription recipient.
 */
package com.ralrerix.web.objects;

public interface WebSubscriptionRecipientEmail extends WebSubscriptionRecipient {

    public int getIncludeType();

    public void setIncludeType(int includeType);
}
