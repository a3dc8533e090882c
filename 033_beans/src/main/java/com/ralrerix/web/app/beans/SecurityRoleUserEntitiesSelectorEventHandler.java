/*
 * Handles request events for the security role user selector, dispatching by event id to add,
 * remove, clear or replace the selected users, or to change the selected project. Each handler
 * reads its arguments from the event and switches the selector bean's project when a different
 * project id is passed. It then calls the bean's membership methods. The add, remove, clear and
 * replace paths then save the target security role unless the save argument is "0". processRequest
 * sets the selector bean, event and keys fields, and every handler method relies on them.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SecurityRoleBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebSessionInfo;

import java.util.ArrayList;

class SecurityRoleUserEntitiesSelectorEventHandler extends AbstractAppComponentEventHandler implements EnumSecurityRoleUserSelectorEvents
{
  private SecurityRoleUserEntitiesSelectorBeanImpl _selectorBean = null;

  private WebEvent _event = null;

  private RequestKeys _keys = null;

  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SecurityRoleUserEntitiesSelectorEventHandler";

  public SecurityRoleUserEntitiesSelectorEventHandler()
  {
    setHandlerType(102);
  }

  public Class getSupportedWebComponentType()
  {
    return SecurityRoleUserEntitiesSelectorBean.class;
  }

  public boolean processRequest(RequestKeys keys) throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { keys });
    }
    // The field is assigned only when the component is a selector bean; otherwise it keeps any
    // earlier value.
    AppComponent appComp = getAppComponent();
    if ((appComp instanceof SecurityRoleUserEntitiesSelectorBean)) {
      this._selectorBean = ((SecurityRoleUserEntitiesSelectorBeanImpl)appComp);
    }
    this._keys = keys;
    this._event = getWebEvent(this._keys);
    // If the keys hold no event, this handler does not handle the request.
    if (this._event == null) {
      return false;
    }
    boolean result = false;
    switch (this._event.getID()) {
    case 102001:
      result = handleAddEntities();
      break;
    case 102002:
      result = handleRemoveEntities();
      break;
    case 102003:
      result = handleClearEntities();
      break;
    case 102004:
      result = handleSetSelectedEntites();
      break;
    case 102005:
      result = handleSetSelectedProject();
      break;
    // Unknown event ids fall back to the superclass handling.
    default:
      result = super.processRequest(keys);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
    }
    return result;
  }

  private boolean handleAddEntities()
    throws WebException
  {
    String userList = getArgumentValue(this._event, 91307);

    String projId = getArgumentValue(this._event, 91309);

    // Parsing happens before the project switch, so if it throws, the selection is unchanged.
    ArrayList users = parseEntityList(userList);

    // The project is switched first so that every addItem call targets the requested project.
    if ((projId != null) && (!projId.equals(this._selectorBean.getSelectedProjectId()))) {
      this._selectorBean.setSelectedProjectId(projId);
    }
    // Users are added one at a time. The first failure stops the loop, leaves earlier additions in
    // place and skips the save.
    for (int ii = 0; ii < users.size(); ii++) {
      try {
        this._selectorBean.addItem((UserEntityBean)users.get(ii));
      } catch (WebBeanException e) {
        throw new WebException(e);
      }
    }
    saveTargetBean();
    return true;
  }

  private void saveTargetBean() throws WebException {
    if (isSaveNow())
      try {
        SecurityRoleBean target = (SecurityRoleBean)this._selectorBean.getTargetBean();
        target.save();
      }
      catch (WebBeanException e)
      {
        throw new WebException(e);
      }
  }

  /**
   * Saving is the default. Only the exact string "0" stops it, so a missing argument (null) or "1"
   * both lead to a save.
   */
  private boolean isSaveNow()
  {
    String shouldSave = getArgumentValue(this._event, 91308);

    return !"0".equals(shouldSave);
  }

  private ArrayList<UserEntityBean> parseEntityList(String param)
    throws WebException
  {
    return UserEntititySelectorHelper.parseEntityList(getSessionInfo(), param);
  }

  /**
   * Returns null when the app context or its session manager is missing, and that null is passed
   * on to the list parser.
   */
  private WebSessionInfo getSessionInfo()
  {
    if ((this._selectorBean.getAppContext() != null) && (this._selectorBean.getAppContext().getAppSessionManager() != null)) {
      return this._selectorBean.getAppContext().getAppSessionManager().getActiveSession();
    }
    return null;
  }

  private boolean handleClearEntities()
    throws WebException
  {
    String projId = getArgumentValue(this._event, 91309);
    if ((projId != null) && (!projId.equals(this._selectorBean.getSelectedProjectId()))) {
      this._selectorBean.setSelectedProjectId(projId);
    }
    try
    {
      // The failure is wrapped with its own message, unlike in the other handlers.
      this._selectorBean.clearItems();
    }
    catch (WebBeanException e)
    {
      throw new WebException("Failed to clear entities", e);
    }
    saveTargetBean();
    return true;
  }

  private boolean handleRemoveEntities()
    throws WebException
  {
    String userList = getArgumentValue(this._event, 91307);

    String projId = getArgumentValue(this._event, 91309);

    ArrayList users = parseEntityList(userList);

    if ((projId != null) && (!projId.equals(this._selectorBean.getSelectedProjectId()))) {
      this._selectorBean.setSelectedProjectId(projId);
    }

    for (int ii = 0; ii < users.size(); ii++) {
      try {
        this._selectorBean.removeItem((UserEntityBean)users.get(ii));
      } catch (WebBeanException e) {
        throw new WebException(e);
      }
    }
    saveTargetBean();
    return true;
  }

  private boolean handleSetSelectedEntites()
    throws WebException
  {
    String userList = getArgumentValue(this._event, 91307);

    String projId = getArgumentValue(this._event, 91309);

    ArrayList users = parseEntityList(userList);

    if ((projId != null) && (!projId.equals(this._selectorBean.getSelectedProjectId()))) {
      this._selectorBean.setSelectedProjectId(projId);
    }
    try
    {
      // Replacing clears all users first and then adds each one. A failure partway leaves the role
      // cleared or only partly filled, and no save happens.
      this._selectorBean.clearItems();
      for (int ii = 0; ii < users.size(); ii++) {
        this._selectorBean.addItem((UserEntityBean)users.get(ii));
      }
    } catch (WebBeanException e) {
      throw new WebException(e);
    }

    saveTargetBean();
    return true;
  }

  private boolean handleSetSelectedProject()
    throws WebException
  {
    String projId = getArgumentValue(this._event, 91309);
    // Only a non-empty id changes the project, and this event never saves the target.
    if (StringUtils.isNotEmpty(projId)) {
      this._selectorBean.setSelectedProjectId(projId);
    }
    return true;
  }
}
