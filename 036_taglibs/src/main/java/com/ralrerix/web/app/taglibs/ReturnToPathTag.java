/*
 * Deprecated no-body JSP tag that renders through a ReturnToPathTagHelper; the transient helper is
 * rebuilt in getHelper when null, as after deserialization, and the current helper is logged at
 * FINE level.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

@Deprecated
public class ReturnToPathTag extends AbstractNoBodyTag
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ReturnToPathTag";

  private static final long serialVersionUID = -27596434004236143L;

  private transient ReturnToPathTagHelper _helper = new ReturnToPathTagHelper();

  public AbstractNoBodyTagHelper getHelper()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", this._helper);
    }
    if (this._helper == null) {
      this._helper = new ReturnToPathTagHelper();
    }
    return this._helper;
  }
}
