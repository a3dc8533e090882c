package com.ralrerix.web.objects;

/**
 * Subscriptions source that creates new subscriptions for report and document instances.
 */
interface CommonSubscriptionsSource {

  /**
   * Returns a new subscription with the given delivery mode whose content is the report.
   */
  WebSubscription getNewSubscription(WebReportInstance report, int deliveryMode)
    throws WebObjectsException;

  /**
   * Returns a new subscription with the given delivery mode whose content is the document.
   */
  WebSubscription getNewSubscription(CommonDocumentInstanceImpl document, int deliveryMode)
    throws WebObjectsException;
}
