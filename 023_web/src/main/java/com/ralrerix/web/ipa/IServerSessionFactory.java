/*
 * Builds a logged-in server session from a set of connection properties and the services of the
 * current web request. SessionProperties carries defaults or caller-set values, and
 * buildIServerSession copies its fields straight onto a session from WebObjectsFactory, sets four
 * locales, then adds extra credentials by authentication mode: 64 goes through
 * setupTrustInformation, 2 through setupNTToken, and 128 reads a GSS credential from a session
 * attribute. It then asks for the session and project IDs so that login happens at once, turning
 * failures into WebAppException. The mode-64 path chooses a security plugin resource bundle from a
 * system preference, reads the login and distinguished name from the request headers that bundle
 * names, and loads a token from a per-server file.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.ietf.jgss.GSSCredential;

public class IServerSessionFactory {

  /**
   * Mutable holder read by buildIServerSession through its fields directly, so working set size,
   * application type and session flags have setters but no getters.
   */
  public static class SessionProperties {
    private String mServer;
    private int mPort;
    private String mProject;
    private String mLogin;
    private String mPassword;

    private static final int US_ENGLISH = 0x409;

    private int mAuthenticationMode;
    private int mDisplayLocaleID;
    private int mDataLocaleID;
    private int mMetadataLocaleID;
    private int mWarehouseDataLocaleID;
    private int mWorkingSetSize;
    private int mApplicationType;
    private String mSessionFlagsStr;

    private String mClientID;

    /**
     * Every locale starts at US_ENGLISH, and mSessionFlagsStr starts empty, so buildIServerSession
     * skips setSessionFlags unless a caller sets it.
     */
    public SessionProperties() {
      mServer = null;
      mPort = 0;
      mProject = null;
      mLogin = ""; // IServer login is not permitting a null login
      mPassword = ""; // IServer login is not permitting a null password
      mAuthenticationMode = 1;
      mDisplayLocaleID = US_ENGLISH;
      mDataLocaleID = US_ENGLISH;
      mMetadataLocaleID = US_ENGLISH;
      mWarehouseDataLocaleID = US_ENGLISH;
      mWorkingSetSize = 1;
      mApplicationType = 6;
      mSessionFlagsStr = "";
      mClientID = "Not specified";
    }

    /**
     * Field-by-field copy; the strings are immutable, so later setter calls on either object do
     * not affect the other.
     */
    public SessionProperties(SessionProperties props) {
      mServer = props.mServer;
      mPort = props.mPort;
      mProject = props.mProject;
      mLogin = props.mLogin;
      mPassword = props.mPassword;
      mAuthenticationMode = props.mAuthenticationMode;
      mDisplayLocaleID = props.mDisplayLocaleID;
      mDataLocaleID = props.mDataLocaleID;
      mMetadataLocaleID = props.mMetadataLocaleID;
      mWarehouseDataLocaleID = props.mWarehouseDataLocaleID;
      mWorkingSetSize = props.mWorkingSetSize;
      mApplicationType = props.mApplicationType;
      mSessionFlagsStr = props.mSessionFlagsStr;
      mClientID = props.mClientID;
    }

    public void setServer(String server) {
      mServer = server;
    }

    public String getServer() {
      return mServer;
    }

    public void setPort(int port) {
      mPort = port;
    }

    public int getPort() {
      return mPort;
    }

    public void setProject(String project) {
      mProject = project;
    }

    public String getProject() {
      return mProject;
    }

    public void setLogin(String login) {
      mLogin = login;
    }

    public String getLogin() {
      return mLogin;
    }

    public void setPassword(String password) {
      mPassword = password;
    }

    public String getPassword() {
      return mPassword;
    }

    public void setAuthMode(int authMode) {
      mAuthenticationMode = authMode;
    }

    public int getAuthenticationMode() {
      return mAuthenticationMode;
    }

    public void setDisplayLocaleID(int displayLCID) {
      mDisplayLocaleID = displayLCID;
    }

    public int getDisplayLocaleID() {
      return mDisplayLocaleID;
    }

    public void setDataLocaleID(int dataLCID) {
      mDataLocaleID = dataLCID;
    }

    public int getDataLocaleID() {
      return mDataLocaleID;
    }

    public void setMetadataLocaleID(int metadataLCID) {
      mMetadataLocaleID = metadataLCID;
    }

    public int getMetadataLocaleID() {
      return mMetadataLocaleID;
    }

    public void setWarehouseDataLocaleID(int warehouseDataLCID) {
      mWarehouseDataLocaleID = warehouseDataLCID;
    }

    public int getWarehouseDataLocaleID() {
      return mWarehouseDataLocaleID;
    }

    public void setRegularWorkingSetSize(int regularWorkingSetSize) {
      mWorkingSetSize = regularWorkingSetSize;
    }

    public void setAppType(int appType) {
      mApplicationType = appType;
    }

    /**
     * Must hold a decimal integer when non-empty, because buildIServerSession passes it to
     * Integer.parseInt without catching NumberFormatException.
     */
    public void setSessionFlagsStr(String sessionFlagsStr) {
      mSessionFlagsStr = sessionFlagsStr;
    }

    public void setClientID(String clientID) {
      mClientID = clientID;
    }

    public String getClientID() {
      return mClientID;
    }
  }

  /**
   * All settings must be applied before getSessionID below, since that call is what logs in; the
   * auth-specific steps may also override the login set here.
   */
  public static WebIServerSession buildIServerSession(SessionProperties props, ContainerServices services) throws WebAppException {
    WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
    session.setServerName(props.mServer);
    session.setServerPort(props.mPort);
    session.setProjectName(props.mProject);
    session.setLogin(props.mLogin);
    session.setPassword(props.mPassword);
    session.setAuthMode(props.mAuthenticationMode);
    WebLocale locale = session.getDisplayWebLocale();
    // Each locale is looked up by its LCID and its resolution reset to 0; the number locale is
    // driven by mDataLocaleID.
    locale.setLocale(LocaleInfo.getInstance(props.mDisplayLocaleID).getLocale());
    locale.setResolution(0);
    locale = session.getNumberWebLocale();
    locale.setLocale(LocaleInfo.getInstance(props.mDataLocaleID).getLocale());
    locale.setResolution(0);
    locale = session.getMetadataWebLocale();
    locale.setLocale(LocaleInfo.getInstance(props.mMetadataLocaleID).getLocale());
    locale.setResolution(0);
    locale = session.getWarehouseDataWebLocale();
    locale.setLocale(LocaleInfo.getInstance(props.mWarehouseDataLocaleID).getLocale());
    locale.setResolution(0);
    session.setRegularWorkingSetSize(props.mWorkingSetSize);
    session.setApplicationType(props.mApplicationType);
    if (StringUtils.isNotEmpty(props.mSessionFlagsStr)) {
      session.setSessionFlags(Integer.parseInt(props.mSessionFlagsStr));
    }
    session.setClientID(props.mClientID);
    if (props.mAuthenticationMode == 64) {
      setupTrustInformation(session, services);
    } else if (props.mAuthenticationMode == 2) {
      setupNTToken(session, services);
    } else if (props.mAuthenticationMode == 128) {
      // The cast throws ClassCastException if the "Credential" attribute holds another type; a
      // missing attribute passes null.
      session.setGSSCredential(
            (GSSCredential)services.getSessionAttribute("Credential",null));
    }

    // we need to see whether the IServerSession is valid or not
    // at the Web level. We are logging in as soon as we fetch the session Id
    try {
      session.getSessionID();
      session.getProjectID();
    } catch (IllegalArgumentException ex) {
      Locale locale_ = null;
      locale_ = ErrorMsgLib.convertLCIDToJavaLocale(props.mDisplayLocaleID);
      throw new WebAppException(props.mServer + ": " + ErrorMsgLib.getAndFormatString(locale_, -2147207419));
    } catch (WebObjectsException e) {
      // For this one error code the message uses the locale of a fresh factory session, and
      // locale_ stays null if none is available; any other code is wrapped unchanged.
      if ( e.getErrorCode() == -2147213792){
        Locale locale_ = null;
        if (WebObjectsFactory.getInstance()!=null && WebObjectsFactory.getInstance().getIServerSession()!=null){
          WebIServerSession tempWis = WebObjectsFactory.getInstance().getIServerSession();
          locale_ = tempWis.getLocale();
        }
        throw new WebAppException(ErrorMsgLib.getAndFormatString(locale_,-2147216959));
      }
      else {
        throw new WebAppException(e);
      }

    }
    return session;
  }

  private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";

  /**
   * The session gets a token only when the "MstrWebAuth" header is non-empty; otherwise it keeps
   * whatever token it had.
   */
  private static void setupNTToken(WebIServerSession session, ContainerServices services) {
    String token = services.getHeaderValue(NT_LOGIN_SUPPORT_HEADER_NAME);
    if (StringUtils.isNotEmpty(token)) {
      session.setToken(token);
    }
  }

  /**
   * EncodingMethod is optional in the bundle; when it is missing, encodingType stays empty and
   * header values are used without URL decoding. The header login replaces the login set in
   * buildIServerSession.
   */
  private static void setupTrustInformation(WebIServerSession session, ContainerServices services) {
    ResourceBundle pluginProps = getSecurityPluginProperties();
    String encodingType = "";
    try {
      encodingType = pluginProps.getString("EncodingMethod");
    } catch (MissingResourceException e) { }
    session.setLogin(getSimpleSecurityPluginLogin(pluginProps, encodingType, services));
    session.setLDAPDistinguishedName(getLDAPDistinguishedName(pluginProps, encodingType, services));
    session.setTrustToken(getTrustToken(session, services));
  }

  /**
   * Maps the trustedAuthProvider preference 1 to 4 onto a plugin prefix; a non-numeric or absent
   * value (Integer.parseInt throws NumberFormatException on null) falls back to
   * siteminder_security.
   */
  private static ResourceBundle getSecurityPluginProperties() {
    Preferences configSettings = null;
    Properties securityProperties = null;
    try {
      PreferencesMgr prefMgr = PreferencesMgr.getInstance();
      configSettings = prefMgr.getSysDefaultPreferences();
    } catch (PreferencesException e) { }
    String trustProviderType = null;
    if (configSettings != null)
      trustProviderType = configSettings.getValue("trustedAuthProvider");
    String pluginPrefix = null;
    try{
      switch(Integer.parseInt(trustProviderType)){
      case 3: pluginPrefix = "custom_security"; break;
      case 1: pluginPrefix = "tivoli_security"; break;
      case 2: pluginPrefix = "siteminder_security"; break;
      case 4: pluginPrefix = "oblix_security"; break;
      }
    }catch(NumberFormatException e){
      pluginPrefix = "siteminder_security";
    }
    return ResourceBundleCache.getBundle("resources." + pluginPrefix );
  }

  private static String getSimpleSecurityPluginLogin(ResourceBundle props,
                                                    String encodingType,
                                                    ContainerServices services) {
    // The bundle must define LoginParam; getString throws MissingResourceException otherwise, and
    // it is not caught here.
    String loginParam = props.getString("LoginParam");
    return getHeaderValue(loginParam, encodingType, services);
  }

  /**
   * headerParams is a comma-separated list of header names tried in order, and the first non-empty
   * value wins. With "h1,h2", h1 empty and h2 "u1", the result is "u1". If encodingType is set the
   * value is URL-decoded, and an unsupported encoding keeps the raw value. Returns "" when no
   * header has a value.
   */
  private static String getHeaderValue(String headerParams,
                                      String encodingType,
                                      ContainerServices services) {
    StringTokenizer t = new StringTokenizer(headerParams, ",");
    String headerValue = "";
    String tokenAttribName = "";
    while (t.hasMoreTokens()) {
      tokenAttribName = t.nextToken();
      headerValue = services.getHeaderValue(tokenAttribName);
      if (StringUtils.isNotEmpty(headerValue)) {
        if (StringUtils.isNotEmpty(encodingType)) {
          try {
            headerValue = WebURLDecoder.decode(headerValue, encodingType);
          } catch (UnsupportedEncodingException e) { }
        }
        break;
      } else {
        // Resets to empty so that a missing header never makes the method return null.
        headerValue = "";
      }
    }
    return headerValue;
  }

  /**
   * Return the LDAP security plug-in distinguished name read from the
   * configured request headers.
   * @return String representing an LDAP security plug-in distinguished name. This
   *    is an empty string if none of the headers has a value.
   */
  private static String getLDAPDistinguishedName(ResourceBundle props,
                                                String encodingType,
                                                ContainerServices services) {
    // Same header lookup as the login, driven by the DistinguishedName key, which must exist in
    // the bundle.
    String disNameParam = props.getString("DistinguishedName");
    return getHeaderValue(disNameParam, encodingType, services);
  }

  /**
   * Read the trust token from the token file of the session's server.
   * @return String representing the trust token. This is null if the file
   *    cannot be located or read.
   */
  private static String getTrustToken(WebIServerSession session, ContainerServices services) {
    FileInputStream stream = null;
    try {
      // get server name and file storing token
      String serverNameAndChallengeFileName = session.getServerName();
      String serverConfigLocation = services.getInitParameter("serverConfigFilesDefaultLocation");
      String trustTokenFileName = FileLoader.getRealPath(serverConfigLocation
                                                         + serverNameAndChallengeFileName
                                                         + ".token",
                                                         services);
      if (trustTokenFileName == null) {
        return null;
      }
      // get the file size, we use the size to create a buffer to store the contents
      File trustTokenCacheFile = new File(trustTokenFileName);
      // The buffer is sized to the whole file, so the file length must fit in an int.
      int trustTokenCacheFileSize = (int)trustTokenCacheFile.length();
      stream = new FileInputStream(trustTokenCacheFile);
      byte[] trustTokenBuffer = new byte[trustTokenCacheFileSize];
      int count = 0;
      // A single read may return fewer bytes than asked, so this loops until the buffer is full.
      while (count < trustTokenCacheFileSize) {
        count += stream.read(trustTokenBuffer, count, trustTokenCacheFileSize - count);
      }
      // build a string from the file contents
      return new String(trustTokenBuffer, "UnicodeLittle");
    } catch (IOException e) {
      // If anything goes amiss in reading file the token will be handed back as null.
      return null;
    } finally {
      // Closing in finally releases the stream on every return path, including the null return
      // from the catch; an error on close is ignored.
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException ignore) {
      }
    }
  }
}
