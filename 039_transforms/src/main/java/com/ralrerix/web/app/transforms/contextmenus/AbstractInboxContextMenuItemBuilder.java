/*
 * Base for inbox-list menu items that are driven by an event the subclass supplies. An item is
 * available only in inbox contexts where the action is enabled and an event exists. createItem
 * attaches a submitCM script built from the event's link, disables the item when no script
 * results, and applies the event's target window.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.InboxListXHTMLTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebMessage;

public abstract class AbstractInboxContextMenuItemBuilder
  extends ContextMenu.DefaultContextMenuItemBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractInboxContextMenuItemBuilder";

  public AbstractInboxContextMenuItemBuilder(Shortcut shortcut)
  {
    super(shortcut);
  }

  public boolean isItemAvailable(TransformContext context)
  {
    boolean available = false;

    if ((context instanceof InboxListXHTMLTransform.Context)) {
      available = (isActionEnabled(context)) && (getEvent(context) != null);
    }
    return available;
  }

  protected abstract boolean isActionEnabled(TransformContext paramTransformContext);

  public ContextMenuItem createItem(TransformContext context)
  {
    ContextMenuItem item = super.createItem(context);
    if ((context instanceof InboxListXHTMLTransform.Context)) {
      // getJSCode returns null only when getEvent is null, and in that case the item is disabled
      // rather than given a script.
      if (getJSCode(context) != null) {
        item.setJSCode(getJSCode(context));
      } else {
        item.setIsDisabled(true);
      }
    }
    // Runs for every context type, so getEvent must be non-null here; a null or empty target
    // window leaves the item's target unchanged.
    String tarWin = getEvent(context).getTargetWindow();
    if ((tarWin != null) && (tarWin.length() > 0)) {
      item.setTarget(tarWin);
    }

    return item;
  }

  protected String getJSCode(TransformContext context)
  {
    InboxListXHTMLTransform transform = getTransform(context);

    WebEvent evt = getEvent(context);
    if (evt == null)
    {
      return null;
    }

    String link = transform.getEventManager().getEventLink(evt);

    String iframe = iframeParam(transform);
    String jsCode = "submitCM('" + link + "', " + iframe + ");";
    return jsCode;
  }

  /**
   * Always "0" here, unlike the folder builder, which checks the i-frame feature; subclasses may
   * override it.
   */
  protected String iframeParam(InboxListXHTMLTransform transform) {
    return "0";
  }

  protected InboxListXHTMLTransform getTransform(TransformContext context) {
    return (InboxListXHTMLTransform)((InboxListXHTMLTransform.Context)context).getTransform();
  }

  protected WebMessage getWebMessage(TransformContext context)
  {
    return ((InboxListXHTMLTransform.Context)context).getWebMessage();
  }

  protected String getBoneID(TransformContext context) {
    return getTransform(context).getID();
  }

  protected abstract WebEvent getEvent(TransformContext paramTransformContext);
}
