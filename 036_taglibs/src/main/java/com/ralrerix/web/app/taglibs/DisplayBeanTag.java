package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * A runtime tag which renders some of the more common beans for debugging and HTML construction
 * purposes
 */
public class DisplayBeanTag extends AbstractNoBodyTag {
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayBeanTag";
  private static final long serialVersionUID = -27596434004236106L;
  private transient DisplayBeanTagHelper _helper = new DisplayBeanTagHelper();

  public AbstractNoBodyTagHelper getHelper() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
    }

    // The transient helper can be null after deserialization, so it is recreated here when
    // missing.
    if (_helper == null) {
      _helper = new DisplayBeanTagHelper();
    }
    return (_helper);
  }

  /**
   * Retrieves the bean with the specified name and looks in the parent hierarchy for that bean.
   * 
   * @param bean
   *            <code>String</code> name of the bean to be retrieved
   */
  public void setBean(String bean) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setBean", bean);
    }

    // Stored under the same helper property that the deprecated setBeanName uses, so the two
    // attributes overwrite each other.
    _helper.setBeanName(bean);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setBean");
    }
  }

  /**
   * 
   * @param beanName
   *            <code>String</code> name of the bean to be retrieved
   * 
   * @deprecated see{@link DisplayBeanTag#setBean(String)}
   */
  @Deprecated
  public void setBeanName(String beanName) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setBeanName", beanName);
    }

    _helper.setBeanName(beanName);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setBeanName");
    }
  }

  /**
   * 
   * @param styleName
   *            <code>String</code> name of the style the tag HTML should have
   */
  public void setStyleName(String styleName) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setStyleName", styleName);
    }

    _helper.setStyleName(styleName);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setStyleName");
    }
  }

  /**
   * 
   * @param getTarget
   *            <code>boolean</code> whether the tag lookup should automatically follow target links
   *            or return the current owner bean
   */
  public void setGetTarget(boolean getTarget) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setGetTarget", String.valueOf(getTarget));
    }

    _helper.setGetTarget(getTarget);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setGetTarget");
    }
  }

  /**
   * 
   * @param ignoreCurrent
   *            <code>boolean</code> whether it should look at the current bean, or only look up the
   *            parent hierachy
   */
  public void setIgnoreCurrent(boolean ignoreCurrent) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setIgnoreCurrent", String.valueOf(ignoreCurrent));
    }

    _helper.setIgnoreCurrent(ignoreCurrent);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setIgnoreCurrent");
    }
  }

  /**
   * 
   * @param status
   *            Mask for the <code>DisplayBeanTagHelper</code> statuses to render.
   */
  public void setStatus(int status) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setStatus", String.valueOf(status));
    }

    _helper.setStatus(status);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setStatus");
    }
  }

  /**
   * 
   * 
   * @param renderGroupList
   *            <code>boolean</code> whether the bean should render its {@link GroupList} status or
   *            not (only applies if the rendered bean is a {@link GroupList}
   */
  public void setRenderGroupList(boolean renderGroupList) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setRenderGroupList", String.valueOf(renderGroupList));
    }

    _helper.setRenderGroupList(renderGroupList);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setRenderGroupList");
    }
  }
}
