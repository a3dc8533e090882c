/*
 * Declares a project object that adds to WebObjectInfo a default drill map, a schema, database
 * roles with one primary role, per-user quotas, time zone and calendar settings, and a default
 * dossier template. The setters for the time zone flag, calendar id and calendar flag declare no
 * WebObjectsException; the other setters do.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.Map;

public abstract interface WebProject extends WebObjectInfo
{
  public abstract WebObjectInfo getDefaultDrillMap();
  
  public abstract void setDefaultDrillMap(WebObjectInfo paramWebObjectInfo)
    throws WebObjectsException;
  
  public abstract WebObjectInfo getSchema();
  
  /**
   * addDBRole, removeDBRole and setPrimaryDBRole change the set this returns.
   */
  public abstract SimpleList getDBRoles()
    throws WebObjectsException;
  
  public abstract WebDBRole getPrimaryDBRole();
  
  public abstract void addDBRole(WebDBRole paramWebDBRole)
    throws WebObjectsException;
  
  public abstract void removeDBRole(WebDBRole paramWebDBRole)
    throws WebObjectsException;
  
  public abstract void setPrimaryDBRole(WebDBRole paramWebDBRole)
    throws WebObjectsException;
  
  public abstract void setAlias(String paramString)
    throws WebObjectsException;
  
  /**
   * One Integer quota for each user key.
   */
  public abstract Map<WebUser, Integer> getQuotas()
    throws WebObjectsException;
  
  public abstract Integer getQuota(WebUser paramWebUser)
    throws WebObjectsException;
  
  public abstract void setQuota(WebUser paramWebUser, int paramInt)
    throws WebObjectsException;
  
  public abstract void removeQuota(WebUser paramWebUser)
    throws WebObjectsException;
  
  public abstract String getQuotaUsageXML(WebUser paramWebUser, int paramInt)
    throws WebObjectsException;
  
  public abstract boolean isTimezoneEnabled();
  
  public abstract void setTimezoneEnabled(boolean flag);
  
  /**
   * Time zone and dossier template are set by id, but can be read back either as an id or as a
   * WebObjectInfo.
   */
  public abstract WebObjectInfo getDefaultTimezone();
  
  public abstract void setDefaultTimezoneId(String id)
    throws WebObjectsException;
  
  public abstract String getDefaultTimezoneId();
  
  public abstract void setDefaultCalendarId(String id);
  
  public abstract String getDefaultCalendarId();
  
  public abstract void setCalendarEnabled(boolean flag);
  
  public abstract boolean isCalendarEnabled();
  
  public abstract WebObjectInfo getDefaultDossierTemplate();
  
  public abstract void setDefaultDossierTemplateId(String id)
    throws WebObjectsException;
  
  public abstract String getDefaultDossierTemplateId();
}
