/*
 * Supplies lists of schedules associated with one object, which is identified by a result-set bean
 * or object info or is the current target, or with the whole project.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.beans.ResultSetBean;

public interface WebAssociatedScheduleSource {
  WebAssociatedSchedules getWebAssociatedSchedulesForObject(ResultSetBean bean);
  
  WebAssociatedSchedules getWebAssociatedSchedulesForObject(WebObjectInfo info);

  WebAssociatedSchedules getWebAssociatedSchedulesForObject();
  
  WebAssociatedSchedules getProjectAssociatedSchedules();
  
  WebAssociatedSchedules getProjectLevelSchedules();  
}
