package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

/**
 * <p>If the user has the privilege to delete the message and
 * message deletion has not been disabled,
 * displays a context menu item that lets the user delete the selected message.
 */
public class InboxDelete extends AbstractInboxContextMenuItemBuilder {
    public InboxDelete(Shortcut definition) {
        super(definition);
    }
    
    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if the action is enabled based on the user's
     *         access level and preference settings
     */
    public boolean isActionEnabled(TransformContext ctx){
        // Enabled state comes only from the transform's canRemove check on the message.
        return getTransform(ctx).canRemove(getWebMessage(ctx));
    }

    /**
    * @param ctx  Contains all the data that this item has to work with.
    * @return the Event used to build this context menu item
    */
    protected WebEvent getEvent(TransformContext ctx){
     return getTransform(ctx).getRemoveEvent(getWebMessage(ctx));
  }
    
}
