/*
 * Turns an integer delivery-mode code into the matching delivery-mode properties object. The
 * string overload reads the first token of a saved flat state as that code, builds the object,
 * then hands it the whole string to restore. Every implementation in this document writes its mode
 * code as the first token and skips it on restore, which makes this round trip work. A second
 * method builds the IServer variants and accepts a wider set of codes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

class WebSubscriptionDeliveryModePropertiesFactory
{
  /**
   * Example: a print state that begins with 4 builds a
   * WebSubscriptionDeliveryModePrintPropertiesImpl, which then reads its own fields from the same
   * string.
   */
  static WebSubscriptionDeliveryModeProperties create(String stateString)
  {
    WebSubscriptionDeliveryModeProperties props = create(new FlatStateTokenizer(stateString).nextInt());
    props.restoreState(stateString);
    return props;
  }
  
  /**
   * Only codes 1, 2 and 4 are accepted; any other code, including 0 or a combined value, throws
   * MSTRUncheckedException rather than returning null.
   */
  static WebSubscriptionDeliveryModeProperties create(int subscriptionDeliveryMode)
  {
    WebSubscriptionDeliveryModeProperties properties;
    switch (subscriptionDeliveryMode)
    {
    case 1: 
      properties = new WebSubscriptionDeliveryModeEmailPropertiesImpl();
      break;
    case 2: 
      properties = new WebSubscriptionDeliveryModeFilePropertiesImpl();
      break;
    case 4: 
      properties = new WebSubscriptionDeliveryModePrintPropertiesImpl();
      break;
    default: 
      throw new MSTRUncheckedException("Unsupported delivery mode: " + subscriptionDeliveryMode);
    }
    return properties;
  }
  
  /**
   * Accepts the same three codes as create plus 16, 64, 128 and 4096, each mapped to its IServer
   * class; any other code throws.
   */
  static WebSubscriptionDeliveryModeProperties createIServerImplementation(int subscriptionDeliveryMode)
  {
    WebSubscriptionDeliveryModeProperties properties;
    switch (subscriptionDeliveryMode)
    {
    case 1: 
      properties = new WebIServerSubscriptionDeliveryModeEmailPropertiesImpl();
      break;
    case 2: 
      properties = new WebIServerSubscriptionDeliveryModeFilePropertiesImpl();
      break;
    case 4: 
      properties = new WebIServerSubscriptionDeliveryModePrintPropertiesImpl();
      break;
    case 16: 
      properties = new WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl();
      break;
    case 64: 
      properties = new WebIServerSubscriptionDeliveryModeCachePropertiesImpl();
      break;
    case 128: 
      properties = new WebIServerSubscriptionDeliveryModeMobilePropertiesImpl();
      break;
    case 4096: 
      properties = new WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl();
      break;
    default: 
      throw new MSTRUncheckedException("Unsupported delivery mode: " + subscriptionDeliveryMode);
    }
    return properties;
  }
}
