/*
 * Handles the OK action of the import dialog: it closes the component first, then reads an object
 * ID from the request and passes it to the target editor bean's importElements. The request
 * parameter name comes from an argument of a registered web event. A WebBeanException is rethrown
 * as a WebException, and exit is logged in every case.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebException;

public class ImportDerivedElementsEventHandler extends FolderObjectExplorerEventHandler
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ImportDerivedElementsEventHandler";

  protected boolean handleOk(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ImportDerivedElementsEventHandler", "handleOk", new Object[] { keys });
    }
    // The close result is what the method returns once the import succeeds.
    boolean b = handleClose(keys);
    try {
      String formValueName = getWebEvent(17004).getArgumentName(98004);
      String objectId = keys.getValue(formValueName);
      DerivedElementsEditorBean bean = (DerivedElementsEditorBean)getWebComponent().getTargetBean();
      bean.importElements(objectId);
      return b;
    }
    catch (WebBeanException e)
    {
      throw new WebException(e);
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.beans.ImportDerivedElementsEventHandler", "handleOk", String.valueOf(b));
    }
  }
}
