package com.ralrerix.web.beans;

class SubscriptionEventHelper {
}
