/*
 * JSP tag with no body that passes its objectTypes, rootFolderId and sysFolder attributes
 * unchanged to a QuickSearchTagHelper, which produces the output; unlike the other tags here,
 * these setters log nothing.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class QuickSearchTag extends AbstractNoBodyTag
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.QuickSearchTag";
  
  /**
   * The unique reserved ID of this class to be used for serializing.
   */
  private static final long serialVersionUID = -27596434004236141L;
  

  /**
   * Transient; getHelper replaces a null field with a new helper that carries no attribute values.
   */
  private transient QuickSearchTagHelper _helper = new QuickSearchTagHelper();
    

  public AbstractNoBodyTagHelper getHelper() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", this._helper);
    }

    if (this._helper == null) {
      this._helper = new QuickSearchTagHelper();
    }
    return this._helper;
  }

  public void setObjectTypes(String _objectTypes)
  {
    this._helper.setObjectTypes(_objectTypes);
  }

  public void setRootFolderId(String _rootFolderId)
  {
    this._helper.setRootFolderId(_rootFolderId);
  }

  public void setSysFolder(String _sysFolder)
  {
    this._helper.setSysFolder(_sysFolder);
  }
}
