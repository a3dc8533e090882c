/*
 * Base for folder-view menu items. For folder contexts, availability also requires the transform's
 * context-menu flag for this item and the subclass's isActionEnabled. When the definition supplies
 * no script or URL, createItem fills in a submitCM call built from the subclass's event link, an
 * i-frame flag taken from the transform's features, and an optional target.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractFolderTransform;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public abstract class AbstractFolderContextMenuItemBuilder
  extends ContextMenu.DefaultContextMenuItemBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractFolderContextMenuItemBuilder";

  public AbstractFolderContextMenuItemBuilder(Shortcut shortcut)
  {
    super(shortcut);
  }

  public boolean isItemAvailable(TransformContext context)
  {
    boolean available = super.isItemAvailable(context);

    if ((context instanceof AbstractFolderTransform.Context)) {
      // The &= keeps a false result from the default check even when both folder checks pass.
      available &= (getTransform(context).checkContextMenuFlag(getContextMenuFlag())) && (isActionEnabled(context));
    }
    return available;
  }

  public ContextMenuItem createItem(TransformContext context)
  {
    ContextMenuItem item = super.createItem(context);
    if ((context instanceof AbstractFolderTransform.Context)) {
      // A script or URL already set by the base builder is kept; only an item with neither gets
      // generated code.
      if (isItemNotPopulated(item)) {
        item.setJSCode(getJSCode(context));
      }
    }
    return item;
  }

  private boolean isItemNotPopulated(ContextMenuItem item) {
    return (StringUtils.isEmpty(item.getJSCode())) && (StringUtils.isEmpty(item.getURL()));
  }

  protected String getJSCode(TransformContext context)
  {
    FolderViewTransform transform = getTransform(context);
    String link = getLinkForMenuItem(context, transform);
    String iframe = iframeParam(transform);
    String target = getTarget(context);

    // In execute mode the link is wrapped in a client-side generateLink call. For example, link L
    // with no target and i-frames unavailable gives submitCM(generateLink('L'), 0);
    String jsCode = isExecuteMode(context) ? "submitCM(generateLink('" + link + "'), " : "submitCM('" + link + "', ";
    jsCode = jsCode + iframe;
    if (StringUtils.isNotEmpty(target)) {
      jsCode = jsCode + ", '" + getTarget(context) + "'";
    }
    jsCode = jsCode + ");";
    return jsCode;
  }

  /**
   * True only when the subclass supplies an event whose ID equals 2048001.
   */
  private boolean isExecuteMode(TransformContext context) {
    WebEvent evt = getEvent(context);
    if (evt == null) {
      return false;
    }
    return evt.getID() == 2048001;
  }

  protected String getLinkForMenuItem(TransformContext context, FolderViewTransform transform) {
    WebEvent evt = getEvent(context);
    if (evt == null) {
      return null;
    }
    return transform.getEventManager().getEventLink(evt);
  }

  protected String getTarget(TransformContext context)
  {
    return getDefinition().resolveTarget(context.getWebComponent());
  }

  protected String iframeParam(FolderViewTransform transform) {
    return transform.isFeatureAvailable("i-frame") ? "1" : "0";
  }

  protected FolderViewTransform getTransform(TransformContext context) {
    return (FolderViewTransform)((AbstractFolderTransform.Context)context).getTransform();
  }

  protected WebObjectInfo getObjectInfo(TransformContext context) {
    return ((AbstractFolderTransform.Context)context).getWebObjectInfo();
  }

  protected abstract int getContextMenuFlag();

  protected abstract boolean isActionEnabled(TransformContext paramTransformContext);

  /**
   * The default of no event makes the link null and execute mode false; subclasses override this
   * to supply their action.
   */
  protected WebEvent getEvent(TransformContext context)
  {
    return null;
  }

  /**
   * Appending the transform ID gives items from the same definition a different key for each
   * transform.
   */
  public String getItemKey(TransformContext context)
  {
    FolderViewTransform transform = getTransform(context);
    return getDefinition().getName() + transform.getID();
  }
}
