/*
 * Configuration element for one "webmap" node, keyed by its "id" attribute. It holds string
 * attributes for id and app and boolean attributes for default and isPublic, and each accessor
 * delegates to the base class's typed attribute getter or setter under the constant names below.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class ESRIWebMapInfo extends AbstractConfigurationElement {

  public ESRIWebMapInfo()
  {
    setNodeName(NODE_ESRIWEBMAP);
  }

  /**
   * The key and the getID/setID pair both use the "id" attribute.
   */
  protected String getKeyAttribute()
  {
    return ATT_ID;
  }

  public static final String NODE_ESRIWEBMAP = "webmap";
  public static final String ATT_ID = "id";
  public static final String ATT_DEFAULT = "default";
  public static final String ATT_ISPUBLIC = "isPublic";
  public static final String ATT_APP = "app";
 
  public String getID()
  {
    return getStrAttribute(ATT_ID);
  }

  public void setID(String id)
  {
    setStrAttribute(ATT_ID, id);
  }

  public boolean isDefault()
  {
    return getBoolAttribute(ATT_DEFAULT);
  }

  public void setDefault(boolean def)
  {
    setBoolAttribute(ATT_DEFAULT, def);
  }

  public boolean isPublic()
  {
    return getBoolAttribute(ATT_ISPUBLIC);
  }

  public void setIsPublic(boolean isPublic) {
	  setBoolAttribute(ATT_ISPUBLIC, isPublic);
  }
  
  public String getApp()
  {
    return getStrAttribute(ATT_APP);
  }

  public void setApp(String app)
  {
    setStrAttribute(ATT_APP, app);
  }
}
