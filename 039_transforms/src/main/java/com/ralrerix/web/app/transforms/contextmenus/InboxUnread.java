/*
 * Adds a mark-unread item to an inbox message's context menu, asking the transform for the message
 * in the context whether it is enabled and which event it fires.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

public class InboxUnread extends AbstractInboxContextMenuItemBuilder {
	public InboxUnread(Shortcut parent) {
		super(parent);
	}

	@Override
	public boolean isActionEnabled(TransformContext context) {
		return getTransform(context).canMarkUnread(getWebMessage(context));
	}

	@Override
	protected WebEvent getEvent(TransformContext context) {
		return getTransform(context).getMarkUnreadEvent(getWebMessage(context));
	}
}
