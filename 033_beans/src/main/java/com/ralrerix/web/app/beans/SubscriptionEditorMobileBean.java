/*
 * Mobile subscription type with code 6: it accepts only mobile-enabled statements and allows
 * creation when the editor has the "use-mobile" feature.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebContentStatement;

/**
 * Encapsulates Mobile subscription data collection and validation.
 */
class SubscriptionEditorMobileBean extends SubscriptionEditorDefaultBean
{
  int getTypeCode()
  {
    return 6;
  }
  
  boolean isStatementValid(WebContentStatement statement)
  {
    return statement.isMobileEnabled();
  }

  protected boolean isCreationPriviliegeGranted(SubscriptionEditorBean subscriptionEditorBean) {
    return subscriptionEditorBean.isFeatureAvailable("use-mobile");
  }
}
