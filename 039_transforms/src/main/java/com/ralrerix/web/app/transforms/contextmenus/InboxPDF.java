/*
 * Supplies a PDF export item for an inbox message's context menu. Both enablement and the export
 * event come from the transform for the message in the context. getJSCode then turns that event's
 * arguments into a script call on the bone whose ID getBoneID returns, choosing exportReport or
 * exportRW by the message's request type.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebMessage;

public class InboxPDF extends AbstractInboxContextMenuItemBuilder {
	public InboxPDF(Shortcut parent) {
		super(parent);
	}

	@Override
	public boolean isActionEnabled(TransformContext context) {
		return getTransform(context).canPDF(getWebMessage(context));
	}

	@Override
	protected WebEvent getEvent(TransformContext context) {
		return getTransform(context).getPDFExportEvent(getWebMessage(context));
	}

	/**
	 * Request types 1 and 2 count as reports; every other type takes the exportRW branch.
	 */
	private boolean isReport(WebMessage webMessage) {
		switch(webMessage.getRequestType()) {
		case 1:
		case 2:
			return true;
		}
		
		return false;
	}
	
	/**
	 * Calls export report or export RW method based on a report/rw message.
	 */
	@Override
	protected String getJSCode(TransformContext context) {
		WebMessage webMessage = getWebMessage(context);
		WebEvent event = getEvent(context);
		
		// With no export event there is nothing to call, so null is returned and no script is
		// built.
		if (event == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		
		buffer.append("ralrerix.bone('");
		buffer.append(getBoneID(context));
		buffer.append("').");
		
		WebEvent destEvent = null;
		if (isReport(webMessage)) {
			buffer.append("exportReport('");
		} else {
			buffer.append("exportRW('");
		}
		buffer.append(event.getArgumentValue(3001));
		buffer.append("', '");
		buffer.append(event.getArgumentValue(3010));
		buffer.append("', '");
		// The report branch passes argument 3005 and a literal true, so exportReport receives five
		// arguments; the other branch passes argument 3115 only, so exportRW receives four.
		if (isReport(webMessage)) {
			buffer.append(event.getArgumentValue(3005));
			buffer.append("', true, '");
		} else {
			buffer.append(event.getArgumentValue(3115));
			buffer.append("', '");
		}
		buffer.append(event.getTargetWindow());
		buffer.append("');");

		return buffer.toString();
	}
}
