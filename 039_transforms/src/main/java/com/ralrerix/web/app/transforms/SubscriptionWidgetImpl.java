package com.ralrerix.web.app.transforms;

abstract class SubscriptionWidgetImpl extends AbstractSubscriptionWidget implements SubscriptionWidget {
}
