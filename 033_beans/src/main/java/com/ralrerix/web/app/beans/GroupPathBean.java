package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;

import java.util.List;

/** Bean for the group path frame; holds the user groups along the
 * browsed path.
 */
public interface GroupPathBean extends AppComponent, RequestPersistable
{
  
  /** 
   * Returns the path elements.
   */
  public List getPathElements();
  
  /**
   * Sets the path of the element to be selected.
   */
  public void setBrowsingPath(String iElement);
  
  /**
   * Returns the full absolute path that points to the element that
   * should be selected/highlighted during rendering.
   * 
   * @return the browsing path, or this bean's path if none was set
   */
  public String getBrowsingPath();
  
}
