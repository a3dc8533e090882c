package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.rw.RWGroupBy;

/**
 * Editor bean for the properties of one RWGroupBy object.
 */
public interface GroupbyPropertiesEditorBean extends ViewBeanParserBean
{
  /** 
   * get the group by to update
   * @return RWGroupBy object to be updated
   */
  public RWGroupBy getGroupBy();

  /**
   * set the group by key to update
   * @param groupByKey the key of the group by
   */
  public void setGroupByKey(String groupByKey);

  /**
   * get group by key 
   * @return group by key 
   */
  public String getGroupByKey();

}
