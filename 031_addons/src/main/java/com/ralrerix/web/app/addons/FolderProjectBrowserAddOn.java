package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;

/**
 * This Add On restricts the types shown in a project browser to those
 * passed in as a comma separated list.<br>
 * Sample Usage:<br>
 * <com.ralrerix.web.app.addons.FolderProjectBrowserAddOn> <br>
 * &nbsp;&nbsp;<property name="beanName">FolderBrowseDlg</property> <br>
 * &nbsp;&nbsp;<property name="rootSysFolder">7</property> <br>
 * &nbsp;&nbsp;<property name="contextID">4</property> <br>
 * &nbsp;&nbsp;<property name="typeRestriction">5,12</property> <br>
 * </com.ralrerix.web.app.addons.FolderProjectBrowserAddOn> <br> 
 *
 */
public class FolderProjectBrowserAddOn extends FolderProjectBrowserAddOnBase {

  @Override
  public String getAddOnDescription() {
      if (Log.logger.isLoggable(Level.FINE)){
          Log.logger.entering(CLASS_NAME, "getAddOnDescription");
      }
      // Text returned as is; it is only a description.
      String description = "Sets type restriccions for a Project Browser";
      if (Log.logger.isLoggable(Level.FINE)){
          Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
      }
      return description;
  }

  /**
   * @param string comma separated list of object types
   */
  public void setTypeRestriction(String string) {
      if (Log.logger.isLoggable(Level.FINE)){
          Log.logger.entering(CLASS_NAME, "setTypeRestriction", string);
      }
      // Null or empty leaves the FolderBean's existing type restrictions untouched.
      _typeRestriction = string;
      if (Log.logger.isLoggable(Level.FINE)){
          Log.logger.exiting(CLASS_NAME, "setTypeRestriction");
      }
  }

  private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FolderProjectBrowserAddOn";

  /**
   * Empty by default, which turns the restriction step in the base class off.
   */
  private String _typeRestriction = "";

  /**
   * Read by the base class in setFolderTypeRestrictions; a value such as "5,12" gives the types 5
   * and 12.
   */
  @Override
  protected String getTypeRestriction() {
      return _typeRestriction;
  }

}
