/*
 * Turns the file-subscription editor into an FTP-subscription editor. It lazily creates and caches
 * its own SubscriptionFTPWidget, and on first use looks up and caches its update-properties event
 * (256023) and add event (256024). It shows an error from two descriptors and offers delivery
 * notification based on one feature only.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;

public class SubscriptionEditFTPTransform extends SubscriptionEditFileTransform {

  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditFTPTransform";
  /**
   * Created lazily by getSubscriptionFTPWidget and reused after that.
   */
  private SubscriptionFTPWidget _widget;

  @Override
  protected WebEvent getUpdatePropertiesEvent() {
    // While there is no subscription bean this returns null and the lookup is retried on the next
    // call; once found, the event is reused.
    if (_updatePropertiesEvent == null && getSubscriptionBean() != null) {
      _updatePropertiesEvent = getSubscriptionBean().getWebEvent(256023);
    }
    return _updatePropertiesEvent;
  }

  /**
   * This method is called when there is an error during processing of the
   * request. In this transform, by default it displays an error message.
   *
   * @param output
   *            the output where the result of the transformation will be
   *            written to.
   */
  @Override
  public void transformForRequestInError(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformForRequestInError",
              new Object[] { output });
    }
    // Descriptors 11735 and 456 supply the message and title texts.
    displayError(output, CLASS_NAME, "transformForRequestInError", null,
            (getDescriptor(11735)), getDescriptor(456), true);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
    }
  }

  @Override
  void setupDeliverySpecificWidgetProperties(DefaultSubscriptionWidget widget, WebEvent addEvent) throws WebBeanException {
    SubscriptionFTPWidget ftpWidget = (SubscriptionFTPWidget)widget;
    // Unlike the cache variant, no dataset-cache properties are set here.
    setupSubscriptionWidgetProperties(ftpWidget, addEvent);
    setupWidgetNotificationProperties(ftpWidget, addEvent);
  }

  @Override
  void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent addEvent) {
    // Only the subscription-notification feature is checked.
    fileWidget.setIsDeliveryNotificationAvailable(
            getSubscriptionBean().isFeatureAvailable("subscription-notification"));
  }

  public SubscriptionFTPWidget getSubscriptionFTPWidget() {
    if (_widget == null) {
      BeanContext context = getSubscriptionBean().getBeanContext();
      // If the context is not an AppContext, the widget stays null and creation is tried again on
      // the next call.
      if (context != null && context instanceof AppContext) {
        _widget = new SubscriptionFTPWidgetImpl();
        _widget.setAppContext((AppContext) context);
      }
    }
    return _widget;
  }

  @Override
  DefaultSubscriptionWidget getWidget() {
    return getSubscriptionFTPWidget();
  }

  @Override
  public String getDescription() {
    return "This presents a form to create or edit a Narrowcast " +
            "FTP Subscription.";
  }

  @Override
  public WebEvent getAddEvent() {
    // Cached the same way as the update-properties event: null while there is no subscription
    // bean, then reused once found.
    if (_addEvent == null && getSubscriptionBean() != null) {
      _addEvent = getSubscriptionBean().getWebEvent(256024);
    }
    return _addEvent;
  }
}
