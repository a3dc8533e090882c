/*
 * Offers a rename item for an inbox message that, when chosen, makes the message name editable in
 * place through the bone's makeEditable call.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.InboxListXHTMLTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

public class InboxRename extends AbstractInboxContextMenuItemBuilder {
	public InboxRename(Shortcut parent) {
		super(parent);
	}

	@Override
	public boolean isActionEnabled(TransformContext context) {
		InboxListXHTMLTransform transform = getTransform(context);
		// Both checks are required because getJSCode reads an argument name from the rename event,
		// so the item is enabled only if that event exists.
		return transform.canRename(getWebMessage(context)) && transform.getRenameEvent() != null;
	}

	/**
	 * Makes the message name editable in place.
	 */
	@Override
	protected String getJSCode(TransformContext context) {
		// The cast assumes an InboxListXHTMLTransform.Context; any other context type throws
		// ClassCastException here.
		InboxListXHTMLTransform.Context _context = (InboxListXHTMLTransform.Context)context;
		WebEvent event = getTransform(context).getRenameEvent();
		
		if (event == null) 
			return null;
		
		// The script receives the message's list index and the name, not the value, of argument
		// 16227 of the rename event.
		return "ralrerix.bone('" + getBoneID(context) + "').makeEditable('" + _context.getWebMessageIndex() + "','" + event.getArgumentName(16227) + "')";
	}
	
	@Override
	protected WebEvent getEvent(TransformContext context) {
		return getTransform(context).getEditRenameEvent(getWebMessage(context));
	}
}
