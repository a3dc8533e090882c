package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

public class ShortcutAnchor extends AbstractShortcut {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutAnchor";

	/** 
	 * Append the element to the MarkupOutput
	 *
	 * @param mo
	 * The markup will be appended to this object
	 * @return boolean
	 * <code>true</code> if the markup was added
	 */
	public boolean renderElement(MarkupOutput mo) {
		boolean rendered = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement", mo);
		}
		// A missing link means the shortcut is inactive, disabled or has nothing to follow; the
		// encoded label is still written as plain text, and the method always returns true.
		Tag link = getLinkTag();
		String text = HTMLHelper.encode(_config.getString(this.getMessages()));
		if (link != null) {
			link.getContent().append(text);
			link.setAttribute("title", text);  // for accessibility
			link.render(mo);
		} else {
			mo.append(text);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement");
		}
		return rendered;
	}
}
