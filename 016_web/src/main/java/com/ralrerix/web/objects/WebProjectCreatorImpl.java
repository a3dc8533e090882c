/*
 * Collects the settings for a new project in fields. On createProject it sends them, with the
 * factory's current session id, to the server session's createProject and stores the returned id.
 * The name is checked both when set and again at creation, so an unset name fails before any
 * server call.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

class WebProjectCreatorImpl implements WebProjectCreator
{
  WebObjectsFactory factory;
  IDSSXMLServerSession servSession;
  String id;
  String name;
  String description;
  String scriptPath;
  WebLocaleObjectInfo primaryLocale;
  /**
   * Filled only through the set that getSupportedLocales returns; createProject converts it to a
   * Locale array.
   */
  Set<WebLocaleObjectInfo> supportedLocales = new HashSet<WebLocaleObjectInfo>();
  
  WebProjectCreatorImpl(WebObjectsFactory factory, IDSSXMLServerSession servSession)
  {
    this.factory = factory;
    this.servSession = servSession;
  }
  
  public void createProject()
    throws WebObjectsException
  {
    createProject(flags);
  }
  
  /**
   * Uses only the flags argument; the field that setCreateFlag builds is used only by the
   * no-argument form.
   */
  public void createProject(int flags)
    throws WebObjectsException
  {
    validateProjectName(name);
    try
    {
      String sessionId = factory.getIServerSession().getSessionID();
      
      // A missing primary locale is passed on as null rather than rejected.
      Locale pl = primaryLocale == null ? null : primaryLocale.getLocale();
      setId(servSession.createProject(sessionId, name, description, scriptPath, pl, getSupportedLocalesArray(), flags));
    }
    catch (MSTRWebAPIException x)
    {
      // Server API failures are wrapped so callers deal with WebObjectsException alone.
      throw new WebObjectsException(x);
    }
  }
  
  public String getId()
  {
    return id;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public WebLocaleObjectInfo getPrimaryLocale()
  {
    return primaryLocale;
  }
  
  public String getScriptPath()
  {
    return scriptPath;
  }
  
  public Set<WebLocaleObjectInfo> getSupportedLocales()
  {
    return supportedLocales;
  }
  
  /**
   * Element order follows the HashSet's iteration, so it is not fixed.
   */
  private Locale[] getSupportedLocalesArray()
  {
    Locale[] locales = new Locale[supportedLocales.size()];
    int index = 0;
    for (Iterator<WebLocaleObjectInfo> iterator = supportedLocales.iterator(); iterator.hasNext();)
    {
      WebLocaleObjectInfo localeInfo = iterator.next();
      locales[(index++)] = localeInfo.getLocale();
    }
    return locales;
  }
  
  public void setId(String id)
  {
    this.id = id;
  }
  
  public void setName(String name)
    throws WebObjectsException
  {
    validateProjectName(name);
    this.name = name;
  }
  
  private void validateProjectName(String name)
    throws WebObjectsException
  {
    if (StringUtils.isEmpty(name)) {
      throw new WebObjectsException("The project name must be specified with a non-zero length string");
    }
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setPrimaryLocale(WebLocaleObjectInfo primaryLocale)
  {
    this.primaryLocale = primaryLocale;
  }
  
  public void setScriptPath(String scriptPath)
  {
    this.scriptPath = scriptPath;
  }
  
  /**
   * Starts at 1 and only grows: setCreateFlag ORs bits in, nothing clears them, and the value
   * applies to every later no-argument createProject.
   */
  private int flags = 1;
  
  public void setCreateFlag(int flag)
  {
    // A flag with bit 0x8000 also gets bit 0x4000 before it is ORed in; for example, passing
    // 0x8000 adds 0xC000 to flags.
    if ((flag & 0x8000) == 32768) {
      flag |= 0x4000;
    }
    if ((flag & 0x4000) != 16384) {
      flag &= 0xFFFF7FFF;
    }
    flags |= flag;
  }
}
