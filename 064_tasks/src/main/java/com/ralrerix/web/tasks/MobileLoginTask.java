/*
 * Logs a mobile client in to a server session and fills in the login result block. The
 * configureWebIServerSession overloads run the superclass setup first, then apply request
 * parameters to the session: locales, time zone, working set size, session flags, session key,
 * device ID, client ID and project. configure runs the superclass configuration, then adds client
 * compatibility, version, number locale, privilege, user and statistics properties to the login
 * data block. checkSession sets application type 29 and checks the session ID and a user
 * privilege, closing the session when the privilege is missing. Every parameter is registered as
 * metadata when the task is built and read back from RequestKeys on each request.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.LocaleHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.PlatformAnalyticsStatisticsTableSettingsXMLUtil;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.PlatformAnalyticsStatisticsTableSettingResponseHandler;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.SAXException;

public class MobileLoginTask
  extends LoginTask
{
  /**
   * Public request parameter names; each literal is repeated as a string in the matching
   * addParameterMetadata call, so a renamed constant does not rename the parameter.
   */
  public static final String PARAM_NAME_CLIENT_ID = "clientID";
  public static final String PARAM_NAME_LOCALE_LANGUAGE = "localeLanguage";
  public static final String PARAM_NAME_LOCALE_COUNTRY = "localeCountry";
  public static final String PARAM_NAME_DEFAULT_LOCALE_LANGUAGE = "defaultLocaleLanguage";
  public static final String PARAM_NAME_DEFAULT_LOCALE_COUNTRY = "defaultLocaleCountry";
  public static final String PARAM_NAME_TIME_ZONE = "timeZone";
  public static final String PARAM_NAME_WORKING_SET_SIZE = "wsSize";
  public static final String PARAM_NAME_SESSION_KEY = "sessionKey";
  public static final String PARAM_NAME_DEVICE_ID = "deviceID";
  public static final String PARAM_NAME_INCLUDE_STATS_SETTINGS = "includeStatsSettings";
  public static final String PARAM_NAME_SESSION_FLAGS = "sFlags";
  /**
   * Same text as the literal passed to the superclass constructor; the constructor does not read
   * this constant.
   */
  private static final String TASK_DESC = "This task is used by the mobile application to login to the RalreRix Intelligence Server.";
  /**
   * Same value as the ix attribute written in getExtraParams, which uses its own literal rather
   * than this constant.
   */
  private static final String SYS_PROMPT_INDEX_DEVICEID = "42";
  public static final String PARAM_NAME_CLIENT_TYPE = "clientType";
  /**
   * Same key as the "session-state" property that configure writes for XML responses.
   */
  @Deprecated
  public static final String PROP_NAME_LOGINTASKDATA_OLD_SESSION_STATE = "session-state";
  public static final String PARAM_NAME_PROJECT_ID = "projectID";
  /**
   * Parameters registered in field initializers are added before the constructor body runs, so
   * they come ahead of those registered there, such as timeZone and wsSize.
   */
  protected TaskParameterMetadata clientIDParam = addParameterMetadata(
    "clientID", 
    "The clientID property gives an identifier for the caller's IP address to identify itself to the Intelligence Server.", 
    false, null);
  protected TaskParameterMetadata localeLanguageParam = addParameterMetadata(
    "localeLanguage", "The language portion of the login locale.", false, null);
  protected TaskParameterMetadata localeCountryParam = addParameterMetadata(
    "localeCountry", "The country portion of the login locale.", false, null);
  /**
   * The default locale is used only when the explicit language and country pair is incomplete; see
   * configureWebIServerSession.
   */
  protected TaskParameterMetadata defaultLocaleLanguageParam = addParameterMetadata(
    "defaultLocaleLanguage", 
    "The language portion of the default locale.  This will only be used if the user's web preference is to use the default one.", 
    false, null);
  protected TaskParameterMetadata defaultLocaleCountryParam = addParameterMetadata(
    "defaultLocaleCountry", 
    "The country portion of the default locale.  This will only be used if the user's web preference is to use the default one.", 
    false, null);
  protected TaskParameterMetadata timeZoneParam;
  protected TaskParameterMetadata workingSetSizeParam;
  protected TaskParameterMetadata metadataLocaleParam = addParameterMetadata(
    "metadataLocale", "The metadata locale (example: en_US).", false, null);
  /**
   * Each *Override parameter defaults to "false"; setLocale changes the resolution only on the
   * exact string "true".
   */
  protected TaskParameterMetadata metadataLocaleOverrideParam = addParameterMetadata(
    "metadataLocaleOverride", 
    "Whether the metadata locale parameter should override project/user settings.", 
    false, "false");
  protected TaskParameterMetadata displayLocaleParam = addParameterMetadata(
    "displayLocale", "The display locale (example: en_US).", false, null);
  protected TaskParameterMetadata displayLocaleOverrideParam = addParameterMetadata(
    "displayLocaleOverride", 
    "Whether the display locale parameter should override project/user settings.", 
    false, "false");
  protected TaskParameterMetadata messagesLocaleParam = addParameterMetadata(
    "messagesLocale", "The messages locale (example: en_US).", false, null);
  protected TaskParameterMetadata messagesLocaleOverrideParam = addParameterMetadata(
    "messagesLocaleOverride", 
    "Whether the messages locale parameter should override project/user settings.", 
    false, "false");
  protected TaskParameterMetadata numberLocaleParam = addParameterMetadata(
    "numberLocale", "The number locale (example: en_US).", false, null);
  protected TaskParameterMetadata numberLocaleOverrideParam = addParameterMetadata(
    "numberLocaleOverride", 
    "Whether the number locale parameter should override project/user settings.", 
    false, "false");
  protected TaskParameterMetadata warehouseDataLocaleParam = addParameterMetadata(
    "warehouseDataLocale", "The warehouse data locale (example: en_US).", 
    false, null);
  protected TaskParameterMetadata warehouseDataLocaleOverrideParam = addParameterMetadata(
    "warehouseDataLocaleOverride", 
    "Whether the warehouse data locale parameter should override project/user settings.", 
    false, "false");
  protected TaskParameterMetadata includeUserInfoParam = addParameterMetadata(
    "includeUserInfo", "Whether to include user information in the result.", 
    false, null);
  protected TaskParameterMetadata sessionKeyParam;
  protected TaskParameterMetadata deviceIDParam;
  protected TaskParameterMetadata includeStatsSettingsParam;
  protected TaskParameterMetadata sessionFlagsParam;
  protected TaskParameterMetadata clientTypeParam;
  protected TaskParameterMetadata projectIDTaskParam;
  
  /**
   * configure compares clientType against the literals 1 to 4 rather than these constants; the
   * default -1 matches none of them, so no compatibility check runs.
   */
  private static final int CLIENT_TYPE_UNKNOWN = -1;
  
  private static final int CLIENT_TYPE_IPHONE = 1;
  
  private static final int CLIENT_TYPE_IPAD = 2;
  
  private static final int CLIENT_TYPE_ANDROID_PHONE = 3;
  
  private static final int CLIENT_TYPE_ANDROID_TABLET = 4;
  
  public MobileLoginTask()
  {
    super("This task is used by the mobile application to login to the RalreRix Intelligence Server.");
    // Defaults: time zone "GMT", working set size "3", session flags "0", include stats false,
    // client type -1.
    this.timeZoneParam = addParameterMetadata(
      "timeZone", "The client time zone.", false, "GMT");
    this.workingSetSizeParam = addParameterMetadata(
      "wsSize", "The working set size.", false, "3");
    this.sessionKeyParam = addParameterMetadata(
      "sessionKey", "The session key", false, null);
    this.deviceIDParam = addParameterMetadata(
      "deviceID", "The Mobile device ID", false, null);
    this.includeStatsSettingsParam = addParameterMetadata(
      "includeStatsSettings", 
      "Whether to include mobile client statistics setting information in the output.", 
      false, 
      Boolean.valueOf(false));
    this.sessionFlagsParam = addParameterMetadata(
      "sFlags", "Session Flag when login to IServer.", false, "0");
    this.clientTypeParam = addParameterMetadata(
      "clientType", "The Mobile client type", false, Integer.valueOf(-1));
    // Uses the six-argument overload with an empty default and the "simplestring" type; an empty
    // value leaves the session's project unchanged.
    this.projectIDTaskParam = addParameterMetadata(
      "projectID", 
      "The ID of the RalreRix project to connect to", 
      false, 
      "", 
      "simplestring", 
      null);
  }
  
  /**
   * Delegates with an empty extraParams string, so both overloads share one code path.
   */
  protected void configureWebIServerSession(TaskRequestContext vContext, WebIServerSession vIServerSession, String vLoginName, int vAuthMode, String vPassword, String vIdentityToken, String vStandardAuthToken, int vSessionServerDefinition, String vEnvironmentID, String vUserInfo)
    throws TaskException
  {
    configureWebIServerSession(vContext, vIServerSession, vLoginName, vAuthMode, vPassword, vIdentityToken, vStandardAuthToken, vSessionServerDefinition, vEnvironmentID, vUserInfo, "");
  }
  
  protected void configureWebIServerSession(TaskRequestContext vContext, WebIServerSession vIServerSession, String vLoginName, int vAuthMode, String vPassword, String vIdentityToken, String vStandardAuthToken, int vSessionServerDefinition, String vEnvironmentID, String vUserInfo, String extraParams)
    throws TaskException
  {
    // The superclass configures the session first; the calls below run after it on the same
    // session.
    super.configureWebIServerSession(vContext, vIServerSession, 
      vLoginName, vAuthMode, vPassword, vIdentityToken, vStandardAuthToken, 
      vSessionServerDefinition, vEnvironmentID, vUserInfo, extraParams);
    
    RequestKeys reqKeys = vContext.getRequestKeys();
    String clientID = this.clientIDParam.getValue(reqKeys);
    String localeLanguage = this.localeLanguageParam.getValue(reqKeys);
    String localeCountry = this.localeCountryParam.getValue(reqKeys);
    String defaultLocaleLanguage = this.defaultLocaleLanguageParam
      .getValue(reqKeys);
    String defaultLocaleCountry = this.defaultLocaleCountryParam
      .getValue(reqKeys);
    int wsSize = this.workingSetSizeParam.getIntValue(reqKeys);
    int sFlags = this.sessionFlagsParam.getIntValue(reqKeys);
    
    Locale locale = null;
    Locale defaultLocale = null;
    // Both language and country must be non-empty for the explicit locale; with only a language
    // the code falls through to the default locale, e.g. language "fr" with no country ignores
    // "fr" and uses defaultLocaleLanguage if one is given.
    if ((StringUtils.isNotEmpty(localeLanguage)) && 
      (StringUtils.isNotEmpty(localeCountry)))
    {
      locale = LocaleHelper.createLocale(localeLanguage, localeCountry);
    }
    else if (StringUtils.isNotEmpty(defaultLocaleLanguage))
    {
      if (StringUtils.isNotEmpty(defaultLocaleCountry)) {
        defaultLocale = LocaleHelper.createLocale(defaultLocaleLanguage, defaultLocaleCountry);
      } else {
        // With no default country a language-only locale is built, e.g. "de" gives a locale whose
        // country is empty.
        defaultLocale = new Locale(defaultLocaleLanguage);
      }
    }
    String sessionKey = this.sessionKeyParam.getValue(reqKeys);
    // Only a null key is skipped; an empty string is still set on the session.
    if (sessionKey != null) {
      vIServerSession.setSessionKey(sessionKey);
    }
    String deviceID = this.deviceIDParam.getValue(reqKeys);
    if (StringUtils.isNotEmpty(deviceID)) {
      // The device ID is wrapped in prompt XML by getExtraParams.
      vIServerSession.setExtraParams(getExtraParams(deviceID));
    }
    vIServerSession.setApplicationType(29);
    vIServerSession
      .setTimeZone(TimeZone.getTimeZone(this.timeZoneParam.getValue(reqKeys)));
    // The explicit locale wins over the default one; either is applied to the number locale only,
    // with resolution 0.
    if (locale != null)
    {
      vIServerSession.getNumberWebLocale().setLocale(locale);
      vIServerSession.getNumberWebLocale().setResolution(0);
    }
    else if (defaultLocale != null)
    {
      vIServerSession.getNumberWebLocale().setLocale(defaultLocale);
      vIServerSession.getNumberWebLocale().setResolution(0);
    }
    // Without a clientID the device ID serves as the client ID; with neither, the session's client
    // ID is not set here.
    if (StringUtils.isNotEmpty(clientID)) {
      vIServerSession.setClientID(clientID);
    } else if (StringUtils.isNotEmpty(deviceID)) {
      vIServerSession.setClientID(deviceID);
    }
    // These run after the number locale set above, so a numberLocale parameter replaces the locale
    // taken from localeLanguage/localeCountry.
    setLocale(vIServerSession.getMetadataWebLocale(), this.metadataLocaleParam, this.metadataLocaleOverrideParam, reqKeys);
    setLocale(vIServerSession.getDisplayWebLocale(), this.displayLocaleParam, this.displayLocaleOverrideParam, reqKeys);
    setLocale(vIServerSession.getMessagesWebLocale(), this.messagesLocaleParam, this.messagesLocaleOverrideParam, reqKeys);
    setLocale(vIServerSession.getNumberWebLocale(), this.numberLocaleParam, this.numberLocaleOverrideParam, reqKeys);
    setLocale(vIServerSession.getWarehouseDataWebLocale(), this.warehouseDataLocaleParam, this.warehouseDataLocaleOverrideParam, reqKeys);
    
    vIServerSession.setRegularWorkingSetSize(wsSize);
    vIServerSession.setSessionFlags(sFlags);
    
    String projectID = this.projectIDTaskParam.getValue(vContext.getRequestKeys());
    if (StringUtils.isNotEmpty(projectID)) {
      vIServerSession.setProjectID(projectID);
    }
  }
  
  /**
   * Builds one prompt_instances element holding a single prompt_instance with index "42" and the
   * escaped device ID as its value.
   */
  private String getExtraParams(String deviceID)
  {
    // Escape the device ID so it cannot break out of the XML attribute
    String escapedDeviceID = deviceID.replace("&", "&amp;").replace("<", "&lt;")
      .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    StringBuffer extraParams = new StringBuffer();
    extraParams.append("<prompt_instances>");
    extraParams.append("<prompt_instance  ix=\"42\" v=\"" + escapedDeviceID + "\"/>");
    
    extraParams.append("</prompt_instances>");
    return extraParams.toString();
  }
  
  /**
   * Does nothing when the locale parameter is empty, so the override flag alone has no effect. A
   * string that parses to null leaves the locale unchanged, yet the override still sets resolution
   * 0.
   */
  private void setLocale(WebLocale vLocale, TaskParameterMetadata vLocaleParam, TaskParameterMetadata vLocaleOverrideParam, RequestKeys vReqKeys)
  {
    String localeStr = vLocaleParam.getValue(vReqKeys);
    if (StringUtils.isNotEmpty(localeStr))
    {
      Locale localeObj = stringToLocale(localeStr);
      if (localeObj != null) {
        vLocale.setLocale(localeObj);
      }
      String localeOverride = vLocaleOverrideParam.getValue(vReqKeys);
      if ((localeOverride != null) && ("true".equals(localeOverride))) {
        vLocale.setResolution(0);
      }
    }
  }
  
  /**
   * Parses the string as an Accept-Language list and keeps its first entry; returns null when the
   * parser returns null.
   */
  private static Locale stringToLocale(String langPlusCountryCode)
  {
    Locale[] localeObjs = LocaleInfo.parseAcceptLanguage(langPlusCountryCode);
    return localeObjs != null ? localeObjs[0] : null;
  }
  
  /**
   * Returns false only when both versions are present and the incoming one compares lower; a
   * missing client version or preference counts as compatible.
   */
  boolean isVersionCompatible(String incomingVersion, String minCompatibleVersion)
  {
    if ((incomingVersion != null) && (minCompatibleVersion != null) && 
      (StringUtils.compareFullServerVersionInOrder(incomingVersion, 
      minCompatibleVersion) < 0)) {
      return false;
    }
    return true;
  }
  
  protected String configure(Block vLoginTaskData, TaskRequestContext vContext, WebIServerSession vSession)
    throws TaskException
  {
    // The superclass result is returned unchanged at the end and also copied into the block for
    // XML responses.
    String sessionState = super.configure(vLoginTaskData, vContext, vSession);
    
    int clientType = this.clientTypeParam.getIntValue(vContext
      .getRequestKeys());
    // Client types 1 and 2 are checked against the iOSClientMinCompatibleVersion preference, types
    // 3 and 4 against androidClientMinCompatibleVersion; any other type gets no isCompatible
    // property.
    if ((clientType == 1) || (clientType == 2) || (clientType == 3) || (clientType == 4))
    {
      BlockProperty isCompatible = vLoginTaskData.getOrCreateProperty(
        "isCompatible", "Boolean");
      String minCompatibleVersion;
      try
      {
        Preferences sysDefaultPreferences = 
          PreferencesMgr.getInstance().getSysDefaultPreferences();
        if ((clientType == 1) || (clientType == 2))
        {
          minCompatibleVersion = sysDefaultPreferences
            .getValue("iOSClientMinCompatibleVersion");
          
          String version = vContext.getRequestKeys()
            .getValue("clientVersion");
          isCompatible.setValue(isVersionCompatible(version, 
            minCompatibleVersion));
        }
        else if ((clientType == 3) || (clientType == 4))
        {
          minCompatibleVersion = sysDefaultPreferences
            .getValue("androidClientMinCompatibleVersion");
          
          String version = vContext.getRequestKeys()
            .getValue("clientVersion");
          isCompatible.setValue(isVersionCompatible(version, 
            minCompatibleVersion));
        }
      }
      catch (PreferencesException e)
      {
        // When the system default preferences cannot be read, the client is reported as compatible
        // instead of failing the login.
        Log.logger.logp(
          Level.WARNING, 
          "MobileLoginTask", 
          "configure", "Cannot get System default Preferences object", e);
        
        isCompatible.setValue(true);
      }
    }
    // Added for every client type, after the compatibility check.
    addVersionInfo(vLoginTaskData, vSession);
    // The session-state property is written only for XML; JSON responses do not get it.
    if ("xml".equalsIgnoreCase(vContext.getContentType())) {
      vLoginTaskData.getOrCreateProperty("session-state", "String")
        .setValue(sessionState);
    }
    Locale numberLocale = vSession.getNumberWebLocale().getLocale();
    // Joins language and country with an underscore, e.g. English/US gives "en_US"; a locale with
    // no country gives "en_".
    String numLcl = numberLocale.getLanguage() + "_" + 
      numberLocale.getCountry();
    vLoginTaskData.getOrCreateProperty("numLcl", "String").setValue(numLcl);
    try
    {
      BlockProperty prop = vLoginTaskData.getOrCreateProperty(
        "hasMobileRWPrivilege", "Boolean");
      
      // Privilege 138 is checked here for every request; a failure in any call of this block
      // closes the session and rethrows as an internal task error.
      prop.setValue(vSession.checkUserPrivilege(138));
      if (vSession.getProjectID() != null) {
        vLoginTaskData.getOrCreateProperty("projectID", "String")
          .setValue(vSession.getProjectID());
      }
      vLoginTaskData.getOrCreateProperty("isMDUser", "Boolean").setValue(
        vSession.isMDUser());
      
      String includeUserInfo = this.includeUserInfoParam.getValue(vContext
        .getRequestKeys());
      // The user GUID and name are added only when includeUserInfo equals "true" in any case, and
      // each is skipped if null.
      if ((StringUtils.isNotEmpty(includeUserInfo)) && 
        ("true".equalsIgnoreCase(includeUserInfo)))
      {
        if (vSession.getUserInfo().getID() != null) {
          vLoginTaskData.getOrCreateProperty("userGUID", "String")
            .setValue(vSession.getUserInfo().getID());
        }
        if (vSession.getUserInfo().getName() != null) {
          vLoginTaskData.getOrCreateProperty("username", "String")
            .setValue(vSession.getUserInfo().getName());
        }
      }
      if (this.includeStatsSettingsParam.getBooleanValue(vContext
        .getRequestKeys())) {
        addStatsSettings(vLoginTaskData, vSession);
      }
    }
    catch (WebObjectsException wse)
    {
      try
      {
        // A failure while closing is ignored so the original error is the one thrown.
        vSession.closeSession();
      }
      catch (WebObjectsException e) {}
      throw new TaskInternalException(wse);
    }
    // Privilege 236 is reported only for JSON responses, with the same close-then-throw handling.
    if ("json".equalsIgnoreCase(vContext.getContentType())) {
      try
      {
        BlockProperty hasEmailPriv = vLoginTaskData.getOrCreateProperty(
          "hasEmailScreenPriv", "Boolean");
        
        hasEmailPriv.setValue(vSession.checkUserPrivilege(236));
      }
      catch (WebObjectsException wse)
      {
        try
        {
          vSession.closeSession();
        }
        catch (WebObjectsException e) {}
        throw new TaskInternalException(wse);
      }
    }
    return sessionState;
  }
  
  /**
   * A version starting with "9.5." has every run of digits and dots replaced, e.g. "9.5.1" becomes
   * "9.4.9999.9999" and "9.5.1 (B)" becomes "9.4.9999.9999 (B)"; other versions pass through
   * unchanged.
   */
  private void setBlockVersionInfo(BlockProperty versionProp, String versionInfo)
  {
    if (versionInfo.startsWith("9.5.")) {
      versionProp.setValue(versionInfo.replaceAll("[\\.0-9]+", 
        "9.4.9999.9999"));
    } else {
      versionProp.setValue(versionInfo);
    }
  }
  
  protected void addVersionInfo(Block vLoginTaskDataBlock, WebIServerSession vSession)
  {
    if (vSession.getWebVersion() != null) {
      setBlockVersionInfo(
        vLoginTaskDataBlock.getOrCreateProperty("webversion", "String"), 
        vSession.getWebVersion());
    }
    // A failure reading the server version is ignored, leaving only the web version in the block.
    try
    {
      if (vSession.getServerVersion() != null) {
        setBlockVersionInfo(
          vLoginTaskDataBlock.getOrCreateProperty(
          "serverversion", "String"), 
          vSession.getServerVersion());
      }
    }
    catch (WebObjectsException e) {}
  }
  
  /**
   * First probes the session ID: the error code -2147213792 maps to message -2147216959, formatted
   * in the locale of the factory's session when one exists, or null otherwise; other errors are
   * wrapped. Then privilege 137 is checked, and the session is closed before the error is thrown
   * when the user lacks it.
   */
  protected void checkSession(TaskRequestContext vContext, WebIServerSession vSession)
    throws TaskException
  {
    vSession.setApplicationType(29);
    try
    {
      vSession.getSessionID();
    }
    catch (WebObjectsException wse)
    {
      if (wse.getErrorCode() == -2147213792) {
        Locale uiLocale = null;
        if ((WebObjectsFactory.getInstance() != null) && 
          (WebObjectsFactory.getInstance().getIServerSession() != null)) {
          uiLocale = WebObjectsFactory.getInstance().getIServerSession()
            .getLocale();
        }
        throw new TaskInternalException(wse.getErrorCode(), 
          ErrorMsgLib.getAndFormatString(uiLocale, 
          -2147216959));
      }
      throw new TaskInternalException(wse);
    }
    try
    {
      if (!vSession.getFactory().checkUserPrivilege(137)) {
        try
        {
          vSession.closeSession();
        }
        catch (Exception e) {}
        throw new TaskInternalException(-2147205002, 
          ErrorMsgLib.getAndFormatString(vSession.getLocale(), 
          -2147205002));
      }
    }
    catch (WebObjectsException wse)
    {
      throw new TaskInternalException(wse);
    }
  }
  
  /**
   * With shouldCheckSessionID true only the session ID probe runs and privilege 137 is not
   * checked; with false the full two-argument check runs.
   */
  protected void checkSession(TaskRequestContext vContext, WebIServerSession vSession, boolean shouldCheckSessionID)
    throws TaskException
  {
    vSession.setApplicationType(29);
    if (shouldCheckSessionID) {
      try
      {
        vSession.getSessionID();
      }
      catch (WebObjectsException wse)
      {
        if (wse.getErrorCode() == -2147213792) {
          Locale uiLocale = null;
          if ((WebObjectsFactory.getInstance() != null) && 
            (WebObjectsFactory.getInstance().getIServerSession() != null)) {
            uiLocale = WebObjectsFactory.getInstance()
              .getIServerSession().getLocale();
          }
          throw new TaskInternalException(wse.getErrorCode(), 
            ErrorMsgLib.getAndFormatString(uiLocale, 
            -2147216959));
        }
        throw new TaskInternalException(wse);
      }
    } else {
      checkSession(vContext, vSession);
    }
  }
  
  /**
   * Throws on a null session. An unreadable or non-numeric mobileEnabledLoginMode preference
   * leaves the mask at 0, so every mode is disabled.
   */
  protected boolean isAuthModeEnabled(WebIServerSession vSession)
  {
    if (vSession == null) {
      throw new IllegalArgumentException("Session must not be null");
    }
    int mobileEnabledLoginMode = 0;
    try
    {
      String prefStr = PreferencesMgr.getInstance()
        .getSysDefaultPreferences(vSession)
        .getValue("mobileEnabledLoginMode");
      
      mobileEnabledLoginMode = Integer.parseInt(prefStr);
    }
    catch (NumberFormatException nfe) {}catch (PreferencesException pe) {}
    // Bitwise test of the session's auth mode against the mask, e.g. mode 8 with mask 9 gives 8 &
    // 9 = 8, so enabled; mode 2 with mask 9 gives 0, so disabled.
    return (vSession.getAuthMode() & mobileEnabledLoginMode) != 0;
  }
  
  private void addStatsSettings(Block vLoginTaskDataBlock, WebIServerSession vSession)
    throws WebObjectsException, TaskException
  {
    boolean logStats = false;
    boolean logManips = false;
    boolean collectLoc = false;
    String sessionID = vSession.getSessionID();
    // The resolved ID is put into both command bodies, while the raw session ID is passed as the
    // send argument.
    sessionID = XMLUtils.getResolvedSessionId(sessionID);
    String overriedXMLCommand;
    try
    {
      // First request passes false to statisticXMLCommand, second passes true; each flag ends true
      // if either response turns it on.
      overriedXMLCommand = DSSXMLClassFactory.getServerSessionInstance()
        .sendXMLCommand(
        PlatformAnalyticsStatisticsTableSettingsXMLUtil
        .statisticXMLCommand(false, sessionID, vSession
        .getProjectID()), vSession.getSessionID(), null, null);
      
      SAXSupport saxSupport = SAXSupport.getInstance();
      PlatformAnalyticsStatisticsTableSettingResponseHandler myHandler1 = new PlatformAnalyticsStatisticsTableSettingResponseHandler();
      
      saxSupport.parse(overriedXMLCommand, myHandler1);
      
      logStats = myHandler1.isMobileStatsOn();
      logManips = myHandler1.isLogManipulations();
      collectLoc = myHandler1.isCollectLocation();
      
      String defaultXMLCommand = DSSXMLClassFactory.getServerSessionInstance()
        .sendXMLCommand(
        PlatformAnalyticsStatisticsTableSettingsXMLUtil
        .statisticXMLCommand(true, sessionID, vSession
        .getProjectID()), vSession.getSessionID(), null, null);
      
      PlatformAnalyticsStatisticsTableSettingResponseHandler myHandler2 = new PlatformAnalyticsStatisticsTableSettingResponseHandler();
      
      saxSupport.parse(defaultXMLCommand, myHandler2);
      
      logStats = (logStats) || (myHandler2.isMobileStatsOn());
      logManips = (logManips) || (myHandler2.isLogManipulations());
      collectLoc = (collectLoc) || (myHandler2.isCollectLocation());
    }
    catch (MSTRWebAPIException e) {}catch (SAXException e)
    {
      throw new TaskException(e);
    }
    vLoginTaskDataBlock.getOrCreateProperty("logStats", "Boolean").setValue(
      logStats);
    // The nested stats block with logManips and collectLoc is added only when logStats is true;
    // logStats itself is always written.
    if (logStats)
    {
      Block statsSettings = BlockFactory.getInstance().newBlock();
      statsSettings.getOrCreateProperty("logManips", "Boolean").setValue(
        logManips);
      statsSettings.getOrCreateProperty("collectLoc", "Boolean").setValue(
        collectLoc);
      vLoginTaskDataBlock.setOrCreateProperty("stats", "Block", 
        statsSettings);
    }
  }
}
