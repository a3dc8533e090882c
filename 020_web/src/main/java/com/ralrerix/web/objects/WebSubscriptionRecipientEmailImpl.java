/*
 * An email recipient with an include-type value that starts at 1. The package-private setter also
 * marks the value as set, while the public setter changes it without marking it, so
 * hasIncludeTypeBeenSet reflects only internal assignments.
 */
package com.ralrerix.web.objects;

class WebSubscriptionRecipientEmailImpl
  extends WebSubscriptionRecipientImpl
  implements WebSubscriptionRecipientEmail
{
  private int includeType = 1;
  private boolean isIncludeTypeSet = false;
  
  WebSubscriptionRecipientEmailImpl(WebObjectsFactory webFactory)
  {
    super(webFactory);
  }
  
  public int getIncludeType()
  {
    return includeType;
  }
  
  public void setIncludeType(int includeType)
  {
    this.includeType = includeType;
  }
  
  void setIncludeTypeInternally(int includeType)
  {
    this.includeType = includeType;
    isIncludeTypeSet = true;
  }
  
  boolean hasIncludeTypeBeenSet()
  {
    return isIncludeTypeSet;
  }
}
