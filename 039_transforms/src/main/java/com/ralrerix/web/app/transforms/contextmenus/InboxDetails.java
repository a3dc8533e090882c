package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

/**
 * Displays a context menu item that shows the details of the selected message.
 */
public class InboxDetails extends AbstractInboxContextMenuItemBuilder {
    public InboxDetails(Shortcut definition) {
        super(definition);
    }
    
     /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if details can be shown for the message and an Event is available
     */
    public boolean isActionEnabled(TransformContext ctx){
        // Both checks are needed: details must be allowed and an event must exist.
        return getTransform(ctx).canShowDetails(getWebMessage(ctx)) && getEvent(ctx) != null;
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return the Event used to build this context menu item
     */
    protected WebEvent getEvent(TransformContext ctx){
      return getTransform(ctx).getDetailsEvent(getWebMessage(ctx));
  }

}
