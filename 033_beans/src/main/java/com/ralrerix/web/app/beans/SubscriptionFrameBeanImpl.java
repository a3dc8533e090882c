/*
 * Frame that finds its SubscriptionBean among its children, caches it and takes its prompts from
 * it; collecting data also initializes the prompts container when prompts are open.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;

class SubscriptionFrameBeanImpl
  extends AbstractPromptsContainerFrameBeanImpl
  implements SubscriptionFrameBean
{
  private SubscriptionBean _subscriptionBean;
  
  public SubscriptionBean getSubscriptionBean()
  {
    // Only a non-null result is cached, so a failed search is repeated on the next call.
    if (_subscriptionBean == null) {
      _subscriptionBean = ((SubscriptionBean)searchChildByClass(SubscriptionBean.class));
    }
    return _subscriptionBean;
  }
  
  public PromptsBean getPromptsBean()
  {
    // Throws NullPointerException when no SubscriptionBean child exists.
    return getSubscriptionBean().getPromptsBean();
  }
  
  public void collectData()
    throws WebBeanException
  {
    super.collectData();
    
    boolean hasPrompts = hasOpenPrompts();
    if (hasPrompts) {
      initializePromptsContainerBean();
    }
  }
}
