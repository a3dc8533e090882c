/*
 * Routes explorer requests: a browse event passes the requested level and id to the explorer bean,
 * which then resolves its new current unit, and other events go to the base handler. Search,
 * browse-parent and display-format requests are refused by returning false. The explorer reference
 * comes from setWebComponent, which must run before handleBrowse or handleOk. OK closes the
 * explorer and forwards an add-dataset event, built from the selected id, to the root bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class XDADataExplorerEventHandler extends AbstractObjectExplorerEventHandler {

  // the name of this class;
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.XDADataExplorerEventHandler";

  /**
   * Set by setWebComponent; handleBrowse and handleOk rely on it.
   */
  private XDADataExplorerBean _xdaExplorer = null;

  /**
   * Default constructor.
   */
  XDADataExplorerEventHandler() {
    super();

    // Sets the event handler type.
    setHandlerType(99);
  }

  public boolean processRequest(RequestKeys keys) throws WebException {
    boolean handled = false;
    // Null keys or keys with no recognized event leave handled false.
    if (keys != null) {
      WebEvent e = getWebEvent(keys);
      if (e != null) {
        // Only the browse event is handled here; every other event id goes to the base class.
        switch (e.getID()) {
        case 99001:
          handled = handleBrowse(keys);
          break;

        default:
          handled = super.processRequest(keys);
        }
      }
    }
    return handled;

  }

  public boolean handleBrowse(RequestKeys keys) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleBrowse", new Object[] { keys });
    }
    boolean handled = false;
    WebEvent e = getWebEvent(99001);

    try {
      // A missing or non-numeric level raises NumberFormatException, which is rethrown as
      // IllegalArgumentException.
      int level = Integer.parseInt(keys.getValue(e.getArgumentName(99002)));
      String id = keys.getValue(e.getArgumentName(99001));
      _xdaExplorer.setCurrentUnitProperties(level, id);
      handled = true;
      return handled;
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException();
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleBrowse", String.valueOf(handled));
      }
    }
  }

  public boolean handleSearch(RequestKeys keys) throws WebException {
    // nop
    return false;
  }

  public boolean handleBrowseParent(RequestKeys keys) throws WebException {

    return false;
  }

  public boolean handleChangeDisplayFormat(RequestKeys keys) throws WebException {

    return false;
  }

  public Class getSupportedWebComponentType() {
    return XDADataExplorerBean.class;
  }

  public void setWebComponent(WebComponent webBean) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setWebComponent", webBean);
    }
    super.setWebComponent(webBean);
    _xdaExplorer = (XDADataExplorerBean) webBean;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }
  }

  public boolean handleOk(RequestKeys keys) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleOk", new Object[] { keys });
    }
    boolean handled = false;
    // Closes first; this result is replaced by the root bean's answer below.
    handled = handleClose(keys);

    try {
      WebEvent e = getWebEvent(17004);
      String dataSetId = keys.getValue(e.getArgumentName(99001));

      WebEvent addDSEvt = _xdaExplorer.getWebEvent(3005);
      // The dataset id argument is set only when present, while the two other arguments are always
      // set to 1.
      if (StringUtils.isNotEmpty(dataSetId)) {
        addDSEvt.setArgumentValue(3155, dataSetId);
      }
      addDSEvt.setArgumentValue(3138, String.valueOf(1));
      addDSEvt.setArgumentValue(3017, String.valueOf(1));
      // Pass the event to the root bean.
      StringRequestKeys skeys = new StringRequestKeys(addDSEvt, 352);
      // The root bean's handling result becomes the return value.
      handled = _xdaExplorer.getRoot().handleRequest(skeys);

    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "handleOk", String.valueOf(handled));
      }
    }
    return handled;

  }

}
