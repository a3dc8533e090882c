package com.ralrerix.utils.subscription;

/**
 * Marks the subscription objects that are read from and written to the subscription XML.
 */
public interface SubscriptionParserTags
{
}
