/*
 * Turns the file-subscription editor into a cache-subscription editor by overriding its hooks. It
 * supplies its own update and add event IDs, a cache widget implementation and an error message.
 * Delivery notification needs three features together, and the OK button appears only when at
 * least one trigger is available.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;

/**
 * The Class SubscriptionEditCacheTransform is responsible for rendering a page
 * to edit a subscription to cache.
 */

public class SubscriptionEditCacheTransform extends SubscriptionEditFileTransform {

  final private static String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditCacheTransform";


  @Override
  protected void displayError(MarkupOutput output) {
    // The same fixed message and title are shown for any request error.
    displayError(output, CLASS_NAME,
                           "transformForRequestInError",
                           null,
                           "Subscriptions to cache is currently unavailable",
                           "Subscriptions to caches are unavailable",
                           true);
  }

  @Override
  protected int getUpdatePropertiesEventId() {
    return 256091;
  }

  @Override
  protected int getAddEventId() {
    return 256092;
  }

  @Override
  void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent addEvent) {
    // Notification is offered only when all three feature checks pass.
    fileWidget.setIsDeliveryNotificationAvailable(
            getSubscriptionBean().isFeatureAvailable("subscription-notification") &&
                    isFeatureAvailable("cache-subscription-notification") &&
                    isFeatureAvailable("use-distribution-services"));
  }

  @Override
    protected boolean shouldRenderOkButton() {
        boolean shouldRenderOkButton = true;
        SimpleList triggers = getAvailableTriggers();

        // A null or empty trigger list hides the OK button.
        if (triggers == null || triggers.size() == 0) {
            shouldRenderOkButton = false;
        }

        return shouldRenderOkButton;
    }

    @Override
  void setupDeliverySpecificWidgetProperties(DefaultSubscriptionWidget widget,
                                             WebEvent addEvent) throws WebBeanException {
    // The steps run in order: common properties, the dataset-cache feature flag, reuse-cache
    // availability, notification, then the bulk-export flag.
    SubscriptionFileWidget cacheWidget = (SubscriptionFileWidget)widget;
    setupSubscriptionWidgetProperties(cacheWidget, addEvent);
    setUseDatasetCacheProperty(cacheWidget);
    // With no subscription this is false; otherwise it follows the subscription's reuse setting.
    cacheWidget.setDatasetCacheAailable(_subscriptionBean.getSubscription() != null && _subscriptionBean.getSubscription().isReuseDataSetCache());
    setupWidgetNotificationProperties(cacheWidget, addEvent);

    // Bulk export is flagged only when the view mode is 6.
    cacheWidget.setIsBulkExport(getViewMode() == 6);
  }

  void setUseDatasetCacheProperty(SubscriptionWidget widget) throws WebBeanException
  {
    // Reads the feature from the subscription bean, not from the transform.
    widget.setUseDatasetCache(_subscriptionBean.isFeatureAvailable("use-dataset-cache"));
  }

  @Override
  SubscriptionFileWidgetImpl getWidgetImpl() {
    // A new implementation object is returned on each call.
    return new SubscriptionCacheWidgetImpl();
  }
}
