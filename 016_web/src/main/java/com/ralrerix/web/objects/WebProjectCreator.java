/*
 * Declares a builder for a new project: callers set a name, description, primary locale and script
 * path, then createProject sends them to the server, with or without an explicit int argument.
 */
package com.ralrerix.web.objects;

import java.util.Set;

public abstract interface WebProjectCreator
{
  public abstract void setName(String paramString)
    throws WebObjectsException;
  
  public abstract void setDescription(String paramString)
    throws WebObjectsException;
  
  public abstract void setPrimaryLocale(WebLocaleObjectInfo paramWebLocaleObjectInfo);
  
  public abstract void setScriptPath(String paramString);
  
  public abstract String getId();
  
  public abstract String getName();
  
  public abstract String getDescription();
  
  public abstract WebLocaleObjectInfo getPrimaryLocale();
  
  /**
   * There is no setter for supported locales; this getter is the only way to reach them.
   */
  public abstract Set<WebLocaleObjectInfo> getSupportedLocales();
  
  public abstract String getScriptPath();
  
  public abstract void createProject()
    throws WebObjectsException;
  
  public abstract void createProject(int paramInt)
    throws WebObjectsException;
  
  public abstract void setCreateFlag(int paramInt);
}
