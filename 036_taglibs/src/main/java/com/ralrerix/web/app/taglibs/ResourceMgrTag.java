/*
 * No-body JSP tag whose type, location and jsEncode attributes are forwarded to a
 * ResourceMgrTagHelper that writes the page's script markup; getHelper recreates the transient
 * helper when it is null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ResourceMgrTag extends AbstractNoBodyTag
{
  private static final long serialVersionUID = -3657695548139318362L;
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ResourceMgrTag";
  transient ResourceMgrTagHelper _helper = new ResourceMgrTagHelper();
  
  public AbstractNoBodyTagHelper getHelper()
  {
    if (_helper == null) {
      _helper = new ResourceMgrTagHelper();
    }
    return _helper;
  }
  /**
   * These setters write through the _helper field directly rather than through getHelper.
   */
  public void setType(String type)
  {
    this._helper.setType(type);
  }
  
  public void setLocation(String location)
  {
    this._helper.setLocation(location);
  }
  
  public void setJsEncode(boolean jsEncode)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setJsEncode", String.valueOf(jsEncode));
    }
    
    this._helper.setJsEncode(jsEncode);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setJsEncode");
    }
  }
}
