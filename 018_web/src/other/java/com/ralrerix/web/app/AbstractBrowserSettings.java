/*
 * Caches browser settings in three BrowserSettingElement stores and writes them back on flush. The
 * persistent store is loaded and saved by subclasses. The HTTP-session store lives in the session
 * attribute "bSetTemp". The per-project store lives in an attribute whose name is hashed from the
 * server session's server name and project ID. Each store is loaded lazily on its first get or
 * set. Reads fall back to the definition list's default when a key is missing or fails the XSS
 * check. Changing the server session drops both session caches, so they reload for the new
 * project.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.EncryptionUtil;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;

public abstract class AbstractBrowserSettings extends GenericBrowserSettings
{
  /**
   * Persistent store; it stays null until the first getValue, setValue or hasValueSet calls
   * loadValues, and setSession leaves it in place.
   */
  protected BrowserSettingElement _bSet;

  protected AbstractBrowserSettings(BrowserSettingDefinitionList bsdl, Preferences pref, ContainerServices cs)
  {
    // _containerServices is inherited; when it is null the session stores live only in memory and
    // nothing is read from or written to the HTTP session.
    _containerServices = cs;
    this.setDefinitionList(bsdl);
    this.setPreferences(pref);
  }

  public void setSession(WebIServerSession session)
  {
    super.setSession(session);
    //De-initialize session settings
    _bSetHttpSession = null;
    _bSetSession = null;
  }

  public void setValue(String key, String value)
  {
    if (_bSet == null)
      _bSet = this.loadValues();

    _bSet.setValue(key, value);
  }

  public String getValue(String key)
  {
    if (_bSet == null)
      _bSet = this.loadValues();

    return getValue(_bSet, key, true);
  }

  public boolean hasValueSet(String key) {
    if (_bSet == null)
      _bSet = this.loadValues();

    // Unlike getValue, this checks the raw stored entry with no XSS check and no default, so a key
    // that only has a default still returns false.
    return _bSet.getValue(key) != null;
  }

  public void setHttpSessionValue(String key, String value)
  {
    if (_bSetHttpSession == null)
      _bSetHttpSession = this.loadHttpSessionValues();

    _bSetHttpSession.setValue(key, value);
  }

  public String getHttpSessionValue(String key)
  {
    if (_bSetHttpSession == null)
      _bSetHttpSession = this.loadHttpSessionValues();

    return getValue(_bSetHttpSession, key, true);
  }

  public void setSessionValue(String key, String value)
  {
    if (_bSetSession == null)
      _bSetSession = this.loadSessionValues();

    _bSetSession.setValue(key, value);
  }

  public void setSessionValue(String key, String value, WebIServerSession session)
  {
    // Switching sessions first drops the cached session values, so the write goes into a freshly
    // loaded store for the given session.
    setSession(session);
    setSessionValue(key, value);
  }

  public String getSessionValue(String key)
  {
    if (_bSetSession == null)
      _bSetSession = this.loadSessionValues();

    return getValue(_bSetSession, key, true);
  }

  public String getSessionValue(String key, WebIServerSession session)
  {
    setSession(session);
    return getSessionValue(key);
  }

  public void flush()
  {
    // The two session stores are written only when canStore accepts them, so a cache that was
    // never loaded or never changed causes no write.
    storeValues(_bSet);
    storeHttpSessionValues(_bSetHttpSession);
    storeSessionValues(_bSetSession);
  }

  public void clearSessionValues()
  {
    clearSessionValues(getSession());
  }

  public void clearSessionValues(WebIServerSession session)
  {
    String key = getProjectKey(session);

    if (_containerServices != null && key != null)
      _containerServices.setSessionAttribute(key, "");

    // Leaves an empty, unmodified cache, so a later flush does not rewrite the cleared attribute.
    _bSetSession = new BrowserSettingElement("");
  }

  public void clearHttpSessionValues()
  {
    if (_containerServices != null)
      _containerServices.setSessionAttribute("bSetTemp", "");

    _bSetHttpSession = new BrowserSettingElement("");
  }

  protected abstract BrowserSettingElement loadValues();
  protected abstract void storeValues(BrowserSettingElement element);

  protected BrowserSettingElement loadHttpSessionValues()
  {
    BrowserSettingElement bSetHttpSession = null;

    if(_containerServices == null)
      bSetHttpSession = new BrowserSettingElement();
    else
      bSetHttpSession = new BrowserSettingElement((String)_containerServices.getSessionAttribute("bSetTemp"));

    return bSetHttpSession;
  }

  protected void storeHttpSessionValues(BrowserSettingElement element)
  {
    if(this.canStore(element) && _containerServices != null)
      _containerServices.setSessionAttribute("bSetTemp", element.getValue());
  }

  protected BrowserSettingElement loadSessionValues()
  {
    BrowserSettingElement bSetSession = null;

    String key = getProjectKey(getSession());

    if(key != null && _containerServices != null)
      bSetSession = new BrowserSettingElement((String)_containerServices.getSessionAttribute(key));
    else
      bSetSession = new BrowserSettingElement();

    return bSetSession;
  }

  protected void storeSessionValues(BrowserSettingElement element)
  {
    String key = getProjectKey(getSession());

    if(this.canStore(element) && key != null && _containerServices != null)
      _containerServices.setSessionAttribute(key, element.getValue());
  }

  protected String getValue(BrowserSettingElement element, String key, boolean validateValue)
  {
    String value = element.getValue(key);

    // A stored entry that isValueSafeForXSS rejects is treated like a missing one and replaced by
    // getDefaultValue(key).
    if (value == null || (validateValue && !isValueSafeForXSS(key, value)))
    {
      value = this.getDefaultValue(key);
    }

    return value;
  }

  protected String getProjectKey(WebIServerSession session)
  {
    String key = null;

    if(session != null && StringUtils.isNotEmpty(session.getServerName())) {
      try
      {
        if(StringUtils.isNotEmpty(session.getProjectID())) {
          // Example: server "S" with project "P" gives "bProj_" plus the SHA-256 hex of "SP",
          // which is then URL-encoded. Without a server name or project ID, or if any step throws,
          // the key is null and project values are neither loaded from nor stored to the session.
          key = "bProj_" + EncryptionUtil.sha256Hex(session.getServerName() + session.getProjectID());
          key = WebURLEncoder.encode(key, "UTF-8");
        }
      }
      catch (Exception e) {}
    }

    return key;
  }

  protected boolean canStore(BrowserSettingElement element)
  {
    // Requires a non-null, modified element whose serialized string is also non-null.
    return element != null && element.isModified() && element.getValue() != null;
  }

  protected BrowserSettingElement _bSetSession;
  protected BrowserSettingElement _bSetHttpSession;
}
