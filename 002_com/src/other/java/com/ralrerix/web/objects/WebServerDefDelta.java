package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLUtils;

/**
 * This class is used to generate the delta XML of modifications to properties of a WebServerDef.
 */
class WebServerDefDelta
{
  /**
   * Holds one complete serverdef_manipulation element per append call, in call order. It starts
   * empty so that getDeltaXML can treat a length of zero as "no appended changes".
   */
  private StringBuffer deltaXML = new StringBuffer(512);
  /**
   * Read when getDeltaXML and isEmpty run, because LDAP and simple security plugin changes are
   * never appended here. They are built from the owner's settings at that point instead.
   */
  private WebServerDefImpl ownerServerDef;

  /**
   * Constructor.
   */
  WebServerDefDelta(WebObjectsFactory factory, WebServerDefImpl ownerServerDef)
  {
    this.ownerServerDef = ownerServerDef;
  }

  /**
   * Append a register project delta to the delta document.
   */
  void appendRegisterProject(String projectGuid, int loadAtStartup)
  {
    // Each append writes a self-contained element, so calls can be mixed in any order. The method
    // code, 1 here, selects the operation.
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(1);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    // loadAtStartup is written as its decimal int value.
    deltaXML.append("<load_at_startup>").append(loadAtStartup).append("</load_at_startup>");

    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Append an unregister project delta to the delta document.
   */
  void appendUnregisterProject(String projectGuid)
  {
    // Method 2 carries only the project GUID and no load flag.
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(2);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Append a change project load flag delta to the delta document.
   */
  void appendChangeProjectLoadFlag(String projectGuid, int loadAtStartup)
  {
    // Same shape as the register delta, but with method 3.
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(3);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    deltaXML.append("<load_at_startup>").append(loadAtStartup).append("</load_at_startup>");

    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Append a set project setting delta to the delta document.
   */
  void appendSetProjectSetting(String projectGuid, int index, int dataType, String value)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(5);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    // The cn="1" count matches the single ps child written inside the list.
    deltaXML.append("<pss cn=\"1\"><ps ix=\""
      + index + "\" dt=\"" + dataType + "\" "
      + "v=\"" + value + "\" /></pss>");

    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Append a modify communication setting delta to the delta document.
   */
  void appendModifyCommunicationSetting(String name, int type, int mcs) {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(6);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML
        .append("<cns cn=\"1\"><cn n"
            + "=\""  + name +  "\" tp=\"" + type + "\" "
            + "mcs=\"" + mcs + "\" /></cns>");

    deltaXML.append("</serverdef_manipulation>");
  }
  
  /**
   * Append a set server setting delta to the delta document.
   */
  void appendSetServerSetting(int index, int dataType, String value)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(4);
    deltaXML.append("</serverdef_manipulation_method>");

    // The value goes through XMLUtils.escapeString, so quotes or angle brackets in it cannot end
    // the v attribute early.
    deltaXML.append("<ss cn=\"1\"><s ix=\"" + index + "\" "
      + "dt=\"" + dataType + "\" v=\""
      + XMLUtils.escapeString(value) + "\" /></ss>");

    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Append a set project statistics table setting delta to the delta document.
   */
  void appendSetProjectStatisticsTableSetting(String projectGuid, int index, int dataType, String value)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(10);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    deltaXML.append("<stat_tbl_settings cn=\"1\"><stat_tbl_setting "
      + "ix=\"" + index + "\" dt"
      + "=\"" + dataType + "\" v=\"" + value
      + "\" /></stat_tbl_settings>");

    deltaXML.append("</serverdef_manipulation>");
  }
  
  /**
   * Append a set project statistics setting delta to the delta document.
   */
  void appendSetProjectStatisticsSetting(String projectGuid, int index, int dataType, String value, int moduleId)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(12);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    // Three levels are written: a container with a count of 1, then a module element carrying
    // mdlid, then the setting, which repeats the same mdlid.
    deltaXML.append("<statsss cn=\"1\">");
    deltaXML.append("<smdl cn=\"1\" mdlid=\"" + moduleId + "\">");
    deltaXML.append("<statss mdlid=\"" + moduleId + "\" ix=\"" + index + "\" "
      	+ "v=\"" + XMLUtils.escapeString(value) + "\" />");
    deltaXML.append("</smdl>");
    deltaXML.append("</statsss>");

    deltaXML.append("</serverdef_manipulation>");
  }
  
  /**
   * Append a set project delivery notification setting delta to the delta document.
   */
  void appendSetProjectDeliveryNotificationSetting(String projectGuid, int index, int dataType, String value, int moduleId)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(11);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    deltaXML.append("<delivery_notification_settings cn=\"1\">");
    // Same nesting as the statistics delta, but with delivery notification tags and a dt attribute
    // on the setting.
    deltaXML.append("<delivery_notification_module cn=\"1\" mdlid=\"" + moduleId + "\">");
    deltaXML.append("<delivery_notification_setting mdlid=\"" + moduleId + "\" ix=\""
      + index + "\" dt=\"" + dataType + "\" v=\""
      + XMLUtils.escapeString(value) + "\" />");
    deltaXML.append("</delivery_notification_module>");
    deltaXML.append("</delivery_notification_settings>");

    deltaXML.append("</serverdef_manipulation>");
  }
  
