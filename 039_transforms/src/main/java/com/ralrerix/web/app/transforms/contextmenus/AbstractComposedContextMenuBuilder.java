/*
 * Base for builders that compose a submenu from a transform context. generateSubMenu first calls
 * the subclass's internalPopulate and then returns the submenu, which is taken once from the
 * context's menu manager and reused. Helpers read the transform's formal parameters by key and log
 * a warning when one is missing.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.Transform;

abstract class AbstractComposedContextMenuBuilder
  implements ComposedContextMenuBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractComposedContextMenuBuilder";
  private TransformContext _context;
  private ContextMenu _subMenu;
  private boolean _iframeEnabled;

  public void setIframeEnabled(boolean newValue)
  {
    this._iframeEnabled = newValue;
  }

  public boolean isIframeEnabled()
  {
    return this._iframeEnabled;
  }

  public AbstractComposedContextMenuBuilder(TransformContext context) {
    this._context = context;
    this._subMenu = null;
  }

  public TransformContext getContext() {
    return this._context;
  }

  /**
   * Fetched on first use and cached, so the menu that internalPopulate fills is the same menu that
   * generateSubMenu returns.
   */
  protected ContextMenu getSubMenu() {
    if (this._subMenu == null) {
      this._subMenu = getContext().getContextMenuManager().getMenu();
    }
    return this._subMenu;
  }

  protected abstract void internalPopulate();

  public ContextMenu generateSubMenu() {
    internalPopulate();
    return getSubMenu();
  }

  private FormalParameter getFormalParameter(String key) {
    FormalParameter ret = null;
    Transform transform = getContext().getTransform();
    // A null transform or an unknown key both leave ret null, which the typed getters below turn
    // into false or their default.
    if ((transform != null) && (transform.getFormalParams().containsFormalParameter(key))) {
      ret = transform.getFormalParams().getFormalParameter(key);
    }
    if (ret == null)
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.contextmenus.AbstractComposedContextMenuBuilder", "getFormalParameter", "Formal parameter asked for (" + key + ") was not found.");
    return ret;
  }

  protected String getDescriptor(int key)
  {
    // Casts without checking, so the context's transform must be an AbstractAppTransform;
    // isFeatureAvailable relies on the same cast.
    AbstractAppTransform transform = (AbstractAppTransform)getContext().getTransform();
    return transform.getDescriptor(key);
  }

  protected boolean isFeatureAvailable(String feature) {
    AbstractAppTransform transform = (AbstractAppTransform)getContext().getTransform();
    return transform.isFeatureAvailable(feature);
  }

  protected boolean isTrue(String key)
  {
    FormalParameter param = getFormalParameter(key);
    // Only a parameter of type code 4 is read as a Boolean; a missing parameter or one of another
    // type gives false.
    return (param != null) && (param.getType() == 4) && (((Boolean)param.getValue()).booleanValue());
  }

  protected int getIntValue(String key, int defaultValue) {
    FormalParameter param = getFormalParameter(key);
    // Type code 2 is read as an Integer; otherwise defaultValue is returned, so a missing key with
    // default 10 gives 10.
    return (param != null) && (param.getType() == 2) ? ((Integer)param.getValue()).intValue() : defaultValue;
  }

  protected String getStringValue(String key, String defaultValue) {
    FormalParameter param = getFormalParameter(key);
    // Same pattern for type code 1, whose value is read as a String.
    return (param != null) && (param.getType() == 1) ? (String)param.getValue() : defaultValue;
  }
}
