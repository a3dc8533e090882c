/*
 * Run-time tag with no body that passes its action attribute to a DebugFlagsTagHelper, which
 * produces the output.
 */
package com.ralrerix.web.app.taglibs;

/**
 * A run-time Tag class which renders the debug flag options
 */
public class DebugFlagsTag extends AbstractNoBodyTag {
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DebugFlagsTag";

  private static final long serialVersionUID = 4519781559155316564L;
  private transient DebugFlagsTagHelper _helper = new DebugFlagsTagHelper();

  public void setAction(String action) {
    _helper.setAction(action);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralrerix.web.app.taglibs.AbstractNoBodyTag#getHelper()
   */
  public AbstractNoBodyTagHelper getHelper() {
    // The helper field is transient, so it is null after deserialization and is recreated here on
    // demand.
    if (_helper == null) {
      _helper = new DebugFlagsTagHelper();
    }
    return (_helper);
  }
}
