package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class GroupPathEventHandler extends AbstractAppComponentEventHandler implements EnumGroupPathEvents
{
  private final static String CLASS_NAME = "com.ralrerix.web.app.beans.GroupPathEventHandler";

  /**
   * The group path bean which is to be the root of the group path frame.
   * 
   * @serial
   */
  private GroupPathBean _gpb = null;

  /**
   * The event.
   * 
   * @serial
   */
  private WebEvent _event = null;

  /**
   * The request keys.
   * 
   * @serial
   */
  private RequestKeys _keys = null;

  GroupPathEventHandler()
  {
    super();
    setHandlerType(86);
  }

  public Class getSupportedWebComponentType()
  {
    return GroupPathBean.class;
  }

  /**
   * Main event processing for this GroupPathEventHandler.
   * 
   * @param rk
   *          the client request keys
   */
  public boolean processRequest(RequestKeys rk) throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { rk });

    boolean b = false;

    AppComponent comp = getAppComponent();
    if (comp instanceof GroupPathBean)
    {
      _gpb = (GroupPathBean)comp;
    }
    // Throws WebException when the component is not a GroupPathBean. _gpb is not cleared, so a
    // value from an earlier request can remain.
    verifyNotNull(_gpb, "Null GroupPathBean attached to the event handler instance.");
    _keys = rk;

    int eventID = this.getEventID(rk);

    try
    {
      switch (eventID)
      {
        case 86001:
          b = handleSelectAncestor();
          break;
        default:
          b = super.handleRequest(rk);
          break;
      }

      return b;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(b));
    }
  }

  private boolean handleSelectAncestor() throws WebException
  {
    _event = this.getWebEvent(86001);
    verifyNotNull(_event, "No selectAncestor event found in the event handler instance.");
    int idx = -1;
    String objID = null;
    String strIdx = this.getArgumentValue(86201);
    if (strIdx != null)
    {
      try
      {
        // A non-numeric index falls back to -1, so the object ID argument is used instead.
        idx = Integer.parseInt(strIdx);
      }
      catch (NumberFormatException e)
      {
        idx = -1;
      }
    }

    if (idx < 0)
    {
      objID = this.getArgumentValue(86202);
    }

    // The index takes precedence over the object ID; if neither is present nothing is truncated,
    // but the event still reports as handled.
    if (idx >= 0)
    {
      ((GroupPathBeanImpl)_gpb).truncatePathElements(idx);
    }
    else if (objID != null)
    {
      ((GroupPathBeanImpl)_gpb).truncatePathElements(objID);
    }

    return true;
  }

  /**
   * @param target
   *          this can be an uninstantiated object
   * @param desc
   *          the description in case the target is null
   * @throws WebException
   *           if the target is null
   */
  private void verifyNotNull(Object target, String desc) throws WebException
  {
    if (target == null)
    {
      WebException exc = new WebException(desc);
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "verifyNotNull", "EXCEPTION", exc);
      throw exc;
    }
  }

  /**
   * Returns the request value of the given event argument, or null if it is
   * not present.
   * 
   * @param argT
   *          the argument type
   * @return the argument value
   */
  private String getArgumentValue(int argT)
  {
    // Requires _event and _keys to be set by processRequest and handleSelectAncestor before it is
    // called.
    String argName = _event.getArgumentName(argT);
    return _keys.getValue(argName);
  }
}
