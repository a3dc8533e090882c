package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import org.xml.sax.SAXException;

class WebServerSettingImpl
         implements WebServerSetting {
  private WebServerDefImpl ownerServerDef;

  private int id;

  private int dataType;

  private String value;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerSettingImpl";

  WebServerSettingImpl(WebObjectsFactory factory,
                  WebServerDefImpl inOwnerServerDef,
                  int inID,
                  int inDataType,
                  String inPropertyValue)
          throws SAXException {

    ownerServerDef = inOwnerServerDef;

    id = inID;

    dataType = inDataType;

    value = inPropertyValue;

    //Load the LDAP settings from the setting value.
    if (id == 72) {

      // An empty or null value clears the LDAP settings instead of parsing, so a stale
      // configuration is not kept.
      if (value != null && value.length() > 0) {
        ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).loadFromXML(value);
      }
      else {
        ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).clearInternal();
      }
    }
    //Load the simple security plugin settings from the setting value.
    else if (id == 112) {

      // Same rule for the simple security plugin: empty means cleared settings.
      if (value != null && value.length() > 0) {
        ((WebSimpleSecurityPluginSettingsImpl)ownerServerDef.getSimpleSecurityPluginSettings()).
                loadFromXML(value);
      }
      else {
        ((WebSimpleSecurityPluginSettingsImpl)ownerServerDef.getSimpleSecurityPluginSettings()).
                clearInternal();
      }
    }

  }

  /**
   * This method returns the Setting identifier as an int value
   *
   * @return 	int The ID of this Setting.
   *
   **/
  public int getID() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value", String.valueOf(id));
    }

    return id;
  }

  /**
   * Returns the data type of this setting
   *
   * @return 	EnumPropertyType
   */
  public int getDataType() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getDataType", "Property value",
                      String.valueOf(dataType));
    }

    return dataType;
  }

  /**
   * This is the value of the Setting.
   *
   * Return value is the raw value of the Setting. You must know the data type to
   * make sense of this String.
   *
   * @return 	String Value of the Setting.
   *
   *
   **/
  public String getValue() {

    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "ENTRY");
    }

    try {
        // After the LDAP settings object has been changed, its serialized XML replaces the stored
        // raw value.
        if (id == 72 && ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).isModified()) {
            result = ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).getXML();
        }
        else {
            result = value;
        }
        return result;
    }
    finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "RETURN", result);
        }
    }

  }

  /**
   * Sets the value for this setting.
   *
   *
   * @param newVal String The new Value of the Setting.
   *
   *
   **/
  public void setValue(String newVal) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "ENTRY",
                      newVal);
    }

    try {

    //Cannot directly modify this value ...
    if (id == 72) {
        // Setting 72 can only be changed through the LDAP settings object, which keeps the raw
        // value and that object consistent.
        throw new UnsupportedOperationException(
            "Please use the WebLDAPSettings interface to modify the DssXmlServerAuthSettings server setting.");
    }

      // The change is recorded in the owner's delta before the local copy is updated, so the owner
      // becomes dirty.
      ownerServerDef.getServerDefDelta().appendSetServerSetting(id, dataType, newVal);
      // set our local copy
      value = newVal;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "RETURN");
      }
    }
  }

  /**
   * Populate a WebXMLBuilder with the xml contents of this object.
   *
   * @param builder WebXMLBuilder
   */
  void buildXMLBody(WebXMLBuilder builder) {

    builder.addChild("s");
    builder.addAttribute("ix", String.valueOf(id));
    builder.addAttribute("dt", getDataType());
    //Handle LDAP Settings correctly here: dirty LDAP settings are written from
    //the WebLDAPSettings object.

    if(id == 72 && ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).isModified())
    {
        builder.addAttribute("v",
                        ((WebLDAPSettingsImpl)ownerServerDef.getLDAPSettings()).getXML());
    }
    else
    {
      builder.addAttribute("v", getValue());
    }
    //This closes the tag
    builder.closeElement();
  }
}
