/*
 * JSP tag with no body whose rendering is delegated to a RequestStringTagHelper; the transient
 * helper is recreated in getHelper when null, as it is after deserialization.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class RequestStringTag extends AbstractNoBodyTag
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.RequestStringTag";

  private static final long serialVersionUID = -27596434004236142L;

  private transient RequestStringTagHelper _helper = new RequestStringTagHelper();

  public AbstractNoBodyTagHelper getHelper()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", this._helper);
    }
    if (this._helper == null) {
      this._helper = new RequestStringTagHelper();
    }
    return this._helper;
  }
}
