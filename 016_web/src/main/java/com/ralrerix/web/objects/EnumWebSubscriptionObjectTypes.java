package com.ralrerix.web.objects;

/**
 * The object types of the subscription objects: the components a subscriptions source hands
 * out (subscriptions, schedules, contacts, addresses and devices) are typed with these
 * values.
 */
interface EnumWebSubscriptionObjectTypes {
}