 /**
   * Append a set project statistics database role delta to the delta document.
   */
  void appendSetProjectStatDBRole(String projectGuid, String dbRoleId)
  {
    deltaXML.append("<serverdef_manipulation>");

    deltaXML.append("<serverdef_manipulation_method>");
    deltaXML.append(12);
    deltaXML.append("</serverdef_manipulation_method>");

    deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");

    // The role element is written only for a non-empty id. Otherwise the manipulation carries just
    // the project GUID.
    if (StringUtils.isNotEmpty(dbRoleId))
    {
      deltaXML.append("<dbr did= \"").append(dbRoleId).append("\" />");
    }
    deltaXML.append("</serverdef_manipulation>");
  }

  /**
   * Return the delta XML for the server definition
   * @return String delta document as XML string
   */
  String getDeltaXML()
  {
    // These casts assume the owner returns the Impl types, which WebServerDefImpl.init creates.
    WebLDAPSettingsImpl ldapSettings = (WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings();
    WebSimpleSecurityPluginSettingsImpl simpleSecurityPluginSettings = (WebSimpleSecurityPluginSettingsImpl) ownerServerDef.getSimpleSecurityPluginSettings();

    // No-op if the base object is not modified.
    if (deltaXML.length() == 0 && !ldapSettings.isModified() && !simpleSecurityPluginSettings.isModified())
    {
      // An empty string, rather than an empty wrapper document, signals that there is nothing to
      // send.
      return "";
    }

    // Special deltas go after all appended deltas, LDAP (index 72) before the simple security
    // plugin (index 112). Each one is built fresh from the current settings XML on every call.
    String specialDeltas = "";
    if (ldapSettings.isModified())
    {
      specialDeltas = buildSpecialPropertyDelta(72,
          ldapSettings.getXML());
    }
    
    if (simpleSecurityPluginSettings.isModified())
    {
      specialDeltas += buildSpecialPropertyDelta(112, 
          simpleSecurityPluginSettings.getXML());
    }

    // The mi/serverdef_manipulations wrapper is added only here, so the appended fragments
    // themselves never carry it.
    return "<mi><serverdef_manipulations>" + deltaXML.toString() + specialDeltas
      + "</serverdef_manipulations></mi>";
  }

  /**
   * Builds a set server setting delta whose value is an XML document of data type 8.
   */
  private String buildSpecialPropertyDelta(int propertyIndex, String xml)
  {
    // Has the same shape as appendSetServerSetting, but with data type fixed at 8. For example,
    // index 72 yields <s ix="72" dt="8" v="...">.
    String deltaStr = "<serverdef_manipulation>"
      + "<serverdef_manipulation_method>" + 4
      + "</serverdef_manipulation_method>"
      + "<ss cn=\"1\"><s ix=\""
      + propertyIndex + "\" dt=\""
      + 8 + "\" "
      + "v=\"";

    // The whole settings XML is encoded into a single attribute value, so it travels as text
    // inside v and not as child elements.
    deltaStr += WebUtils.encodeXMLAttribute(xml) + "\" /></ss>"
      + "</serverdef_manipulation>";

    return deltaStr;
  }

  /**
   * Clear out the delta.
   */
  void clear()
  {
    // Drops only the appended deltas. The LDAP and plugin modified flags are reset separately by
    // the owner in markAsUnmodified.
    deltaXML = new StringBuffer(512);
  }
  
  /**
   * Get whether the delta is empty or not.
   */
  boolean isEmpty()
  {
    // Only the appended deltas and the LDAP flag are considered here.
    WebLDAPSettingsImpl ldapSettings = (WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings();

    // No-op if the base object is not modified.
    if (deltaXML.length() == 0 && !ldapSettings.isModified())
    {
      return true;
    }
    return false;
  }

}
