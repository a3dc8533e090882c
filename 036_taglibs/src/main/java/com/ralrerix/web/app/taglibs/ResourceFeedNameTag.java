/*
 * No-body JSP tag rendered by a ResourceFeedNameTagHelper; the transient helper is rebuilt in
 * getHelper when null, as it is after deserialization.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ResourceFeedNameTag extends AbstractNoBodyTag
{
  private static final long serialVersionUID = 1L;
  
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ResourceFeedNameTag";
  private transient ResourceFeedNameTagHelper _helper = new ResourceFeedNameTagHelper();
  
  public AbstractNoBodyTagHelper getHelper()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
    }
    if (_helper == null) {
      _helper = new ResourceFeedNameTagHelper();
    }
    return _helper;
  }
  
  /**
   * Forwards the attribute name to the helper, which wraps the feed URL in name="..." when the
   * name is non-empty.
   */
  public void setAttribute(String attribute)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setAttribute", attribute);
    }
    _helper.setAttribute(attribute);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setAttribute");
    }
  }
}
