/*
 * Builds the login settings for a portlet session from two sources: a SettingBean of editor
 * settings and an AbstractCredentialManager. An optional CredentialMapper class, named in the
 * settings, may then replace that login info. The result is stored with setLoginInfo before the
 * saved session state is restored. The private getters read single settings by fixed keys, and
 * newLoginInfo combines them with credential-manager values while the constructor runs.
 */
package com.ralrerix.web.portlets;

import com.ralrerix.web.portlets.utils.LocaleInfo;
import com.ralrerix.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

public class PortletSessionManager
  extends PortletSessionHelper
{
  /**
   * Passed as the source class name in the log record written when construction fails.
   */
  private final String CLASSNAME = getClass().getName();

  //  default settings from portlet editor
  private SettingBean _settingsBean;

  //  The credential manager for credential
  private AbstractCredentialManager _credentialManager;

  public PortletSessionManager(Object request, SettingBean settingBean, String sessionState, String sessionInfo, AbstractCredentialManager credentialManager)
  throws MSTRPortletException
  {
    // The super call runs before the try block, so a failure here is not wrapped in
    // MSTRPortletException.
    super(settingBean.get("RalreRix Task URL"));
    try
    {
      // Both fields must be assigned before newLoginInfo runs, because it reads the settings and
      // the credential manager through them.
      this._settingsBean = settingBean;
      this._credentialManager = credentialManager;
      //  Get login info from the settings and the credential manager
      LoginInfo loginInfo = newLoginInfo();
      
      //  Get login info from credential mapper
      String credMapper = getMapperClassName();
      // A blank class name skips mapping. Otherwise the class is loaded by reflection and needs a
      // public no-argument constructor. Any load, instantiation or cast failure is caught below.
      if (StringUtils.isNotEmpty(credMapper))
      {
        CredentialMapper credential = (CredentialMapper)Class.forName(credMapper).newInstance();
        if (credential != null)
        {
          //  To use this mapper, you need to implement CredentialMapper interface. get any session object from
          //  input request and set them to LoginInfo.
          loginInfo = credential.mapLogin(request, loginInfo);
        }
      }
      //  Set the desired login info for the new session
      setLoginInfo(loginInfo);

      // Runs only after setLoginInfo, so the restored state is applied to a session that already
      // holds the mapped login info.
      restoreSessionState(sessionState, sessionInfo);
    }
    catch (Exception e)
    {
      // Every exception, even an MSTRPortletException, is wrapped in a new one, logged at SEVERE
      // and rethrown. The caller therefore sees one exception type.
      MSTRPortletException portletException = new MSTRPortletException(e);
      Log.logger.logp(Level.SEVERE, CLASSNAME, "getSessionState", "Exception", portletException);
      throw portletException;
    }
  }

  public boolean useClientSession()
  {
    // True only for the three auth mode values listed. Any other mode returns false.
    return (getLoginInfo().getAuthMode() == 2) || (getLoginInfo().getAuthMode() == 128) || (getLoginInfo().getAuthMode() == 64);
  }

  public String getClientSessionQuery()
  {
    return getLoginInfo().getClientSessionQuery();
  }

  private String getMapperClassName()
  {
    return this._settingsBean.get("Credential Mapper Class Name");
  }

  private int getAuthMode()
  {
    // SettingBean returns "" for a missing key, so an absent or non-numeric setting throws
    // NumberFormatException here, which the constructor wraps.
    return Integer.parseInt(this._settingsBean.get("RalreRix Authentication Mode"));
  }

  private String getServerName()
  {
    return this._settingsBean.get("RalreRix Intelligence Server");
  }

  private int getServerPort()
  {
    return Integer.parseInt(this._settingsBean.get("RalreRix Intelligence Server Port"));
  }

  private String getProjectName()
  {
    return this._settingsBean.get("RalreRix Project");
  }

  private String getClientID()
  {
    return this._settingsBean.get("CLIENT_ID");
  }

  private int getRegularWorkingSetSize()
  {
    // Unlike the other numeric settings, a missing or non-numeric value falls back to 1 instead of
    // failing.
    int size;
    try
    {
      size = Integer.parseInt(this._settingsBean.get("Regular Working Set Size"));
    }
    catch (Exception e)
    {
      size = 1;
    }
    return size;
  }

  private int getSessionFlags()
  {
    String removeJobs;
    int removeJobsFlag = 0;

    // Both settings accept "true" or "yes", with case ignored. With cancel set to "yes" and the
    // remove setting missing, the result is 0x1 | 0x10 = 0x11.
    removeJobs = this._settingsBean.get("Cancel pending requests upon logout");
    if (("true".equalsIgnoreCase(removeJobs)) || ("yes".equalsIgnoreCase(removeJobs))) {
      removeJobsFlag |= 1;
    }

    // A true value adds 0x10 and 0x100, and "false" or "no" adds nothing. Any other value,
    // including an empty one, still adds 0x10.
    removeJobs = this._settingsBean.get("Remove jobs in History List upon logout");
    if (("true".equalsIgnoreCase(removeJobs)) || ("yes".equalsIgnoreCase(removeJobs))) {
      removeJobsFlag |= 0x10;
      removeJobsFlag |= 0x100;
    }else if(("false".equalsIgnoreCase(removeJobs)) || ("no".equalsIgnoreCase(removeJobs)))
    {
      //Do nothing
    } else
      removeJobsFlag |= 0x10;

      return removeJobsFlag;
  }

  private String getEnv()
  {
    return this._settingsBean.get("RalreRix Environment");
  }

  private LoginInfo newLoginInfo()
  {
    //  Get login info from the settings and the credential manager
    LoginInfo li = new LoginInfo();

    li.setLogin(this._credentialManager.getUserID());
    li.setPassword(this._credentialManager.getPassword());

    // The value "0" means derive the locale from the portal locale through LocaleInfo. If that
    // conversion throws IllegalArgumentException, "1033" is used. The same rule repeats for the
    // display, metadata and warehouse data locales.
    String temp = this._credentialManager.getDataLocaleID();
    if ("0".equals(temp)) {
      try {

        li.setDataLocaleID(String.valueOf(LocaleInfo.convertJavaLocaleToLCID(this._credentialManager.getPortalLocale())));
      }
      catch (IllegalArgumentException e)
      {
        li.setDataLocaleID("1033");
      }
    }
    else {
      li.setDataLocaleID(temp);
    }

    temp = this._credentialManager.getDisplayLocaleID();
    if ("0".equals(temp)) {
      try {
        li.setDisplayLocaleID(String.valueOf(LocaleInfo.convertJavaLocaleToLCID(this._credentialManager.getPortalLocale())));
      }
      catch (IllegalArgumentException e) {
        li.setDisplayLocaleID("1033");
      }
    }
    else {
      li.setDisplayLocaleID(temp);
    }

    temp = this._credentialManager.getMetadataLocaleID();
    if ("0".equals(temp)) {
      try {
        li.setMetadataLocaleID(String.valueOf(LocaleInfo.convertJavaLocaleToLCID(this._credentialManager.getPortalLocale())));
      }
      catch (IllegalArgumentException e) {
        li.setMetadataLocaleID("1033");
      }
    }
    else {
      li.setMetadataLocaleID(temp);
    }

    temp = this._credentialManager.getWarehouseDataLocaleID();
    if ("0".equals(temp)) {
      try {
        li.setWarehouseDataLocaleID(String.valueOf(LocaleInfo.convertJavaLocaleToLCID(this._credentialManager.getPortalLocale())));
      }
      catch (IllegalArgumentException e) {
        li.setWarehouseDataLocaleID("1033");
      }

    }
    else {
      li.setWarehouseDataLocaleID(temp);
    }

    li.setAuthMode(getAuthMode());
    li.setServerName(getServerName());
    li.setServerPort(getServerPort());
    li.setProjectName(getProjectName());
    li.setClientID(getClientID());
    li.setRegularWorkingSetSize(getRegularWorkingSetSize());
    li.setSessionFlags(getSessionFlags());

    // The monitor flag is reset on each build and set again only when the content type setting
    // equals 8, which also copies the environment setting.
    setMonitor(false);
    // A missing or non-numeric content type setting throws NumberFormatException.
    if (Integer.parseInt(this._settingsBean.get("RalreRix Content Type")) == 8)
    {
      li.setEnvID(getEnv());
      setMonitor(true);
    }
    //  Map credential headers to LoginInfo

    HashMap headers = this._credentialManager.getHeaders();
    // Each header key and value is cast to String and copied into the LoginInfo. A null map means
    // no headers are added.
    if (headers != null)
    {
      Iterator headersKeys = headers.keySet().iterator();
      while (headersKeys.hasNext())
      {
        String key = (String)headersKeys.next();
        String value = (String)headers.get(key);
        li.addHeader(key, value);
      }
    }

    return li;
  }
}
