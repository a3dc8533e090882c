/*
 * JSP tag whose attributes, from key and description to case, replacement, type and encoding
 * options, are each forwarded unchanged to a StringTagHelper that produces the output. Every
 * setter logs entry and exit at FINE around the forward, turning the value into a string for the
 * log where needed.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class StringTag extends AbstractNoBodyTag
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.StringTag";
  private static final long serialVersionUID = -27596434004236149L;
  /**
   * Transient, so it is missing after deserialization until getHelper rebuilds it.
   */
  private transient StringTagHelper _helper = new StringTagHelper ();

  @Override
  public AbstractNoBodyTagHelper getHelper ()
  {
    // Logs the current helper at FINE before the null check, so a null helper appears in the log
    // before it is replaced.
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.logp (Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
    if (null == _helper)
      _helper = new StringTagHelper ();
    return _helper;
  }

  public void setKey (String key)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setKey", key);
    // The setters write straight to the field rather than going through getHelper.
    _helper.setKey (key);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setKey");
  }

  public void setDesc (String desc)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setDesc", desc);
    _helper.setDesc (desc);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setDesc");
  }

  public void setUcase (boolean ucase)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setUcase", String.valueOf(ucase));
    // The boolean reaches the helper unchanged; only the logged copy is converted with
    // String.valueOf.
    _helper.setUcase (ucase);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setUcase");
  }

  public void setReplaceValue (String replaceValue)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setReplaceValue", String.valueOf(replaceValue));
    _helper.setReplaceValue (replaceValue);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setReplaceValue");
  }

  public void setAttribute (String attribute)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setAttribute", attribute);
    _helper.setAttribute (attribute);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setAttribute");
  }

  public void setType (String type)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setType", type);
    _helper.setType (type);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setType");
  }

  public void setBeanType (String beanType)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setBeanType", beanType);
    _helper.setBeanType (beanType);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setBeanType");
  }

  public void setJsEncode (boolean jsEncode)
  {
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.entering (CLASS_NAME, "setJsEncode", String.valueOf (jsEncode));
    // Passed through as given; whatever encoding this flag selects is applied by the helper, not
    // here.
    _helper.setJsEncode (jsEncode);
    if (Log.logger.isLoggable (Level.FINE))
      Log.logger.exiting (CLASS_NAME, "setJsEncode");
  }
}
