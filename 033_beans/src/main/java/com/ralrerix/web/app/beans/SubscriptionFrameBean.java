/*
 * Prompts container frame that also exposes its subscription bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.SubscriptionBean;

public abstract interface SubscriptionFrameBean
  extends PromptsContainerFrameBean
{
  public abstract SubscriptionBean getSubscriptionBean();
}
