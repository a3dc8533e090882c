/*
 * Configuration element for the "gc" node, which groups two registered children: the "mk" map key
 * and the "channel" node. Each getter looks up its child by the same node-name constant used to
 * register it, then casts to the registered class.
 */
package com.ralrerix.web.config.google;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class GoogleConfigurationInfo extends AbstractConfigurationElement
{
  public GoogleConfigurationInfo() 
  {
    setNodeName(NODE_GOOGLECONFIGURATION);
    registerElement(GoogleMapKeyInfo.NODE_GOOGLEMAPKEY, GoogleMapKeyInfo.class);
    registerElement(GoogleChannel.NODE_GOOGLECHANNEL, GoogleChannel.class);
  }

  protected String getKeyAttribute()
  {
    return null;
  }

  public static final String NODE_GOOGLECONFIGURATION = "gc";

  
  public GoogleMapKeyInfo getGoogleMapKey()
  {
    return (GoogleMapKeyInfo)getElement(GoogleMapKeyInfo.NODE_GOOGLEMAPKEY);
  }
  
  public GoogleChannel getGoogleChannel()
  {
    return (GoogleChannel)getElement(GoogleChannel.NODE_GOOGLECHANNEL);
  }
}
