/*
 * Handles requests from the preferences page of a PreferencesBean. processRequest maps each web
 * event ID to a handler: switch group or group set, show or hide a section, edit the font list,
 * load defaults, validate, save, or add or remove prompt custom styles. A save runs in a fixed
 * order. It writes server settings, snapshots the session ID and locale values in preSetValues,
 * and sorts and normalizes request values. It then writes and saves them, and postSetValues
 * compares against the snapshot to refresh the session. Edits not yet saved are kept between
 * requests in the bean's temporal-values map.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.AbstractWebFeatures;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.FeatureInfo;
import com.ralrerix.web.objects.FeatureInfos;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.objects.WebServerSetting;
import com.ralrerix.web.objects.WebServerSettings;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.Style;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * Handler bound to a PreferencesBean. setWebComponent must run before any request is processed,
 * because nearly every method dereferences _preferencesBean without a null check.
 */
class PreferencesEventHandler extends AbstractAppComponentEventHandler
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PreferencesEventHandler";
  private PreferencesBean _preferencesBean;
  /**
   * Preferences whose change may need a new server session. preSetValues records their values
   * before a save, and isNewSessionRequired checks them in this order afterwards, starting with
   * locale.
   */
  private static final String[] _requireNewSession = { "locale", "sLoc", "localeMD", "localeWHD", "localeMsgs" };
  
  /**
   * Maps a server setting ID to the request parameter that carries its new value, for
   * handleSaveServerSettings. The constructor adds one entry: ID 165, read from allowedURLList.
   */
  private Map<Integer, String> serverSettingMap = new HashMap();
  /**
   * Session ID recorded by preSetValues before a save; hasNewSession compares against it. Set to
   * null when reading the ID fails.
   */
  private String _oldSessionId;
  /**
   * Value of each _requireNewSession preference before the save, keyed by preference name; rebuilt
   * on every preSetValues call.
   */
  private Map<String, String> _oldValues;
  
  /**
   * Sets handler type 25 and registers the single server setting that a save may also write.
   */
  PreferencesEventHandler()
  {
    setHandlerType(25);
    
    this.serverSettingMap.put(Integer.valueOf(165), "allowedURLList");
  }
  
  /**
   * The superclass stores the component before the cast. Anything that is not a PreferencesBean
   * therefore throws ClassCastException after it has been stored.
   */
  public void setWebComponent(WebComponent newWebComponent)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setWebComponent", newWebComponent);
    }
    super.setWebComponent(newWebComponent);
    
    this._preferencesBean = ((PreferencesBean)newWebComponent);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }
  }
  
  /**
   * Returns null when the bean has no app context. Most handlers return early on null.
   */
  @CheckForNull
  private Preferences getPreferences()
  {
    return this._preferencesBean.getAppContext() != null ? this._preferencesBean.getAppContext().getPreferences() : null;
  }
  
  /**
   * Returns null when there is no session manager or no active session.
   */
  @CheckForNull
  private WebIServerSession getActiveSession()
  {
    WebIServerSession activeSession = null;
    if (getAppSessionManager() != null)
    {
      activeSession = getAppSessionManager().getActiveSession();
    }
    return activeSession;
  }
  
  /**
   * Unlike getPreferences, this assumes the bean has an app context; a null context throws
   * NullPointerException here.
   */
  private WebAppSessionManager getAppSessionManager()
  {
    return this._preferencesBean.getAppContext().getAppSessionManager();
  }
  
  /**
   * Looks up system default preferences for the active session's server. With projectDefault it
   * narrows them to the session's project. Returns null when there is no session, when the server
   * name is empty (logged), or when the lookup throws PreferencesException (logged). Callers treat
   * null as "no system-level values to handle".
   */
  private Preferences getSysPreferences(boolean projectDefault)
  {
    Preferences prefs = null;
    try
    {
      WebIServerSession activeSession = getActiveSession();
      if (activeSession != null)
      {
        String serverName = activeSession.getServerName();
        if (StringUtils.isNotEmpty(serverName)) {
          if (projectDefault)
          {
            String projectName = activeSession.getProjectName();
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName, projectName);
          }
          else
          {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName);
          }
        } else {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysPreferences", "Cannot retrieve System preferences as the session has no iServer.");
        }
      }
    }
    catch (PreferencesException pe)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysPreferences", "Error retrieving system preferences.", pe);
    }
    return prefs;
  }
  
  /**
   * Integer.parseInt throws NumberFormatException for a null or non-numeric ID. Either case falls
   * back to the JVM default locale; for example, an ID of "abc" yields Locale.getDefault().
   */
  private Locale getBrowserLocale()
  {
    Locale locale = null;
    try
    {
      locale = LocaleInfo.getInstance(Integer.parseInt(this._preferencesBean.getAppContext().getBrowserServerLocaleId())).getLocale();
    }
    catch (NumberFormatException nfe)
    {
      locale = Locale.getDefault();
    }
    return locale;
  }
  
  /**
   * Returns true only when a known event was handled here. Unknown event IDs are passed to the
   * superclass, and its answer is returned.
   */
  public boolean processRequest(RequestKeys requestKeys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRequest", requestKeys);
    }
    boolean done = false;
    
    WebEvent webEvent = getWebEvent(requestKeys);
    if (webEvent != null) {
      switch (webEvent.getID())
      {
      case 25001: 
        processSelectPreferencesGroupSet(requestKeys);
        done = true;
        break;
      case 25002: 
        processSelectPreferencesGroup(requestKeys);
        done = true;
        break;
      case 25003: 
        processUpdatePreferences(requestKeys);
        done = true;
        break;
      case 25006: 
        handleValidatePreferences(requestKeys, webEvent);
        done = true;
        break;
      case 25008: 
        handleLoadDefaults(requestKeys, webEvent);
        done = true;
        break;
      // Both event IDs go to the same visibility handler.
      case 25009: 
      case 25017: 
        handleSwitchDynamicDiv(requestKeys, webEvent);
        done = true;
        break;
      case 25010: 
        handleAddPromptCustomStyles(requestKeys, webEvent);
        done = true;
        break;
      case 25011: 
        handleRemovePromptCustomStyles(requestKeys, webEvent);
        done = true;
        break;
      default: 
        done = super.processRequest(requestKeys);
      }
    } else {
      // Without a web event, IDs 64001, 64002 and 64006 only set XML status 3; done stays false,
      // so the request is reported as not handled.
      switch (getEventID(requestKeys))
      {
      case 64001: 
      case 64002: 
      case 64006: 
        this._preferencesBean.setXMLStatus(3);
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(done));
    }
    return done;
  }
  
  /**
   * Shows or hides the section named by argument 25030. With no visibility argument (25031) it
   * toggles the section; otherwise it sets the given value. It then stashes into temporal values
   * every submitted preference that differs from its current value. Edits therefore survive the
   * redraw without being saved.
   */
  private void handleSwitchDynamicDiv(RequestKeys requestKeys, WebEvent webEvent)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleSwitchDynamicDiv", requestKeys);
    }
    String prefIdKey = webEvent.getArgumentName(25030);
    String prefIdValue = requestKeys.getValue(prefIdKey);
    
    String visibilityKey = webEvent.getArgumentName(25031);
    String visibilityValue = requestKeys.getValue(visibilityKey);
    if (visibilityValue == null) {
      this._preferencesBean.toggleSettingsVisibility(prefIdValue);
    } else {
      this._preferencesBean.setSettingVisibility(prefIdValue, visibilityValue);
    }
    Preferences preferences = getPreferences();
    if (preferences == null) {
      return;
    }
    for (int i = 0; i < requestKeys.getNameCount(); i++)
    {
      String name = requestKeys.getName(i);
      String newvalue = requestKeys.getValue(name);
      // The comparison ignores case, so a submitted "TRUE" against a stored "true" is not stashed.
      if ((preferences.containsPreference(name)) && 
        (!preferences.getValue(name).equalsIgnoreCase(newvalue))) {
        this._preferencesBean.getTemporalValues().put(name, requestKeys.getValue(name));
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "handleSwitchDynamicDiv");
    }
  }
  
  /**
   * Adds a catalogued style to the project's prompt custom styles, with a folder name, message ID
   * and description. The failure is reported to afterUpdate under AddPromptCustomStyles in these
   * cases: the style is not in the bean context's style catalog, there is no active session, or
   * the add throws. XML status 3 is set in every case.
   */
  private void handleAddPromptCustomStyles(RequestKeys requestKeys, WebEvent webEvent)
  {
    String styleID = requestKeys.getValue(webEvent.getArgumentName(25032));
    String foldername = requestKeys.getValue(webEvent.getArgumentName(25035));
    String folderMsgId = requestKeys.getValue(webEvent.getArgumentName(25034));
    String folderDesc = requestKeys.getValue(webEvent.getArgumentName(25033));
    try
    {
      Style style = this._preferencesBean.getBeanContext().getStyleCatalog().getStyles().getStyle(styleID);
      
      WebIServerSession activeSession = getActiveSession();
      if ((style == null) || (activeSession == null))
      {
        Map<String, String> errMap = new HashMap();
        errMap.put("AddPromptCustomStyles", styleID);
        // Descriptor 6018 is used as a message template; the style ID replaces its ## marker.
        String errorString = StringUtils.replaceString(this._preferencesBean.getDescriptor(6018), "##", styleID);
        this._preferencesBean.afterUpdate(errMap, new PreferencesException(errorString));
      }
      else
      {
        activeSession.getFactory().getProjectSource().getPromptCustomStyles()
          .addCustomStyle(folderMsgId, folderDesc, styleID, foldername);
      }
    }
    catch (IllegalArgumentException e)
    {
      Map<String, String> errMap = new HashMap();
      errMap.put("AddPromptCustomStyles", styleID);
      this._preferencesBean.afterUpdate(errMap, new PreferencesException(e));
    }
    catch (WebObjectsException e)
    {
      Map<String, String> errMap = new HashMap();
      errMap.put("AddPromptCustomStyles", styleID);
      this._preferencesBean.afterUpdate(errMap, new PreferencesException(e));
    }
    this._preferencesBean.setXMLStatus(3);
  }
  
  /**
   * Removes the style from the named folder. With no active session nothing happens and no error
   * is reported. Failures go to afterUpdate under RemovePromptCustomStyles and are logged. XML
   * status 3 is set regardless.
   */
  private void handleRemovePromptCustomStyles(RequestKeys requestKeys, WebEvent webEvent)
  {
    String styleID = requestKeys.getValue(webEvent.getArgumentName(25036));
    
    String folderName = requestKeys.getValue(webEvent.getArgumentName(25038));
    
    String folderDesc = requestKeys.getValue(webEvent.getArgumentName(25037));
    try
    {
      WebIServerSession activeSession = getActiveSession();
      if (activeSession != null)
      {
        activeSession.getFactory().getProjectSource().getPromptCustomStyles()
          .removeCustomStyle(folderName, folderDesc, styleID);
      }
    }
    catch (WebObjectsException e)
    {
      Map<String, String> errMap = new HashMap();
      errMap.put("RemovePromptCustomStyles", styleID);
      this._preferencesBean.afterUpdate(errMap, new PreferencesException(e));
      Log.logger.logp(Level.WARNING, CLASS_NAME, "handleRemovePromptCustomStyles", e.getMessage(), e);
    }
    catch (IllegalArgumentException e)
    {
      Map<String, String> errMap = new HashMap();
      errMap.put("RemovePromptCustomStyles", styleID);
      this._preferencesBean.afterUpdate(errMap, new PreferencesException(e));
      Log.logger.logp(Level.WARNING, CLASS_NAME, "handleRemovePromptCustomStyles", e.getMessage(), e);
    }
    this._preferencesBean.setXMLStatus(3);
  }
  
  /**
   * Changes nothing, temporal values included, unless argument 25001 has a value. Otherwise it
   * switches the group, then lets saveTempPreferences decide what happens to the edits on the
   * group being left.
   */
  protected void processSelectPreferencesGroup(RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processSelectPreferencesGroup", requestKeys);
    }
    WebEvent event = getWebEvent(25002);
    
    String key = event.getArgumentName(25001);
    String value = requestKeys.getValue(key);
    if (value != null)
    {
      this._preferencesBean.setCurrentGroup(value);
      saveTempPreferences(requestKeys, event);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processSelectPreferencesGroup");
    }
  }
  
  /**
   * Argument 25028 controls edits carried across groups. If absent, temporal values are cleared.
   * "0" copies the request's preference values into them, "1" leaves them as they are, and any
   * other value clears them. So a flag of "2" behaves like no flag.
   */
  protected void saveTempPreferences(RequestKeys requestKeys, WebEvent event)
  {
    String saveTempPrefs = requestKeys.getValue(event.getArgumentName(25028));
    if (saveTempPrefs == null) {
      clearTemporaryPreferences();
    } else if (saveTempPrefs.equals("0")) {
      saveTemporaryPreferences(requestKeys);
    } else if (!saveTempPrefs.equals("1")) {
      clearTemporaryPreferences();
    }
  }
  
  /**
   * The value is passed on even when null.
   */
  private void processSelectPreferencesGroupSet(RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processSelectPreferencesGroupSet", requestKeys);
    }
    WebEvent event = getWebEvent(25001);
    this._preferencesBean.setCurrentGroupSet(requestKeys.getValue(event.getArgumentName(25001)));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processSelectPreferencesGroupSet");
    }
  }
  
  /**
   * Event 25003 carries several buttons. The first argument found, checked in this order, chooses
   * the action: load defaults, add font, remove font, move up, move down. If none is present, a
   * full save is done. adjustBeanProperties runs after any of them, so the features cache and
   * output format follow the new state.
   */
  private void processUpdatePreferences(RequestKeys requestKeys)
    throws WebAppException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processUpdatePreferences", requestKeys);
    }
    WebEvent webEvent = getWebEvent(25003);
    if (getValueFromRequest(webEvent, requestKeys, 25005) != null) {
      handleLoadDefaults(requestKeys, webEvent);
    } else if (getValueFromRequest(webEvent, requestKeys, 25022) != null) {
      handleAddFont(webEvent, requestKeys);
    } else if (getValueFromRequest(webEvent, requestKeys, 25023) != null) {
      handleRemoveFont(webEvent, requestKeys);
    } else if (getValueFromRequest(webEvent, requestKeys, 25024) != null) {
      handleMoveFontUp(webEvent, requestKeys);
    } else if (getValueFromRequest(webEvent, requestKeys, 25025) != null) {
      handleMoveFontDown(webEvent, requestKeys);
    } else {
      handleUpdatePreferences(requestKeys, webEvent);
    }
    adjustBeanProperties();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processUpdatePreferences");
    }
  }
  
  /**
   * Depth-first recursion that sets the same format on the bean and every descendant.
   */
  private void updateBeanOutputFormat(WebComponent bean, int outputFormat)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "updateBeanOutputFormat", new Object[] { bean, String.valueOf(outputFormat) });
    }
    bean.setOutputFormat(outputFormat);
    for (int i = 0; i < bean.getChildCount(); i++) {
      updateBeanOutputFormat(bean.getChild(i), outputFormat);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "updateBeanOutputFormat");
    }
  }
  
  /**
   * Flushes the features cache only when the features object is an AbstractWebFeatures. Then it
   * pushes the output format chosen by HTTPHelper for this context down from the root component.
   * The cast assumes the bean context is an AppContext.
   */
  private void adjustBeanProperties()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustBeanProperties");
    }
    AppContext appContext = (AppContext)getWebComponent().getBeanContext();
    if ((appContext != null) && ((appContext.getFeatures() instanceof AbstractWebFeatures))) {
      ((AbstractWebFeatures)appContext.getFeatures()).flushCache();
    }
    updateBeanOutputFormat(getWebComponent().getRoot(), 
      HTTPHelper.getOutputFormatToUse(appContext));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustBeanProperties");
    }
  }
  
  /**
   * Reads the level name from argument 25002 and parses it against the preferences' level set.
   * Throws WebAppException when preferences are missing or the name does not parse (reported the
   * same way), and when the bean rejects the level for this user.
   */
  protected PreferenceLevel getPrefLevel(RequestKeys requestKeys, WebEvent event)
    throws WebAppException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getPrefLevel", new Object[] { requestKeys, event });
    }
    Preferences preferences = getPreferences();
    String levelName = requestKeys.getValue(event.getArgumentName(25002));
    
    PreferenceLevel prefLevel = preferences != null ? preferences.getEnumPreferenceLevels().parse(levelName) : null;
    if (prefLevel == null)
    {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPrefLevel", "The preferences level the user is trying to modify is not available in the request.");
      throw new WebAppException("The preferences level the user is trying to modify is not available.");
    }
    if (!this._preferencesBean.isValidLevel(levelName))
    {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPrefLevel", "Requested preference level (" + levelName + ") is not available to the user.");
      throw new WebAppException("Requested preference level (" + levelName + ") is not available to the user.");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getPrefLevel", prefLevel);
    }
    return prefLevel;
  }
  
  private String trimURL(String url, String end)
  {
    String newUrl = url;
    int index = newUrl.indexOf(end);
    if (index >= 0) {
      newUrl = newUrl.substring(0, index + 1);
    }
    return newUrl;
  }
  
  /**
   * True only for non-empty strings that java.net.URL accepts; that constructor needs a recognized
   * scheme. The URL object itself is discarded.
   */
  private boolean isValidUrl(String url)
  {
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    try
    {
      new URL(url);
      
      return true;
    }
    catch (MalformedURLException e) {}
    return false;
  }
  
  private String validateLibraryWebBaseURL(String url)
  {
    if (!isValidUrl(url)) {
      return "";
    }
    String result = url;
    if (!StringUtils.isEmpty(result))
    {
      if (!result.endsWith("/")) {
        result = result + "/";
      }
      result = trimURL(result, "/auth/");
      
      result = trimURL(result, "/app/");
    }
    return result;
  }
  
  /**
   * Performs a full save. Any WebAppException from getPrefLevel propagates; PreferencesException
   * from adjusting, validating or saving goes to afterUpdate instead.
   */
  private void handleUpdatePreferences(RequestKeys requestKeys, WebEvent webEvent)
    throws WebAppException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "handleUpdatePreferences", new Object[] { requestKeys, webEvent });
      }
      // Server settings are written before anything else, so they are saved even if preferences
      // are null or a later step fails.
      handleSaveServerSettings(requestKeys);
      // Returning here skips XML status, feature changes and the session refresh.
      if (getPreferences() == null) {
        return;
      }
      PreferenceLevel prefLevel = getPrefLevel(requestKeys, webEvent);
      // When argument 25004 is "1", a project-level edit is raised to the server level and a
      // user-project edit to the user level.
      if (prefLevel == EnumPreferenceLevels.PROJECT)
      {
        if ("1".equals(requestKeys.getValue(webEvent.getArgumentName(25004)))) {
          prefLevel = EnumPreferenceLevels.SERVER;
        }
      }
      else if (prefLevel == EnumPreferenceLevels.USER_PROJECT) {
        if ("1".equals(requestKeys.getValue(webEvent.getArgumentName(25004)))) {
          prefLevel = EnumPreferenceLevels.USER;
        }
      }
      // updatedPrefs collects values for the user's preferences, and oldPrefs collects values for
      // the system preferences.
      Map<String, String> updatedPrefs = new HashMap();
      Map<String, String> oldPrefs = new HashMap();
      Preferences preferences = getPreferences();
      Preferences preferencesSys = null;
      FeatureInfos features = this._preferencesBean.getFeatureInfos();
      // System preferences are edited only at PROJECT or SERVER level. At any other level
      // preferencesSys stays null, and names known only to it fall through to the later branches.
      if ((prefLevel == EnumPreferenceLevels.PROJECT) || (prefLevel == EnumPreferenceLevels.SERVER)) {
        preferencesSys = getSysPreferences(true);
      }
      // Must run before any value is written, so postSetValues can compare the old locale values
      // and session ID with the new ones.
      preSetValues(preferences);
      // Each request name goes to the first matching target, in this order: a user preference, a
      // system preference, the project answer restriction, or a feature ID.
      for (int i = 0; i < requestKeys.getNameCount(); i++)
      {
        String name = requestKeys.getName(i);
        
        if ((preferences != null) && (preferences.containsPreference(name)))
        {
          String newValue = getValueFromRequest(requestKeys, name);
          // All spaces are removed, e.g. "pdf, doc" is stored as "pdf,doc".
          if (name.equals("promptsUploadFileExtensions")) {
            newValue = newValue.replaceAll(" ", "");
          }
          updatedPrefs.put(name, newValue);
          // A submitted value replaces any stashed edit for the same name.
          if (this._preferencesBean.getTemporalValues().containsKey(name)) {
            this._preferencesBean.getTemporalValues().remove(name);
          }
        }
        else if ((preferencesSys != null) && (preferencesSys.containsPreference(name)))
        {
          String newValue = getValueFromRequest(requestKeys, name);
          // validateRandNum is never written as a system preference, but any stashed edit for it
          // is still cleared.
          if (!name.equalsIgnoreCase("validateRandNum"))
          {
            if (name.equalsIgnoreCase("consumerWebBaseURL")) {
              newValue = validateLibraryWebBaseURL(newValue);
            }
            oldPrefs.put(name, newValue);
          }
          if (this._preferencesBean.getTemporalValues().containsKey(name)) {
            this._preferencesBean.getTemporalValues().remove(name);
          }
        }
        else if (name.equalsIgnoreCase("projectAnswerRestriction"))
        {
          String newValue = getValueFromRequest(requestKeys, name);
          updateProjectAnswerRestriction(newValue);
        }
        else
        {
          // Any other name is looked up as a feature ID. A match takes the value parsed as an
          // Integer, and a non-numeric value throws NumberFormatException out of this method.
          FeatureInfo featureInfo = features.getFeatureInfoByID(name);
          if (featureInfo != null) {
            featureInfo.setStatus(Integer.valueOf(getValueFromRequest(requestKeys, name)));
          }
        }
        // Checked after the branches above rather than as one of them, so this name also updates
        // the project property whatever branch it took.
        if (name.equals("ReportSaveAs8iWarning"))
        {
          String newValue = getValueFromRequest(requestKeys, name);
          updateReportSaveAs8iWarning(newValue);
        }
      }
      try
      {
        // User values are normalized first. projectAlias is then dropped from the system values,
        // so the system write never includes it.
        adjustPreferences(preferences, updatedPrefs, requestKeys, prefLevel);
        oldPrefs.remove("projectAlias");
        if (preferencesSys != null) {
          adjustPreferencesSys(preferencesSys, oldPrefs, requestKeys, prefLevel);
        }
        // The warning time must parse as an integer, be at least 30, and be below the maximum
        // session idle time. For example, 20 and "abc" both fail. With a maximum of 600, 599
        // passes and 600 fails. The exception is thrown before setValues and save, so afterUpdate
        // receives it and neither preference set is written in bulk.
        if (updatedPrefs.containsKey("timeBeforeSessionTimeoutWarning"))
        {
          AppContext appCtx = this._preferencesBean.getAppContext();
          String timeBeforeSessionTimeoutWarning = (String)updatedPrefs.get("timeBeforeSessionTimeoutWarning");
          
          boolean isNumericString = false;
          int timeout = 0;
          try
          {
            timeout = Integer.parseInt(timeBeforeSessionTimeoutWarning);
            isNumericString = true;
          }
          catch (NumberFormatException nfe)
          {
            isNumericString = false;
          }
          if ((!isNumericString) || (timeout < 30) || (timeout >= BeanHelper.getMaxSessionIdleTime(appCtx, appCtx.getAppSessionManager().getActiveSession())))
          {
            PreferencesException pe = new PreferencesException("Validation failure - the value entered should be equarl to or greater than 30, and less than max idle value.");
            
            pe.addValidationFailure("timeBeforeSessionTimeoutWarning", pe);
            
            throw pe;
          }
        }
        // Both sets are written using the browser locale. A PreferencesException at any step skips
        // the remaining writes, the cache clear and the save.
        Locale browserLocale = getBrowserLocale();
        if (preferences != null) {
          preferences.setValues(prefLevel, updatedPrefs, browserLocale);
        }
        // The whole flexXml cache is cleared when any of these three names was submitted, whether
        // or not its value changed.
        if ((updatedPrefs.containsKey("elementsBlockCount")) || (updatedPrefs.containsKey("drillRetainParent")) || (updatedPrefs.containsKey("drillRetainThresholds"))) {
          CacheRegistry.getInstance().getCache("flexXml").clear();
        }
        if (preferencesSys != null) {
          preferencesSys.setValues(prefLevel, oldPrefs, browserLocale);
        }
        savePreferences();
        this._preferencesBean.afterUpdate(updatedPrefs, null);
      }
      catch (PreferencesException e)
      {
        // The failed values go back to the bean together with the exception.
        this._preferencesBean.afterUpdate(updatedPrefs, e);
      }
      // Runs whether or not the save succeeded, and works from the submitted names.
      postSetValues(preferences, updatedPrefs);
      try
      {
        // Feature status changes are applied for the active session's ID; failures are only
        // logged.
        WebIServerSession activeSession = getActiveSession();
        if (activeSession != null) {
          this._preferencesBean.getFeatureInfos().applyChanges(activeSession.getSessionID());
        }
      }
      catch (WebObjectsException e)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "handleUpdatePreferences", e.getMessage(), e);
      }
      this._preferencesBean.setXMLStatus(3);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleUpdatePreferences");
      }
    }
  }
  
  /**
   * Copies the raw request value into ReportSaveAs8iWarning of the DefaultProjectProperties set.
   */
  private void updateReportSaveAs8iWarning(String value)
  {
    String propertySetName = "DefaultProjectProperties";
    String propertyName = "ReportSaveAs8iWarning";
    
    updateProjectProperty(value, propertySetName, propertyName);
  }
  
  /**
   * "1" is stored as "-1"; anything else, null included, is stored as "0".
   */
  private void updateProjectAnswerRestriction(String value)
  {
    String newValue = "0";
    if ("1".equals(value)) {
      newValue = "-1";
    }
    String propertySetName = "PromptProperties";
    String propertyName = "ProjectAnswerRestriction";
    updateProjectProperty(newValue, propertySetName, propertyName);
  }
  
  /**
   * Loads the named project property set from the active session, sets one property and saves the
   * whole set. It does nothing when there is no session, no such set or no such property.
   * WebObjectsException is logged and swallowed, so callers get no signal of failure.
   */
  private void updateProjectProperty(String value, String propertySetName, String propertyName)
  {
    WebPropertySet projectProperties = null;
    
    WebIServerSession activeSession = getActiveSession();
    try
    {
      if (activeSession != null) {
        projectProperties = activeSession.getFactory().getProjectSource().getProjectProperties(propertySetName);
      }
      if (projectProperties != null)
      {
        WebProperty property = projectProperties.getItemByName(propertyName);
        if (property != null)
        {
          property.setValue(value);
          activeSession.getFactory().getProjectSource().saveProjectProperties(projectProperties);
        }
      }
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "updateProjectProperty", "Error in retrieving and saving PropertySet: " + propertySetName + ", Property: " + propertyName, e);
    }
  }
  
  /**
   * Validates without a bulk write. It collects the submitted preference values, normalizes them
   * with adjustPreferences, and checks them using the browser locale. Success reports with no
   * error and XML status 3; a PreferencesException is reported with status 4. adjustPreferences
   * may still set start page, shared folder or grid style values directly.
   */
  private void handleValidatePreferences(RequestKeys requestKeys, WebEvent webEvent)
    throws WebAppException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "handleValidatePreferences", requestKeys);
      }
      if (getPreferences() == null) {
        return;
      }
      PreferenceLevel prefLevel = getPrefLevel(requestKeys, webEvent);
      Map<String, String> updatedPrefs = new HashMap();
      Preferences preferences = getPreferences();
      if (preferences != null) {
        for (int i = 0; i < requestKeys.getNameCount(); i++)
        {
          String name = requestKeys.getName(i);
          if (preferences.containsPreference(name))
          {
            String newValue = getValueFromRequest(requestKeys, name);
            updatedPrefs.put(name, newValue);
          }
        }
      }
      try
      {
        adjustPreferences(preferences, updatedPrefs, requestKeys, prefLevel);
        if (preferences != null) {
          preferences.validate(updatedPrefs, getBrowserLocale());
        }
        this._preferencesBean.afterUpdate(updatedPrefs, null);
        this._preferencesBean.setXMLStatus(3);
      }
      catch (PreferencesException e)
      {
        this._preferencesBean.afterUpdate(updatedPrefs, e);
        this._preferencesBean.setXMLStatus(4);
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleValidatePreferences");
      }
    }
  }
  
  /**
   * Points browser settings at the active session and blanks the session values rtn, rts, rtt and
   * rttId.
   */
  private void readjustCurrentSession()
  {
    BrowserSettings brSettings = this._preferencesBean.getAppContext().getBrowserSettings();
    
    WebIServerSession session = getActiveSession();
    brSettings.setSession(session);
    String report = "";
    brSettings.setHttpSessionValue("rtn", report);
    brSettings.setHttpSessionValue("rts", report);
    
    brSettings.setHttpSessionValue("rtt", report);
    
    brSettings.setHttpSessionValue("rttId", report);
  }
  
  /**
   * Saves only the user's preferences object; nothing happens without one.
   */
  private void savePreferences()
    throws PreferencesException
  {
    Preferences preferences = getPreferences();
    if (preferences != null) {
      preferences.save();
    }
  }
  
  /**
   * Does nothing without a session manager.
   */
  private void updateSessionFlags()
  {
    WebAppSessionManager wasm = getAppSessionManager();
    if (wasm != null) {
      wasm.changeSessionFlags();
    }
  }
  
  /**
   * Does nothing without a session manager.
   */
  private void updateUserLocale()
  {
    WebAppSessionManager wasm = getAppSessionManager();
    if (wasm != null) {
      wasm.changeLocale();
    }
  }
  
  /**
   * Copies the stored timeZone preference onto the active session; needs both a session and
   * preferences.
   */
  private void updateTimeZone()
  {
    Preferences preferences = getPreferences();
    WebIServerSession session = getActiveSession();
    if ((session != null) && (preferences != null)) {
      session.setTimeZoneID(preferences.getValue("timeZone"));
    }
  }
  
  /**
   * Handles the start page according to startPageSource. "0" stores an empty startPageName. "1"
   * takes the current page and "2" a custom page; both write the ID and name straight into
   * preferences. Any other value just drops the keys. Returns true once handled, so
   * adjustPreferences restarts over the live map and will not call this again. Example: source "0"
   * with startPageName already submitted leaves done false.
   */
  private boolean adjustStartPage(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustStartPage", new Object[] { preferences, updatedPrefs, requestKeys, String.valueOf(done) });
    }
    String newPageID = null;
    String newPageName = null;
    PreferencesException ex = null;
    // Default level for a direct write when the request level is neither project- nor user-scoped.
    PreferenceLevel level = EnumPreferenceLevels.USER_PROJECT;
    
    String startPageSource = requestKeys.getValue("startPageSource");
    if ((startPageSource != null) && (!done))
    {
      if (startPageSource.equals("0"))
      {
        String homePageName = "";
        if (!updatedPrefs.containsKey("startPageName")) {
          done = true;
        }
        updatedPrefs.put("startPageName", homePageName);
      }
      else if ((startPageSource.equals("1")) || (startPageSource.equals("2")))
      {
        if (startPageSource.equals("1"))
        {
          newPageID = requestKeys.getValue("startPageCurrent");
          newPageName = requestKeys.getValue("startPageCurrentName");
        }
        else
        {
          newPageID = requestKeys.getValue("startPageCustom");
          newPageName = requestKeys.getValue("startPageCustomName");
        }
        // The page ID must be non-empty and the name non-null, possibly empty. Otherwise nothing
        // is written but the keys are still dropped.
        if ((newPageID != null) && (newPageID.length() > 0) && (newPageName != null))
        {
          try
          {
            // PROJECT and SERVER edits write at PROJECT level; USER and USER_PROJECT edits write
            // at USER_PROJECT.
            if ((prefLevel == EnumPreferenceLevels.PROJECT) || (prefLevel == EnumPreferenceLevels.SERVER)) {
              level = EnumPreferenceLevels.PROJECT;
            }
            if ((prefLevel == EnumPreferenceLevels.USER_PROJECT) || (prefLevel == EnumPreferenceLevels.USER)) {
              level = EnumPreferenceLevels.USER_PROJECT;
            }
            preferences.setValue("startPage", level, newPageID);
            preferences.setValue("startPageName", level, newPageName);
          }
          catch (PreferencesException pe)
          {
            ex = pe;
          }
        }
        // Dropped so the later bulk setValues at the request's level does not write these keys a
        // second time.
        updatedPrefs.remove("startPage");
        updatedPrefs.remove("startPageName");
        done = true;
      }
      else
      {
        updatedPrefs.remove("startPage");
        updatedPrefs.remove("startPageName");
        done = true;
      }
      // Rethrown only after the map has been cleaned, so the keys are gone from updatedPrefs even
      // when the write failed.
      if (ex != null) {
        throw ex;
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustStartPage", String.valueOf(done));
    }
    return done;
  }
  
  /**
   * Reads the shared reports folder ID and name from the request, not from updatedPrefs, and
   * writes them straight into preferences. PROJECT and SERVER edits use PROJECT level; all others
   * use USER_PROJECT. The name may be null. Both keys are always dropped and the method always
   * returns true; a write error is rethrown after the cleanup.
   */
  private boolean adjustSharedReports(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustSharedReports", new Object[] { preferences, updatedPrefs, requestKeys, String.valueOf(done) });
    }
    PreferencesException ex = null;
    PreferenceLevel level = EnumPreferenceLevels.USER_PROJECT;
    
    String sharedReportsFolderID = requestKeys.getValue("sharedReportsFolderID");
    String sharedReportsFolderName = requestKeys.getValue("sharedReportsFolderName");
    if (sharedReportsFolderID != null) {
      try
      {
        if ((prefLevel == EnumPreferenceLevels.PROJECT) || (prefLevel == EnumPreferenceLevels.SERVER)) {
          level = EnumPreferenceLevels.PROJECT;
        }
        preferences.setValue("sharedReportsFolderID", level, sharedReportsFolderID);
        
        preferences.setValue("sharedReportsFolderName", level, sharedReportsFolderName);
      }
      catch (PreferencesException pe)
      {
        ex = pe;
      }
    }
    updatedPrefs.remove("sharedReportsFolderID");
    updatedPrefs.remove("sharedReportsFolderName");
    done = true;
    if (ex != null) {
      throw ex;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustSharedReports", String.valueOf(done));
    }
    return done;
  }
  
  /**
   * Writes defGridStyleID straight into preferences: at PROJECT level for PROJECT and SERVER
   * edits, otherwise at USER_PROJECT. The key is always dropped and the method always returns
   * true. A write error is rethrown after the cleanup.
   */
  private boolean adjustGridDefaultStyleID(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustGridDefaultStyleID", new Object[] { preferences, updatedPrefs, requestKeys, String.valueOf(done) });
    }
    PreferencesException ex = null;
    PreferenceLevel level = EnumPreferenceLevels.USER_PROJECT;
    
    String defaultStyleId = (String)updatedPrefs.get("defGridStyleID");
    if (defaultStyleId != null) {
      try
      {
        if ((prefLevel == EnumPreferenceLevels.PROJECT) || (prefLevel == EnumPreferenceLevels.SERVER)) {
          level = EnumPreferenceLevels.PROJECT;
        }
        preferences.setValue("defGridStyleID", level, defaultStyleId);
      }
      catch (PreferencesException pe)
      {
        ex = pe;
      }
    }
    updatedPrefs.remove("defGridStyleID");
    done = true;
    if (ex != null) {
      throw ex;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustGridDefaultStyleID", String.valueOf(done));
    }
    return done;
  }
  
  /**
   * When accessibility is "1" it forces the following values into the map: DHTML mode "2", list
   * folder view, built-in format off, the Finance grid style, and pivot off. It returns true after
   * that. For any other value the map is untouched and done is returned as given.
   */
  private boolean adjustAccessibility(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustAccessibility", new Object[] { preferences, updatedPrefs, requestKeys, String.valueOf(done) });
    }
    String accessibility = (String)updatedPrefs.get("accessibility");
    if ((accessibility.equals("1")) && (!done))
    {
      updatedPrefs.put("useDHTML", "2");
      updatedPrefs.put("folderViewMode", "FolderStyleList");
      updatedPrefs.put("useBuiltInFormat", "0");
      
      // If the Finance style cannot be found, defGridStyleID keeps whatever was submitted and a
      // warning is logged.
      String styleID = GridAutoStylesHelper.getStyleID("Finance", this._preferencesBean.getAppContext());
      
      if (styleID.length() > 0) {
        updatedPrefs.put("defGridStyleID", styleID);
      } else {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "adjustAccessibility", "Unable to set style to 'Finance' for screen reader");
      }
      updatedPrefs.put("showPivot", "0");
      done = true;
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustAccessibility", String.valueOf(done));
    }
    return done;
  }
  
  /**
   * Normalizes a map of submitted values in place; also used on the temporal-values map. It
   * iterates over a copy of the keys so handlers may add or remove entries. After a handler
   * reports done, iteration restarts on the live key set, so keys it added are visited. Keys
   * already seen may then be visited again, while the done flags keep each handler to one run.
   */
  private void adjustPreferences(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustPreferences", new Object[] { preferences, updatedPrefs, requestKeys, prefLevel });
    }
    AppContext appContext = getAppComponent().getAppContext();
    boolean doneAccessibility = false;
    boolean doneStartPage = false;
    boolean doneSharedReports = false;
    boolean doneGridStyle = false;
    Set<String> keysCopy = new HashSet(updatedPrefs.keySet());
    Iterator<String> keys = keysCopy.iterator();
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      if ("accessibility".equalsIgnoreCase(key))
      {
        if (!doneAccessibility)
        {
          doneAccessibility = adjustAccessibility(preferences, updatedPrefs, requestKeys, doneAccessibility);
          if (doneAccessibility) {
            // The restart picks up keys added by adjustAccessibility, such as defGridStyleID.
            keys = updatedPrefs.keySet().iterator();
          }
          // The accessibility value is copied to the browser setting acc whether or not the
          // handler changed anything.
          BrowserSettings browserSettings = appContext.getBrowserSettings();
          String newAccessibilitySetting = (String)updatedPrefs.get(key);
          if (browserSettings != null) {
            browserSettings.setValue("acc", newAccessibilitySetting);
          }
        }
      }
      else if ("startPage".equalsIgnoreCase(key))
      {
        if (!doneStartPage)
        {
          doneStartPage = adjustStartPage(preferences, updatedPrefs, requestKeys, doneStartPage, prefLevel);
          if (doneStartPage) {
            keys = updatedPrefs.keySet().iterator();
          }
        }
      }
      else if ("sharedReportsFolderID".equalsIgnoreCase(key))
      {
        if (!doneSharedReports)
        {
          doneSharedReports = adjustSharedReports(preferences, updatedPrefs, requestKeys, doneSharedReports, prefLevel);
          if (doneSharedReports) {
            keys = updatedPrefs.keySet().iterator();
          }
        }
      }
      else if ("defGridStyleID".equalsIgnoreCase(key))
      {
        if (!doneGridStyle)
        {
          doneGridStyle = adjustGridDefaultStyleID(preferences, updatedPrefs, requestKeys, doneGridStyle, prefLevel);
          if (doneGridStyle) {
            keys = updatedPrefs.keySet().iterator();
          }
        }
      }
      else if (("PDFMarginSizeLeft".equalsIgnoreCase(key)) || ("PDFMarginSizeRight".equalsIgnoreCase(key)) || ("PDFMarginSizeTop".equalsIgnoreCase(key)) || ("PDFMarginSizeBottom".equalsIgnoreCase(key)) || ("PDFMaxHeaderSize".equalsIgnoreCase(key)) || ("PDFMaxFooterSize".equalsIgnoreCase(key)) || ("printMarginSizeLeft".equalsIgnoreCase(key)) || ("printMarginSizeRight".equalsIgnoreCase(key)) || ("printMarginSizeTop".equalsIgnoreCase(key)) || ("printMarginSizeBottom".equalsIgnoreCase(key)) || ("printMaxHeaderSize".equalsIgnoreCase(key)) || ("printMaxFooterSize".equalsIgnoreCase(key)))
      {
        // The locale comes from the app context's messages, else the bean context's messages, else
        // English.
        Locale locale;
        if (_preferencesBean.getAppContext() != null) {
          locale = _preferencesBean.getAppContext().getMessages().getLocale();
        } else if ((_preferencesBean.getBeanContext() != null) && (_preferencesBean.getBeanContext().getMessages() != null)) {
          locale = _preferencesBean.getBeanContext().getMessages().getLocale();
        } else {
          locale = Locale.ENGLISH;
        }
        // Margin and header or footer sizes arrive in the user's units and locale. They are
        // converted using the units preference and dpiConversion, with 96 passed as the fallback.
        // An empty value becomes "0" first. A NumberFormatException leaves the submitted value as
        // it was.
        String value = (String)updatedPrefs.get(key);
        if ((value != null) && (value.length() == 0)) {
          value = "0";
        }
        try
        {
          updatedPrefs.put(key, OptionsHelper.convertUnitsToUS(value, locale, preferences.getValue("units"), HTTPHelper.fixInt(preferences.getValue("dpiConversion"), 96)));
        }
        catch (NumberFormatException ex) {}
      }
      else if ("colorTheme".equalsIgnoreCase(key))
      {
        // The theme is kept only if some colorThemePicker entry's value attribute equals it,
        // ignoring case; it is then copied to the colorTheme browser setting. Otherwise, including
        // when the picker is missing, it is replaced by "Red".
        String themeStyle = (String)updatedPrefs.get(key);
        boolean matched = false;
        
        ShortcutList picker = appContext.getPageManager().getSystemPickerList().getPicker("colorThemePicker");
        if (picker != null) {
          for (int i = 0; i < picker.size(); i++)
          {
            WebAttributeList attributes = ((Shortcut)picker.get(i)).getAttributeList();
            if ((attributes != null) && (attributes.getWebBeanProperty("value") != null) && 
              (attributes.getWebBeanProperty("value").getAttribute("value").toString().equalsIgnoreCase(themeStyle)))
            {
              BrowserSettings browserSettings = appContext.getBrowserSettings();
              if (browserSettings != null) {
                browserSettings.setValue("colorTheme", themeStyle);
              }
              matched = true;
              break;
            }
          }
        }
        if (!matched) {
          updatedPrefs.put(key, "Red");
        }
      }
      else if ("fontSize".equalsIgnoreCase(key))
      {
        // The submitted size is passed through OptionsHelper.localizeDoubleToEnglish before
        // storing.
        updatedPrefs.put(key, OptionsHelper.localizeDoubleToEnglish((String)updatedPrefs.get(key)));
      }
      else if (("PDFFitToPagesTall".equalsIgnoreCase(key)) || ("PDFFitToPagesWide".equalsIgnoreCase(key)))
      {
        // Only when both sizes were submitted and both are empty are they reset to their
        // SYSTEM-level values. PDFScalingOption is then set to "0" if it was submitted. Either key
        // triggers the same check.
        String pdfFitToPagesTall = (String)updatedPrefs.get("PDFFitToPagesTall");
        String pdfFitToPagesWide = (String)updatedPrefs.get("PDFFitToPagesWide");
        if ((pdfFitToPagesTall != null) && (pdfFitToPagesWide != null) && (pdfFitToPagesTall.length() == 0) && (pdfFitToPagesWide.length() == 0))
        {
          String systemDefTall = preferences.getValueAt("PDFFitToPagesTall", EnumPreferenceLevels.SYSTEM);
          
          String systemDefWide = preferences.getValueAt("PDFFitToPagesWide", EnumPreferenceLevels.SYSTEM);
          
          updatedPrefs.put("PDFFitToPagesTall", systemDefTall);
          updatedPrefs.put("PDFFitToPagesWide", systemDefWide);
          if (updatedPrefs.containsKey("PDFScalingOption")) {
            updatedPrefs.put("PDFScalingOption", "0");
          }
        }
      }
      else if ("fontFamily".equalsIgnoreCase(key))
      {
        // Unless the value is "(default)", each comma-separated name must match the value of a
        // fontPicker entry the user can use: one with no feature ID, or whose feature is
        // available. Matching is exact and untrimmed. So "Arial, Verdana" fails against entries
        // "Arial" and "Verdana", because of the space. A single failure, or a missing picker,
        // resets the value to the fixed default list.
        String fontFamilyStr = updatedPrefs.get(key).toString();
        if (!"(default)".equals(fontFamilyStr))
        {
          String[] fontFamilyArray = fontFamilyStr.split(",");
          
          ShortcutList picker = appContext.getPageManager().getSystemPickerList().getPicker("fontPicker");
          Set<String> availablefontfamilies = new HashSet();
          if (picker != null) {
            for (int i = 0; i < picker.size(); i++)
            {
              Shortcut shortcut = (Shortcut)picker.get(i);
              if ((StringUtils.isEmpty(shortcut.getFeatureId())) || 
                (shortcut.isShortcutAvailable(appContext.getFeatures(), _preferencesBean.getRoot())))
              {
                WebAttributeList attributes = shortcut.getAttributeList();
                if ((attributes != null) && (attributes.getWebBeanProperty("value") != null)) {
                  availablefontfamilies.add(attributes.getWebBeanProperty("value").getAttribute("value").toString());
                }
              }
            }
          }
          boolean valid = true;
          for (int i = 0; i < fontFamilyArray.length; i++) {
            if (!availablefontfamilies.contains(fontFamilyArray[i]))
            {
              valid = false;
              break;
            }
          }
          if (!valid) {
            updatedPrefs.put("fontFamily", "Tahoma,Arial,Verdana,Microsoft Sans Serif");
          }
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustPreferences");
    }
  }
  
  private AppContext getAppContext()
  {
    return getAppComponent().getAppContext();
  }
  
  /**
   * Normalizes the system-preference values; the project alias and index handlers restart
   * iteration the same way adjustPreferences does.
   */
  private void adjustPreferencesSys(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustPreferencesSys", new Object[] { preferences, updatedPrefs, requestKeys, prefLevel });
    }
    boolean doneProjectAlias = false;
    boolean doneProjectIndex = false;
    Set<String> keysCopy = new HashSet(updatedPrefs.keySet());
    Iterator<String> keys = keysCopy.iterator();
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      // Login modes come from a multi-valued field, and every value is ORed into one mask.
      // Example: values 1, 4 and 8 store "13". Values are read through HTTPHelper with 0 as the
      // fallback.
      if (("enabledloginmode".equalsIgnoreCase(key)) || ("enabledwebloginmode".equalsIgnoreCase(key)))
      {
        int value = 0;
        int j = 0;
        while (j < requestKeys.getValueCount(key))
        {
          int v = HTTPHelper.fixInt(requestKeys.getValue(key, j), 0);
          
          value |= v;
          
          j++;
        }
        updatedPrefs.put(key, String.valueOf(value));
      }
      else if ("projectAlias".equalsIgnoreCase(key))
      {
        if (!doneProjectAlias)
        {
          doneProjectAlias = adjustProjectAlias(preferences, updatedPrefs, requestKeys, doneProjectAlias, prefLevel);
          if (doneProjectAlias) {
            keys = updatedPrefs.keySet().iterator();
          }
        }
      }
      else if ("projectIndex".equalsIgnoreCase(key))
      {
        if (!doneProjectIndex)
        {
          doneProjectIndex = adjustProjectIndex(preferences, updatedPrefs, requestKeys, doneProjectIndex, prefLevel);
          if (doneProjectIndex) {
            keys = updatedPrefs.keySet().iterator();
          }
        }
      }
      else if ("defaultloginmode".equalsIgnoreCase(key))
      {
        // Reads the raw request value split on "~". One part is the login mode, with web mode 0.
        // Two parts are the web mode then the login mode, e.g. "2~8" stores defaultwebloginmode 2
        // and defaultloginmode 8. Any other count stores 0 for both.
        String str = requestKeys.getValue("defaultloginmode");
        
        int defaultwebloginmode = 0;
        int defaultloginmode = 0;
        int i = 0;
        String[] loginModes = str.split("~");
        if (loginModes.length == 1)
        {
          i = 0;
          defaultloginmode = HTTPHelper.fixInt(loginModes[(i++)], 0);
        }
        else if (loginModes.length == 2)
        {
          defaultwebloginmode = HTTPHelper.fixInt(loginModes[(i++)], 0);
          defaultloginmode = HTTPHelper.fixInt(loginModes[(i++)], 0);
        }
        updatedPrefs.put("defaultloginmode", String.valueOf(defaultloginmode));
        updatedPrefs.put("defaultwebloginmode", String.valueOf(defaultwebloginmode));
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustPreferencesSys");
    }
  }
  
  private boolean adjustProjectAlias(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    return adjustProjectPreferenceLevel(preferences, updatedPrefs, requestKeys, done, prefLevel, "projectAlias");
  }
  
  /**
   * At SERVER or SYSTEM level a non-empty value is written straight at PROJECT level and removed
   * from the map, and the method returns true. Otherwise done is returned unchanged and the value
   * stays in the map for the bulk write.
   */
  private boolean adjustProjectPreferenceLevel(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel, String key)
    throws PreferencesException
  {
    String newProjectIndex = (String)updatedPrefs.get(key);
    if ((newProjectIndex != null) && (newProjectIndex.length() > 0) && ((prefLevel == EnumPreferenceLevels.SERVER) || (prefLevel == EnumPreferenceLevels.SYSTEM)))
    {
      preferences.setValue(key, EnumPreferenceLevels.PROJECT, newProjectIndex);
      updatedPrefs.remove(key);
      done = true;
    }
    return done;
  }
  
  private boolean adjustProjectIndex(Preferences preferences, Map<String, String> updatedPrefs, RequestKeys requestKeys, boolean done, PreferenceLevel prefLevel)
    throws PreferencesException
  {
    return adjustProjectPreferenceLevel(preferences, updatedPrefs, requestKeys, done, prefLevel, "projectIndex");
  }
  
  /**
   * Records the active session's ID and the current value of each _requireNewSession preference.
   * prefs must be non-null; the save path checks this before calling. If reading the ID throws,
   * _oldSessionId becomes null, which hasNewSession treats as "no earlier session".
   */
  private void preSetValues(Preferences prefs)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "preSetValues", new Object[] { prefs });
    }
    try
    {
      WebIServerSession session = getActiveSession();
      if (session != null) {
        this._oldSessionId = session.getSessionID(false);
      }
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "preSetValues", "EXCEPTION", e);
      this._oldSessionId = null;
    }
    this._oldValues = new HashMap();
    for (int i = 0; i < _requireNewSession.length; i++) {
      this._oldValues.put(_requireNewSession[i], prefs.getValue(_requireNewSession[i]));
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "preSetValues");
    }
  }
  
  /**
   * Triggers depend on which names were submitted, not on whether they changed. sLoc or locale
   * refresh the user locale. cr, rj, workingSetSize or searchWorkingSet refresh session flags.
   * timeZone pushes the zone to the session.
   */
  private void postSetValues(Preferences preferences, Map<String, String> updatedPrefs)
  {
    boolean newLocale = false;
    boolean needsSessionFlags = false;
    boolean newTimeZone = false;
    for (String name : updatedPrefs.keySet()) {
      if ("sLoc".equalsIgnoreCase(name)) {
        newLocale = true;
      } else if ("locale".equalsIgnoreCase(name)) {
        newLocale = true;
      } else if (name.equalsIgnoreCase("cr")) {
        needsSessionFlags = true;
      } else if (name.equalsIgnoreCase("rj")) {
        needsSessionFlags = true;
      } else if (name.equalsIgnoreCase("workingSetSize")) {
        needsSessionFlags = true;
      } else if (name.equalsIgnoreCase("searchWorkingSet")) {
        needsSessionFlags = true;
      } else if (name.equalsIgnoreCase("timeZone")) {
        newTimeZone = true;
      }
    }
    if (newLocale) {
      updateUserLocale();
    }
    if (needsSessionFlags) {
      updateSessionFlags();
    }
    if (newTimeZone) {
      updateTimeZone();
    }
    // If a session-affecting value changed and the active session ID differs from the one recorded
    // before saving, browser settings move to the new session. Otherwise the bean is marked as
    // needing a fresh login.
    if (isNewSessionRequired(preferences)) {
      if (hasNewSession()) {
        readjustCurrentSession();
      } else {
        this._preferencesBean.setIsLoginRequired(true);
      }
    }
    // Runs last and always, so browser font settings reflect the stored preferences even after a
    // failed save.
    updateFontBrowserSetting(preferences);
  }
  
  /**
   * Family and size come from preferences only when their option flag is "1"; otherwise the fixed
   * default list and size "8" are used.
   */
  private void updateFontBrowserSetting(Preferences preferences)
  {
    BrowserSettings browserSettings = getAppContext().getBrowserSettings();
    if (browserSettings != null)
    {
      String fontFamily = "Tahoma,Arial,Verdana,Microsoft Sans Serif";
      if (preferences.getValue("fontFamilyOption").equalsIgnoreCase("1")) {
        fontFamily = preferences.getValue("fontFamily");
      }
      browserSettings.setValue("fontFamily", fontFamily);
      
      String fontSize = "8";
      if (preferences.getValue("fontSizeOption").equalsIgnoreCase("1")) {
        fontSize = preferences.getValue("fontSize");
      }
      browserSettings.setValue("fontSize", fontSize);
    }
  }
  
  /**
   * Stops at the first name whose value differs from the recorded one, null-aware. A changed
   * locale counts only if one of sLoc, localeMD, localeWHD or localeMsgs is "0" or the default
   * locale marker. If all four hold other values, checking continues with sLoc.
   */
  private boolean isNewSessionRequired(Preferences preferences)
  {
    boolean needsNewSession = false;
    for (int i = 0; i < _requireNewSession.length; i++)
    {
      String oldValue = (String)this._oldValues.get(_requireNewSession[i]);
      String newValue = preferences.getValue(_requireNewSession[i]);
      if (oldValue == null) {
        needsNewSession = newValue != null;
      } else {
        needsNewSession = !oldValue.equals(newValue);
      }
      if ((needsNewSession) && ("locale".equals(_requireNewSession[i]))) {
        needsNewSession = (preferences.getValue("sLoc").equals("0")) || (preferences.getValue("sLoc").equals(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT)) || (preferences.getValue("localeMD").equals("0")) || (preferences.getValue("localeMD").equals(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT)) || (preferences.getValue("localeWHD").equals("0")) || (preferences.getValue("localeWHD").equals(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT)) || (preferences.getValue("localeMsgs").equals("0")) || (preferences.getValue("localeMsgs").equals(EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT));
      }
      if (needsNewSession) {
        break;
      }
    }
    return needsNewSession;
  }
  
  /**
   * Returns false without a session, with an empty current ID, or when reading it throws. Returns
   * true when no earlier ID was recorded. Otherwise returns true only if the two IDs differ.
   */
  private boolean hasNewSession()
  {
    WebIServerSession session = getActiveSession();
    if (session == null) {
      return false;
    }
    try
    {
      String sessionId = session.getSessionID(false);
      if (StringUtils.isEmpty(sessionId)) {
        return false;
      }
      if (StringUtils.isEmpty(this._oldSessionId)) {
        return true;
      }
      return !sessionId.equals(this._oldSessionId);
    }
    catch (WebObjectsException e) {}
    return false;
  }
  
  /**
   * For each submitted preference, loads the value from the level below the one being edited into
   * temporal values. SERVER and PROJECT edits read SYSTEM values, and the in-memory SERVER level
   * is cleared first. USER and USER_PROJECT edits read PROJECT values, and any other level reads
   * SERVER. Names found only in system preferences read from them. Feature statuses are reset to
   * their defaults.
   */
  private void handleLoadDefaults(RequestKeys requestKeys, WebEvent webEvent)
    throws WebAppException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "handleLoadDefaults", new Object[] { requestKeys, webEvent });
      }
      PreferenceLevel prefLevel = getPrefLevel(requestKeys, webEvent);
      PreferenceLevel defaultPrefLevel = EnumPreferenceLevels.SERVER;
      
      Preferences preferences = getPreferences();
      // Server-wide system preferences, not narrowed to the project.
      Preferences preferencesSys = getSysPreferences(false);
      if ((prefLevel == EnumPreferenceLevels.SERVER) || (prefLevel == EnumPreferenceLevels.PROJECT))
      {
        defaultPrefLevel = EnumPreferenceLevels.SYSTEM;
        if (preferences != null) {
          preferences.clear(EnumPreferenceLevels.SERVER);
        }
      }
      else if ((prefLevel == EnumPreferenceLevels.USER) || (prefLevel == EnumPreferenceLevels.USER_PROJECT))
      {
        defaultPrefLevel = EnumPreferenceLevels.PROJECT;
      }
      for (int i = 0; i < requestKeys.getNameCount(); i++)
      {
        String key = requestKeys.getName(i);
        if ((preferences != null) && (preferences.containsPreference(key))) {
          this._preferencesBean.getTemporalValues().put(key, preferences.getValueFrom(key, defaultPrefLevel));
        } else if ((preferencesSys != null) && (preferencesSys.containsPreference(key))) {
          this._preferencesBean.getTemporalValues().put(key, preferencesSys.getValueFrom(key, defaultPrefLevel));
        }
      }
      this._preferencesBean.getFeatureInfos().loadDefaultStatus();
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleLoadDefaults");
      }
    }
  }
  
  /**
   * Appends each font listed in argument 25026 that is not already present, keeping the order. If
   * the current value equals descriptor 267, it counts as an empty list. Example: current
   * "Arial,Tahoma" plus "Tahoma, Verdana" gives "Arial,Tahoma,Verdana".
   */
  private void handleAddFont(WebEvent webEvent, RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleAddFont", new Object[] { webEvent, requestKeys });
    }
    try
    {
      Preferences preferences = getPreferences();
      if (preferences == null) {
        return;
      }
      String newFont = getValueFromRequest(webEvent, requestKeys, 25026);
      String selectedFonts = null;
      if (newFont != null)
      {
        String currentFonts = requestKeys.getValue("fontFamily");
        if (currentFonts == null) {
          currentFonts = preferences.getValue("fontFamily");
        }
        if (currentFonts.equals(this._preferencesBean.getDescriptor(267))) {
          currentFonts = "";
        }
        ArrayList currentList = getFontList(currentFonts);
        ArrayList fontToAdd = getFontList(newFont);
        for (int fontIndex = 0; fontIndex < fontToAdd.size(); fontIndex++)
        {
          String fontName = (String)fontToAdd.get(fontIndex);
          if (!currentList.contains(fontName)) {
            currentList.add(fontName);
          }
        }
        selectedFonts = getSelectedFontsAsString(currentList);
      }
      setFontListToTemporalValues(requestKeys, selectedFonts);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleAddFont");
      }
    }
  }
  
  /**
   * Removes the first occurrence of each font in argument 25027. If none remain, descriptor 267 is
   * stored in place of the list. Example: "Arial,Tahoma" minus "Arial" gives "Tahoma".
   */
  private void handleRemoveFont(WebEvent webEvent, RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleRemoveFont", new Object[] { webEvent, requestKeys });
    }
    try
    {
      Preferences preferences = getPreferences();
      if (preferences == null) {
        return;
      }
      String removeFont = getValueFromRequest(webEvent, requestKeys, 25027);
      String selectedFonts = null;
      if (removeFont != null)
      {
        String currentFonts = requestKeys.getValue("fontFamily");
        if (currentFonts == null) {
          currentFonts = preferences.getValue("fontFamily");
        }
        ArrayList currentList = getFontList(currentFonts);
        ArrayList fontToRemove = getFontList(removeFont);
        for (int fontIndex = 0; fontIndex < fontToRemove.size(); fontIndex++)
        {
          String fontName = (String)fontToRemove.get(fontIndex);
          currentList.remove(fontName);
        }
        if (currentList.size() > 0) {
          selectedFonts = getSelectedFontsAsString(currentList);
        } else {
          selectedFonts = this._preferencesBean.getDescriptor(267);
        }
      }
      setFontListToTemporalValues(requestKeys, selectedFonts);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleRemoveFont");
      }
    }
  }
  
  /**
   * Moves each selected font (argument 25027) up one place, working top-down so neighbours keep
   * their relative order. A font already first does not move. Example: A,B,C with B and C selected
   * gives B,C,A. Unlike add and remove, this also runs without preferences.
   */
  private void handleMoveFontUp(WebEvent webEvent, RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleMoveFontUp", new Object[] { webEvent, requestKeys });
    }
    String movedFont = getValueFromRequest(webEvent, requestKeys, 25027);
    String selectedFonts = null;
    if (movedFont != null)
    {
      String currentFonts = requestKeys.getValue("fontFamily");
      Preferences preferences = getPreferences();
      if ((currentFonts == null) && (preferences != null)) {
        currentFonts = preferences.getValue("fontFamily");
      }
      ArrayList currentList = getFontList(currentFonts);
      ArrayList fontToMove = getFontList(movedFont);
      for (int fontIndex = 0; fontIndex < fontToMove.size(); fontIndex++)
      {
        String fontName = (String)fontToMove.get(fontIndex);
        
        int index = currentList.indexOf(fontName);
        if (index > 0)
        {
          currentList.remove(index);
          currentList.add(index - 1, fontName);
        }
      }
      selectedFonts = getSelectedFontsAsString(currentList);
    }
    setFontListToTemporalValues(requestKeys, selectedFonts);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "handleMoveFontUp");
    }
  }
  
  /**
   * Works bottom-up for the same reason as moving up. A font already last does not move. Example:
   * A,B,C with A and B selected moves B first (A,C,B), then A, giving C,A,B.
   */
  private void handleMoveFontDown(WebEvent webEvent, RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleMoveFontDown", new Object[] { webEvent, requestKeys });
    }
    String movedFont = getValueFromRequest(webEvent, requestKeys, 25027);
    String selectedFonts = null;
    if (movedFont != null)
    {
      String currentFonts = requestKeys.getValue("fontFamily");
      Preferences preferences = getPreferences();
      if ((currentFonts == null) && (preferences != null)) {
        currentFonts = preferences.getValue("fontFamily");
      }
      ArrayList currentList = getFontList(currentFonts);
      ArrayList fontToMove = getFontList(movedFont);
      for (int fontIndex = fontToMove.size() - 1; fontIndex >= 0; fontIndex--)
      {
        String fontName = (String)fontToMove.get(fontIndex);
        
        int index = currentList.indexOf(fontName);
        if ((index >= 0) && (index < currentList.size() - 1))
        {
          currentList.remove(index);
          currentList.add(index + 1, fontName);
        }
      }
      selectedFonts = getSelectedFontsAsString(currentList);
    }
    setFontListToTemporalValues(requestKeys, selectedFonts);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "handleMoveFontDown");
    }
  }
  
  /**
   * All submitted preferences are copied first, so the computed list replaces the submitted
   * fontFamily. A null list leaves the submitted value in place.
   */
  private void setFontListToTemporalValues(RequestKeys requestKeys, String selectedFonts)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setFontListToTemporalValues", new Object[] { requestKeys, selectedFonts });
    }
    saveTemporaryPreferences(requestKeys);
    if (selectedFonts != null) {
      this._preferencesBean.getTemporalValues().put("fontFamily", selectedFonts);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setFontListToTemporalValues");
    }
  }
  
  /**
   * Splits on commas and trims each name, so "Arial, Tahoma" yields "Arial" and "Tahoma".
   */
  private ArrayList getFontList(String currentFonts)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getFontList", currentFonts);
    }
    String[] fontsArray = StringUtils.split(currentFonts, ",");
    
    ArrayList fontList = new ArrayList();
    for (int i = 0; i < fontsArray.length; i++) {
      fontList.add(fontsArray[i].trim());
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getFontList", fontList);
    }
    return fontList;
  }
  
  /**
   * Joins with commas and no spaces; an empty list gives "".
   */
  private String getSelectedFontsAsString(ArrayList fontList)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getSelectedFontsAsString", fontList);
    }
    String comma = "";
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < fontList.size(); i++)
    {
      String fontName = (String)fontList.get(i);
      stringBuffer.append(comma + fontName);
      comma = ",";
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getSelectedFontsAsString", stringBuffer);
    }
    return stringBuffer.toString();
  }
  
  /**
   * A name submitted twice, whose combined value is "1,0" or "0,1", is read as "1". Any other
   * value is returned as is.
   */
  private String getValueFromRequest(RequestKeys requestKeys, String key)
  {
    String value = requestKeys.getValue(key);
    if ((requestKeys.getValueCount(key) == 2) && ((value.equals("1,0")) || (value.equals("0,1")))) {
      value = "1";
    }
    return value;
  }
  
  /**
   * Returns null only when the argument name and both coordinate forms are absent; callers take
   * non-null to mean the button was pressed.
   */
  private String getValueFromRequest(WebEvent webEvent, RequestKeys requestKeys, int argumentID)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getValueFromRequest", new Object[] { webEvent, requestKeys, String.valueOf(argumentID) });
    }
    String argumentName = webEvent.getArgumentName(argumentID);
    String value = requestKeys.getValue(argumentName);
    // image buttons submit only their click coordinates as name.x / name.y
    if (value == null)
    {
      value = requestKeys.getValue(argumentName + ".x");
      if (value == null) {
        value = requestKeys.getValue(argumentName + ".y");
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getValueFromRequest", value);
    }
    return value;
  }
  
  /**
   * Copies submitted preference values into temporal values, then normalizes the whole temporal
   * map. The level comes from event 25003's level argument. If the level is missing or adjusting
   * fails, the error is only logged and the copied values remain, possibly partly adjusted.
   */
  private void saveTemporaryPreferences(RequestKeys requestKeys)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "saveTemporaryPreferences", requestKeys);
    }
    Preferences preferences = getPreferences();
    if (preferences != null) {
      for (int i = 0; i < requestKeys.getNameCount(); i++)
      {
        String key = requestKeys.getName(i);
        if (preferences.containsPreference(key))
        {
          String value = getValueFromRequest(requestKeys, key);
          this._preferencesBean.getTemporalValues().put(key, value);
        }
      }
    }
    try
    {
      PreferenceLevel prefLevel = getPrefLevel(requestKeys, getWebEvent(25003));
      
      adjustPreferences(preferences, this._preferencesBean.getTemporalValues(), requestKeys, prefLevel);
    }
    catch (PreferencesException e)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "saveTemporaryPreferences", "EXCEPTION", e);
    }
    catch (WebAppException e)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "saveTemporaryPreferences", "EXCEPTION", e);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "saveTemporaryPreferences");
    }
  }
  
  private void clearTemporaryPreferences()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "clearTemporaryPreferences");
    }
    this._preferencesBean.getTemporalValues().clear();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "clearTemporaryPreferences");
    }
  }
  
  public Class getSupportedWebComponentType()
  {
    return PreferencesBean.class;
  }
  
  private boolean checkInvalidDomain(String url)
  {
    return (StringUtils.isEmpty(url)) || (url.startsWith("/"));
  }
  
  private boolean checkMultiSlash(String url)
  {
    return url.indexOf("//") >= 0;
  }
  
  /**
   * Replaces the first '*' with a space and looks for another, so this is true only for two or
   * more asterisks; "*.a.*" gives true.
   */
  private boolean checkMultiStar(String url)
  {
    return url.replaceFirst("\\*", " ").indexOf('*') >= 0;
  }
  
  private boolean validateURL(String url)
  {
    char[] invalidChars = { '?', '<', '>', '@', '#', ';' };
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    for (int i = 0; i < invalidChars.length; i++) {
      if (url.indexOf(invalidChars[i]) >= 0) {
        return false;
      }
    }
    // Accepted as is; these two patterns would otherwise fail the two-asterisk check.
    if ((url.equals("http://*/*")) || (url.equals("https://*/*"))) {
      return true;
    }
    if ((url.startsWith("http://")) || (url.startsWith("https://")))
    {
      String subUrl = url.substring(url.indexOf("//") + 2);
      if ((checkInvalidDomain(subUrl)) || (checkMultiSlash(subUrl))) {
        return false;
      }
      int index = subUrl.indexOf('/');
      String domain = subUrl;
      if (index >= 0) {
        domain = subUrl.substring(0, index);
      }
      if (checkMultiStar(domain)) {
        return false;
      }
      if ((domain.indexOf('*') >= 0) && 
        (!domain.equals("*")) && (!domain.startsWith("*."))) {
        return false;
      }
      if ((index >= 0) && (checkMultiStar(subUrl.substring(index + 1)))) {
        return false;
      }
    }
    else if (url.startsWith("file:///"))
    {
      String subUrl = url.substring(8);
      if ((checkInvalidDomain(subUrl)) || (checkMultiSlash(subUrl)) || (checkMultiStar(subUrl))) {
        return false;
      }
    }
    else if ((url.indexOf(':') >= 0) || (checkMultiSlash(url)) || (checkMultiStar(url)))
    {
      return false;
    }
    return true;
  }
  
  private String verifyWhiteListURL(String whiteListURL)
  {
    if (StringUtils.isEmpty(whiteListURL)) {
      return whiteListURL;
    }
    String splitor = ";";
    String[] urls = whiteListURL.split(splitor);
    StringBuilder validWhiteListURLs = new StringBuilder();
    boolean first = true;
    for (int i = 0; i < urls.length; i++) {
      if (validateURL(urls[i].toLowerCase()))
      {
        validWhiteListURLs.append(first ? "" : splitor);
        validWhiteListURLs.append(urls[i]);
        
        first = false;
      }
    }
    return validWhiteListURLs.toString();
  }
  
  /**
   * For each mapped setting present in the request, sets its value; the allowed URL list is
   * filtered through verifyWhiteListURL first. The server settings are loaded only when the first
   * such value is found. A WebObjectsException is logged, and the preference save continues.
   */
  private void handleSaveServerSettings(RequestKeys requestKeys)
  {
    try
    {
      WebIServerSession activeSession = getActiveSession();
      if (activeSession != null)
      {
        WebObjectSource source = null;
        WebServerSettings ss = null;
        WebServerSetting s = null;
        WebServerDef def = null;
        for (Map.Entry<Integer, String> e : this.serverSettingMap.entrySet())
        {
          String newValue = requestKeys.getValue((String)e.getValue());
          if (newValue != null)
          {
            if (ss == null)
            {
              source = activeSession.getFactory().getObjectSource();
              def = source.getActiveServerDef();
              ss = def.getServerSettings();
            }
            int settingId = ((Integer)e.getKey()).intValue();
            s = ss.getItemByID(settingId);
            if (settingId == 165) {
              newValue = verifyWhiteListURL(newValue);
            }
            s.setValue(newValue);
          }
        }
        // source is set only after a value was applied, so the server definition is saved at most
        // once, and not at all when no mapped parameter was submitted.
        if (source != null) {
          source.save(def);
        }
      }
    }
    catch (WebObjectsException woe)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "handleSaveServerSettings", woe.getMessage(), woe);
    }
  }
}
