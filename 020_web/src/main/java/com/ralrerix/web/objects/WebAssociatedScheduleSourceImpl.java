/*
 * Lazily creates one WebAssociatedSchedulesImpl for each kind of list (project-associated, object,
 * project-level), all built with the same factory. Later calls return the same instance. Both
 * object overloads reuse the single object list and only change its target, so a list handed out
 * earlier points at the new object afterwards.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.beans.ResultSetBean;

public class WebAssociatedScheduleSourceImpl implements WebAssociatedScheduleSource {
  private WebObjectsFactory factory;
  private WebAssociatedSchedules webProjectAssociatedSchedules = null;
  private WebAssociatedSchedules webObjectAssociatedSchedules = null;
  private WebAssociatedSchedules webProjectLevelSchedules = null;

  public WebAssociatedScheduleSourceImpl(WebObjectsFactory factory) {
    this.factory = factory;
  }
  
  public WebAssociatedSchedules getProjectAssociatedSchedules() {
    if (webProjectAssociatedSchedules == null) {
      webProjectAssociatedSchedules = new WebAssociatedSchedulesImpl(this.factory);
    }
    return webProjectAssociatedSchedules;    
  }
  
  public WebAssociatedSchedules getWebAssociatedSchedulesForObject(ResultSetBean bean) {
    // The assignment is to the same shared instance; setObject retargets it for every holder of
    // that list.
    webObjectAssociatedSchedules = getWebAssociatedSchedulesForObject();
    webObjectAssociatedSchedules.setObject(bean);
    return webObjectAssociatedSchedules;
  }
  
  public WebAssociatedSchedules getWebAssociatedSchedulesForObject(WebObjectInfo info) {
    webObjectAssociatedSchedules = getWebAssociatedSchedulesForObject();
    webObjectAssociatedSchedules.setObject(info);
    
    return webObjectAssociatedSchedules;
  }
  
  public WebAssociatedSchedules getWebAssociatedSchedulesForObject() {
    if (webObjectAssociatedSchedules == null) {
      webObjectAssociatedSchedules = new WebAssociatedSchedulesImpl(this.factory);
    }
    return webObjectAssociatedSchedules;
  }
  
  
  /**
   * This list is kept apart from getProjectAssociatedSchedules even though both are the same type,
   * so the two never share contents.
   */
  public WebAssociatedSchedules getProjectLevelSchedules() {
    if (webProjectLevelSchedules == null) {
      webProjectLevelSchedules = new WebAssociatedSchedulesImpl(this.factory);
    }
    return webProjectLevelSchedules;
  }  
}
