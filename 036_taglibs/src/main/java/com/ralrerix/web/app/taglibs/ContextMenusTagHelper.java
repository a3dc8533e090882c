/*
 * Renders a body tag that wraps its body in a context-menu div, but only when the page's output
 * format is DHTML. Setters store the tag's name, menus name and base bean. getContentHead builds a
 * ContextMenuManager from the page manager's dynamic menu set and keeps its default menu. It then
 * opens a div carrying that menu's attributes, or writes an error block if the manager or menu is
 * missing. getContentTail appends the div's closing tag to the manager's script output. The inner
 * TagContext gives the manager live access to this helper's page, base bean and manager, and
 * cleanState resets fields between uses.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.Transform;

import java.io.IOException;

public class ContextMenusTagHelper extends AbstractBodyTagHelper {
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ContextMenusTagHelper";

  private String _name;
  private String _menusName;
  private String _baseBean;

  /**
   * Div opened in getContentHead; getContentTail closes it only when this is set, so a failed menu
   * setup produces no tail output.
   */
  private Tag _divTag;

  private ContextMenuManager _cmm;
  private ContextMenu _menu;

  /**
   * Context handed to the manager; it reads the outer helper's fields at call time instead of
   * copying them, and supplies no transform.
   */
  private class TagContext implements TransformContext {
    public AppContext getAppContext() {
      return _mstrPage.getAppContext();
    }

    public Transform getTransform() {
      return null;
    }

    public WebComponent getWebComponent() {
      // Without a base bean the page itself is the component; otherwise it is the page's child
      // searched by that name.
      return _baseBean == null ? _mstrPage : _mstrPage.searchChild(_baseBean);
    }

    public ContextMenuManager getContextMenuManager() {
      return _cmm;
    }
  }

  public void cleanState() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "cleanState");
    }

    super.cleanState();
    _name = null;
    _menusName = null;
    _baseBean = null;
    _divTag = null;

    _cmm = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "cleanState");
    }
  }

  public MarkupOutput getContentHead() throws IOException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getContentHead");
    }

    MarkupOutput content;

    content = WebBeanFactory.getInstance().newMarkupOutput();
    if (isDhtml()) {
      initContextMenus();
      // Either value being null means no usable menu, so an error block is written in place of the
      // div and _divTag stays null.
      if (_cmm == null || _menu == null) {
        HTMLHelper.displayError(content, CLASS_NAME, "", new NullPointerException(), null,
            "Couldn't create context-menus. Please ensure that the menu '" + _menusName
                + "' is defined in the pageConfig under &lt;menus&gt;.");
      }
      else {
        _divTag = TagsFactory.getInstance().newDivTag();
        _divTag.setAttributes(_menu.getTagAttributes());
        _divTag.renderOpenTag(content);
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContentHead", content);
    }

    return (content);
  }

  public MarkupOutput getContentTail() {
    MarkupOutput content;

    content = null;
    // Tail output exists only for DHTML and only after the head opened the div; in every other
    // case the tail is null.
    if (isDhtml() && _divTag != null && _cmm != null) {
      content = _cmm.getScriptOutput();
      // The closing tag is appended after the manager's script output, so that script ends up
      // inside the div.
      _divTag.renderCloseTag(content);
    }

    return (content);
  }

  private boolean isDhtml() {
    // output format 2 is DHTML
    return (_mstrPage.getOutputFormat() == 2);
  }

  public boolean isTagVisible() {
    return (true);
  }

  /**
   * The tag body is rendered once and never repeated.
   */
  public boolean shallRepeatTag() {
    return (false);
  }

  public void setName(String name) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);
    }
    _name = name;
  }

  private String getName() {
    String realName;

    realName = _name;
    // With no explicit name, one is derived from the menus name: for example 'my-menu.v2' becomes
    // 'my_menu.v2', then 'my_menuv2', then 'my_menuv2_cm'.
    if (realName == null) {
      realName = StringUtils.replaceString(_menusName, "-", "_");
      realName = StringUtils.replaceString(realName, ".", "");
      realName += "_cm";
    }

    return (realName);
  }

  public void setMenusName(String menusName) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setMenusName", "Property value", menusName);
    }
    _menusName = menusName;
  }

  public void setBaseBean(String baseBean) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setBaseBean", "Property value", String
          .valueOf(baseBean));
    }
    _baseBean = baseBean;
  }

  private void initContextMenus() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "initContextMenus");
    }

    String name;
    ShortcutListSet menus;
    TagContext context;

    name = getName();
    // Looks up the menu set registered under _menusName in the page manager's dynamic menus; the
    // manager name comes from getName, which derives from the same menus name when no name is set.
    menus = _mstrPage.getAppContext().getPageManager().getDynamicMenus().getMenuSet(_menusName);
    context = new TagContext();
    _cmm = new ContextMenuManager(name, menus, context);
    // The menu keyed 'default' is the one rendered; if it is null, getContentHead writes the error
    // block instead.
    _menu = _cmm.getMenu("default", context);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "initContextMenus");
    }
  }

}
